/*
 * Sets music and effect levels on the first-start screen (mode 10) and on the screen behind menu
 * entry 3 (mode 22). Each time it reads the volume field of the game's player objects, which
 * should equal the level times ten.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Music and effect levels 0 to 6 at first start and from the main menu reach the sound players as
 * volume 0 to 60.
 */
public class VolumeTest {

    /**
     * player names a game field; volume is read by reflection from the object held in that field.
     */
    private static int volume(String player) {
        return (Integer) Phone.read(Phone.get(player), "volume");
    }

    @Test
    public void levelsReachTheSoundPlayers() {
        Phone.start();
        Phone.awaitMode(41);
        Phone.key(Phone.FIRE);
        Phone.awaitMode(10);
        // Two DOWN presses take music to level 2, volume 20. RIGHT then moves to effects, where
        // one DOWN gives level 1 on all three effect players.
        Phone.keys(Phone.DOWN, 2);
        assertEquals(20, volume("menuMusic"));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.DOWN);
        assertEquals(10, volume("explodeSound"));
        assertEquals(10, volume("selectSound"));
        assertEquals(10, volume("backSound"));
        Phone.key(Phone.LEFT_SOFT);
        Phone.awaitMode(7);
        Phone.choose(3);
        Phone.awaitMode(22);
        // Seven presses go past the top, so the level stops at 6, which gives volume 60.
        Phone.keys(Phone.DOWN, 7);
        assertEquals(6, Phone.get("soundLevel"));
        assertEquals(60, volume("backSound"));
        Phone.key(Phone.LEFT);
        // Three UP presses from level 2 stop at 0 instead of going below it.
        Phone.keys(Phone.UP, 3);
        assertEquals(0, Phone.get("musicLevel"));
        assertEquals(0, volume("menuMusic"));
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(7, Phone.mode());
    }
}
