/**
 * A mutable pixel point; the no-argument constructor leaves both coordinates at 0.
 */
public final class TargetPoint {
    public int x;
    public int y;

    public TargetPoint() {
    }

    public TargetPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
