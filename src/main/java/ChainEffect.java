import java.util.Vector;

/**
 * Lines drawn for a few ticks from the main target of an attack to the other targets it hit.
 */
public final class ChainEffect {
    private Vector points;
    private TargetPoint origin;
    private boolean zigzag;
    private int color;
    /**
     * Five frames of lines: update decrements first, so it returns true at 5, 4, 3, 2 and 1, then
     * false.
     */
    private int ticks = 6;

    /**
     * points and origin are foot positions (TargetPoint); zigzag bends each line like lightning.
     */
    public static void create(Vector points, TargetPoint origin, boolean zigzag, int color) {
        ChainEffect chain = new ChainEffect();
        // The vector is held by reference, so later changes by the caller show in the lines drawn.
        chain.points = points;
        chain.origin = origin;
        chain.zigzag = zigzag;
        chain.color = color;
        Layout.effects.addElement(chain);
    }

    public boolean update() {
        return --ticks > 0;
    }

    public void paint(Graphics2 g) {
        g.setColor(color);
        // Lines run between points 12 pixels above each foot position.
        int y0 = origin.y - 12;
        for (int i = 0; i < points.size(); ++i) {
            TargetPoint p = (TargetPoint) points.elementAt(i);
            int y1 = p.y - 12;
            if (zigzag) {
                int midX = (origin.x + p.x) / 2;
                // The bend flips 8 pixels above or below the midpoint on alternate ticks, so the
                // bolt flickers.
                int midY = (y0 + y1) / 2 + (ticks % 2 == 0 ? 8 : -8);
                g.g.drawLine(origin.x, y0, midX, midY);
                g.g.drawLine(midX, midY, p.x, y1);
            } else {
                g.g.drawLine(origin.x, y0, p.x, y1);
            }
        }
    }
}
