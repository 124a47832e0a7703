/**
 * One queued step of another character: the position to reach and how to get there (1 stay, 2 walk,
 * 3 jump, 4 fall, 10 walk out of deep water). The direction is implied by x against the walker.
 */
public final class MoveStep {
    public int x;
    public int y;
    /**
     * Stored as given, without checking it against the listed codes.
     */
    public int type;

    public MoveStep(int x, int y, int type, int dir) {
        this.x = x;
        this.y = y;
        this.type = type;
    }
}
