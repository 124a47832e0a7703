/*
 * Keeps one shared set of chat channels, with a wrapping selection cursor and an ignore list. The
 * constructor seeds three fixed channels with intro lines. Incoming messages are routed by channel
 * name, and an unknown name creates a new channel on first use. reset drops the instance, so the
 * next getInstance rebuilds the seeded state.
 */
import java.util.Vector;

public final class ChatChannels
{

    public Vector channels;
    public int selectedIndex;
    private static ChatChannels instance;
    public static boolean chatEnabled;
    public static boolean inGame;
    public Vector ignoreList;   // danh sách bạn đã chặn

    /**
     * Wraps forward: with three channels, index 2 moves to 0.
     */
    public final void next()
    {
        selectedIndex++;
        if(selectedIndex > channels.size() - 1)
            selectedIndex = 0;
    }

    /**
     * Wraps backward: index 0 moves to the last channel.
     */
    public final void previous()
    {
        selectedIndex--;
        if(selectedIndex < 0)
            selectedIndex = channels.size() - 1;
    }

    /**
     * Vector.indexOf matches with equals and gives -1 for a channel not in the list.
     */
    public final void select(ChatChannel chatchannel)
    {
        selectedIndex = channels.indexOf(chatchannel);
    }

    public final void selectLast()
    {
        selectedIndex = channels.size() - 1;
    }

    public static ChatChannels getInstance()
    {
        if(instance == null)
            return instance = new ChatChannels();
        else
            return instance;
    }

    public ChatChannels()
    {
        // Set first, so addText's getInstance() finds this instance while the chat panel is shown
        instance = this;
        selectedIndex = 0;    // mặc định: công cộng
        ignoreList = new Vector();
        channels = new Vector();
        // Seed channels use types 0, 1 and 3, while channels made by createChannel get type 2.
        channels.addElement(new ChatChannel("Công cộng", 0));
        channels.addElement(new ChatChannel("Chung nhóm", 1));
        channels.addElement(new ChatChannel("Kênh thế giới", 3));
        ChatChannel chatchannel = findChannel("Kênh thế giới");
        // Intro lines carry a c8 prefix, like the c3 and c0 prefixes that ChatChannel.addMessage
        // writes.
        chatchannel.addText("c8Bạn mất 5 lượng mỗi lần chat kênh thế giới.");
        chatchannel.addText("c8Tất cả người đang online đều thấy bạn chat.");
        chatchannel.addText("c8Bạn sẽ bị khóa tài khoản nếu chửi bậy, quảng cáo wap web trên kênh thế giới.");
        chatchannel = findChannel("Chung nhóm");
        chatchannel.addText("c8Bạn có thể chat với người trong cùng nhóm tại đây");
        chatchannel = findChannel("Công cộng");
        chatchannel.addText("c8Bạn có thể chat với người đứng gần tại đây");
    }

    public final ChatChannel findChannel(String name)
    {
        for(int i = 0; i < channels.size(); i++)
        {
            ChatChannel cc = (ChatChannel)channels.elementAt(i);
            if(cc.name.equals(name))
                return cc;
        }

        return null;
    }

    /**
     * A new name is created on demand and appended at the end, so selectLast and next can reach
     * it.
     */
    public final void addMessage(String channel, String sender, String message)
    {
        ChatChannel chatchannel = findChannel(channel);
        if(chatchannel == null)
            chatchannel = createChannel(channel);
        chatchannel.addMessage(sender, message);
    }

    public final ChatChannel getCurrent()
    {
        return (ChatChannel)channels.elementAt(selectedIndex);
    }

    public final ChatChannel createChannel(String name)
    {
        ChatChannel chatchannel = new ChatChannel(name, 2);
        channels.addElement(chatchannel);
        return chatchannel;
    }

    /**
     * A linear scan keeps names unique; the comparison is exact and case-sensitive.
     */
    public final void addIgnore(String s)
    {
        for(int i = 0; i < ignoreList.size(); i++)
            if(((String)ignoreList.elementAt(i)).equals(s))
                return;
        ignoreList.addElement(s);
    }

    public static void reset()
    {
        instance = null;
    }

}
