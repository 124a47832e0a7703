/**
 * Points at one position in a Slots table; getValue reads that entry's value.
 */
public final class Entry {
    public MobEntity owner;
    public int index;
    public Slots table;
    public boolean active;
    public GameCharacter slot;

    public final int getValue() {
        return table.entries[index].value;
    }
}
