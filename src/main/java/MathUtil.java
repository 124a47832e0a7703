/**
 * Absolute value for ints, by negating values below zero.
 */
public final class MathUtil {
    public static int abs(int v) {
        return v < 0 ? -v : v;
    }
}
