import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 6: the match engine (updateMatch, updateMatchEvent; match.md), driven by keys on the game's own thread. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the tests share one match; the last two end it
public class MatchTest {
    static final int FIRE = GameHarness.FIRE, KEY_5 = 53, KEY_8 = 56;

    @BeforeClass
    public static void boot() {
        GameHarness.clearStore("match");
        GameHarness.start("match");
        assertTrue("title", waitFor(() -> num("state") == 6 && num("subState") == 0, 10000));
        set("menuOffset", 1);                                     // tips off: straight to the line-up
    }

    @Test
    public void wholeFriendlyRunsFromKickOffToFullTime() {
        toTitle();
        enterMatch();
        key(FIRE, () -> num("aiState") == 4);                     // line-up → banner → kick-off
        assertTrue("home kicks off", is("isCharging"));
        key(KEY_5, () -> num("state") == 2);
        int len = num("matchLength");
        setClock(len / 2 - 1);                                    // the clock ticks into half time
        assertTrue("half time", waitFor(() -> num("state") == 3 && is("bonusPending"), 2500));
        assertEquals(len / 2, num("angleOffset"));
        assertTrue(waitFor(() -> num("aiState") == 6, 4000));
        key(FIRE, () -> num("aiState") == 4);
        assertTrue("away kicks off the second half", is("isWaiting") && !is("bonusReady"));
        key(KEY_5, () -> num("state") == 2);
        set("homeGoals", num("awayGoals") + 1);
        setClock(len - 1);
        assertTrue("full time", waitFor(() -> num("state") == 3 && is("awayTeamWin"), 2500));
        assertTrue("results", waitFor(() -> num("aiState") == 7, 4000));
        assertEquals("clock at 90:00", 5400, num("angleOffset") * (5400 / len));
        GameHarness.press(FIRE);
        if (num("injuryTime") == 1) GameHarness.press(FIRE);      // scorers page, if the AI scored
        assertTrue("a won friendly ends on the title", waitFor(() -> num("state") == 6 && num("subState") == 0, 2000));
    }

    @Test
    public void tiedFriendlyGoesToExtraTimeThenPenalties() {
        inPlay();
        int len = num("matchLength");
        freeze();
        set("bonusReady", false);                                 // second half, level, the clock at the end
        set("homeGoals", num("awayGoals"));
        set("angleOffset", len);
        set("state", 2);
        assertTrue("full time", waitFor(() -> num("state") == 3 && is("awayTeamWin"), 1000));
        set("cornerSide", 29);                                    // skip the rest of the banner (the timeouts cover a lost race)
        assertTrue("extra time next", waitFor(() -> num("aiState") == 8, 3000));
        key(FIRE, () -> num("aiState") == 4);
        assertEquals("30 more minutes", len / 3, num("matchClock"));
        assertEquals("from 0", 0, num("angleOffset"));
        assertTrue("home kicks off", is("isCharging") && is("bonusReady"));
        key(KEY_5, () -> num("state") == 2);
        freeze();
        set("bonusReady", false);
        set("angleOffset", len / 3);
        set("state", 2);
        assertTrue("end of extra time", waitFor(() -> num("state") == 3 && is("awayTeamWin"), 1000));
        set("cornerSide", 29);
        assertTrue("results, no more extra time", waitFor(() -> num("aiState") == 7, 3000));
        GameHarness.press(FIRE);
        if (num("injuryTime") == 1) GameHarness.press(FIRE);      // scorers page
        assertTrue("penalties", waitFor(() -> num("state") == 7, 5000));
    }

    @Test
    public void shotIntoTheGoalCountsForTheRightSideWithItsScorer() {
        inPlay();
        freeze();
        int s = num("activeIndex"), home = num("homeGoals"), away = num("awayGoals"), n = num("frameIndex2");
        put(s, 170, 110);                                         // the human's player with the ball, facing the top goal
        pset(s, "facing", 2);
        set("ballX2", 170);
        set("ballY2", 100);
        set("bobOffset", 170);
        set("canAct", true);
        set("active", false);
        pset(21, "posX", 300);                                    // keeper aside: his save is a dice roll
        set("state", 2);
        GameHarness.press(KEY_8);                                 // shoot
        assertTrue("goal", waitFor(() -> num("state") == 3 && num("aiState") == 5, 3000));
        assertEquals(home + 1, num("homeGoals"));
        assertEquals(away, num("awayGoals"));
        assertTrue(is("attackFlag"));
        assertEquals(n + 1, num("frameIndex2"));
        assertEquals("home scorer", name(s), label(n));
        assertTrue("banner, then after a goal", waitFor(() -> num("aiState") == 0, 4000));
        key(FIRE, () -> num("aiState") == 4);
        assertTrue("the side that conceded kicks off", is("isWaiting") && !is("isCharging"));
        assertTrue("fade-in over", waitFor(() -> num("menuCursor") == 0, 1000));
        key(KEY_5, () -> num("state") == 2);
        freeze();                                                 // a loose ball in the bottom goal
        for (int i = 11; i < 22; i++) pset(i, "attacking", false);
        set("lastHit", 15);
        ball(170, 700, 5);
        set("canAct", false);
        set("state", 2);
        assertTrue("away goal", waitFor(() -> num("state") == 3, 2000));
        assertEquals(home + 1, num("homeGoals"));
        assertEquals(away + 1, num("awayGoals"));
        assertTrue(is("awaySubbed") && !is("attackFlag"));
        assertEquals("away scorer", name(15), label(n + 1));
    }

    @Test
    public void ballOverALineGivesTheRestartToTheRightSide() {
        // x, y, home touched last, flag, phase, home taker (-1: away restart), restart spot
        Object[][] cases = {
            {5, 300, true, "awayInjured", 1, -1, 25, 300},       // touchline: away throw-in
            {335, 420, false, "canSplit", 1, 6, 315, 420},       // home throw-in, taker 6 on the right
            {60, 10, true, "awayCarded", 2, -1, 124, 56},        // top line wide: away goal kick
            {280, 10, false, "canSpecial", 3, 4, 315, 40},       // home corner
            {60, 710, false, "canDouble", 2, 10, 210, 665},      // bottom line wide: home goal kick
            {280, 710, true, "awayGoal", 3, -1, 315, 680},       // away corner
        };
        for (Object[] c : cases) {
            String f = (String) c[3];
            int taker = (Integer) c[5];
            inPlay();
            freeze();
            for (int i = 0; i < 22; i++) pset(i, "attacking", false);
            ball((Integer) c[0], (Integer) c[1], 3);              // a kicked ball lying still beyond the line
            set("canAct", c[2]);
            set("state", 2);
            assertTrue(f, waitFor(() -> num("state") == 3 && num("aiState") == 5, 2000));
            assertTrue(f, is(f));
            assertEquals(f + " x", c[6], num("ballX2"));
            assertEquals(f + " y", c[7], num("ballY2"));
            assertEquals(f + " possession", taker >= 0, is("canAct"));
            if (taker >= 0) assertEquals(f + " taker", taker, num("activeIndex"));
            set("cornerSide", 29);                                // skip the rest of the banner
            assertTrue(f, waitFor(() -> num("aiState") == (Integer) c[4], 3000));
            if (taker >= 0) assertTrue(f + " by '5'", waitFor(() -> { GameHarness.press(KEY_5); return num("state") == 2; }, 4000));
            else assertTrue(f + " by itself", waitFor(() -> num("state") == 2, 2500));
            if (f.equals("awayInjured")) assertTrue("thrown to 16", waitFor(() -> !is("active")
                    && Math.abs(num("ballX2") - pget(16, "posX")) < 12 && Math.abs(num("ballY2") - pget(16, "posY")) < 12, 3000));
            assertTrue(f + " cleared", waitFor(() -> !is(f), 1000));      // at the end of the restart
        }
    }

    @Test
    public void passReachesTheReceiverWhoIsThenControlled() {
        inPlay();
        freeze();
        int s = num("activeIndex"), r = s == 5 ? 6 : 5;
        put(s, 170, 420);
        pset(s, "facing", 2);
        set("seed", 2);
        put(r, 170, 360);                                         // a team-mate 60 px ahead
        set("ballX2", 170);
        set("ballY2", 412);
        set("canAct", true);
        set("active", false);
        set("state", 2);
        GameHarness.keyDown(KEY_5);                               // pass
        assertTrue(waitFor(() -> num("activeIndex") != s, 500));
        int to = num("activeIndex");
        assertEquals("the receiver is controlled", num("newSelection"), to);
        GameHarness.keyUp(KEY_5);
        assertTrue("receiver ahead", to != 10 && pget(to, "posY") < pget(s, "posY"));
        assertTrue("the ball reaches him", waitFor(() -> is("canAct") && !is("active")
                && Math.abs(num("ballX2") - pget(to, "posX")) < 12 && Math.abs(num("ballY2") - pget(to, "posY")) < 12, 3000));
        assertEquals(to, num("activeIndex"));
        assertEquals("only he answers the keys", 0, pget(to, "stage"));
    }

    @Test
    public void aShotThatComesDownShortRollsOnTowardsTheTopGoal() throws Exception {
        inPlay();
        freeze();
        ball(170, 300, 2);                                        // a home shot in flight, just landed
        estat("duration", 10);
        estat("deltaX", -40);
        estat("deltaY", -200);
        GameHarness.callOn(GameHarness.get("ball"), "applyMoveMode");
        int mode = estat("moveMode"), dy = estat("deltaY");
        set("state", 2);
        assertEquals("still rolling", 2, mode);
        assertEquals("its run halved", -100, dy);
    }

    @Test
    public void anAttackerCalledBackFromARetreatIsCountedOffOnce() throws Exception {
        inPlay();
        freeze();
        pset(15, "stage", 2);                                     // an away midfielder retreating, ball in the top half
        pset(15, "aiState", 4);
        pset(15, "attacking", true);
        set("ballY2", 200);
        set("passTimer", 1);
        GameHarness.callOn(((Object[]) GameHarness.get("players"))[15], "updateAi");
        int state = pget(15, "aiState"), rushers = num("passTimer");
        set("state", 2);
        assertEquals("recovers", 5, state);
        assertEquals("one rusher fewer", 0, rushers);
    }

    @Test
    public void aPlayerHalfOverTheRightEdgeIsStillDrawn() {
        SpriteDrawer s = new SpriteDrawer("/ball.png");
        s.image = Image.createImage(24, 24);
        Graphics red = s.image.getGraphics();
        red.setColor(0xff0000);
        red.fillRect(0, 0, 24, 24);
        Image screen = Image.createImage(176, 208);
        s.drawClipped(screen.getGraphics(), 180, 10, 0, 0, 24, 24, Graphics.TOP | Graphics.HCENTER, 0);
        int[] px = new int[1];
        screen.getRGB(px, 0, 1, 170, 20, 1, 1);
        assertEquals("its left half shows", 0xff0000, px[0] & 0xffffff);
    }

    // From the title: friendly, teams 0 v 1, preview, load, line-up.
    static void enterMatch() {
        key(FIRE, () -> num("subState") == 3);
        key(FIRE, () -> num("isCpuControl") == 1);
        key(FIRE, () -> num("state") == 9);
        key(FIRE, () -> num("state") == 1);
        assertTrue("line-up", waitFor(() -> num("state") == 3 && num("aiState") == 9 && num("shadowY") == 1, 5000));
    }

    // Back on the title: BACK leaves the shoot-out; a match is left by pause, "back to menu".
    static void toTitle() {
        if (num("state") == 7) key(GameHarness.SOFT_L, () -> num("state") == 6);
        if (num("state") == 2 || num("state") == 3) {
            waitFor(() -> num("menuCursor") == 0, 2000);
            key(GameHarness.CLEAR, () -> num("state") == 4);
            GameHarness.press(GameHarness.DOWN);
            key(FIRE, () -> num("state") == 6);
        }
    }

    // Brings a match into play, taking the keys a player would: line-up, goal, half time, kick-off, set pieces.
    static void inPlay() {
        if (num("state") != 2 && num("state") != 3) {
            toTitle();
            enterMatch();
        }
        assertTrue("in play", waitFor(() -> {
            int s = num("state"), p = num("aiState");
            if (s == 3 && num("menuCursor") == 0 && p != 5) GameHarness.press(p == 0 || p == 6 || p == 9 ? FIRE : KEY_5);
            return s == 2;
        }, 10000));
    }

    // The pause screen stops the frames; the test moves things, then sets state 2 again.
    static void freeze() {
        set("state", 4);
        GameHarness.sleep(150);
        assertEquals("frozen in play", 4, num("state"));
    }

    // A loose (mode 5) or still kicked (mode 3) ball at x, y.
    static void ball(int x, int y, int mode) {
        set("ballX2", x);
        set("ballY2", y);
        set("ballHeight", 0);
        try {
            estat("moveMode", mode);
            estat("modeTick", 50);
            estat("duration", 1);
        } catch (Exception ex) { throw new RuntimeException(ex); }
        set("active", true);
    }

    // A static field of Enemy: set, or read.
    static void estat(String name, int v) throws Exception {
        Field f = ef(name);
        f.set(null, GameHarness.coerce(f.getType(), v));
    }

    static int estat(String name) throws Exception { return ((Number) ef(name).get(null)).intValue(); }

    static Field ef(String name) throws Exception {
        Field f = GameHarness.get("ball").getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void setClock(int t) {
        set("angleOffset", t);
        GameHarness.sleep(100);
        if (num("angleOffset") < t) set("angleOffset", t);
    }

    static void put(int i, int x, int y) {
        pset(i, "posX", x);
        pset(i, "posY", y);
        pset(i, "velX", 0);
        pset(i, "velY", 0);
    }

    static String name(int i) { return ((String[]) GameHarness.get("teamNames"))[pget(i, "spawnDelay")]; }

    static String label(int k) { return ((String[]) GameHarness.get("labels"))[k]; }

    static void key(int code, BooleanSupplier then) {
        GameHarness.press(code);
        assertTrue("after key " + code, waitFor(then, 3000));
    }

    static boolean waitFor(BooleanSupplier c, long ms) { return GameHarness.waitFor(c, ms); }

    static int num(String f) { return GameHarness.num(f); }

    static boolean is(String f) { return (Boolean) GameHarness.get(f); }

    static void set(String f, Object v) { GameHarness.set(f, v); }

    static Field pf(int i, String name) throws Exception {
        Field f = ((Object[]) GameHarness.get("players"))[i].getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int pget(int i, String name) {
        try { return ((Number) pf(i, name).get(((Object[]) GameHarness.get("players"))[i])).intValue(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static void pset(int i, String name, Object v) {
        try { Field f = pf(i, name); f.set(((Object[]) GameHarness.get("players"))[i], GameHarness.coerce(f.getType(), v)); } catch (Exception e) { throw new RuntimeException(e); }
    }
}
