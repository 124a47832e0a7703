public final class Template {
    public byte kind;
    public byte level;
    public int value;
    public short id;
    public String name;
    // equipment slot 0..11, 16 hp potion, 17 mp potion, 23-25 temporary
    public byte type;
    // the Layout.partImages id worn for this item
    public short part;
    public boolean isStackable;

}
