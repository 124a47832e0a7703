/*
 * Wraps a platform proportional font together with one fixed colour. It measures text, draws
 * strings left-, right- or centre-aligned from their top edge, and can draw them with a one-pixel
 * outline. It also splits text into lines that fit a given width. A Font passed as the style
 * argument gives only its colour for the outline. Many of the named instances are aliases of the
 * same object, so they share both face and colour.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// A platform font with a colour; passed as a style, a Font gives the outline colour
public final class Font {
    /**
     * Short aliases for the platform size and style constants used by the shared instances below.
     */
    private static final int SMALL = javax.microedition.lcdui.Font.SIZE_SMALL;
    private static final int PLAIN = javax.microedition.lcdui.Font.STYLE_PLAIN;
    private static final int BOLD = javax.microedition.lcdui.Font.STYLE_BOLD;

    public static Font normalFont = new Font(PLAIN, SMALL, 0xffffff);
    public static Font smallFont = new Font(PLAIN, SMALL, 0xd0d0d0);
    public static Font boldFont = new Font(BOLD, SMALL, 0xffe080);
    public static Font buttonFont = new Font(BOLD, SMALL, 0xffffff);
    /**
     * These names point at the same object as normalFont, so they share its face and colour rather
     * than having their own.
     */
    public static Font chatFont = normalFont;
    public static Font defaultFont = normalFont;
    public static Font textFont = normalFont;
    public static Font labelFont = new Font(BOLD, SMALL, 0xffffff);
    public static Font nameFont = labelFont;
    public static Font infoFont = new Font(PLAIN, SMALL, 0xffff66);
    public static Font lineFont = normalFont;
    public static Font titleFont = new Font(BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM, 0xffffff);
    public static Font largeFont = new Font(BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM, 0xff8040);
    /**
     * The style fonts are passed as the outline argument of drawString, where only their colour is
     * read.
     */
    public static Font defaultStyle = new Font(PLAIN, SMALL, 0x000000);
    public static Font chatStyle = new Font(PLAIN, SMALL, 0x202060);
    public static Font errorStyle = new Font(PLAIN, SMALL, 0xff4040);

    private final javax.microedition.lcdui.Font font;
    private final int color;

    public Font(int style, int size, int color) {
        // The face is always proportional; only the style and size vary between instances.
        this.font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style, size);
        this.color = color;
    }

    public final int getWidth(String s) {
        return font.stringWidth(s);
    }

    public final int getHeight() {
        return font.getHeight();
    }

    // align: 0 left, 1 right, 2 centre; y is the top of the text
    public final void drawString(Graphics2 g, String s, int x, int y, int align) {
        // The font and colour are set again on every call because the underlying Graphics is
        // shared and other drawing may have changed them.
        g.g.setFont(font);
        g.g.setColor(color);
        g.g.drawString(s, x, y, anchor(align));
    }

    // Draws the text outlined in the colour of the style font
    public final void drawString(Graphics2 g, String s, int x, int y, int align, Font style) {
        // Draws the text four times, shifted one pixel left, right, up and down, in the outline
        // colour, and then draws it once on top in this font's colour. The result is a one-pixel
        // border around the glyphs.
        int a = anchor(align);
        g.g.setFont(font);
        g.g.setColor(style.color);
        g.g.drawString(s, x - 1, y, a);
        g.g.drawString(s, x + 1, y, a);
        g.g.drawString(s, x, y - 1, a);
        g.g.drawString(s, x, y + 1, a);
        g.g.setColor(color);
        g.g.drawString(s, x, y, a);
    }

    private static int anchor(int align) {
        // The vertical anchor is always TOP. Any align value other than 1 or 2 falls through to
        // LEFT.
        return Graphics.TOP | (align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT);
    }

    public final String[] wrapToArray(String s, int width) {
        // Uses the same splitting as splitLines, so the array always has at least one element.
        Vector v = splitLines(s, width);
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }

    // Breaks the text into lines no wider than width, at spaces where it can
    public final Vector splitLines(String s, int width) {
        Vector lines = new Vector();
        int start = 0;
        int len = s.length();
        while (start < len) {
            int end = start;
            int lastSpace = -1;
            // Scans forward until a newline or until the text from start through end no longer
            // fits. The end > start test keeps at least one character on every line, so a width
            // narrower than one glyph cannot loop forever.
            while (end < len && s.charAt(end) != '\n') {
                if (s.charAt(end) == ' ') {
                    lastSpace = end;
                }
                if (font.substringWidth(s, start, end - start + 1) > width && end > start) {
                    break;
                }
                end++;
            }
            // A line cut by width, and not by a newline or the end of the text, is moved back to
            // the last space seen. For example, for "ab cd" with room for four characters, the
            // scan stops at 'd'. The line becomes "ab", and the space is skipped so the next line
            // is "cd". The lastSpace > start test avoids producing an empty line.
            if (end < len && s.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            }
            lines.addElement(s.substring(start, end));
            start = end;
            // Only one space or newline is skipped after a break, so a second space stays at the
            // start of the next line.
            if (start < len && (s.charAt(start) == ' ' || s.charAt(start) == '\n')) {
                start++;
            }
        }
        // Empty input still yields one empty line.
        if (lines.size() == 0) {
            lines.addElement("");
        }
        return lines;
    }
}
