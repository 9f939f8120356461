import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Start leads to mode select, left and right pick a mode, right soft goes back, OK shows the mode
 * intro and OK there starts play through loading.
 */
public class ModeSelectTest {

    @Test
    public void modeSelectPicksAModeAndLeadsToPlay() {
        Phone.toMainMenu();
        Phone.choose(0);
        Phone.awaitMode(30);
        assertEquals(1, Phone.get("playMode"));
        Phone.key(Phone.RIGHT);
        assertEquals(2, Phone.get("playMode"));
        Phone.key(Phone.RIGHT);
        assertEquals(0, Phone.get("playMode"));
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        assertEquals(1, Phone.get("playMode"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(7, Phone.mode());
        Phone.choose(0);
        Phone.awaitMode(30);
        Phone.key(Phone.FIRE);
        assertEquals(88, Phone.mode());
        assertNotNull(Phone.get("modeIntroImage"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(30, Phone.mode());
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.awaitMode(43);
        Phone.awaitMode(0);
    }
}
