import java.util.Vector;

public final class ChatChannel
{
    public ChatChannel(String name, int type)
    {
        messages = new Vector();
        this.name = name;
        this.type = type;
    }

    public ChatChannel()
    {
        messages = new Vector();
    }

    /**
     * Stores a "c3@" sender line and then one "c0" line per wrapped chunk. The 50-entry cap counts
     * lines, not messages, so trimming can drop a sender line while keeping its text.
     */
    public final void addMessage(String sender, String message)
    {
        boolean end = false;
        // nếu vẫn đang kéo xuống dưới cùng thì nội dung sẽ tiếp tục xuống, nếu kéo lên kiểm tra đọc tin cũ thì không nữa
        if(Layout.isChatVisible && ChatChannels.getInstance().getCurrent() == this && Layout.chatScrollLine == messages.size() - 1)
            end = true;
         // dòng đầu tiên: Người gửi tin nhắn
        messages.addElement("c3@" + sender);
        // các dòng tiếp theo: Nội dung tin nhắn
        Vector lines = Font.chatFont.splitLines(message, Layout.chatWidth - 20);   // tự xuống dòng
        for(int i = 0; i < lines.size(); i++)
            messages.addElement("c0" + lines.elementAt(i));
        if(end)
            Layout.getInstance().scrollChatToEnd();
        trimMessages();
    }

    /**
     * Keeps at most 50 lines, removing the oldest first.
     */
    private void trimMessages()
    {
        while(messages.size() > 50)
            messages.removeElementAt(0);
    }

    /**
     * Unlike addMessage, the lines are stored without any added prefix or sender line.
     */
    public final void addText(String s)
    {
        boolean end = false;
        if(Layout.isChatVisible && ChatChannels.getInstance().getCurrent() == this && Layout.chatScrollLine == messages.size() - 1)
            end = true;
        Vector lines = Font.chatFont.splitLines(s, Layout.chatWidth - 20);
        for(int i = 0; i < lines.size(); i++)
            messages.addElement(lines.elementAt(i));

        if(end)
            Layout.getInstance().scrollChatToEnd();
        trimMessages();
    }

    public Vector messages;
    public int type;
    public String name;
}
