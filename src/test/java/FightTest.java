import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest extends HeadlessDevice {
    static GameCharacter p;

    @BeforeClass
    public static void setUp() throws Exception {
        // This reuses PlayTest's whole setup and takes its player as p.
        PlayTest.setUp();
        p = PlayTest.p;
    }

    static MobEntity mob(int template, int x, int y) {
        MobEntity mob = new MobEntity((byte) 3, false, false, false, false, false, template, 1, 100, 100, (short) x, (short) y, (byte) 5, (byte) 0);
        // Each mob is added to Layout.monsters, the list that targeting and the frame loop work
        // on.
        Layout.monsters.addElement(mob);
        return mob;
    }

    static GameCharacter other(int id, int x) {
        GameCharacter c = new GameCharacter();
        c.charId = id;
        c.name = "Bob";
        c.charClass = new CharClass();
        c.resetParts();
        PlayTest.place(c, x, 120, 1);
        // Adding the character to Layout.characters lets a console attack by id 7 reach it.
        Layout.characters.addElement(c);
        return c;
    }

    @Test
    public void a_aMobHitUntilItFliesAwayComesBackAndThePlayerIsStruckKnockedAndRevived() throws Exception {
        MobEntity mob = (MobEntity) Layout.monsters.elementAt(0);
        // Key -4 is held until the player reaches x 340, where the first mob is in view. Key -2
        // then cycles targets, up to 20 times, until that mob is picked.
        PlayTest.hold(-4, "the mob in view", () -> p.posX >= 340);
        for (int i = 0; i < 20 && p.monsterTarget != mob; i++) {
            key(-2);
        }
        assertSame(mob, p.monsterTarget);
        int hp = p.hp;
        console("strike 0");
        waitFor("the strike", () -> p.hp < hp);
        // Fire is pressed every 500 ms, at most 30 times, until the mob's health reaches 0.
        for (int i = 0; i < 30 && mob.health > 0; i++) {
            key(-5);
            Thread.sleep(500);
        }
        // At 0 health, the mob leaves the map, hides in state 0 and gets its full 100 health back.
        // It then returns on its home row within 62 pixels of its home x.
        waitFor("the mob knocked off the map and hidden", () -> mob.state == 0);
        assertEquals(100, mob.health);
        waitFor("the mob back", () -> mob.state != 0);
        assertTrue(mob.y == mob.homeY && Math.abs(mob.x - mob.homeX) <= 62);
        // the server's angry walker has stood still all along, while the other roamed
        MobEntity angry = (MobEntity) Layout.monsters.elementAt(1);
        assertTrue(angry.angry && angry.state == 5 && angry.x == angry.homeX);

        // After a knockout, hp is 0 and a menu opens. Two presses of -2 and then -5 pick the entry
        // that revives the player with full hp.
        console("knock");
        waitFor("the player knocked out", () -> p.state == 14 && GameState.serverMenu.active);
        assertEquals(0, p.hp);
        key(-2);
        key(-2);
        key(-5);
        waitFor("the revive", () -> p.state == 1 && p.hp == p.maxHp);
    }

    @Test
    public void b_targetsArePickedAndCycledAndSkillsKeepTheirCooldownAndCost() throws Exception {
        // With the loop stopped, only PlayTest.frames advances the game, which makes each step
        // predictable.
        PlayTest.stopLoop();
        PlayTest.terrain("............", "............", "............", "............", "............", "############");
        PlayTest.place(p, 100, 120, 1);
        p.monsterTarget = null;
        p.clearNpcTarget();
        GameCharacter.targetLocked = false;
        // Near sits 30 pixels left of the player and far 60 pixels right. The mob at 135 is hidden
        // in state 0 and never becomes a target. The NPC stands at 140.
        MobEntity near = mob(0, 70, 120);
        MobEntity far = mob(0, 160, 120);
        near.state = far.state = 4;
        mob(0, 135, 120).state = 0;
        Npc npc = new Npc();
        npc.template = new NpcTemplate();
        npc.name = "Ba";
        PlayTest.place(npc, 140, 120, 1);
        Layout.npcs.addElement(npc);
        PlayTest.frames(2);
        assertSame("the nearest mob in reach", near, p.monsterTarget);
        Object[] cycle = {far, npc, near};
        for (int i = 0; i < cycle.length; i++) {
            // Setting the flag and running one frame advances the target one step through far, the
            // NPC and near, skipping the hidden mob.
            GameState.keysDown[8] = true;
            PlayTest.frames(1);
            assertSame("target " + i, cycle[i], p.monsterTarget != null ? p.monsterTarget : p.npcTarget);
        }

        // fire faces the target and plays the action; the hit reaches the server, which lowers the health
        p.facing = 1;
        // Near is to the player's left, so firing turns the player to facing -1. The action is
        // over within 12 frames.
        GameState.keysDown[5] = true;
        PlayTest.frames(1);
        assertEquals(-1, p.facing);
        assertNotNull(p.currentAction);
        PlayTest.frames(12);
        assertNull(p.currentAction);
        waitFor("the server's answer", () -> near.health < 100);
        // The one-second pause lets the remaining server messages from the hit arrive before the
        // skill checks.
        Thread.sleep(1000);

        Skill skill = p.activeSkill = (Skill) p.skills.elementAt(1);
        // A first use takes mp from 15 to 5. A second use inside the cooldown starts no action and
        // costs nothing. Moving lastUseTime back by one cooldown ends the wait, and the third use
        // takes mp from 5 to 0.
        p.mp = 15;
        p.useSkill(SkillAction.actions[1], 0);
        assertEquals(5, p.mp);
        p.currentAction = null;
        p.useSkill(SkillAction.actions[1], 0);
        assertTrue(skill.onCooldown);
        assertNull(p.currentAction);
        assertEquals(5, p.mp);
        skill.lastUseTime -= skill.cooldown;
        p.useSkill(SkillAction.actions[1], 0);
        assertEquals(0, p.mp);
        GameCharacter bob = other(7, 50);
        // Two uses in a row by another character both start an action, so the cooldown holds back
        // only the local player.
        bob.useSkill(SkillAction.actions[0], 0);
        bob.currentAction = null;
        bob.useSkill(SkillAction.actions[0], 0);
        assertNotNull("others are not held back", bob.currentAction);
        // The action and skill 0 are restored for the tests that follow.
        p.currentAction = null;
        p.activeSkill = (Skill) p.skills.elementAt(0);
    }

    @Test
    public void c_mobsRoamInRangeShowTheTargetsHealthAndAreKnockedAway() throws Exception {
        String port = System.getProperty("server.local").replaceAll(".*:", "");
        String log = new String(Files.readAllBytes(Paths.get("target/stand-in-" + port + ".log")), "UTF-8");
        assertEquals("frames asked once", 2, log.split("mob frames 0").length);
        assertEquals(2, log.split("mob frames 1").length);

        PlayTest.stopLoop();
        PlayTest.terrain("............", "............", "............", "............", "............", "#####.......");
        PlayTest.place(p, 40, 120, 1);
        MobEntity walker = mob(0, 150, 120);
        MobEntity flier = mob(1, 150, 60);
        // The sentinels 999 and -999 give way to the first real coordinate. The pairs hold the
        // minimum and maximum of walker x, flier x and flier y.
        int[] box = {999, -999, 999, -999, 999, -999};
        for (int i = 0; i < 200; i++) {
            PlayTest.frames(1);
            box[0] = Math.min(box[0], walker.x);
            box[1] = Math.max(box[1], walker.x);
            box[2] = Math.min(box[2], flier.x);
            box[3] = Math.max(box[3], flier.x);
            box[4] = Math.min(box[4], flier.y);
            box[5] = Math.max(box[5], flier.y);
            assertEquals(120, walker.y);
        }
        // The walker must stay within 63 pixels of x 150 while spanning more than 60. The flier
        // must stay within 53 pixels in x and from 32 above to 27 below y 60, spanning more than
        // 50 and 20 respectively.
        assertTrue(box[0] >= 150 - 63 && box[1] <= 150 + 63 && box[1] - box[0] > 60);
        assertTrue(box[2] >= 150 - 53 && box[3] <= 150 + 53 && box[3] - box[2] > 50);
        assertTrue(box[4] >= 60 - 32 && box[5] <= 60 + 27 && box[5] - box[4] > 20);

        // sent at the player, a mob closes a third of the gap each tick
        walker.x = 150;
        walker.attachToCharacter(p);
        PlayTest.frames(1);
        // The player is at 40, so the gap is 110. One tick moves 110 / 3 = 36 with integer
        // division, giving x 114.
        assertEquals(150 - 110 / 3, walker.x);

        // the target's health bar: red over the share of health left, on white
        walker.x = 120;
        walker.state = 2;
        flier.state = 0;
        walker.health = 50;
        p.monsterTarget = walker;
        GameCharacter.targetLocked = true;
        PlayTest.frames(1);
        int[] rgb = new int[26];
        // This reads a 26-pixel row starting 14 left of the mob's x and 10 above the sprite top,
        // both shifted into screen space by the camera. At 50 of 100 health, pixel 5 is red and
        // pixel 20 is white; the mask drops the alpha.
        screen.getRGB(rgb, 0, 26, walker.x - 14 - Layout.cameraX, walker.y - walker.spriteHeight - 10 - Layout.cameraY, 26, 1);
        assertEquals(0xff0000, rgb[5] & 0xffffff);
        assertEquals(0xffffff, rgb[20] & 0xffffff);

        // a hit holds the mob facing its attacker; at 0 health it flies off the way the attacker faces
        p.facing = 1;
        walker.x = 50;
        walker.state = 7;
        walker.attacker = p;
        // The attacker at x 40 is left of the walker at 50, so the hit turns the walker to face
        // -1. One frame later the walker is in state 2.
        PlayTest.frames(1);
        assertEquals(2, walker.state);
        assertEquals(-1, walker.facing);
        walker.state = 7;
        walker.attacker = p;
        // After the launch, the walker flies in state 1 the way the attacker faces, +1. Its x
        // never falls while it flies, and it ends above 60 in state 0 with its health back at 100.
        walker.launch();
        PlayTest.frames(1);
        assertEquals(1, walker.state);
        int x = walker.x;
        for (int i = 0; i < 200 && walker.state == 1; i++) {
            assertTrue(walker.x >= x);
            x = walker.x;
            PlayTest.frames(1);
        }
        assertTrue(x > 60);
        assertEquals(0, walker.state);
        assertEquals(100, walker.health);
    }

    @Test
    public void d_anotherCharactersAttackIsReplayedAndDamageAloneNeverKills() throws Exception {
        PlayTest.stopLoop();
        PlayTest.terrain("............", "............", "............", "............", "............", "############");
        PlayTest.place(p, 100, 120, 1);
        MobEntity first = mob(0, 150, 120);
        MobEntity second = mob(0, 180, 120);
        GameCharacter bob = other(7, 120);
        console("attack 7 0 1");
        waitFor("the attack", () -> bob.currentAction != null);
        assertSame(first, bob.monsterTarget);
        boolean hit = false;
        boolean chained = false;
        for (int i = 0; i < 12; i++) {
            PlayTest.frames(1);
            hit |= first.state == 7 && second.state == 7 && first.attacker == bob;
            chained |= Layout.effects.size() > 0 && Layout.effects.lastElement() instanceof ChainEffect;
        }
        assertTrue(hit && chained);
        assertNull(bob.hitMonsters);
        assertNull(bob.currentAction);

        p.hp = 5;
        // A 50-point hit on 5 hp leaves 1, so damage alone does not bring the player to 0.
        p.takeDamage(50, 0);
        assertEquals(1, p.hp);
    }
}
