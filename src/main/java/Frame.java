/**
 * One picture of an animation or an image bank: a SpriteDrawer id (0 draws nothing) and its offset.
 */
public final class Frame {
    public int imageId;
    /**
     * Offset of the picture from the point it is drawn at.
     */
    public int dx;
    public int dy;

    public Frame(int imageId, int dx, int dy) {
        this.imageId = imageId;
        this.dx = dx;
        this.dy = dy;
    }
}
