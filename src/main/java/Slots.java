/**
 * Holds the Unit array that Entry.index selects from.
 */
public final class Slots {
    public Unit[] entries;
}
