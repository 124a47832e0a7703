public final class Template {
    public byte kind;
    public byte level;
    public int value;

}
