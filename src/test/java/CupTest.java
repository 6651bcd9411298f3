import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;

/** Issue 8: the cup (menu page 5, group page 6, bracket page 7, trophy page 8, bookkeeping, save). */
public class CupTest {
    static final String ID = "cup";

    @Before
    public void boot() {
        GameHarness.stop(); // its exit saves: clear the store after that
        GameHarness.clearStore(ID);
        GameHarness.start(ID);
        assertTrue("title", GameHarness.waitFor(() -> at(6, 0), 10000));
    }

    static boolean at(int screen, int page) { return GameHarness.num("screen") == screen && GameHarness.num("menuPage") == page; }

    static int step() { return GameHarness.num("cupStep"); }

    static byte[] bytes(String f) { return (byte[]) GameHarness.get(f); }

    static boolean flag(String f) { return GameHarness.num(f) != 0; }

    /** Title → cup menu, cursor on its first row ("new cup" or "continue"). */
    static void cupMenu() {
        for (int k : new int[] {GameHarness.DOWN, GameHarness.DOWN, GameHarness.FIRE}) GameHarness.press(k);
        assertTrue("cup menu", GameHarness.waitFor(() -> at(6, 5), 2000));
    }

    /** Cup menu → "new cup" → team grid. */
    static void newCupGrid() {
        cupMenu();
        GameHarness.press(GameHarness.FIRE);
        assertTrue("team grid", GameHarness.waitFor(() -> at(6, 3), 2000));
    }

    static void newClubCup() {
        newCupGrid();
        GameHarness.press(GameHarness.FIRE);
        assertTrue("group page", GameHarness.waitFor(() -> at(6, 6), 2000));
    }

    static void newNationalCup() {
        newCupGrid();
        GameHarness.press('1'); // national teams
        GameHarness.press(GameHarness.FIRE);
        assertTrue("bracket", GameHarness.waitFor(() -> at(6, 7), 2000));
    }

    /** From the group or bracket page: CONFIRM → preview; the match is then at full time home:away, and the results key books it. */
    static void play(int home, int away) {
        GameHarness.press(GameHarness.FIRE);
        assertTrue("preview", GameHarness.waitFor(() -> GameHarness.num("screen") == 9, 2000));
        GameHarness.set("homeGoals", home);
        GameHarness.set("awayGoals", away);
        GameHarness.set("resultsPage", 1);
        GameHarness.set("flashMode", 0);
        GameHarness.set("matchPhase", 7);
        GameHarness.set("screen", 3);
        GameHarness.press(GameHarness.FIRE);
        assertTrue("booked", GameHarness.waitFor(() -> GameHarness.num("screen") == 6, 2000));
    }

    /** Group-table row of team t: points, wins, losses, draws, goals for, goals against. */
    static int[] row(int t) {
        byte[] f = bytes("groupStats");
        int[] r = new int[6];
        for (int s = 0; s < 6; s++) r[s] = f[s * 4 + t];
        return r;
    }

    /** The saved record (72 bytes). */
    static byte[] saved() {
        try {
            RecordStore r = RecordStore.openRecordStore("GameRecord", false);
            byte[] b = r.getRecord(1);
            r.closeRecordStore();
            return b;
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void newClubCupDrawsEightGroupsWithTheOwnTeamInTheFirst() {
        newCupGrid();
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        assertTrue("group page", GameHarness.waitFor(() -> at(6, 6), 2000));
        byte[] g = bytes("groupTeams").clone();
        assertEquals("own team first", GameHarness.num("homeTeamIndex"), g[0]);
        Arrays.sort(g);
        for (int i = 0; i < 32; i++) assertEquals("32 distinct clubs", i, g[i]);
        assertEquals("step", 1, step());
        assertEquals("opponent", bytes("groupTeams")[1], GameHarness.num("awayTeamIndex"));
    }

    @Test
    public void bookedWinDrawAndLossGiveThreeOneAndNoPoints() {
        newClubCup();
        play(2, 0);
        assertArrayEquals("after the win", new int[] {3, 1, 0, 0, 2, 0}, row(0));
        assertArrayEquals("the beaten opponent", new int[] {0, 0, 1, 0, 0, 2}, row(1));
        assertTrue(at(6, 6));
        assertEquals("step", 2, step());
        assertEquals("next opponent", bytes("groupTeams")[2], GameHarness.num("awayTeamIndex"));
        byte[] s = saved();
        assertEquals("step saved", 2, s[5]);
        assertArrayEquals("table saved", bytes("groupStats"), Arrays.copyOfRange(s, 42, 66));
        play(1, 1);
        assertArrayEquals("after the draw", new int[] {4, 1, 0, 1, 3, 1}, row(0));
        assertEquals(3, saved()[5]);
        play(0, 2);
        assertArrayEquals("after the loss", new int[] {4, 1, 1, 1, 3, 3}, row(0));
        assertEquals("group over", 4, saved()[5]);
    }

    @Test
    public void losingEndsTheCupWhicheverKeyLeavesTheLastPage() {
        newClubCup();
        for (int i = 0; i < 3; i++) play(0, 1);
        assertTrue("knocked out in the group", flag("knockedOut"));
        assertTrue("the table once", at(6, 6));
        GameHarness.press(GameHarness.FIRE);
        assertTrue("title", GameHarness.waitFor(() -> at(6, 0), 2000));
        assertEquals("cup reset", 0, step());
        assertEquals("reset saved", 0, saved()[5]);
        newNationalCup(); // "new cup", not "continue"
        play(0, 1);
        assertTrue("knocked out in the knockout", flag("knockedOut"));
        assertTrue("the bracket once", at(6, 7));
        GameHarness.press(GameHarness.SOFT_L);
        assertTrue("title", GameHarness.waitFor(() -> at(6, 0), 2000));
        assertEquals("cup reset after BACK", 0, step());
        assertEquals("reset saved after BACK", 0, saved()[5]);
    }

    @Test
    public void winningTheFinalShowsTheTrophyAndClearsTheCup() {
        newNationalCup();
        byte own = bytes("lastSixteenTeams")[0];
        String[] next = {"quarterFinalTeams", "semiFinalTeams", "finalTeams"};
        for (int i = 0; i < 3; i++) {
            play(2, 1);
            assertTrue("bracket", at(6, 7));
            assertEquals("step", 5 + i, step());
            assertEquals("through", own, bytes(next[i])[0]);
        }
        play(2, 1);
        assertTrue("trophy", at(6, 8) && flag("cupWon"));
        GameHarness.press(GameHarness.FIRE);
        assertTrue("title", GameHarness.waitFor(() -> at(6, 0), 2000));
        assertEquals("cup cleared", 0, step());
        assertEquals("cleared saved", 0, saved()[5]);
        assertFalse("cup won cleared", flag("cupWon"));
    }

    @Test
    public void continueAfterARestartResumesTheSameRoundAndOpponent() {
        newClubCup();
        play(1, 0);
        int opponent = GameHarness.num("awayTeamIndex");
        byte[] table = bytes("groupStats").clone();
        byte[][] rank = (byte[][]) GameHarness.get("groupRanking");
        GameHarness.restart();
        assertTrue("title", GameHarness.waitFor(() -> at(6, 0), 10000));
        cupMenu();
        assertEquals("continue", 2, ((int[]) GameHarness.get("cupMenu"))[0]);
        GameHarness.press(GameHarness.FIRE);
        assertTrue("group page", GameHarness.waitFor(() -> at(6, 6), 2000));
        assertEquals("step", 2, step());
        assertEquals("opponent", opponent, GameHarness.num("awayTeamIndex"));
        assertArrayEquals("table", table, bytes("groupStats"));
        assertTrue("rank", Arrays.deepEquals(rank, (byte[][]) GameHarness.get("groupRanking")));
    }
}
