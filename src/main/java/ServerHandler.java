/*
 * Turns game actions into outgoing messages and applies each incoming message to shared world and
 * player state. A request writes its fields into a Message payload and hands it to NetSession,
 * which drops it unless connected. Login and register instead open a new connection that sends the
 * account message first. Incoming messages arrive on NetSession's reader thread, and onMessage
 * reads their fields in a fixed order that must match the server's. Character and map messages
 * replace the player and the mob, npc, item and character lists wholesale. inGame makes only the
 * first map after a character load or a lost link switch to the game view.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Every request to the game server and the handling of every message it sends.
 * Requests: 1 login, 2 register, 3 create character, 4 mob template, 5 move, 6 change map,
 * 7 select skill, 8 attack, 9 self skill, 10 use or wear an item, 11 chat, 12 revive, 13 sort the bag,
 * 14 sort the box.
 * Answers and events: 1 text, 2 no character, 3 templates, 4 character, 5 map, 6 mob frames,
 * 7 character appears, 8 character moves, 9 mob health, 10 mob back, 11 mob strikes, 12 damage,
 * 13 knockback, 14 hook, 15 body to bag, 16 bag to box, 17 box to bag, 18 training result,
 * 19 temporary items cleared, 20 teleport, 21 revive, 22 chat, 23 item used, 24 banner,
 * 25 another character attacks, 26 item worn.
 */
public final class ServerHandler {
    private static ServerHandler instance;
    /**
     * Cleared by a character load, a disconnect or a lost link; readMap sets it, so only the first
     * map after that enters the game view.
     */
    private boolean inGame;

    public static ServerHandler getInstance() {
        if (instance == null) {
            instance = new ServerHandler();
        }
        return instance;
    }

    public void login(String user, String pass, String version) {
        account(1, user, pass, version);
    }

    public void register(String user, String pass, String version) {
        account(2, user, pass, version);
    }

    /**
     * Login and register both write user, pass and version as UTF strings and open a fresh
     * connection that sends this message first, replacing any current link. If writeUTF throws,
     * for example on a string over 65535 encoded bytes, the trace is printed and no connection is
     * made.
     */
    private void account(int command, String user, String pass, String version) {
        try {
            NetSession.getInstance().version = version;
            Message m = new Message(command);
            m.writer().writeUTF(user);
            m.writer().writeUTF(pass);
            m.writer().writeUTF(version);
            NetSession.getInstance().connect(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * inGame is cleared before closing. close bumps the session, so the reader thread exits
     * without calling onDisconnected.
     */
    public void disconnect() {
        inGame = false;
        NetSession.getInstance().close();
    }

    /**
     * writeByte and writeShort keep only the low 8 and 16 bits of gender and hair.
     */
    public void sendCreateCharacter(String name, int gender, int hair) {
        try {
            Message m = new Message(3);
            m.writer().writeUTF(name);
            m.writer().writeByte(gender);
            m.writer().writeShort(hair);
            send(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestMobTemplate(int id) {
        sendShort(4, id);
    }

    /**
     * The position is recorded as last sent before the send and whether or not the session is
     * connected. Coordinates go out as shorts, so 40000 would arrive as -25536.
     */
    public void sendMove() {
        GameCharacter p = GameCharacter.getInstance();
        p.lastSentX = p.posX;
        p.lastSentY = p.posY;
        try {
            Message m = new Message(5);
            m.writer().writeShort(p.posX);
            m.writer().writeShort(p.posY);
            send(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestChangeMap() {
        send(new Message(6));
    }

    public void selectSkill(int id) {
        sendShort(7, id);
    }

    // Mobs go as their index in Layout.monsters, characters as their id.
    public void sendAttack(Vector mobs, Vector chars, int kind) {
        try {
            Message m = new Message(8);
            DataOutputStream out = m.writer();
            out.writeByte(kind);
            // Counts go out as single bytes. A mob no longer in Layout.monsters has index -1,
            // which writeByte sends as 255.
            out.writeByte(mobs.size());
            for (int i = 0; i < mobs.size(); ++i) {
                out.writeByte(Layout.monsters.indexOf(mobs.elementAt(i)));
            }
            out.writeByte(chars.size());
            for (int i = 0; i < chars.size(); ++i) {
                out.writeInt(((GameCharacter) chars.elementAt(i)).charId);
            }
            send(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendSelfSkill() {
        send(new Message(9));
    }

    public void useItem(int index) {
        sendShort(10, index);
    }

    /**
     * The bag and the box use separate commands, each with no payload.
     */
    public void sortItems(boolean box) {
        send(new Message(box ? 14 : 13));
    }

    public void sendChat(String channel, String text) {
        try {
            Message m = new Message(11);
            m.writer().writeUTF(channel);
            m.writer().writeUTF(text);
            send(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestRevive() {
        send(new Message(12));
    }

    /**
     * Shared by the requests whose only field is one short: mob template, skill and item index.
     */
    private void sendShort(int command, int value) {
        try {
            Message m = new Message(command);
            m.writer().writeShort(value);
            send(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NetSession's result is ignored, so a message sent while disconnected is silently lost.
     */
    private void send(Message m) {
        NetSession.getInstance().send(m);
    }

    // Called by the reader thread when the connection fails to open or is lost.
    public void onDisconnected(boolean wasOpen) {
        // Clears the connecting flag and the notification so the login screen responds again, and
        // clears inGame so the next map enters the game view. wasOpen picks which of the two texts
        // is shown.
        LoginScreen.connecting = false;
        inGame = false;
        Notification.reset();
        GameState.showMessage(wasOpen ? "M\u1ea5t k\u1ebft n\u1ed1i v\u1edbi m\u00e1y ch\u1ee7." : "Kh\u00f4ng th\u1ec3 k\u1ebft n\u1ed1i t\u1edbi m\u00e1y ch\u1ee7.");
    }

    /**
     * Runs on the reader thread. Each case reads its fields from the one payload stream in order,
     * so reading a field too many or too few shifts every field after it. An exception, such as a
     * short payload or an index outside a list, is printed, the rest of that message is skipped,
     * and the session stays open.
     */
    public void onMessage(Message m) {
        try {
            DataInputStream in = m.reader();
            GameCharacter p = GameCharacter.getInstance();
            switch (m.command) {
            case 1:
                // A text answer ends any pending connect and replaces the notification.
                LoginScreen.connecting = false;
                Notification.reset();
                GameState.showMessage(in.readUTF());
                break;
            case 2:
                // This answer opens the character creation screen.
                LoginScreen.connecting = false;
                Notification.reset();
                CreateCharScreen.getInstance().enter();
                break;
            case 3:
                readTemplates(in);
                break;
            case 4:
                readCharacter(m);
                break;
            case 5:
                readMap(m);
                break;
            case 6: {
                // Frames arrive only as sizes: each becomes a blank mutable Image of that width
                // and height, replacing the template's earlier frames.
                MobTemplate t = MobEntity.templates[in.readShort()];
                Image[] frames = new Image[in.readUnsignedByte()];
                for (int i = 0; i < frames.length; ++i) {
                    frames[i] = Image.createImage(in.readShort(), in.readShort());
                }
                t.frames = frames;
                break;
            }
            case 7:
                addCharacter(in);
                break;
            case 8: {
                // A move for an id not found in Layout.characters is ignored.
                GameCharacter c = findCharacter(in.readInt());
                if (c != null) {
                    c.moveTo(in.readShort(), in.readShort());
                }
                break;
            }
            case 9:
                // A count byte, then for each mob its index, its new health and the damage dealt.
                // For example, 35 damage shows as "-35" above the sprite, rising 2 pixels a tick
                // in colour 0. Health at or below 0 launches the mob.
                for (int n = in.readUnsignedByte(); n > 0; --n) {
                    MobEntity mob = mob(in.readUnsignedByte());
                    mob.health = in.readShort();
                    Layout.addFlyText("-" + in.readShort(), mob.x, mob.y - mob.spriteHeight, 0, -2, 0);
                    if (mob.health <= 0) {
                        mob.launch();
                    }
                }
                break;
            case 10: {
                // The mob is put back at its home point with the health sent, not launched, in
                // state 5, the same state readMap gives a living mob.
                MobEntity mob = mob(in.readUnsignedByte());
                mob.health = in.readShort();
                mob.launched = false;
                mob.x = mob.homeX;
                mob.y = mob.homeY;
                mob.state = 5;
                break;
            }
            case 11: {
                MobEntity mob = mob(in.readUnsignedByte());
                // Damage and mana loss are stored on the mob; it attaches to the player only if
                // its state is neither 0 nor 1.
                mob.damage = in.readShort();
                mob.mpLoss = in.readShort();
                if (mob.state != 0 && mob.state != 1) {
                    mob.attachToCharacter(p);
                }
                break;
            }
            case 12:
                // Damage and knockback each pass two shorts to the local player, in the order they
                // arrive.
                p.takeDamage(in.readShort(), in.readShort());
                break;
            case 13:
                p.setKnockback(in.readShort(), in.readShort());
                break;
            case 14:
                // The first byte is the mob being changed and the second is the mob it hooks; Java
                // evaluates the receiver first, so the read order holds.
                mob(in.readUnsignedByte()).setHookTarget(mob(in.readUnsignedByte()));
                break;
            case 15:
                // The whole message is passed on, and the player reads its own fields from the
                // same payload stream.
                p.onItemBodyToBag(m);
                break;
            case 16:
                p.onItemBagToBox(m);
                break;
            case 17:
                p.onItemBoxToBag(m);
                break;
            case 18:
                // The boolean is read before the call, so onTrainingResult sees the stream just
                // past it.
                GameCharacter.onTrainingResult(m, in.readBoolean());
                break;
            case 19:
                GameCharacter.clearTemporaryItems();
                // After temporary items are cleared, the item box is redrawn through the shared
                // GameView.
                Layout.getInstance().refreshBox();
                break;
            case 20:
                // The two shorts are stored after a leading 0; the player is not moved here.
                p.teleport = new short[] {0, in.readShort(), in.readShort()};
                break;
            case 21:
                p.revive();
                break;
            case 22: {
                // Each chat line goes to its channel log and to the chat popup. The speech text is
                // set only on the player, or on a character in Layout.characters whose name
                // matches exactly.
                String channel = in.readUTF();
                String sender = in.readUTF();
                String text = in.readUTF();
                ChatChannels.getInstance().addMessage(channel, sender, text);
                GameCharacter c = sender.equals(p.name) ? p : findCharacter(sender);
                if (c != null) {
                    c.chatText = text;
                }
                ChatPopup.addMessage(sender + ": " + text, 60, Font.chatFont);
                break;
            }
            case 23: {
                // hp and mp are updated even when the slot is empty. For example, an hp potion
                // stack of 5 reported at 4 lowers hpPotionCount by 1, and a stack reported at 0 is
                // removed from the bag.
                int index = in.readUnsignedByte();
                int quantity = in.readShort();
                p.hp = in.readUnsignedShort();
                p.mp = in.readUnsignedShort();
                Item item = p.inventory[index];
                if (item != null) {
                    if (item.template.type == 16) {
                        Layout.hpPotionCount -= item.quantity - quantity;
                    } else if (item.template.type == 17) {
                        Layout.mpPotionCount -= item.quantity - quantity;
                    }
                    item.quantity = quantity;
                    if (quantity <= 0) {
                        p.inventory[index] = null;
                    }
                    Layout.getInstance().refreshBox();
                }
                break;
            }
            case 24:
                MessageBanner.show(in.readUTF());
                break;
            case 25: {
                // the attacker, its skill, the mobs (by index) and characters (by id) the server says it hit
                GameCharacter c = findCharacter(in.readInt());
                SkillAction action = SkillAction.actions[in.readUnsignedByte()];
                MobEntity[] mobs = new MobEntity[in.readUnsignedByte()];
                for (int i = 0; i < mobs.length; ++i) {
                    mobs[i] = mob(in.readUnsignedByte());
                }
                GameCharacter[] chars = new GameCharacter[in.readUnsignedByte()];
                for (int i = 0; i < chars.length; ++i) {
                    int id = in.readInt();
                    chars[i] = id == p.charId ? p : findCharacter(id);
                }
                // Nothing plays unless the attacker is known and something was hit. The first mob
                // takes priority over characters as the target, and the attacker turns toward it
                // unless they share the same x.
                if (c != null && mobs.length + chars.length > 0) {
                    c.monsterTarget = mobs.length > 0 ? mobs[0] : null;
                    c.playerTarget = mobs.length > 0 ? null : chars[0];
                    int x = mobs.length > 0 ? mobs[0].x : chars[0].posX;
                    if (x != c.posX) {
                        c.facing = x < c.posX ? -1 : 1;
                    }
                    c.hitMonsters = mobs;
                    c.hitCharacters = chars;
                    c.useSkill(action, 0);
                }
                break;
            }
            case 26:
                // the bag item at this index is worn, the one worn before back in its place
                p.equipItemAt(in.readUnsignedByte());
                // After the swap, options are recomputed and the box redrawn for the new set of
                // worn items.
                p.updateItemOptions();
                Layout.getInstance().refreshBox();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static MobEntity mob(int index) {
        // The index is a position in Layout.monsters; an index out of range throws, and onMessage
        // catches it.
        return (MobEntity) Layout.monsters.elementAt(index);
    }

    private static GameCharacter findCharacter(int id) {
        // A negative result from indexOfChar means not present; any other value is used as a
        // position in Layout.characters.
        int i = GameCharacter.indexOfChar(id);
        return i < 0 ? null : (GameCharacter) Layout.characters.elementAt(i);
    }

    private static GameCharacter findCharacter(String name) {
        // A linear scan by exact name that returns the first match, or null.
        for (int i = 0; i < Layout.characters.size(); ++i) {
            GameCharacter c = (GameCharacter) Layout.characters.elementAt(i);
            if (name.equals(c.name)) {
                return c;
            }
        }
        return null;
    }

    // Item templates (indexed by id) and mob templates; a mob template keeps frames it already has.
    private static void readTemplates(DataInputStream in) throws Exception {
        // Template ids are their array positions: a count of 3 gives ids 0, 1 and 2. A negative
        // count throws.
        Template[] items = new Template[in.readShort()];
        for (int i = 0; i < items.length; ++i) {
            Template t = items[i] = new Template();
            t.id = (short) i;
            t.name = in.readUTF();
            t.type = in.readByte();
            t.part = in.readShort();
            t.level = in.readByte();
            t.isStackable = in.readBoolean();
        }
        Item.templates = items;
        MobTemplate[] mobs = new MobTemplate[in.readUnsignedByte()];
        for (int i = 0; i < mobs.length; ++i) {
            MobTemplate t = mobs[i] = new MobTemplate();
            t.kind = in.readByte();
            t.range = in.readShort();
            t.speed = in.readByte();
            t.startHealth = in.readShort();
            // Frames already received are kept across a template refresh; indexes beyond the old
            // table start with none.
            if (MobEntity.templates != null && i < MobEntity.templates.length) {
                t.frames = MobEntity.templates[i].frames;
            }
        }
        MobEntity.templates = mobs;
    }

    private void readCharacter(Message m) throws Exception {
        DataInputStream in = m.reader();
        // The old player is discarded and the new one is read field by field in wire order.
        // readParams reads its share of the same stream between level and hp. Clearing inGame
        // makes the next map enter the game view.
        inGame = false;
        GameCharacter.resetInstance();
        GameCharacter p = GameCharacter.getInstance();
        p.charId = in.readInt();
        p.name = in.readUTF();
        p.gender = in.readByte();
        p.charClass = new CharClass();
        p.charClass.type = in.readByte();
        p.headPart = in.readShort();
        p.level = in.readShort();
        p.readParams(m);
        p.hp = in.readUnsignedShort();
        p.mp = in.readUnsignedShort();
        p.gold = in.readInt();
        p.resetParts();
        // Skills are appended in arrival order, so the active-skill byte read next is a position
        // in this list.
        for (int n = in.readUnsignedByte(); n > 0; --n) {
            Skill s = new Skill();
            s.template = new SkillTemplate();
            s.template.id = in.readShort();
            s.template.type = in.readByte();
            s.cooldown = in.readShort();
            s.mpCost = in.readShort();
            s.rangeX = in.readShort();
            s.rangeY = in.readShort();
            s.maxTargets = in.readByte();
            p.skills.addElement(s);
        }
        p.activeSkill = (Skill) p.skills.elementAt(in.readUnsignedByte());
        // The bag, box and worn items are read in that order and tagged with locations 3, 4 and 5.
        p.inventory = readItems(in, 3);
        p.storage = readItems(in, 4);
        p.equipped = readItems(in, 5);
        // Potion counts are rebuilt from the bag: for example, hp potion stacks of 3 and 4 give 7.
        Layout.hpPotionCount = 0;
        Layout.mpPotionCount = 0;
        for (int i = 0; i < p.inventory.length; ++i) {
            Item item = p.inventory[i];
            if (item != null && item.template.type == 16) {
                Layout.hpPotionCount += item.quantity;
            } else if (item != null && item.template.type == 17) {
                Layout.mpPotionCount += item.quantity;
            }
        }
        // Worn items of type 1, 2 and 6 override the foot, body and weapon parts that resetParts
        // set; a later item of the same type wins.
        for (int i = 0; i < p.equipped.length; ++i) {
            Item worn = p.equipped[i];
            if (worn != null && worn.template.type == 1) {
                p.footPart = worn.template.part;
            } else if (worn != null && worn.template.type == 2) {
                p.bodyPart = worn.template.part;
            } else if (worn != null && worn.template.type == 6) {
                p.weaponPart = worn.template.part;
            }
        }
        p.updateItemOptions();
        // the companion's mob template, -1 none
        int companion = in.readByte();
        // A non-negative byte builds the companion the way readMap builds a mob: tier, health and
        // max health 1, at 0,0, in state 5.
        if (companion >= 0) {
            p.companion = new MobEntity((byte) 0, false, false, false, false, false, companion, 1, 1, 1, (short) 0, (short) 0, (byte) 5, (byte) 0);
        }
    }

    private static Item[] readItems(DataInputStream in, int location) throws Exception {
        // The first byte sizes the array and the second counts the items actually sent. Each item
        // lands at its own index, so size 20 with items at 0 and 7 fills only those two slots. An
        // index not below the size throws. Each option gets only its kind in a fresh Template, and
        // active is left at 0.
        Item[] items = new Item[in.readUnsignedByte()];
        for (int n = in.readUnsignedByte(); n > 0; --n) {
            Item item = new Item();
            item.location = location;
            item.index = in.readUnsignedByte();
            item.template = Item.templates[in.readShort()];
            item.quantity = in.readShort();
            item.isBound = in.readBoolean();
            item.isLocked = in.readBoolean();
            item.upgrade = in.readByte();
            item.classGroup = in.readByte();
            item.options = new Vector();
            for (int k = in.readUnsignedByte(); k > 0; --k) {
                ItemOption option = new ItemOption();
                option.template = new Template();
                option.template.kind = in.readByte();
                item.options.addElement(option);
            }
            items[item.index] = item;
        }
        return items;
    }

    private void readMap(Message m) throws Exception {
        // Reads in order the header, palette, tile codes, portals, mobs, npcs, ground items and
        // the player's start point. Only then does it swap in the new lists, all at once.
        DataInputStream in = m.reader();
        int mapId = in.readShort();
        int mapType = in.readByte();
        int cols = in.readUnsignedByte();
        int rows = in.readUnsignedByte();
        int[] palette = new int[in.readUnsignedByte()];
        for (int i = 0; i < palette.length; ++i) {
            palette[i] = in.readInt();
        }
        // Hotspot.readBytes takes the message rather than the stream. Each code byte is a palette
        // index, and Terrain.load receives the resolved ints.
        byte[] codes = Hotspot.readBytes(m);
        int[] tiles = new int[codes.length];
        for (int i = 0; i < tiles.length; ++i) {
            tiles[i] = palette[codes[i]];
        }
        Terrain.load(mapId, mapType, cols, rows, tiles);
        for (int n = in.readUnsignedByte(); n > 0; --n) {
            Zone zone = new Zone();
            zone.left = in.readShort();
            zone.top = in.readShort();
            zone.right = in.readShort();
            zone.bottom = in.readShort();
            Terrain.portals.addElement(zone);
        }
        Vector mobs = new Vector();
        // Each mob gets the byte i * 7 as its first constructor argument, so positions 0, 1, 2
        // give 0, 7, 14, and the value wraps negative from i = 19. A mob sent with no health
        // starts in state 0 instead of 5.
        for (int n = in.readUnsignedByte(), i = 0; i < n; ++i) {
            int template = in.readUnsignedByte();
            short x = in.readShort();
            short y = in.readShort();
            int health = in.readShort();
            int maxHealth = in.readShort();
            int tier = in.readByte();
            byte rank = in.readByte();
            // marked, angry, stunned, burning, scared
            boolean[] f = new boolean[5];
            for (int k = 0; k < f.length; ++k) {
                f[k] = in.readBoolean();
            }
            mobs.addElement(new MobEntity((byte) (i * 7), f[0], f[1], f[2], f[3], f[4], template, tier, health, maxHealth, x, y, (byte) (health > 0 ? 5 : 0), rank));
        }
        Vector npcs = new Vector();
        for (int n = in.readUnsignedByte(); n > 0; --n) {
            Npc npc = new Npc();
            npc.template = new NpcTemplate();
            npc.template.id = in.readShort();
            npc.name = in.readUTF();
            npc.posX = in.readShort();
            npc.posY = in.readShort();
            npcs.addElement(npc);
        }
        Vector items = new Vector();
        for (int n = in.readUnsignedByte(); n > 0; --n) {
            GroundItem item = new GroundItem();
            item.x = in.readShort();
            item.y = in.readShort();
            items.addElement(item);
        }
        GameCharacter p = GameCharacter.getInstance();
        // The last sent position equals the new spot. The player's queue and targets are cleared,
        // and its state is set to 4.
        p.posX = p.lastSentX = in.readShort();
        p.posY = p.lastSentY = in.readShort();
        p.state = 4;
        p.moveQueue.removeAllElements();
        p.moveTarget = null;
        p.monsterTarget = null;
        p.npcTarget = null;
        p.playerTarget = null;
        p.itemTarget = null;
        // The lists are replaced rather than cleared, and later mob indexes refer to this new
        // list. Characters start empty until appear messages add them.
        Layout.monsters = mobs;
        Layout.npcs = npcs;
        Layout.groundItems = items;
        Layout.characters = new Vector();
        GameCharacter.portalActive = false;
        LoginScreen.connecting = false;
        Notification.reset();
        if (!inGame) {
            inGame = true;
            Layout.getInstance().enter();
        }
    }

    private static void addCharacter(DataInputStream in) throws Exception {
        int id = in.readInt();
        // An existing entry with the same id is reused, so a repeated appear message updates it
        // instead of adding a duplicate. hp, baseHp and maxHp all take the one value sent.
        GameCharacter c = findCharacter(id);
        if (c == null) {
            c = new GameCharacter();
            Layout.characters.addElement(c);
        }
        c.charId = id;
        c.name = in.readUTF();
        c.gender = in.readByte();
        c.charClass = new CharClass();
        c.charClass.type = in.readByte();
        c.headPart = in.readShort();
        c.resetParts();
        c.posX = in.readShort();
        c.posY = in.readShort();
        c.hp = c.baseHp = c.maxHp = in.readUnsignedShort();
    }
}
