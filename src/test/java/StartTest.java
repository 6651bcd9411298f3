/*
 * Starts the game on an emptied "start" store and checks that it becomes current and that loading
 * moves on.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsAndRunsTheLoadingScreen() {
        GameHarness.clearStore("start");
        Object game = GameHarness.start("start");
        assertTrue("Game is current", GameHarness.waitFor(() -> GameHarness.current() == game, 5000));
        int s = GameHarness.num("screen");
        // Loading may already be done, so either screen passes.
        assertTrue("state " + s, s == 1 || s == 6);
        // Loading takes 35 steps (loadProgress) per stage, one per 71 ms frame, then opens screen 6.
        boolean loads = GameHarness.waitFor(() -> GameHarness.num("screen") != 1 || GameHarness.num("loadProgress") >= 10, 10000);
        // The failure message reports how far loading got and whether the game was hidden.
        assertTrue("loading stops at step " + GameHarness.num("loadProgress") + ", hidden=" + GameHarness.get("hidden"), loads);
    }
}
