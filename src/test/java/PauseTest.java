import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * When another screen hides the game (a call, say), it pauses; right soft resumes the state it
 * left.
 */
public class PauseTest {

    private static void interrupt() {
        Phone.display().setCurrent(new Form("call"));
        Phone.awaitMode(40);
        Phone.display().setCurrent(Phone.game);
        Phone.pause(200);
        assertEquals(40, Phone.mode());
    }

    @Test
    public void hidingPausesAndRightSoftResumes() {
        Phone.toMainMenu();
        interrupt();
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(7, Phone.mode());
        Phone.startLevel();
        interrupt();
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.mode());
    }
}
