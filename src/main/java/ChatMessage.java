// Single chat message with font and display lifetime in frames
public final class ChatMessage {
    public int lifetime;
    Font font;
    public String text;

    public ChatMessage(String text) {
        this.font = Font.smallFont;
        this.text = text;
        // The default lifetime is 20 update calls, shown in the small font.
        this.lifetime = 20;
    }

    public ChatMessage(String text, Font font, int lifetime) {
        this.font = font;
        this.text = text;
        this.lifetime = lifetime;
    }
}
