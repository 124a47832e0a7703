// Chat input callback — onChatSend: called when the player submits chat text
// onClear: called when the chat text has been deleted completely
public interface ChatCallback {

    /**
     * prefix receives the extra text passed when the chat was opened.
     */
    void onChatSend(String inputText, String prefix);

    void onClear();

}
