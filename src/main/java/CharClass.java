/**
 * The character's class: type 0 none, then pairs 1/2, 3/4, 5/6 of one school each.
 */
public final class CharClass {
    /**
     * Pairs share a school, so (type + 1) / 2 gives it: 3 and 4 give 2.
     */
    public int type;
}
