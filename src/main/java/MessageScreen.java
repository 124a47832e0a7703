// Simple text message screen with a Close button
public final class MessageScreen extends GameScreen {
    private String[] lines;
    private int margin = 40;
    public TextField inputField;

    public MessageScreen() {

        if (GameState.screenWidth <= 176)
            margin = 10;

        inputField = new TextField();
        inputField.x = margin + 10;
        inputField.y = (GameState.screenHeight - BaseScreen.rowHeight) - 43;
        inputField.width = GameState.screenWidth - (2 * (margin + 10));
        inputField.height = BaseScreen.rowHeight + 2;
        inputField.active = true;
        centerCommand = inputField.command;
    }

    // Displays the message with a Close command and the given right command
    public final void show(String message, Callback rightCommand, int cursor) {
        inputField.setText("");
        inputField.setCursor(cursor);
        lines = Font.normalFont.wrapToArray(message, GameState.screenWidth - (margin << 1));

        // The close command, action 8882, is sent to GameState's current listener. It is not
        // handled by this screen.
        this.leftCommand = new Callback("\u0110\u00f3ng", GameState.listener, 8882, null);
        this.rightCommand = rightCommand;

		GameState.currentScreen = this;
	}

	// Draws the message text box with the command bar
	public final void paint(Graphics2 g) {
        // A fixed 69-pixel text box sits just above the soft key bar, so long messages are not
        // given more room.
        GameState.ui.drawTextBox(g, margin, (GameState.screenHeight - 77) - BaseScreen.softKeyHeight,
                GameState.screenWidth - (margin << 1), 69, lines);
        inputField.paint(g);
        super.paint(g);
    }

    // Forwards key presses to the underlying message text field
    public final void onKey(int keyCode) {
        inputField.onKey(keyCode);
        super.onKey(keyCode);
    }

    public final void update() {
        inputField.update();
        super.update();
    }

    // Closes the message through GameState
    public static void close() {
        GameState.goBack();
    }
}
