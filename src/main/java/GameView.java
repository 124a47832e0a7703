/*
 * Runs the in-game screen. Each frame, update advances the local player, the other characters, the
 * NPCs, the mobs and the effects, then eases the camera toward the target. processInput first lets
 * the soft keys fire. It then either moves the list cursor, when a list is open, or turns held
 * arrows into walking, jumping and air steering, down into target search, and fire into the active
 * skill. The commands carry ids that performAction handles. paint draws the world shifted by the
 * camera, then the status line, the open list or the chat panel, and last the soft keys.
 */
import java.util.Vector;

// The in-game screen: the world, the status line, the chat panel and the bag, box and equipment lists
public final class GameView extends BaseScreen implements ChatCallback {

    // 1 shows "Tự đánh" over the player (GameCharacter.render)
    public int autoAttack;
    // The item under the list cursor
    public Object selectedItem;
    /**
     * Cleared on every rebuild.
     */
    public Object selectedOption;

    // The open list: 0 none, 1 bag, 2 box, 3 equipment
    private int listType;
    /**
     * The non-null items of the open array, in array order; cursor indexes this vector.
     */
    private final Vector rows = new Vector();
    private int cursor;
    /**
     * Starting at -1 makes the first update snap the camera instead of easing it.
     */
    private int lastMapId = -1;

    /**
     * The ids are 1 to open the menu, 2 to toggle chat, 3 to sort, 4 to use the selected item and
     * 5 to close the list.
     */
    private final Callback menuCommand = new Callback("Menu", 1, null);
    private final Callback chatCommand = new Callback("Chat", 2, null);
    private final Callback sortCommand = new Callback("S\u1eafp x\u1ebfp", 3, null);
    private final Callback equipCommand = new Callback("M\u1eb7c", 4, null);
    private final Callback closeCommand = new Callback("\u0110\u00f3ng", 5, null);

    // Colours of the chat line codes c0..c9
    private static final int[] CHAT_COLORS = {0xffffff, 0xff6060, 0x60ff60, 0xffe060, 0x60c0ff, 0xff80ff, 0x60ffff, 0xffa040, 0xc0c0c0, 0x808080};
    /**
     * One font per chat colour, filled once by the static block.
     */
    private static final Font[] chatFonts = new Font[CHAT_COLORS.length];
    /**
     * The number of lines shown at once. Key scrolling also never goes below line CHAT_LINES - 1.
     */
    private static final int CHAT_LINES = 6;

    static {
        for (int i = 0; i < chatFonts.length; i++) {
            chatFonts[i] = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL, CHAT_COLORS[i]);
        }
    }

    public GameView() {
        // Starts with no list open, showing the Menu and Chat keys.
        setList(0);
    }

    private void setList(int type) {
        // With no list, Menu is on the left and Chat in the middle. The bag has sort, equip and
        // close. The box has sort and close. The equipment list has close only. The cursor goes
        // back to the first row.
        listType = type;
        cursor = 0;
        if (type == 0) {
            leftCommand = menuCommand;
            rightCommand = null;
            centerCommand = chatCommand;
        } else {
            leftCommand = type == 3 ? null : sortCommand;
            rightCommand = type == 1 ? equipCommand : null;
            centerCommand = closeCommand;
        }
        rebuild();
    }

    // Rows of the open list: the items of the bag, the box or the body
    private void rebuild() {
        // For example, an inventory of [a, null, b] gives rows [a, b], and a cursor of 5 is
        // clamped to 1. When no list is open or the list is empty, the cursor passes through -1
        // and ends at 0 with no selected item.
        rows.removeAllElements();
        GameCharacter p = GameCharacter.getInstance();
        Item[] items = listType == 1 ? p.inventory : listType == 2 ? p.storage : listType == 3 ? p.equipped : null;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null) {
                rows.addElement(items[i]);
            }
        }
        if (cursor >= rows.size()) {
            cursor = rows.size() - 1;
        }
        if (cursor < 0) {
            cursor = 0;
        }
        selectedItem = rows.size() > 0 ? rows.elementAt(cursor) : null;
        selectedOption = null;
    }

    public final void refreshBox() {
        // Rebuilds whichever list is open; with none open, the rows stay empty.
        rebuild();
    }

    public final void refreshEquipment() {
        rebuild();
    }

    public final void refreshUpgrade() {
        rebuild();
    }

    public final void scrollChatToEnd() {
        // Points at the newest message, or at -1 when the channel is empty.
        Layout.chatScrollLine = ChatChannels.getInstance().getCurrent().messages.size() - 1;
    }

    // The revive choice, shown when the local player lies knocked out
    public final void showRevive() {
        // The first option only clears the status text; the second also asks the server for a
        // revive.
        Vector items = new Vector();
        items.addElement(new Callback(GameTextStrings.combatActionLabels[1], 6, null));
        items.addElement(new Callback(GameTextStrings.combatActionLabels[3], 7, null));
        GameState.serverMenu.showItems(items, 0);
        GameState.showStatus(GameTextStrings.combatActionLabels[0]);
    }

    public final void performAction(int actionId, Object data) {
        GameCharacter p = GameCharacter.getInstance();
        switch (actionId) {
        case 1:
            // While the player is knocked out, the menu key opens the revive choice instead of the
            // menu.
            if (p.state == 14) {
                showRevive();
                return;
            }
            Vector items = new Vector();
            items.addElement(new Callback(GameTextStrings.menuTabLabels[0], 8, null));
            items.addElement(new Callback(GameTextStrings.chestLabels[0], 9, null));
            items.addElement(new Callback(GameTextStrings.menuTabLabels[4], 10, null));
            GameState.serverMenu.setItems(items);
            break;
        case 2:
            Layout.isChatVisible = !Layout.isChatVisible;
            scrollChatToEnd();
            break;
        case 3:
            // The sort key exists only for the bag and the box. The server is told which one was
            // sorted through the boolean.
            if (listType == 1) {
                p.sortInventory();
            } else {
                p.sortStorage();
            }
            ServerHandler.getInstance().sortItems(listType == 2);
            rebuild();
            break;
        case 4:
            if (selectedItem != null) {
                // The selected row is an Item, and the server is told its index.
                ServerHandler.getInstance().useItem(((Item) selectedItem).index);
            }
            break;
        case 5:
            setList(0);
            break;
        case 6:
            Notification.reset();
            break;
        case 7:
            Notification.reset();
            ServerHandler.getInstance().requestRevive();
            break;
        case 8:
        case 9:
        case 10:
            // Id 8 opens the bag, 9 the box and 10 the equipment list.
            setList(actionId - 7);
            break;
        }
    }

    public final void onChatSend(String inputText, String prefix) {
        // The text is sent to the current channel under its name.
        ServerHandler.getInstance().sendChat(ChatChannels.getInstance().getCurrent().name, inputText);
    }

    public final void onClear() {
        ChatScreen.getInstance().active = false;
    }

    // Letters open the chat box; 1 and 3 drink potions; with the chat panel open 4/6 change the
    // channel and 2/8 scroll
    public final void keyPressed(int k) {
        GameCharacter p = GameCharacter.getInstance();
        if (k >= 'a' && k <= 'z' || k >= 'A' && k <= 'Z') {
            // Any letter opens the chat box with that key code.
            ChatScreen.getInstance().open(k, this, "");
        } else if (k == '1') {
            p.useItemOfType(16);
        } else if (k == '3') {
            p.useItemOfType(17);
        } else if (Layout.isChatVisible && (k == '4' || k == '6')) {
            if (k == '4') {
                ChatChannels.getInstance().previous();
            } else {
                ChatChannels.getInstance().next();
            }
            scrollChatToEnd();
        } else if (Layout.isChatVisible && (k == '2' || k == '8')) {
            int line = Layout.chatScrollLine + (k == '2' ? -1 : 1);
            if (line >= CHAT_LINES - 1 && line < ChatChannels.getInstance().getCurrent().messages.size()) {
                Layout.chatScrollLine = line;
            }
        }
    }

    public final void processInput() {
        // Soft-key commands fire first, so closing a list takes effect before the cursor or
        // movement code runs.
        super.processInput();
        GameCharacter p = GameCharacter.getInstance();
        if (listType != 0) {
            // keysDown lasts one frame, so the cursor moves one row per press.
            if (GameState.keysDown[2] && cursor > 0) {
                cursor--;
            } else if (GameState.keysDown[8] && cursor < rows.size() - 1) {
                cursor++;
            }
            selectedItem = rows.size() > 0 ? rows.elementAt(cursor) : null;
            return;
        }
        // States 5 and 14 block movement, target search and skills.
        if (p.state == 5 || p.state == 14) {
            return;
        }
        // Uses the held state, so walking continues while the key is down. Left wins when both are
        // held.
        int dir = GameState.keysPressed[4] ? -1 : GameState.keysPressed[6] ? 1 : 0;
        // Jumping works only from standing or walking. For example, walking right gives speedY -10
        // and speedX 4.
        if (GameState.keysDown[2] && (p.state == 1 || p.state == 2)) {
            // a jump carries the walking speed along
            p.state = 3;
            p.frameCounter = 0;
            p.speedY = -10;
            p.speedX = dir * 4;
            if (dir != 0) {
                p.facing = dir;
            }
        } else if (dir != 0 && (p.state == 1 || p.state == 2)) {
            // walking: GameCharacter takes 1 off the speed each tick and stands at 0
            p.state = 2;
            p.facing = dir;
            p.speedX = p.walkSpeed * dir;
        } else if (dir != 0 && (p.state == 3 || p.state == 4)) {
            p.facing = dir;
            p.speedX = 3 * dir;
        }
        if (GameState.keysDown[8]) {
            p.findTargets();
        }
        if (GameState.keysDown[5]) {
            useSkill(p);
        }
    }

    // Fire: the active skill on the target, facing it
    private static void useSkill(GameCharacter p) {
        // Nothing happens when there is no active skill, an action is still running, or the skill
        // id is outside the action table.
        Skill skill = p.activeSkill;
        if (skill == null || p.currentAction != null || skill.template.id >= SkillAction.actions.length) {
            return;
        }
        // The target is picked in this order: the monster target, an attackable player, the
        // player's own position for a type 2 skill, or nothing.
        int targetX;
        if (p.monsterTarget != null) {
            targetX = p.monsterTarget.x;
        } else if (p.canAttackTarget(p.playerTarget)) {
            targetX = p.playerTarget.posX;
        } else if (skill.template.type == 2) {
            targetX = p.posX;
        } else {
            return;
        }
        // A target directly on the player's x keeps the current facing.
        if (targetX != p.posX) {
            p.facing = targetX < p.posX ? -1 : 1;
        }
        p.useSkill(SkillAction.actions[skill.template.id], 0);
    }

    public final void update() {
        GameCharacter p = GameCharacter.getInstance();
        // The player is updated first, so a map change made in its update is caught below within
        // the same frame.
        p.update();
        if (Terrain.mapId != lastMapId) {
            lastMapId = Terrain.mapId;
            moveCamera(true);
        }
        Vector v = Layout.characters;
        for (int i = 0; i < v.size(); i++) {
            ((GameCharacter) v.elementAt(i)).update();
        }
        v = Layout.npcs;
        for (int i = 0; i < v.size(); i++) {
            ((GameCharacter) v.elementAt(i)).update();
        }
        v = Layout.monsters;
        for (int i = 0; i < v.size(); i++) {
            ((MobEntity) v.elementAt(i)).update();
        }
        Layout.updateEffects();
        moveCamera(false);
        // trimming the channel can leave the scroll line past its end
        int last = ChatChannels.getInstance().getCurrent().messages.size() - 1;
        if (Layout.chatScrollLine > last) {
            Layout.chatScrollLine = last;
        }
    }

    // Eases the camera a quarter of the way to the target GameCharacter sets, inside the map
    private static void moveCamera(boolean jump) {
        // Each target is clamped into the range 0 to (map size - view size).
        int x = clamp(Layout.cameraTargetX, Terrain.width - Layout.viewWidth);
        int y = clamp(Layout.cameraTargetY, Terrain.height - Layout.viewHeight);
        // When the remaining distance is under 4 px, the integer quarter is 0 and the camera snaps
        // to the target. For example, going from 0 toward 100, the camera moves 25, 43, 57 and so
        // on, then snaps at the end.
        if (jump || (x - Layout.cameraX) / 4 == 0) {
            Layout.cameraX = x;
        } else {
            Layout.cameraX += (x - Layout.cameraX) / 4;
        }
        if (jump || (y - Layout.cameraY) / 4 == 0) {
            Layout.cameraY = y;
        } else {
            Layout.cameraY += (y - Layout.cameraY) / 4;
        }
    }

    // A map smaller than the view is centred
    private static int clamp(int v, int max) {
        // For example, a map 200 wide in a 240 view gives max = -40, so the camera sits at -20 and
        // the map appears centred.
        return max < 0 ? max / 2 : v < 0 ? 0 : v > max ? max : v;
    }

    public final void paint(Graphics2 g) {
        int w = GameState.screenWidth;
        GameState.reset(g);
        g.setColor(0x203060);
        g.fillRect(0, 0, w, GameState.screenHeight);
        // Everything up to the next reset is drawn in map coordinates. The local player is drawn
        // after the others, so it appears above them.
        g.translate(-Layout.cameraX, -Layout.cameraY);
        Terrain.paint(g);
        Vector v = Layout.groundItems;
        g.setColor(0xffd040);
        for (int i = 0; i < v.size(); i++) {
            GroundItem item = (GroundItem) v.elementAt(i);
            // Ground items are drawn as 8 px squares standing on their point.
            g.fillRect(item.x - 4, item.y - 8, 8, 8);
        }
        v = Layout.npcs;
        for (int i = 0; i < v.size(); i++) {
            GameCharacter npc = (GameCharacter) v.elementAt(i);
            npc.render(g);
            npc.drawName(g);
        }
        v = Layout.monsters;
        for (int i = 0; i < v.size(); i++) {
            ((MobEntity) v.elementAt(i)).render(g);
        }
        v = Layout.characters;
        for (int i = 0; i < v.size(); i++) {
            ((GameCharacter) v.elementAt(i)).render(g);
        }
        GameCharacter p = GameCharacter.getInstance();
        p.render(g);
        Layout.paintEffects(g);
        GameState.reset(g);

        // status line: hp, mp and the potions in the bag
        int h = Font.normalFont.getHeight() + 4;
        g.setColor(0x101018);
        g.fillRect(0, 0, w, h);
        Font.normalFont.drawString(g, "HP " + p.hp + "/" + p.maxHp + "  MP " + p.mp + "/" + p.maxMp, 3, 2, 0);
        g.setColor(0xff4040);
        // Red and blue markers, each followed by the bag's potion counts 8 px to their right.
        g.fillRect(w - 62, h / 2 - 3, 6, 6);
        g.setColor(0x4080ff);
        g.fillRect(w - 30, h / 2 - 3, 6, 6);
        Font.normalFont.drawString(g, String.valueOf(Layout.hpPotionCount), w - 54, 2, 0);
        Font.normalFont.drawString(g, String.valueOf(Layout.mpPotionCount), w - 22, 2, 0);

        // An open list replaces the chat panel.
        if (listType != 0) {
            paintList(g, h + 4);
        } else if (Layout.isChatVisible) {
            paintChat(g, h + 2);
        }
        Ui.drawCommandBar(g);
        // Soft keys are drawn last, over the lists.
        super.paint(g);
    }

    // The current channel: its name between arrows, then the lines up to chatScrollLine
    private static void paintChat(Graphics2 g, int y) {
        ChatChannel channel = ChatChannels.getInstance().getCurrent();
        int lh = Font.chatFont.getHeight();
        int x = (GameState.screenWidth - Layout.chatWidth) / 2;
        // The panel is one row taller than CHAT_LINES to fit the channel title.
        Ui.drawPanel(x, y, Layout.chatWidth, (CHAT_LINES + 1) * lh + 8, g);
        Font.boldFont.drawString(g, "< " + channel.name + " >", GameState.screenWidth / 2, y + 3, 2);
        int first = Layout.chatScrollLine - CHAT_LINES + 1;
        if (first < 0) {
            first = 0;
        }
        for (int i = first; i <= Layout.chatScrollLine && i < channel.messages.size(); i++) {
            String line = (String) channel.messages.elementAt(i);
            Font font = Font.chatFont;
            // A leading "c" plus a digit picks that colour and is removed, so "c3hello" draws
            // "hello" in colour 3.
            if (line.length() >= 2 && line.charAt(0) == 'c' && line.charAt(1) >= '0' && line.charAt(1) <= '9') {
                font = chatFonts[line.charAt(1) - '0'];
                line = line.substring(2);
            }
            // The +1 leaves the first row for the title.
            font.drawString(g, line, x + 10, y + 5 + (i - first + 1) * lh, 0);
        }
    }

    // The open list with its title; the cursor row is highlighted and kept in view
    private void paintList(Graphics2 g, int y) {
        int lh = Font.normalFont.getHeight() + 2;
        int h = GameState.screenHeight - softKeyHeight - y - 4;
        int w = GameState.screenWidth - 16;
        Ui.drawPanel(8, y, w, h, g);
        String title = listType == 1 ? GameTextStrings.menuTabLabels[0] : listType == 2 ? GameTextStrings.chestLabels[0] : GameTextStrings.menuTabLabels[4];
        Font.boldFont.drawString(g, title, GameState.screenWidth / 2, y + 4, 2);
        // The number of rows that fit below the title. For example, h = 200 and lh = 16 give (200
        // - 16 - 10) / 16 = 10 rows. With the cursor on row 12, rows 3 to 12 are shown, so the
        // cursor stays on the last visible line.
        int visible = (h - lh - 10) / lh;
        int first = cursor < visible ? 0 : cursor - visible + 1;
        for (int i = first; i < rows.size() && i < first + visible; i++) {
            Item item = (Item) rows.elementAt(i);
            int ry = y + 6 + (i - first + 1) * lh;
            if (i == cursor) {
                g.setColor(Ui.highlightColor);
                g.fillRect(12, ry - 1, w - 8, lh);
            }
            String name = item.template.name;
            // The upgrade level is added to the name, and a quantity above 1 is drawn
            // right-aligned at the panel's right edge.
            if (item.upgrade > 0) {
                name += " +" + item.upgrade;
            }
            Font.normalFont.drawString(g, name, 16, ry, 0);
            if (item.quantity > 1) {
                Font.normalFont.drawString(g, "x" + item.quantity, w, ry, 1);
            }
        }
    }
}
