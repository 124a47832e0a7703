// Chat entry screen managing the on-screen text box and send/cancel callbacks
public final class ChatScreen implements ScreenListener {

    // Singleton instance
    private static ChatScreen instance;

    // Whether the chat box is currently open
    public boolean active = false;

    // Text input field
    public TextField chatBox;

    // Callback invoked when the user sends a message
    ChatCallback listener;

    // Timestamp of the last send, used to debounce rapid taps
    private long lastSendTime = 0L;

    // Command to send the typed message
	public Callback sendCommand = new Callback("Chat", this, 8000, null, 1, GameState.screenHeight - BaseScreen.softKeyHeight + 1);

    // Command to delete the last character, closing the chat box once the text is empty
	public Callback closeCommand = new Callback("X\u00f3a", this, 8001, null, GameState.screenWidth - 53, GameState.screenHeight - BaseScreen.softKeyHeight + 1);

    public Callback extraCommand = null;

    // Extra text handed to the callback together with the typed message
    String pendingText;

    // Returns the shared instance, creating it on first access
    public static ChatScreen getInstance() {
        // Created lazily on first call with no locking, so it assumes calls come from one thread.
        if (instance == null)
            return instance = new ChatScreen();
        return instance;
    }

    protected ChatScreen() {
        chatBox = new TextField();
        chatBox.label = "chat";
        chatBox.x = 16;
        // Width depends on GameCanvas.instance already existing. getCanvasWidth returns 0 unless
        // the pixel scale is 1, so the width would then be -32.
        chatBox.width = GameCanvas.instance.getCanvasWidth() - 32;
        chatBox.height = BaseScreen.rowHeight + 2;
        chatBox.active = true;
        // Typed text is capped at 40 characters.
        chatBox.setMaxLength(40);
    }

    // Opens the chat input with the given starting key and send callback
    public final void open(int startChar, ChatCallback onSend, String pendingText) {
        closeCommand.label = "\u0110\u00f3ng";
        this.pendingText = pendingText;
        // The first key press is passed straight to the field. The box opens only if that key left
        // some text in it.
        chatBox.onKey(startChar);
        // If the starting key produced no text, the listener is left as it was and the box stays
        // inactive.
        if (!chatBox.getText().equals("")) {
            listener = onSend;
            active = true;
        }
    }

    // Opens the chat input, keeping the given text for the send callback
    public final void openWith(String pendingText) {
        closeCommand.label = "\u0110\u00f3ng";
        this.pendingText = pendingText;
        active = true;

        if (GameState.touchMode) {
            // In touch mode, the text input is opened right away. Key mode waits for key presses
            // instead.
            chatBox.openInput();
        }
    }

    // Handles command actions: sends the message or deletes from the field
    public final void onAction(int action, Object data) {
        switch (action) {
            // Send command
            case 8000:
                // Sending does nothing until open() has set a listener.
                if (listener == null)
                    return;

                long currentTime = System.currentTimeMillis();
                // Sends less than 1000 ms after the last one are dropped. The time is saved only
                // when a send goes through.
                if ((currentTime - lastSendTime) < 1000L)
                    return;
                lastSendTime = currentTime;

                listener.onChatSend(chatBox.getText(), pendingText);
                // The field is cleared after the callback runs, so the callback sees the full
                // text.
                chatBox.setText("");
                closeCommand.label = "\u0110\u00f3ng";
                break;

            // Delete command
            case 8001:
                chatBox.deleteLast();
                if (chatBox.getText().equals("")) {
                    active = false;
                    // A box opened only through openWith has no listener yet.
                    if (listener != null)
                        listener.onClear();
                }
                break;
        }
    }
}
