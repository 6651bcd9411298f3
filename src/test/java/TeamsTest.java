import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 5: a friendly's teams, kits and the way into the match (flow.md screen 6 pages 3/4, screens 9 and 8). */
public class TeamsTest {
    static final int KEY_3 = 51;

    @BeforeClass
    public static void boot() {
        GameHarness.clearStore("teams");
        GameHarness.start("teams");
    }

    // Back on the title the way a player gets there: BACK from the preview and the grid, or pause, "back to menu".
    @Before
    public void toTitle() {
        if (num("screen") == 8) key(GameHarness.FIRE, () -> num("screen") == 3);
        if (num("screen") == 3) {
            GameHarness.waitFor(() -> num("flashMode") == 0, 2000);
            key(GameHarness.CLEAR, () -> num("screen") == 4);
            GameHarness.press(GameHarness.DOWN);
            GameHarness.press(GameHarness.FIRE);
        }
        if (num("screen") == 9) key(GameHarness.SOFT_L, () -> num("menuPage") == 3);
        if (num("menuPage") == 3) GameHarness.press(GameHarness.SOFT_L);
        assertTrue("title", GameHarness.waitFor(() -> num("screen") == 6 && num("menuPage") == 0, 10000));
        GameHarness.set("tipsOff", 0);                         // tips on, as in a new store (stores are shared within a JVM)
    }

    @Test
    public void pickingTwoTeamsLoadsTheirPlayersAndBars() {
        key(GameHarness.FIRE, () -> num("menuPage") == 3);        // title row 0: friendly → team grid
        for (int k : new int[] {GameHarness.RIGHT, GameHarness.DOWN, GameHarness.DOWN, GameHarness.UP}) GameHarness.press(k);
        assertEquals("own cursor 0+4+1+1-1", 5, num("homeTeamIndex"));
        key(KEY_3, () -> num("menuPage") == 4);                   // squad page of the highlighted team
        assertEquals(5, num("cursorTeam"));
        key(GameHarness.FIRE, () -> num("menuPage") == 3);
        key(GameHarness.FIRE, () -> num("isCpuControl") == 1);    // own team picked, CPU cursor one on
        assertEquals(6, num("awayTeamIndex"));
        GameHarness.press(GameHarness.UP);                        // CPU cursor on the own team: refused
        GameHarness.press(GameHarness.FIRE);
        GameHarness.sleep(300);
        assertEquals("same team refused", 6, num("screen"));
        for (int k : new int[] {GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.UP, GameHarness.LEFT, GameHarness.DOWN}) GameHarness.press(k);
        assertEquals("cpu cursor 5+4+4-1-4+1", 9, num("awayTeamIndex"));
        key(GameHarness.FIRE, () -> num("screen") == 9);           // preview
        byte[] pre = (byte[]) GameHarness.get("playerAttributes");
        String[] names = (String[]) GameHarness.get("playerNameTable");
        int[] sum = new int[6];
        for (int i = 0; i < 22; i++) {
            int team = i < 11 ? 5 : 9, id = team * 11 + i % 11;
            assertEquals("name index of " + i, id, pf(i, "nameIndex"));
            assertTrue(names[id] != null && !names[id].isEmpty());
            assertEquals("speed of " + i, 3 + pre[id * 5] / 80, pf(i, "maxSpeed"));
            assertEquals("reaction of " + i, pre[id * 5 + 1], pf(i, "reactionRating"));
            for (int s = 0; s < 3; s++) sum[(i < 11 ? 0 : 3) + s] += pre[id * 5 + s];
        }
        String[] bars = {"homeSpeedAverage", "homeReactionAverage", "homePowerAverage", "awaySpeedAverage", "awayReactionAverage", "awayPowerAverage"};
        for (int s = 0; s < 6; s++) {
            assertNotEquals(bars[s], 0, num(bars[s]));
            assertEquals(bars[s], sum[s] / 11, num(bars[s]));
        }
    }

    @Test
    public void kitChoiceChangesTheBuiltPlayerImages() {
        tagPalettes();
        toPreview();                                              // own team 0, CPU team 1
        int[] seen = new int[5];
        for (int i = 0; i < 5; i++) {
            GameHarness.press(KEY_3);
            seen[i] = num("kitChoice");
        }
        assertArrayEquals("kits cycle", new int[] {1, 2, 3, 0, 1}, seen);
        key(GameHarness.FIRE, () -> num("screen") == 1);           // load the match with kit choice 1
        assertTrue(GameHarness.waitFor(() -> num("screen") == 8, 5000));
        int[] skill = (int[]) GameHarness.get("teamImageCounts");
        // persos.plt holds two kits a team, skill[t] records each; team 1 starts after team 0's.
        assertEquals("home: first kit of team 0", 0, record(1));
        assertEquals("away: second kit of team 1", 2 * skill[0] + skill[1], record(12));
    }

    @Test
    public void tipsShowBeforeTheLineUpOnlyWhenOn() {
        GameHarness.set("tipsOff", 1);                         // tips off
        toPreview();
        key(GameHarness.FIRE, () -> num("screen") == 1);
        boolean[] tip = {false};
        assertTrue(GameHarness.waitFor(() -> (tip[0] |= num("screen") == 8) || num("screen") == 3, 5000));
        assertFalse("no tip page", tip[0]);
        assertEquals("line-up", 9, num("matchPhase"));
        GameHarness.set("screen", 9);                              // tips on, load again
        GameHarness.set("tipsOff", 0);
        key(GameHarness.FIRE, () -> num("screen") == 1);
        assertTrue("tip page", GameHarness.waitFor(() -> num("screen") == 8, 5000));
        GameHarness.sleep(300);
        assertEquals("tip waits for a key", 8, num("screen"));
        key(GameHarness.FIRE, () -> num("screen") == 3);
        assertEquals("line-up", 9, num("matchPhase"));
    }

    // Title row 0, own team 0, CPU team 1: the preview.
    static void toPreview() {
        key(GameHarness.FIRE, () -> num("menuPage") == 3);
        key(GameHarness.FIRE, () -> num("isCpuControl") == 1);
        key(GameHarness.FIRE, () -> num("screen") == 9);
        assertEquals(0, num("kitChoice"));
    }

    static void key(int code, java.util.function.BooleanSupplier then) {
        GameHarness.press(code);
        assertTrue("after key " + code, GameHarness.waitFor(then, 3000));
    }

    static int num(String f) { return GameHarness.num(f); }

    static int pf(int i, String name) {
        try {
            Object p = ((Object[]) GameHarness.get("players"))[i];
            Field f = p.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return ((Number) f.get(p)).intValue();
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    // Makes colour 0 of every persos.plt record opaque and name the record (red, green = its index), CRCs kept valid.
    static void tagPalettes() {
        byte[] p = (byte[]) GameHarness.get("persosPalette");
        for (int r = 0; r < 408; r++) {
            int o = 8 + 55 * r;
            p[o] = (byte) (r >> 8);
            p[o + 1] = (byte) r;
            p[o + 48] = -1;
            crc(p, "PLTE", o, 36);
            crc(p, "tRNS", o + 48, 3);
        }
    }

    static void crc(byte[] p, String type, int at, int len) {
        java.util.zip.CRC32 c = new java.util.zip.CRC32();
        c.update(type.getBytes());
        c.update(p, at, len);
        for (int i = 0; i < 4; i++) p[at + len + i] = (byte) (c.getValue() >> (24 - 8 * i));
    }

    // The persos.plt record that the player image in blocks[slot] was built with.
    static int record(int slot) {
        try {
            Object b = Array.get(GameHarness.get("blocks"), slot);
            Field f = b.getClass().getDeclaredField("image");
            f.setAccessible(true);
            Object img = f.get(b);
            int[] rgb = new int[1];
            img.getClass().getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class)
                    .invoke(img, rgb, 0, 1, 0, 0, 1, 1);
            return rgb[0] >> 8 & 0xffff;
        } catch (Exception e) { throw new RuntimeException(e); }
    }
}
