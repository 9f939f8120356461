import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Continue with no save shows the empty-save notice; with a saved stage it resumes level mode
 * there, and mode select asks whether to overwrite the save.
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
        // turned onto the screen, the buffer's top right lies over the right soft key, which keeps
        // the save, and its bottom right over the left soft key, which overwrites it
        Labels labels = new Labels();
        Object buffer = Phone.get("bufferGraphics");
        Phone.set("bufferGraphics", labels);
        Phone.await("the question's labels", () -> labels.at.size() == 3);
        Phone.set("bufferGraphics", buffer);
        assertEquals("否", labels.at.get("320,0"));
        assertEquals("是", labels.at.get("320,240"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(88, Phone.mode());
        assertEquals((byte) 1, Phone.get("stageIndex"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.FIRE);
        assertEquals(true, Phone.get("popupShown"));
        Phone.key(Phone.FIRE);
        assertEquals(88, Phone.mode());
        assertEquals((byte) 0, Phone.get("stageIndex"));
        assertEquals((byte) 0, Phone.get("savedStage"));
    }

    /**
     * Takes the question's drawing in place of the landscape buffer, keeping each string by where
     * it is drawn.
     */
    private static final class Labels extends Graphics {
        final Map<String, String> at = new ConcurrentHashMap<>();

        @Override
        public void drawString(String text, int x, int y, int anchor) {
            at.put(x + "," + y, text);
        }

        @Override
        public void setFont(Font font) {
        }

        @Override
        public void setClip(int x, int y, int width, int height) {
        }

        @Override
        public void setColor(int rgb) {
        }

        @Override
        public void drawRegion(Image image, int x, int y, int width, int height, int transform, int xDest, int yDest,
                int anchor) {
        }

        @Override
        public void drawRGB(int[] rgb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha) {
        }
    }
}
