// Base screen class providing the background, command bar, and key/tap handling
public abstract class GameScreen {

    // Left soft-key command
    Callback leftCommand;

    // Center command
    Callback centerCommand;

    // Right soft-key command
    Callback rightCommand;

    // Draws the background and command bar
    public void paint(Graphics2 g) {
        // Clears any leftover translation and clip so the background and command bar draw in
        // screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        Ui.drawCommandBar(g);
        Ui.drawCommands(g, leftCommand, rightCommand, centerCommand);
    }

    // Maps raw key codes to direction and action key states
    public void onKey(int keyCode) {
        // Each action accepts two key codes. Negative codes are platform soft or arrow keys.
        switch (keyCode) {
            case -1:
            case -38:
                // Up
                GameState.keysPressed[2] = true;
                // Both the pressed and down flags are set. Unmatched key codes are ignored.
                GameState.keysDown[2] = true;
                return;

            case -2:
            case -39:
                // Down
                GameState.keysPressed[8] = true;
                GameState.keysDown[8] = true;
                return;

            case -7:
            case -22:
                // Triggers the center command
                GameState.keysPressed[13] = true;
                GameState.keysDown[13] = true;
                return;

            case -6:
            case -21:
                // Triggers the left command
                GameState.keysPressed[12] = true;
                GameState.keysDown[12] = true;
                return;

            case -5:
            case 10:
                // Fire: triggers the right command
                GameState.keysPressed[5] = true;
                GameState.keysDown[5] = true;
                return;
        }
    }

    // Processes key and touch input to trigger soft-key commands
    public void update() {
        // Fire key or tap triggers the right command
        if (rightCommand != null && (GameState.keysDown[5] || BaseScreen.isPressed(rightCommand))) {
            // The trigger is consumed before fire(), so a command that runs update again or opens
            // another screen does not fire twice.
            GameState.keysDown[5] = false;
            GameState.pointerHeld = false;
            BaseScreen.pendingCommand = -1;
            GameState.pointerPressed = false;
            // Checked again even though the outer condition already tested it.
            if (rightCommand != null) {
                rightCommand.fire();
            }
            // Cleared again after fire(), in case the command set a pending command itself.
            BaseScreen.pendingCommand = -1;
        }

        // Left command
        if (leftCommand != null && (GameState.keysDown[12] || BaseScreen.isPressed(leftCommand))) {
            GameState.keysDown[12] = false;
            GameState.pointerHeld = false;
            BaseScreen.pendingCommand = -1;
            GameState.pointerPressed = false;
            if (leftCommand != null) {
                leftCommand.fire();
            }
            BaseScreen.pendingCommand = -1;
		}

		// Center command
		if (centerCommand != null && (GameState.keysDown[13] || BaseScreen.isPressed(centerCommand))) {
			GameState.keysDown[13] = false;
			GameState.pointerHeld = false;
			GameState.pointerPressed = false;
			BaseScreen.pendingCommand = -1;
            if (centerCommand != null) {
                centerCommand.fire();
            }
            BaseScreen.pendingCommand = -1;
        }

        // Clear keys
        GameState.resetKeys();
        // Clear touch
        GameState.resetPointer();
    }

}
