import javax.microedition.lcdui.Graphics;

// Anchor values for sprite drawing
public final class Colors {
    public static final int defaultColor = Graphics.BOTTOM | Graphics.HCENTER;
    public static final int highlight = Graphics.VCENTER | Graphics.HCENTER;
}
