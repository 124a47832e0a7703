// One entry of a Slots table
public final class Unit {
    /**
     * A public field; nothing here checks the values stored.
     */
    public int value;
}
