import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit asks to confirm; right soft goes back to the menu and left soft ends the MIDlet.
 */
public class ExitTest {

    @Test
    public void exitConfirmGoesBackOrEndsTheMidlet() {
        Phone.toMainMenu();
        Phone.choose(7);
        Phone.awaitMode(54);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(7, Phone.mode());
        Phone.choose(7);
        Phone.awaitMode(54);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        assertEquals("MainMidlet", midlet.getClass().getName());
        Phone.key(Phone.LEFT_SOFT);
        Phone.await("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != midlet && Phone.current() != Phone.game);
    }
}
