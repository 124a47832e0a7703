/**
 * Holds notice text with a type byte that defaults to 2.
 */
public final class Notice
{

    public Notice(String text)
    {
        this.text = text;
        type = 2;
    }

    public Notice(String text, byte type)
    {
        this.text = text;
        this.type = type;
    }

    public String text;
    public byte type;
}
