import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The game's settings, read once from a UTF-8 resource of name=value lines. A "\n" in a value
 * stands for a line break, which wrapText later splits at.
 */
public final class ResourceConfig {

    private final Hashtable values = new Hashtable();
    private final int status;

    public ResourceConfig(String path, String model) {
        int read = 0;
        try {
            InputStream in = getClass().getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                if (c == -1 || c == '\n') {
                    putLine(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
            read = model.equals(values.get("model")) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        status = read;
    }

    private void putLine(String line) {
        int eq = line.indexOf('=');
        if (eq <= 0) {
            return;
        }
        StringBuffer value = new StringBuffer();
        for (int i = eq + 1; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
                value.append('\n');
                i++;
            } else {
                value.append(ch);
            }
        }
        values.put(line.substring(0, eq).trim(), value.toString());
    }

    private String text(String name) {
        String value = (String) values.get(name);
        return value == null ? "" : value;
    }

    private int number(String name) {
        try {
            return Integer.parseInt(text(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean flag(String name) {
        return "true".equals(text(name).trim());
    }

    /**
     * 1 when the settings were read and are for the model given, else 0.
     */
    public int readStatus() {
        return status;
    }

    public int readPageWidth() {
        return number("pageWidth");
    }

    public int readPageHeight() {
        return number("pageHeight");
    }

    public String readAboutText() {
        return text("about");
    }

    public boolean readFullMenu() {
        return flag("fullMenu");
    }

    public String readPurchaseUrl() {
        return text("purchaseUrl");
    }

    public boolean readTrialMode() {
        return flag("trialMode");
    }

    public boolean readLicensed() {
        return flag("licensed");
    }

    public int readStartMode() {
        return number("startMode");
    }

    /**
     * The activation texts: 0 start, 1 score mode, 2 timed mode.
     */
    public String readPrompt(int i) {
        return text("prompt" + i);
    }

    /**
     * Splits the text at the separator and breaks each part into lines no wider than width in the
     * font, between any two characters. It prepares the text for the screen:
     * GameScreen.textLineCount becomes the number of lines and the scroll offset GameScreen.scrollY
     * goes back to the top.
     */
    public static String[] wrapText(String text, int width, Font font, char separator) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(separator, start);
            if (end == -1) {
                end = text.length();
            }
            int lineStart = start;
            for (int i = start; i < end; i++) {
                if (i > lineStart && font.substringWidth(text, lineStart, i + 1 - lineStart) > width) {
                    lines.addElement(text.substring(lineStart, i));
                    lineStart = i;
                }
            }
            lines.addElement(text.substring(lineStart, end));
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        GameScreen.textLineCount = result.length;
        GameScreen.scrollY = 0;
        return result;
    }
}
