/*
 * Runs a football cup game on a Nokia full-screen canvas, with its own loop thread. initGame must
 * run first: it makes the canvas current, allocates the 22 players, the ball and the digit,
 * message and name buffers, and then calls loadTeams. run() repaints each pass, waiting for the
 * paint to finish before it reads input, and it reads input only while screen is 2. The loop ends
 * only when screen becomes 5, and the game then frees resources, saves progress and destroys the
 * midlet. resetMatch puts players, ball and flags back to their kickoff values, with an argument
 * that sets how much cup progress it also clears. Most tables and the player and ball objects are
 * static, so they are shared by every piece of code that reads Game's fields.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import com.nokia.mid.ui.DirectUtils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

public class Game extends FullCanvas implements Runnable, PlayerListener {
    /**
     * The system calls this when the canvas leaves the screen. Setting hidden makes run() skip
     * repainting and input. When screen is 3, 2 or 7, it stores that screen in previousScreen and
     * switches to 4, so input handling, which needs screen 2, stops while hidden.
     */
    protected final void hideNotify() {
        hidden = true;
        if (screen == 3 || screen == 2 || screen == 7) {
            previousScreen = screen;
            screen = 4;
        }
    }

    /**
     * Only clears hidden so run() draws again. Screen is not restored here, so a game moved to
     * screen 4 by hideNotify stays there, with previousScreen still recorded.
     */
    protected final void showNotify() {
        hidden = false;
    }

    // Boot/resources
    final void initGame() {
        // The whole setup is in one try block. If any step throws, the method returns at once with
        // no report, and every field after the failing step keeps its null or default value.
        try {
            System.gc();
            // The canvas is made current before any allocation, so it is on screen while the
            // arrays and loadTeams are being built.
            display.setCurrent(this);
            spriteDrawers = new SpriteDrawer[24];
            random = new Random();
            players = new Enemy[22];
            // Gives each of the 22 players its own index and a role value taken from that index.
            // Indices 0-2 and 11-13 get role 0, 3-6 and 14-17 get role 1, 7-9 and 18-20 get role
            // 2, and 10 and 21 get role 3. For example, index 15 passes the first test through index
            // >= 14, fails the second (not < 14 and not >= 18), and gets role 1. Both halves of 11
            // therefore split as 3, 4, 3 and 1.
            for (byte index = 0; index < 22; index++) {
                players[index] = new Enemy(this);
                players[index].index = index;
                if (index >= 3 && (index < 11 || index >= 14))
                    if (index >= 7 && (index < 14 || index >= 18))
                        if (index >= 10 && (index < 18 || index >= 21))
                            players[index].role = 3;
                        else
                            players[index].role = 2;
                    else
                        players[index].role = 1;
                else
                    players[index].role = 0;
            }

            // The ball is a separate object outside the players array, so loops over players never
            // touch it.
            ball = new Enemy(this);

            groupTeams = new byte[32];
            groupStats = new byte[24];
            groupRanking = new byte[4][2];
            lastSixteenTeams = new byte[16];
            quarterFinalTeams = new byte[8];
            semiFinalTeams = new byte[4];
            finalTeams = new byte[2];
            // knockout team tables start filled with '0'
            int i;
            for (i = 0; i < 16; i++)
               lastSixteenTeams[i] = 0x30;
            for (i = 0; i < 8; i++)
               quarterFinalTeams[i] = 0x30;
            for (i = 0; i < 4; i++)
               semiFinalTeams[i] = 0x30;
            for (i = 0; i < 2; i++)
               finalTeams[i] = 0x30;
            scorerNames = new String[10];
            scorerTicks = new int[10];
            messageTypes = new int[10];
            // Screen is set to 1 before loadTeams runs. If loading throws, the catch leaves screen at
            // 1.
            screen = 1;
            // 2640 is exactly five times 528, the number of playerNameTable slots.
            playerNameTable = new String[528];
            playerAttributes = new byte[2640];
            teamNameTable = new String[48];
            // Called last because it may fill the arrays allocated above.
            loadTeams();

        } catch (Exception exception) {
            return;
        }
    }

    // Match reset
    private final void resetMatch(int depth) {
        // With depth == 0, scores and cup flags are kept. Any depth > 0 clears goals,
        // matchSeconds, clockTicks and the half and full-time flags. Positive values other than 3
        // also reset homeTeamIndex, awayTeamIndex and kitChoice. depth == 2 also clears the four
        // cup flags. So depth == 3 clears the score but keeps the team selection.
        resetFlags();
        ball.controlType = 5;
        ball.mode = 0;
        ballPosX = 170;
        ballPosY = 360;
        ballFrame = 2;
        homeHasBall = true;
        // Resets players 0-10 to controlType 1 with idle cleared. This must come before the activeIndex
        // line below, which overrides player 0's controlType to 0.
        for (byte p = 0; p < 11; p++) {
            players[p].controlType = 1;
            players[p].mode = 0;
            players[p].aiState = 0;
            players[p].hasBall = false;
            players[p].teamSide = 0;
            players[p].idle = false;
        }

        activeIndex = 0;
        players[activeIndex].controlType = 0;
        // Players 11-21 get controlType 2 and teamSide 1. Their idle flag is not reset here, unlike
        // the first group.
        for (byte p = 11; p < 22; p++) {
            players[p].controlType = 2;
            players[p].mode = 0;
            players[p].aiState = 0;
            players[p].hasBall = false;
            players[p].teamSide = 1;
        }

        // 11 is the first index of the second group of players.
        nearestAwayIndex = 11;
        moveDirY = 0;
        moveDirX = 0;
        cameraX = 82;
        this.cameraY = 256;

        canMove = false;
        homeGoalScored = false;
        awayGoalScored = false;
        homeGoalKick = false;
        awayGoalKick = false;
        homeThrowIn = false;
        awayThrowIn = false;
        homeCorner = false;
        awayCorner = false;
        resetCounters();
        passReceiver = 1;
        cosinePercent = 0;
        menuSelection = 0;
        tallyAway = 0;
        confirmPressed = 0;
        kickerFrame = 0;
        keeperFrame = 0;
        blinkFrame = 0;
        flightStep = 0;
        kickoffPending = true;
        isCpuControl = false;
        hitPost = false;
        keeperSlot = 0;
        turnTimer = 30;
        shotPower = 0;
        shotTargetX = 170;
        shotTargetDirection = 1;
        drawX = 0;
        // Restarting this timestamp means time spent before the reset is not counted toward the
        // clock.
        lastSecondMillis =
                System.currentTimeMillis();
        cosineDivisor = 0;
        nextState = 0;
        // The flags below are cleared for every depth; only the values inside these branches depend on
        // depth.
        if (depth > 0) {
            if (depth != 3) {
                homeTeamIndex = 0;
                awayTeamIndex = 1;
                kitChoice = 0;
            }
            matchSeconds = 0;
            clockTicks = 0;
            homeGoals = 0;
            awayGoals = 0;
            isFirstHalf = true;
            isHalfTime = false;
            isFullTime = false;
            fireQueued = false;
        }
        if (depth == 2) {
            cupMode = false;
            friendlyMode = false;
            knockedOut = false;
            cupWon = false;
        }

        isFrozen = false;
        // autoChase is static on Enemy, so clearing it affects every Enemy instance at once.
        Enemy.autoChase = false;
        System.gc();
    }

    // Main loop
    public final void run() {
        // The loop has no sleep of its own, so frame pacing depends on how long repaint and
        // updateInput take.
        frameTicks = 0L;
        while (screen != 5)
            if (!hidden) {
                // serviceRepaints blocks until the pending paint is done, so updateInput always
                // sees the state of the frame just drawn.
                repaint();
                serviceRepaints();
                if (screen == 2)
                    updateInput();
            }
        // This cleanup runs only after screen is set to 5. It releases static resources, then
        // instance resources, then saves progress and tells the midlet to destroy itself.
        freeStaticResources();
        freeResources();
        saveProgress();
        midlet.destroyApp(false);
    }

    private final void closeAll() {
        closeResources();
    }

    /**
     * Only stores the midlet and its Display. Nothing is allocated until initGame is called.
     */
    Game(CMIDlet cmidlet) {
        midlet = cmidlet;
        display = Display.getDisplay(midlet);
    }
    // subtracted from the raw team data when the player colour indexes are loaded
    static byte appearanceOffset = 0;
    boolean actionDeferred;
    boolean actionPending;
    static Display display = null;
    static CMIDlet midlet = null;
    /**
     * Shared by every instance; the code below draws picks and receivers from it with
     * Math.abs(nextInt() % n), which always yields 0 to n-1.
     *
     * Starts null and is used in the screen-2 ball-contact branch, so it must be assigned before
     * that branch can run.
     */
    static Random random = null;
    /**
     * Players indexed from 0 to playerCount-1; the lineup screen treats 0 to 10 as one side and 11
     * to 21 as the other.
     *
     * Indexed by player number: the helpers treat 0 to 9 as one group, skip 10 in most scans, and
     * use 11 to 20 as the other group.
     *
     * Indexed by activeIndex throughout, so that index must stay inside the array while screen 2
     * handles input.
     */
    // field players (0..10 home, 11..21 away)
    static Enemy[] players = null;
    static Enemy ball = null;
    // spriteDrawers (for rendering)
    static SpriteDrawer[] spriteDrawers = null;
    static Image splashImage = null;
    static Image backdropImage = null;
    static Image menuImage = null;
    /**
     * Five images shown one at a time on menu page 2, chosen by deviceIndex in a permuted order.
     */
    static Image[] controlImages = new Image[5];
    /**
     * Time in milliseconds taken at the start of paint; the closing sleep is measured from it, so
     * update and drawing time both count against the frame budget.
     */
    long frameStartTime = 0L;
    /**
     * The stages handled by loadStep are 0 (first load, ends on the menu), 1 (match load, ends on
     * tips or screen 3) and 3 (set from the main menu, ends in startShootout).
     */
    byte loadStage = 0;
    /**
     * Re-entry guard: true while a frame is being produced, so a paint that arrives meanwhile
     * returns at once.
     */
    boolean painting;
    /**
     * Only ever set to 1 or -1 here, and only on layout 4, where updateInput skips the write when
     * the value is unchanged.
     */
    int moveDirX;
    int moveDirY;
    // pressed game keys as bit flags
    int keyState;
    /**
     * Bit 1 toggles isFrozen on screen 2 and is cleared on screen 3.
     */
    // key flags set and cleared by keyMask()/keyClear()
    int extraKeyState;
    boolean powerCharging;
    volatile boolean hidden = false;
    /**
     * Counts every frame that passes the guard; markerFrame, title animations and blinking hints
     * derive from it.
     */
    long frameTicks;
    int playFrames;
    int homePossessionFrames;
    int creditsY;
    /**
     * Counts the resources loaded in the current stage and is reset to 0 when it reaches 35. A
     * negative value makes loadStep skip loading.
     */
    int loadProgress = 0;
    int frameCount2 = 0;
    int contactCooldown = 0;
    int flashTimer = 0;
    /**
     * Ranges from 1 to 5 and is shown through difficultyNames[difficulty - 1].
     *
     * Chooses the contactCooldown set after a move or slide tackle: 0 when this is 1, otherwise 10.
     *
     * Kept in 1..5 by loadSave, which resets any other saved value to 1.
     */
    static int difficulty = 1;
    /**
     * Selects the keyPressed branch; 2, 3, 4, 6, 7, 8, 9 and 10 are handled and any other value
     * ignores keys.
     */
    byte screen;
    byte menuPage;
    /**
     * penaltyPhase drives updateShootout: 0 or 1 is a turn in play (1 when the CPU kicks), 2 and 3 are the two
     * outcome animations, and 4 ends the contest.
     */
    byte penaltyPhase;
    // misc
    byte matchPhase;
    /**
     * Stores the screen to go back to when screen 4 is opened, and is restored when item 0 of that
     * screen is confirmed.
     */
    byte previousScreen;
    byte playerCount;
    int selection;
    int tipsOff;
    int tipPage;
    int randomValue;
    /**
     * Selects which of the five icons menu page 2 shows.
     */
    // index into deviceModels
    static int deviceIndex;
    /**
     * Selects how player figures are drawn: 0, 2 and 3 recolour a palette and use
     * drawPixelData; 1 and 4 cut a region from a sheet. It also sets the frame delay at the end
     * of paint.
     */
    static int renderMode;
    int outTimer = 0;
    /**
     * Holds keyMask's result and is compared with single-bit values such as 32, 128, 1024 and
     * 16777216.
     */
    int lastKey = 0;
    boolean cupMode;
    boolean friendlyMode;
    boolean isUnique;
    boolean knockedOut;
    boolean cupWon;
    /**
     * Entry 0 seeds homeTeamIndex and the entry at cupStep seeds awayTeamIndex when screen 6, menuPage 6 is
     * confirmed.
     *
     * The 32 entries are read as eight groups of four: entries 0..3 are the current group, and
     * advanceCup copies offsets 1 and 2 of groups 1..7 into the knockout slots.
     */
    static byte[] groupTeams;
    /**
     * Holds four rows by six columns, stored column by column, so row r, column s is at r + 4*s;
     * row 2, column 3 is index 14.
     *
     * Group table for the four teams of groupTeams[0..3]: indexes 0..3 hold points, 4..7 wins, 8..11
     * losses, 12..15 draws, 16..19 goals scored and 20..23 goals conceded.
     */
    static byte[] groupStats;
    /**
     * When cupStep is above 1, the first entry of each row gives which groupStats row is
     * shown at that table position.
     */
    byte[][] groupRanking;
    /**
     * Tournament progress: steps 0..3 are the group stage and 4..7 the knockout rounds; the value
     * also chooses which layout the save uses.
     */
    static byte cupStep;
    static byte cupStepCount;
    /**
     * lastSixteenTeams, quarterFinalTeams, semiFinalTeams and finalTeams hold team numbers for a bracket of 8, 4, 2 and 1
     * entries, each kept twice and picked by bracketHalf.
     *
     * The knockout tables halve: lastSixteenTeams holds 16 entries, quarterFinalTeams 8, semiFinalTeams 4 and
     * finalTeams 2, and entry 0 of each is the team carried over from groupTeams[0].
     */
    static byte[] lastSixteenTeams;
    static byte[] quarterFinalTeams;
    static byte[] semiFinalTeams;
    static byte[] finalTeams;
    /**
     * Switches the team grid from four rows of eight, teams 0 to 31, to two rows of eight taken
     * from 320 pixels further down the flag strip, which is teams 32 onward at 10 pixels per flag.
     */
    boolean nationalTeamsShown = false;
    byte menuSelection;
    byte tallyAway;
    byte confirmPressed;
    byte pointerOffset;
    byte pointerFrame;
    short blinkCounter;
    // team averages computed by computeAverages()
    int homeSpeedAverage;
    int homeReactionAverage;
    int homePowerAverage;
    int awaySpeedAverage;
    int awayReactionAverage;
    int awayPowerAverage;
    /**
     * homeTeamIndex and awayTeamIndex are team numbers. They index teamNameTable, the 10-pixel flag rows of
     * spriteDrawers[10] and the portrait sheet. cursorTeam is the team highlighted in the selection
     * grid.
     *
     * Kept in 0..31, or in 32..47 while nationalTeamsShown, by the wrap step on screen 6, menuPage 3.
     *
     * homeTeamIndex and awayTeamIndex are the home and away team indexes. kitChoice 0..3 picks who wears the
     * second kit: 1 is the away side, 2 is the home side, 3 is both.
     */
    static byte homeTeamIndex;
    static byte awayTeamIndex;
    static byte cursorTeam;
    /**
     * Values 2 and 3 shift the first portrait to its alternate 15-pixel column and values 1 and 3
     * shift the second, so each bit flips one side.
     *
     * Cycles 0, 1, 2, 3, 0 on screen 9 each time lastKey is 128.
     */
    static byte kitChoice;
    /**
     * Index 0 to 10 of the lineup entry highlighted on menu page 4; it also picks the pair in
     * lineupCoords.
     *
     * Kept in 0..10 by the lineupRow branch of screen 6.
     */
    static byte lineupRow;
    /**
     * Used as a divisor for the on-screen clock: each clockTicks unit adds 5400/matchLength
     * seconds. With 180 that is 30 seconds, and with 240 it is 22 seconds because the division is
     * integer.
     *
     * Only 180, 300 or 600 are set by the options menu. It divides 5400 to scale match ticks to
     * clock seconds and is shown as minutes (180 gives "3 min").
     *
     * Screen 3, matchPhase 8 sets extraTimeLength to a third of this, so 60 with the starting 180.
     *
     * Saved divided by 6, so the default 180 is stored as 30, and a stored 0 restores 180.
     */
    static int matchLength = 180;
    static int extraTimeLength;
    /**
     * Horizontal scroll, subtracted from world x when drawing, alongside cameraY.
     */
    int cameraX;
    /**
     * @field cameraY camera scroll Y (subtracted from world y when drawing)
     */
    int cameraY;
    /**
     * Index of the player marked as controlled; the marker is only drawn while it is below 11.
     */
    int activeIndex;
    int awayCarrierIndex;
    int crosserIndex;
    int nearestAwayIndex;
    int ballPosX;
    int ballPosY;
    int ballHeight;
    int ballFrame;
    boolean ballLoose;
    boolean isPassing;
    boolean isAwayPass;
    boolean isChargedKick;
    boolean isLongKick;
    boolean isCross;
    boolean isHeader;
    boolean isVolley;
    boolean isSlideTackle;
    int clockTicks;
    int matchSeconds;
    int[] scorerTicks;
    int[] messageTypes;
    String[] scorerNames;
    int homeShots;
    int awayShots;
    int scorerCount;
    int homeGoals;
    int awayGoals;
    boolean homeThrowIn;
    boolean awayThrowIn;
    boolean homeGoalKick;
    boolean awayGoalKick;
    boolean homeGoalScored;
    boolean awayGoalScored;
    boolean homeCorner;
    boolean awayCorner;
    boolean homeKickingOff;
    boolean awayKickingOff;
    boolean isHalfTime;
    boolean fireQueued;
    boolean isFullTime;
    boolean isFirstHalf;
    boolean canMove;
    static boolean isFrozen = false;
    int shotPower;
    int shotTargetX;
    int shotTargetDirection;
    boolean homeHasBall;
    boolean actionLocked;
    int awayBurstCount0;
    int awayBurstCount1;
    int awayBurstCount2;
    int awayLungeCount;
    int awayRetreatCount;
    int touchlineSide;
    int homeBurstCount0;
    int homeBurstCount1;
    int homeBurstCount2;
    int homeLungeCount;
    int homeRetreatCount;
    int awayShadowCount;
    int phaseTimer;
    int bobTimer;
    int nextState;
    int upperBannerX;
    int lowerBannerX;
    int bannerY;
    int ballScreenX;
    int ballScreenY;
    boolean hasPassTarget;
    int passReceiver;
    int receiverArrowFrame;
    int receiverBelow;
    int receiverAbove;
    int kickDirection;
    int bestDistance;
    int kickCharge;
    int cosinePercent;
    int passDeltaX;
    int passDeltaY;
    int candidateDeltaX;
    int candidateDeltaY;
    int shadowX;
    int matchInitDone;
    int textPenX;
    int textPenY;
    int drawX;
    int drawY;
    int scanFacing;
    /**
     * cosineDivisor, distanceScratch and lineDeltaX double as running sums in computeAverages, so
     * after that call they hold the away team's sums.
     */
    int cosineDivisor;
    int distanceScratch;
    int lineDeltaX;
    int lineDeltaY;
    int lineCrossTerm;
    int lineSlope;
    int lineOffset;
    int markerFrame;
    int cornerFlagSide;
    int resultsPage = 0;
    int homePossessionPercent;
    int awayPossessionPercent;
    long lastSecondMillis;
    int bracketHalf;
    int markerFacing;
    int scanLimit;
    /**
     * Steps around the ring 0..7 in updateInput, and is set to 2 when a screen-2 move begins.
     */
    static int sharedFacing;
    /**
     * Sixteen values, which form eight pairs if read two at a time.
     *
     * Eight (dx, dy) pairs indexed by a player's facing; they place the small direction sprite
     * around the controlled player's marker.
     */
    int[] markerOffsets = {16, 1, 10, -6, 0, -24, -10, -6, -13, 1, -11, 8, 0, 13, 12, 9};
    /**
     * Taken with panelY by index, these give four points, (21,26), (155,26), (155,182) and
     * (21,182), which trace a rectangle's corners in order.
     *
     * Together with panelY these are the corners of the translucent results and line-up panel, one
     * pixel inside the outline drawn at (20, 25, 136, 158).
     */
    int[] panelX = {21, 155, 155, 21};
    int[] panelY = {26, 26, 182, 182};
    static byte[] teamFileData;
    static String[] playerNameTable;
    // team data, 5 bytes per player, 11 players per team
    static byte[] playerAttributes;
    static String[] teamNameTable;
    /**
     * 22 values, which form 11 pairs if read two at a time.
     *
     * Eleven (x, y) screen points, one per lineup slot; lineupRow*2 picks the pair for the
     * blinking dot on the formation image.
     */
    static int[] lineupCoords = {52, 77, 58, 85, 52, 93, 37, 73, 45, 85, 30, 85, 37, 97, 24, 77, 21, 85, 24, 93, 14, 85};
    static int topValue;
    static int secondValue;
    static int topIndex;
    static int secondIndex;
    /**
     * Static and shared, so a change to this table at run time affects every reader of Game's
     * fields.
     */
    static int[] zoneTable = {78, 335, 211, 186, 294, 174, 252, 335, 210, 72, 466, 363, 183, 398, 281, 170, 524, 465, 265, 459,
            361, 97, 591, 531, 169, 599, 553, 246, 592, 530, 170, 662, 662, 253, 384, 504, 186, 422, 585, 77, 376, 506,
            265, 260, 345, 160, 317, 438, 170, 195, 259, 72, 257, 341, 247, 129, 187, 170, 122, 167, 96, 127, 190, 170,
            41, 41};
    static int[] formationTable = {25, 122, 40, 417, 103, 232, 40, 418, 313, 315, 40, 417, 25, 128, 160, 575, 104, 231, 161, 438,
            104, 231, 295, 600, 208, 315, 160, 576, 25, 138, 528, 680, 105, 238, 547, 679, 203, 314, 528, 680, 72, 264,
            680, 375, 214, 315, 299, 680, 103, 231, 300, 679, 25, 123, 303, 679, 208, 315, 144, 559, 103, 230, 280, 561,
            104, 231, 123, 421, 25, 127, 144, 560, 201, 314, 40, 192, 105, 238, 40, 170, 25, 139, 40, 194, 72, 264, 120,
            40};
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int scrollOffset = 0;
    static int scrollLimit = 0;
    static long lastKeyTime = 0L;
    /**
     * The static polygon and pixel helpers draw through this object, so it must be set before any
     * of them runs.
     */
    static DirectGraphics directGraphics;
    boolean skipMainMenu = false;
    /**
     * The indices in mainMenu (0-6), pauseMenu (4-6) and optionsMenu (7-10 then 0) all fall inside
     * this array's 11 entries. For example, optionsMenu's 7 to 10 line up with "diff. " through
     * "tips ", followed by "back". cupMenu's -1 has no matching entry.
     *
     * Labels looked up through the index arrays below; for example, the pause popup uses
     * pauseMenu to show entries 4, 5 and 6.
     */
    static String[] menuLabels = {"back", "new cup", "continue", "reset cup", "resume", "back to menu", "exit game", "diff. ",
            "match time ", "sound ", "tips "};
    /**
     * The screen-10 list shows these five entries plus one more, so its selection runs 0..5.
     */
    static String[] deviceModels = {"7650", "6600", "3660", "3650", "NGAGE"};
    /**
     * Screen 6, menuPage 0 offers length minus one items, so 6 items with these seven values.
     */
    static int[] mainMenu = {0, 1, 2, 3, 4, 5, 6};
    /**
     * The first entry is rewritten on every frame of menu page 5, to 1 or 2 depending on
     * cupStep.
     *
     * Its length, 3, is the item count of screen 6, menuPage 5.
     */
    static int[] cupMenu = {-1, 3, 0};
    static int[] pauseMenu = {4, 5, 6};
    /**
     * Its length, 5, is the item count of screen 6, menuPage 1.
     */
    static int[] optionsMenu = {7, 8, 9, 10, 0};
    /**
     * Its values 0-4 match the five entries of difficultyNames. difficulty itself starts at 1.
     */
    static int[] difficultyMenu = {0, 1, 2, 3, 4};
    static String[] difficultyNames = {"junior", "amateur", "semi pro", "pro", "legend"};
    /**
     * Mode 0 draws nothing, and modes 1 and 2 are the two stripe patterns in drawFlash. flashStep
     * runs from 0 to 4 before stepFlash clears the mode.
     *
     * Any nonzero value makes screen 3 ignore every key; matchPhase 0 sets it to 1.
     */
    static int flashMode = 0;
    static int flashStep = 0;
    /**
     * Up to ten mark numbers, 1-based columns of 8 pixels in spriteDrawers[0]. shootoutTally[0] says how
     * many are shown.
     *
     * One entry per round, written at shootoutTally[0]: 2 when a turn ends on penaltyPhase 3 and 1 when
     * it ends on penaltyPhase 2.
     */
    byte[] shootoutMarks = new byte[10];
    /**
     * shootoutTally[0] is how many marks to draw; [1] and [2] are the two scores compared on the
     * penalty result box.
     *
     * Index 0 is the current round and is bumped by every resetTurn; index 1 counts penaltyPhase-2
     * outcomes on the player's turns and index 2 counts them on the CPU's turns.
     *
     * Entries 1 and 2 are copied into homeGoals and awayGoals when screen 7 reaches phase 4 with
     * cupShootout set.
     */
    byte[] shootoutTally = new byte[3];
    int takerIndex;
    int homeTakerBase;
    int awayTakerBase;
    int keeperX;
    int keeperY;
    int kickerX;
    int kickerY;
    boolean cupShootout = false;
    boolean ballStruck;
    boolean kickAllowed;
    byte kickerFrame;
    byte keeperFrame;
    byte blinkFrame;
    byte flightStep;
    byte keeperSlot;
    byte turnTimer;
    byte flightSteps;
    /**
     * Set to 1..6 from the key codes 32..1024 on screen 7.
     */
    short shotSlot;
    boolean kickoffPending;
    boolean isConfirmed;
    boolean isCpuControl;
    boolean hitPost;
    /**
     * Eight (dx, dy) unit steps, one pair per facing, read at facing*2 and facing*2+1; facing 0 is
     * (1,0), facing 2 is (0,-1) and facing 6 is (0,1).
     */
    byte[] directions = {1, 0, 1, -1, 0, -1, -1, -1, -1, 0, -1, 1, 0, 1, 1, 1};
    int shotDistance;
    /**
     * Time of the last sharedFacing step; updateInput compares it with the clock to throttle
     * stepping.
     */
    long lastAnimTime = System.currentTimeMillis();
    static boolean soundOn = true;
    /**
     * When nonzero, playSound and playMusic do nothing; the value is saved in the first save byte
     * and read back from its bit 0.
     */
    static byte soundMuted;
    /**
     * soundLengths, soundData, soundClips and soundFileNames all hold eight entries, so one index
     * names the same sound in each. The first four file names are .ott and the last four are .wav.
     *
     * Exact byte sizes of the eight sound files, in the order of soundFileNames; readResource
     * reads exactly this many bytes.
     */
    static int[] soundLengths = {23, 26, 21, 21, 1084, 3132, 8252, 1596};
    /**
     * Indexed like soundFileNames: slots 0..3 are tone files and 4..7 wave files.
     */
    static byte[][] soundData = new byte[8][];
    static Sound[] soundClips = new Sound[8];
    static String[] soundFileNames = {"/menu_move.ott", "/menu_validate.ott", "/pass.ott", "/kick.ott", "/whistle_short2.wav",
            "/whistle_long2.wav", "/goal.wav", "/barre1.wav"};
    static Player musicPlayer;
    /**
     * Music starts flagged as not playing and stopped.
     *
     * Kept current by playerUpdate; playMusic skips a restart while it is true.
     */
    static boolean musicPlaying = false;
    static boolean musicStopped = true;
    /**
     * Applies only to the tone clips and is set by updateVolume; wave clips always play at 255.
     */
    static int soundGain = 100;
    /**
     * Fixed at 72 bytes and static, so a single buffer is shared by all code that reads Game's
     * fields.
     */
    // Save record layout: settings in 0..7, tournament tables from 10
    static byte[] saveBuffer = new byte[72];
    /**
     * Filled by loadTeams from bytes 6864..7151 of the team file.
     */
    // colour indexes, 6 per team (3 home kit, 3 away kit)
    static byte[] colorTable = new byte[288];
    /**
     * Eleven codes, one for each of the 11 players in each group of the players array.
     *
     * Short position labels for the eleven lineup slots, shown beside each name on menu page 4.
     *
     * Holds eleven codes, one per line-up row drawn in phase 9, in the order of players 0 to 10.
     */
    static String[] positionCodes = {"wg", "cf", "wg", "lm", "cm", "cm", "rm", "dh", "dh", "dh", "gk"};
    /**
     * teamNameLengths, teamImageCounts and teamNameTable all hold 48 entries, so a single index can
     * address all three.
     */
    static byte[] teamNameLengths = {6, 7, 7, 7, 5, 8, 8, 8, 6, 7, 5, 8, 7, 6, 3, 8, 7, 8, 5, 8, 8, 7, 7, 6, 5, 7, 7, 6, 5, 7, 6, 7,
            5, 6, 5, 8, 6, 5, 6, 7, 5, 6, 8, 7, 7, 7, 8, 4};
    static int[] teamImageCounts = {7, 3, 2, 3, 2, 2, 4, 6, 4, 5, 1, 8, 2, 6, 6, 3, 6, 2, 4, 2, 5, 3, 7, 5, 2, 6, 2, 3, 4, 3, 4, 3,
            6, 5, 7, 6, 5, 4, 6, 6, 4, 4, 1, 4, 5, 5, 5, 6};
    int[] teamImageKeys = {909, 911, 912, 913, 1010, 1013, 1111, 1010, 1012, 1013, 912, 913, 909, 911, 912, 912, 913, 911, 913,
            909, 913, 1111, 1113, 912, 913, 1010, 1012, 1013, 1113, 913, 1013, 1111, 1113, 909, 911, 912, 913, 1014,
            913, 909, 911, 913, 1010, 1013, 1111, 1112, 1113, 911, 913, 909, 911, 912, 913, 914, 1010, 909, 912, 913,
            1010, 1013, 1113, 911, 912, 913, 909, 911, 912, 913, 914, 1111, 1013, 1113, 911, 913, 914, 1014, 1010, 1013,
            911, 912, 913, 1111, 1113, 1010, 1012, 1013, 909, 912, 913, 914, 1010, 1013, 1111, 909, 911, 912, 913, 1111,
            911, 913, 911, 913, 1010, 1013, 1111, 1113, 912, 913, 1111, 1112, 1113, 909, 912, 913, 914, 913, 1013, 1113,
            909, 911, 912, 913, 1013, 1111, 1113, 911, 913, 914, 1013, 1111, 1113, 911, 912, 913, 1010, 1111, 909, 911,
            912, 913, 1010, 1013, 1111, 909, 911, 912, 913, 914, 1111, 911, 913, 914, 1111, 1113, 911, 913, 1013, 1113,
            909, 912, 913, 1010, 1013, 1113, 911, 912, 913, 1010, 1013, 1111, 911, 912, 913, 1013, 911, 913, 1013, 1113,
            913, 911, 912, 1010, 1013, 911, 913, 1013, 1111, 1113, 911, 912, 913, 1013, 1113, 911, 912, 913, 1012, 1013,
            911, 913, 914, 1010, 1111, 1113};
    static short[] paletteColors = {-3953, -4005, -1, -820, -3360, -3680, -256, -1280, -3857, -3925, -3277, -3550, -1280, -256,
            -3680, -3360, -16, -1104, -72, -1146, -432, -1488, -127, -1184, -11, -1101, -2236, -2765, -176, -1232,
            -1728, -2512, -3169, -1366, -3408, -768, -3891, -3004, -768, -3408, -288};
    /**
     * homePalette and awayPalette start with identical contents but are separate arrays, so
     * writing to one never changes the other.
     *
     * Colour tables passed to applyPair or applyRow and then to drawPixelData; they
     * are changed in place on each call, so what one figure leaves behind is only valid until the
     * next call.
     */
    // palettes of the home and away team sprites
    static short[] homePalette = new short[]{3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -3264, -3792, 0, 0, 0};
    /**
     * Uses the same 16-entry layout as homePalette. Entries 1..5 come from applyTriple, 6..9 from
     * applyPair and 13..15 from applyRow, while 0 and 10..12 keep their initial values in this
     * code.
     */
    static short[] awayPalette = new short[]{3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -3264, -3792, 0, 0, 0};
    /**
     * 128 slots, all null until filled by other code.
     *
     * Index 0 holds the shared player image from loadPlayerImage, 1..11 the home images and 12..22
     * the away images, all built by fillSlots.
     *
     * Indexed by blockIndex in drawBlockImage; a slot that is still null makes that draw fail, and
     * drawBlockImage swallows the exception.
     */
    static ImageBuilder[] blocks = new ImageBuilder[128];
    /**
     * Loaded once and cached, so repeated loadPlayerImage calls reuse it.
     */
    static Image playerImage = null;
    static byte[] persosImage = null;
    static byte[] persosPalette = null;
    static byte[] penoImage = null;
    static byte[] spriteData = null;
    /**
     * Holds one unpacked frame of 16-bit colours, spriteWidth by spriteHeight pixels; the loader
     * that runs last sets its size.
     */
    static short[] pixelBuffer = null;
    static short spriteWidth;
    static short spriteHeight;
    static boolean loaded = false;
    /**
     * Indexed by facing + 8 * animFrame, giving eight facings per animation frame; the value is
     * the offset handed to drawPixelData.
     *
     * Byte offset of each persos frame in spriteData; frame n starts at 288 * n.
     */
    static int[] frameOffsets;

    // ======================================================================
    // Frame loop and screen drawing
    // ======================================================================
    /*
     * Drives one frame of the game on every paint call: it advances the state for the current screen,
     * draws that screen, then sleeps to hold a steady frame rate. screen picks the screen: loading,
     * match, match event, pause, menus with their menuPage pages, penalties, tutorial pages, colour
     * choice and a submenu. Each screen's update method runs before drawing, so the picture always
     * shows this tick's state. Most fields are shared between those update methods and the drawing
     * code. Static fields such as players, spriteDrawers and the team indexes are also visible to other
     * classes. The Nokia DirectGraphics handle must be fetched and handed to SpriteDrawer before any
     * sprite is drawn.
     */


	/**
	 * Called by the system for each repaint. It runs the update for the current screen, draws it,
	 * and then sleeps out the rest of the frame period, so the game loop is paced from inside
	 * paint.
	 */
	protected final void paint(Graphics graphics) {
		if (painting) {
			return;
		}
		painting = true;
		frameStartTime = System.currentTimeMillis();
		frameTicks += 1L;
		// Cycles 0, 1, 2, 3 and picks the animation column of the player markers.
		markerFrame = (int) (frameTicks % 4);
		// Exactly one of the two update calls runs: the title page uses playMusic, and
		// every other screen uses stopMusic.
		if (screen != 6 || menuPage != 0) {
			stopMusic();
		}
		if (screen == 6 && menuPage == 0) {
			playMusic();
		}
		// The per-screen update runs before any drawing, so a screen change made here already
		// takes effect in this frame's draw.
		switch (screen) {
			case 1:
				loadStep();
				break;
			case 2:
				updateMatch();
				break;
			case 3:
				updateMatchEvent();
				break;
			case 6:
				updateMenu(graphics);
				break;
			case 7:
				updateShootout();
				break;
			case 10:
				animateCursor();
				break;
			default:
				break;
		}
		// Fetched again each frame from the Graphics passed in, and stored where SpriteDrawer
		// reads it; this must happen before the first sprite call below.
		directGraphics = DirectUtils.getDirectGraphics(graphics);
		SpriteDrawer.directGraphics = directGraphics;
		switch (screen) {
			case 1:
				// The bar fill is 62 * loadProgress / 35 pixels, so a loadProgress of 20 gives 35
				// pixels and 35 gives the full 62.
				if (splashImage != null) {
					graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					graphics.setColor(-16777216);
					graphics.drawRect(57, 179, 62, 3);
					graphics.setColor(-1);
					graphics.fillRect(58, 180, 61, 2);
					graphics.setColor(-165630);
					graphics.fillRect(58, 180, 62 * loadProgress / 35, 2);
					graphics.setColor(-16777216);
					graphics.setFont(smallFont);
					graphics.drawString("Loading ...", 88, 162, Graphics.TOP | Graphics.HCENTER);
				}
				break;
			case 2:
			case 3: {
				drawPitch(graphics, cameraX, cameraY);
				// The top goal parts are drawn before the players so players cover them; the
				// bottom goal parts are drawn after the players so they overlap the figures.
				spriteDrawers[3].drawClipped(graphics, 125 - cameraX, 9 - cameraY, 0, 0, 102, 32, Graphics.TOP | Graphics.LEFT, 0);
				spriteDrawers[3].drawClipped(graphics, 125 - cameraX, 9 - cameraY, 103, 0, 90, 20, Graphics.TOP | Graphics.LEFT, 0);
				// Sized for at most 22 players, the most that can be on screen.
				int[] order = new int[22];
				int[] drawXs = new int[22];
				int[] drawYs = new int[22];
				int count = 0;
				// collect the players that are on screen
				for (byte idx = 0; idx < playerCount; idx++) {
					drawX = (short) (players[idx].posX - cameraX);
					drawY = (short) (players[idx].posY - cameraY);
					// Only players within 14 pixels beyond the 176 by 208 view are kept, so
					// figures partly off the edge still draw.
					if (drawX > -14 && drawX < 190 && drawY > -14 && drawY < 222) {
						order[count] = idx;
						drawXs[count] = drawX;
						drawYs[count] = drawY;
						count++;
					}
				}
				// sort them by screen y so nearer players are drawn last
				int changed;
				// Each pass compares every pair and swaps when the earlier one is lower on screen.
				// One pass already leaves the list sorted by y, so the loop ends after a second
				// pass that makes no swap.
				do {
					changed = 0;
					for (int p = 0; p < count; p++) {
						for (int q = p + 1; q < count; q++) {
							if (drawYs[p] > drawYs[q]) {
								int tmp = order[p];
								order[p] = order[q];
								order[q] = tmp;
								int tmpX = drawXs[p];
								drawXs[p] = drawXs[q];
								drawXs[q] = tmpX;
								int tmpY = drawYs[p];
								drawYs[p] = drawYs[q];
								drawYs[q] = tmpY;
								changed = 1;
							}
						}
					}
				} while (changed != 0);
				if (activeIndex < 11) {
					short sx = (short) (players[activeIndex].posX - cameraX);
					short sy = (short) (players[activeIndex].posY - cameraY);
					markerFacing = players[activeIndex].facing;
					// When the controlled player is inside the view, the marker sits under its
					// feet. With homeHasBall set and no action running it uses the frames at x 88;
					// otherwise it uses the frames at x 164 plus a facing sprite placed by
					// markerOffsets.
					if (sx >= 3 && sx <= 168 && sy >= 0 && sy <= 208) {
						if (homeHasBall && !ballLoose) {
							spriteDrawers[14].drawClipped(graphics, sx, sy + 6, 88 + 19 * markerFrame, 0, 19, 10, Graphics.TOP | Graphics.HCENTER, 0);
						} else {
							spriteDrawers[14].drawClipped(graphics, sx, sy + 6, 164 + 19 * markerFrame, 0, 19, 10, Graphics.TOP | Graphics.HCENTER, 0);
							spriteDrawers[15].drawClipped(graphics, sx + markerOffsets[2 * markerFacing], 6 + sy + markerOffsets[1 + 2 * markerFacing], 7 * (markerFrame % 3), 8 * markerFacing, 7, 8, Graphics.TOP | Graphics.HCENTER, 0);
						}
					} else if (screen != 3 || (matchPhase != 0 && matchPhase != 5 && matchPhase != 6 && matchPhase != 7 && matchPhase != 8)) {
						if (sx < 3) {
							sx = 3;
						} else if (sx > 168) {
							sx = 168;
						}
						// The y values clamp to 21 and 220 rather than to the view edges because
						// the arrow is drawn 24 pixels above the point.
						if (sy < 0) {
							sy = 21;
						} else if (sy > 208) {
							sy = 220;
						}
						spriteDrawers[14].drawClipped(graphics, sx, sy - 24, 44, 0, 11, 12, Graphics.TOP | Graphics.HCENTER, 0);
					}
				}
				int nearDrawn = 0;
				for (byte idx = 0; idx < count; idx++) {
					int rec = order[idx];
					drawX = drawXs[idx];
					drawY = drawYs[idx];
					// the ball is drawn between the players behind it and those in front
					if (nearDrawn == 0 && players[rec].posY > ballPosY) {
						nearDrawn = 1;
						drawBall(graphics);
					}
					// Entries 10 and 21 always use the sheet in spriteDrawers[6], framed by teamSide
					// and animFrame, whatever the renderMode.
					if (rec == 10 || rec == 21) {
						spriteDrawers[6].drawClipped(graphics, drawX, drawY - 12, players[rec].teamSide * 24, players[rec].animFrame * 24, 24, 24, Graphics.TOP | Graphics.HCENTER, 0);
					} else {
						switch (renderMode) {
							case 0:
							case 2:
							case 3: {
								short[] homeSet;
								// teamSide 0 picks the home colour table and any other value
								// picks the away one. The table is recoloured for this player's
								// appearanceA and appearanceB just before drawing.
								if (players[rec].teamSide == 0) {
									homeSet = homePalette;
								} else {
									homeSet = awayPalette;
								}
								applyPair(homeSet, players[rec].appearanceA, players[rec].appearanceB);
								drawPixelData(graphics, homeSet, drawX - 12, drawY - 12, frameOffsets[players[rec].facing + 8 * players[rec].animFrame], 288, 20, 0);
								break;
							}
							case 1:
							case 4: {
								int sheetX = players[rec].facing * 24;
								int sheetY = players[rec].animFrame * 24;
								// The sheet base comes from findFrame with the side's team
								// index, plus 1 for the side with teamSide 0 or 12 for the
								// other. Cells are 24 pixels, with x from facing and y from
								// animFrame.
								drawBlockImage(graphics, findFrame(players[rec].appearanceA, players[rec].appearanceB, players[rec].teamSide == 0 ? homeTeamIndex : awayTeamIndex) + (players[rec].teamSide == 0 ? 1 : 12), drawX - 12, drawY - 12, sheetX, sheetY, 24, 24, 0, 192, 408);
								break;
							}
							default:
								break;
						}
						// Players in aiState 7 get an extra four-frame animation above the head,
						// stepped by playFrames.
						if (players[rec].aiState == 7) {
							spriteDrawers[16].drawClipped(graphics, drawX, drawY - 11 - 7, playFrames % 4 * 13, 0, 13, 11, Graphics.TOP | Graphics.HCENTER, 0);
						}
					}
				}
				// If no visible player is below the ball, the ball has not been drawn yet and goes
				// on top of everything.
				if (nearDrawn == 0) {
					drawBall(graphics);
				}
				spriteDrawers[3].drawClipped(graphics, 125 - cameraX, 666 - cameraY, 0, 33, 102, 32, Graphics.TOP | Graphics.LEFT, 0);
				spriteDrawers[3].drawClipped(graphics, 125 - cameraX, 657 - cameraY, 103, 20, 90, 39, Graphics.TOP | Graphics.LEFT, 0);
				if (screen != 3) {
					// While powerCharging, the meter grows by 2 each frame until kickCharge reaches 10.
					// From 0 it runs 0, 2, 4, 6, 8, 10, so the fill rises 8 pixels per frame to 40
					// pixels.
					if (powerCharging) {
						graphics.setColor(-16768784);
						graphics.drawRect(2, 80, 6, 41);
						graphics.setColor(-934117);
						graphics.fillRect(3, 121 - 4 * kickCharge, 5, 4 * kickCharge);
						if (kickCharge < 10) {
							kickCharge += 2;
						}
					}
					// The arrow toward passReceiver only shows when a pass target exists and
					// differs from the controlled player. The direction code depends on which edge
					// the target lies past: 0 above, 1 left and above, 2 left, 3 left and below, 4
					// below or inside the view, 5 right and below, 6 right, 7 right and above.
					if (homeHasBall && !ballLoose && hasPassTarget && playerCount > 1 && passReceiver != activeIndex) {
						drawX = (short) (players[passReceiver].posX - cameraX);
						drawY = (short) (players[passReceiver].posY - cameraY);
						if (drawX < 3) {
							drawX = 3;
							if (drawY < -6) {
								receiverArrowFrame = 1;
							} else if (drawY > 200) {
								receiverArrowFrame = 3;
							} else {
								receiverArrowFrame = 2;
							}
						} else if (drawX > 168) {
							drawX = 168;
							if (drawY < -6) {
								receiverArrowFrame = 7;
							} else if (drawY > 200) {
								receiverArrowFrame = 5;
							} else {
								receiverArrowFrame = 6;
							}
						} else if (drawY < -6) {
							receiverArrowFrame = 0;
						} else {
							receiverArrowFrame = 4;
						}
						if (drawY < 20) {
							drawY = 21;
						} else if (drawY > 221) {
							drawY = 220;
						}
						spriteDrawers[14].drawClipped(graphics, drawX, drawY - 24, 11 * receiverArrowFrame, 0, 11, 12, Graphics.TOP | Graphics.HCENTER, 0);
					}
					// The triangle at shotTargetX follows the scroll while cameraY is under 40, with
					// its tip at 44 - cameraY, so cameraY 30 puts it at 14. From 40 up to 104 it
					// is pinned at the top, and from 105 on it is hidden.
					if (homeHasBall && cameraY < 105) {
						drawX = (short) (shotTargetX - cameraX);
						if (cameraY < 40) {
							drawTriangle(1, drawX, 44 - cameraY, drawX + 3, 46 - cameraY, drawX - 3, 46 - cameraY, -256);
							drawTriangle(2, drawX, 43 - cameraY, drawX + 4, 47 - cameraY, drawX - 4, 47 - cameraY, -16777216);
						} else {
							drawTriangle(1, drawX, 4, drawX + 3, 6, drawX - 3, 6, -256);
							drawTriangle(2, drawX, 3, drawX + 4, 7, drawX - 4, 7, -16777216);
						}
					}
				}
				if (screen == 2) {
					// With homeHasBall set, homePossessionFrames counts frames; the two name labels also swap
					// their style argument depending on which side is acting.
					if (homeHasBall) {
						homePossessionFrames++;
						drawText(graphics, playerNameTable[players[activeIndex].nameIndex], 3, 200, Graphics.TOP | Graphics.LEFT, 0);
						drawText(graphics, playerNameTable[players[nearestAwayIndex].nameIndex], 173, 200, Graphics.TOP | Graphics.RIGHT, 1);
					} else {
						drawText(graphics, playerNameTable[players[activeIndex].nameIndex], 3, 200, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, playerNameTable[players[awayCarrierIndex].nameIndex], 173, 200, Graphics.TOP | Graphics.RIGHT, 0);
					}
					spriteDrawers[10].drawClipped(graphics, 2, 4, 0, homeTeamIndex * 10, 14, 10, Graphics.TOP | Graphics.LEFT, 0);
					spriteDrawers[10].drawClipped(graphics, 47, 4, 0, awayTeamIndex * 10, 14, 10, Graphics.TOP | Graphics.LEFT, 0);
					drawText(graphics, Integer.toString(homeGoals), 24, 6, Graphics.TOP | Graphics.HCENTER, 1);
					drawText(graphics, Integer.toString(awayGoals), 38, 6, Graphics.TOP | Graphics.HCENTER, 1);
					drawText(graphics, ".", 30, 4, Graphics.TOP | Graphics.LEFT, 1);
					// The clock is clockTicks units times 5400/matchLength seconds. With
					// matchLength 180 and clockTicks 95 that is 2850 seconds, shown as 47:30.
					matchSeconds = clockTicks * (5400 / matchLength);
					int minutes = matchSeconds / 60;
					int seconds = matchSeconds % 60;
					// One-digit minutes are drawn 7 pixels further right, so the minutes stay
					// right-aligned against the colon.
					if (minutes < 10) {
						drawText(graphics, Integer.toString(minutes), 148, 6, Graphics.TOP | Graphics.LEFT, 1);
					} else {
						drawText(graphics, Integer.toString(minutes), 141, 6, Graphics.TOP | Graphics.LEFT, 1);
					}
					// Seconds and the colon are only drawn while minutes stay under 100.
					if (minutes < 100) {
						drawText(graphics, ":", 155, 6, Graphics.TOP | Graphics.LEFT, 1);
						if (seconds < 10) {
							// Single-digit seconds get a leading zero, so 7 is shown as 07.
							drawText(graphics, "0" + seconds, 159, 6, Graphics.TOP | Graphics.LEFT, 1);
						} else {
							drawText(graphics, Integer.toString(seconds), 159, 6, Graphics.TOP | Graphics.LEFT, 1);
						}
					}
				} else if (screen == 3) {
					drawHud(graphics);
				}
				break;
			}
			case 4:
				// Builds a fresh three-entry array each frame from pauseMenu; menuSelection marks the
				// highlighted entry.
				drawPopup(graphics, "pause", new String[] { menuLabels[pauseMenu[0]], menuLabels[pauseMenu[1]], menuLabels[pauseMenu[2]] }, menuSelection, 3);
				break;
			case 6:
				// Every menu page except the title draws the pitch image as its backdrop first.
				if (menuPage != 0) {
					graphics.drawImage(backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				switch (menuPage) {
					case 0:
						graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						// The two small animations step through four 12-pixel frames with
						// frameTicks. The row of spriteDrawers[1] chosen by menuSelection, 17 pixels per
						// row, shows the highlighted title entry.
						spriteDrawers[12].drawClipped(graphics, 88, 153, (int) (12 * (frameTicks % 4)), 0, 12, 7, Graphics.TOP | Graphics.HCENTER, 0);
						spriteDrawers[12].drawClipped(graphics, 88, 183, (int) (48 + 12 * (frameTicks % 4)), 0, 12, 7, Graphics.TOP | Graphics.HCENTER, 0);
						spriteDrawers[1].drawClipped(graphics, 88, 163, 0, menuSelection * 17, 99, 17, Graphics.TOP | Graphics.HCENTER, 0);
						break;
					case 1:
						drawBox(2, 23, 73, 129, 81, 10, 10, -1, graphics);
						drawBox(1, 24, 74, 127, 79, 10, 10, -16680193, graphics);
						spriteDrawers[1].drawClipped(graphics, 88, 14, 0, 51, 99, 17, Graphics.TOP | Graphics.HCENTER, 0);
						drawMenu(graphics, optionsMenu);
						break;
					case 2:
						graphics.setColor(-16484389);
						graphics.fillRect(0, 0, 176, 208);
						// deviceIndex 0 to 4 maps to icons 1, 4, 3, 0, 2; any other value leaves
						// only the background fill.
						switch (deviceIndex) {
							case 0:
								graphics.drawImage(controlImages[1], 3, 23, Graphics.TOP | Graphics.LEFT);
								break;
							case 1:
								graphics.drawImage(controlImages[4], 3, 23, Graphics.TOP | Graphics.LEFT);
								break;
							case 2:
								graphics.drawImage(controlImages[3], 3, 23, Graphics.TOP | Graphics.LEFT);
								break;
							case 3:
								graphics.drawImage(controlImages[0], 3, 23, Graphics.TOP | Graphics.LEFT);
								break;
							case 4:
								graphics.drawImage(controlImages[2], 3, 23, Graphics.TOP | Graphics.LEFT);
								break;
							default:
								break;
						}
						spriteDrawers[1].drawClipped(graphics, 88, 3, 0, 68, 99, 17, Graphics.TOP | Graphics.HCENTER, 0);
						break;
					case 3:
					case 6:
						drawBox(2, 7, 124, 162, 72, 10, 10, -1, graphics);
						drawBox(1, 8, 125, 160, 70, 10, 10, -16680193, graphics);
						graphics.setColor(-1);
						drawBox(2, 7, 80, 70, 31, 10, 10, -1, graphics);
						drawBox(2, 99, 80, 70, 31, 10, 10, -1, graphics);
						drawBox(2, 10, 51, 156, 27, 10, 10, -1, graphics);
						graphics.setColor(-10178561);
						drawBox(1, 8, 81, 68, 29, 10, 10, -10178561, graphics);
						drawBox(1, 100, 81, 68, 29, 10, 10, -10178561, graphics);
						drawBox(1, 11, 52, 154, 25, 10, 10, -10178561, graphics);
						graphics.setColor(-1);
						graphics.drawRect(80, 0, 15, 6);
						drawBox(2, 80, 27, 16, 84, 10, 10, -1, graphics);
						graphics.setColor(-16760065);
						drawBox(1, 81, 28, 14, 82, 10, 10, -16760065, graphics);
						graphics.fillRect(81, 0, 13, 6);
						// Pages 3 and 6 share the panel drawing. Page 6 adds the group table and
						// stops there; page 3 goes on to the team grid.
						if (friendlyMode || menuPage == 6) {
							spriteDrawers[22].draw(graphics, 88, 28, Graphics.TOP | Graphics.HCENTER, 0);
						}
						if (friendlyMode) {
							spriteDrawers[1].drawClipped(graphics, 88, 9, 0, 0, 99, 17, Graphics.TOP | Graphics.HCENTER, 0);
						} else if (cupMode) {
							spriteDrawers[1].drawClipped(graphics, 88, 9, 0, 34, 99, 17, Graphics.TOP | Graphics.HCENTER, 0);
						}
						drawText(graphics, teamNameTable[homeTeamIndex], 3, 37, Graphics.TOP | Graphics.LEFT, 1);
						spriteDrawers[10].drawClipped(graphics, 60, 35, 0, homeTeamIndex * 10, 14, 10, Graphics.TOP | Graphics.LEFT, 0);
						// Portraits come from a 480 by 66 sheet with 16 teams per row. Each team
						// has a 30-pixel slot holding two 15-pixel variants, and rows are 22
						// pixels tall. Team 20 with the variant flag set uses x 135 and y 22.
						drawBlockImage(graphics, 0, 28, 85, homeTeamIndex % 16 * 30 + (kitChoice != 2 && kitChoice != 3 ? 0 : 15), homeTeamIndex / 16 * 22, 15, 22, 0, 480, 66);
						drawText(graphics, "power", 14, 54, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "speed", 14, 62, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "reac.", 14, 70, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "1p", 60, 101, Graphics.TOP | Graphics.LEFT, 1);
						graphics.setColor(-16777104);
						graphics.drawRect(52, 55, 25, 5);
						graphics.drawRect(52, 63, 25, 5);
						graphics.drawRect(52, 71, 25, 5);
						graphics.setColor(-1);
						graphics.fillRect(53, 56, 23, 4);
						graphics.fillRect(53, 64, 23, 4);
						graphics.fillRect(53, 72, 23, 4);
						graphics.setColor(-165630);
						// The bar widths are the derived averages minus fixed bases. Only the
						// outline fixes the 23-pixel track; the values themselves are not clamped
						// here.
						graphics.fillRect(53, 56, homePowerAverage - 53, 4);
						graphics.fillRect(53, 64, homeSpeedAverage - 57, 4);
						graphics.fillRect(53, 72, homeReactionAverage - 57, 4);
						// The second team's panel shows on page 6, or on page 3 when the CPU side
						// is being chosen and cupMode is off.
						if (menuPage == 6 || (!cupMode && isCpuControl)) {
							drawText(graphics, "power", 162, 54, Graphics.TOP | Graphics.RIGHT, 1);
							drawText(graphics, "speed", 162, 62, Graphics.TOP | Graphics.RIGHT, 1);
							drawText(graphics, "reac.", 162, 70, Graphics.TOP | Graphics.RIGHT, 1);
							drawText(graphics, "cpu", 103, 101, Graphics.TOP | Graphics.LEFT, 1);
							spriteDrawers[10].drawClipped(graphics, 102, 35, 0, awayTeamIndex * 10, 14, 10, Graphics.TOP | Graphics.LEFT, 0);
							drawText(graphics, teamNameTable[awayTeamIndex], 173, 37, Graphics.TOP | Graphics.RIGHT, 1);
							drawBlockImage(graphics, 0, 136, 85, awayTeamIndex % 16 * 30 + (kitChoice != 1 && kitChoice != 3 ? 0 : 15), awayTeamIndex / 16 * 22, 15, 22, 0, 480, 66);
							graphics.setColor(-16777104);
							graphics.drawRect(101, 55, 25, 5);
							graphics.drawRect(101, 63, 25, 5);
							graphics.drawRect(101, 71, 25, 5);
							graphics.setColor(-1);
							graphics.fillRect(102, 56, 23, 4);
							graphics.fillRect(102, 64, 23, 4);
							graphics.fillRect(102, 72, 23, 4);
							graphics.setColor(-165630);
							graphics.fillRect(102, 56, awayPowerAverage - 53, 4);
							graphics.fillRect(102, 64, awaySpeedAverage - 57, 4);
							graphics.fillRect(102, 72, awayReactionAverage - 57, 4);
						}
						if (menuPage == 6) {
							// The random-group hint blinks four frames out of eight, and only
							// while cupStep is below 2.
							if (cupStep < 2 && blinkCounter % 8 < 4) {
								drawText(graphics, "press 3 for random group", 88, 114, Graphics.TOP | Graphics.HCENTER, 0);
							}
							spriteDrawers[11].draw(graphics, 67, 130, Graphics.TOP | Graphics.LEFT, 0);
							graphics.setColor(-2031617);
							graphics.fillRect(84, 143, 79, 48);
							graphics.fillRect(68, 144, 15, 47);
							graphics.setColor(-16777216);
							for (int k = 0; k < 5; k++) {
								graphics.drawLine(67, 143 + 12 * k, 163, 143 + 12 * k);
							}
							for (int k = 0; k < 7; k++) {
								graphics.drawLine(67 + k * 16, 143, 67 + k * 16, 191);
							}
							// Four table rows: the first two use style 0 and the rest style 1.
							// After the draw order is settled, the table row is mapped through
							// groupRanking.
							for (byte row = 0; row < 4; row++) {
								byte lineup = row;
								int shade = 1;
								if (row < 2) {
									shade = 0;
								}
								if (cupStep > 1) {
									lineup = groupRanking[row][0];
								}
								drawText(graphics, teamNameTable[groupTeams[lineup]], 10, 146 + 12 * row, Graphics.TOP | Graphics.LEFT, shade);
								drawText(graphics, Integer.toString(groupStats[lineup]), 72, 146 + 12 * row, Graphics.TOP | Graphics.LEFT, shade);
								// Columns 1 to 5 come from groupStats at lineup + 4 * stat and are
								// drawn 16 pixels apart from x 89.
								for (byte stat = 1; stat < 6; stat++) {
									if (groupStats[lineup + stat * 4] < 10) {
										drawText(graphics, Integer.toString(groupStats[lineup + stat * 4]), 73 + stat * 16, 146 + 12 * row, Graphics.TOP | Graphics.LEFT, 1);
									} else {
										drawText(graphics, Integer.toString(groupStats[lineup + stat * 4]), 73 + stat * 16, 146 + 12 * row, Graphics.TOP | Graphics.LEFT, 1);
									}
								}
							}
							break;
						}
						// The grid highlight blinks three frames out of six. In the full grid,
						// team 13 is column 3, row 1, giving a box at 69, 146. In nationalTeamsShown, team
						// 32 gives column 16, so x is -292 + 304 = 12, the first cell of that
						// grid.
						if (blinkCounter % 6 < 3) {
							graphics.setColor(-1064933);
							if (!nationalTeamsShown) {
								graphics.drawRect(12 + cursorTeam / 4 * 19, 132 + cursorTeam % 4 * 14, 17, 13);
							} else {
								graphics.drawRect(-292 + cursorTeam / 2 * 19, 146 + cursorTeam % 2 * 14, 17, 13);
							}
						}
						graphics.setColor(-16777216);
						// Reset only after the highlight was drawn, so the box shows whatever
						// cursorTeam held at draw time; from here it follows homeTeamIndex, or awayTeamIndex
						// when isCpuControl is set.
						if (!isCpuControl) {
							cursorTeam = homeTeamIndex;
						} else {
							cursorTeam = awayTeamIndex;
						}
						if (!nationalTeamsShown) {
							for (int col = 0; col < 8; col++) {
								for (int row = 0; row < 4; row++) {
									graphics.fillRect(15 + col * 19, 135 + row * 14, 14, 10);
									spriteDrawers[10].drawClipped(graphics, 14 + col * 19, 134 + row * 14, 0, (row + col * 4) * 10, 14, 10, Graphics.TOP | Graphics.LEFT, 0);
								}
							}
						} else {
							for (int col = 0; col < 8; col++) {
								for (int row = 0; row < 2; row++) {
									graphics.fillRect(15 + col * 19, 149 + row * 14, 14, 10);
									spriteDrawers[10].drawClipped(graphics, 14 + col * 19, 148 + row * 14, 0, 320 + (row + col * 2) * 10, 14, 10, Graphics.TOP | Graphics.LEFT, 0);
								}
							}
						}
						// The first hint shows while blinkCounter is under 15; after that the hint
						// names the other grid that key 1 switches to.
						if (blinkCounter < 15) {
							drawText(graphics, "press 3 to see players", 88, 114, Graphics.TOP | Graphics.HCENTER, 0);
						} else if (!nationalTeamsShown) {
							drawText(graphics, "press 1 for clubs", 88, 114, Graphics.TOP | Graphics.HCENTER, 0);
						} else {
							drawText(graphics, "press 1 for national teams", 88, 114, Graphics.TOP | Graphics.HCENTER, 0);
						}
						break;
					case 4: {
						drawBox(2, 99, 46, 76, 150, 10, 10, -1, graphics);
						drawBox(2, 2, 112, 94, 84, 10, 10, -1, graphics);
						drawBox(2, 2, 46, 75, 62, 10, 10, -1, graphics);
						drawBox(1, 100, 47, 74, 148, 10, 10, -16680193, graphics);
						drawBox(1, 3, 113, 92, 82, 10, 10, -10178561, graphics);
						drawBox(1, 3, 47, 73, 60, 10, 10, -10178561, graphics);
						graphics.setColor(-1);
						drawBox(2, 80, 27, 16, 81, 10, 10, -1, graphics);
						graphics.drawRect(80, 0, 15, 6);
						graphics.setColor(-16760065);
						drawBox(1, 81, 28, 14, 79, 10, 10, -16760065, graphics);
						graphics.fillRect(81, 0, 13, 6);
						spriteDrawers[23].draw(graphics, 13, 69, Graphics.TOP | Graphics.LEFT, 0);
						// The dot for the highlighted lineup slot blinks eight frames out of
						// sixteen.
						if (blinkCounter % 16 < 8) {
							graphics.setColor(-65536);
							graphics.fillRect(lineupCoords[lineupRow * 2], lineupCoords[lineupRow * 2 + 1], 2, 2);
						}
						spriteDrawers[1].drawClipped(graphics, 88, 9, 0, 119, 99, 17, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, teamNameTable[cursorTeam], 22, 51, Graphics.TOP | Graphics.LEFT, 1);
						spriteDrawers[10].drawClipped(graphics, 5, 49, 0, 10 * cursorTeam, 14, 10, Graphics.TOP | Graphics.LEFT, 0);
						if (isCpuControl) {
							drawText(graphics, "cpu", 152, 68, Graphics.TOP | Graphics.LEFT, 1);
							drawBlockImage(graphics, 0, 121, 53, awayTeamIndex % 16 * 30 + (kitChoice != 2 && kitChoice != 3 ? 0 : 15), awayTeamIndex / 16 * 22, 15, 22, 0, 480, 66);
						} else {
							drawText(graphics, "1p", 152, 68, Graphics.TOP | Graphics.LEFT, 1);
							drawBlockImage(graphics, 0, 121, 53, homeTeamIndex % 16 * 30 + (kitChoice != 2 && kitChoice != 3 ? 0 : 15), homeTeamIndex / 16 * 22, 15, 22, 0, 480, 66);
						}
						// The lineup list reads players 0 to 10, or 11 to 21 for the CPU side. sel
						// is the absolute index whose three bars are drawn below.
						int base = 0;
						if (isCpuControl) {
							base = 11;
						}
						int sel = base + lineupRow;
						for (int k = 0; k < 11; k++) {
							int nameIdx = players[k + base].nameIndex;
							if (k == lineupRow) {
								// The highlighted row is drawn twice, one pixel apart in two
								// styles, to give it a shadow.
								drawText(graphics, playerNameTable[nameIdx], 103, 85 + 10 * k, Graphics.TOP | Graphics.LEFT, 1);
								drawText(graphics, playerNameTable[nameIdx], 102, 84 + 10 * k, Graphics.TOP | Graphics.LEFT, 0);
								drawText(graphics, positionCodes[k], 159, 85 + 10 * k, Graphics.TOP | Graphics.LEFT, 1);
								drawText(graphics, positionCodes[k], 158, 84 + 10 * k, Graphics.TOP | Graphics.LEFT, 0);
							} else {
								drawText(graphics, playerNameTable[nameIdx], 102, 84 + 10 * k, Graphics.TOP | Graphics.LEFT, 1);
								drawText(graphics, positionCodes[k], 158, 84 + 10 * k, Graphics.TOP | Graphics.LEFT, 1);
							}
						}
						drawText(graphics, "power", 5, 120, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "speed", 5, 144, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "reaction", 5, 168, Graphics.TOP | Graphics.LEFT, 1);
						graphics.setColor(-16777104);
						graphics.drawRect(14, 129, 75, 7);
						graphics.drawRect(14, 153, 75, 7);
						graphics.drawRect(14, 177, 75, 7);
						graphics.setColor(-1);
						graphics.fillRect(15, 130, 74, 6);
						graphics.fillRect(15, 154, 74, 6);
						graphics.fillRect(15, 178, 74, 6);
						graphics.setColor(-165630);
						// Bar widths are the player's powerRating, speedRating and reactionRating minus 20,
						// so a value of 50 fills 30 pixels.
						graphics.fillRect(15, 130, players[sel].powerRating - 20, 6);
						graphics.fillRect(15, 154, players[sel].speedRating - 20, 6);
						graphics.fillRect(15, 178, players[sel].reactionRating - 20, 6);
						break;
					}
					case 5:
						drawBox(2, 23, 73, 129, 64, 10, 10, -1, graphics);
						drawBox(1, 24, 74, 127, 62, 10, 10, -16680193, graphics);
						spriteDrawers[1].drawClipped(graphics, 88, 14, 0, 34, 99, 17, Graphics.TOP | Graphics.HCENTER, 0);
						// Written every frame before drawMenu reads it, so the first cup entry
						// always matches the current cupStep.
						if (cupStep == 0) {
							cupMenu[0] = 1;
						} else {
							cupMenu[0] = 2;
						}
						drawMenu(graphics, cupMenu);
						break;
					case 7:
						graphics.setColor(-16777216);
						graphics.fillRect(0, 0, 176, 16);
						drawText(graphics, "sunvale cup", 88, 4, Graphics.TOP | Graphics.HCENTER, 0);
						// The bracket shows 8, 4, 2 and 1 flags from one of two halves, chosen by
						// bracketHalf. The blinking triangle points right in half 0 and left in
						// half 1, and changes colour when blinkCounter reaches 15.
						for (byte idx = 0; idx < 8; idx++) {
							spriteDrawers[10].drawClipped(graphics, 10 + idx * 20, 25, 0, 10 * lastSixteenTeams[idx + 8 * bracketHalf], 14, 10, Graphics.TOP | Graphics.LEFT, 0);
						}
						for (byte idx = 0; idx < 4; idx++) {
							spriteDrawers[10].drawClipped(graphics, 20 + idx * 40, 60, 0, 10 * quarterFinalTeams[idx + 4 * bracketHalf], 14, 10, Graphics.TOP | Graphics.LEFT, 0);
						}
						for (byte idx = 0; idx < 2; idx++) {
							spriteDrawers[10].drawClipped(graphics, 40 + idx * 80, 95, 0, 10 * semiFinalTeams[idx + 2 * bracketHalf], 14, 10, Graphics.TOP | Graphics.LEFT, 0);
						}
						spriteDrawers[10].drawClipped(graphics, 80, 130, 0, 10 * finalTeams[bracketHalf], 14, 10, Graphics.TOP | Graphics.LEFT, 0);
						graphics.setColor(-16580477);
						if (bracketHalf == 0) {
							if (blinkCounter < 15) {
								drawTriangle(1, 147, 144, 153, 150, 147, 156, -16777216);
							} else {
								drawTriangle(1, 147, 144, 153, 150, 147, 156, -256);
							}
						} else if (blinkCounter < 15) {
							drawTriangle(1, 27, 144, 21, 150, 27, 156, -16777216);
						} else {
							drawTriangle(1, 27, 144, 21, 150, 27, 156, -256);
						}
						graphics.setColor(-16776321);
						graphics.fillRect(0, 173, 176, 35);
						break;
					case 8:
						// The credit lines scroll up 2 pixels per frame from creditsY and wrap to
						// 208 once below -100. The clip is then cut to the top 75 rows so the
						// banner redraws over any lines that have scrolled there.
						drawText(graphics, "sunvale team", 88, creditsY, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "game design", 88, creditsY + 30, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "jonas brekke", 88, creditsY + 45, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "developper", 88, creditsY + 65, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "paul lindqvist", 88, creditsY + 80, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "graphist", 88, creditsY + 100, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "marta solberg", 88, creditsY + 115, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "hugo ferreira", 88, creditsY + 125, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "sound design", 88, creditsY + 145, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "elsa nyholm", 88, creditsY + 160, Graphics.TOP | Graphics.HCENTER, 1);
						graphics.setClip(0, 0, 176, 208);
						graphics.clipRect(0, 0, 176, 75);
						graphics.drawImage(backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
						spriteDrawers[13].draw(graphics, 20, 8, Graphics.TOP | Graphics.HCENTER, 0);
						spriteDrawers[13].draw(graphics, 156, 8, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "congratulations", 88, 10, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "you are awarded", 88, 30, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "the", 88, 45, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "sunvale cup", 88, 60, Graphics.TOP | Graphics.HCENTER, 0);
						creditsY -= 2;
						if (creditsY < -100) {
							creditsY = 208;
						}
						break;
					default:
						break;
				}
				break;
			case 7:
				// Penalty screen, drawn in layers: backdrop, ball, keeper, key target, shooter,
				// marks, then the mode-specific overlay.
				spriteDrawers[18].draw(graphics, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
				if (penaltyPhase != 4) {
					if (!isConfirmed) {
						// Before confirmation the ball is drawn under the keeper; after
						// confirmation it is drawn over it, blinking between two 9-pixel columns.
						spriteDrawers[8].drawClipped(graphics, ballPosX, ballPosY + 2, 0, 9 * ballFrame, 9, 9, Graphics.TOP | Graphics.HCENTER, 0);
					}
					// shotSlot maps to a keypad grid: remainder 1 is the left column at 28,
					// remainder 0 the right column at 145, and the rest the middle. Keys below 4
					// use y 54, the others y 91, so key 6 gives 145, 91.
					if (hitPost && (flightStep == flightSteps - 1 || flightStep == flightSteps)) {
						int x = 87;
						if (shotSlot % 3 == 1) {
							x = 28;
						} else if (shotSlot % 3 == 0) {
							x = 145;
						}
						int y;
						if (shotSlot < 4) {
							y = 54;
						} else {
							y = 91;
						}
						spriteDrawers[20].draw(graphics, x, y, Graphics.TOP | Graphics.HCENTER, 0);
					}
					// The keeper frame comes from keeperFrame in 40-pixel cells: column is
					// direction / 4 and row is direction % 4, so 6 gives column 1, row 2.
					spriteDrawers[19].drawClipped(graphics, keeperX, keeperY, 40 * (keeperFrame / 4), 40 * (keeperFrame % 4), 40, 40, Graphics.TOP | Graphics.HCENTER, 0);
					if ((flightStep == flightSteps - 1 || flightStep == flightSteps) && keeperSlot == shotSlot && (flightSteps == 6 || keeperSlot == 5)) {
						spriteDrawers[20].draw(graphics, ballPosX, ballPosY, Graphics.TOP | Graphics.HCENTER, 0);
					}
					if (isConfirmed) {
						spriteDrawers[8].drawClipped(graphics, ballPosX, ballPosY + 2, blinkFrame % 2 * 9, 9 * ballFrame, 9, 9, Graphics.TOP | Graphics.HCENTER, 0);
					}
					// Both branches set i to takerIndex; it indexes players only for the sheet
					// drawing path below.
					int i;
					if (!isCpuControl) {
						drawText(graphics, playerNameTable[homeTakerBase + takerIndex], 20, 172, Graphics.TOP | Graphics.LEFT, 0);
						i = takerIndex;
					} else {
						drawText(graphics, playerNameTable[awayTakerBase + takerIndex], 20, 172, Graphics.TOP | Graphics.LEFT, 1);
						i = takerIndex;
					}
					switch (renderMode) {
						case 0:
						case 2:
						case 3: {
							short[] yC1;
							if (isCpuControl) {
								yC1 = awayPalette;
								applyRow(yC1, awayTeamIndex);
							} else {
								yC1 = homePalette;
								applyRow(yC1, homeTeamIndex);
							}
							drawPixelData(graphics, yC1, kickerX, kickerY, kickerFrame * 1280, 1280, 20, 0);
							break;
						}
						case 1:
						case 4: {
							int srcX = 0;
							int srcY = kickerFrame * 64;
							drawBlockImage(graphics, findFrame(players[i].appearanceA, players[i].appearanceB, !isCpuControl ? homeTeamIndex : awayTeamIndex) + (!isCpuControl ? 1 : 12), kickerX, kickerY, srcX, srcY, 40, 64, 0, 40, 640);
							break;
						}
						default:
							break;
					}
					// Marks alternate between two columns: even entries at x 150 and odd entries
					// at x 160 on the same row. Entry 3 therefore lands at 160, 141.
					for (byte idx = 0; idx < shootoutTally[0]; idx++) {
						if (idx % 2 == 0) {
							spriteDrawers[0].drawClipped(graphics, 150, 131 + idx * 5, 8 * (shootoutMarks[idx] - 1), 0, 8, 8, Graphics.TOP | Graphics.LEFT, 0);
						} else {
							spriteDrawers[0].drawClipped(graphics, 160, 131 + (idx - 1) * 5, 8 * (shootoutMarks[idx] - 1), 0, 8, 8, Graphics.TOP | Graphics.LEFT, 0);
						}
					}
				}
				// Mode 1 draws the aim cursor for the human side. When that does not apply and
				// keeperSlot is 5, it falls through to draw the target marks like mode 0.
				switch (penaltyPhase) {
					case 1:
						if (!isCpuControl && !isConfirmed) {
							// The cursor column is (shotSlot - 1) % 3 and the row is shotSlot
							// >> 2. shotPower lifts it and picks the 28-pixel frame; key 5 with
							// power 2 gives 86, 90.
							spriteDrawers[17].drawClipped(graphics, 36 + 50 * ((shotSlot - 1) % 3), 66 - shotPower + 26 * (shotSlot >> 2), 0, 28 * shotPower, 28, 28, Graphics.TOP | Graphics.HCENTER, 0);
							break;
						}
						if (keeperSlot != 5) {
							break;
						}
						// falls through to draw the target marks
					case 0:
						if (!isConfirmed && blinkFrame % 8 < 4) {
							spriteDrawers[21].drawClipped(graphics, 32, 67, 0, 0, 11, 14, Graphics.TOP | Graphics.LEFT, 0);
							spriteDrawers[21].drawClipped(graphics, 81, 67, 11, 0, 11, 14, Graphics.TOP | Graphics.LEFT, 0);
							spriteDrawers[21].drawClipped(graphics, 130, 67, 22, 0, 11, 14, Graphics.TOP | Graphics.LEFT, 0);
							spriteDrawers[21].drawClipped(graphics, 32, 92, 33, 0, 11, 14, Graphics.TOP | Graphics.LEFT, 0);
							spriteDrawers[21].drawClipped(graphics, 130, 92, 44, 0, 11, 14, Graphics.TOP | Graphics.LEFT, 0);
						}
						break;
					case 4:
						graphics.setColor(-16777104);
						graphics.drawRect(50, 66, 76, 76);
						graphics.setColor(-16731905);
						graphics.fillRect(51, 67, 74, 74);
						// The higher score's name and number take style 0; on a tie, the second
						// side gets style 0.
						if (shootoutTally[1] > shootoutTally[2]) {
							drawText(graphics, teamNameTable[homeTeamIndex], 88, 77, Graphics.TOP | Graphics.HCENTER, 0);
							drawText(graphics, teamNameTable[awayTeamIndex], 88, 124, Graphics.TOP | Graphics.HCENTER, 1);
							drawText(graphics, Integer.toString(shootoutTally[1]), 88, 91, Graphics.TOP | Graphics.HCENTER, 0);
							drawText(graphics, Integer.toString(shootoutTally[2]), 88, 110, Graphics.TOP | Graphics.HCENTER, 1);
						} else {
							drawText(graphics, teamNameTable[homeTeamIndex], 88, 77, Graphics.TOP | Graphics.HCENTER, 1);
							drawText(graphics, teamNameTable[awayTeamIndex], 88, 124, Graphics.TOP | Graphics.HCENTER, 0);
							drawText(graphics, Integer.toString(shootoutTally[1]), 88, 91, Graphics.TOP | Graphics.HCENTER, 1);
							drawText(graphics, Integer.toString(shootoutTally[2]), 88, 110, Graphics.TOP | Graphics.HCENTER, 0);
						}
						for (byte idx = 0; idx < shootoutTally[0]; idx++) {
							if (idx % 2 == 0) {
								spriteDrawers[0].drawClipped(graphics, 150, 131 + idx * 5, 8 * (shootoutMarks[idx] - 1), 0, 8, 8, Graphics.TOP | Graphics.LEFT, 0);
							} else {
								spriteDrawers[0].drawClipped(graphics, 160, 131 + (idx - 1) * 5, 8 * (shootoutMarks[idx] - 1), 0, 8, 8, Graphics.TOP | Graphics.LEFT, 0);
							}
						}
						break;
					default:
						break;
				}
				// The human shot power meter fills 8 pixels per shotPower from the bottom of a
				// 41-pixel frame.
				if (!isCpuControl && penaltyPhase < 2 && !isConfirmed) {
					graphics.setColor(-16777104);
					graphics.drawRect(4, 134, 6, 41);
					graphics.setColor(-16776992);
					graphics.fillRect(5, 175 - shotPower * 8, 5, shotPower * 8);
				}
				// Drawn last so the overlay sits above every other penalty layer.
				drawFlash(graphics);
				break;
			case 8:
				graphics.setColor(-16731905);
				graphics.fillRect(0, 0, 176, 208);
				graphics.setColor(-16776321);
				// Tutorial page 4 only has a header strip; the other pages add the split layout
				// with the striped right-hand panel.
				if (tipPage == 4) {
					graphics.fillRect(0, 0, 176, 18);
				} else {
					graphics.fillRect(0, 0, 87, 22);
					graphics.setColor(-16777216);
					graphics.fillRect(87, 0, 3, 170);
					graphics.fillRect(0, 170, 176, 3);
					graphics.setColor(-12466133);
					graphics.fillRect(90, 0, 86, 40);
					graphics.setColor(-9967344);
					graphics.fillRect(90, 40, 86, 40);
					graphics.setColor(-12466133);
					graphics.fillRect(90, 80, 86, 40);
					graphics.setColor(-9967344);
					graphics.fillRect(90, 120, 86, 40);
					graphics.setColor(-12466133);
					graphics.fillRect(90, 160, 86, 10);
				}
				graphics.setColor(-16776321);
				graphics.fillRect(0, 173, 176, 35);
				// Tutorial pages 0 to 8 each pair instructions with a small scene. Every scene
				// figure goes through the same renderMode split as the match, so both sprite paths
				// must keep matching frames.
				switch (tipPage) {
					case 0:
						drawText(graphics, "pass", 44, 8, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "pass", 43, 8, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "see the", 5, 50, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "white hand ?", 5, 65, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "press 5", 5, 80, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "to pass !", 5, 95, Graphics.TOP | Graphics.LEFT, 1);
						spriteDrawers[14].drawClipped(graphics, 162, 138, 88, 0, 19, 10, Graphics.TOP | Graphics.HCENTER, 0);
						spriteDrawers[4].drawClipped(graphics, 148, 123, 0, 0, 12, 12, Graphics.TOP | Graphics.LEFT, 0);
						switch (renderMode) {
							case 0:
							case 2:
							case 3:
								drawPixelData(graphics, homePalette, 110, 65, 6336, 288, 20, 0);
								drawPixelData(graphics, homePalette, 150, 120, 5472, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawBlockImage(graphics, 1, 110, 65, 144, 48, 24, 24, 0, 192, 408);
								drawBlockImage(graphics, 1, 150, 120, 72, 48, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						spriteDrawers[14].drawClipped(graphics, 118, 53, 44, 0, 11, 12, Graphics.TOP | Graphics.LEFT, 0);
						break;
					case 1:
						drawText(graphics, "shoot", 44, 8, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "shoot", 43, 8, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "see yellow", 5, 45, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "arrow ?", 5, 60, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "press 8", 5, 75, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "to shoot", 5, 90, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "in this", 5, 105, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "direction !", 5, 120, Graphics.TOP | Graphics.LEFT, 1);
						graphics.setColor(-1);
						spriteDrawers[3].drawClipped(graphics, 90, 8, 5, 0, 102, 32, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[3].drawClipped(graphics, 90, 8, 108, 0, 90, 20, Graphics.TOP | Graphics.LEFT, 0);
						graphics.drawLine(90, 40, 176, 40);
						graphics.drawLine(90, 65, 176, 65);
						graphics.drawLine(90, 118, 176, 118);
						graphics.fillRect(129, 94, 2, 2);
						graphics.drawArc(85, 42, 90, 90, 225, 90);
						spriteDrawers[6].drawClipped(graphics, 118, 30, 24, 216, 24, 24, Graphics.TOP | Graphics.LEFT, 0);
						drawTriangle(1, 157, 44, 160, 46, 154, 46, -256);
						drawTriangle(2, 157, 43, 161, 47, 153, 47, -16777216);
						spriteDrawers[16].drawClipped(graphics, 129, 80, 52, 0, 7, 5, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[4].drawClipped(graphics, 133, 68, 0, 0, 12, 12, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[14].drawClipped(graphics, 99, 118, 164, 0, 19, 10, Graphics.TOP | Graphics.HCENTER, 0);
						switch (renderMode) {
							case 0:
							case 2:
							case 3:
								drawPixelData(graphics, homePalette, 87, 100, 18720, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawBlockImage(graphics, 1, 87, 100, 24, 192, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						break;
					case 2:
						drawText(graphics, "slide", 44, 8, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "slide", 43, 8, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "press 5", 5, 75, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "to tackle !", 5, 90, Graphics.TOP | Graphics.LEFT, 1);
						graphics.setColor(-1);
						graphics.drawLine(173, 0, 173, 169);
						graphics.drawLine(90, 50, 173, 50);
						spriteDrawers[4].drawClipped(graphics, 117, 103, 0, 0, 12, 12, Graphics.TOP | Graphics.LEFT, 0);
						switch (renderMode) {
							case 0:
							case 2:
							case 3:
								drawPixelData(graphics, awayPalette, 120, 100, 7776, 288, 20, 0);
								spriteDrawers[14].drawClipped(graphics, 102, 100, 164, 0, 19, 10, Graphics.TOP | Graphics.HCENTER, 0);
								drawPixelData(graphics, homePalette, 90, 82, 31968, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawBlockImage(graphics, 1, 120, 100, 72, 72, 24, 24, 0, 192, 408);
								spriteDrawers[14].drawClipped(graphics, 102, 100, 164, 0, 19, 10, Graphics.TOP | Graphics.HCENTER, 0);
								drawBlockImage(graphics, 1, 90, 82, 168, 312, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						break;
					case 3:
						drawText(graphics, "center", 44, 8, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "center", 43, 8, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "on the", 5, 50, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "wings ", 5, 65, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "press 5", 5, 80, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "to center !", 5, 95, Graphics.TOP | Graphics.LEFT, 1);
						graphics.setColor(-1);
						graphics.drawLine(93, 8, 176, 8);
						graphics.drawLine(93, 8, 93, 169);
						graphics.drawArc(88, 3, 10, 10, 270, 90);
						spriteDrawers[14].drawClipped(graphics, 112, 88, 164, 0, 19, 10, Graphics.TOP | Graphics.HCENTER, 0);
						switch (renderMode) {
							case 0:
							case 2:
							case 3:
								drawPixelData(graphics, homePalette, 100, 70, 18432, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawBlockImage(graphics, 1, 100, 70, 0, 192, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						spriteDrawers[16].drawClipped(graphics, 155, 87, 52, 0, 7, 5, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[4].drawClipped(graphics, 160, 65, 0, 0, 12, 12, Graphics.TOP | Graphics.LEFT, 0);
						break;
					case 4:
						drawText(graphics, "difficulty", 88, 8, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "difficulty", 87, 8, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "for a real", 88, 45, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "challenge", 88, 60, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "change the", 88, 75, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "difficulty", 88, 90, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "in the", 88, 105, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "settings.", 88, 120, Graphics.TOP | Graphics.HCENTER, 1);
						break;
					case 5:
						drawText(graphics, "manual pass", 44, 8, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "manual pass", 43, 8, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "press 7 or 9", 5, 50, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "for manual", 5, 65, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "pass and", 5, 80, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "adjust power.", 5, 95, Graphics.TOP | Graphics.LEFT, 1);
						graphics.setColor(-1);
						graphics.drawLine(90, 80, 176, 80);
						spriteDrawers[14].drawClipped(graphics, 152, 44, 88, 0, 19, 10, Graphics.TOP | Graphics.HCENTER, 0);
						switch (renderMode) {
							case 0:
							case 2:
							case 3:
								drawPixelData(graphics, homePalette, 140, 26, 20160, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawBlockImage(graphics, 1, 140, 26, 144, 192, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						spriteDrawers[4].drawClipped(graphics, 144, 44, 0, 0, 12, 12, Graphics.TOP | Graphics.LEFT, 0);
						graphics.setColor(-16768784);
						graphics.drawRect(92, 80, 6, 41);
						graphics.setColor(-934117);
						graphics.fillRect(93, 89, 5, 32);
						break;
					case 6:
						drawText(graphics, "spin", 44, 8, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "spin", 43, 8, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "after a", 5, 45, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "manual pass", 5, 60, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "give the", 5, 75, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "ball spin", 5, 90, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "with left", 5, 105, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "or right.", 5, 120, Graphics.TOP | Graphics.LEFT, 1);
						graphics.setColor(-1);
						graphics.drawLine(90, 80, 176, 80);
						spriteDrawers[14].drawClipped(graphics, 152, 44, 164, 0, 19, 10, Graphics.TOP | Graphics.HCENTER, 0);
						switch (renderMode) {
							case 0:
							case 2:
							case 3:
								drawPixelData(graphics, homePalette, 140, 26, 6336, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawBlockImage(graphics, 1, 140, 26, 144, 48, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						spriteDrawers[16].drawClipped(graphics, 102, 138, 52, 0, 7, 5, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[4].drawClipped(graphics, 108, 115, 0, 0, 12, 12, Graphics.TOP | Graphics.LEFT, 0);
						break;
					case 7:
						drawText(graphics, "head", 44, 8, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "head", 43, 8, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "press 7", 5, 50, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "to head", 5, 65, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "a high", 5, 80, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "ball !", 5, 95, Graphics.TOP | Graphics.LEFT, 1);
						graphics.setColor(-1);
						spriteDrawers[3].drawClipped(graphics, 90, 8, 5, 0, 102, 32, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[3].drawClipped(graphics, 90, 8, 108, 0, 90, 20, Graphics.TOP | Graphics.LEFT, 0);
						graphics.drawLine(90, 40, 176, 40);
						graphics.drawLine(90, 65, 176, 65);
						graphics.drawLine(90, 118, 176, 118);
						graphics.fillRect(129, 94, 2, 2);
						graphics.drawArc(85, 42, 90, 90, 225, 90);
						spriteDrawers[6].drawClipped(graphics, 130, 30, 24, 120, 24, 24, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[16].drawClipped(graphics, 113, 58, 52, 0, 7, 5, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[4].drawClipped(graphics, 115, 48, 0, 0, 12, 12, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[14].drawClipped(graphics, 150, 88, 164, 0, 19, 10, Graphics.TOP | Graphics.HCENTER, 0);
						switch (renderMode) {
							case 0:
							case 2:
							case 3:
								drawPixelData(graphics, homePalette, 138, 70, 28512, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawBlockImage(graphics, 1, 138, 70, 72, 288, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						break;
					case 8:
						drawText(graphics, "volley", 44, 8, Graphics.TOP | Graphics.HCENTER, 0);
						drawText(graphics, "volley", 43, 8, Graphics.TOP | Graphics.HCENTER, 1);
						drawText(graphics, "press 8 to", 5, 50, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "strike a ", 5, 65, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "high ball", 5, 80, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "on the", 5, 95, Graphics.TOP | Graphics.LEFT, 1);
						drawText(graphics, "volley !", 5, 110, Graphics.TOP | Graphics.LEFT, 1);
						graphics.setColor(-1);
						spriteDrawers[3].drawClipped(graphics, 90, 8, 5, 0, 102, 32, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[3].drawClipped(graphics, 90, 8, 108, 0, 90, 20, Graphics.TOP | Graphics.LEFT, 0);
						graphics.drawLine(90, 40, 176, 40);
						graphics.drawLine(90, 65, 176, 65);
						graphics.drawLine(90, 118, 176, 118);
						graphics.fillRect(129, 94, 2, 2);
						graphics.drawArc(85, 42, 90, 90, 225, 90);
						spriteDrawers[6].drawClipped(graphics, 115, 30, 24, 72, 24, 24, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[16].drawClipped(graphics, 141, 95, 52, 0, 7, 5, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[4].drawClipped(graphics, 143, 80, 0, 0, 12, 12, Graphics.TOP | Graphics.LEFT, 0);
						spriteDrawers[14].drawClipped(graphics, 135, 114, 164, 0, 19, 10, Graphics.TOP | Graphics.HCENTER, 0);
						switch (renderMode) {
							case 0:
							case 2:
							case 3:
								drawPixelData(graphics, homePalette, 125, 100, 27360, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawBlockImage(graphics, 1, 125, 100, 168, 264, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			case 9:
				if (splashImage != null) {
					graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				// Both teams' names and portraits, with the alternate-column choice driven by
				// kitChoice as on the selection screens.
				drawText(graphics, teamNameTable[homeTeamIndex], 5, 167, Graphics.TOP | Graphics.LEFT, 1);
				drawBlockImage(graphics, 0, 65, 161, homeTeamIndex % 16 * 30 + (kitChoice != 2 && kitChoice != 3 ? 0 : 15), homeTeamIndex / 16 * 22, 15, 22, 0, 480, 66);
				drawText(graphics, teamNameTable[awayTeamIndex], 170, 167, Graphics.TOP | Graphics.RIGHT, 1);
				drawBlockImage(graphics, 0, 95, 161, awayTeamIndex % 16 * 30 + (kitChoice != 1 && kitChoice != 3 ? 0 : 15), awayTeamIndex / 16 * 22, 15, 22, 0, 480, 66);
				graphics.setColor(5810175);
				graphics.fillRect(50, 193, 87, 13);
				// The colour-change hint blinks eight frames out of sixteen.
				if (frameTicks % 16 < 8) {
					drawText(graphics, "press 3 to change colors", 88, 195, Graphics.TOP | Graphics.HCENTER, 0);
				}
				break;
			case 10:
				// An anchor of 0 is treated by MIDP as TOP|LEFT, so this matches the other
				// backdrop draws.
				graphics.drawImage(backdropImage, 0, 0, 0);
				drawBox(2, 23, 73, 129, 108, 10, 10, -1, graphics);
				drawBox(1, 24, 74, 127, 106, 10, 10, -16680193, graphics);
				spriteDrawers[1].drawClipped(graphics, 88, 14, 0, 102, 94, 17, Graphics.TOP | Graphics.HCENTER, 0);
				drawMenu(graphics, difficultyMenu);
				break;
			default:
				break;
		}
		// frame pacing: heavier layouts and the penalty screen run at a lower frame rate
		long delay = 0L;
		// The target frame period is 1000 / (16 - delay) ms. renderMode 0 and 3 give 62 ms, 1
		// gives 71, 2 gives 83 and 4 gives 90. The penalty screen overrides all of these with 100
		// ms.
		switch (renderMode) {
			case 1:
				delay = 2L;
				break;
			case 2:
				delay = 4L;
				break;
			case 4:
				delay = 5L;
				break;
			default:
				break;
		}
		if (screen == 7) {
			delay = 6L;
		}
		// Time already spent since frameStartTime is subtracted; a frame that ran longer than its
		// period skips the sleep entirely.
		long sleepMs = 1000 / (16 - delay) + frameStartTime - System.currentTimeMillis();
		if (sleepMs > 0) {
			try {
				// An interrupted or failed sleep is ignored and only shortens this frame.
				Thread.sleep(sleepMs);
			} catch (Exception _ex) {
			}
		}
		// Cleared only at the end, after the sleep, so repaints requested during the sleep are
		// also skipped.
		painting = false;
	}

    // ======================================================================
    // Loading, menus and the match display
    // ======================================================================
    /*
     * Runs the menus, loading and on-screen match display of a football cup game on a full-screen
     * canvas. loadStep is called once per resource and uses loadStage to decide what follows a
     * finished load. A loadStage of 3 ends in startShootout, which resets match bookkeeping. updateMenu
     * is a state machine keyed on menuPage. It acts only when confirmPressed is 1 and moves between states
     * by cursor row, calling resetCursor after each move. drawHud, drawMenu and drawPopup draw from
     * the same shared fields (screen, phase, cursor, pointerOffset, pointerFrame, banner positions), and
     * drawFlash overlays a striped transition whose progress stepFlash advances.
     */


   // Loads one resource per call; after 35 steps the current loading stage is finished.
   private void loadStep() {
      try {
         // If loadAssets throws, the increment is skipped and the catch below swallows the
         // error, so the same resource is retried on the next call.
         if (loadProgress >= 0) {
            loadAssets(loadProgress, loadStage);
            loadProgress++;
         }
         if (loadProgress == 35) {
            switch (loadStage) {
               case 0:
                  loadProgress = 0;
                  loadStage = 1;
                  // When skipMainMenu is set, the current screen and menuPage are left as they
                  // are instead of opening menu screen 6.
                  if (!skipMainMenu) {
                     screen = 6;
                     menuPage = 0;
                  }
                  shadowX = 0;
                  resetMatch(2);
                  break;
               case 1:
                  loadProgress = 0;
                  // A tipsOff of 0 means tips are shown, so the match opens on tips screen 8 at
                  // the first tip. Otherwise it goes straight to screen 3.
                  if (tipsOff == 0) {
                     randomValue = 0;
                     screen = 8;
                  } else {
                     screen = 3;
                  }
                  // Per-match counters are cleared here so that nothing carries over from a
                  // previous match into the new one. Phase 9 is the line-up panel in drawHud.
                  matchPhase = 9;
                  matchInitDone = 0;
                  homeKickingOff = true;
                  playerCount = 22;
                  shadowX = 0;
                  homeHasBall = true;
                  homeShots = 0;
                  awayShots = 0;
                  // Each of the ten slots is set to "0", the value at which drawHud's scorer list
                  // stops.
                  for (byte i = 0; i < 10; i++) {
                     scorerNames[i] = "0";
                  }
                  scorerCount = 0;
                  playFrames = 0;
                  homePossessionFrames = 0;
                  // The first match second is measured from the moment loading finished, not from
                  // the start of the load.
                  lastSecondMillis = System.currentTimeMillis();
                  break;
               // This stage is set by main menu row 1, which picks teams 0 and 1. The stage falls
               // back to 1 before the match starts.
               case 3:
                  loadProgress = 0;
                  loadStage = 1;
                  startShootout();
                  break;
               default:
                  break;
            }
         }
      } catch (Exception e) {}
   }

   /**
    * Returns to the top row with no pending press and snaps the pointer offset to 0. Every menu
    * transition calls this so that the press that caused it is not handled again by the new menu.
    */
   private void resetCursor() {
      menuSelection = 0;
      tallyAway = 0;
      confirmPressed = 0;
      pointerOffset = 0;
      shadowX = 0;
   }

   /**
    * Called every frame. blinkCounter cycles from 0 to 29.
    */
   private void updateMenu(Graphics graphics) {
      try {
         blinkCounter++;
         if (blinkCounter == 30) {
            blinkCounter = 0;
         }
         switch (menuPage) {
            case 0:
               // Row 0 starts a new cup and row 1 queues a load of team 0 against team 1. Rows 2
               // to 4 switch menuPage to 5, 1 and 2, and row 5 switches to screen 5.
               if (confirmPressed == 1) {
                  if (menuSelection == 0) {
                     friendlyMode = true;
                     cupStepCount = 0;
                     placePlayers();
                     nationalTeamsShown = false;
                     menuPage = 3;
                  } else if (menuSelection == 1) {
                     loadStage = 3;
                     homeTeamIndex = 0;
                     awayTeamIndex = 1;
                     screen = 1;
                  } else if (menuSelection == 2) {
                     menuPage = 5;
                  } else if (menuSelection == 3) {
                     menuPage = 1;
                  } else if (menuSelection == 4) {
                     menuPage = 2;
                  } else if (menuSelection == 5) {
                     screen = 5;
                  }
                  resetCursor();
               }
               break;
            case 1:
               // options: difficulty, match time, sound, tips, back
               if (confirmPressed == 1) {
                  // The press is cleared at once so that each press changes an option exactly
                  // once. Only the last row leaves menuPage 1.
                  confirmPressed = 0;
                  if (menuSelection == 0) {
                     // Cycles 1 to 5, so a press on 5 gives 1.
                     difficulty++;
                     if (difficulty > 5) {
                        difficulty = 1;
                     }
                     break;
                  }
                  if (menuSelection == 1) {
                     // Cycles 180, 300, 600 and back to 180. Any other value also becomes 180.
                     if (matchLength == 180) {
                        matchLength = 300;
                        break;
                     }
                     if (matchLength == 300) {
                        matchLength = 600;
                        break;
                     }
                     matchLength = 180;
                     break;
                  }
                  if (menuSelection == 2) {
                     // 1 - x swaps 0 and 1, so sound and tips are always either 0 or 1.
                     soundMuted = (byte) (1 - soundMuted);
                     if (soundMuted == 0) {
                        playSound(1);
                        break;
                     }
                     stopMusic();
                     break;
                  }
                  if (menuSelection == 3) {
                     tipsOff = (byte) (1 - tipsOff);
                     break;
                  }
                  menuPage = 0;
                  resetCursor();
                  // Settings are saved only when leaving through the back row, not on each change.
                  saveProgress();
               }
               break;
            // In a new cup a press opens screen 9. Otherwise, before the final, round 0 is first
            // advanced to round 1 with its opponent, and the state becomes 6. Once the final is
            // reached, the opponent is finalTeams[1] and the state becomes 7.
            case 3:
               computeAverages();
               if (confirmPressed == 1) {
                  resetCursor();
                  if (friendlyMode) {
                     screen = 9;
                     break;
                  }
                  if (!nationalTeamsShown) {
                     if (cupStep == 0) {
                        cupStep = 1;
                        shuffleGroupTeams();
                        awayTeamIndex = groupTeams[cupStep];
                        placePlayers();
                        confirmPressed = 0;
                     }
                     menuPage = 6;
                     break;
                  }
                  shuffleKnockoutTeams();
                  awayTeamIndex = lastSixteenTeams[1];
                  menuPage = 7;
               }
               break;
            // Row 2 returns to the main menu and resets the cup only if it is still at round 0.
            // Row 1 resets the cup and then continues like row 0. Continuing routes by round:
            // round 0 goes to the cup screen, rounds 1 to 3 go to state 6 with opponent
            // groupTeams[round], and round 4 and above go to state 7.
            case 5:
               if (confirmPressed == 1) {
                  if (menuSelection == 2) {
                     if (cupStep == 0) {
                        resetCup();
                     }
                     menuPage = 0;
                  } else {
                     if (menuSelection == 1) {
                        resetCup();
                     }
                     cupMode = true;
                     cupStepCount = cupStep;
                     if (cupStep == 0) {
                        nationalTeamsShown = false;
                        menuPage = 3;
                        placePlayers();
                     } else if (cupStep <= 3) {
                        menuPage = 6;
                        homeTeamIndex = groupTeams[0];
                        awayTeamIndex = groupTeams[cupStep];
                        rankGroup();
                        placePlayers();
                     } else if (cupStep >= 4) {
                        menuPage = 7;
                     }
                  }
                  resetCursor();
               }
               break;
            // Each press advances the cup and takes the new round's opponent. Clearing confirmPressed
            // without resetCursor keeps the menu in state 6.
            case 6:
               computeAverages();
               if (confirmPressed == 1) {
                  shuffleGroupTeams();
                  awayTeamIndex = groupTeams[cupStep];
                  placePlayers();
                  confirmPressed = 0;
               }
               break;
            default:
               break;
         }
         // Runs every frame whatever the state, so the pointer keeps sliding after a transition.
         animateCursor();
      } catch (Exception e) {}
   }

   // Slides the cursor offset towards the selected row and advances its frame.
   private final void animateCursor() {
      // Rows are 14 pixels apart, matching drawMenu's 83 + 14 * i. Moving 7 per frame takes two
      // frames per row: from row 0 to row 2 the offset goes 0, 7, 14, 21, 28.
      byte target = (byte) (14 * menuSelection);
      if (pointerOffset < target) {
         pointerOffset += 7;
      } else if (pointerOffset > target + 1) {
         pointerOffset -= 7;
      } else {
         pointerOffset = target;
      }
      if (pointerOffset < 0) {
         pointerOffset = 0;
      }
      // The cycle advances only once something sets it above 0. It then runs 1, 2, 3 and wraps to
      // 0, where it stays.
      if (pointerFrame > 0) {
         pointerFrame++;
      }
      if (pointerFrame >= 4) {
         pointerFrame = 0;
      }
   }

   /**
    * Subtracting the camera turns world coordinates into screen coordinates.
    */
   private void drawBall(Graphics graphics) {
      ballScreenX = (short) (ballPosX - cameraX);
      ballScreenY = (short) (ballPosY - cameraY);
      // Height picks the ball sprite row: below 6 gives row 0, 6 to 8 gives row 1, and 9 or more
      // gives row 2.
      if (ballHeight < 6) {
         ballFrame = 0;
      } else if (ballHeight < 9) {
         ballFrame = 1;
      } else {
         ballFrame = 2;
      }
      // The shadow moves left and down as the ball rises. At height 10 it is drawn at (x - 15, y +
      // 8), while the 12-pixel ball stays centred on (x, y) using column Enemy.ballRollFrame.
      spriteDrawers[16].drawClipped(graphics, ballScreenX - 5 - ballHeight, ballScreenY - 2 + ballHeight, 52, 0, 7, 5, Graphics.TOP | Graphics.LEFT, 0);
      spriteDrawers[4].drawClipped(graphics, ballScreenX - 6, ballScreenY - 6, Enemy.ballRollFrame * 12, ballFrame * 12, 12, 12,
            Graphics.TOP | Graphics.LEFT, 0);
   }

   private void drawHud(Graphics graphics) {
      try {
         // scale match ticks to a 90 minute clock
         matchSeconds = clockTicks * (5400 / matchLength);
         // The factor is 30 for 180, 18 for 300 and 9 for 600. For example, 100 ticks of a 180
         // match give 3000 seconds, which shows as 50:00.
         int minutes = matchSeconds / 60;
         int seconds = matchSeconds % 60;
         // Single-digit minutes are drawn further right so that their right edge stays near the
         // colon fixed at 155.
         if (minutes < 10) {
            drawText(graphics, Integer.toString(minutes), 148, 6, Graphics.TOP | Graphics.LEFT, 1);
         } else {
            drawText(graphics, Integer.toString(minutes), 141, 6, Graphics.TOP | Graphics.LEFT, 1);
         }
         // From 100 minutes on, the colon and seconds are not drawn.
         if (minutes < 100) {
            drawText(graphics, ":", 155, 6, Graphics.TOP | Graphics.LEFT, 1);
            if (seconds < 10) {
               drawText(graphics, "0" + seconds, 159, 6, Graphics.TOP | Graphics.LEFT, 1);
            } else {
               drawText(graphics, Integer.toString(seconds), 159, 6, Graphics.TOP | Graphics.LEFT, 1);
            }
         }
         // Flag rows are 10 pixels tall and chosen by team index.
         spriteDrawers[10].drawClipped(graphics, 2, 4, 0, homeTeamIndex * 10, 14, 10, Graphics.TOP | Graphics.LEFT, 0);
         spriteDrawers[10].drawClipped(graphics, 47, 4, 0, awayTeamIndex * 10, 14, 10, Graphics.TOP | Graphics.LEFT, 0);
         drawText(graphics, Integer.toString(homeGoals), 24, 6, Graphics.TOP | Graphics.HCENTER, 1);
         drawText(graphics, Integer.toString(awayGoals), 38, 6, Graphics.TOP | Graphics.HCENTER, 1);
         drawText(graphics, ".", 30, 4, Graphics.TOP | Graphics.LEFT, 1);
         // Anchor 20 is LEFT|TOP, 17 is HCENTER|TOP and 24 is RIGHT|TOP.
         switch (matchPhase) {
            // The banner rises 15 per frame and holds once it is at 50 or below. From phaseTimer
            // 12 it keeps rising off the screen. The charge marker is fixed at world point (196,
            // 328).
            case 4:
               upperBannerX = 88;
               if (phaseTimer < 12) {
                  if (bannerY > 50) {
                     bannerY -= 15;
                  }
               } else {
                  bannerY -= 15;
               }
               spriteDrawers[7].drawClipped(graphics, upperBannerX, bannerY, 101, 15, 88, 15, Graphics.TOP | Graphics.HCENTER, 0);
               if (homeKickingOff) {
                  spriteDrawers[14].drawClipped(graphics, 170 - cameraX + 26, 360 - cameraY - 32, 44, 0, 11, 12, Graphics.TOP | Graphics.HCENTER, 0);
               }
               break;
            // The first pair of flags found set decides the display. homeThrowIn/awayThrowIn slides
            // one banner in from the right to 88. homeGoalScored/awayGoalScored bobs a sprite between y 80
            // and 84. homeGoalKick/awayGoalKick and homeCorner/awayCorner each show a two-line banner.
            // Otherwise isHalfTime or isFullTime brings two banners in from opposite sides.
            case 5:
               if (!homeThrowIn && !awayThrowIn) {
                  if (!homeGoalScored && !awayGoalScored) {
                     if (!homeGoalKick && !awayGoalKick) {
                        if (!homeCorner && !awayCorner) {
                           if (isHalfTime) {
                              if (upperBannerX < 88) {
                                 upperBannerX += 15;
                              }
                              if (lowerBannerX > 88) {
                                 lowerBannerX -= 15;
                              }
                              spriteDrawers[7].drawClipped(graphics, upperBannerX, 90, 131, 0, 51, 15, Graphics.TOP | Graphics.HCENTER, 0);
                              spriteDrawers[7].drawClipped(graphics, lowerBannerX, 110, 77, 0, 48, 15, Graphics.TOP | Graphics.HCENTER, 0);
                              break;
                           }
                           if (isFullTime) {
                              if (upperBannerX < 88) {
                                 upperBannerX += 15;
                              }
                              if (lowerBannerX > 88) {
                                 lowerBannerX -= 15;
                              }
                              spriteDrawers[7].drawClipped(graphics, upperBannerX, 90, 0, 0, 71, 15, Graphics.TOP | Graphics.HCENTER, 0);
                              spriteDrawers[7].drawClipped(graphics, lowerBannerX, 110, 77, 0, 48, 15, Graphics.TOP | Graphics.HCENTER, 0);
                           }
                           break;
                        }
                        if (upperBannerX > 88) {
                           upperBannerX -= 15;
                        }
                        spriteDrawers[7].drawClipped(graphics, upperBannerX, 90, 115, 31, 77, 15, Graphics.TOP | Graphics.HCENTER, 0);
                        spriteDrawers[7].drawClipped(graphics, upperBannerX, 110, 62, 31, 49, 15, Graphics.TOP | Graphics.HCENTER, 0);
                        break;
                     }
                     if (upperBannerX > 88) {
                        upperBannerX -= 15;
                     }
                     spriteDrawers[7].drawClipped(graphics, upperBannerX, 90, 0, 31, 53, 15, Graphics.TOP | Graphics.HCENTER, 0);
                     spriteDrawers[7].drawClipped(graphics, upperBannerX, 110, 62, 31, 49, 15, Graphics.TOP | Graphics.HCENTER, 0);
                     break;
                  }
                  bannerY = 80 + 4 * (bobTimer % 2);
                  spriteDrawers[5].draw(graphics, 88, bannerY, Graphics.TOP | Graphics.HCENTER, 0);
                  break;
               }
               if (upperBannerX > 88) {
                  upperBannerX -= 15;
               }
               spriteDrawers[7].drawClipped(graphics, upperBannerX, 90, 0, 15, 96, 15, Graphics.TOP | Graphics.HCENTER, 0);
               break;
            // When phaseTimer is 1 the two banners slide apart until they leave the screen at 193
            // and -17. Otherwise both are parked centred at 88.
            case 6:
               if (phaseTimer == 1) {
                  if (upperBannerX < 193) {
                     upperBannerX += 15;
                  }
                  if (lowerBannerX > -17) {
                     lowerBannerX -= 15;
                  }
               } else {
                  upperBannerX = 88;
                  lowerBannerX = 88;
               }
               spriteDrawers[7].drawClipped(graphics, upperBannerX, 90, 131, 0, 51, 15, Graphics.TOP | Graphics.HCENTER, 0);
               spriteDrawers[7].drawClipped(graphics, lowerBannerX, 110, 77, 0, 48, 15, Graphics.TOP | Graphics.HCENTER, 0);
               break;
            // Draws the results panel. Page 0 shows the score, shots and possession, and any other
            // page shows the scorers.
            case 7:
            case 8:
               graphics.setColor(-16777216);
               graphics.drawRect(20, 25, 136, 158);
               directGraphics.fillPolygon(panelX, 0, panelY, 0, 4, -2013220609);
               if (resultsPage == 0) {
                  drawText(graphics, "results", 88, 40, Graphics.TOP | Graphics.HCENTER, 0);
                  drawText(graphics, teamNameTable[homeTeamIndex], 84, 55, Graphics.TOP | Graphics.RIGHT, 1);
                  drawText(graphics, "-", 88, 55, Graphics.TOP | Graphics.HCENTER, 1);
                  drawText(graphics, teamNameTable[awayTeamIndex], 93, 55, Graphics.TOP | Graphics.LEFT, 1);
                  drawText(graphics, Integer.toString(homeGoals), 84, 70, Graphics.TOP | Graphics.RIGHT, 1);
                  drawText(graphics, "-", 88, 70, Graphics.TOP | Graphics.HCENTER, 1);
                  drawText(graphics, Integer.toString(awayGoals), 93, 70, Graphics.TOP | Graphics.LEFT, 1);
                  drawText(graphics, "shoots", 88, 95, Graphics.TOP | Graphics.HCENTER, 0);
                  drawText(graphics,
                        homeShots + "   " + awayShots, 88, 110, Graphics.TOP | Graphics.HCENTER, 1);
                  // Integer division, with the away side taking the remainder so the two always
                  // total 100. For example, 37 home touches out of 90 give 41% and 59%.
                  homePossessionPercent = homePossessionFrames * 100 / playFrames;
                  awayPossessionPercent = 100 - homePossessionPercent;
                  drawText(graphics, "possession", 88, 135, Graphics.TOP | Graphics.HCENTER, 0);
                  drawText(graphics,
                        homePossessionPercent + "%   " + awayPossessionPercent + "%", 88, 150, Graphics.TOP | Graphics.HCENTER, 1);
                  break;
               }
               drawText(graphics, "scorers", 88, 35, Graphics.TOP | Graphics.HCENTER, 0);
               // The list stops after ten entries or at the first slot still holding "0". Each
               // goal tick is scaled like the clock and shown in whole minutes, with rows 13
               // pixels apart.
               for (int i = 0; i < 10 && scorerNames[i] != "0"; i++) {
                  matchSeconds = (short) (scorerTicks[i] * (5400 / matchLength));
                  drawText(graphics, scorerNames[i], 35, 50 + i * 13, Graphics.TOP | Graphics.LEFT, 1);
                  drawText(graphics, Integer.toString(matchSeconds / 60), 110, 50 + i * 13, Graphics.TOP | Graphics.LEFT, 1);
               }
               break;
            // Home players 0 to 10 are listed on the left and away players 11 to 21 on the right,
            // sharing each row's position code.
            case 9:
               graphics.setColor(-16777216);
               graphics.drawRect(20, 25, 136, 158);
               directGraphics.fillPolygon(panelX, 0, panelY, 0, 4, -2013220609);
               drawText(graphics, teamNameTable[homeTeamIndex], 53, 35, Graphics.TOP | Graphics.HCENTER, 0);
               drawText(graphics, teamNameTable[awayTeamIndex], 123, 35, Graphics.TOP | Graphics.HCENTER, 0);
               for (byte row = 0; row < 11; row++) {
                  drawText(graphics, playerNameTable[players[row].nameIndex], 23, 61 + 11 * row, Graphics.TOP | Graphics.LEFT, 1);
                  drawText(graphics, positionCodes[row], 82, 61 + 11 * row, Graphics.TOP | Graphics.LEFT, 0);
                  drawText(graphics, playerNameTable[players[row + 11].nameIndex], 102, 61 + 11 * row, Graphics.TOP | Graphics.LEFT, 1);
               }
               break;
            default:
               break;
         }
         // Drawn last so that the transition stripes cover everything else on the HUD.
         drawFlash(graphics);
      } catch (Exception e) {}
   }

   /**
    * labelIndexes maps each row to an entry of menuLabels. The frame is drawn as an outer layer
    * and then an inner layer one pixel inside.
    */
   private void drawMenu(Graphics graphics, int[] labelIndexes) {
      graphics.setColor(-1);
      drawBox(2, 80, 33, 16, 34, 10, 10, -1, graphics);
      graphics.drawRect(80, 0, 16, 12);
      graphics.setColor(-16760065);
      drawBox(1, 81, 34, 14, 32, 10, 10, -16760065, graphics);
      graphics.fillRect(81, 0, 14, 10);
      // The options rows pair each label with its current value, right-aligned at x 146. The fifth
      // value is empty because that row is "back", so labelIndexes needs at least five entries.
      if (menuPage == 1) {
         String[] values = new String[5];
         values[0] = difficultyNames[difficulty - 1];
         values[1] = matchLength / 60 + " min";
         if (soundMuted == 0) {
            values[2] = "on";
         } else {
            values[2] = "off";
         }
         if (tipsOff == 0) {
            values[3] = "on";
         } else {
            values[3] = "off";
         }
         values[4] = "";
         for (int i = 0; i < 5; i++) {
            int labelIndex = labelIndexes[i];
            // The last argument to drawText differs only for the row under the cursor.
            if (i == menuSelection) {
               drawText(graphics, menuLabels[labelIndex], 37, 83 + 14 * i, Graphics.TOP | Graphics.LEFT, 0);
               drawText(graphics, values[i], 146, 83 + 14 * i, Graphics.TOP | Graphics.RIGHT, 0);
            } else {
               drawText(graphics, menuLabels[labelIndex], 37, 83 + 14 * i, Graphics.TOP | Graphics.LEFT, 1);
               drawText(graphics, values[i], 146, 83 + 14 * i, Graphics.TOP | Graphics.RIGHT, 1);
            }
         }
      } else if (menuPage == 9) {
         for (int i = 0; i < labelIndexes.length; i++) {
            if (i == menuSelection) {
               drawText(graphics, "NOKIA " + deviceModels[i], 37, 83 + 14 * i, Graphics.TOP | Graphics.LEFT,
                     0);
            } else {
               drawText(graphics, "NOKIA " + deviceModels[i], 37, 83 + 14 * i, Graphics.TOP | Graphics.LEFT,
                     1);
            }
         }
         if (menuSelection == labelIndexes.length) {
            drawText(graphics, "BACK", 37, 83 + 14 * labelIndexes.length, Graphics.TOP | Graphics.LEFT, 0);
         } else {
            drawText(graphics, "BACK", 37, 83 + 14 * labelIndexes.length, Graphics.TOP | Graphics.LEFT, 1);
         }
      } else {
         for (int i = 0; i < labelIndexes.length; i++) {
            int labelIndex = labelIndexes[i];
            if (i == menuSelection) {
               drawText(graphics, menuLabels[labelIndex], 37, 83 + 14 * i, Graphics.TOP | Graphics.LEFT, 0);
            } else {
               drawText(graphics, menuLabels[labelIndex], 37, 83 + 14 * i, Graphics.TOP | Graphics.LEFT, 1);
            }
         }
      }
      // The pointer column cycles 0 to 2 with frameTicks, and its row follows pointerFrame with 3
      // shown as 1. bob is 1 only when frameTicks % 3 is 2, so the pointer dips one pixel every
      // third tick.
      int column = (int) (frameTicks % 3);
      byte row;
      if (pointerFrame == 3) {
         row = 1;
      } else {
         row = pointerFrame;
      }
      int bob = (int) (frameTicks % 3 / 2);
      spriteDrawers[4].drawClipped(graphics, 25, 81 + pointerOffset + bob, 12 * column, 12 * row, 12, 12, Graphics.TOP | Graphics.LEFT, 0);
   }

   /**
    * Item rows are 14 pixels tall from y 94, so three rows end at 136, just inside the box bottom
    * at 137. The highlight follows selected, while the pointer sprite follows the cursor field.
    */
   private void drawPopup(Graphics graphics, String title, String[] items, int selected, int count) {
      try {
         graphics.setColor(-2031617);
         graphics.fillRect(33, 80, 109, 57);
         graphics.setColor(-16777216);
         graphics.drawRect(33, 80, 109, 57);
         graphics.setColor(-16731905);
         graphics.fillRect(35, 82, 106, 11);
         drawText(graphics, title, 88, 84, Graphics.TOP | Graphics.HCENTER, 1);
         for (int i = 0; i < count; i++) {
            if (i == selected) {
               graphics.setColor(-16776961);
               graphics.fillRect(35, 94 + 14 * i, 106, 14);
               drawText(graphics, items[i], 38, 97 + 14 * i, Graphics.TOP | Graphics.LEFT, 0);
            } else {
               drawText(graphics, items[i], 40, 97 + 14 * i, Graphics.TOP | Graphics.LEFT, 1);
            }
         }
         // Gives 0, 1, 2, 3 with each value held for three ticks, and 3 is shown as 1, so the
         // frames run 0, 1, 2, 1.
         pointerFrame = (byte) (frameTicks % 12 / 3);
         if (pointerFrame == 3) {
            pointerFrame = 1;
         }
         spriteDrawers[4].drawClipped(graphics, 125, 95 + 14 * menuSelection, 12 * (int) (frameTicks % 2), 12 * pointerFrame, 12, 12,
               Graphics.TOP | Graphics.LEFT, 0);
      } catch (Exception e) {}
   }

   /**
    * Starting from 0, the fifth call takes the step past 4 and clears the mode, which ends the
    * transition.
    */
   private void stepFlash() {
      flashStep++;
      if (flashStep > 4) {
         flashStep = 0;
         flashMode = 0;
      }
   }

   // Draws the striped screen transition for the current flash mode.
   private void drawFlash(Graphics graphics) {
      try {
         graphics.setColor(-16777216);
         // In mode 1 each 5-pixel column gets a black stripe flashStep wide, so the screen darkens
         // as the step rises. Mode 2 fills the rest of each column, from full black at step 0 down
         // to 1 pixel at step 4. Both cover the 176 by 208 screen.
         int width = flashStep / 1;
         switch (flashMode) {
            case 1:
               for (int x = 0; x < 176; x += 5) {
                  graphics.fillRect(x, 0, width, 208);
               }
               break;
            case 2:
               for (int x = 0; x < 176; x += 5) {
                  graphics.fillRect(x + width, 0, 5 - width, 208);
               }
               break;
            default:
               break;
         }
      } catch (Exception e) {}
   }

   /**
    * Each team owns 11 consecutive entries, so homeTeamIndex 3 starts at index 33. Both base indexes
    * are set before resetTurn is called, and then the ten player indexes and the three record
    * bytes are cleared.
    */
   private void startShootout() {
      screen = 7;
      takerIndex = 0;
      homeTakerBase = 11 * homeTeamIndex;
      awayTakerBase = 11 * awayTeamIndex;
      isCpuControl = true;
      resetTurn();
      for (byte i = 0; i < 10; i++) {
         shootoutMarks[i] = 0;
      }
      for (byte i = 0; i < 3; i++) {
         shootoutTally[i] = 0;
      }
      flightSteps = 6;
      shadowX = 101;
   }

    // ======================================================================
    // Shoot-out turns and passing
    // ======================================================================
    /*
     * Runs a round-based kick contest and the ball-passing logic of a field game on a full-screen
     * canvas. updateShootout advances the contest each frame through penaltyPhase values 0 and 1 (a turn in play),
     * 2 and 3 (the two outcome animations) and 4 (finished). resetTurn alternates turns between the
     * player and the CPU, and keyReleased turns a released key into the player's pick. The field
     * helpers first choose a receiver (scanTargets, isClearPath, switchControlledPlayer) and then load the
     * static motion fields of Enemy (deltaX, deltaY, duration, moveMode, ballSpeed) for the ball to follow.
     * All of them share the static players array and random generator, and they measure distances with
     * the integer sqrt.
     */


    /**
     * Hands the turn to the other side and restores the start positions of a turn. turnTimer
     * restarts at 30 and kickAllowed is cleared, so a pick is possible only once updateShootout sees the
     * timer reach 20; shootoutTally[0] moves on to the next slot of shootoutMarks.
     */
    private void resetTurn() {

        if (isCpuControl) {
            isCpuControl = false;
            penaltyPhase = 0;
        } else {
            isCpuControl = true;
            penaltyPhase = 1;
        }
        flightStep = 0;
        hitPost = false;
        kickAllowed = false;

        ballPosX = 86;
        ballPosY = 140;
        ballFrame = 0;
        kickerX = 57;
        kickerY = 98;

        ballStruck = false;
        kickerFrame = 0;
        keeperFrame = 0;

        shotSlot = 0;
        keeperSlot = 5;
        turnTimer = 30;
        shotPower = 0;
        shootoutTally[0]++;
    }

    /**
     * Advances the contest by one frame and relies on resetTurn having set up the turn. Any
     * exception is swallowed, which also skips the blink counter and stepFlash for that frame.
     */
    private void updateShootout() {

        try {

            // A turn in play: count down, animate the run-up and, once a pick is confirmed, move
            // the ball over flightSteps steps and then settle the outcome.
            if (penaltyPhase < 2) {
                turnTimer--;

                // The only place kickAllowed turns on, ten ticks after resetTurn's 30.
                if (turnTimer == 20) {
                    kickAllowed = true;
                    playSound(4);
                }

                if (kickAllowed) {
                    if (keeperFrame < 1) {
                        keeperFrame++;
                    }
                }

                // Slots 1 to 6 form two rows of three. Slots below 4 move keeperY up by 3 per tick;
                // slot%3 of 1 moves keeperX left by 6 and of 0 right by 6, while slots 2 and 5 keep
                // keeperX. For example, slot 4 drifts 6 left per tick and does not rise.
                if (isConfirmed && flightStep > 0) {
                    if (keeperSlot < 4) {
                        keeperY -= 3;
                    }

                    if (keeperSlot % 3 == 1) {
                        keeperX -= 6;
                    } else if (keeperSlot % 3 == 0) {
                        keeperX += 6;
                    }

                    // Picks a two-frame pose for each slot, switching at a flightStep that depends
                    // on the slot (6, 3 or 1).
                    switch (keeperSlot) {
                        case 1:
                            if (flightStep <= 6) {
                                keeperFrame = 8;
                            } else {
                                keeperFrame = 9;
                            }
                            break;
                        case 2:
                        case 5:
                            if (flightStep <= 3) {
                                keeperFrame = 2;
                            } else {
                                keeperFrame = 3;
                            }
                            break;
                        case 3:
                            if (flightStep <= 6) {
                                keeperFrame = 4;
                            } else {
                                keeperFrame = 5;
                            }
                            break;
                        case 4:
                            if (flightStep <= 1) {
                                keeperFrame = 8;
                            } else {
                                keeperFrame = 9;
                            }
                            break;
                        case 6:
                            if (flightStep <= 1) {
                                keeperFrame = 4;
                            } else {
                                keeperFrame = 5;
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (powerCharging) {
                    if (kickerFrame < 2) {
                        kickerFrame++;
                    }
                }

                // Four run-up frames nudge the offsets by one each; the fourth sets ballStruck, which
                // gates the ball flight below.
                if (isConfirmed && !ballStruck) {
                    if (kickerFrame < 4) {
                        kickerX++;
                        kickerY--;
                        kickerFrame++;
                        if (kickerFrame == 4) {
                            playSound(3);
                            ballStruck = true;
                        }
                    }
                }

                // Until a pick is confirmed the ball is held at its rest point.
                if (!isConfirmed) {
                    keeperX = 87;
                    keeperY = 75;
                }

                // On the CPU's turn the pick is made when the timer runs out: a random shotSlot
                // from 1 to 6 and a random shotPower from 0 to 5. A shotPower below 3 gives a
                // 6-step flight and otherwise a 4-step one.
                if (isCpuControl && turnTimer == 0) {
                    shotSlot = (short) (Math.abs(random.nextInt() % 6) + 1);////kicken
                    isConfirmed = true;
                    flightStep = 0;
                    shotPower = Math.abs(random.nextInt() % 6);

                    if (shotPower < 3) {
                        flightSteps = 6;
                    } else {
                        flightSteps = 4;
                    }

                }

                // Flight: each tick moves ballPosX 48/flightSteps sideways and ballPosY up by
                // 72/flightSteps for the top row (shotSlot below 4) or 44/flightSteps otherwise.
                // With flightSteps 4 from 86 and 140, key 1 ends after four steps at 38 and 68;
                // with flightSteps 6, key 4 lowers ballPosY by 7 per step to 98.
                if (isConfirmed && ballStruck && flightStep < flightSteps) {
                    if (kickerFrame < 7) {
                        kickerFrame++;
                    }
                    // Reached only on 6-step flights, since flightStep stays below flightSteps.
                    if (flightStep == 5) { //bei pos 5 da absprung
                        ballFrame = 1;
                    }
                    // On the last step of a 4-step flight not aimed at slot 5, a coin flip can
                    // snap the ball to a fixed side and height and set hitPost. The early
                    // return skips the flightStep increment and the end-of-frame work, so this step
                    // is tried again on the next tick.
                    if (shotSlot != 5 && flightStep == flightSteps - 1
                            && shotPower >= 3 && Math.abs(random.nextInt() % 2) == 0) {
                        if (shotSlot % 3 == 1) {
                            ballPosX = 28;
                        } else if (shotSlot % 3 == 0) {
                            ballPosX = 145;
                        }

                        if (shotSlot < 4) {
                            ballPosY = 64;
                        } else {
                            ballPosY = 91;
                        }
                        hitPost = true;
                        return;
                    }

                    if (shotSlot % 3 == 1) {
                        ballPosX -= 48 / flightSteps;
                    } else if (shotSlot % 3 == 0) {
                        ballPosX += 48 / flightSteps;
                    }

                    if (shotSlot < 4) {
                        ballPosY -= 72 / flightSteps;
                    } else {
                        ballPosY -= 44 / flightSteps;
                    }

                    flightStep++;
                } else if (flightStep == flightSteps) {
                    // Start time for the outcome timings read in the penaltyPhase 2 and 3 branch.
                    lastSecondMillis = System.currentTimeMillis();
                    if (hitPost || (keeperSlot == shotSlot && (flightSteps == 6 || keeperSlot == 5))) {
                        if (hitPost) {
                            playSound(7);
                        } else {
                            playSound(2);
                        }

                        keeperY = 75;
                        shootoutMarks[shootoutTally[0]] = 2;
                        penaltyPhase = 3;
                    } else {
                        keeperY = 75;
                        shootoutMarks[shootoutTally[0]] = 1;
                        if (!isCpuControl) {
                            shootoutTally[1]++;
                        } else {
                            shootoutTally[2]++;
                        }
                        penaltyPhase = 2;
                    }
                    isConfirmed = false;
                    flightStep++;
                }

                // Eases drawX down by 5 per tick until it is no longer above 71.
                if (drawX > 71) {
                    drawX -= 5;
                }

                // While powerCharging, shotPower builds up to 5; keyReleased reads it later to choose a
                // 4- or 6-step flight.
                if (powerCharging) {
                    if (shotPower < 5) {
                        shotPower++;
                    }
                }

            } else if (penaltyPhase < 4) {

                // Outcome animations: penaltyPhase 2 lowers the ball until ballPosY is at least 89, and
                // penaltyPhase 3 carries it on in its flight direction by 12 per tick.
                if (penaltyPhase == 2) {
                    if (ballPosY < 89) {
                        ballPosY += 10;
                    }
                    kickerFrame = 8;
                } else if (penaltyPhase == 3) {

                    if (shotSlot < 4) {
                        ballPosY -= 12;
                    }

                    if (shotSlot % 3 == 1) {
                        ballPosX -= 12;
                    } else if (shotSlot % 3 == 0) {
                        ballPosX += 12;
                    }

                    kickerFrame = 9;
                }

                // Slots in the right column use poses 6 and 7 and the rest use 10 and 11,
                // switching 500 ms after the outcome.
                if (keeperSlot % 3 == 0) {
                    if (System.currentTimeMillis() < lastSecondMillis + 500) {
                        keeperFrame = 6;
                    } else {
                        keeperFrame = 7;
                    }
                } else {
                    if (System.currentTimeMillis() < lastSecondMillis + 500) {
                        keeperFrame = 10;
                    } else {
                        keeperFrame = 11;
                    }
                }

                // Sets the flash on every frame that falls 650 to 750 ms after the outcome.
                if (System.currentTimeMillis() > lastSecondMillis + 650
                        && System.currentTimeMillis() < lastSecondMillis + 750) {
                    flashStep = 0;
                    flashMode = 1;
                }

                // One second after the outcome the next turn begins; takerIndex cycles from 0 to
                // 10 once per CPU turn.
                if (System.currentTimeMillis() > lastSecondMillis + 1000) {
                    if (isCpuControl) {
                        takerIndex++;
                        takerIndex %= 11;
                    }
                    resetTurn();
                    // After the tenth round, unequal tallies end the contest. A tie shifts
                    // shootoutMarks left by two slots and rewinds the round to 8, so two more turns
                    // are played before the check repeats.
                    if (shootoutTally[0] == 10) {
                        if (shootoutTally[1] != shootoutTally[2]) {
                            penaltyPhase = 4;
                        } else {
                            for (byte b = 0; b < 4; b++) {
                                shootoutMarks[b * 2] = shootoutMarks[(b + 1) * 2];
                                shootoutMarks[(b * 2) + 1] = shootoutMarks[((b + 1) * 2) + 1];
                            }
                            shootoutTally[0] = 8;
                        }
                    }
                }

            }

            // Cycles from 0 to 15, one step per frame.
            blinkFrame++;
            if (blinkFrame == 16) {
                blinkFrame = 0;
            }

            stepFlash();

        } catch (Exception e) {
        }
    }

    /**
     * Fills groupTeams with homeTeamIndex followed by 31 distinct random values from 0 to 31. Each
     * pick is retried until it differs from every earlier entry, homeTeamIndex included. With 32
     * candidates for 31 slots the loop always finishes, though the last picks may take many
     * retries.
     */
    private void shuffleGroupTeams() {
        resetCup();
        cupStep = 1;
        groupTeams[0] = homeTeamIndex;
        for (byte idx = 1; idx < 32; idx++) {
            this.isUnique = false;
            while (!this.isUnique) {
                this.isUnique = true;
                groupTeams[idx] = (byte) Math.abs(random.nextInt() % 32);
                for (byte other = 0; other < idx; other++) {
                    if (groupTeams[other] == groupTeams[idx]) {
                        this.isUnique = false;
                    }
                }
            }
        }
    }

    /**
     * Same scheme as shuffleGroupTeams, placing 15 distinct random values from 32 to 47 after
     * homeTeamIndex in lastSixteenTeams, with cupStep set to 4 instead of 1.
     */
    private void shuffleKnockoutTeams() {
        resetCup();
        cupStep = 4;
        lastSixteenTeams[0] = homeTeamIndex;
        for (byte idx = 1; idx < 16; idx++) {
            this.isUnique = false;
            while (!this.isUnique) {
                this.isUnique = true;
                lastSixteenTeams[idx] = (byte) (Math.abs(random.nextInt() % 16) + 32);
                for (byte other = 0; other < idx; other++) {
                    if (lastSixteenTeams[other] == lastSixteenTeams[idx]) {
                        this.isUnique = false;
                    }
                }
            }
        }
    }

    /**
     * Finds the nearest player inside a cone around the active player's facing: mode 0 wants a
     * cosine percentage above 80 and mode 1 one from 11 to 80. On success it sets hasPassTarget,
     * passReceiver, bestDistance, and passDeltaX/passDeltaY as the offset to that player. Otherwise passDeltaX/passDeltaY
     * stay the facing step and passReceiver stays activeIndex; kickPass consumes these.
     */
    private void scanTargets(int mode) {
        hasPassTarget = false;
        bestDistance = 1000;
        scanFacing = players[activeIndex].facing;
        passDeltaX = directions[scanFacing * 2];
        passDeltaY = directions[(scanFacing * 2) + 1];
        // Screen 2 scans players 0 to 10 (10 is still skipped); other screens scan only the first
        // playerCount players.
        if (screen == 2) {
            scanLimit = 11;
        } else {
            scanLimit = playerCount;
        }
        passReceiver = activeIndex;
        for (byte idx = 0; idx < scanLimit; idx++) {
            if (idx == activeIndex || idx == 10) {
                continue;
            }
            candidateDeltaX = (short) (players[idx].posX - players[activeIndex].posX);
            candidateDeltaY = (short) (players[idx].posY - players[activeIndex].posY);
            distanceScratch = sqrt(candidateDeltaX * candidateDeltaX + candidateDeltaY * candidateDeltaY);
            // bestDistance shrinks only when a player is accepted, so a farther player never replaces
            // a nearer accepted one.
            if (distanceScratch > bestDistance) {
                continue;
            }
            // Cosine of the angle as a percentage; the facing step has length sqrt(1) or sqrt(2),
            // both 1 with the integer sqrt. For example, facing 0 with a player 30 right and 10 up
            // gives a distance of sqrt(1000) = 31, so the percentage is 100*30/31 = 96 and mode 0
            // accepts that player.
            cosineDivisor = sqrt(directions[scanFacing * 2] * directions[scanFacing * 2]
                    + directions[(scanFacing * 2) + 1]
                    * directions[(scanFacing * 2) + 1]) * distanceScratch;
            if (cosineDivisor != 0) {
                cosinePercent = (short) (100 * (directions[scanFacing * 2]
                        * candidateDeltaX + directions[(scanFacing * 2) + 1]
                        * candidateDeltaY) / cosineDivisor);
            }
            if (mode == 0 && cosinePercent > 80) {
                hasPassTarget = true;
                bestDistance = (short) distanceScratch;
                passDeltaX = candidateDeltaX;
                passDeltaY = candidateDeltaY;
                passReceiver = idx;
            } else if (mode == 1 && cosinePercent <= 80 && cosinePercent > 10) {
                hasPassTarget = true;
                bestDistance = (short) distanceScratch;
                passDeltaX = candidateDeltaX;
                passDeltaY = candidateDeltaY;
                passReceiver = idx;
            }
        }
    }

    /**
     * Loads Enemy's motion from the last scanTargets result. With a target, the receiver turns to
     * facing 2 and the duration is the distance divided by 2 plus the shooter's powerRating/10, at
     * least 1: powerRating 60 gives a divisor of 8, so a distance of 80 gives 10. Without a target the
     * ball follows the facing step with a fixed duration of 7.
     */
    private void kickPass() {
        if (activeIndex != 10) {
            players[activeIndex].animFrame = 1;
        } else {
            players[activeIndex].animFrame = 12;
        }
        Enemy.deltaX = passDeltaX;
        Enemy.deltaY = passDeltaY;
        Enemy.dirIndex = 2 * players[activeIndex].facing;
        if (hasPassTarget) {
            players[passReceiver].facing = 2;
            shotPower = players[activeIndex].powerRating;
            int divisor = 10 - (8 - shotPower / 10);
            distanceScratch = sqrt((Enemy.deltaX * Enemy.deltaX) + (Enemy.deltaY * Enemy.deltaY));
            Enemy.duration = (byte) (distanceScratch / divisor);
            if (Enemy.duration == 0) {
                Enemy.duration = 1;
            }
        } else {
            Enemy.duration = 7;
        }
        playSound(2);
    }

    /**
     * Starts a ball toward a random receiver from 14 to 20, aiming five velY moves ahead of that
     * player, with ballSpeed 10 and a duration of distance/10 (at least 1). The receiver also becomes
     * awayCarrierIndex.
     */
    final void initKick(int target) {
        isAwayPass = true;
        ballLoose = true;
        Enemy.moveMode = 0;
        Enemy.modeTick = 0;
        Enemy.ballSpeed = 10;
        // pick one of the receivers 14..20 at random
        int roll = Math.abs(random.nextInt() % 10);
        // Rolls 0, 1 and 2 give 18, 19 and 20; 3 to 4 give 14, 5 to 6 give 15, 7 to 8 give 16 and
        // 9 gives 17, so 14 to 16 are twice as likely as the others.
        if (roll == 0) {
            passReceiver = 18;
        } else if (roll == 1) {
            passReceiver = 19;
        } else if (roll == 2) {
            passReceiver = 20;
        } else if (roll <= 4) {
            passReceiver = 14;
        } else if (roll <= 6) {
            passReceiver = 15;
        } else if (roll <= 8) {
            passReceiver = 16;
        } else {
            passReceiver = 17;
        }
        awayCarrierIndex = passReceiver;
        candidateDeltaX = (short) (players[passReceiver].posX - players[target].posX);
        candidateDeltaY = (short) (players[passReceiver].posY + 5 * players[passReceiver].velY - players[target].posY);
        Enemy.deltaX = candidateDeltaX;
        Enemy.deltaY = candidateDeltaY;
        Enemy.duration = (byte) (sqrt((Enemy.deltaX * Enemy.deltaX) + (Enemy.deltaY * Enemy.deltaY)) / 10);
        if (Enemy.duration == 0) {
            Enemy.duration = 1;
        }
        playSound(2);
    }

    /**
     * Finds the nearest player from 11 to 20 on the chosen side of idx (side 0: posY not greater
     * than its own; side 1: not smaller) and stores it as receiverAbove or receiverBelow for strike. It
     * returns false if any player from 0 to 9 is within 10 horizontally of the line through both,
     * or if side 1 is asked of a player without canPassForward. Call it before strike with the same
     * side.
     */
    final boolean isClearPath(int idx, int side) {
        bestDistance = 1000;
        if (side == 1 && !players[idx].canPassForward) {
            return false;
        }
        for (byte other = 11; other < 21; other++) {
            if (other == idx) {
                continue;
            }
            candidateDeltaX = (short) (players[other].posX - players[idx].posX);
            candidateDeltaY = (short) (players[other].posY - players[idx].posY);
            distanceScratch = sqrt((candidateDeltaX * candidateDeltaX) + (candidateDeltaY * candidateDeltaY));
            if ((side == 0 && players[other].posY <= players[idx].posY)
                    || (side == 1 && players[other].posY >= players[idx].posY)) {
                if (distanceScratch < bestDistance) {
                    bestDistance = (short) distanceScratch;
                    lineDeltaX = candidateDeltaX;
                    lineDeltaY = candidateDeltaY;
                    // Cross term of the two positions, which becomes the line's offset below.
                    lineCrossTerm = (players[idx].posX * players[other].posY)
                            - (players[other].posX * players[idx].posY);
                    if (side == 1) {
                        receiverBelow = other;
                    } else {
                        receiverAbove = other;
                    }
                }
            }
        }

        // A target on the same row makes dy zero, so it is forced to 1 before the divisions.
        if (lineDeltaY == 0) {
            lineDeltaY = 1;
        }
        // The line is written as x = lineSlope*y + lineOffset, using integer division. For idx at
        // (50,100) and a target at (90,80): dx 40, dy -20, lineSlope -2, and lineOffset (50*80 -
        // 90*100)/-20 = 250, which gives x 50 at y 100 and x 90 at y 80.
        lineSlope = lineDeltaX / lineDeltaY;
        lineOffset = lineCrossTerm / lineDeltaY;
        // Tests the whole line, not only the stretch between the two players, against players 0 to
        // 9.
        for (byte b = 0; b < 10; b++) {
            if (Math.abs((players[b].posY * lineSlope) + lineOffset - players[b].posX) < 10) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the ball from idx to the target that isClearPath chose for the same side, with ballSpeed 8
     * and a duration of distance/10 (at least 1); the striker then loses hasBall and its aiState
     * resets.
     */
    final void passToTeammate(int idx, int side) {
        if (side == 1) {
            Enemy.deltaX = (short) (players[receiverBelow].posX - players[idx].posX);
            Enemy.deltaY = (short) (players[receiverBelow].posY - players[idx].posY);
            passReceiver = receiverBelow;
        } else {
            Enemy.deltaX = (short) (players[receiverAbove].posX - players[idx].posX);
            Enemy.deltaY = (short) (players[receiverAbove].posY - players[idx].posY);
            passReceiver = receiverAbove;
        }

        players[idx].animFrame = 1;
        Enemy.moveMode = 0;
        Enemy.modeTick = 0;
        Enemy.ballSpeed = 8;
        isAwayPass = true;
        ballLoose = true;
        awayCarrierIndex = passReceiver;
        distanceScratch = sqrt((Enemy.deltaX * Enemy.deltaX) + (Enemy.deltaY * Enemy.deltaY));
        Enemy.duration = (byte) (distanceScratch / 10);
        if (Enemy.duration == 0) {
            Enemy.duration = 1;
        }
        players[idx].hasBall = false;
        players[idx].aiState = 0;
        playSound(2);
    }

    /**
     * Shoots from (ballPosX, ballPosY) toward (shotTargetX, 40) and counts it in homeShots. The duration
     * is distance/12, at least 1, plus 2 when the shooter's powerRating is below 55 or plus 1 when it
     * is below 65; for example, a straight 120 with powerRating 50 gives 10 + 2 = 12.
     */
    private void takeHomeShot() {
        isConfirmed = true;
        Enemy.moveMode = 2;
        if (deviceIndex == 4) {
            canMove = false;
        }
        if (activeIndex != 10) {
            players[activeIndex].animFrame = 7;
        } else {
            players[activeIndex].animFrame = 12;
        }
        players[activeIndex].aiState = 0;
        shotPower = players[activeIndex].powerRating;
        homeShots++;
        Enemy.deltaX = (short) (shotTargetX - ballPosX);
        Enemy.deltaY = (short) (40 - ballPosY);
        shotDistance = sqrt((Enemy.deltaX * Enemy.deltaX) + (Enemy.deltaY * Enemy.deltaY));
        Enemy.duration = (byte) (shotDistance / 12);
        if (Enemy.duration == 0) {
            Enemy.duration = 1;
        }
        if (shotPower < 55) {
            Enemy.duration += 2;
        } else if (shotPower < 65) {
            Enemy.duration++;
        }
    }

    /**
     * Same shot as takeHomeShot but toward y 680 for player idx, counted in awayShots; it also sets
     * ballLoose and takes hasBall from the shooter.
     */
    final void takeAwayShot(int idx) {
        players[idx].animFrame = 7;
        isConfirmed = true;
        Enemy.moveMode = 2;
        ballLoose = true;
        shotPower = players[idx].powerRating;
        awayShots++;
        Enemy.deltaX = (short) (shotTargetX - ballPosX);
        Enemy.deltaY = (short) (680 - ballPosY);
        shotDistance = sqrt((Enemy.deltaX * Enemy.deltaX) + (Enemy.deltaY * Enemy.deltaY));
        Enemy.duration = (byte) (shotDistance / 12);
        if (Enemy.duration == 0) {
            Enemy.duration = 1;
        }
        if (shotPower < 55) {
            Enemy.duration += 2;
        } else if (shotPower < 65) {
            Enemy.duration++;
        }
        players[idx].hasBall = false;
        players[idx].aiState = 0;
        playSound(3);
    }

    /**
     * Puts Enemy in move mode 3 along the offset from player from to player to, with a duration of
     * distance/10 (at least 1); unlike strike it picks no receiver and plays no sound.
     */
    private void setupPass(int from, int to) {
        Enemy.moveMode = 3;
        Enemy.modeTick = 0;
        ballLoose = true;
        Enemy.deltaX = (short) (players[to].posX - players[from].posX);
        Enemy.deltaY = (short) (players[to].posY - players[from].posY);
        distanceScratch = sqrt((Enemy.deltaX * Enemy.deltaX) + (Enemy.deltaY * Enemy.deltaY));
        Enemy.duration = (byte) (distanceScratch / 10);
        if (Enemy.duration == 0) {
            Enemy.duration = 1;
        }
    }

    /**
     * Hands control to the player from 0 to 9 best placed for the ball at (ballPosX, ballPosY),
     * trying three looser rules in turn and keeping the current player if all of them fail. Unless
     * deviceIndex is 4, the old player gets autoChase and the new one is released.
     */
    final void switchControlledPlayer() {
        isSlideTackle = false;
        int bestGap = 100;
        int bestIndex = activeIndex;
        players[activeIndex].slideTimer = 0;
        for (byte idx = 0; idx < 11; idx++) {
            players[idx].controlType = 1;
            if (idx == activeIndex || idx >= 10) {
                continue;
            }
            // First rule: within 40 horizontally, with posY no more than 4 below ballPosY, and the
            // smallest vertical gap wins (bestGap starts at 100).
            if (Math.abs(players[idx].posX - ballPosX) < 40
                    && (players[idx].posY - ballPosY) > -5 && (players[idx].posY - ballPosY) < bestGap) {
                bestIndex = idx;
                bestGap = Math.abs(players[idx].posY - ballPosY);
            }
        }
        // The second rule drops the horizontal limit; the third accepts any vertical gap under 100
        // in either direction.
        if (bestIndex == activeIndex) {
            for (byte idx = 0; idx < 11; idx++) {
                if (idx == bestIndex || idx >= 10) {
                    continue;
                }
                if ((players[idx].posY - ballPosY) > -5 && (players[idx].posY - ballPosY) < bestGap) {
                    bestIndex = idx;
                    bestGap = Math.abs(players[idx].posY - ballPosY);
                }
            }
        }
        if (bestIndex == activeIndex) {
            for (byte idx = 0; idx < 11; idx++) {
                if (idx == bestIndex || idx >= 10) {
                    continue;
                }
                if (Math.abs(players[idx].posY - ballPosY) < bestGap) {
                    bestIndex = idx;
                    bestGap = Math.abs(players[idx].posY - ballPosY);
                }
            }
        }
        if (deviceIndex != 4) {
            players[activeIndex].autoChase = true;
        }
        activeIndex = bestIndex;
        if (deviceIndex != 4) {
            players[activeIndex].autoChase = false;
        }
        isFrozen = false;
        for (byte idx = 0; idx < 11; idx++) {
            players[idx].controlType = 1;
        }
        if (difficulty > 1) {
            contactCooldown = 0;
        }
    }

    /**
     * Zeroes the running totals listed below; other tallies such as homeShots are left alone.
     */
    final void resetCounters() {
        awayLungeCount = 0;
        awayRetreatCount = 0;
        awayBurstCount0 = 0;
        awayBurstCount1 = 0;
        awayBurstCount2 = 0;
        homeLungeCount = 0;
        homeRetreatCount = 0;
        homeBurstCount0 = 0;
        homeBurstCount1 = 0;
        homeBurstCount2 = 0;
        awayShadowCount = 0;
    }

    /**
     * Clears the action and ball flags and the attack and shot timers in one call.
     */
    final void resetFlags() {
        isPassing = false;
        ballLoose = false;
        isChargedKick = false;
        isLongKick = false;
        isAwayPass = false;
        isConfirmed = false;
        isCross = false;
        isHeader = false;
        isVolley = false;
        hasPassTarget = false;
        powerCharging = false;
        kickCharge = 0;
        ballHeight = 0;
    }

    // integer square root
    static final int sqrt(int value) {
        // Digit-by-digit method: bit walks down the powers of four from 4^8, and result gains each
        // bit whose trial still fits. It returns the floor square root for inputs from 0 to
        // 262143, for example 31 for 1000 and 1 for 2; negative inputs give 0.
        int result = 0;
        for (int bit = 65536; bit != 0; bit >>= 2) {
            int trial = result + bit;
            result >>= 1;
            if (trial <= value) {
                value -= trial;
                result += bit;
            }
        }
        return result;
    }

    /**
     * Clears the movement axes whose key bits are no longer held, then acts according to screen;
     * lastKey comes from keyClear for the current deviceIndex.
     */
    protected final void keyReleased(int key) {
        outTimer = 0;
        lastKey = keyClear(deviceIndex, key);
        // Each mask covers the bits that keep one axis moving; when none of them is left in
        // keyState, that axis stops.
        if ((keyState & 0x3000000C) == 0) {
            moveDirX = 0;
        }
        if ((keyState & 0x0C000003) == 0) {
            moveDirY = 0;
        }

        if ((screen == 3 || screen == 2) && keyState == 0 && deviceIndex == 4) {
            canMove = false;
        }

        switch (screen) {
            case 2:
                // Releasing the key behind this bit clears it and, if powerCharging was set,
                // commits the move along the active player's facing at 45 degrees per facing step.
                if ((keyState & 0x400000) != 0) {
                    keyState &= ~0x400000;
                    if (powerCharging) {
                        powerCharging = false;
                        isChargedKick = true;
                        kickDirection = players[activeIndex].facing;
                        canMove = false;
                        Enemy.angle=players[activeIndex].facing*45;
                        players[activeIndex].aiState = 0;
                        playSound(2);
                    }
                }
                return;
            case 7:
                // Acts only on the player's own turn, before a pick, while penaltyPhase is 0 or 1 and
                // after kickAllowed. Keys 32 to 1024 map to slots 1 to 6, flightSteps follows the
                // shotPower built up in updateShootout, and keeperSlot is drawn at random from 1 to 6
                // for the outcome test in updateShootout.
                if (!isCpuControl) {
                    if (!isConfirmed && penaltyPhase < 2) {
                        if (kickAllowed) {
                            if (lastKey >= 32 && lastKey <= 1024) {
                                powerCharging = false;
                                isConfirmed = true;
                                switch (lastKey) {
                                    case 32:
                                        shotSlot = 1;
                                        break;
                                    case 64:
                                        shotSlot = 2;
                                        break;
                                    case 128:
                                        shotSlot = 3;
                                        break;
                                    case 256:
                                        shotSlot = 4;
                                        break;
                                    case 512:
                                        shotSlot = 5;
                                        break;
                                    case 1024:
                                        shotSlot = 6;
                                        break;
                                }
                                players[activeIndex].aiState = 0;
                                flightStep = 0;
                                if (shotPower < 3) {
                                    flightSteps = 6;
                                } else {
                                    flightSteps = 4;
                                }

                                keeperSlot = (byte) (Math.abs(random.nextInt() % 6) + 1);

                            }
                        }
                    }
                }
                return;
        }
    }

    // ======================================================================
    // Keys and input
    // ======================================================================
    /*
     * Turns key presses into game actions on a full-screen canvas. keyPressed stores the key returned
     * by keyMask for the current layout index deviceIndex, then branches on the screen byte to move menu
     * selections, edit cursors, start shots or moves, or switch screens. updateInput reads the same
     * keyState bit flags each time it runs and turns the aim, either setting moveDirX/moveDirY
     * directly on layout 4 or stepping sharedFacing around 0..7 at a rate set by the active player's
     * reactionRating. Most branches test keyState rather than the key code; keyPressed sets its bits
     * through keyMask before it branches, and keyReleased clears them through
     * keyClear, so the bits describe the held keys.
     */


    /**
     * Reads the horizontal bits 0x8 and 0x4 and, on layout 4 only, the vertical bits 0x1 and 0x2.
     * It either changes direction or nudges Enemy.angle. Whenever a direction actually changes it
     * drops Enemy.autoChase, slows the active player by one (never below 1), sets contactCooldown and
     * stamps lastTurnTime with the current time. It also recomputes canMove on every call.
     */
    private final void updateInput() {
        boolean isMoving = false;

        if (((this.keyState & 0x8) != 0) && (!this.isSlideTackle)) {
            // Normal steering is allowed unless isChargedKick or isLongKick is set; Enemy.modeTick
            // above 10 allows it again even then.
            if ((!this.isChargedKick) && (!this.isLongKick) || (Enemy.modeTick > 10)) {
                // on the N-Gage layout the keys set the direction directly, elsewhere they turn it step by step
                if (deviceIndex == 4) {
                    if (this.moveDirX != 1) {
                        this.moveDirX = 1;
                        isMoving = true;
                    }
                } else if (System.currentTimeMillis() - this.lastAnimTime >= 250 - players[this.activeIndex].reactionRating) {
                    sharedFacing--;

                    // Wraps the ring downward, so 0 becomes 7 instead of -1.
                    if (sharedFacing == -1) {
                        sharedFacing = 7;
                    }

                    this.lastAnimTime = System.currentTimeMillis();
                    isMoving = true;
                }
            } else if (this.kickDirection < 5) {
                if ((Enemy.modeTick > 1) && (Enemy.ballSpeed > 7))
                    Enemy.angle -= 5;
            } else if ((Enemy.modeTick > 1) && (Enemy.ballSpeed > 7)) {
                Enemy.angle += 5;
            }
        }

        // Mirrors the 0x8 branch with every direction reversed.
        if (((this.keyState & 0x4) != 0) && (!this.isSlideTackle)) {
            if ((!this.isChargedKick) && (!this.isLongKick) || (Enemy.modeTick > 10)) {
                if (deviceIndex == 4) {
                    if (this.moveDirX != -1) {
                        this.moveDirX = -1;
                        isMoving = true;
                    }
                } else if (System.currentTimeMillis() - this.lastAnimTime >= 250 - players[this.activeIndex].reactionRating) {
                    sharedFacing++;

                    // Wraps the ring upward, so 7 becomes 0 instead of 8.
                    if (sharedFacing == 8) {
                        sharedFacing = 0;
                    }

                    this.lastAnimTime = System.currentTimeMillis();
                    isMoving = true;
                }
            } else if (this.kickDirection < 5) {
                if ((Enemy.modeTick > 1) && (Enemy.ballSpeed > 7))
                    Enemy.angle += 5;
            } else if ((Enemy.modeTick > 1) && (Enemy.ballSpeed > 7)) {
                Enemy.angle -= 5;
            }
        }

        // Only layout 4 steers vertically; other layouts use the sharedFacing ring alone.
        if (deviceIndex == 4) {
            if ((this.moveDirY != 1) && ((this.keyState & 0x1) != 0) && (!this.isSlideTackle) && ((!this.isChargedKick) && (!this.isLongKick) || (Enemy.modeTick > 10))) {
                this.moveDirY = 1;
                isMoving = true;
            }

            if ((this.moveDirY != -1) && ((this.keyState & 0x2) != 0) && (!this.isSlideTackle) && ((!this.isChargedKick) && (!this.isLongKick) || (Enemy.modeTick > 10))) {
                this.moveDirY = -1;
                isMoving = true;
            }

            // On layout 4 canMove follows whether any key is held, except that holding keys on
            // screen 4 leaves it unchanged.
            if (this.keyState == 0) {
                this.canMove = false;
            } else if (this.screen != 4) {
                this.canMove = true;
            }
        } else {
            // On other layouts canMove is simply the inverse of isFrozen.
            this.canMove = !isFrozen;
        }

        if (isMoving) {
            Enemy.autoChase = false;

            // Each direction change costs one unit of speed with a floor of 1, so a speed of 3
            // drops to 2 and a speed of 1 stays 1.
            if (players[this.activeIndex].speed > 1) {
                players[this.activeIndex].speed -= 1;
            }

            if (difficulty == 1) {
                this.contactCooldown = 0;
            } else {
                this.contactCooldown = 10;
            }

            players[this.activeIndex].lastTurnTime = System.currentTimeMillis();
        }
    }

    /**
     * Key handler. It records the mapped key, then acts on the current screen. Most branches
     * change several fields and then call resetCursor when the shown screen changes. Screen 2
     * handles in-play actions, screens 4, 6, 9 and 10 handle menus, screen 7 handles a choice
     * between two sides, and screens 3 and 8 advance game states.
     */
    protected final void keyPressed(int key) {
        // Stored before the switch because several branches compare lastKey instead of keyState.
        this.lastKey = keyMask(deviceIndex, key);

        switch (this.screen) {
            case 2:
                // Clearing all flags right after the toggle makes one press flip isFrozen exactly
                // once.
                if ((this.extraKeyState & 0x1) != 0) {
                    isFrozen = !isFrozen;
                    this.extraKeyState = 0;
                }

                // Bits 0x300000 start an action, or set isSlideTackle when one is already running.
                if ((this.keyState & 0x300000) != 0) {
                    if (deviceIndex != 4) {
                        isFrozen = false;
                        this.canMove = true;
                    }

                    // Only when idle and allowed to act: near the side edges (posY below 135 and
                    // posX below 88 or above 249) the shot is aimed straight at 0 or 180 degrees;
                    // anywhere else aiming starts.
                    if ((!this.ballLoose) && (this.homeHasBall)) {
                        if ((players[this.activeIndex].posY < 135) && ((players[this.activeIndex].posX < 88) || (players[this.activeIndex].posX > 249))) {
                            if (players[this.activeIndex].posX < 88) {
                                this.powerCharging = false;
                                this.isCross = true;
                                this.crosserIndex = this.activeIndex;
                                if (deviceIndex == 4) {
                                    this.canMove = false;
                                }
                                Enemy.angle = 0;
                                players[this.activeIndex].aiState = 0;
                                playSound(2);
                            } else if (players[this.activeIndex].posX > 249) {
                                this.powerCharging = false;
                                this.isCross = true;
                                this.crosserIndex = this.activeIndex;
                                if (deviceIndex == 4) {
                                    this.canMove = false;
                                }
                                Enemy.angle = 180;
                                players[this.activeIndex].aiState = 0;
                                playSound(2);
                            }
                        } else if (!this.isSlideTackle) {
                            this.isPassing = true;
                            // While drawing is deferred, the start is recorded in actionPending
                            // instead of calling startPass at once.
                            if (this.actionDeferred)
                                this.actionPending = true;
                            else
                                startPass();
                        }

                        if (deviceIndex == 4) {
                            this.canMove = false;
                        }
                        players[this.activeIndex].aiState = 0;
                        // Breaking here means the isSlideTackle code below runs only when an action is
                        // already active or acting is not allowed.
                        break;
                    }

                    // isSlideTackle is set once; later presses leave it set and skip this block.
                    if (!this.isSlideTackle) {
                        if (difficulty == 1)
                            this.contactCooldown = 0;
                        else {
                            this.contactCooldown = 10;
                        }
                        Enemy.autoChase = false;
                        this.isSlideTackle = true;

                        // Index 10 keeps its animFrame; every other index gets animFrame 13.
                        if (this.activeIndex != 10) {
                            players[this.activeIndex].animFrame = 13;
                        }
                        players[this.activeIndex].slideTimer = 1;
                    }
                    break;
                }

                // Bits 0xc0000 start a move, whose kind depends on posY when idle or on the
                // ball's position when ballLoose.
                if ((this.keyState & 0xc0000) != 0) {
                    isFrozen = false;

                    if (this.homeHasBall) {
                        players[this.activeIndex].facing = 2;
                        sharedFacing = 2;

                        // Idle case by posY: above 360 the player gets isLongKick, below 180 takeHomeShot
                        // runs, and 180..360 (for example 200) marks isChargedKick with a kickCharge of
                        // 8. isLongKick and isChargedKick both face 90 degrees.
                        if (!this.ballLoose) {
                            if (players[this.activeIndex].posY > 360) {
                                this.isLongKick = true;
                                players[this.activeIndex].animFrame = 7;
                                if (deviceIndex == 4) {
                                    this.canMove = false;
                                }
                                Enemy.angle = 90;
                                playSound(2);
                                break;
                            }
                            if (players[this.activeIndex].posY < 180) {
                                takeHomeShot();
                                playSound(3);
                                break;
                            }
                            this.isChargedKick = true;
                            players[this.activeIndex].animFrame = 7;
                            if (deviceIndex == 4) {
                                this.canMove = false;
                            }
                            Enemy.angle = 90;
                            this.kickCharge = 8;
                            players[this.activeIndex].aiState = 0;
                            playSound(2);
                            break;
                        }

                        // The ball counts as reached when ballPosX is within 8 of posX and ballPosY
                        // within 8 of posY, and no isHeader or isVolley is already pending.
                        if ((Math.abs(this.ballPosY - players[this.activeIndex].posY) < 9) && (Math.abs(this.ballPosX - players[this.activeIndex].posX) < 9)
                                && (!this.isHeader) && (!this.isVolley)) {
                            if (deviceIndex == 4) {
                                this.canMove = false;
                            }

                            // A ballHeight of 8 or more gives isHeader with animFrame 12; 1..7 gives
                            // isVolley with animFrame 9 below; 0 changes nothing.
                            if (this.ballHeight >= 8) {
                                this.isCross = false;
                                this.isHeader = true;

                                this.ballLoose = false;
                                this.isPassing = false;
                                this.isChargedKick = false;

                                this.isConfirmed = false;
                                this.hasPassTarget = false;

                                this.kickDirection = 2;

                                players[this.activeIndex].animFrame = 12;
                                playSound(3);
                                break;
                            }

                            if (this.ballHeight >= 1) {
                                this.isCross = false;
                                this.isVolley = true;

                                this.ballLoose = false;
                                if (deviceIndex == 4) {
                                    this.canMove = false;
                                }
                                this.isPassing = false;
                                this.isChargedKick = false;

                                this.isConfirmed = false;
                                this.hasPassTarget = false;

                                this.kickDirection = 2;

                                players[this.activeIndex].animFrame = 9;
                                // nextInt can be negative, so the remainder is -1, 0 or 1; only 0
                                // picks facing 6, so each facing comes up about half the time.
                                if (random.nextInt() % 2 == 0)
                                    players[this.activeIndex].facing = 6;
                                else {
                                    players[this.activeIndex].facing = 7;
                                }

                                players[this.activeIndex].animFrame = 9;
                                playSound(3);
                            }
                        }
                        break;
                    }

                    // Reached only when acting is not allowed.
                    switchControlledPlayer();
                    break;
                }

                // Bit 0x400000 sets powerCharging only while idle and allowed to act.
                if ((this.keyState & 0x400000) != 0) {
                    if ((this.homeHasBall) && (!this.ballLoose)) {
                        this.powerCharging = true;
                    }
                    break;
                }

                // Bit 0x800000 opens screen 4 and remembers this screen so item 0 there can come
                // back.
                if ((this.keyState & 0x800000) != 0) {
                    this.previousScreen = this.screen;
                    this.screen = 4;
                    resetCursor();
                }
                break;
            case 3: {
                if (flashMode != 0) {
                    return;
                }

                if ((this.keyState & 0x800000) != 0) {
                    this.previousScreen = this.screen;
                    this.screen = 4;
                    resetCursor();

                    return;
                }

                // Set when either bit 0x40000000 or bit 0x40000 is held.
                int gameFlags = ((this.keyState & 0x40040000) != 0 ? 1 : 0);

                // Clears bit 0x400000, flag bit 1 and the freeze before the state switch, so they
                // do not carry into the next screen.
                this.keyState &= ~0x400000;
                this.extraKeyState &= ~1;
                isFrozen = false;

                switch (this.matchPhase) {
                    case 0:
                        // Runs once: afterwards nextState is no longer 0, and flashMode 1 blocks
                        // further screen-3 keys until it is reset.
                        if (this.nextState == 0) {
                            this.nextState = 1;
                            flashMode = 1;
                        }
                        break;
                    case 1:
                        // Needs homeThrowIn, one of the two gameFlags bits, and an active player with
                        // zero velocity on both axes.
                        if ((this.homeThrowIn) && (gameFlags != 0) && (players[this.activeIndex].velX == 0) && (players[this.activeIndex].velY == 0)) {
                            this.nextState = 16;
                        }
                        break;
                    case 2:
                        if ((this.homeGoalKick) && (gameFlags != 0)) {
                            this.nextState = 16;
                        }
                        break;
                    case 3:
                        if ((this.homeCorner) && (gameFlags != 0)) {
                            this.nextState = 16;
                        }
                        break;
                    case 4:
                        if (gameFlags != 0) {
                            this.nextState = 16;
                        }
                        break;
                    case 6:
                        this.isHalfTime = false;
                        this.isFirstHalf = false;
                        this.awayKickingOff = true;
                        this.nextState = 1;
                        break;
                    case 7:
                        // Until resultsPage is 1, this press only sets resultsPage to 1; the record
                        // choice happens on a later press.
                        if ((this.resultsPage != 1) && ((this.resultsPage != 0) || (this.scorerNames[0] != "0"))) {
                            this.resultsPage = 1;
                            break;
                        }
                        if (this.friendlyMode) {
                            // Unequal goals pick record 0 and a draw picks record 2; on the other
                            // side record 1 is picked.
                            if (this.homeGoals != this.awayGoals) {
                                onMenuAction(0);
                                break;
                            }
                            onMenuAction(2);
                            break;
                        }
                        if (this.cupMode) {
                            onMenuAction(1);
                        }
                        break;
                    case 8:
                        this.isFirstHalf = true;
                        this.clockTicks = 0;
                        // With matchLength 180 this gives 60.
                        extraTimeLength = matchLength / 3;
                        this.homeKickingOff = true;
                        this.nextState = 1;
                        break;
                    case 9:
                        this.matchPhase = 5;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 4:
                // Screen 4 has three items, 0..2; these masks move up and down without wrapping.
                if (((this.keyState & 0x14000005) != 0) && (this.menuSelection > 0)) {
                    playSound(0);
                    this.menuSelection -= 1;
                }

                if (((this.keyState & 0x2800000a) != 0) && (this.menuSelection < 2)) {
                    playSound(0);
                    this.menuSelection++;
                }

                if ((this.keyState & 0x2000000) != 0) {
                    playSound(1);

                    if (this.menuSelection == 0) {
                        this.screen = this.previousScreen;
                    } else if (this.menuSelection == 2) {
                        this.screen = 5;
                    } else if (this.menuSelection == 1) {
                        // Item 1 saves and returns at once, skipping the resetCursor that items 0
                        // and 2 reach.
                        onMenuAction(0);
                        saveProgress();
                        return;
                    }

                    resetCursor();
                }
                break;
            case 6: {
                // The selection may briefly leave its range here; the wrap step further down
                // brings it back.
                if ((this.keyState & 0x14000005) != 0) {
                    this.menuSelection--;
                    this.pointerFrame = 1;

                    // With cupStep 0, item 1 of menuPage 5 is skipped: moving up from 2 lands on
                    // 0 and moving down from 0 lands on 2.
                    if ((this.menuPage == 5) && (cupStep == 0) && (this.menuSelection == 1)) {
                        this.menuSelection = 0;
                    }

                    if (this.menuPage != 2)
                        playSound(0);
                } else if ((this.keyState & 0x2800000a) != 0) {
                    this.menuSelection++;
                    this.pointerFrame = 1;

                    if ((this.menuPage == 5) && (cupStep == 0) && (this.menuSelection == 1)) {
                        this.menuSelection = 2;
                    }

                    if (this.menuPage != 2)
                        playSound(0);
                } else if ((this.keyState & 0x1000000) != 0) {
                    if ((this.menuPage != 4) && (this.menuPage != 0)) {
                        // A cup that is lost ends here too, as with the other keys on its page.
                        if (this.knockedOut) {
                            resetCup();
                        }
                        this.menuPage = 0;
                        saveProgress();
                        resetCursor();
                        this.friendlyMode = false;
                        this.cupMode = false;
                        resetMatch(2);
                        return;
                    }
                } else if (((this.keyState & 0x2000000) != 0) && ((this.menuPage != 3) || (!this.isCpuControl) || (awayTeamIndex != homeTeamIndex))
                        && ((this.menuPage != 1) || (this.menuSelection != 2) || (soundMuted != 0))) {
                    playSound(1);
                }

                // Any menuPage not listed has one item, so its selection always wraps back to 0.
                int maxItems = 1;

                switch (this.menuPage) {
                    case 0:
                        maxItems = mainMenu.length - 1;
                        break;
                    case 1:
                        maxItems = optionsMenu.length;
                        break;
                    case 5:
                        maxItems = cupMenu.length;
                        break;
                    default:
                        break;
                }

                // Wraps both ways: in menuPage 1 (5 items) a selection of -1 becomes 4 and 5
                // becomes 0.
                if (this.menuSelection < 0) {
                    this.menuSelection = (byte) (maxItems - 1);
                }

                if (this.menuSelection >= maxItems) {
                    this.menuSelection = 0;
                }

                switch (this.menuPage) {
                    case 0:
                    case 1:
                    case 5:
                        if ((this.confirmPressed == 0) && ((this.keyState & 0x2000000) != 0)) {
                            this.confirmPressed = 1;
                        }
                        break;
                    case 2:
                        if ((this.keyState & 0x3000000) != 0) {
                            this.menuPage = 0;
                            resetCursor();
                        }
                        break;
                    case 3: {
                        // Large steps move 4 in the 32-slot range and 2 in the 16-slot range.
                        int jump = 4;

                        if (this.nationalTeamsShown) {
                            jump = 2;
                        }

                        if ((this.confirmPressed == 0) && ((this.keyState & 0x2000000) != 0)) {
                            if (!this.isCpuControl) {
                                // The first confirm switches to editing awayTeamIndex, starting one past
                                // homeTeamIndex modulo 32 (homeTeamIndex 31 gives awayTeamIndex 0). The next confirm
                                // is accepted only once the two cursors differ.
                                if (this.friendlyMode) {
                                    this.isCpuControl = true;
                                    awayTeamIndex = (byte) ((homeTeamIndex + 1) % 32);
                                } else if (this.cupMode) {
                                    this.confirmPressed = 1;
                                }
                            } else if ((this.isCpuControl) && (awayTeamIndex != homeTeamIndex)) {
                                this.confirmPressed = 1;
                            }
                        } else if ((this.keyState & 0x4000001) != 0) {
                            if (!this.isCpuControl) {
                                homeTeamIndex--;
                            } else {
                                awayTeamIndex--;
                            }
                        } else if ((this.keyState & 0x10000004) != 0) {
                            if (!this.isCpuControl) {
                                homeTeamIndex -= jump;
                            } else {
                                awayTeamIndex -= jump;
                            }
                        } else if ((this.keyState & 0x8000002) != 0) {
                            if (!this.isCpuControl) {
                                homeTeamIndex++;
                            } else {
                                awayTeamIndex++;
                            }
                        } else if ((this.keyState & 0x20000008) != 0) {
                            if (!this.isCpuControl) {
                                homeTeamIndex += jump;
                            } else {
                                awayTeamIndex += jump;
                            }
                        } else if (this.lastKey == 128) {
                            if (!this.isCpuControl) {
                                cursorTeam = homeTeamIndex;
                            } else {
                                cursorTeam = awayTeamIndex;
                            }

                            lineupRow = 0;
                            this.menuPage = 4;
                        } else if (this.lastKey == 32) {
                            if (!this.nationalTeamsShown) {
                                this.nationalTeamsShown = true;

                                if (!this.isCpuControl) {
                                    homeTeamIndex = 32;
                                } else {
                                    awayTeamIndex = 32;
                                }
                            } else {
                                this.nationalTeamsShown = false;

                                if (!this.isCpuControl) {
                                    homeTeamIndex = 0;
                                } else {
                                    awayTeamIndex = 0;
                                }
                            }
                        }

                        // cursors wrap within 0..31, or within 32..47 when toggled
                        if (!this.isCpuControl) {
                            // Example: homeTeamIndex 0 moved by -4 becomes 28. When toggled, 32 moved by
                            // -2 gives 30, then 14, then 46. A larger step gives 51, then 3, then
                            // 35, so the value stays in 32..47.
                            if (!this.nationalTeamsShown) {
                                if (homeTeamIndex < 0) {
                                    homeTeamIndex += 32;
                                }

                                if (homeTeamIndex > 31) {
                                    homeTeamIndex -= 32;
                                }
                            } else {
                                homeTeamIndex %= 16;
                                homeTeamIndex += 32;
                            }
                        } else if (!this.nationalTeamsShown) {
                            if (awayTeamIndex < 0) {
                                awayTeamIndex += 32;
                            }

                            if (awayTeamIndex > 31) {
                                awayTeamIndex -= 32;
                            }
                        } else {
                            awayTeamIndex %= 16;
                            awayTeamIndex += 32;
                        }

                        placePlayers();
                        break;
                    }
                    case 4:
                        // Adjusts lineupRow one at a time within 0..10; confirm or back returns
                        // to cursor editing.
                        if ((this.keyState & 0x4000001) != 0) {
                            if (lineupRow > 0) {
                                lineupRow--;
                            }
                            break;
                        }
                        if ((this.keyState & 0x8000002) != 0) {
                            if (lineupRow < 10) {
                                lineupRow++;
                            }
                            break;
                        }
                        if ((this.keyState & 0x3000000) != 0) {
                            placePlayers();
                            this.menuPage = 3;
                        }
                        break;
                    case 6:
                        if (this.knockedOut) {
                            this.menuPage = 0;
                            this.knockedOut = false;
                            resetCup();
                            resetMatch(2);
                            return;
                        }

                        // Key 128 acts here only when cupStep is 1 and no action has started.
                        if ((this.lastKey == 128) && (cupStep == 1) && (this.confirmPressed == 0)) {
                            this.confirmPressed = 1;
                            break;
                        }

                        if ((this.keyState & 0x2000000) != 0) {
                            homeTeamIndex = groupTeams[0];
                            awayTeamIndex = groupTeams[cupStep];
                            kitChoice = 0;
                            placePlayers();

                            // cupStep 4 opens screen 7 with bracketHalf 0; other steps go straight
                            // to screen 9.
                            if (cupStep != 4) {
                                this.screen = 9;
                            } else {
                                this.bracketHalf = 0;
                                this.screen = 7;
                            }
                            resetCursor();
                            System.gc();
                            this.lastSecondMillis = System.currentTimeMillis();
                        }
                        break;
                    case 7:
                        if (this.knockedOut) {
                            this.menuPage = 0;
                            this.knockedOut = false;
                            resetCup();
                            resetMatch(2);
                            return;
                        }

                        if ((this.keyState & 0x2000000) != 0) {
                            setupKnockoutMatch();
                            this.screen = 9;
                            resetCursor();
                            break;
                        }

                        // Any of bits 0xf or 0x30000000 flips bracketHalf between 0 and 1.
                        if (((this.keyState & 0xf) == 0) && ((this.keyState & 0x30000000) == 0)) {
                            break;
                        }

                        this.bracketHalf = 1 - this.bracketHalf;
                        break;
                    case 8:
                        if ((this.keyState & 0x2000000) != 0) {
                            resetCup();
                            onMenuAction(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 7:
                if ((this.keyState & 0x1000000) != 0) {
                    onMenuAction(0);
                    break;
                }

                // Opening screen 4 from here also sets turnTimer to 25 and clears kickAllowed.
                if ((this.keyState & 0x800000) != 0) {
                    this.previousScreen = this.screen;
                    this.screen = 4;
                    this.turnTimer = 25;
                    this.kickAllowed = false;
                    resetCursor();
                    break;
                }

                // penaltyPhase 0 waits for a ready key code in 32..1024 and always advances to phase
                // 1 when it gets one.
                if (this.penaltyPhase == 0) {
                    if ((this.kickAllowed) && (this.lastKey >= 32) && (this.lastKey <= 1024)) {
                        if ((!this.isCpuControl) && (!this.isConfirmed)) {
                            // The single-bit codes 32, 64, 128, 256, 512 and 1024 map to 1..6;
                            // another code in that range leaves shotSlot unchanged but still
                            // advances the phase.
                            switch (this.lastKey) {
                                case 32:
                                    this.shotSlot = 1;
                                    break;
                                case 64:
                                    this.shotSlot = 2;
                                    break;
                                case 128:
                                    this.shotSlot = 3;
                                    break;
                                case 256:
                                    this.shotSlot = 4;
                                    break;
                                case 512:
                                    this.shotSlot = 5;
                                    break;
                                case 1024:
                                    this.shotSlot = 6;
                                    break;
                                default:
                                    break;
                            }
                            this.powerCharging = true;
                        }
                        this.penaltyPhase = 1;
                    }
                    break;
                }

                if ((this.kickAllowed) && (this.penaltyPhase == 1)) {
                    // In phase 1, a key replaces keeperSlot only on the CPU-control side and only
                    // while keeperSlot is 5.
                    if ((this.isCpuControl) && (this.lastKey >= 32) && (this.lastKey <= 1024) && (this.keeperSlot == 5)) {
                        switch (this.lastKey) {
                            case 32:
                                this.keeperSlot = 1;
                                break;
                            case 64:
                                this.keeperSlot = 2;
                                break;
                            case 128:
                                this.keeperSlot = 3;
                                break;
                            case 256:
                                this.keeperSlot = 4;
                                break;
                            case 512:
                                this.keeperSlot = 5;
                                break;
                            case 1024:
                                this.keeperSlot = 6;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }

                // Phase 4 ends the choice: with cupShootout set, the goals are restored from
                // shootoutTally and record 1 is picked, otherwise record 0.
                if (this.penaltyPhase == 4) {
                    if (this.cupShootout) {
                        this.cupShootout = false;

                        this.homeGoals = this.shootoutTally[1];
                        this.awayGoals = this.shootoutTally[2];

                        onMenuAction(1);
                        break;
                    }
                    onMenuAction(0);
                }
                break;
            case 8:
                // Any key moves tipPage round 0..8 and goes back to screen 3.
                this.tipPage += 1;
                if (this.tipPage >= 9) {
                    this.tipPage = 0;
                }
                this.screen = 3;

                if ((this.isFirstHalf) && (!this.isFullTime)) {
                    this.matchPhase = 9;
                }
                break;
            case 9:
                // Confirm goes to screen 1 at page 0, key 128 cycles kitChoice, and back returns to
                // screen 6 in the menuPage for the current selection.
                if ((this.keyState & 0x2000000) != 0) {
                    this.loadProgress = 0;
                    this.screen = 1;
                } else if (this.lastKey == 128) {
                    kitChoice++;

                    if (kitChoice > 3)
                        kitChoice = 0;
                } else if ((this.keyState & 0x1000000) != 0) {
                    this.screen = 6;

                    // The primary side resumes cursor editing with the first cursor; the other
                    // side goes to menuPage 6 when cupStep is below 4, and to menuPage 7
                    // otherwise.
                    if (this.friendlyMode) {
                        this.menuPage = 3;
                        this.isCpuControl = false;
                    } else if (this.cupMode) {
                        if (cupStep < 4)
                            this.menuPage = 6;
                        else {
                            this.menuPage = 7;
                        }
                    }
                }

                placePlayers();
                break;
            case 10:
                // The list has deviceModels.length + 1 = 6 entries; moving up from 0 wraps to 5,
                // and moving down from 5 wraps to 0.
                if ((this.keyState & 0x14000005) != 0) {
                    this.menuSelection--;

                    if (this.menuSelection <= -1)
                        this.menuSelection = (byte) deviceModels.length;
                    this.pointerFrame = 1;
                    break;
                }

                if ((this.keyState & 0x2800000a) != 0) {
                    this.menuSelection++;

                    if (this.menuSelection >= deviceModels.length + 1)
                        this.menuSelection = 0;
                    this.pointerFrame = 1;
                    break;
                }

                // Entries 0..4 set deviceIndex to the same index; entry 5 confirms without changing
                // it. Both then clear keyState and flags, return to screen 6 and save.
                if ((this.keyState & 0x2000000) != 0) {
                    switch (this.menuSelection) {
                        case 0:
                            deviceIndex = 0;
                            break;
                        case 1:
                            deviceIndex = 1;
                            break;
                        case 2:
                            deviceIndex = 2;
                            break;
                        case 3:
                            deviceIndex = 3;
                            break;
                        case 4:
                            deviceIndex = 4;
                            break;
                        default:
                            break;
                    }
                    this.keyState = 0;
                    this.extraKeyState = 0;

                    this.menuPage = 0;
                    this.screen = 6;
                    saveProgress();
                    resetCursor();
                    break;
                }

                // Key 16777216 leaves for screen 6 without saving or changing deviceIndex.
                if (this.lastKey == 16777216) {
                    this.menuPage = 0;
                    this.screen = 6;
                    resetCursor();
                }
                break;
            default:
                break;
        }
    }

    // ======================================================================
    // Resources, cup bookkeeping, save and sound
    // ======================================================================
    /*
     * Runs the menu, tournament and audio bookkeeping of a full-screen football game canvas.
     * loadAssets loads one resource per call, chosen by its two indices: team data, sprite sheets,
     * sound clips or the saved record. loadSave must run before saveProgress, because only loadSave
     * creates the record store. After each match, onMenuAction calls advanceCup, which books the
     * result into the group table or moves a team up the knockout tables, simulates the other group
     * fixture with random goals, and saves. Sound effects and music go through shared static players
     * and stay silent whenever soundMuted is nonzero.
     */


    /**
     * Reads two 360-entry tables from math.dat: the cosine table from the first 360 bytes and the
     * sine table from the next 360. The tables then hold whatever readResource returned.
     */
    final private static void loadMathTables() {
        try {
            Enemy.cosTable = new byte[360];
            Enemy.sinTable = new byte[360];
            Enemy.cosTable = readResource("/math.dat", 0, 360);
            Enemy.sinTable = readResource("/math.dat", 360, 360);
        } catch (Exception ex) {
        }
    }

    // Reads length bytes starting at offset; bytes before the offset are read and overwritten
    private static final byte[] readResource(String path, int offset, int length) {
        // Every exception is swallowed. A missing resource yields a null stream that fails on the
        // first read, so the caller gets the array as filled so far, with zeros in the rest.
        byte data[] = null;
        try {
            // The path resolves through the String class, where a relative name would point into
            // the java.lang package, so callers pass paths that start with a slash.
            java.io.InputStream stream = path.getClass().getResourceAsStream(path);
            data = new byte[length];
            int k = 0;
            int end = offset + length;
            // Example: with offset=360 and length=360 the loop reads 720 bytes; the first 360 only move the
            // stream forward, and bytes 360..719 land in indexes 0..359.
            for (int i1 = 0; i1 < end; i1++) {
                if (i1 >= offset) {
                    data[k] = (byte) stream.read();
                    k++;
                } else {
                    data[k] = (byte) stream.read();
                }
            }

            stream.close();
        } catch (Exception exception) {
        }
        return data;
    }

    private final static void loadTeams() {
        // The file is 7584 bytes long: 528 team records of 13 bytes (6864 bytes), then 288 colour
        // bytes, then 48 player names of 9 bytes, ending at 7152 + 432 = 7584.
        teamFileData = readResource("/team7650.dat", 0, 7584);
        for (int i = 0; i < 528; i++) {
            char playerChars[] = new char[8];
            for (int i1 = 0; i1 < 5; i1++) {
                // Each record starts with 5 prefix bytes, stored in playerAttributes at 5 per team,
                // followed by 8 name characters.
                playerAttributes[i * 5 + i1] = teamFileData[i * 13 + i1];
            }
            for (int i1 = 0; i1 < 8; i1++) {
                playerChars[i1] = (char) teamFileData[i * 13 + 5 + i1];
            }

            // Each byte becomes one char, so every team name is exactly 8 characters long, padding
            // included.
            playerNameTable[i] = new String(playerChars);
            playerChars = null;
        }

        for (int i = 0; i < 288; i++) {
            colorTable[i] = teamFileData[6864 + i];
        }

        for (int i = 0; i < 48; i++) {
            char teamChars[] = new char[9];
            for (int i2 = 0; i2 < 9; i2++) {
                teamChars[i2] = (char) teamFileData[7152 + i * 9 + i2];
            }

            teamNameTable[i] = new String(teamChars);
            // Each name starts as 9 raw characters and is cut to the length stored in
            // teamNameLengths at the same index.
            teamNameTable[i] = teamNameTable[i].substring(0, teamNameLengths[i]);
            teamChars = null;
        }
    }

    /**
     * Loads all eight clips into memory using the exact byte counts in soundLengths; a failure is
     * printed and stops loading of the remaining clips.
     */
    final private void loadSounds() {
        try {
            for (int i = 0; i < 4; i++) {
                soundData[i] = readResource(soundFileNames[i], 0, soundLengths[i]);
                // Format 1 is the Nokia tone format used by the .ott files; format 5, used below,
                // is the wave format.
                soundClips[i] = new Sound(soundData[i], 1);
            }

            for (int i = 4; i < 8; i++) {
                soundData[i] = readResource(soundFileNames[i], 0, soundLengths[i]);
                soundClips[i] = new Sound(soundData[i], 5);
            }

        } catch (Exception exception) {
            System.out.println("ex=" + exception);
        }
    }

    /**
     * Prepares the title MIDI player without starting it. realize and prefetch do the loading now
     * so that playMusic only has to start it, and the listener keeps musicPlaying in step with the
     * player. A failure leaves musicPlayer as it was.
     */
    private final void prepareMusic() {
        try {
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("title.mid"), "audio/midi");
            musicPlayer.realize();
            // Loops until stopped, so the title music never reaches its end while it is shown.
            musicPlayer.setLoopCount(-1);
            musicPlayer.addPlayerListener(this);
            musicPlayer.prefetch();
        } catch (Exception exception) {
        }
    }

    /**
     * Mirrors player events into the two static flags; the strings are the PlayerListener event
     * names for end of media, started and stopped.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event == END_OF_MEDIA) {
            musicStopped = true;
            musicPlaying = false;
        }
        if (event == STARTED) {
            musicStopped = false;
            musicPlaying = true;
        }
        if (event == STOPPED) {
            musicStopped = true;
            musicPlaying = false;
        }
    }

    /**
     * Restarts the title music from the beginning unless sound is off or it is already playing; if
     * prepareMusic never created the player, the exception is swallowed.
     */
    private static final void playMusic() {
        if (soundMuted == 0) {
            if (musicPlaying) {
                return;
            }
            try {
                musicPlayer.setMediaTime(0L);
                musicPlayer.start();
                // Set here too, for players that send no started event.
                musicPlaying = true;
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Stops the player only while musicPlaying says it is running, and clears that flag at once;
     * the stopped event that reaches playerUpdate later sets the same values.
     */
    private static final void stopMusic() {
        if (musicPlaying) {
            try {
                musicPlayer.stop();
            } catch (Exception exception) {
            }
            musicPlaying = false;
        }
    }

    /**
     * Clears the whole tournament: every table entry gets 48, all 24 group statistics become 0,
     * progress returns to step 0, and the cleared state is saved at once.
     */
    final private void resetCup() {
        for (byte byte0 = 0; byte0 < 32; byte0++) {
            groupTeams[byte0] = 48;
        }

        for (byte byte1 = 0; byte1 < 24; byte1++) {
            groupStats[byte1] = 0;
        }

        for (byte byte2 = 0; byte2 < 16; byte2++) {
            lastSixteenTeams[byte2] = 48;
        }

        for (byte byte3 = 0; byte3 < 8; byte3++) {
            quarterFinalTeams[byte3] = 48;
        }

        for (byte byte4 = 0; byte4 < 4; byte4++) {
            semiFinalTeams[byte4] = 48;
        }

        finalTeams[0] = 48;

        finalTeams[1] = 48;
        cupStep = 0;
        saveProgress();
    }

    /**
     * Books the match just played, with team 0 as the side scoring homeGoals, and moves the
     * tournament on by one step.
     */
    private void advanceCup() {
        if (cupStep <= 3) {
            // Goals first: team 0 scores homeGoals and concedes awayGoals, and the opponent at
            // index cupStep gets the reverse.
            groupStats[16] += homeGoals;
            groupStats[20] += awayGoals;
            groupStats[16 + cupStep] = (byte) (groupStats[16 + cupStep] + awayGoals);
            groupStats[20 + cupStep] = (byte) (groupStats[20 + cupStep] + homeGoals);
            // A win gives 3 points and a draw 1 to each side; wins, losses and draws are counted
            // in their blocks of four.
            if (homeGoals > awayGoals) {
                groupStats[0] += 3;
                groupStats[4]++;
                groupStats[8 + cupStep] = (byte) (groupStats[8 + cupStep] + 1);
            } else if (homeGoals < awayGoals) {
                groupStats[cupStep] += 3;
                groupStats[8]++;
                groupStats[4 + cupStep] = (byte) (groupStats[4 + cupStep] + 1);
            } else {
                groupStats[0]++;
                groupStats[cupStep]++;
                groupStats[12]++;
                groupStats[12 + cupStep] = (byte) (groupStats[12 + cupStep] + 1);
            }
            // The two remaining teams of the group play each other
            int pickCount;
            int matchCount;
            // At cupStep 1 team 2 plays team 3, at cupStep 2 team 1 plays team 3, and at any
            // other step team 1 plays team 2, so over steps 1..3 each pair without team 0 meets
            // once.
            if (cupStep == 1) {
                pickCount = 2;
                matchCount = 3;
            } else if (cupStep == 2) {
                pickCount = 1;
                matchCount = 3;
            } else {
                pickCount = 1;
                matchCount = 2;
            }
            // nextInt() % 5 lies in -4..4, so the absolute value gives 0..4 goals per side.
            topValue = Math.abs(random.nextInt() % 5);
            secondValue = Math.abs(random.nextInt() % 5);
            groupStats[16 + pickCount] = (byte) (groupStats[16 + pickCount] + topValue);
            groupStats[20 + pickCount] = (byte) (groupStats[20 + pickCount] + secondValue);
            groupStats[16 + matchCount] = (byte) (groupStats[16 + matchCount] + secondValue);
            groupStats[20 + matchCount] = (byte) (groupStats[20 + matchCount] + topValue);
            if (topValue == secondValue) {
                groupStats[pickCount]++;
                groupStats[matchCount]++;
                groupStats[12 + pickCount] = (byte) (groupStats[12 + pickCount] + 1);
                groupStats[12 + matchCount] = (byte) (groupStats[12 + matchCount] + 1);
            } else if (topValue > secondValue) {
                groupStats[pickCount] += 3;
                groupStats[4 + pickCount] = (byte) (groupStats[4 + pickCount] + 1);
                groupStats[8 + matchCount] = (byte) (groupStats[8 + matchCount] + 1);
            } else {
                groupStats[matchCount] += 3;
                groupStats[4 + matchCount] = (byte) (groupStats[4 + matchCount] + 1);
                groupStats[8 + pickCount] = (byte) (groupStats[8 + pickCount] + 1);
            }
            // Rebuilds groupRanking after both fixtures of the step are booked.
            rankGroup();
        }
        // After the last group match the top two by points qualify. Ties keep the lower index
        // ahead, because only a strictly higher total displaces a leader. Example: points 4,7,4,1
        // give topIndex 1 and secondIndex 0.
        if (cupStep == 3) {
            topValue = 0;
            secondValue = 0;
            topIndex = 0;
            secondIndex = 0;
            for (byte k = 0; k < 4; k++) {
                if (groupStats[k] > topValue) {
                    secondValue = topValue;
                    topValue = groupStats[k];
                    secondIndex = topIndex;
                    topIndex = k;
                } else if (groupStats[k] > secondValue) {
                    secondIndex = k;
                    secondValue = groupStats[k];
                }
            }
            // Team 0 takes slot 0 and the other qualifier slot 15; if team 0 is not in the top
            // two, knockedOut is set and onMenuAction shows menuPage 6 instead of a new match.
            if (topIndex == 0) {
                lastSixteenTeams[0] = groupTeams[0];
                lastSixteenTeams[15] = groupTeams[secondIndex];
            } else if (secondIndex == 0) {
                lastSixteenTeams[0] = groupTeams[0];
                lastSixteenTeams[15] = groupTeams[topIndex];
            } else {
                knockedOut = true;
            }
            // Slots 1..14 take entries 1 and 2 of each of the seven other groups: byte1 = 0 copies
            // groupTeams[5] and [6], and byte1 = 6 copies groupTeams[29] and [30].
            for (byte byte1 = 0; byte1 < 7; byte1++) {
                lastSixteenTeams[byte1 * 2 + 1] = groupTeams[byte1 * 4 + 5];
                lastSixteenTeams[byte1 * 2 + 2] = groupTeams[byte1 * 4 + 6];
            }
        } else if (cupStep > 3) {
            // In the knockout, a loss sets knockedOut and a win copies the advancing entries into
            // the next table. A draw hands over to setupKnockoutMatch and returns without advancing or
            // saving.
            if (homeGoals < awayGoals) {
                knockedOut = true;
            } else if (homeGoals > awayGoals) {
                switch (cupStep) {
                    case 4:
                        // Team 0 keeps entry 0, and the even slots 2, 4 ... 14 become quarterFinalTeams
                        // 1..7.
                        quarterFinalTeams[0] = lastSixteenTeams[0];
                        for (byte k = 1; k < 8; k++) {
                            quarterFinalTeams[k] = lastSixteenTeams[k * 2];
                        }
                        break;
                    case 5:
                        // This round carries the odd entries 3, 5 and 7; the next round carries
                        // semiFinalTeams entries 0 and 2.
                        semiFinalTeams[0] = quarterFinalTeams[0];
                        for (byte k = 1; k < 4; k++) {
                            semiFinalTeams[k] = quarterFinalTeams[k * 2 + 1];
                        }
                        break;
                    case 6:
                        finalTeams[0] = semiFinalTeams[0];
                        finalTeams[1] = semiFinalTeams[2];
                        break;
                    case 7:
                        // Winning step 7 clears and saves the tournament, then returns before the
                        // counters move, so cupStep stays at the 0 that resetCup wrote.
                        resetCup();
                        cupWon = true;
                        return;
                }
            } else {
                setupKnockoutMatch();
                cupShootout = true;
                loadStage = 3;
                screen = 1;
                return;
            }
        }
        // Both counters move together, and saving here lets an interrupted tournament resume at
        // the next step.
        cupStep++;
        cupStepCount++;
        saveProgress();
    }

    // Sorts the four group teams by points into groupRanking[][] (team index, points)
    private void rankGroup() {
        byte byte0 = 0;
        for (byte0 = 0; byte0 < 4; byte0++) {
            groupRanking[byte0][0] = byte0;
            groupRanking[byte0][1] = 0;
        }
        for (byte0 = 0; byte0 < 4; byte0++) {
            byte byte1 = 0;
            // Finds the insertion point by skipping rows with more points. On equal points it
            // stops, so a later team goes ahead of an earlier one with the same total. Example:
            // points 3,1,4,1 give team 2 (4), team 0 (3), team 3 (1), team 1 (1).
            for (; groupStats[byte0] < groupRanking[byte1][1] && byte1 < 3; byte1++) ;
            // Shifting down drops the last row; while points are not negative, the first k rows
            // hold real teams after k insertions.
            for (byte byte2 = 3; byte2 > byte1; byte2--) {
                groupRanking[byte2][0] = groupRanking[byte2 - 1][0];
                groupRanking[byte2][1] = groupRanking[byte2 - 1][1];
            }
            groupRanking[byte1][0] = byte0;
            groupRanking[byte1][1] = groupStats[byte0];
        }
    }

    /**
     * Takes the first pair of the table for the knockout step (lastSixteenTeams at 4, quarterFinalTeams at 5,
     * semiFinalTeams at 6, finalTeams at 7) and hands it to placePlayers with kitChoice 0. Other step
     * values leave homeTeamIndex and awayTeamIndex unchanged.
     */
    private void setupKnockoutMatch() {
        switch (cupStep) {
            case 4:
                homeTeamIndex = lastSixteenTeams[0];
                awayTeamIndex = lastSixteenTeams[1];
                break;
            case 5:
                homeTeamIndex = quarterFinalTeams[0];
                awayTeamIndex = quarterFinalTeams[1];
                break;
            case 6:
                homeTeamIndex = semiFinalTeams[0];
                awayTeamIndex = semiFinalTeams[1];
                break;
            case 7:
                homeTeamIndex = finalTeams[0];
                awayTeamIndex = finalTeams[1];
                break;
        }
        kitChoice = 0;
        placePlayers();
    }

    /**
     * Choice 0 starts a match through resetMatch(2), choice 1 records the finished match and
     * prepares the next tournament screen, and choice 2 returns to menu 3. screen is set to 6
     * first, and choice 2 overrides it with 1.
     */
    private void onMenuAction(int choice) {
        System.gc();
        screen = 6;
        switch (choice) {
            case 0:
                menuPage = 0;
                // Leaving a cup shoot-out ends its booking too.
                cupShootout = false;
                resetMatch(2);
                break;
            case 1:
                advanceCup();
                // knockedOut is checked first. The step has already been advanced, so a value of 4
                // here means the group stage has just ended.
                if (knockedOut) {
                    if (cupStep == 4) {
                        menuPage = 6;
                    } else {
                        menuPage = 7;
                    }
                } else if (cupWon) {
                    menuPage = 8;
                    creditsY = 208;
                } else {
                    // cupStep now indexes the next group opponent in groupTeams, which placePlayers
                    // receives as awayTeamIndex.
                    if (cupStep <= 3) {
                        awayTeamIndex = groupTeams[cupStep];
                        placePlayers();
                        menuPage = 6;
                    } else {
                        menuPage = 7;
                        bracketHalf = 0;
                    }
                    resetMatch(3);
                }
                break;
            case 2:
                cupShootout = false;
                loadStage = 3;
                screen = 1;
                break;
        }
    }

    /**
     * When stage is 0, step selects a single resource to load. With stage 1 or 3 only step = 26 does anything,
     * and what it does depends on renderMode. Exceptions are swallowed, leaving that item unloaded.
     */
    private void loadAssets(int step, int stage) {
        try {
            System.gc();
            switch (stage) {
                default:
                    break;
                case 0: // '\0'
                    switch (step) {
                        default:
                            break;

                        case 0: // '\0'
                            // defaultDeviceIndex always returns 1, so this branch always resets appearanceOffset
                            // to 0.
                            renderMode = defaultDeviceIndex();
                            if (renderMode == 4 || renderMode == 1) {
                                appearanceOffset = 0;
                            }

                            backdropImage = Image.createImage("/degrade.png");
                            break;

                        case 1: // '\001'
                            splashImage = Image.createImage("/splash.png");
                            break;

                        case 2: // '\002'
                            spriteDrawers[12] = new SpriteDrawer("/fleches_intro.png");
                            break;

                        case 3: // '\003'
                            spriteDrawers[10] = new SpriteDrawer("/flags.png");
                            break;

                        case 31: // '\037'
                            loadPlayerImage();
                            loadMathTables();
                            break;

                        case 4: // '\004'
                            spriteDrawers[11] = new SpriteDrawer("/table_header.png");
                            break;

                        case 5: // '\005'
                            spriteDrawers[13] = new SpriteDrawer("/world_cup.png");
                            break;

                        case 32: // ' '
                            loadSounds();
                            loadPersoData();
                            break;

                        case 6: // '\006'
                            spriteDrawers[16] = new SpriteDrawer("/stars.png");
                            break;

                        case 34: // '"'
                            // Saving straight after loading writes back the corrected values, such
                            // as a difficulty reset to 1 and deviceIndex 1.
                            loadSave();
                            saveProgress();
                            break;

                        case 33: // '!'
                            loadPenoData();
                            prepareMusic();
                            break;

                        case 7: // '\007'
                            spriteDrawers[14] = new SpriteDrawer("/annomains.png");
                            break;

                        case 9: // '\t'
                            spriteDrawers[7] = new SpriteDrawer("/arret-jeu.png");
                            break;

                        case 8: // '\b'
                            spriteDrawers[3] = new SpriteDrawer("/cages.png");
                            break;

                        case 18: // '\022'
                            spriteDrawers[5] = new SpriteDrawer("/typo_goal.png");
                            break;

                        case 10: // '\n'
                            spriteDrawers[6] = new SpriteDrawer("/goal.png");
                            break;

                        case 11: // '\013'
                            spriteDrawers[20] = new SpriteDrawer("/peno_eclat.png");
                            break;

                        case 12: // '\f'
                            spriteDrawers[17] = new SpriteDrawer("/peno_cible.png");
                            break;

                        case 13: // '\r'
                            spriteDrawers[18] = new SpriteDrawer("/peno_fond.png");
                            break;

                        case 14: // '\016'
                            spriteDrawers[19] = new SpriteDrawer("/peno_goal.png");
                            break;

                        case 15: // '\017'
                            spriteDrawers[21] = new SpriteDrawer("/peno_chiffres.png");
                            break;

                        case 16: // '\020'
                            spriteDrawers[8] = new SpriteDrawer("/peno_ball.png");
                            break;

                        case 17: // '\021'
                            spriteDrawers[0] = new SpriteDrawer("/peno_rond.png");
                            break;

                        case 19: // '\023'
                            controlImages[0] = Image.createImage("/controls0.png");
                            break;

                        case 20: // '\024'
                            spriteDrawers[2] = new SpriteDrawer("/font_small.png");
                            break;

                        case 21: // '\025'
                            spriteDrawers[4] = new SpriteDrawer("/ball.png");
                            break;

                        case 22: // '\026'
                            spriteDrawers[1] = new SpriteDrawer("/textes.png");
                            break;

                        case 23: // '\027'
                            spriteDrawers[22] = new SpriteDrawer("/vs.png");
                            break;

                        case 24: // '\030'
                            spriteDrawers[23] = new SpriteDrawer("/mini_terrain.png");
                            break;

                        case 25: // '\031'
                            spriteDrawers[9] = new SpriteDrawer("/gradins.png");
                            break;

                        case 26: // '\032'
                            spriteDrawers[15] = new SpriteDrawer("/direction.png");
                            break;

                        case 27: // '\033'
                            controlImages[1] = Image.createImage("/controls1.png");
                            break;

                        case 28: // '\034'
                            controlImages[2] = Image.createImage("/controls2.png");
                            break;

                        case 29: // '\035'
                            controlImages[3] = Image.createImage("/controls3.png");
                            break;

                        case 30: // '\036'
                            controlImages[4] = Image.createImage("/controls4.png");
                            break;

                    }
                    break;

                case 1: // '\001'
                    switch (step) {
                        case 26: // '\032'
                            // renderMode is set in case 0 of the stage = 0 group; before that it keeps
                            // its default 0, which selects loadPersoData.
                            switch (renderMode) {
                                default:
                                    break;

                                case 0: // '\0'
                                case 2: // '\002'
                                case 3: // '\003'
                                    loadPersoData();
                                    break;

                                case 1: // '\001'
                                case 4: // '\004'
                                    fillSide(1);
                                    break;
                            }
                            break;

                    }
                    break;

                case 3: // '\003'
                    switch (step) {
                        default:
                            break;

                        case 26: // '\032'
                            switch (renderMode) {
                                default:
                                    break;

                                case 0: // '\0'
                                case 2: // '\002'
                                case 3: // '\003'
                                    loadPenoData();
                                    break;

                                case 1: // '\001'
                                case 4: // '\004'
                                    fillSide(3);
                                    break;
                            }
                            break;
                    }
                    break;
            }
            System.gc();
        } catch (Exception exception) {
        }
    }

    /**
     * Maps deviceIndex to the tone gain: 0, 2 or 3 give 128, 1 or 4 give 70, and any other value
     * keeps the current gain. With the deviceIndex of 1 that loadSave sets, tones play at 70.
     */
    private final void updateVolume() {
        switch (deviceIndex) {
            case 0:
            case 2:
            case 3:
                soundGain = 128;
                break;
            case 1:
            case 4:
                soundGain = 70;
                break;
        }
    }

    /**
     * Reads record 1 of GameRecord into saveBuffer and unpacks it, or creates the store and a
     * default record on first run. Bytes 10 and up hold either the group tables or the knockout
     * tables, so cupStep must be read before them to choose the layout.
     */
    private final void loadSave() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("GameRecord", true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, saveBuffer, 0);
                if ((saveBuffer[0] & 1) != 0) {
                    soundMuted = 1;
                } else {
                    soundMuted = 0;
                }
                tipsOff = saveBuffer[1];
                difficulty = saveBuffer[2];
                if (difficulty < 1 || difficulty > 5) {
                    difficulty = 1;
                }
                // Example: a stored 30 gives 180, and a stored 0 also ends as 180.
                matchLength = 6 * saveBuffer[3];
                if (matchLength == 0) {
                    matchLength = 180;
                }
                // Byte 4 is not read back; deviceIndex is always 1 after a load.
                deviceIndex = 1;
                selection = saveBuffer[6];
                randomValue = saveBuffer[7];
                cupStep = saveBuffer[5];
                if (cupStep <= 3) {
                    // Group layout: groupTeams fills bytes 10..41 and scores bytes 42..65.
                    for (byte byte0 = 0; byte0 < 32; byte0++) {
                        groupTeams[byte0] = saveBuffer[10 + byte0];
                    }

                    for (byte byte1 = 0; byte1 < 24; byte1++) {
                        groupStats[byte1] = saveBuffer[42 + byte1];
                    }

                } else {
                    // Knockout: lastSixteenTeams 10..25, quarterFinalTeams 26..33, semiFinalTeams 34..37 and
                    // finalTeams in 38..39.
                    for (byte byte2 = 0; byte2 < 16; byte2++) {
                        lastSixteenTeams[byte2] = saveBuffer[10 + byte2];
                    }

                    for (byte byte3 = 0; byte3 < 8; byte3++) {
                        quarterFinalTeams[byte3] = saveBuffer[26 + byte3];
                    }

                    for (byte byte4 = 0; byte4 < 4; byte4++) {
                        semiFinalTeams[byte4] = saveBuffer[34 + byte4];
                    }

                    for (byte byte5 = 0; byte5 < 2; byte5++) {
                        finalTeams[byte5] = saveBuffer[38 + byte5];
                    }

                }
            } else {
                // The first record added to a new store gets record ID 1, the ID read and written
                // everywhere else.
                deviceIndex = defaultDeviceIndex();
                saveBuffer[4] = (byte) deviceIndex;
                initSave();
                recordStore.addRecord(saveBuffer, 0, 72);
            }
            // A failure before this line skips the close and is ignored; updateVolume still runs.
            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
        System.gc();
        updateVolume();
    }

    /**
     * Packs the settings and the tournament into saveBuffer in the layout loadSave reads, then
     * overwrites record 1. The store is opened without being created, so nothing is saved until
     * loadSave has made the record; before that the open throws and the exception is ignored.
     */
    final void saveProgress() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("GameRecord", false);
            if (recordStore.getNumRecords() > 0) {
                saveBuffer[0] = soundMuted;
                saveBuffer[1] = (byte) tipsOff;
                saveBuffer[2] = (byte) difficulty;
                saveBuffer[3] = (byte) (matchLength / 6);
                saveBuffer[4] = (byte) deviceIndex;
                saveBuffer[5] = cupStep;
                saveBuffer[6] = (byte) selection;
                saveBuffer[7] = (byte) randomValue;
                // Only the layout matching cupStep is written, so the bytes of the other layout
                // keep what saveBuffer held before.
                if (cupStep <= 3) {
                    for (byte byte0 = 0; byte0 < 32; byte0++) {
                        saveBuffer[10 + byte0] = groupTeams[byte0];
                    }

                    for (byte byte1 = 0; byte1 < 24; byte1++) {
                        saveBuffer[42 + byte1] = groupStats[byte1];
                    }

                } else {
                    for (byte byte2 = 0; byte2 < 16; byte2++) {
                        saveBuffer[10 + byte2] = lastSixteenTeams[byte2];
                    }

                    for (byte byte3 = 0; byte3 < 8; byte3++) {
                        saveBuffer[26 + byte3] = quarterFinalTeams[byte3];
                    }

                    for (byte byte4 = 0; byte4 < 4; byte4++) {
                        saveBuffer[34 + byte4] = semiFinalTeams[byte4];
                    }

                    for (byte byte5 = 0; byte5 < 2; byte5++) {
                        saveBuffer[38 + byte5] = finalTeams[byte5];
                    }

                }
                recordStore.setRecord(1, saveBuffer, 0, 72);
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
        System.gc();
    }

    /**
     * Always returns 1; the value seeds renderMode and the deviceIndex of a new save.
     */
    private final int defaultDeviceIndex() {
        return 1;
    }

    /**
     * Plays one effect at a time: all eight clips are stopped first, so a new sound cuts off the
     * previous one. If loadSounds has not filled soundClips, the exception ends the call silently.
     */
    final static void playSound(int sound) {
        try {
            if (soundMuted == 0) {
                for (int j = 0; j < 8; j++) {
                    soundClips[j].stop();
                }

                if (sound < 4) {
                    // Tone clips use the gain from updateVolume; wave clips play at 255, the top
                    // of the Nokia gain range.
                    soundClips[sound].setGain(soundGain);
                } else {
                    soundClips[sound].setGain(255);
                }

                // The argument 1 plays the clip once.
                soundClips[sound].play(1);
            }
        } catch (Exception exception) {
        }
    }

    // ======================================================================
    // Key flags, team kits and the pitch
    // ======================================================================
    /*
     * Runs a football match screen on a Nokia full-screen canvas. It turns key presses and releases
     * into bit flags, loads both teams' kit colours and player stats from packed byte tables, rebuilds
     * the image slots for each side, and draws a pitch that scrolls with a camera offset. The static
     * homeTeamIndex (home) and awayTeamIndex (away) pick the teams, and every loader indexes playerAttributes at
     * team*55 and colorTable at team*6. Kit colours pass from colorTable through paletteColors into the
     * shared homePalette and awayPalette palettes. players must already hold 22 non-null Enemy objects
     * before placePlayers runs.
     */


	////////////////////////
	// key pressed: sets the key flags and returns the key bit for the given key layout
	private final int keyMask(int layout, int keyCode)
	{
		// The first argument selects the key layout: 0..2 share one table, and 3 and 4 each have
		// their own. Any other value returns 0 and leaves the flags unchanged.
		switch(layout)
		{
			case 0:
			case 1:
			case 2:
			// In every layout the arrow codes -1..-4 set and return 0x1, 0x2, 0x4 and 0x8. Digit
			// keys return 0x10 shifted left by the digit, so '5' (53) gives 0x10 << 5 = 0x200.
			switch(keyCode)
			{
				// -50 and -8 return their own code rather than a bit, and -50 touches no flag.
				case -50:
				return -50;
				case -8:
				keyState |= 0x800000;
				return -8;
				case -7:
				// The soft-key codes -7, -6 and -5 always return 0x80000, 0x40000 and 0x100000,
				// but each layout sets a different group of extra flags for them.
				keyState |= 0x40000;
				keyState |= 0x80000;
				keyState |= 0x2000000;
				return 0x80000;
				case -6:
				keyState |= 0x1000000;
				keyState |= 0x100000;
				keyState |= 0x200000;
				return 0x40000;
				case -5:
				keyState |= 0x2000000;
				return 0x100000;
				case -4:
				keyState |= 0x8;
				return 0x8;
				case -3:
				keyState |= 0x4;
				return 0x4;
				case -2:
				keyState |= 0x2;
				return 0x2;
				case -1:
				keyState |= 0x1;
				return 0x1;
				case KEY_NUM0:
				return 0x10;
				case KEY_NUM1:
				// This key sets a bit in extraKeyState, not keyState.
				extraKeyState |= 0x1;
				return 0x20;
				case KEY_NUM2:
				return 0x40;
				case KEY_NUM3:
				return 0x80;
				case KEY_NUM4:
				keyState |= 0x4;
				return 0x100;
				case KEY_NUM5:
				// Example: from keyState 0, the four ORs here leave 0x42300000 while the key
				// reports 0x200.
				keyState |= 0x100000;
				keyState |= 0x200000;
				keyState |= 0x2000000;
				keyState |= 0x40000000;
				return 0x200;
				case KEY_NUM6:
				keyState |= 0x8;
				return 0x400;
				case KEY_NUM7:
				keyState |= 0x400000;
				return 0x800;
				case KEY_NUM8:
				keyState |= 0x40000;
				keyState |= 0x80000;
				return 0x1000;
				case KEY_NUM9:
				keyState |= 0x400000;
				return 0x2000;
				default:
				return 0;
			}
			// Only this layout maps '#' (35) and '*' (42), to 0x4000 and 0x8000. The other layouts
			// return 0 for them.
			case 3:
			switch(keyCode)
			{
				case -7:
				keyState |= 0x2000000;
				keyState |= 0x800000;
				return 0x80000;
				case -6:
				keyState |= 0x1000000;
				return 0x40000;
				case -5:
				keyState |= 0x2000000;
				return 0x100000;
				case -4:
				keyState |= 0x8;
				return 0x8;
				case -3:
				keyState |= 0x4;
				return 0x4;
				case -2:
				keyState |= 0x2;
				return 0x2;
				case -1:
				keyState |= 0x1;
				return 0x1;
				case KEY_POUND:
				keyState |= 0x400000;
				return 0x4000;
				case KEY_STAR:
				keyState |= 0x400000;
				return 0x8000;
				case KEY_NUM0:
				extraKeyState |= 0x1;
				return 0x10;
				case KEY_NUM1:
				extraKeyState |= 0x1;
				return 0x20;
				case KEY_NUM2:
				keyState |= 0x40000;
				keyState |= 0x80000;
				return 0x40;
				case KEY_NUM3:
				keyState |= 0x100000;
				keyState |= 0x200000;
				return 0x80;
				case KEY_NUM4:
				return 0x100;
				case KEY_NUM5:
				return 0x200;
				case KEY_NUM6:
				return 0x400;
				case KEY_NUM7:
				return 0x800;
				case KEY_NUM8:
				keyState |= 0x100000;
				keyState |= 0x200000;
				return 0x1000;
				case KEY_NUM9:
				keyState |= 0x40000;
				keyState |= 0x80000;
				return 0x2000;
				default:
				return 0;
			}
			// This layout uses the highest flag bits, 0x4000000 up to 0x40000000, for several
			// digit keys.
			case 4:
			switch(keyCode)
			{
				case -7:
				keyState |= 0x2000000;
				keyState |= 0x800000;
				return 0x80000;
				case -6:
				keyState |= 0x1000000;
				keyState |= 0x800000;
				return 0x40000;
				case -5:
				keyState |= 0x2000000;
				return 0x100000;
				case -4:
				keyState |= 0x8;
				return 0x8;
				case -3:
				keyState |= 0x4;
				return 0x4;
				case -2:
				keyState |= 0x2;
				return 0x2;
				case -1:
				keyState |= 0x1;
				return 0x1;
				case KEY_NUM0:
				return 0x10;
				case KEY_NUM1:
				return 0x20;
				case KEY_NUM2:
				keyState |= 0x4000000;
				return 0x40;
				case KEY_NUM3:
				return 0x80;
				case KEY_NUM4:
				keyState |= 0x10000000;
				keyState |= 0x400000;
				keyState |= 0x40000000;
				return 0x100;
				case KEY_NUM5:
				keyState |= 0x100000;
				keyState |= 0x200000;
				keyState |= 0x2000000;
				keyState |= 0x40000;
				return 0x200;
				case KEY_NUM6:
				keyState |= 0x20000000;
				keyState |= 0x8000;
				return 0x400;
				case KEY_NUM7:
				keyState |= 0x40000;
				keyState |= 0x80000;
				return 0x800;
				case KEY_NUM8:
				keyState |= 0x8000000;
				keyState |= 0x400000;
				keyState |= 0x40000000;
				return 0x1000;
				case KEY_NUM9:
				return 0x2000;
				default:
				return 0;
			}
			default:
			break;
		}
		// Reached only when the layout value is not 0..4.
		return 0;
	}

	////////////////////////
	// key released: clears the key flags and returns the key bit for the given key layout
	private final int keyClear(int layout, int keyCode)
	{
		// Mirrors keyMask with the same return values, so a press and its release report the same
		// bit. Flags are plain bits shared by several keys, for example -7 and '8' in layout 0
		// both use 0x40000 and 0x80000, so releasing either key clears them even while the other
		// is still held.
		switch(layout)
		{
			case 0:
			case 1:
			case 2:
			switch(keyCode)
			{
				// Returns the code unchanged, as keyMask does.
				case -50:
				return -50;
				case -8:
				keyState &= ~0x800000;
				return -8;
				case -7:
				keyState &= ~0x40000;
				keyState &= ~0x80000;
				keyState &= ~0x2000000;
				return 0x80000;
				case -6:
				keyState &= ~0x1000000;
				keyState &= ~0x100000;
				keyState &= ~0x200000;
				return 0x40000;
				case -5:
				keyState &= ~0x2000000;
				return 0x100000;
				case -4:
				keyState &= ~0x8;
				return 0x8;
				case -3:
				keyState &= ~0x4;
				return 0x4;
				case -2:
				keyState &= ~0x2;
				return 0x2;
				case -1:
				keyState &= ~0x1;
				return 0x1;
				case KEY_NUM0:
				return 0x10;
				case KEY_NUM1:
				return 0x20;
				case KEY_NUM2:
				return 0x40;
				case KEY_NUM3:
				return 0x80;
				case KEY_NUM4:
				keyState &= ~0x4;
				return 0x100;
				case KEY_NUM5:
				keyState &= ~0x100000;
				keyState &= ~0x200000;
				keyState &= ~0x2000000;
				keyState &= ~0x40000000;
				return 0x200;
				case KEY_NUM6:
				keyState &= ~0x8;
				return 0x400;
				case KEY_NUM7:
				return 0x800;
				case KEY_NUM8:
				keyState &= ~0x40000;
				keyState &= ~0x80000;
				return 0x1000;
				case KEY_NUM9:
				return 0x2000;
				default:
				return 0;
			}
			case 3:
			switch(keyCode)
			{
				case -7:
				keyState &= ~0x2000000;
				keyState &= ~0x800000;
				return 0x80000;
				case -6:
				keyState &= ~0x1000000;
				return 0x40000;
				case -5:
				keyState &= ~0x2000000;
				return 0x100000;
				case -4:
				keyState &= ~0x8;
				return 0x8;
				case -3:
				keyState &= ~0x4;
				return 0x4;
				case -2:
				keyState &= ~0x2;
				return 0x2;
				case -1:
				keyState &= ~0x1;
				return 0x1;
				case KEY_POUND:
				return 0x4000;
				case KEY_STAR:
				return 0x8000;
				case KEY_NUM0:
				return 0x10;
				case KEY_NUM1:
				return 0x20;
				case KEY_NUM2:
				keyState &= ~0x40000;
				keyState &= ~0x80000;
				return 0x40;
				case KEY_NUM3:
				keyState &= ~0x100000;
				keyState &= ~0x200000;
				return 0x80;
				case KEY_NUM4:
				return 0x100;
				case KEY_NUM5:
				return 0x200;
				case KEY_NUM6:
				return 0x400;
				case KEY_NUM7:
				return 0x800;
				case KEY_NUM8:
				keyState &= ~0x100000;
				keyState &= ~0x200000;
				return 0x1000;
				case KEY_NUM9:
				keyState &= ~0x40000;
				keyState &= ~0x80000;
				return 0x2000;
				default:
				return 0;
			}
			case 4:
			switch(keyCode)
			{
				case -7:
				keyState &= ~0x2000000;
				keyState &= ~0x800000;
				return 0x80000;
				case -6:
				keyState &= ~0x1000000;
				keyState &= ~0x800000;
				return 0x40000;
				case -5:
				keyState &= ~0x2000000;
				return 0x100000;
				case -4:
				keyState &= ~0x8;
				return 0x8;
				case -3:
				keyState &= ~0x4;
				return 0x4;
				case -2:
				keyState &= ~0x2;
				return 0x2;
				case -1:
				keyState &= ~0x1;
				return 0x1;
				case KEY_NUM0:
				return 0x10;
				case KEY_NUM1:
				return 0x20;
				case KEY_NUM2:
				keyState &= ~0x4000000;
				return 0x40;
				case KEY_NUM3:
				return 0x80;
				case KEY_NUM4:
				keyState &= ~0x10000000;
				keyState &= ~0x40000000;
				return 0x100;
				case KEY_NUM5:
				keyState &= ~0x100000;
				keyState &= ~0x200000;
				keyState &= ~0x2000000;
				keyState &= ~0x40000;
				return 0x200;
				case KEY_NUM6:
				keyState &= ~0x20000000;
				keyState &= ~0x8000;
				return 0x400;
				case KEY_NUM7:
				keyState &= ~0x40000;
				keyState &= ~0x80000;
				return 0x800;
				case KEY_NUM8:
				keyState &= ~0x8000000;
				keyState &= ~0x40000000;
				return 0x1000;
				case KEY_NUM9:
				return 0x2000;
				default:
				return 0;
			}
			default:
			break;
		}

		// Reached only for a layout outside 0..4.
		return 0;
	}

	////////////////////////////////////////////
	private final void drawPitch(Graphics g, int cX, int cY)
	{
		// Positions are world coordinates minus the camera (cX, cY). Each of the three passes
		// covers 240 rows with six alternating 40-pixel stripes, so the grass spans world y
		// 0..720. Stripes always start at screen x 0 and are 176 wide, so they do not shift with
		// cX.
		for(int y = 0; y < 3; y++)
		{
			//
			// draw stripes
			//
			g.setColor(0xFF41C82B); // darkgreen
			g.fillRect(0, (y * 240) - cY, 176, 40);
			g.fillRect(0, (80 + y * 240) - cY, 176, 40);
			g.fillRect(0, (160 + y * 240) - cY, 176, 40);

			g.setColor(0xFF67E910); // lightgreen
			g.fillRect(0, (40 + y * 240) - cY, 176, 40);
			g.fillRect(0, (120 + y * 240) - cY, 176, 40);
			g.fillRect(0, (200 + y * 240) - cY, 176, 40);
		}

		// border tiles above and below the pitch
		if(cY < 21)
		{
			// Top band: five 80-wide tiles taken from source (0,0) cover world x 0..400 at world y
			// -30..0.
			for(int x = 0; x < 5; x++)
			{
				spriteDrawers[9].drawClipped(g,
						80*x - cX,
						-30 - cY,
						0,
						0,
						80, 30,
						Graphics.TOP | Graphics.LEFT,
						0);
			}
		}
		else if(cY > 480)
		{
			// Bottom band: nine 40-wide tiles taken from source x 80 cover world x 0..360 at world
			// y 710..740.
			for(int x = 0; x < 9; x++)
			{
				spriteDrawers[9].drawClipped(g,
						40*x - cX,
						710 - cY,
						80,
						0,
						40, 30,
						Graphics.TOP | Graphics.LEFT,
						0);
			}
		}

		//
		// draw lines
		//
		g.setColor(0xFFFFFFFF);
		g.drawRect(25 - cX, 40 - cY, 290, 640);
		g.drawRect(24 - cX, 39 - cY, 292, 642);

		// top boxes
		g.drawRect(74 - cX, 40 - cY, 192, 78);
		// The penalty box is 192 wide, centred on x 170 (74..266), and 78 deep. The goal area
		// (122..218) is 96 wide and 29 deep.
		g.drawRect(73 - cX, 39 - cY, 194, 80);
		g.drawRect(122 - cX, 40 - cY, 96, 29);
		g.drawRect(121 - cX, 39 - cY, 98, 31);

		// bottom boxes
		g.drawRect(74 - cX, 602 - cY, 192, 78);
		g.drawRect(73 - cX, 601 - cY, 194, 80);
		g.drawRect(122 - cX, 651 - cY, 96, 29);
		g.drawRect(121 - cX, 650 - cY, 98, 31);

		// center line and spots
		g.fillRect(25 - cX, 359 - cY, 290, 2);
		// The centre spot is 4x4 around (170, 360). The penalty spots at y 95 and 623 sit about 55
		// pixels inside each goal line.
		g.fillRect(168 - cX, 358 - cY, 4, 4);
		g.fillRect(169 - cX, 95 - cY, 2, 2);
		g.fillRect(169 - cX, 623 - cY, 2, 2);

		// center circle
		g.drawArc(114 - cX, 304 - cY, 112, 112, 45, 360);
		g.drawArc(113 - cX, 303 - cY, 114, 114, 45, 360);

		// arcs at the boxes
		g.drawArc(125 - cX, 41 - cY, 90, 90, 225, 90);
		g.drawArc(125 - cX, 42 - cY, 90, 90, 225, 90);
		g.drawArc(125 - cX, 589 - cY, 90, 90, 45, 90);
		g.drawArc(125 - cX, 588 - cY, 90, 90, 45, 90);

		// corners
		spriteDrawers[7].drawClipped(g,
				25 - cX,
				27 - cY,
				190,
				1,
				8, 14,
				Graphics.TOP | Graphics.LEFT,
				0);

		spriteDrawers[7].drawClipped(g,
				315 - cX,
				27 - cY,
				190,
				1,
				8, 14,
				Graphics.TOP | Graphics.LEFT,
				0);

		spriteDrawers[7].drawClipped(g,
				25 - cX,
				666 - cY,
				190,
				1,
				8, 14,
				Graphics.TOP | Graphics.LEFT,
				0);

		spriteDrawers[7].drawClipped(g,
				315 - cX,
				666 - cY,
				190,
				1,
				8, 14,
				Graphics.TOP | Graphics.LEFT,
				0);
	}

	////////////////////////

	private static final void fillSide(int buildMode)
	{
		// kitChoice is passed as the mode, so the value that picks the kit colours in
		// placePlayers also picks the image set.
		fillSlots(homeTeamIndex, kitChoice, 0, buildMode);
		fillSlots(awayTeamIndex, kitChoice, 1, buildMode);
	}

	/////////////////////////////////////////

	// loads the kit colours and the player data of both teams
	private static final void placePlayers()
	{
		/////////////// LOAD HOME

		// colors (slot 0)
		int colorIndex = homeTeamIndex * 6;

		// palette selection
		if(kitChoice == 2 || kitChoice == 3) colorIndex += 3; // away kit

		// Palettes are written only when renderMode is 0, 2 or 3, but player data loads in every
		// state. Example: homeTeamIndex 4 with kitChoice 2 gives colorIndex 24 + 3 = 27, which reads
		// colorTable[27..29].
		switch(renderMode)
		{
			case 0:
			case 2:
			case 3:
				applyTriple(homePalette, colorTable[colorIndex + 0], colorTable[colorIndex + 1], colorTable[colorIndex + 2]);
				break;
			default:
				break;
		}

		// Example: homeTeamIndex 2 gives firstId 22 and base 110, so player i's record starts at 110 +
		// 5i.
		int firstId = homeTeamIndex * 11;
		int base = firstId * 5;

		for(int i = 0; i < 11; i++)
		{
			int charge = i;
			int offset = base + i * 5;

			players[charge].speedRating = playerAttributes[offset];
			// A signed byte divided by 80 truncates toward zero to -1, 0 or 1, so maxSpeed is
			// 2..4. For example 100 gives 4, 79 gives 3 and -90 gives 2.
			players[charge].maxSpeed = (byte)(3 + playerAttributes[offset] / 80);
			players[charge].reactionRating = playerAttributes[offset + 1];
			players[charge].powerRating = playerAttributes[offset + 2];
			// Stores the player's global index team*11+i, for example 22..32 for team 2.
			players[charge].nameIndex = firstId + i;
			players[charge].appearanceA = (byte)(playerAttributes[offset + 3] - appearanceOffset);
			players[charge].appearanceB = (byte)(playerAttributes[offset + 4] - appearanceOffset);
		}

		switch(renderMode)
		{
			case 0:
			case 2:
			case 3:
				// Must run after the loop because it reads the values just loaded for the first
				// home player.
				applyPair(homePalette, players[0].appearanceA, players[0].appearanceB);
				break;
			default:
				break;
		}

		/////////////// LOAD AWAY

		// colors (slot 1)
		colorIndex = awayTeamIndex * 6;

		// palette selection
		if(kitChoice == 1 || kitChoice == 3) colorIndex += 3; // away kit

		// The away side uses its second kit when kitChoice is 1 or 3.
		switch(renderMode)
		{
			case 0:
			case 2:
			case 3:
				applyTriple(awayPalette, colorTable[colorIndex + 0], colorTable[colorIndex + 1], colorTable[colorIndex + 2]);
				break;
			default:
				break;
		}

		firstId = awayTeamIndex * 11;
		base = firstId * 5;

		for(int i = 0; i < 11; i++)
		{
			// Away players fill slots 11..21 of players.
			int charge = i + 11;
			int offset = base + i * 5;

			players[charge].speedRating = playerAttributes[offset];
			players[charge].maxSpeed = (byte)(3 + playerAttributes[offset] / 80);
			players[charge].reactionRating = playerAttributes[offset + 1];
			players[charge].powerRating = playerAttributes[offset + 2];
			players[charge].appearanceA = (byte)(playerAttributes[offset + 3] - appearanceOffset);
			players[charge].appearanceB = (byte)(playerAttributes[offset + 4] - appearanceOffset);
			players[charge].nameIndex = firstId + i;
		}

		switch(renderMode)
		{
			case 0:
			case 2:
			case 3:
				// players[11] is the first away player, matching players[0] for the home side.
				applyPair(awayPalette, players[11].appearanceA, players[11].appearanceB);
				break;
			default:
				break;
		}
	}

	////////////////////////
	// rebuilds the player images of one side (0: slots 1..11, 1: slots 12..22)
	private static final void fillSlots(int team, int mode, int side, int buildMode)
	{
		int recycled;

		switch(side)
		{
			// HOME
			case 0:

				// Each image is dropped before its builder so that nothing keeps the old image
				// reachable when System.gc runs.
				for(recycled = 1; recycled <= 11; recycled++)
				{
					if(blocks[recycled] != null)
					{
						blocks[recycled].image = null;
					}

					blocks[recycled] = null;
				}

				// release the old images before building new ones
				System.gc();

				// Builds teamImageCounts[team] images starting at slot 1, and any slot after that up
				// to 11 stays null. A mode of 2 or 3 shifts the image index by teamImageCounts[team]:
				// with 4 images, mode 2 builds indices 4..7 and mode 0 builds 0..3.
				for(recycled = 1; recycled < 1 + teamImageCounts[team]; recycled++)
				{
					if(mode != 0 && mode != 1)
					{
						blocks[recycled] = new ImageBuilder();

						// If buildMode is neither 1 nor 3, the slot keeps an ImageBuilder whose
						// buildImage was never called.
						if(buildMode == 1)
						{
							blocks[recycled].buildImage(team, 0, 41, 8501, recycled - 1 + teamImageCounts[team]);
						}

						if(buildMode == 3)
						{
							blocks[recycled].buildImage(team, 0, 41, 2343, recycled - 1 + teamImageCounts[team]);
						}
					}
					else
					{
						blocks[recycled] = new ImageBuilder();

						if(buildMode == 1)
						{
							blocks[recycled].buildImage(team, 0, 41, 8501, recycled - 1);
						}

						if(buildMode == 3)
						{
							blocks[recycled].buildImage(team, 0, 41, 2343, recycled - 1);
						}
					}
				}
				break;

			// AWAY
			case 1:

				for(recycled = 12; recycled <= 22; recycled++)
				{
					if(blocks[recycled] != null)
					{
						blocks[recycled].image = null;
					}

					blocks[recycled] = null;
				}

				// release the old images before building new ones
				System.gc();

				// Same as the home side, but the index is shifted when mode is 1 or 3 and the
				// slots run from 12.
				for(recycled = 12; recycled < 12 + teamImageCounts[team]; recycled++)
				{
					if(mode != 0 && mode != 2)
					{
						blocks[recycled] = new ImageBuilder();

						if(buildMode == 1)
						{
							blocks[recycled].buildImage(team, 0, 41, 8501, recycled - 12 + teamImageCounts[team]);
						}

						if(buildMode == 3)
						{
							blocks[recycled].buildImage(team, 0, 41, 2343, recycled - 12 + teamImageCounts[team]);
						}
					}
					else
					{
						blocks[recycled] = new ImageBuilder();

						if(buildMode == 1)
						{
							blocks[recycled].buildImage(team, 0, 41, 8501, recycled - 12);
						}

						if(buildMode == 3)
						{
							blocks[recycled].buildImage(team, 0, 41, 2343, recycled - 12);
						}
					}
				}
				break;

			default:
				break;
		}
	}

	// averages of the first three data values of each team
	private final void computeAverages()
	{
		int limit;

		// team 1
		limit = homeTeamIndex * 11 * 5;

		// Sums the signed bytes 0..2 of each of the team's 11 records, then divides by 11 with
		// truncation toward zero. A sum of 550 gives 50 and -23 gives -2. The byte cast never
		// changes the value, because an average of bytes stays within -128..127.
		cosineDivisor = 0;
		distanceScratch = 0;
		lineDeltaX = 0;

		for(byte i = 0; i < 11; i++)
		{
			cosineDivisor += playerAttributes[limit + i * 5 + 0];
			distanceScratch += playerAttributes[limit + i * 5 + 1];
			lineDeltaX += playerAttributes[limit + i * 5 + 2];
		}

		homeSpeedAverage = (byte)(cosineDivisor / 11);
		homeReactionAverage = (byte)(distanceScratch / 11);
		homePowerAverage = (byte)(lineDeltaX / 11);

		///////////////////////////////////////////

		// team 2
		limit = awayTeamIndex * 11 * 5;

		// Resetting is required because the same fields still hold the home sums.
		cosineDivisor = 0;
		distanceScratch = 0;
		lineDeltaX = 0;

		for(byte i = 0; i < 11; i++)
		{
			cosineDivisor += playerAttributes[limit + i * 5 + 0];
			distanceScratch += playerAttributes[limit + i * 5 + 1];
			lineDeltaX += playerAttributes[limit + i * 5 + 2];
		}

		awaySpeedAverage = (byte)(cosineDivisor / 11);
		awayReactionAverage = (byte)(distanceScratch / 11);
		awayPowerAverage = (byte)(lineDeltaX / 11);
	}

	private static final void applyRow(short[] palette, int team)
	{
		// Reads the first and third colour of the team's first kit, for example colorTable[18] and
		// [20] for team 3, and looks each up 0x20 entries further into paletteColors.
		team *= 6;
		palette[13] = paletteColors[colorTable[team + 0] + 0x20];
		palette[14] = paletteColors[colorTable[team + 2] + 0x20];
		palette[15] = -4096;
	}

	private final static void applyTriple(short[] palette, int x1, int y1, int z1)
	{
		// Each colour index picks two consecutive paletteColors entries, so index 3 reads [6] and
		// [7]. The third colour fills only entry 5.
		palette[1] = paletteColors[x1 * 2];
		palette[2] = paletteColors[x1 * 2 + 1];
		palette[3] = paletteColors[y1 * 2];
		palette[4] = paletteColors[y1 * 2 + 1];
		palette[5] = paletteColors[z1 * 2];
	}

	private final static void applyPair(short[] palette, int x1, int y1)
	{
		// y1 fills entries 6..7 and x1 fills 8..9, so in placePlayers appearanceB lands in 6..7 and
		// appearanceA in 8..9.
		palette[6] = paletteColors[y1 * 2];
		palette[7] = paletteColors[y1 * 2 + 1];
		palette[8] = paletteColors[x1 * 2];
		palette[9] = paletteColors[x1 * 2 + 1];
	}

	private final static void loadPlayerImage()
	{
		try
		{
			if(playerImage == null)
			{
				// If createImage throws, the catch ignores it. playerImage stays null so a later
				// call tries again, and blocks[0] keeps its previous value.
				playerImage = Image.createImage("/player.png");
			}

			// Each call makes a fresh builder for slot 0 that wraps the shared image.
			blocks[0] = new ImageBuilder();
			blocks[0].image = playerImage;
		}
		catch(Exception exc)
		{
		}
	}

    // ======================================================================
    // Sprite data, text and drawing helpers
    // ======================================================================
    /*
     * Game is a full-screen Nokia canvas that holds the static game state and the drawing helpers for
     * a 176 by 208 screen. The loaders read the sprite data for the current renderMode into shared static
     * buffers: packed 4-bit pixels for renderMode 0, 2 and 3, PNG or palette bytes for renderMode 1 and 4.
     * drawPixelData turns those packed pixels into colours through directGraphics. Text is drawn from
     * glyphs in spriteDrawers[2]: drawText measures the string, then calls drawChar for each character, and
     * drawChar moves the shared pen forward through measureChar. Panels are built from polygons by
     * drawBox, which then adds corner decoration with drawBorder.
     */


    // renderMode 1 and 4 use the PNG form, the others the packed pixel data
    private static final void loadPenoData() {
        // An exception from loading is swallowed, which leaves the earlier buffers and sizes in
        // place.
        try {
            switch (renderMode) {
                case 0:
                case 2:
                case 3:
                    spriteData = readResource("/peno.dat", 4, 17920);
                    // 40 by 64 pixels gives 2560 colours, so one frame holds 1280 packed bytes.
                    pixelBuffer = new short[2560];
                    spriteWidth = 40;
                    spriteHeight = 64;
                    loaded = true;
                    // The buffer and the frame size are set before placePlayers runs.
                    placePlayers();
                    break;
                case 1:
                case 4:
                    // The PNG bytes are cached, so a later call for renderMode 1 or 4 does not load
                    // them again.
                    if (penoImage == null)
                        penoImage = readResource("/peno.png", 0, 2343);
                    break;
            }

        } catch (Exception e) {
        }
    }

    // renderMode 1 and 4 use the PNG and palette, the others the packed pixel data
    private static final void loadPersoData() {
        try {
            switch (renderMode) {
                case 0:
                case 2:
                case 3:
                    frameOffsets = new int[136]; // Each frame takes 288 bytes
                    for (int index = 0; index < 136; index++)
                        frameOffsets[index] = 288 * index;
                    // 39168 bytes is exactly 136 frames of 288 bytes, which matches frameOffsets.
                    spriteData = readResource("/persos.dat", 4, 39168);
                    // 24 by 24 pixels gives 576 colours, which is 288 packed bytes at two pixels
                    // per byte.
                    pixelBuffer = new short[576];
                    spriteWidth = 24;
                    spriteHeight = 24;
                    loaded = true;
                    placePlayers();
                    break;
                case 1:
                case 4:
                    persosImage = readResource("/persos.png", 0, 8501);
                    persosPalette = readResource("/persos.plt", 0, 22452);
                    break;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Entries for all sets lie in one flat array, so the start of this set is the sum of the
     * counts of the sets before it.
     */
    private final int findFrame(int column, int row, int set) {
        int offset = 0;
        for (int j = 0; j < set; j++)
            offset += teamImageCounts[j];
        // Packs the cell into one number, for example column 3 and row 5 give 305; this assumes
        // rows stay below 100.
        int key = column * 100 + row;

        int k;
        for (k = 0; k < teamImageCounts[set]; k++)
            if (key == teamImageKeys[offset + k])
                return k;
        // If there is no match the loop ends at the set's count, so the last index of the set
        // comes back; for an empty set that is -1.
        return k - 1;
    }

    private static final void drawPixelData(Graphics graphics, short[] palette, int x, int y, int start, int count,
            int extra, int transform) {
        try {
            // Each byte yields two pixels, so count must not be more than half of pixelBuffer's
            // length, and start + count must stay inside spriteData.
            int indexEnd = start + count; // Each byte holds two 4-bit palette indices
            int out = 0; // Uncompress into 16-bit colors by using the palette index
            for (int src = start; src < indexEnd; src++) {
                // The high nibble is the left pixel and the low nibble the right one; the palette
                // must have at least 16 entries.
                pixelBuffer[out++] = palette[(spriteData[src] & 0xF0) >> 4];
                pixelBuffer[out++] = palette[spriteData[src] & 0xF];
            }
            // Format 4444 reads each short as 4-bit ARGB; rows are spriteWidth long, and transform
            // is passed to drawPixels without change.
            directGraphics.drawPixels(pixelBuffer, true, 0, spriteWidth, x, y, spriteWidth, spriteHeight, transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
        } catch (Exception e) {
        }
    }

    // Draws a clipped region of a block image, placed by the anchor flags
    private static final void drawBlockImage(Graphics graphics, int blockIndex, int x, int y, int offsetX, int offsetY,
            int width, int height, int flags, int frameWidth, int frameHeight) {
        int drawX = x;
        int drawY = y;
        // Bit 1 centres the region horizontally on x, and bit 8 moves it left by the full frame
        // width.
        if ((flags & Graphics.HCENTER) != 0)
            drawX -= width / 2;
        else if ((flags & Graphics.RIGHT) != 0)
            drawX -= frameWidth;
        // Bit 2 centres the region vertically using half the frame height, and bit 32 lifts it by
        // the region height.
        if ((flags & Graphics.VCENTER) != 0)
            drawY -= frameHeight / 2;
        else if ((flags & Graphics.BOTTOM) != 0)
            drawY -= height;
        // These early returns compare the anchored drawX and drawY, together with width and
        // height, against the 176 by 208 screen.
        if (drawX >= 176)
            return;
        if (drawX + width <= 0)
            return;
        if (drawY >= 208)
            return;
        if (drawY + height <= 0)
            return;
        // clipRect can only narrow the clip, so the clip is first reset to the whole screen and
        // then cut down to the region.
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(drawX, drawY, width, height);
        try {
            // The image is moved by the offset inside it, so only the part starting at offsetX,
            // offsetY shows through the clip.
            graphics.drawImage(blocks[blockIndex].image, drawX - offsetX, drawY - offsetY, 0);
        } catch (Exception e) {
        }
        // The full-screen clip is restored so later drawing is not limited to this region.
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(0, 0, 176, 208);
    }

    private final void drawText(Graphics graphics, String text, int x, int y, int anchor, int red) {
        byte i = 0;
        // Bit 32 lifts the text by a full 6-pixel line and bit 2 by half of it, which anchors on
        // the bottom or the vertical centre.
        if ((anchor & Graphics.BOTTOM) != 0)
            y -= 6;
        else if ((anchor & Graphics.VCENTER) != 0)
            y -= 3;
        // For a right anchor the string is first measured by advancing textPenX from 0; for example
        // "AB" measures 7 + 7 = 14, so drawing at x 100 starts at 86.
        if ((anchor & Graphics.RIGHT) != 0) {
            textPenX = 0;
            for (; i < text.length(); i++)
                measureChar(text.charAt(i), graphics);
            x -= textPenX;
            i = 0;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            textPenX = 0;
            for (; i < text.length(); i++)
                measureChar(text.charAt(i), graphics);
            x -= textPenX / 2;
            i = 0;
        }
        // The pen is reset to the anchored start, because measuring changed textPenX.
        textPenX = x;
        textPenY = y;

        for (; i < text.length(); i++)
            drawChar(graphics, text.charAt(i), red);
    }

    private void drawChar(Graphics graphics, int c, int red) {
        // Capital letters are folded to lower case, so both cases use the same glyph.
        if (c >= 65 && c <= 90)
            c += 32;
        // Glyph offsets start with ten 7-pixel digits at 0 to 63, followed by the letters at 70 +
        // 7 per letter; for example 'c' gives 70 + 14 = 84. The letters in this list are drawn 6
        // pixels wide.
        if (c == 101 || c == 102 || c == 104 || c == 106 || c == 108 || c == 115 || c == 116 || c == 122)
            spriteDrawers[2].drawClipped(graphics, textPenX, textPenY, red * 7, 70 + 7 * (c - 97), 6, 7, Graphics.TOP | Graphics.LEFT, 0);
        else if (c == 105)
            spriteDrawers[2].drawClipped(graphics, textPenX, textPenY, red * 7, 70 + 7 * (c - 97), 4, 7, Graphics.TOP | Graphics.LEFT, 0);
        else if (c == 49)
            spriteDrawers[2].drawClipped(graphics, textPenX, textPenY, red * 7, 7, 4, 7, Graphics.TOP | Graphics.LEFT, 0);
        else if (c >= 48 && c <= 57)
            spriteDrawers[2].drawClipped(graphics, textPenX, textPenY, red * 7, 7 * (c - 48), 7, 7, Graphics.TOP | Graphics.LEFT, 0);
        else if (c == 46)
            spriteDrawers[2].drawClipped(graphics, textPenX, textPenY, red * 7, 252, 3, 7, Graphics.TOP | Graphics.LEFT, 0);
        else if (c == 58)
            spriteDrawers[2].drawClipped(graphics, textPenX, textPenY, red * 7, 259, 3, 7, Graphics.TOP | Graphics.LEFT, 0);
        else if (c == 33)
            spriteDrawers[2].drawClipped(graphics, textPenX, textPenY, red * 7, 266, 4, 7, Graphics.TOP | Graphics.LEFT, 0);
        else if (c == 63)
            spriteDrawers[2].drawClipped(graphics, textPenX, textPenY - 2, red * 7, 273, 7, 9, Graphics.TOP | Graphics.LEFT, 0);
        else if (c == 37)
            spriteDrawers[2].drawClipped(graphics, textPenX, textPenY, red * 7, 282, 7, 7, Graphics.TOP | Graphics.LEFT, 0);
        else if (c == 45)
            spriteDrawers[2].drawClipped(graphics, textPenX, textPenY, red * 7, 289, 7, 7, Graphics.TOP | Graphics.LEFT, 0);
        else
            spriteDrawers[2].drawClipped(graphics, textPenX, textPenY, red * 7, 70 + 7 * (c - 97), 7, 7, Graphics.TOP | Graphics.LEFT, 0);
        // The pen moves by the same width table that drawText uses for measuring, so measured and
        // drawn widths agree.
        measureChar(c, graphics);
    }

    private void measureChar(int c, Graphics graphics) {
        // Lower-case letters are folded to upper case, so one width table serves both cases.
        if (c >= 97 && c <= 122)
            c -= 32;
        // Widths: '.' and ':' take 3; '!', space, '1' and 'I' take 4; '-' takes 5; the listed
        // narrow letters and the digits 0 and 2 to 5 take 6; every other character takes 7.
        if (c == 46 || c == 58)
            textPenX += 3;
        else if (c == 33 || c == 32 || c == 49 || c == 73)
            textPenX += 4;
        else if (c == 45)
            textPenX += 5;
        else if (c == 69 || c == 70 || c == 72 || c == 74 || c == 76 || c == 83 || c == 84 || c == 90 || c == 48
                || c == 50 || c == 51 || c == 52 || c == 53)
            textPenX += 6;
        else
            textPenX += 7;
    }

    private static final void setClipRect(int x, int y, int w, int h, Graphics graphics) {
        // The clip is reset first, because clipRect on its own only intersects with the clip that
        // is already set.
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(x, y, w, h);
    }

    private static final void drawTriangle(int style, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        int[] xPoints = new int[]{x1, x2, x3};
        int[] yPoints = new int[]{y1, y2, y3};
        switch (style) {
            case 1:
                directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 3, color);
            case 2:
                directGraphics.drawPolygon(xPoints, 0, yPoints, 0, 3, color);
                return;
        }
    }

    private static final void drawBox(int style, int x, int y, int w, int h, int cornerX, int cornerY, int color,
            Graphics graphics) {
        // A rounded box is built from three quads: a top band and a bottom band, each inset by
        // half the corner size, and a full-width middle band between them.
        graphics.setColor(color);
        int[] xPoints = new int[4];
        int[] yPoints = new int[4];
        int halfCornerX = cornerX / 2;
        int halfCornerY = cornerY / 2;
        // For example, with x 10, w 100 and cornerX 14, the top band runs from 17 to 103.
        xPoints[0] = xPoints[3] = x + halfCornerX;
        xPoints[1] = xPoints[2] = x + w - halfCornerX;
        yPoints[1] = y;
        yPoints[0] = y;
        yPoints[2] = yPoints[3] = y + halfCornerY;
        switch (style) {
            case 1:
                directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, color);
                break;
            case 2:
                directGraphics.drawPolygon(xPoints, 0, yPoints, 0, 4, color);
                break;
        }
        yPoints[0] = yPoints[1] = y + h - halfCornerY;
        yPoints[2] = yPoints[3] = y + h;
        switch (style) {
            case 1:
                directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, color);
                break;
            case 2:
                directGraphics.drawPolygon(xPoints, 0, yPoints, 0, 4, color);
                break;
        }
        xPoints[3] = x;
        xPoints[0] = x;
        xPoints[1] = xPoints[2] = x + w;
        yPoints[0] = yPoints[1] = y + halfCornerY;
        yPoints[2] = yPoints[3] = y + h - halfCornerY;
        switch (style) {
            case 1:
                directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, color);
                break;
            case 2:
                directGraphics.drawPolygon(xPoints, 0, yPoints, 0, 4, color);
                break;
        }
        // Only filled boxes get the corner decoration, and the clip is then reset to the whole
        // screen.
        if (style == 1) {
            drawBorder(x, y, w, h, color, graphics);
            setClipRect(0, 0, 176, 208, graphics);
        }
    }

    private static final void drawBorder(int x, int y, int w, int h, int color, Graphics graphics) {
        // At each corner, white lines one pixel outside the box trace the curve, and a 5 by 5
        // block in the box colour fills the corner inside them.
        graphics.setColor(16777215);
        graphics.drawLine(x + 2, y - 1, x + 2 + 4, y - 1);
        graphics.drawLine(x + 1, y, x + 1, y);
        graphics.drawLine(x, y + 1, x, y + 1);
        graphics.drawLine(x - 1, y + 2, x - 1, y + 2 + 4);
        graphics.setColor(color);
        graphics.drawLine(x + 2, y, x + 2 + 4, y);
        graphics.drawLine(x, y + 2, x, y + 2 + 4);
        graphics.fillRect(x + 1, y + 1, 5, 5);
        graphics.setColor(16777215);
        // The right-hand corners mirror the left ones, measured back from x + w.
        graphics.drawLine(x + w - 7 + 1, y - 1, x + w - 7 + 1 + 4, y - 1);
        graphics.drawLine(x + w - 2 + 1, y, x + w - 2 + 1, y);
        graphics.drawLine(x + w - 1 + 1, y + 1, x + w - 1 + 1, y + 1);
        graphics.drawLine(x + w + 1, y + 2, x + w + 1, y + 2 + 4);
        graphics.setColor(color);
        graphics.drawLine(x + w - 7 + 1, y, x + w - 7 + 1 + 4, y);
        graphics.drawLine(x + w, y + 2, x + w, y + 2 + 4);
        graphics.fillRect(x + w - 5, y + 1, 5, 5);
        graphics.setColor(16777215);
        // The bottom corners use the same shapes flipped upward from y + h.
        graphics.drawLine(x + w - 7 + 1, y + h + 1, x + w - 7 + 1 + 4, y + h + 1);
        graphics.drawLine(x + w - 2 + 1, y + h, x + w - 2 + 1, y + h);
        graphics.drawLine(x + w - 1 + 1, y + h - 1, x + w - 1 + 1, y + h - 1);
        graphics.drawLine(x + w + 1, y + h - 2, x + w + 1, y + h - 2 - 4);
        graphics.setColor(color);
        graphics.drawLine(x + w - 7 + 1, y + h, x + w - 7 + 1 + 4, y + h);
        graphics.drawLine(x + w, y + h - 2, x + w, y + h - 2 - 4);
        graphics.fillRect(x + w - 5, y + h - 5, 5, 5);
        graphics.setColor(16777215);
        graphics.drawLine(x + 2, y + h + 1, x + 2 + 4, y + h + 1);
        graphics.drawLine(x + 1, y + h, x + 1, y + h);
        graphics.drawLine(x, y + h - 1, x, y + h - 1);
        graphics.drawLine(x - 1, y + h - 2, x - 1, y + h - 2 - 4);
        graphics.setColor(color);
        graphics.drawLine(x + 2, y + h, x + 2 + 4, y + h);
        graphics.drawLine(x, y + h - 2, x, y + h - 2 - 4);
        graphics.fillRect(x + 1, y + h - 5, 5, 5);
    }

    // ======================================================================
    // Match play, restarts and shutdown
    // ======================================================================

    /**
     * One frame of play on screen 2: the players and then the ball move, and the clock, the aim,
     * the pass scan, the camera and the AI inputs follow. A goal, the ball leaving the pitch, half
     * time or full time stops play and opens screen 3 with phase 5.
     */
    private void updateMatch() {
        try {
            if (contactCooldown > 0) {
                contactCooldown--;
            }
            // A keeper who has kicked hands control back to the best-placed team-mate.
            if (activeIndex == 10 && ballLoose) {
                switchControlledPlayer();
            }
            players[activeIndex].controlType = 0;
            updateAiInputs();
            for (int i = 0; i < 22; i++) {
                players[i].update();
            }
            // A carried ball is placed by its carrier; only a kicked or loose ball moves itself.
            if (ballLoose) {
                ball.update();
            }
            if (checkBallOut()) {
                return;
            }
            // One tick a second; after a long gap (a pause) at most one tick is lost.
            long now = System.currentTimeMillis();
            if (now - lastSecondMillis >= 1000) {
                clockTicks++;
                lastSecondMillis = (now - lastSecondMillis >= 2000) ? now : lastSecondMillis + 1000;
            }
            // extraTimeLength is the length of extra time, 0 in normal time.
            int period = (extraTimeLength != 0) ? extraTimeLength : matchLength;
            if ((isFirstHalf && clockTicks >= period / 2) || (!isFirstHalf && clockTicks >= period)) {
                stopPlay();
                if (isFirstHalf) {
                    isHalfTime = true;
                } else {
                    isFullTime = true;
                }
                playSound(5);
                enterPhase(5);
                return;
            }
            playFrames++;
            // The shot target sweeps along the goal mouth; it stays still while a shot flies.
            if (!isConfirmed) {
                shotTargetX += 3 * shotTargetDirection;
                if (shotTargetX <= 115 || shotTargetX >= 225) {
                    shotTargetDirection = -shotTargetDirection;
                }
            }
            if (homeHasBall && !ballLoose) {
                scanTargets(0);
                if (!hasPassTarget) {
                    scanTargets(1);
                }
            }
            moveCamera();
        } catch (Exception e) {}
    }

    /**
     * Gives the AI what it reads each frame: who is near the ball (inRange; the nearest field
     * player of each side always is), which away players press (inPressRange), their free space
     * (freeSpace), whether a team-mate stands nearer the home goal (canPassForward) and how long the
     * home side has had the ball (homePossessionTicks). It also names the away player shown on the HUD.
     */
    private void updateAiInputs() {
        int nearestHome = -1;
        int nearestAway = -1;
        int homeDist = 1000;
        int awayDist = 1000;
        for (int i = 0; i < 22; i++) {
            Enemy p = players[i];
            int d = distanceTo(p.posX - ballPosX, p.posY - ballPosY);
            p.inRange = d < 48;
            if (i != activeIndex && i != 10 && i != 21) {
                if (i < 11 && d < homeDist) {
                    homeDist = d;
                    nearestHome = i;
                } else if (i >= 11 && d < awayDist) {
                    awayDist = d;
                    nearestAway = i;
                }
            }
            if (i >= 11) {
                p.inPressRange = d < 96;
                p.freeSpace = 100;
                for (int j = 0; j < 11; j++) {
                    p.freeSpace = Math.min(p.freeSpace, distanceTo(players[j].posX - p.posX, players[j].posY - p.posY));
                }
                p.canPassForward = false;
                for (int j = 11; j < 21; j++) {
                    if (j != i && players[j].posY >= p.posY) {
                        p.canPassForward = true;
                    }
                }
                p.homePossessionTicks = homeHasBall ? p.homePossessionTicks + 1 : 0;
                if (p.hasBall) {
                    awayCarrierIndex = i;
                }
            }
        }
        if (nearestHome >= 0) {
            players[nearestHome].inRange = true;
        }
        if (nearestAway >= 0) {
            players[nearestAway].inRange = true;
            nearestAwayIndex = nearestAway;
        }
    }

    // Distance for sqrt, which is exact only up to 262143; farther counts as 1000.
    private static int distanceTo(int dx, int dy) {
        if (dx > 200 || dx < -200 || dy > 200 || dy < -200) {
            return 1000;
        }
        return sqrt(dx * dx + dy * dy);
    }

    /**
     * Stops play when the ball crosses a line. Inside the goal mouth (125 < x < 215) it is a goal;
     * otherwise homeHasBall, which still says who touched it last, gives the restart: corner or goal
     * kick on a goal line, a throw-in on a touchline. Returns true when play stopped.
     */
    private boolean checkBallOut() {
        int x = ballPosX;
        int y = ballPosY;
        if (x >= 23 && x <= 317 && y >= 38 && y <= 682) {
            return false;
        }
        boolean homeTouched = homeHasBall;
        stopPlay();
        if ((y < 38 || y > 682) && x > 125 && x < 215) {
            if (y < 38) {
                homeGoals++;
                homeGoalScored = true;
                recordScorer(activeIndex);
            } else {
                awayGoals++;
                awayGoalScored = true;
                recordScorer(awayCarrierIndex);
            }
            playSound(6);
        } else {
            cornerFlagSide = x < 170 ? 0 : 1;
            int lineX = x < 170 ? 25 : 315;
            if (y < 38 && homeTouched) {
                awayGoalKick = true;
                homeHasBall = false;
                ballPosX = 124;
                ballPosY = 56;
            } else if (y < 38) {
                homeCorner = true;
                ballPosX = lineX;
                ballPosY = 40;
                setTaker(4);
            } else if (y > 682 && homeTouched) {
                awayCorner = true;
                homeHasBall = false;
                ballPosX = lineX;
                ballPosY = 680;
            } else if (y > 682) {
                homeGoalKick = true;
                ballPosX = 210;
                ballPosY = 665;
                setTaker(10);
            } else {
                touchlineSide = x < 170 ? 0 : 3;
                ballPosX = lineX;
                // The thrower stands below the ball, so it stays clear of the goal line.
                ballPosY = Math.min(Math.max(y, 40), 660);
                if (homeTouched) {
                    awayThrowIn = true;
                    homeHasBall = false;
                } else {
                    homeThrowIn = true;
                    setTaker(touchlineSide < 3 ? 3 : 6);
                }
            }
            playSound(4);
        }
        enterPhase(5);
        return true;
    }

    // Ends play: the kick flags clear and every player goes to placement mode on screen 3.
    private void stopPlay() {
        resetFlags();
        for (int i = 0; i < 22; i++) {
            players[i].hasBall = false;
            players[i].aiState = 0;
            players[i].mode = 2;
        }
        isFrozen = false;
        screen = 3;
    }

    // Gives the home side the ball with player i under control.
    private void setTaker(int i) {
        for (int j = 0; j < 11; j++) {
            players[j].controlType = 1;
        }
        activeIndex = i;
        players[i].controlType = 0;
        homeHasBall = true;
    }

    // Adds the scorer's name and the clock tick to the scorers page.
    private void recordScorer(int s) {
        if (scorerCount < 10) {
            scorerNames[scorerCount] = playerNameTable[players[s].nameIndex];
            scorerTicks[scorerCount] = clockTicks;
            scorerCount++;
        }
    }

    // Opens phase p of screen 3 with its banner at its starting place.
    private void enterPhase(int p) {
        matchPhase = (byte) p;
        nextState = 0;
        phaseTimer = 0;
        bobTimer = 0;
        if (p == 4) {
            bannerY = 208;
        }
        if (p == 5) {
            upperBannerX = (isHalfTime || isFullTime) ? -17 : 193;
            lowerBannerX = 193;
        }
        if (p == 7 || p == 8) {
            resultsPage = 0;
        }
    }

    // Keeps the ball in the middle of the screen, inside the drawn world.
    private void moveCamera() {
        cameraX = Math.min(Math.max(ballPosX - 88, 0), 164);
        cameraY = Math.min(Math.max(ballPosY - 104, -30), 532);
    }

    /**
     * One frame of screen 3, the ball out of play. The phase (matchPhase) moves on as the banner
     * timers run and the keys ask (nextState 16 takes a kick, 1 goes on): line-up 9, banner 5,
     * after a goal 0, kick-off 4, throw-in 1, goal kick 2, corner 3, half time 6, extra time 8 and
     * results 7. The players walk to their places for the phase meanwhile.
     */
    private void updateMatchEvent() {
        try {
            stepFlash();
            bobTimer++;
            if (matchPhase != 6) {
                phaseTimer++;
            }
            // The first frame of a match clears its score, clock and flags, even if a key has
            // already left the line-up.
            if (matchInitDone == 0) {
                matchInitDone = 1;
                resetMatch(3);
                extraTimeLength = 0;
                awayKickingOff = false;
                resultsPage = 0;
                placeAll();
            }
            switch (matchPhase) {
                case 5:
                    if (!homeGoalScored && !awayGoalScored && !homeThrowIn && !awayThrowIn && !homeGoalKick && !awayGoalKick
                            && !homeCorner && !awayCorner && !isHalfTime && !isFullTime) {
                        enterPhase(4);
                    } else if (phaseTimer >= 30) {
                        if (homeGoalScored || awayGoalScored) {
                            enterPhase(0);
                        } else if (homeThrowIn || awayThrowIn) {
                            enterPhase(1);
                        } else if (homeGoalKick || awayGoalKick) {
                            enterPhase(2);
                        } else if (homeCorner || awayCorner) {
                            enterPhase(3);
                        } else if (isHalfTime) {
                            enterPhase(6);
                        } else {
                            enterPhase(needsExtraTime() ? 8 : 7);
                        }
                    }
                    break;
                case 0:
                    // After the fade the side that conceded kicks off.
                    if (nextState == 1 && flashMode == 0) {
                        boolean homeScored = homeGoalScored;
                        resetMatch(0);
                        placeAll();
                        if (homeScored) {
                            awayKicksOff();
                        } else {
                            homeKicksOff();
                        }
                        enterPhase(4);
                        flashMode = 2;
                        flashStep = 0;
                    }
                    break;
                case 4:
                    if (nextState == 16) {
                        kickOff();
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    // The home side takes its restart by key, the away side after a short wait.
                    if (homeThrowIn || homeGoalKick || homeCorner) {
                        if (nextState == 16) {
                            takeSetPiece();
                        }
                    } else if (phaseTimer >= 15) {
                        takeSetPiece();
                    }
                    break;
                case 6:
                    if (nextState == 1) {
                        if (phaseTimer == 0) {
                            phaseTimer = 1;
                            bobTimer = 0;
                        } else if (bobTimer >= 8) {
                            resetMatch(0);
                            placeAll();
                            awayKicksOff();
                            enterPhase(4);
                        }
                    }
                    break;
                case 8:
                    if (nextState == 1) {
                        resetMatch(0);
                        placeAll();
                        isFullTime = false;
                        homeKicksOff();
                        enterPhase(4);
                    }
                    break;
                default:
                    break;
            }
            if (screen == 3) {
                for (int i = 0; i < 22; i++) {
                    players[i].update();
                }
            }
            moveCamera();
        } catch (Exception e) {}
    }

    // A level friendly or cup knockout match goes to extra time once.
    private boolean needsExtraTime() {
        return homeGoals == awayGoals && extraTimeLength == 0 && (friendlyMode || (cupMode && cupStep > 3));
    }

    // Puts every player in placement mode, where he walks to his place for the phase.
    private void placeAll() {
        for (int i = 0; i < 22; i++) {
            players[i].mode = 2;
        }
    }

    private void homeKicksOff() {
        homeKickingOff = true;
        awayKickingOff = false;
    }

    // Player 11 gets the ball in the kick-off formation.
    private void awayKicksOff() {
        awayKickingOff = true;
        homeKickingOff = false;
        homeHasBall = false;
        awayCarrierIndex = 11;
    }

    // Back to screen 2 with every player in play and the clock restarted from now.
    private void toPlay() {
        screen = 2;
        nextState = 0;
        for (int i = 0; i < 22; i++) {
            players[i].mode = 1;
        }
        lastSecondMillis = System.currentTimeMillis();
        playSound(4);
    }

    // The home kick-off is a pass from player 0 to player 1.
    private void kickOff() {
        boolean home = !awayKickingOff;
        homeKickingOff = false;
        awayKickingOff = false;
        toPlay();
        if (home) {
            isPassing = true;
            startPass();
        }
    }

    /**
     * Takes the restart the event flag names: a throw-in rolls to a fixed receiver, a goal kick
     * goes long, a corner is passed in, and the away side's are kicked by the AI.
     */
    private void takeSetPiece() {
        toPlay();
        if (homeThrowIn) {
            int t = activeIndex;
            ballPosX = players[t].posX;
            ballPosY = players[t].posY;
            setupPass(t, 4);
            players[t].controlType = 1;
            activeIndex = 4;
            players[4].controlType = 0;
            // The receiver waits for the ball; the pickup clears this.
            isFrozen = true;
        } else if (awayThrowIn) {
            int t = touchlineSide < 3 ? 17 : 14;
            ballPosX = players[t].posX;
            ballPosY = players[t].posY;
            // An AI pass, which no field player can take before it reaches 16.
            receiverAbove = 16;
            passToTeammate(t, 0);
        } else if (homeGoalKick) {
            isLongKick = true;
            Enemy.angle = 90;
            playSound(2);
        } else if (awayGoalKick) {
            players[21].hasBall = true;
            awayCarrierIndex = 21;
        } else if (homeCorner) {
            isPassing = true;
            startPass();
        } else if (awayCorner) {
            isClearPath(15, 0);
            passToTeammate(15, 0);
        }
        homeThrowIn = false;
        awayThrowIn = false;
        homeGoalKick = false;
        awayGoalKick = false;
        homeCorner = false;
        awayCorner = false;
    }

    /**
     * Starts the pass that isPassing asks for: the scan picks a receiver ahead of the player, or
     * failing that to the side, and kickPass loads the ball's move. A targeted pass hands control
     * to the receiver, who waits for the ball.
     */
    private void startPass() {
        scanTargets(0);
        if (!hasPassTarget) {
            scanTargets(1);
        }
        kickPass();
        if (hasPassTarget) {
            players[activeIndex].controlType = 1;
            activeIndex = passReceiver;
            players[activeIndex].controlType = 0;
        }
    }

    /**
     * Releases the static resources when the game ends: the players and ball, the images and
     * sprites, the player image data and, through closeAll, the music and sound clips. The
     * settings and cup tables stay, because saveProgress writes them next.
     */
    private void freeStaticResources() {
        closeAll();
        players = null;
        ball = null;
        spriteDrawers = null;
        splashImage = null;
        backdropImage = null;
        menuImage = null;
        controlImages = null;
        blocks = null;
        playerImage = null;
        persosImage = null;
        persosPalette = null;
        penoImage = null;
        spriteData = null;
        pixelBuffer = null;
        System.gc();
    }

    // Releases the per-game buffers of the match and the group ranking.
    private void freeResources() {
        scorerNames = null;
        scorerTicks = null;
        messageTypes = null;
        groupRanking = null;
        System.gc();
    }

    // Closes the music player and stops and drops the sound clips.
    private void closeResources() {
        try {
            musicPlayer.close();
        } catch (Exception exception) {
        }
        musicPlayer = null;
        musicPlaying = false;
        for (int i = 0; i < 8; i++) {
            if (soundClips[i] != null) {
                soundClips[i].stop();
            }
            soundClips[i] = null;
            soundData[i] = null;
        }
    }

    /**
     * Fills saveBuffer for the first record of a new store, in the layout loadSave reads: the
     * settings the game starts with and the empty cup of step 0.
     */
    private final void initSave() {
        saveBuffer[0] = soundMuted;
        saveBuffer[1] = (byte) tipsOff;
        saveBuffer[2] = (byte) difficulty;
        saveBuffer[3] = (byte) (matchLength / 6);
        saveBuffer[5] = cupStep;
        for (byte b = 0; b < 32; b++) {
            saveBuffer[10 + b] = groupTeams[b];
        }
        for (byte b = 0; b < 24; b++) {
            saveBuffer[42 + b] = groupStats[b];
        }
    }
}
