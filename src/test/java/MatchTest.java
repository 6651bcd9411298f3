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
        assertTrue("title", waitFor(() -> num("screen") == 6 && num("menuPage") == 0, 10000));
        set("tipsOff", 1);                                     // tips off: straight to the line-up
    }

    @Test
    public void wholeFriendlyRunsFromKickOffToFullTime() {
        toTitle();
        enterMatch();
        key(FIRE, () -> num("matchPhase") == 4);                     // line-up → banner → kick-off
        assertTrue("home kicks off", is("homeKickingOff"));
        key(KEY_5, () -> num("screen") == 2);
        int len = num("matchLength");
        setClock(len / 2 - 1);                                    // the clock ticks into half time
        assertTrue("half time", waitFor(() -> num("screen") == 3 && is("isHalfTime"), 2500));
        assertEquals(len / 2, num("clockTicks"));
        assertTrue(waitFor(() -> num("matchPhase") == 6, 4000));
        key(FIRE, () -> num("matchPhase") == 4);
        assertTrue("away kicks off the second half", is("awayKickingOff") && !is("isFirstHalf"));
        key(KEY_5, () -> num("screen") == 2);
        set("homeGoals", num("awayGoals") + 1);
        setClock(len - 1);
        assertTrue("full time", waitFor(() -> num("screen") == 3 && is("isFullTime"), 2500));
        assertTrue("results", waitFor(() -> num("matchPhase") == 7, 4000));
        assertEquals("clock at 90:00", 5400, num("clockTicks") * (5400 / len));
        GameHarness.press(FIRE);
        if (num("resultsPage") == 1) GameHarness.press(FIRE);      // scorers page, if the AI scored
        assertTrue("a won friendly ends on the title", waitFor(() -> num("screen") == 6 && num("menuPage") == 0, 2000));
    }

    @Test
    public void tiedFriendlyGoesToExtraTimeThenPenalties() {
        inPlay();
        int len = num("matchLength");
        freeze();
        set("isFirstHalf", false);                                 // second half, level, the clock at the end
        set("homeGoals", num("awayGoals"));
        set("clockTicks", len);
        set("screen", 2);
        assertTrue("full time", waitFor(() -> num("screen") == 3 && is("isFullTime"), 1000));
        set("phaseTimer", 29);                                    // skip the rest of the banner (the timeouts cover a lost race)
        assertTrue("extra time next", waitFor(() -> num("matchPhase") == 8, 3000));
        key(FIRE, () -> num("matchPhase") == 4);
        assertEquals("30 more minutes", len / 3, num("extraTimeLength"));
        assertEquals("from 0", 0, num("clockTicks"));
        assertTrue("home kicks off", is("homeKickingOff") && is("isFirstHalf"));
        key(KEY_5, () -> num("screen") == 2);
        freeze();
        set("isFirstHalf", false);
        set("clockTicks", len / 3);
        set("screen", 2);
        assertTrue("end of extra time", waitFor(() -> num("screen") == 3 && is("isFullTime"), 1000));
        set("phaseTimer", 29);
        assertTrue("results, no more extra time", waitFor(() -> num("matchPhase") == 7, 3000));
        GameHarness.press(FIRE);
        if (num("resultsPage") == 1) GameHarness.press(FIRE);      // scorers page
        assertTrue("penalties", waitFor(() -> num("screen") == 7, 5000));
    }

    @Test
    public void shotIntoTheGoalCountsForTheRightSideWithItsScorer() {
        inPlay();
        freeze();
        int s = num("activeIndex"), home = num("homeGoals"), away = num("awayGoals"), n = num("scorerCount");
        put(s, 170, 110);                                         // the human's player with the ball, facing the top goal
        pset(s, "facing", 2);
        set("ballPosX", 170);
        set("ballPosY", 100);
        set("shotTargetX", 170);
        set("homeHasBall", true);
        set("ballLoose", false);
        pset(21, "posX", 300);                                    // keeper aside: his save is a dice roll
        set("screen", 2);
        GameHarness.press(KEY_8);                                 // shoot
        assertTrue("goal", waitFor(() -> num("screen") == 3 && num("matchPhase") == 5, 3000));
        assertEquals(home + 1, num("homeGoals"));
        assertEquals(away, num("awayGoals"));
        assertTrue(is("homeGoalScored"));
        assertEquals(n + 1, num("scorerCount"));
        assertEquals("home scorer", name(s), label(n));
        assertTrue("banner, then after a goal", waitFor(() -> num("matchPhase") == 0, 4000));
        key(FIRE, () -> num("matchPhase") == 4);
        assertTrue("the side that conceded kicks off", is("awayKickingOff") && !is("homeKickingOff"));
        assertTrue("fade-in over", waitFor(() -> num("flashMode") == 0, 1000));
        key(KEY_5, () -> num("screen") == 2);
        freeze();                                                 // a loose ball in the bottom goal
        for (int i = 11; i < 22; i++) pset(i, "hasBall", false);
        set("awayCarrierIndex", 15);
        ball(170, 700, 5);
        set("homeHasBall", false);
        set("screen", 2);
        assertTrue("away goal", waitFor(() -> num("screen") == 3, 2000));
        assertEquals(home + 1, num("homeGoals"));
        assertEquals(away + 1, num("awayGoals"));
        assertTrue(is("awayGoalScored") && !is("homeGoalScored"));
        assertEquals("away scorer", name(15), label(n + 1));
    }

    @Test
    public void ballOverALineGivesTheRestartToTheRightSide() {
        // x, y, home touched last, flag, phase, home taker (-1: away restart), restart spot
        Object[][] cases = {
            {5, 300, true, "awayThrowIn", 1, -1, 25, 300},       // touchline: away throw-in
            {335, 420, false, "homeThrowIn", 1, 6, 315, 420},       // home throw-in, taker 6 on the right
            {60, 10, true, "awayGoalKick", 2, -1, 124, 56},        // top line wide: away goal kick
            {280, 10, false, "homeCorner", 3, 4, 315, 40},       // home corner
            {60, 710, false, "homeGoalKick", 2, 10, 210, 665},      // bottom line wide: home goal kick
            {280, 710, true, "awayCorner", 3, -1, 315, 680},       // away corner
        };
        for (Object[] c : cases) {
            String f = (String) c[3];
            int taker = (Integer) c[5];
            inPlay();
            freeze();
            for (int i = 0; i < 22; i++) pset(i, "hasBall", false);
            ball((Integer) c[0], (Integer) c[1], 3);              // a kicked ball lying still beyond the line
            set("homeHasBall", c[2]);
            set("screen", 2);
            assertTrue(f, waitFor(() -> num("screen") == 3 && num("matchPhase") == 5, 2000));
            assertTrue(f, is(f));
            assertEquals(f + " x", c[6], num("ballPosX"));
            assertEquals(f + " y", c[7], num("ballPosY"));
            assertEquals(f + " possession", taker >= 0, is("homeHasBall"));
            if (taker >= 0) assertEquals(f + " taker", taker, num("activeIndex"));
            set("phaseTimer", 29);                                // skip the rest of the banner
            assertTrue(f, waitFor(() -> num("matchPhase") == (Integer) c[4], 3000));
            if (taker >= 0) assertTrue(f + " by '5'", waitFor(() -> { GameHarness.press(KEY_5); return num("screen") == 2; }, 4000));
            else assertTrue(f + " by itself", waitFor(() -> num("screen") == 2, 2500));
            if (f.equals("awayThrowIn")) assertTrue("thrown to 16", waitFor(() -> !is("ballLoose")
                    && Math.abs(num("ballPosX") - pget(16, "posX")) < 12 && Math.abs(num("ballPosY") - pget(16, "posY")) < 12, 3000));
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
        set("sharedFacing", 2);
        put(r, 170, 360);                                         // a team-mate 60 px ahead
        set("ballPosX", 170);
        set("ballPosY", 412);
        set("homeHasBall", true);
        set("ballLoose", false);
        set("screen", 2);
        GameHarness.keyDown(KEY_5);                               // pass
        assertTrue(waitFor(() -> num("activeIndex") != s, 500));
        int to = num("activeIndex");
        assertEquals("the receiver is controlled", num("passReceiver"), to);
        GameHarness.keyUp(KEY_5);
        assertTrue("receiver ahead", to != 10 && pget(to, "posY") < pget(s, "posY"));
        assertTrue("the ball reaches him", waitFor(() -> is("homeHasBall") && !is("ballLoose")
                && Math.abs(num("ballPosX") - pget(to, "posX")) < 12 && Math.abs(num("ballPosY") - pget(to, "posY")) < 12, 3000));
        assertEquals(to, num("activeIndex"));
        assertEquals("only he answers the keys", 0, pget(to, "controlType"));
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
        set("screen", 2);
        assertEquals("still rolling", 2, mode);
        assertEquals("its run halved", -100, dy);
    }

    @Test
    public void anAttackerCalledBackFromARetreatIsCountedOffOnce() throws Exception {
        inPlay();
        freeze();
        pset(15, "controlType", 2);                                     // an away midfielder retreating, ball in the top half
        pset(15, "aiState", 4);
        pset(15, "hasBall", true);
        set("ballPosY", 200);
        set("awayRetreatCount", 1);
        GameHarness.callOn(((Object[]) GameHarness.get("players"))[15], "updateAi");
        int state = pget(15, "aiState"), rushers = num("awayRetreatCount");
        set("screen", 2);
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
        key(FIRE, () -> num("menuPage") == 3);
        key(FIRE, () -> num("isCpuControl") == 1);
        key(FIRE, () -> num("screen") == 9);
        key(FIRE, () -> num("screen") == 1);
        assertTrue("line-up", waitFor(() -> num("screen") == 3 && num("matchPhase") == 9 && num("matchInitDone") == 1, 5000));
    }

    // Back on the title: BACK leaves the shoot-out; a match is left by pause, "back to menu".
    static void toTitle() {
        if (num("screen") == 7) key(GameHarness.SOFT_L, () -> num("screen") == 6);
        if (num("screen") == 2 || num("screen") == 3) {
            waitFor(() -> num("flashMode") == 0, 2000);
            key(GameHarness.CLEAR, () -> num("screen") == 4);
            GameHarness.press(GameHarness.DOWN);
            key(FIRE, () -> num("screen") == 6);
        }
    }

    // Brings a match into play, taking the keys a player would: line-up, goal, half time, kick-off, set pieces.
    static void inPlay() {
        if (num("screen") != 2 && num("screen") != 3) {
            toTitle();
            enterMatch();
        }
        assertTrue("in play", waitFor(() -> {
            int s = num("screen"), p = num("matchPhase");
            if (s == 3 && num("flashMode") == 0 && p != 5) GameHarness.press(p == 0 || p == 6 || p == 9 ? FIRE : KEY_5);
            return s == 2;
        }, 10000));
    }

    // The pause screen stops the frames; the test moves things, then sets screen 2 again.
    static void freeze() {
        set("screen", 4);
        GameHarness.sleep(150);
        assertEquals("frozen in play", 4, num("screen"));
    }

    // A loose (mode 5) or still kicked (mode 3) ball at x, y.
    static void ball(int x, int y, int mode) {
        set("ballPosX", x);
        set("ballPosY", y);
        set("ballHeight", 0);
        try {
            estat("moveMode", mode);
            estat("modeTick", 50);
            estat("duration", 1);
        } catch (Exception ex) { throw new RuntimeException(ex); }
        set("ballLoose", true);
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
        set("clockTicks", t);
        GameHarness.sleep(100);
        if (num("clockTicks") < t) set("clockTicks", t);
    }

    static void put(int i, int x, int y) {
        pset(i, "posX", x);
        pset(i, "posY", y);
        pset(i, "velX", 0);
        pset(i, "velY", 0);
    }

    static String name(int i) { return ((String[]) GameHarness.get("playerNameTable"))[pget(i, "nameIndex")]; }

    static String label(int k) { return ((String[]) GameHarness.get("scorerNames"))[k]; }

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
