import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Issue 7: the penalty shoot-out (screen 7), from the title and after a level cup knockout. */
public class ShootoutTest {
    static final String ID = "shootout";

    /** The tests share one run; each ends on the title, and one that does not gets a fresh boot. */
    @Before
    public void title() {
        if (ID.equals(GameHarness.id) && GameHarness.game() != null && at(6, 0)) return;
        GameHarness.stop();
        GameHarness.clearStore(ID);
        GameHarness.start(ID);
        assertTrue("title", GameHarness.waitFor(() -> at(6, 0), 10000));
    }

    static boolean at(int state, int page) { return GameHarness.num("screen") == state && GameHarness.num("menuPage") == page; }

    static int phase() { return GameHarness.num("penaltyPhase"); }

    static byte[] bytes(String f) { return (byte[]) GameHarness.get(f); }

    static boolean cpu() { return GameHarness.num("isCpuControl") != 0; }

    /** Waits for screen 7 at the human's first kick with clean tallies and marks. */
    static void assertFreshShootout() {
        assertTrue("screen 7", GameHarness.waitFor(() -> GameHarness.num("screen") == 7, 8000));
        GameHarness.sleep(150); // startShootout sets the screen before it sets up the turn
        assertEquals("phase", 0, phase());
        assertFalse("human kicks first", cpu());
        assertArrayEquals("tallies", new byte[3], bytes("shootoutTally"));
        assertArrayEquals("marks", new byte[10], bytes("shootoutMarks"));
    }

    /** Takes one kick by keys: the human holds and releases '5'; on the CPU's kick the keeper dives where the shot goes. Returns the phase (2 goal, 3 miss). */
    static int kick() {
        assertTrue("whistle", GameHarness.waitFor(() -> GameHarness.num("kickAllowed") != 0, 5000));
        if (cpu()) {
            assertEquals(1, phase());
            GameHarness.set("turnTimer", 2); // the CPU shoots when its timer reaches 0
            assertTrue("cpu shoots", GameHarness.waitFor(() -> GameHarness.num("shotSlot") != 0, 2000));
            int slot = GameHarness.num("shotSlot");
            GameHarness.press('0' + slot);
            assertEquals("dive", slot, GameHarness.num("keeperSlot"));
        } else {
            assertEquals(0, phase());
            GameHarness.keyDown('5');
            assertTrue("aiming", GameHarness.waitFor(() -> phase() == 1, 1000));
            GameHarness.sleep(300);
            GameHarness.keyUp('5');
        }
        assertTrue("outcome", GameHarness.waitFor(() -> phase() >= 2, 5000));
        int p = phase();
        assertTrue("next turn", GameHarness.waitFor(() -> phase() < 2 || phase() == 4, 3000));
        return p;
    }

    /** Plays turns until the result box; returns the goals seen {human, cpu}. */
    static int[] playToResult() {
        int[] goals = new int[2];
        boolean next = cpu();
        for (int k = 0; phase() != 4; k++) {
            assertTrue("ends", k < 20);
            boolean c = cpu();
            assertEquals("turns alternate", next, c);
            if (kick() == 2) goals[c ? 1 : 0]++;
            next = !c;
        }
        return goals;
    }

    /** New national cup, first knockout (step 4) booked level after extra time: the cup shoot-out starts. */
    static void reachCupShootout() {
        for (int k : new int[] {GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE}) GameHarness.press(k);
        assertTrue("cup menu", GameHarness.waitFor(() -> at(6, 5), 2000));
        if (GameHarness.num("cupStep") != 0) GameHarness.press(GameHarness.DOWN); // "reset cup" after an earlier test
        GameHarness.press(GameHarness.FIRE);
        assertTrue("team grid", GameHarness.waitFor(() -> at(6, 3), 2000));
        GameHarness.press('1');
        GameHarness.press(GameHarness.FIRE);
        assertTrue("bracket", GameHarness.waitFor(() -> at(6, 7), 2000));
        assertEquals("step", 4, GameHarness.num("cupStep"));
        GameHarness.press(GameHarness.FIRE);
        assertTrue("preview", GameHarness.waitFor(() -> GameHarness.num("screen") == 9, 2000));
        // full time after extra time, 1-1: the results page
        GameHarness.set("homeGoals", 1);
        GameHarness.set("awayGoals", 1);
        GameHarness.set("extraTimeLength", 60);
        GameHarness.set("resultsPage", 1);
        GameHarness.set("flashMode", 0);
        GameHarness.set("matchPhase", 7);
        GameHarness.set("screen", 3);
        GameHarness.press(GameHarness.FIRE);
        assertFreshShootout();
        assertTrue("cup shoot-out flag", GameHarness.num("cupShootout") != 0);
    }

    @Test
    public void shootoutFromTheTitleEndsInTheResultBoxWithTheKicksTallies() {
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        assertFreshShootout();
        byte[] t = bytes("shootoutTally");
        t[0] = 8; // eight kicks taken, 0-0: the last pair decides or sudden death follows
        int[] goals = playToResult();
        assertEquals("human tally", goals[0], t[1]);
        assertEquals("cpu tally", goals[1], t[2]);
        assertTrue("decided", t[1] != t[2]);
        GameHarness.sleep(300);
        assertEquals("result box stays", 4, phase());
        GameHarness.press(GameHarness.FIRE);
        assertTrue("title", GameHarness.waitFor(() -> at(6, 0), 2000));
    }

    @Test
    public void aShootoutLeftWithBackLetsTheNextOneStartAtTheHumansFirstKick() {
        reachCupShootout();
        kick();
        assertTrue("cpu turn", GameHarness.waitFor(ShootoutTest::cpu, 1000));
        GameHarness.press(GameHarness.SOFT_L);
        assertTrue("title", GameHarness.waitFor(() -> at(6, 0), 2000));
        assertEquals("flag cleared on leaving", 0, GameHarness.num("cupShootout"));
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        assertFreshShootout();
        GameHarness.press(GameHarness.SOFT_L);
    }

    @Test
    public void aLevelKnockoutDecidedOnPenaltiesBooksTheWinnerIntoTheCup() {
        reachCupShootout();
        byte own = ((byte[]) GameHarness.get("lastSixteenTeams"))[0];
        byte[] t = bytes("shootoutTally");
        t[0] = 8; // the last pair, 4-2 up: the human wins whatever the kicks give
        t[1] = 4;
        t[2] = 2;
        int[] goals = playToResult();
        assertEquals(4 + goals[0], t[1]);
        assertEquals(2 + goals[1], t[2]);
        GameHarness.press(GameHarness.FIRE);
        assertTrue("bracket", GameHarness.waitFor(() -> at(6, 7), 2000));
        assertEquals("next round", 5, GameHarness.num("cupStep"));
        assertEquals("own team through", own, ((byte[]) GameHarness.get("quarterFinalTeams"))[0]);
        assertEquals("flag cleared when booked", 0, GameHarness.num("cupShootout"));
        GameHarness.press(GameHarness.SOFT_L);
    }
}
