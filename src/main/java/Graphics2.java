/*
 * Wraps a platform Graphics so drawing code can pass a missing image: a null image measures 0 by 0
 * and is not drawn, and a region with no width or height is skipped. Every other method passes
 * straight through to g.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Wraps the platform Graphics; a missing (null) image is skipped
public final class Graphics2 {
    /**
     * Public so callers can reach platform calls that have no wrapper here, such as setFont and
     * drawString.
     */
    public Graphics g;

    public Graphics2(Graphics g) {
        this.g = g;
    }

    public static int getImageWidth(Image img) {
        // A null image counts as 0 wide, so layout sums over missing art still add up.
        return img == null ? 0 : img.getWidth();
    }

    public static int getImageHeight(Image img) {
        return img == null ? 0 : img.getHeight();
    }

    public final void drawImage(Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }

    public final void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        // Zero or negative sizes stop here, so a region worked out as empty draws nothing.
        if (img != null && w > 0 && h > 0) {
            g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
        }
    }

    public final void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public final void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public final void setColor(int c) {
        g.setColor(c);
    }

    public final void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public final void translate(int x, int y) {
        g.translate(x, y);
    }

    public final int getTranslateX() {
        return g.getTranslateX();
    }

    public final int getTranslateY() {
        return g.getTranslateY();
    }
}
