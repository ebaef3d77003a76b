import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text font: the device's small bold font, drawn in white. Its anchors are its own:
 * 0 top left, 1 centred across, 2 centred down (4, left, adds nothing), 48 centred both ways.
 */
final class GameFont {

    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    void drawString(Graphics g, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        if (anchor == 48) {
            anchor = 3;
        }
        if ((anchor & 1) != 0) {
            x -= font.stringWidth(text) >> 1;
        }
        if ((anchor & 2) != 0) {
            y -= font.getHeight() >> 1;
        }
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    int stringWidth(String text) {
        return font.stringWidth(text);
    }

    int height() {
        return font.getHeight();
    }

    /**
     * Draws the text centred on x in lines no wider than the given width, breaking at spaces and
     * at line breaks, and returns the y below the last line.
     */
    int drawText(Graphics g, String text, int x, int y, int width) {
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            while (end < text.length() && text.charAt(end) != '\n') {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                if (font.substringWidth(text, start, end - start + 1) > width && lastSpace > start) {
                    end = lastSpace;
                    break;
                }
                ++end;
            }
            drawString(g, text.substring(start, end), x, y, 1);
            y += font.getHeight();
            start = end + 1;
        }
        return y;
    }
}
