import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The MIDlet started by the host shows both packed logos, the orientation prompt, the first volume
 * setup and, through loading, the main menu.
 */
public class StartTest {

    @Test
    public void startLeadsThroughLogosPromptAndVolumeToTheMainMenu() {
        Phone.start();
        assertEquals(2, Phone.mode());
        Object[] logos = (Object[]) Phone.get("logoImages");
        assertNotNull(logos[0]);
        assertNotNull(logos[1]);
        Phone.awaitMode(41);
        Phone.await("the prompt drawn", () -> Phone.get("textLines") != null);
        assertTrue(((String[]) Phone.get("textLines")).length >= 2);
        Phone.key(Phone.FIRE);
        Phone.awaitMode(10);
        Phone.key(Phone.LEFT_SOFT);
        Phone.awaitMode(7);
        // the loading screen was drawn on the way
        assertNotNull(Phone.get("loadingTitle"));
        assertEquals(8, ((Object[]) Phone.get("menuImages")).length);
    }
}
