// The sender of a Post: level band and rank type
public final class Level {
    /**
     * Both fields stay 0 until set; the class holds no logic.
     */
    public int level;
    public int type;
}
