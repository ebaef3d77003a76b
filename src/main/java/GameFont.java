import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text font: the device's small bold font, drawn in white. Its anchors are its own:
 * 0 top left, 1 centred across, 2 centred down (4, left, adds nothing), 48 centred both ways.
 */
final class GameFont {

    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    void drawString(Graphics var1, String var2, int var3, int var4, int var5) {
        if (var2 == null) {
            return;
        }
        if (var5 == 48) {
            var5 = 3;
        }
        if ((var5 & 1) != 0) {
            var3 -= font.stringWidth(var2) >> 1;
        }
        if ((var5 & 2) != 0) {
            var4 -= font.getHeight() >> 1;
        }
        var1.setFont(font);
        var1.setColor(0xFFFFFF);
        var1.drawString(var2, var3, var4, Graphics.TOP | Graphics.LEFT);
    }

    int stringWidth(String var1) {
        return font.stringWidth(var1);
    }

    int height() {
        return font.getHeight();
    }

    /**
     * Draws the text centred on x in lines no wider than the given width, breaking at spaces and
     * at line breaks, and returns the y below the last line.
     */
    int drawText(Graphics var1, String var2, int var3, int var4, int var5) {
        int var6 = 0;
        while (var6 < var2.length()) {
            int var7 = var6;
            int var8 = -1;
            while (var7 < var2.length() && var2.charAt(var7) != '\n') {
                if (var2.charAt(var7) == ' ') {
                    var8 = var7;
                }
                if (font.substringWidth(var2, var6, var7 - var6 + 1) > var5 && var8 > var6) {
                    var7 = var8;
                    break;
                }
                ++var7;
            }
            drawString(var1, var2.substring(var6, var7), var3, var4, 1);
            var4 += font.getHeight();
            var6 = var7 + 1;
        }
        return var4;
    }
}
