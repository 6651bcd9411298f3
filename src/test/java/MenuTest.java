/*
 * Drives the game's menus with key presses through GameHarness and checks its fields, its saved
 * record and its sound clips. Before each test, boot stops any running game, empties the "menu"
 * store, starts a new game and waits for the title (screen 6, page 0). on() and until() poll for
 * up to 6 s, so each check waits for the game loop to act on the keys. record() reads the save
 * record from the store file, and playing() reads a clip's flag by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/** Screen 6 pages 0/1/5, the pause popup (screen 4) and exit (screen 5): jobs J2, J3, J15, J16, J17, J18. */
public class MenuTest {
    /**
     * Codes for GameHarness.press: C opens the pause popup during the shoot-out, and BACK leaves a
     * page as the soft key does.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, BACK = -6, C = -8;

    @Before
    public void boot() {
        // Stopping before clearing matters: if the game ended after the store was emptied, its
        // save would carry the last test's settings into this one.
        GameHarness.stop(); // a running game saves when it ends
        GameHarness.clearStore("menu");
        GameHarness.start("menu");
        on("title", 6, 0);
    }

    @AfterClass
    public static void end() { GameHarness.stop(); }

    static int n(String f) { return GameHarness.num(f); }

    static void keys(int... codes) { for (int c : codes) GameHarness.press(c); }

    /**
     * Fails with the message what if c is still false after 6000 ms.
     */
    static void until(String what, BooleanSupplier c) { assertTrue(what, GameHarness.waitFor(c, 6000)); }

    /** Waits for screen s, menu page p (p < 0: any page). */
    static void on(String what, int s, int p) { until(what, () -> n("screen") == s && (p < 0 || n("menuPage") == p)); }

    /** The 72-byte save record: the only record, at the end of the file MicroEmulator writes. */
    static byte[] record() {
        try {
            // A missing store file, or one shorter than 72 bytes, throws, and 72 zero bytes come
            // back instead, so until() keeps polling rather than failing.
            byte[] f = Files.readAllBytes(new File(GameHarness.store("menu"), "GameRecord.rs").toPath());
            return Arrays.copyOfRange(f, f.length - 72, f.length);
        } catch (Exception e) { return new byte[72]; }
    }

    /** The stand-in Sound's private flag: play() sets it, stop() clears it. */
    static boolean playing(int clip) throws Exception {
        // Index 0 is the clip for a cursor move, as noSoundWhenMuted shows.
        Object s = ((Object[]) GameHarness.get("soundClips"))[clip];
        Field f = s.getClass().getDeclaredField("playing");
        f.setAccessible(true);
        return f.getBoolean(s);
    }

    @Test
    public void optionsChangedByKeysAreSavedOnLeavingAndLoadedAfterRestart() {
        keys(DOWN, DOWN, DOWN, FIRE);
        on("options", 6, 1);
        keys(FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE); // diff 2, 300 s, sound off, tips off, "back"
        on("title after back", 6, 0);
        // Byte 2 holds the difficulty and byte 3 the match length in 6 s units: 300 s is stored as
        // 50 and 600 s as 100. Bytes 0 and 1 read 1 with both sound and tips off.
        until("saved by back", () -> Arrays.equals(new byte[] {1, 1, 2, 50}, Arrays.copyOf(record(), 4)));
        keys(DOWN, DOWN, DOWN, FIRE);
        on("options again", 6, 1);
        keys(DOWN, FIRE, BACK); // 600 s, left with the soft key
        on("title after BACK", 6, 0);
        until("saved by BACK", () -> record()[3] == 100);
        // After a restart the values can only come from the loaded record, so these checks prove
        // the load as well as the save.
        GameHarness.restart();
        on("title after restart", 6, 0);
        assertEquals(2, n("difficulty"));
        assertEquals(600, n("matchLength"));
        assertEquals("sound off", 1, n("soundMuted"));
        assertEquals("tips off", 1, n("tipsOff"));
    }

    @Test
    public void resetCupClearsTheSavedCupAndOpensTheGrid() {
        keys(DOWN, DOWN, FIRE);
        on("cup menu", 6, 5);
        keys(FIRE); // "new cup"
        on("team grid", 6, 3);
        keys(FIRE); // own club 0
        on("group page", 6, 6);
        assertEquals("cup step", 1, n("cupStep"));
        keys(BACK);
        on("title", 6, 0);
        // Byte 5 holds the cup step.
        until("cup saved", () -> record()[5] == 1);
        keys(DOWN, DOWN, FIRE);
        on("cup menu", 6, 5);
        keys(DOWN); // "reset cup" is row 1 only while a cup exists
        assertEquals("on reset cup", 1, n("menuSelection"));
        keys(FIRE);
        on("team grid after reset", 6, 3);
        assertEquals("cup step", 0, n("cupStep"));
        // With no cup, each of the 32 group slots holds 48, both in groupTeams and in record bytes
        // 10 to 41.
        byte[] none = new byte[32];
        Arrays.fill(none, (byte) 48);
        assertArrayEquals(none, (byte[]) GameHarness.get("groupTeams"));
        until("cleared cup saved", () -> record()[5] == 0 && Arrays.equals(none, Arrays.copyOfRange(record(), 10, 42)));
    }

    @Test
    public void exitSavesAndDestroysTheMidlet() {
        // The instance is kept so its replacement shows that the MIDlet was destroyed.
        MIDlet m = GameHarness.midlet();
        // A value set this way reaches byte 2 only through the save made on exit.
        GameHarness.set("difficulty", 4); // changed, not yet saved
        keys(UP);
        // UP from row 0 wraps to the last row, 5.
        assertEquals("UP wraps to exit", 5, n("menuSelection"));
        keys(FIRE);
        until("game thread ended", () -> !GameHarness.running());
        until("MIDlet destroyed", () -> GameHarness.midlet() != m);
        assertEquals("saved on exit", 4, record()[2]);
    }

    @Test
    public void pauseResumesTheShootOutAndBackToMenuSaves() throws Exception {
        keys(DOWN, FIRE);
        on("shoot-out", 7, -1);
        keys(C);
        on("pause", 4, -1);
        keys(FIRE); // "resume"
        on("shoot-out resumed", 7, -1);
        // Hiding pauses the game and records screen 7 in previousScreen, so resuming can return to
        // the shoot-out.
        GameHarness.call("hideNotify"); // interrupted: a call comes in
        on("pause when hidden", 4, -1);
        assertEquals(7, n("previousScreen"));
        Object g = GameHarness.game();
        // The check that follows requires this pause and restart of the MIDlet to keep the same
        // Game object.
        MIDletBridge.getMIDletAccess().pauseApp();               // the phone pauses and resumes the MIDlet
        MIDletBridge.getMIDletAccess().startApp();
        assertSame("resumed with the same Game", g, GameHarness.find());
        GameHarness.call("showNotify");
        long f = (Long) GameHarness.get("frameTicks");
        // A rise of more than 2 in frameTicks proves that drawing resumed, while the screen stays
        // on the pause popup.
        until("draws again after showNotify", () -> (Long) GameHarness.get("frameTicks") > f + 2);
        assertEquals("still paused", 4, n("screen"));
        GameHarness.set("difficulty", 3);
        keys(DOWN, FIRE); // "back to menu"
        on("title", 6, 0);
        until("saved", () -> record()[2] == 3);
    }

    @Test
    public void noClipPlaysWithSoundOff() throws Exception {
        keys(DOWN);
        assertTrue("sound on: a move plays menu_move", playing(0));
        keys(DOWN, DOWN, FIRE, DOWN, DOWN);
        on("options", 6, 1);
        keys(FIRE); // sound off
        until("sound off", () -> n("soundMuted") == 1);
        // Clips that played before sound was turned off would otherwise keep their flags set and
        // fail the checks below.
        for (Object s : (Object[]) GameHarness.get("soundClips")) s.getClass().getMethod("stop").invoke(s); // tones play until stopped
        keys(DOWN);
        assertEquals(3, n("menuSelection"));
        for (int i = 0; i < 8; i++) assertFalse("clip " + i, playing(i));
    }

    @Test
    public void titleMusicPlaysOnTheTitleOnly() { // paint: playMusic() on page 0, stopMusic() elsewhere
        Player p = (Player) GameHarness.get("musicPlayer");
        until("music on the title", () -> p.getState() == Player.STARTED);
        keys(DOWN, DOWN, DOWN, FIRE);
        on("options", 6, 1);
        // The 500 ms window is shorter than the track, so a stopped player shows stopMusic ran and
        // not that the music ended.
        assertTrue("music stopped on the options page", GameHarness.waitFor(() -> p.getState() != Player.STARTED, 500)); // title.mid lasts 2 s
    }
}
