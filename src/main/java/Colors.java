import javax.microedition.lcdui.Graphics;

// Anchor values for sprite drawing
public final class Colors {
    /**
     * Sprites are placed by their bottom centre, the point they stand on.
     */
    public static final int bottomCenterAnchor = Graphics.BOTTOM | Graphics.HCENTER;
    public static final int centerAnchor = Graphics.VCENTER | Graphics.HCENTER;
}
