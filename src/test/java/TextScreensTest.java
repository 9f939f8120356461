/*
 * Opens help (entry 5, mode 20) and about (entry 6, mode 21) and follows scrollY as keys are
 * pressed. Each LEFT moves the text up three font heights, as far as the point where its last line
 * sits 160 pixels from the top, and RIGHT moves it back down. It then calls
 * ResourceConfig.wrapText and readStatus by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help and about texts, wrapped and scrolled three lines a press; and the settings reader's
 * rules that they rest on.
 */
public class TextScreensTest {

    /**
     * All three tests share one game, and wrapText changes the textLineCount and scrollY fields
     * that the scroll test reads.
     */
    @BeforeClass
    public static void start() {
        Phone.toMainMenu();
    }

    private static int scrollY() {
        return (Integer) Phone.get("scrollY");
    }

    @Test
    public void helpAndAboutShowWrappedTextThatScrolls() {
        Phone.choose(5);
        Phone.awaitMode(20);
        // The four help lines fit on the screen, so LEFT leaves scrollY at 0.
        assertEquals(4, ((String[]) Phone.get("textLines")).length);
        Phone.key(Phone.LEFT);
        assertEquals(0, scrollY());
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(7, Phone.mode());

        Phone.choose(6);
        Phone.awaitMode(21);
        String[] lines = (String[]) Phone.get("textLines");
        assertEquals("关于", lines[0]);
        assertEquals(lines.length, Phone.get("textLineCount"));
        int height = ((Font) Phone.get("font")).getHeight();
        Phone.key(Phone.LEFT);
        // One press scrolls three lines; with a 16-pixel font that is -48.
        assertEquals(-3 * height, scrollY());
        Phone.keys(Phone.LEFT, lines.length);
        // For example, 20 lines of 16 pixels give -(320 - 160) = -160. Pressing LEFT once per line
        // goes past that point, so scrollY must stop within one step of it.
        int last = -(lines.length * height - 160);
        assertTrue(scrollY() <= last && scrollY() > last - 3 * height);
        Phone.key(Phone.RIGHT);
        assertTrue(scrollY() > last);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(7, Phone.mode());
    }

    @Test
    public void wrapTextBreaksAtTheSeparatorAndAtTheWidth() throws Exception {
        Method wrap = Phone.gameClass("ResourceConfig").getMethod("wrapText", String.class, int.class, Font.class, char.class);
        Font font = (Font) Phone.get("font");
        // The '|' forces a break even though 240 pixels would hold all three characters.
        assertArrayEquals(new String[] { "一二", "三" }, (String[]) wrap.invoke(null, "一二|三", 240, font, '|'));
        // With the width set to exactly three characters and no '\n' in the text, it breaks every
        // three characters, leaving "七" on its own line.
        String[] lines = (String[]) wrap.invoke(null, "一二三四五六七", font.stringWidth("一二三"), font, '\n');
        assertArrayEquals(new String[] { "一二三", "四五六", "七" }, lines);
        // After the call, the shared fields hold this call's line count and a scroll of 0.
        assertEquals(3, Phone.get("textLineCount"));
        assertEquals(0, scrollY());
    }

    @Test
    public void settingsForAnotherHandsetReadStatusZero() throws Exception {
        Class<?> config = Phone.gameClass("ResourceConfig");
        Method status = config.getMethod("readStatus");
        // The same "/qy" settings read with the name N95 give status 0, and with N73 they give 1.
        Object other = config.getConstructor(String.class, String.class).newInstance("/qy", "N95");
        Object own = config.getConstructor(String.class, String.class).newInstance("/qy", "N73");
        assertEquals(0, status.invoke(other));
        assertEquals(1, status.invoke(own));
    }
}
