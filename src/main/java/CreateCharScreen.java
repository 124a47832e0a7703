// Character creation screen with name, gender and style selection
public final class CreateCharScreen extends BaseScreen implements ScreenListener {

    // Style names per gender selection
    private static String[][] labels = {
            { "ng\u1eafn", "c\u00e0i tr\u00e2m", "b\u00fai", "x\u00f9" },
            { "\u0111eo b\u0103ng", "b\u00f3 x\u00f9", "samurai", "nh\u00edm" }
    };

    // Image bank indices for each style
    private static int[][] hairIds = {
            { 11, 26, 27, 28 },
            { 2, 23, 24, 25 }
    };

    // Image bank index of the second preview layer per gender
    private static int[] firstIds = { 9, 0 };

    // Image bank index of the third preview layer per gender
    private static int[] secondIds = { 10, 1 };

    // Singleton instance
    private static CreateCharScreen instance;

    // Index of the currently focused row: 0=name, 1=gender, 2=style
    private static int selectedItem;
    /**
     * Holds the row that was tapped last. A tap on the row that is already selected cycles its
     * value instead of just selecting it.
     */
    private int focus = 0;

    // Name input, gender index, and style index
    private static int selectedRow;
    private static int selectedCol;
    private static TextField nameBox;

    // Returns the shared instance, creating it on first access
    public static CreateCharScreen getInstance() {
        if (instance == null)
            instance = new CreateCharScreen();
        return instance;
    }

    // Initializes layout, name field, and commands
    public CreateCharScreen() {
        // A 128-pixel-wide screen gets a compact 128x120 layout with no vertical offset. Every
        // other width uses a centred 170x190 layout.
        if (GameState.screenWidth == 128) {
            Layout.setSize(128, 120);
            Layout.offsetX = (GameState.screenWidth - 128) / 2;
            Layout.offsetY = 0;
        } else {
            Layout.setSize(170, 190);
            Layout.offsetX = (GameState.screenWidth - 170) / 2;
            // The vertical centring uses 220, not the layout height of 190. For example, a
            // 320-pixel-high screen gives an offset of 50.
            Layout.offsetY = (GameState.screenHeight - 220) / 2;
        }

        selectedRow = 1;

        nameBox = new TextField();
        nameBox.label = "T\u00ean nh\u00e2n v\u1eadt";
        nameBox.x = 45 + Layout.offsetX;
        nameBox.y = 62 + Layout.offsetY;
        nameBox.width = 100;

        if (GameState.screenWidth == 128)
            nameBox.width = 60;

        nameBox.height = 26;
        nameBox.active = true;
        nameBox.setCursor(0);

        selectedRow = 1;
        selectedCol = 0;
        rightCommand = new Callback("T\u1ea1o m\u1edbi", this, 8000, null);
        leftCommand = new Callback("\u0110\u00f3ng", this, 8001, null);
        // The name row is selected first, so the field's own command starts out active.
        centerCommand = nameBox.command;
    }

    public final void enter() {
        // The gender and style start from a value that changes with the frame counter. The style index
        // stays in the range 0-3 to match the four style entries.
        selectedRow = GameState.tick % 2;
        selectedCol = GameState.tick % 4;
        super.enter();
    }

    // Forwards key presses to the name text field
    public final void keyPressed(int keyCode) {
        nameBox.onKey(keyCode);
    }

    // Advances scroll tick with wraparound
    public final void update() {
        Layout.timer++;
        // The tick wraps back to 100, not 0, once it passes three screen widths plus 100. For a
        // 240-pixel screen, that is 820.
        if (Layout.timer > (GameState.screenWidth * 3) + 100) {
            Layout.timer = 100;
        }
    }

    // Handles navigation, row selection, gender toggle, and style selection
    public final void processInput() {
        if (GameState.keysDown[2]) {
            selectedItem--;
            // Up and down wrap around the rows listed in charInfoLabels.
            if (selectedItem < 0)
                selectedItem = GameTextStrings.charInfoLabels.length - 1;
        }

        if (GameState.keysDown[8]) {
            selectedItem++;
            if (selectedItem >= GameTextStrings.charInfoLabels.length)
                selectedItem = 0;
        }

        if (selectedItem == 0) {
            centerCommand = nameBox.command;
            nameBox.update();
        }

        if (selectedItem == 1) {
            if (GameState.keysDown[4]) {
                selectedRow--;
                if (selectedRow < 0)
                    selectedRow = GameTextStrings.genderLabels.length - 1;
            }

            if (GameState.keysDown[6]) {
                selectedRow++;
                if (selectedRow > GameTextStrings.genderLabels.length - 1)
                    selectedRow = 0;
            }
            // The gender row has no centre command. The style row keeps whatever command was set
            // before.
            centerCommand = null;
        }

        if (selectedItem == 2) {
            if (GameState.keysDown[4]) {
                selectedCol--;
                if (selectedCol < 0)
                    selectedCol = labels[0].length - 1;
            }

            if (GameState.keysDown[6]) {
                selectedCol++;
                if (selectedCol > labels[0].length - 1)
                    selectedCol = 0;
            }
        }

        if (GameState.pointerPressed) {
            if (GameState.isPointerIn(Layout.offsetX + 5, Layout.offsetY + 65, Layout.width - 5, rowHeight)) {
                selectedItem = 0;
            }

            if (GameState.isPointerIn(Layout.offsetX + 5, Layout.offsetY + 106, Layout.width - 5, rowHeight)) {
                // focus is set before the comparison. The first tap on this row selects it, and
                // later taps step the gender backward.
                focus = 1;
                if (focus != selectedItem) {
                    selectedItem = 1;
                } else {
                    selectedRow--;
                    if (selectedRow < 0)
                        selectedRow = GameTextStrings.genderLabels.length - 1;
                }
            }

            if (GameState.isPointerIn(Layout.offsetX + 5, Layout.offsetY + 150, Layout.width - 5, rowHeight)) {
                focus = 2;
                if (focus != selectedItem) {
                    selectedItem = 2;
                } else {
                    // Tapping the style row again moves forward to the next style and wraps back
                    // to the first.
                    selectedCol++;
                    if (selectedCol > labels[0].length - 1)
                        selectedCol = 0;
                }
            }
        }

        super.processInput();
        // The pointer and keys are cleared after super.processInput(), so the base class still sees this
        // frame's input.
        GameState.resetPointer();
        GameState.resetKeys();
    }

    // Draws the panel, character preview, info rows, and the text field
    public final void paint(Graphics2 g) {
        int phase = 0;
        // phase records how far painting got. If drawing throws, only that number is printed and
        // the frame is left part-drawn.
        try {
            GameState.beginPaint(g);
            phase = 1;
            Ui.drawPanel(Layout.offsetX, Layout.offsetY, Layout.width, Layout.height, g);

            // Spacing between the row items
            int rowSpacing = 40;
            if (GameState.screenWidth == 128)
                rowSpacing = 20;

            phase = 2;
            // Resolve image bank indices for the selected style
            int hairId = hairIds[selectedRow][selectedCol];
            int loadedFirstId = firstIds[selectedRow];
            int loadedSecondId = secondIds[selectedRow];

            phase = 3;
            ImageBank hairBank = Layout.partImages[hairId];
            ImageBank firstBank = Layout.partImages[loadedFirstId];
            ImageBank secondBank = Layout.partImages[loadedSecondId];

            // Draw the layered character preview
            int previewX = (GameState.screenWidth / 2);
            int previewY = Layout.offsetY + 50;

            phase = 4;
            // PART_OFFSETS[0][layer] holds the frame index, the x offset and the y offset for that
            // layer. The y offset is subtracted.
            SpriteDrawer.draw(g,
                    hairBank.parts[GameCharacter.PART_OFFSETS[0][0][0]].imageId,
                    previewX + GameCharacter.PART_OFFSETS[0][0][1] + hairBank.parts[GameCharacter.PART_OFFSETS[0][0][0]].dx,
                    previewY - GameCharacter.PART_OFFSETS[0][0][2] + hairBank.parts[GameCharacter.PART_OFFSETS[0][0][0]].dy,
                    0, 0);

            SpriteDrawer.draw(g,
                    firstBank.parts[GameCharacter.PART_OFFSETS[0][1][0]].imageId,
                    previewX + GameCharacter.PART_OFFSETS[0][1][1] + firstBank.parts[GameCharacter.PART_OFFSETS[0][1][0]].dx,
                    previewY - GameCharacter.PART_OFFSETS[0][1][2] + firstBank.parts[GameCharacter.PART_OFFSETS[0][1][0]].dy,
                    0, 0);

            SpriteDrawer.draw(g,
                    secondBank.parts[GameCharacter.PART_OFFSETS[0][2][0]].imageId,
                    previewX + GameCharacter.PART_OFFSETS[0][2][1] + secondBank.parts[GameCharacter.PART_OFFSETS[0][2][0]].dx,
                    previewY - GameCharacter.PART_OFFSETS[0][2][2] + secondBank.parts[GameCharacter.PART_OFFSETS[0][2][0]].dy,
                    0, 0);

            phase = 5;

            // Render labels and selection arrows for each row
            for (int r = 0; r < GameTextStrings.charInfoLabels.length; r++) {
                if (selectedItem == r) {
                    SpriteDrawer.draw(g, 989,
                            Layout.offsetX + 10 + ((GameState.tick % 7) > 3 ? 1 : 0),
                            Layout.offsetY + 76 + r * rowSpacing, 2, Colors.centerAnchor);
                    SpriteDrawer.draw(g, 989,
                            Layout.offsetX + Layout.width - 15 - ((GameState.tick % 7) > 3 ? 1 : 0),
                            Layout.offsetY + 76 + r * rowSpacing, 0, Colors.centerAnchor);
                }
                Font.labelFont.drawString(g, GameTextStrings.charInfoLabels[r],
                        Layout.offsetX + 20,
                        Layout.offsetY + 70 + r * rowSpacing, 0);
            }

            phase = 6;

            // Display current gender and style values
            Font.labelFont.drawString(g, GameTextStrings.genderLabels[selectedRow],
                    Layout.offsetX + 90,
                    Layout.offsetY + 70 + rowSpacing * 1, 2);
            Font.labelFont.drawString(g, labels[selectedRow][selectedCol],
                    Layout.offsetX + 85,
                    Layout.offsetY + 70 + rowSpacing * 2, 2);

            phase = 7;
            nameBox.paint(g);

            super.paint(g);
            g.setColor(0);
        } catch (Exception e) {
            System.out.println(new StringBuffer("CreateCharScr.paint(): ").append(phase).toString());
        }
    }

    // Requests character creation or closes the screen based on command action
    public final void onAction(int action, Object data) {
        switch (action) {
            case 8000:
                ServerHandler.getInstance().sendCreateCharacter(nameBox.getText(),
                        selectedRow, hairIds[selectedRow][selectedCol]);
                break;
            case 8001:
                ScreenManager.getInstance().back();
                break;
        }
    }
}
