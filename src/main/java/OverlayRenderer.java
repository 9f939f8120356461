import javax.microedition.lcdui.Graphics;

/**
 * Draws the translucent tint behind menus and texts.
 */
public final class OverlayRenderer {

    /**
     * Blends the ARGB colour by its alpha over the rectangle, one row of pixels at a time.
     */
    public static void render(Graphics g, int argb, int x, int y, int width, int height) {
        int[] row = new int[width];
        for (int i = 0; i < width; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < height; j++) {
            g.drawRGB(row, 0, width, x, y + j, width, 1, true);
        }
    }
}
