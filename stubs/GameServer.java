// Stand-in game server for local play and tests: a plain stand-in (not the real server), in memory, localhost only.
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

public class GameServer {
    static final String HELP = String.join("\n",
            "Console commands (sent to every client in the game):",
            "  add <id> <name> [x y]         another character appears (next to the player by default)",
            "  move <id> <x> <y> [<x> <y>..] that character walks its steps",
            "  attack <id> <mob> [<mob>..]   that character hits the mobs (skill 0)",
            "  chat [#channel] <name> <text> a chat line from another character",
            "  damage <hp> [mp]              the player takes damage",
            "  knock [x y]                   the player is knocked back to x y",
            "  strike <mob> [hp]             a mob strikes the player",
            "  hook <mob> <mob>              the first mob is hooked to the second",
            "  unequip [slot]                an item moves body -> bag",
            "  tobox [bag] [box]             an item moves bag -> box",
            "  tobag [box] [bag]             an item moves box -> bag",
            "  train [ok|fail] [gold]        a training result",
            "  cleartemp                     temporary items are cleared",
            "  teleport <x> <y>              the player is teleported",
            "  banner <text>                 a banner message",
            "  help                          this list");

    // Item templates: name, type (0-11 body slot, 16 hp potion, 17 mp potion, 23 temporary), part, level, stackable.
    static final Object[][] ITEMS = {
            {"Ki\u1ebfm g\u1ed7", 6, 5, 1, false}, {"Ki\u1ebfm s\u1eaft", 6, 6, 1, false}, {"\u00c1o v\u1ea3i", 2, 3, 1, false},
            {"Gi\u00e0y v\u1ea3i", 1, 7, 1, false}, {"B\u00ecnh m\u00e1u", 16, 0, 1, true}, {"B\u00ecnh kh\u00ed", 17, 0, 1, true},
            {"V\u00e9 t\u1ea1m", 23, 0, 1, true}, {"\u0110\u00e1 luy\u1ec7n 1", 20, 0, 1, true}, {"\u0110\u00e1 luy\u1ec7n 2", 20, 0, 1, true},
            {"\u0110\u00e1 luy\u1ec7n 3", 20, 0, 1, true}};
    // Mob templates: kind (0 stands, 1 walker, 4 flier), range, speed, start health, frame count, frame width, frame height.
    // The last is the companion's: it stands, so only its owner moves it.
    static final int[][] MOBS = {{1, 60, 2, 100, 5, 24, 24}, {4, 50, 1, 80, 5, 20, 16}, {0, 0, 0, 1, 5, 14, 12}};
    // Tile palette (flags): empty, ground, ledge, wall, water, step tile.
    static final int[] PALETTE = {0, 2, 2, 2 | 4 | 8, 64, 2 | 1024};
    static final int TILE = 24;

    static class Item {
        int tpl, qty;
        boolean bound;
        Item(int tpl, int qty) { this.tpl = tpl; this.qty = qty; }
    }

    static class Ch {
        int id, gender, hair, map = 1, x = 150, y = 200, hp = 200, mp = 100, maxHp = 200, maxMp = 100, gold = 1000;
        String name;
        Item[] bag = new Item[20], box = new Item[10], body = new Item[12];
    }

    static class MapDef {
        int id, cols, rows = 12;
        byte[] tiles;
        int[] portal; // left, top, right, bottom, target map, arrival x
        int[][] mobs; // template, x, y, flags (1 marked, 2 angry, 4 stunned, 8 burning, 16 scared)
        Object[][] npcs; // template id, name, x, y
    }

    static final Map<String, String> passwords = new HashMap<>();
    static final Map<String, Ch> chars = new HashMap<>();
    static final Set<String> names = new HashSet<>();
    static final List<Session> sessions = new CopyOnWriteArrayList<>();
    static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    static final Random random = new Random();
    static final Map<Integer, MapDef> maps = new HashMap<>();
    static int nextId = 1;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 19129;
        passwords.put("a", "a");
        maps.put(1, map(1, 40, new int[] {37 * TILE, 7 * TILE, 40 * TILE, 11 * TILE, 2, 60},
                new int[][] {{0, 400, 240, 0}, {0, 620, 240, 2}, {1, 520, 170, 0}}, new Object[][] {{2, "\u00d4ng gi\u00e0", 240, 240}}));
        maps.put(2, map(2, 30, new int[] {0, 7 * TILE, 2 * TILE, 11 * TILE, 1, 36 * TILE - 10},
                new int[][] {{1, 300, 160, 0}, {0, 500, 240, 1}}, new Object[][] {{5, "Th\u1ee3 r\u00e8n", 150, 240}}));
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("Stand-in game server on localhost:" + port + " (account a / a exists)");
        System.out.println(HELP);
        Thread console = new Thread(GameServer::console);
        console.setDaemon(true);
        console.start();
        while (true) {
            Session s = new Session(server.accept());
            new Thread(s).start();
        }
    }

    // Ground on row 10, a ledge on row 8, a wall near the left edge; map 2 has water and a step tile.
    static MapDef map(int id, int cols, int[] portal, int[][] mobs, Object[][] npcs) {
        MapDef m = new MapDef();
        m.id = id;
        m.cols = cols;
        m.portal = portal;
        m.mobs = mobs;
        m.npcs = npcs;
        m.tiles = new byte[cols * m.rows];
        for (int c = 0; c < cols; ++c) {
            m.tiles[10 * cols + c] = 1;
        }
        if (id == 1) {
            for (int r = 7; r < 10; ++r) m.tiles[r * cols + 3] = 3;
            for (int c = 10; c < 14; ++c) m.tiles[8 * cols + c] = 2;
        } else {
            for (int c = 10; c < 14; ++c) m.tiles[9 * cols + c] = 4;
            m.tiles[10 * cols + 18] = 5;
            for (int c = 22; c < 25; ++c) m.tiles[8 * cols + c] = 2;
        }
        return m;
    }

    static void console() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+");
                try {
                    if (!w[0].isEmpty()) command(w, line.trim());
                } catch (Exception e) {
                    System.out.println("? " + e);
                }
            }
        } catch (IOException e) {
        }
    }

    static int arg(String[] w, int i, int def) {
        return w.length > i ? Integer.parseInt(w[i]) : def;
    }

    static void command(String[] w, String line) throws IOException {
        String c = w[0];
        if (!HELP.contains("  " + c + " ") || c.equals("help")) {
            System.out.println(HELP);
            return;
        }
        for (Session s : sessions) {
            Ch ch = s.ch;
            if (ch == null || !s.inGame) continue;
            if (c.equals("add")) {
                s.send(s.out(7).i(arg(w, 1, 101)).s(w.length > 2 ? w[2] : "Kh\u00e1ch").b(0).b(1).h(11)
                        .h(arg(w, 3, ch.x + 40)).h(arg(w, 4, ch.y)).h(150));
            } else if (c.equals("move")) {
                for (int i = 2; i + 1 < w.length; i += 2) s.send(s.out(8).i(arg(w, 1, 0)).h(arg(w, i, 0)).h(arg(w, i + 1, 0)));
            } else if (c.equals("attack")) {
                Out o = s.out(25).i(arg(w, 1, 101)).b(0).b(w.length - 2);
                for (int i = 2; i < w.length; ++i) o.b(arg(w, i, 0));
                s.send(o.b(0));
            } else if (c.equals("chat")) {
                int k = w[1].startsWith("#") ? 2 : 1;
                String channel = k == 2 ? w[1].substring(1) : "C\u00f4ng c\u1ed9ng";
                s.send(s.out(22).s(channel).s(w[k]).s(String.join(" ", Arrays.copyOfRange(w, k + 1, w.length))));
            } else if (c.equals("damage")) {
                ch.hp = Math.max(1, ch.hp - arg(w, 1, 20));
                ch.mp = Math.max(0, ch.mp - arg(w, 2, 0));
                s.send(s.out(12).h(arg(w, 1, 20)).h(arg(w, 2, 0)));
            } else if (c.equals("knock")) {
                ch.hp = 0;
                s.send(s.out(13).h(arg(w, 1, ch.x - 80)).h(arg(w, 2, ch.y)));
            } else if (c.equals("strike")) {
                s.strike(arg(w, 1, 0), arg(w, 2, 15));
            } else if (c.equals("hook")) {
                s.send(s.out(14).b(arg(w, 1, 0)).b(arg(w, 2, 1)));
            } else if (c.equals("unequip")) {
                int slot = arg(w, 1, first(ch.body, true)), bag = first(ch.bag, false);
                if (slot < 0 || bag < 0 || ch.body[slot] == null) { System.out.println("nothing to unequip or bag full"); continue; }
                ch.bag[bag] = ch.body[slot];
                ch.body[slot] = null;
                s.send(s.out(15).b(5).h(ch.maxHp).h(ch.maxMp).h(1).h(1).b(slot).b(bag).h(ch.hair));
            } else if (c.equals("tobox") || c.equals("tobag")) {
                boolean toBox = c.equals("tobox");
                Item[] from = toBox ? ch.bag : ch.box, to = toBox ? ch.box : ch.bag;
                int a = arg(w, 1, first(from, true)), b = arg(w, 2, first(to, false));
                if (a < 0 || b < 0 || from[a] == null) { System.out.println("nothing to move or no room"); continue; }
                if (to[b] == null) to[b] = from[a]; else to[b].qty += from[a].qty;
                from[a] = null;
                s.send(s.out(toBox ? 16 : 17).b(a).b(b));
            } else if (c.equals("train")) {
                boolean ok = !(w.length > 1 && w[1].equals("fail"));
                int bag = first(ch.bag, false);
                if (bag < 0) { System.out.println("bag full"); continue; }
                // the client shows the result in its training slot only, so the bag keeps no copy
                ch.gold -= arg(w, 2, 100);
                s.send(s.out(18).z(true).b(ok ? 1 : 0).b(bag).h(ok ? 8 : 7).z(false).z(false).i(ch.gold));
            } else if (c.equals("cleartemp")) {
                s.clearTemporary();
            } else if (c.equals("teleport")) {
                s.send(s.out(20).h(arg(w, 1, ch.x)).h(arg(w, 2, 100)));
            } else if (c.equals("banner")) {
                s.send(s.out(24).s(line.substring(6).trim()));
            }
        }
        if (sessions.stream().noneMatch(s -> s.inGame)) System.out.println("no client in the game");
    }

    // Stacks of one template and bound flag merged into the first, then the gaps closed, as the client sorts.
    static void sort(Item[] items) {
        for (int i = 0; i < items.length; ++i) {
            for (int j = i + 1; items[i] != null && (Boolean) ITEMS[items[i].tpl][4] && j < items.length; ++j) {
                if (items[j] != null && items[j].tpl == items[i].tpl && items[j].bound == items[i].bound) {
                    items[i].qty += items[j].qty;
                    items[j] = null;
                }
            }
        }
        int n = 0;
        for (int i = 0; i < items.length; ++i) {
            Item it = items[i];
            items[i] = null;
            if (it != null) items[n++] = it;
        }
    }

    // The first slot holding an item (full) or the first free slot.
    static int first(Item[] items, boolean full) {
        for (int i = 0; i < items.length; ++i) if ((items[i] != null) == full) return i;
        return -1;
    }

    static class Out extends DataOutputStream {
        final int command;
        Out(int command) { super(new ByteArrayOutputStream()); this.command = command; }
        byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
        Out b(int v) throws IOException { writeByte(v); return this; }
        Out h(int v) throws IOException { writeShort(v); return this; }
        Out i(int v) throws IOException { writeInt(v); return this; }
        Out z(boolean v) throws IOException { writeBoolean(v); return this; }
        Out s(String v) throws IOException { writeUTF(v); return this; }
    }

    static class Session implements Runnable {
        final Socket socket;
        DataOutputStream output;
        String account;
        Ch ch;
        boolean inGame;
        int[] mobHp;

        Session(Socket socket) { this.socket = socket; }

        Out out(int command) { return new Out(command); }

        synchronized void send(Out o) throws IOException {
            byte[] data = o.bytes();
            output.writeByte(o.command);
            output.writeInt(data.length);
            output.write(data);
            output.flush();
        }

        void text(String t) throws IOException { send(out(1).s(t)); }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                sessions.add(this);
                while (true) {
                    int command = in.readByte();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    try {
                        handle(command, new DataInputStream(new ByteArrayInputStream(data)));
                    } catch (RuntimeException e) {
                        System.out.println("? " + e);
                    }
                }
            } catch (IOException e) {
            } finally {
                sessions.remove(this);
                try { socket.close(); } catch (IOException e) { }
            }
        }

        void handle(int command, DataInputStream in) throws IOException {
            switch (command) {
            case 1: { // login
                String user = in.readUTF(), pass = in.readUTF();
                if (!passwords.containsKey(user)) text("T\u00e0i kho\u1ea3n kh\u00f4ng t\u1ed3n t\u1ea1i.");
                else if (!passwords.get(user).equals(pass)) text("Sai m\u1eadt kh\u1ea9u.");
                else {
                    account = user;
                    System.out.println("login " + user);
                    ch = chars.get(user);
                    if (ch == null) send(out(2));
                    else enterGame();
                }
                break;
            }
            case 2: { // register: the account lowercased, as login sends it, the password as typed
                String user = in.readUTF().toLowerCase(), pass = in.readUTF();
                synchronized (passwords) {
                    if (passwords.containsKey(user)) { text("T\u00e0i kho\u1ea3n \u0111\u00e3 c\u00f3 ng\u01b0\u1eddi d\u00f9ng."); break; }
                    passwords.put(user, pass);
                }
                System.out.println("register " + user);
                text("\u0110\u0103ng k\u00fd th\u00e0nh c\u00f4ng, h\u00e3y \u0111\u0103ng nh\u1eadp.");
                break;
            }
            case 3: { // create character
                String name = in.readUTF().trim();
                int gender = in.readByte(), hair = in.readShort();
                if (account == null || chars.containsKey(account)) break;
                synchronized (names) {
                    if (name.isEmpty()) { text("B\u1ea1n ch\u01b0a nh\u1eadp t\u00ean nh\u00e2n v\u1eadt."); break; }
                    if (!names.add(name.toLowerCase())) { text("T\u00ean nh\u00e2n v\u1eadt \u0111\u00e3 c\u00f3 ng\u01b0\u1eddi d\u00f9ng."); break; }
                }
                ch = new Ch();
                ch.id = nextId++;
                ch.name = name;
                ch.gender = gender;
                ch.hair = hair;
                int[][] bag = {{4, 5}, {4, 3}, {5, 4}, {}, {1, 1}, {6, 2}, {7, 3}};
                for (int i = 0; i < bag.length; ++i) if (bag[i].length > 0) ch.bag[i] = new Item(bag[i][0], bag[i][1]);
                ch.box[0] = new Item(4, 2);
                ch.body[6] = new Item(0, 1);
                ch.body[2] = new Item(2, 1);
                ch.body[1] = new Item(3, 1);
                for (Item it : ch.body) if (it != null) it.bound = true;
                chars.put(account, ch);
                System.out.println("created " + name);
                enterGame();
                break;
            }
            case 4: { // mob frames
                int id = in.readShort();
                System.out.println("mob frames " + id);
                Out o = out(6).h(id).b(MOBS[id][4]);
                for (int i = 0; i < MOBS[id][4]; ++i) o.h(MOBS[id][5]).h(MOBS[id][6]);
                send(o);
                break;
            }
            case 5: // move
                ch.x = in.readShort();
                ch.y = in.readShort();
                break;
            case 6: { // change map
                MapDef m = maps.get(ch.map);
                clearTemporary();
                ch.map = m.portal[4];
                ch.x = m.portal[5];
                ch.y = 200;
                sendMap();
                break;
            }
            case 8: { // attack: kind, mobs, characters
                in.readByte();
                List<int[]> hits = new ArrayList<>();
                for (int k = in.readUnsignedByte(); k > 0; --k) {
                    int i = in.readByte();
                    if (i < 0 || i >= mobHp.length || mobHp[i] <= 0) continue;
                    int damage = 15 + random.nextInt(20);
                    mobHp[i] = Math.max(0, mobHp[i] - damage);
                    hits.add(new int[] {i, mobHp[i], damage});
                    if (mobHp[i] == 0) respawn(i, maps.get(ch.map));
                    else if (random.nextInt(3) == 0) later(() -> strike(i, 10 + random.nextInt(10)), 800);
                }
                Out o = out(9).b(hits.size());
                for (int[] h : hits) o.b(h[0]).h(h[1]).h(h[2]);
                if (!hits.isEmpty()) send(o);
                break;
            }
            case 10: { // use an item, or wear it (the worn one back into its bag slot)
                int i = in.readShort();
                Item it = ch.bag[i];
                if (it == null) break;
                int type = (Integer) ITEMS[it.tpl][1];
                if (type < 12 && (Integer) ITEMS[it.tpl][3] <= 1) {
                    ch.bag[i] = ch.body[type];
                    ch.body[type] = it;
                    it.bound = true;
                    send(out(26).b(i));
                    break;
                }
                if (type == 16) ch.hp = Math.min(ch.maxHp, ch.hp + 50);
                else if (type == 17) ch.mp = Math.min(ch.maxMp, ch.mp + 30);
                else break;
                if (--it.qty == 0) ch.bag[i] = null;
                send(out(23).b(i).h(it.qty).h(ch.hp).h(ch.mp));
                break;
            }
            case 11: { // chat
                String channel = in.readUTF(), text = in.readUTF();
                for (Session s : sessions) if (s.inGame) s.send(out(22).s(channel).s(ch.name).s(text));
                break;
            }
            case 12: // revive
                ch.hp = ch.maxHp;
                ch.mp = ch.maxMp;
                send(out(21));
                break;
            case 13: // sort the bag
            case 14: // sort the box
                sort(command == 13 ? ch.bag : ch.box);
                break;
            }
        }

        interface Task { void run() throws IOException; }

        void later(Task task, int ms) {
            timer.schedule(() -> {
                try { task.run(); } catch (Exception e) { }
            }, ms, TimeUnit.MILLISECONDS);
        }

        void strike(int mob, int damage) throws IOException {
            if (mobHp == null || mob >= mobHp.length || mobHp[mob] <= 0) return;
            ch.hp = Math.max(1, ch.hp - damage);
            send(out(11).b(mob).h(damage).h(0));
        }

        void respawn(int mob, MapDef m) {
            later(() -> {
                if (maps.get(ch.map) != m) return;
                mobHp[mob] = MOBS[m.mobs[mob][0]][3];
                send(out(10).b(mob).h(mobHp[mob]));
            }, 8000);
        }

        void clearTemporary() throws IOException {
            boolean found = false;
            for (int i = 0; i < ch.bag.length; ++i) {
                int type = ch.bag[i] == null ? 0 : (Integer) ITEMS[ch.bag[i].tpl][1];
                if (type >= 23 && type <= 25) { ch.bag[i] = null; found = true; }
            }
            if (found) send(out(19));
        }

        void enterGame() throws IOException {
            Out o = out(3).h(ITEMS.length);
            for (Object[] t : ITEMS) o.s((String) t[0]).b((Integer) t[1]).h((Integer) t[2]).b((Integer) t[3]).z((Boolean) t[4]);
            o.b(MOBS.length);
            for (int[] t : MOBS) o.b(t[0]).h(t[1]).b(t[2]).h(t[3]);
            send(o);
            o = out(4).i(ch.id).s(ch.name).b(ch.gender).b(1).h(ch.hair).h(1).b(5).h(ch.maxHp).h(ch.maxMp).h(ch.hp).h(ch.mp).i(ch.gold);
            // skills: id, type, cooldown, mp cost, range x, range y, max targets; then the active one
            o.b(2).h(0).b(1).h(600).h(0).h(40).h(20).b(1).h(1).b(1).h(1000).h(10).h(100).h(40).b(3).b(0);
            items(o, ch.bag);
            items(o, ch.box);
            items(o, ch.body);
            send(o.b(2)); // the companion: mob template 2, -1 none
            sendMap();
        }

        void items(Out o, Item[] items) throws IOException {
            int n = 0;
            for (Item it : items) if (it != null) n++;
            o.b(items.length).b(n);
            for (int i = 0; i < items.length; ++i) {
                Item it = items[i];
                if (it == null) continue;
                // index, template, quantity, bound, locked, upgrade, class group, options (a set option on equipment)
                o.b(i).h(it.tpl).h(it.qty).z(it.bound).z(false).b(0).b(1);
                if ((Integer) ITEMS[it.tpl][1] < 12) o.b(1).b(2); else o.b(0);
            }
        }

        void sendMap() throws IOException {
            MapDef m = maps.get(ch.map);
            Out o = out(5).h(m.id).b(0).b(m.cols).b(m.rows).b(PALETTE.length);
            for (int f : PALETTE) o.i(f);
            o.i(m.tiles.length);
            o.write(m.tiles);
            o.b(1).h(m.portal[0]).h(m.portal[1]).h(m.portal[2]).h(m.portal[3]);
            mobHp = new int[m.mobs.length];
            o.b(m.mobs.length);
            for (int i = 0; i < m.mobs.length; ++i) {
                int[] mob = m.mobs[i];
                mobHp[i] = MOBS[mob[0]][3];
                o.b(mob[0]).h(mob[1]).h(mob[2]).h(mobHp[i]).h(mobHp[i]).b(1).b(i == 2 ? 1 : 0);
                for (int f = 1; f <= 16; f <<= 1) o.z((mob[3] & f) != 0);
            }
            o.b(m.npcs.length);
            for (Object[] npc : m.npcs) o.h((Integer) npc[0]).s((String) npc[1]).h((Integer) npc[2]).h((Integer) npc[3]);
            o.b(1).h(m.cols * TILE / 2).h(240);
            o.h(ch.x).h(ch.y);
            send(o);
            inGame = true;
        }
    }
}
