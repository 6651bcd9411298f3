import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Array;
import java.util.Arrays;
import org.junit.Test;

/** J1: boot through the loading bar to the title, with the save store and the team tables in place. */
public class LoadTest {
    @Test
    public void bootLoadsEveryStepAndOpensTheTitle() throws Exception {
        GameHarness.stop(); // a running game saves when it ends
        File rs = new File(GameHarness.store("load"), "GameRecord.rs");
        rs.delete();
        GameHarness.start("load");
        int top = -1;
        long end = System.currentTimeMillis() + 8000;
        while (GameHarness.num("screen") == 1 && GameHarness.num("loadStage") == 0 && System.currentTimeMillis() < end) { // steps 0..34, in order
            int step = GameHarness.num("loadProgress");
            assertTrue("step " + step + " after " + top, step >= top);
            top = step;
            GameHarness.sleep(10);
        }
        assertTrue("bar reached step " + top, top >= 30);
        assertTrue("title", GameHarness.waitFor(() -> GameHarness.num("screen") == 6 && GameHarness.num("menuPage") == 0, 3000));
        // Each step swallows its own failure, leaving its slot null.
        for (String f : new String[] {"spriteDrawers", "controlImages", "soundClips"}) {
            Object a = GameHarness.get(f);
            for (int i = 0; i < Array.getLength(a); i++) assertNotNull(f + "[" + i + "]", Array.get(a, i));
        }
        for (String f : new String[] {"splashImage", "backdropImage", "musicPlayer"}) assertNotNull(f, GameHarness.get(f));

        GameHarness.press(GameHarness.DOWN);
        assertTrue("DOWN moves the row", GameHarness.waitFor(() -> GameHarness.num("menuSelection") == 1, 1000));

        assertTrue("GameRecord created", rs.length() >= 72);

        byte[] dat = new byte[7584];
        try (DataInputStream in = new DataInputStream(GameHarness.class.getResourceAsStream("/team7650.dat"))) {
            in.readFully(dat);
        }
        String[] teams = (String[]) GameHarness.get("teamNameTable"), players = (String[]) GameHarness.get("playerNameTable");
        for (int i = 0; i < 48; i++) // 9 bytes a team from 7152, cut to teamNameLengths: the name without padding
            assertEquals("team " + i, new String(dat, 7152 + 9 * i, 9, "ISO-8859-1").trim(), teams[i]);
        for (int i = 0; i < 528; i++) // 13-byte records: 5 prefix bytes, 8 name characters
            assertEquals("player " + i, new String(dat, 13 * i + 5, 8, "ISO-8859-1"), players[i]);
        byte[] prefixes = new byte[2640];
        for (int i = 0; i < 528; i++) System.arraycopy(dat, 13 * i, prefixes, 5 * i, 5);
        assertArrayEquals(prefixes, (byte[]) GameHarness.get("playerAttributes"));
        assertArrayEquals(Arrays.copyOfRange(dat, 6864, 7152), (byte[]) GameHarness.get("colorTable"));
    }
}
