import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 13: Continue with no save shows the empty-save notice; with a saved stage it resumes
 * level mode there, and mode select asks whether to overwrite the save.
 */
public class ContinueTest {

    @Test
    public void continueResumesTheSavedStageAndModeSelectAsksToOverwriteIt() {
        Phone.toMainMenu();
        Phone.choose(1);
        assertEquals(true, Phone.get("popupShown"));
        Phone.await("the notice to close", () -> !(Boolean) Phone.get("popupShown"));
        assertEquals(7, Phone.mode());
        Phone.startLevel();
        Phone.clearStage();
        Phone.awaitMode(0);
        Phone.leavePlay();
        Phone.choose(1);
        Phone.awaitMode(43);
        assertEquals((byte) 1, Phone.get("stageIndex"));
        Phone.awaitMode(0);
        Phone.leavePlay();
        Phone.choose(0);
        Phone.awaitMode(30);
        Phone.key(Phone.FIRE);
        assertEquals(true, Phone.get("popupShown"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(88, Phone.mode());
        assertEquals((byte) 1, Phone.get("stageIndex"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.FIRE);
        assertEquals(true, Phone.get("popupShown"));
        Phone.key(Phone.FIRE);
        assertEquals(88, Phone.mode());
        assertEquals((byte) 0, Phone.get("stageIndex"));
        assertEquals((byte) 0, Phone.get("byt"));
    }
}
