/*
 * Runs a football cup game on a Nokia full-screen canvas, with its own loop thread. initGame must
 * run first: it makes the canvas current, allocates the 22 players, the ball and the digit,
 * message and name buffers, and then calls loadData. run() repaints each pass, waiting for the
 * paint to finish before it reads input, and it reads input only while state is 2. The loop ends
 * only when state becomes 5, and the game then frees resources, saves progress and destroys the
 * midlet. resetMatch puts players, ball and flags back to their kickoff values, with an argument
 * that sets how much cup progress it also clears. Most tables and the player and ball objects are
 * static, so they are shared by every piece of code that reads Game's fields.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class Game extends FullCanvas implements Runnable, PlayerListener {
    /**
     * The system calls this when the canvas leaves the screen. Setting hidden makes run() skip
     * repainting and input. When state is 3, 2 or 7, it stores that state in previousState and
     * switches to 4, so input handling, which needs state 2, stops while hidden.
     */
    protected final void hideNotify() {
        hidden = true;
        if (state == 3 || state == 2 || state == 7) {
            previousState = state;
            state = 4;
        }
    }

    /**
     * Only clears hidden so run() draws again. State is not restored here, so a game moved to
     * state 4 by hideNotify stays there, with previousState still recorded.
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
            // arrays and loadData are being built.
            display.setCurrent(this);
            spriteDrawers = new SpriteDrawer[24];
            random = new Random();
            players = new Enemy[22];
            // Gives each of the 22 players its own index and a lane value taken from that index.
            // Indices 0-2 and 11-13 get lane 0, 3-6 and 14-17 get lane 1, 7-9 and 18-20 get lane
            // 2, and 10 and 21 get lane 3. For example, index 15 passes the first test through b4
            // >= 14, fails the second (not < 14 and not >= 18), and gets lane 1. Both halves of 11
            // therefore split as 3, 4, 3 and 1.
            for (byte b4 = 0; b4 < 22; b4++) {
                players[b4] = new Enemy(this);
                players[b4].index = b4;
                if (b4 >= 3 && (b4 < 11 || b4 >= 14))
                    if (b4 >= 7 && (b4 < 14 || b4 >= 18))
                        if (b4 >= 10 && (b4 < 18 || b4 >= 21))
                            players[b4].lane = 3;
                        else
                            players[b4].lane = 2;
                    else
                        players[b4].lane = 1;
                else
                    players[b4].lane = 0;
            }

            // The ball is a separate object outside the players array, so loops over players never
            // touch it.
            ball = new Enemy(this);

            scoreBuffer = new byte[32];
            fixtureBuffer = new byte[24];
            pairTable = new byte[4][2];
            longDigits = new byte[16];
            timeDigits = new byte[8];
            scoreDigits = new byte[4];
            pairDigits = new byte[2];
            // digit buffers start filled with '0'
            int i;
            for (i = 0; i < 16; i++)
               longDigits[i] =(byte) 0x30;
            for (i = 0; i < 8; i++)
               timeDigits[i] = (byte) 0x30;
            for (i = 0; i < 4; i++)
               scoreDigits[i] =(byte)  0x30;
            for (i = 0; i < 2; i++)
               pairDigits[i] =(byte)  0x30;
            labels = new String[10];
            messageValues = new int[10];
            messageTypes = new int[10];
            // State is set to 1 before loadData runs. If loading throws, the catch leaves state at
            // 1.
            state = 1;
            // 2640 is exactly five times 528, the number of teamNames slots.
            teamNames = new String[528];
            teamPrefixes = new byte[2640];
            playerNames = new String[48];
            // Called last because it may fill the arrays allocated above.
            loadData();

        } catch (Exception exception) {
            return;
        }
    }

    // Match reset
    private final void resetMatch(int i) {
        // Depth is chosen by i. With i == 0, scores and cup flags are kept. Any i > 0 clears
        // goals, health, angleOffset and the bonus and win flags. Positive values other than 3
        // also reset cursorA, cursorB and holdTime. i == 2 also clears the four stage flags. So i
        // == 3 clears the score but keeps the cursor selection.
        resetFlags();
        ball.stage = 5;
        ball.mode = 0;
        ballX2 = 170;
        ballY2 = 360;
        ballFrame = 2;
        canAct = true;
        // Resets players 0-10 to stage 1 with idle cleared. This must come before the activeIndex
        // line below, which overrides player 0's stage to 0.
        for (byte b2 = 0; b2 < 11; b2++) {
            players[b2].stage = 1;
            players[b2].mode = 0;
            players[b2].aiState = 0;
            players[b2].selected = false;
            players[b2].stateFrame = 0;
            players[b2].idle = false;
        }

        activeIndex = 0;
        players[activeIndex].stage = 0;
        // Players 11-21 get stage 2 and stateFrame 1. Their idle flag is not reset here, unlike
        // the first group.
        for (byte b3 = 11; b3 < 22; b3++) {
            players[b3].stage = 2;
            players[b3].mode = 0;
            players[b3].aiState = 0;
            players[b3].selected = false;
            players[b3].stateFrame = 1;
        }

        // 11 is the first index of the second group of players.
        focus = 11;
        moveDirY = 0;
        moveDirX = 0;
        bonusCount = 82;
        this.cameraY = 256;

        isSafe = false;
        attackFlag = false;
        awaySubbed = false;
        canDouble = false;
        awayCarded = false;
        canSplit = false;
        awayInjured = false;
        canSpecial = false;
        awayGoal = false;
        resetCounters();
        newSelection = 1;
        halfIndex = 0;
        tallyHome = 0;
        tallyAway = 0;
        tallyExtra = 0;
        spriteFrame = 0;
        ballDirection = 0;
        blinkFrame = 0;
        passPhase = 0;
        kickoffPending = true;
        isCpuControl = false;
        isKickReady = false;
        actionSlot = 0;
        pressTimer = 30;
        powerLevel = 0;
        bobOffset = 170;
        bobDirection = 1;
        drawX = 0;
        // Restarting this timestamp means time spent before the reset is not counted toward the
        // clock.
        lastSecondMillis =
                System.currentTimeMillis();
        halfTicks = 0;
        nextState = 0;
        // The flags below are cleared for every i; only the values inside these branches depend on
        // i.
        if (i > 0) {
            if (i != 3) {
                cursorA = 0;
                cursorB = 1;
                holdTime = 0;
            }
            health = 0;
            angleOffset = 0;
            homeGoals = 0;
            awayGoals = 0;
            bonusReady = true;
            bonusPending = false;
            awayTeamWin = false;
            fireQueued = false;
        }
        if (i == 2) {
            stageOneDone = false;
            stageTwoDone = false;
            stageThreeDone = false;
            stageFourDone = false;
        }

        isFrozen = false;
        // engaged is static on Enemy, so clearing it affects every Enemy instance at once.
        Enemy.engaged = false;
        System.gc();
    }

    // Main loop
    public final void run() {
        // The loop has no sleep of its own, so frame pacing depends on how long repaint and
        // updateInput take.
        frameTime = 0L;
        while (state != 5)
            if (hidden) {

            } else {
                // serviceRepaints blocks until the pending paint is done, so updateInput always
                // sees the state of the frame just drawn.
                repaint();
                ((Canvas) this).serviceRepaints();
                if (state == 2)
                    updateInput();
            }
        // This cleanup runs only after state is set to 5. It releases static resources, then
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
    static byte launchMode = 0;
    boolean halted;
    boolean listenerAdded;
    static Display display = null;
    static CMIDlet midlet = null;
    static Random random = null;
    static Enemy[] players = null;
    static Enemy ball = null;
    static SpriteDrawer[] spriteDrawers = null;
    static Image logoImage = null;
    static Image titleImage = null;
    static Image menuImage = null;
    /**
     * Five image slots are allocated here, but none are filled by this code.
     */
    static Image[] iconImages = new Image[5];
    long lastTime = 0L;
    byte exitState = 0;
    boolean redrawAll;
    int moveDirX;
    int moveDirY;
    int drawOffsetX;
    int drawOffsetY;
    boolean paused;
    boolean hidden = false;
    long frameTime;
    int viewX;
    int viewY;
    int viewStep;
    int menuIndex = 0;
    int frameCount2 = 0;
    int cooldown = 0;
    int flashTimer = 0;
    static int difficulty = 1;
    byte state;
    byte subState;
    byte nextMenu;
    byte aiState;
    byte previousState;
    byte menuState;
    int selection;
    int menuOffset;
    int itemCount;
    int randomValue;
    static int frameCount;
    static int storeSize;
    int outTimer = 0;
    int playTimer = 0;
    boolean stageOneDone;
    boolean stageTwoDone;
    boolean dataRead;
    boolean stageThreeDone;
    boolean stageFourDone;
    static byte[] scoreBuffer;
    static byte[] fixtureBuffer;
    byte[][] pairTable;
    static byte homeTeam;
    static byte awayTeam;
    static byte[] longDigits;
    static byte[] timeDigits;
    static byte[] scoreDigits;
    static byte[] pairDigits;
    boolean started = false;
    byte tallyHome;
    byte tallyAway;
    byte tallyExtra;
    byte anchorX;
    byte anchorY;
    short markerValue;
    int avgX1;
    int avgY1;
    int avgZ1;
    int avgX2;
    int avgY2;
    int avgZ2;
    static byte cursorA;
    static byte cursorB;
    static byte cursorTeam;
    static byte holdTime;
    static byte chargeLevel;
    static int matchLength = 180;
    static int matchClock;
    int bonusCount;
    int cameraY;
    int activeIndex;
    int lastHit;
    int tick;
    int focus;
    int ballX2;
    int ballY2;
    int ballHeight;
    int ballFrame;
    boolean active;
    boolean aiming;
    boolean ballsMoving;
    boolean hurt;
    boolean crashed;
    boolean finished;
    boolean foul;
    boolean cueInHand;
    boolean isPaused;
    int angleOffset;
    int health;
    int[] messageValues;
    int[] messageTypes;
    String[] labels;
    int homeShots;
    int awayShots;
    int frameIndex2;
    int homeGoals;
    int awayGoals;
    boolean canSplit;
    boolean awayInjured;
    boolean canDouble;
    boolean awayCarded;
    boolean attackFlag;
    boolean awaySubbed;
    boolean canSpecial;
    boolean awayGoal;
    boolean isCharging;
    boolean isWaiting;
    boolean bonusPending;
    boolean fireQueued;
    boolean awayTeamWin;
    boolean bonusReady;
    boolean isSafe;
    static boolean isFrozen = false;
    int powerLevel;
    int bobOffset;
    int bobDirection;
    boolean canAct;
    boolean actionLocked;
    int kickPower;
    int kickAngle;
    int kickHeight;
    int shotTimer;
    int passTimer;
    int tackleTimer;
    int stamina;
    int runSpeed;
    int dribbleTimer;
    int goalTimer;
    int replayTimer;
    int replayIndex;
    int cornerSide;
    int throwInSide;
    int nextState;
    int stateTimer;
    int menuTimer;
    int scrollPos;
    int textTimer;
    int textIndex;
    boolean textVisible;
    int newSelection;
    int oldSelection;
    int selectionTop;
    int selectionCount;
    int cursorX;
    int cursorY;
    int cursorFrame;
    int halfIndex;
    int fieldOffsetX;
    int fieldOffsetY;
    int targetX;
    int targetY;
    int shadowX;
    int shadowY;
    int ballSpeedX;
    int ballSpeedY;
    int drawX;
    int drawY;
    int ballSpeedZ;
    int halfTicks;
    int homePossession;
    int awayPossession;
    int homeFouls;
    int awayFouls;
    int homeCorners;
    int awayCorners;
    int homeSaves;
    int awaySaves;
    int injuryTime = 0;
    int clockMinutes;
    int clockSeconds;
    long lastSecondMillis;
    int lastKeyCode;
    int keyRepeat;
    int keyHoldTime;
    static int seed;
    /**
     * Sixteen values, which form eight pairs if read two at a time.
     */
    int[] offsetTable = {16, 1, 10, -6, 0, -24, -10, -6, -13, 1, -11, 8, 0, 13, 12, 9};
    /**
     * Taken with cornerY by index, these give four points, (21,26), (155,26), (155,182) and
     * (21,182), which trace a rectangle's corners in order.
     */
    int[] cornerX = {21, 155, 155, 21};
    int[] cornerY = {26, 26, 182, 182};
    static byte[] nameBuffer;
    static String[] teamNames;
    static byte[] teamPrefixes;
    static String[] playerNames;
    /**
     * 22 values, which form 11 pairs if read two at a time.
     */
    static int[] crowdPoints = {52, 77, 58, 85, 52, 93, 37, 73, 45, 85, 30, 85, 37, 97, 24, 77, 21, 85, 24, 93, 14, 85};
    static int regionX;
    static int regionY;
    static int regionWidth;
    static int regionHeight;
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
    static Font smallFont = Font.getFont(0, 0, 8);
    static int scrollOffset = 0;
    static int scrollLimit = 0;
    static long lastKeyTime = 0L;
    static DirectGraphics directGraphics;
    boolean gameOver = false;
    /**
     * The indices in mainMenu (0-6), pauseMenu (4-6) and optionsMenu (7-10 then 0) all fall inside
     * this array's 11 entries. For example, optionsMenu's 7 to 10 line up with "diff. " through
     * "tips ", followed by "back". cupMenu's -1 has no matching entry.
     */
    static String[] menuLabels = {"back", "new cup", "continue", "reset cup", "resume", "back to menu", "exit game", "diff. ",
            "match time ", "sound ", "tips "};
    static String[] deviceModels = {"7650", "6600", "3660", "3650", "NGAGE"};
    static int[] mainMenu = {0, 1, 2, 3, 4, 5, 6};
    static int[] cupMenu = {-1, 3, 0};
    static int[] pauseMenu = {4, 5, 6};
    static int[] optionsMenu = {7, 8, 9, 10, 0};
    /**
     * Its values 0-4 match the five entries of difficultyNames. difficulty itself starts at 1.
     */
    static int[] difficultyMenu = {0, 1, 2, 3, 4};
    static String[] difficultyNames = {"junior", "amateur", "semi pro", "pro", "legend"};
    static int menuCursor = 0;
    static int menuTop = 0;
    byte[] playerIndexes = new byte[10];
    byte[] cupResults = new byte[3];
    int eventCounter;
    int ballX;
    int ballY;
    int ballDrawX;
    int ballDrawY;
    int ballShadow;
    int ballSpin;
    boolean onLeft = false;
    boolean optionsChanged;
    boolean keyReady;
    byte spriteFrame;
    byte ballDirection;
    byte blinkFrame;
    byte passPhase;
    byte actionSlot;
    byte pressTimer;
    byte coachState;
    short pressedKey;
    boolean kickoffPending;
    boolean isConfirmed;
    boolean isCpuControl;
    boolean isKickReady;
    byte[] directions = {1, 0, 1, -1, 0, -1, -1, -1, -1, 0, -1, 1, 0, 1, 1, 1};
    int frameDelay;
    long lastAnimTime = System.currentTimeMillis();
    static boolean soundOn = true;
    static byte confirmFlag;
    /**
     * soundLengths, soundData, soundClips and soundFileNames all hold eight entries, so one index
     * names the same sound in each. The first four file names are .ott and the last four are .wav.
     */
    static int[] soundLengths = {23, 26, 21, 21, 1084, 3132, 8252, 1596};
    static byte[][] soundData = new byte[8][];
    static Sound[] soundClips = new Sound[8];
    static String[] soundFileNames = {"/menu_move.ott", "/menu_validate.ott", "/pass.ott", "/kick.ott", "/whistle_short2.wav",
            "/whistle_long2.wav", "/goal.wav", "/barre1.wav"};
    static Player currentPlayer;
    /**
     * Music starts flagged as not playing and stopped.
     */
    static boolean musicPlaying = false;
    static boolean musicStopped = true;
    static int soundGain = 100;
    /**
     * Fixed at 72 bytes and static, so a single buffer is shared by all code that reads Game's
     * fields.
     */
    static byte[] saveBuffer = new byte[72];
    static byte[] colorTable = new byte[288];
    /**
     * Eleven codes, one for each of the 11 players in each group of the players array.
     */
    static String[] positionCodes = {"wg", "cf", "wg", "lm", "cm", "cm", "rm", "dh", "dh", "dh", "gk"};
    /**
     * positionWeights, skillValues and playerNames all hold 48 entries, so a single index can
     * address all three.
     */
    static byte[] positionWeights = {6, 7, 7, 7, 5, 8, 8, 8, 6, 7, 5, 8, 7, 6, 3, 8, 7, 8, 5, 8, 8, 7, 7, 6, 5, 7, 7, 6, 5, 7, 6, 7,
            5, 6, 5, 8, 6, 5, 6, 7, 5, 6, 8, 7, 7, 7, 8, 4};
    static int[] skillValues = {7, 3, 2, 3, 2, 2, 4, 6, 4, 5, 1, 8, 2, 6, 6, 3, 6, 2, 4, 2, 5, 3, 7, 5, 2, 6, 2, 3, 4, 3, 4, 3,
            6, 5, 7, 6, 5, 4, 6, 6, 4, 4, 1, 4, 5, 5, 5, 6};
    int[] passTargets = {909, 911, 912, 913, 1010, 1013, 1111, 1010, 1012, 1013, 912, 913, 909, 911, 912, 912, 913, 911, 913,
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
    static short[] kickCurveA = {-3953, -4005, -1, -820, -3360, -3680, -256, -1280, -3857, -3925, -3277, -3550, -1280, -256,
            -3680, -3360, -16, -1104, -72, -1146, -432, -1488, -127, -1184, -11, -1101, -2236, -2765, -176, -1232,
            -1728, -2512, -3169, -1366, -3408, -768, -3891, -3004, -768, -3408, -288};
    /**
     * homeSprites and awaySprites start with identical contents but are separate arrays, so
     * writing to one never changes the other.
     */
    static short[] homeSprites = new short[]{3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -3264, -3792, 0, 0, 0};
    static short[] awaySprites = new short[]{3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -3264, -3792, 0, 0, 0};
    /**
     * 128 slots, all null until filled by other code.
     */
    static ImageBuilder[] blocks = new ImageBuilder[128];
    static Image playerImage = null;
    static byte[] persosImage = null;
    static byte[] persosPalette = null;
    static byte[] bitmapCache = null;
    static byte[] spriteData = null;
    static short[] pixelBuffer = null;
    static short spriteWidth;
    static short spriteHeight;
    static boolean loaded = false;
    static int[] rowOffsets;
}
