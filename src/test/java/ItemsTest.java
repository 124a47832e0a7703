/*
 * Checks item handling on a character entered into the game: moves between bag and box driven by
 * console commands, potion keys, unequipping, training results and removal of temporary items,
 * then equipping and sorting from the bag list, and that a new login brings back the same slots.
 * The lettered tests share the character in p and run in name order, so each starts from the slots
 * the previous one left. The other tests build their own GameCharacter from Item.templates through
 * item() and check stacking, equipping and option rules without the server.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The stand-in's new character: bag 0 hp x5, 1 hp x3, 2 mp x4, 4 iron sword, 5 ticket (temporary) x2,
// 6 stone x3; box 0 hp x2; body 1 shoes, 2 shirt, 6 wooden sword.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsTest extends HeadlessDevice {
    /**
     * Captured once after entering the game; a later login replaces GameCharacter.getInstance(),
     * so p then holds the old character.
     */
    static GameCharacter p;

    @BeforeClass
    public static void setUp() throws Exception {
        enterGame();
        p = GameCharacter.getInstance();
    }

    @Test
    public void a_itemsMoveBetweenBagAndBoxByServerMessages() throws Exception {
        // Only bag potions count: slot 0 (5) plus slot 1 (3) gives 8; the box's 2 are left out.
        assertEquals(8, Layout.hpPotionCount);
        // Bag slot 0 goes to box slot 1; box items carry location 4 and bag items location 3, and
        // the count drops by 5 to 3.
        console("tobox 0 1");
        waitFor("bag -> box", () -> p.inventory[0] == null);
        assertEquals(5, p.storage[1].quantity);
        assertEquals(4, p.storage[1].location);
        assertEquals(3, Layout.hpPotionCount);
        // The box's 2 potions join bag slot 1 (3 + 2 = 5), so the bag count is 5.
        console("tobag 0 1");
        waitFor("box -> bag, merged", () -> p.storage[0] == null);
        assertEquals(5, p.inventory[1].quantity);
        assertEquals(5, Layout.hpPotionCount);
        // The 5 potions moved out earlier return to the empty bag slot 0, giving 5 + 5 = 10.
        console("tobag 1 0");
        waitFor("box -> bag", () -> p.inventory[0] != null);
        assertEquals(3, p.inventory[0].location);
        assertEquals(10, Layout.hpPotionCount);
    }

    @Test
    public void b_aPotionKeyRestoresHpAndLowersTheCount() throws Exception {
        console("damage 80 20");
        waitFor("the damage", () -> p.hp == 120);
        // The hp potion adds 50 (120 to 170) and takes one from slot 0 (5 to 4), so the count goes
        // from 10 to 9.
        key('1');
        waitFor("the potion", () -> p.hp == 170);
        assertEquals("the server's mp, lowered too", 80, p.mp);
        assertEquals(4, p.inventory[0].quantity);
        assertEquals(9, Layout.hpPotionCount);
        key('3');
        waitFor("the mp potion", () -> p.inventory[2].quantity == 3);
        assertEquals(3, Layout.mpPotionCount);
    }

    @Test
    public void c_bodyToBagTrainingAndTemporaryItemsFromTheServer() throws Exception {
        // The shirt lands in slot 3, the first empty bag slot, since slots 0, 1 and 2 are taken.
        console("unequip 2");
        waitFor("the shirt in the bag", () -> p.equipped[2] == null);
        assertEquals(3, p.inventory[3].location);
        assertEquals(2, p.inventory[3].template.id);
        assertEquals(5, p.walkSpeed);
        console("train ok");
        // A successful training fills the first upgrade slot with template 8, starts the effect
        // and names the item in the banner.
        waitFor("the training result", () -> Layout.upgradeSlots[0] != null);
        assertEquals(8, Layout.upgradeSlots[0].template.id);
        assertNotNull(Layout.upgradeEffect);
        waitFor("the banner", () -> texts(MessageBanner.class).contains("th\u00e0nh c\u00f4ng, b\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c \u0110\u00e1 luy\u1ec7n 2"));
        console("train fail");
        waitFor("the failure", () -> texts(MessageBanner.class).contains("Luy\u1ec7n \u0110\u00e1 luy\u1ec7n 2 th\u1ea5t b\u1ea1i"));
        assertTrue(hasTemplate(6));
        // Kept before clearing so its absence from the open list can be checked by identity, not
        // by template.
        Item ticket = p.inventory[5];
        openBag();
        console("cleartemp");
        waitFor("the ticket gone", () -> !hasTemplate(6));
        // The list's rows are private, so they are read by reflection.
        waitFor("the open list without it", () -> !((Vector) get(Layout.getInstance(), "rows")).contains(ticket));
        key(-7);
    }

    @Test
    public void d_theBagListEquipsAndSortsByKeysAsTheServerDoes() throws Exception {
        GameView view = Layout.getInstance();
        openBag();
        // Four Downs step from the first row to the fifth, bag slot 4.
        for (int i = 0; i < 4; i++) {
            key(-2);
        }
        assertEquals("Ki\u1ebfm s\u1eaft", ((Item) view.selectedItem).template.name);
        // Firing on it equips it in body slot 6 and swaps the wooden sword, template 0, into bag
        // slot 4.
        key(-5);
        waitFor("the sword worn", () -> p.equipped[6].template.id == 1);
        assertEquals(6, p.weaponPart);
        assertEquals(0, p.inventory[4].template.id);
        // Sorting merges the two hp stacks (4 + 5 = 9) into slot 0 and compacts the bag, which
        // empties slot 5 once the ticket is gone.
        key(-6);
        waitFor("the sorted bag", () -> p.inventory[5] == null);
        assertEquals(9, p.inventory[0].quantity);
        assertSame(p.inventory[4], view.selectedItem);
        key(-7);
        waitFor("the list closed", () -> view.rightCommand == null);

        // the server holds the same slots: the potions it answers for, the item it moves, and a new login
        key('1');
        waitFor("an hp potion", () -> p.inventory[0].quantity == 8);
        key('3');
        waitFor("an mp potion", () -> p.inventory[1].quantity == 2);
        console("tobox 4 2");
        waitFor("bag -> box", () -> p.inventory[4] == null);
        assertEquals(7, p.storage[2].template.id);
        // The slot layout before logging in again; the new character loaded from the server must
        // match it exactly.
        String before = slots(p);
        ServerHandler.getInstance().login("a", "a", "0.6.6");
        // Waiting for a new instance with its companion set ensures the character is fully loaded
        // before comparing.
        waitFor("the character again", () -> GameCharacter.getInstance() != p && GameCharacter.getInstance().companion != null);
        assertEquals(before, slots(GameCharacter.getInstance()));
    }

    static void openBag() throws Exception {
        // Opens the menu, moves to its bag entry and fires; the list is open once it sets a right
        // command.
        key(-6);
        waitFor("the menu", () -> GameState.serverMenu.active);
        key(-4);
        key(-5);
        waitFor("the bag list", () -> Layout.getInstance().rightCommand != null);
    }

    // Bag, box and body: each slot's template and quantity
    static String slots(GameCharacter c) {
        // Each slot becomes "id x quantity," or "-," for an empty one, and "|" closes each of the
        // three arrays, e.g. "0x9,-,|".
        String s = "";
        Item[][] lists = {c.inventory, c.storage, c.equipped};
        for (Item[] list : lists) {
            for (Item item : list) {
                s += item == null ? "-," : item.template.id + "x" + item.quantity + ",";
            }
            s += "|";
        }
        return s;
    }

    // Merging: same template and bound flag, stackable, not locked; compaction keeps the order
    @Test
    public void stackingRules() {
        // Template 4 pieces in slots 0, 3 and 9 merge to 2 + 4 + 1 = 7; the bound stack of 3 and
        // the locked piece stay apart, and template 0 pieces stay as 1 and 1. Compaction keeps
        // first-seen order: 7, bound 3, 1, 1, locked 1, each index set to its new slot.
        GameCharacter c = new GameCharacter();
        c.inventory = new Item[10];
        c.inventory[0] = item(4, 2, 0);
        c.inventory[2] = item(4, 3, 2);
        c.inventory[2].isBound = true;
        c.inventory[3] = item(4, 4, 3);
        c.inventory[5] = item(0, 1, 5);
        c.inventory[6] = item(0, 1, 6);
        c.inventory[7] = item(4, 1, 7);
        c.inventory[7].isLocked = true;
        c.inventory[9] = item(4, 1, 9);
        c.sortInventory();
        int[] qty = {7, 3, 1, 1, 1};
        for (int i = 0; i < 10; i++) {
            assertEquals(i < 5, c.inventory[i] != null);
            if (i < 5) {
                assertEquals(qty[i], c.inventory[i].quantity);
                assertEquals(i, c.inventory[i].index);
            }
        }
        assertTrue(c.inventory[1].isBound && c.inventory[4].isLocked);
        // Two stacks of 2 in box slots 1 and 3 merge into 4 in slot 0.
        c.storage = new Item[4];
        c.storage[1] = item(5, 2, 1);
        c.storage[3] = item(5, 2, 3);
        c.sortStorage();
        assertEquals(4, c.storage[0].quantity);
        assertNull(c.storage[1]);
    }

    @Test
    public void equippingRules() {
        GameCharacter c = new GameCharacter();
        c.inventory = new Item[4];
        c.equipped = new Item[12];
        c.inventory[0] = item(4, 1, 0);
        // Template 4 is not equipped, so it stays in the bag.
        c.equipItemAt(0);
        assertNotNull(c.inventory[0]);
        Item high = item(1, 1, 1);
        high.template = new Template();
        high.template.type = 6;
        high.template.level = 50;
        c.inventory[1] = high;
        // A type 6 template at level 50 stays in the bag of a new character.
        c.equipItemAt(1);
        assertSame(high, c.inventory[1]);
        c.inventory[2] = item(2, 1, 2);
        // The shirt moves to body slot 2, takes index 2 and location 5, becomes bound and sets
        // bodyPart to 3.
        c.equipItemAt(2);
        assertNull(c.inventory[2]);
        assertEquals(2, c.equipped[2].index);
        assertEquals(5, c.equipped[2].location);
        assertTrue(c.equipped[2].isBound);
        assertEquals(3, c.bodyPart);
        c.inventory[3] = item(0, 1, 3);
        c.equipped[6] = item(1, 1, 6);
        // Equipping into an occupied body slot swaps: the old weapon returns to the same bag slot,
        // with bag location 3 and index 3.
        c.equipItemAt(3);
        assertEquals(0, c.equipped[6].template.id);
        assertEquals(1, c.inventory[3].template.id);
        assertEquals(3, c.inventory[3].location);
        assertEquals(3, c.inventory[3].index);
        assertEquals(5, c.weaponPart);
    }

    // Set options: pieces of a set of three (0/6/5, 2/8/7, 4/3/9) turn on one option per piece
    // beyond the first; slot 1 follows the class group; kinds 3-7 follow the upgrade level
    @Test
    public void optionRules() {
        GameCharacter c = new GameCharacter();
        c.charClass = new CharClass();
        c.charClass.type = 3;
        c.equipped = new Item[12];
        c.equipped[0] = item(0, 1, 0, 2, 2);
        c.equipped[6] = item(1, 1, 6, 2, 2);
        c.equipped[5] = item(1, 1, 5, 2, 2);
        c.equipped[2] = item(2, 1, 2, 2, 3, 4, 5);
        c.equipped[2].upgrade = 8;
        c.equipped[1] = item(3, 1, 1, 2);
        c.equipped[1].classGroup = 2;
        c.updateItemOptions();
        // All three pieces of set 0/6/5 are worn, two beyond the first, so both set options turn
        // on.
        assertArrayEquals(new int[] {1, 1}, active(c.equipped[0]));
        // Alone from its set, the kind 2 option stays off; at upgrade 8 kinds 3 and 4 turn on and
        // kind 5 stays off.
        assertArrayEquals(new int[] {0, 1, 1, 0}, active(c.equipped[2]));
        // Class group 2 matches class type 3 here, so the option is on; group 1 turns it off.
        assertArrayEquals(new int[] {1}, active(c.equipped[1]));
        c.equipped[5] = null;
        c.equipped[1].classGroup = 1;
        c.updateItemOptions();
        // With slot 5 empty, two pieces remain, one beyond the first, so only the first option
        // turns on.
        assertArrayEquals(new int[] {1, 0}, active(c.equipped[6]));
        assertArrayEquals(new int[] {0}, active(c.equipped[1]));
    }

    /**
     * Builds a bag item (location 3) with one option per kind, each on its own template and left
     * inactive for updateItemOptions to set.
     */
    static Item item(int template, int quantity, int index, int... kinds) {
        Item item = new Item();
        item.template = Item.templates[template];
        item.quantity = quantity;
        item.index = index;
        item.location = 3;
        item.options = new Vector();
        for (int kind : kinds) {
            ItemOption option = new ItemOption();
            option.template = new Template();
            option.template.kind = (byte) kind;
            item.options.addElement(option);
        }
        return item;
    }

    static int[] active(Item item) {
        int[] a = new int[item.options.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = ((ItemOption) item.options.elementAt(i)).active;
        }
        return a;
    }

    /**
     * Searches the bag of the shared character p, not a built one.
     */
    static boolean hasTemplate(int id) {
        for (int i = 0; i < p.inventory.length; i++) {
            if (p.inventory[i] != null && p.inventory[i].template.id == id) {
                return true;
            }
        }
        return false;
    }
}
