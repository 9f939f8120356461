/*
 * Each key is sent through Phone, which waits until the game has taken it, so the gameMode read
 * right after it shows the state that key led to; play (0) is left three times by left soft
 * because Fire and right soft both return to it from the in-game menu (3).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Left soft in play opens the in-game menu: resume, volume, help and back to the main menu.
 */
public class InGameMenuTest {

    @Test
    public void inGameMenuResumesOpensVolumeAndHelpAndLeavesToTheMainMenu() {
        Phone.toMainMenu();
        Phone.startLevel();
        Phone.key(Phone.LEFT_SOFT);
        Phone.awaitMode(3);
        Phone.key(Phone.FIRE);
        assertEquals(0, Phone.mode());
        Phone.key(Phone.LEFT_SOFT);
        Phone.awaitMode(3);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.mode());
        Phone.key(Phone.LEFT_SOFT);
        Phone.awaitMode(3);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals(22, Phone.mode());
        Phone.key(Phone.DOWN);
        // Volume holds the level times 10, so 10 here is level 1 on the 0 to 60 scale.
        assertEquals(10, Phone.read(Phone.get("menuMusic"), "volume"));
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(3, Phone.mode());
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals(20, Phone.mode());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.mode());
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.awaitMode(7);
    }
}
