/*
 * Runs the menu, tournament and audio bookkeeping of a full-screen football game canvas.
 * loadAssets loads one resource per call, chosen by its two indices: team data, sprite sheets,
 * sound clips or the saved record. loadSave must run before saveProgress, because only loadSave
 * creates the record store. After each match, onMenuAction calls advanceSetup, which books the
 * result into the group table or moves a team up the knockout tables, simulates the other group
 * fixture with random goals, and saves. Sound effects and music go through shared static players
 * and stay silent whenever confirmFlag is nonzero.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class Game
        extends FullCanvas
        implements Runnable, PlayerListener {
    static byte menuState = 0;
    static Random random = null;
    static Enemy[] enemies = null;
    static Enemy activeEnemy = null;
    static SpriteDrawer[] sprites = null;
    static Image splash = null;
    static Image degrade = null;
    static Image[] controls = new Image[5];
    byte nextMenu = 0;
    boolean running;
    int menuTimer;
    int tick = 0;
    /**
     * Kept in 1..5 by loadSave, which resets any other saved value to 1.
     */
    static int difficulty = 1;
    byte screen;
    byte subState;
    byte menuCursor;
    byte menuItem;
    byte menuCount;
    int teamSel;
    int cpuLevel;
    int scrollOffset;
    int extraSetting;
    static int frameCount;
    static int slotKind;
    int timer = 0;
    int counter = 0;
    boolean loaded;
    boolean keyPressed;
    boolean needsRedraw;
    /**
     * The 32 entries are read as eight groups of four: entries 0..3 are the current group, and
     * advanceSetup copies offsets 1 and 2 of groups 1..7 into the knockout slots.
     */
    static byte[] keyTable;
    /**
     * Group table for the four teams of keyTable[0..3]: indexes 0..3 hold points, 4..7 wins, 8..11
     * losses, 12..15 draws, 16..19 goals scored and 20..23 goals conceded.
     */
    static byte[] scores;
    byte[][] rank;
    /**
     * Tournament progress: steps 0..3 are the group stage and 4..7 the knockout rounds; the value
     * also chooses which layout the save uses.
     */
    static byte setupStep;
    static byte stepCount;
    /**
     * The knockout tables halve each round: slots holds 16 entries, midTable 8, endTable 4 and
     * sleepTable 2, and entry 0 of each is the team carried over from keyTable[0].
     */
    static byte[] slots;
    static byte[] midTable;
    static byte[] endTable;
    static byte[] sleepTable;
    byte selection;
    static byte pickA;
    static byte pickB;
    static byte pickIndex;
    /**
     * Saved divided by 6, so the default 180 is stored as 30, and a stored 0 restores 180.
     */
    static int matchLength = 180;
    int cursorX;
    int cursorY;
    boolean blink;
    int homeGoals;
    int awayGoals;
    int alternateIndex;
    static byte[] teamData;
    static String[] teamNames;
    static String[] playerNames;
    static int topValue;
    static int secondValue;
    static int topIndex;
    static int secondIndex;
    /**
     * When nonzero, playSound and playMusic do nothing; the value is saved in the first save byte
     * and read back from its bit 0.
     */
    static byte confirmFlag;
    /**
     * Indexed like soundFileNames: slots 0..3 are tone files and 4..7 wave files.
     */
    static byte[][] soundData = new byte[8][];
    static Sound[] soundClips = new Sound[8];
    static String[] soundFileNames = { "/menu_move.ott",
            "/menu_validate.ott", "/pass.ott",
            "/kick.ott", "/whistle_short2.wav",
            "/whistle_long2.wav", "/goal.wav",
            "/barre1.wav" };
    static Player currentPlayer;
    /**
     * Kept current by playerUpdate; playMusic skips a restart while it is true.
     */
    static boolean musicPlaying = false;
    static boolean musicStopped = true;
    /**
     * Applies only to the tone clips and is set by updateVolume; wave clips always play at 255.
     */
    static int soundGain = 100;
    // Save record layout: settings in 0..7, tournament tables from 10
    static byte[] saveBuffer = new byte[72];
    /**
     * Filled by loadTeams from bytes 6864..7151 of the team file.
     */
    static byte[] colorTable = new byte[288];
    boolean deferred;
    boolean finished;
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

    // Reads j bytes starting at offset i; bytes before the offset are read and overwritten
    private static final byte[] readResource(String s, int i, int j) {
        // Every exception is swallowed. A missing resource yields a null stream that fails on the
        // first read, so the caller gets the array as filled so far, with zeros in the rest.
        byte abyte0[] = null;
        try {
            // The path resolves through the String class, where a relative name would point into
            // the java.lang package, so callers pass paths that start with a slash.
            java.io.InputStream inputstream = s.getClass().getResourceAsStream(s);
            abyte0 = new byte[j];
            int k = 0;
            int l = i + j;
            // Example: with i=360 and j=360 the loop reads 720 bytes; the first 360 only move the
            // stream forward, and bytes 360..719 land in indexes 0..359.
            for (int i1 = 0; i1 < l; i1++) {
                if (i1 >= i) {
                    abyte0[k] = (byte) inputstream.read();
                    k++;
                } else {
                    abyte0[k] = (byte) inputstream.read();
                }
            }

            inputstream.close();
        } catch (Exception exception) {
        }
        return abyte0;
    }

    private final static void loadTeams() {
        // The file is 7584 bytes long: 528 team records of 13 bytes (6864 bytes), then 288 colour
        // bytes, then 48 player names of 9 bytes, ending at 7152 + 432 = 7584.
        teamData = readResource("/team7650.dat", 0, 7584);
        for (int i = 0; i < 528; i++) {
            char ac[] = new char[8];
            for (int i1 = 0; i1 < 5; i1++) {
                // Each record starts with 5 prefix bytes, stored in teamPrefixes at 5 per team,
                // followed by 8 name characters.
                teamPrefixes[i * 5 + i1] = teamData[i * 13 + i1];
            }
            for (int i1 = 0; i1 < 8; i1++) {
                ac[i1] = (char) teamData[i * 13 + 5 + i1];
            }

            // Each byte becomes one char, so every team name is exactly 8 characters long, padding
            // included.
            teamNames[i] = new String(new StringBuffer().append(ac[0]).append(ac[1]).append(ac[2]).append(ac[3]).append(ac[4]).append(ac[5]).append(ac[6]).append(ac[7]).toString());
            ac = null;
        }

        for (int i = 0; i < 288; i++) {
            colorTable[i] = teamData[6864 + i];
        }

        for (int i = 0; i < 48; i++) {
            char ac1[] = new char[9];
            for (int i2 = 0; i2 < 9; i2++) {
                ac1[i2] = (char) teamData[7152 + i * 9 + i2];
            }

            playerNames[i] = new String(new StringBuffer().append(ac1[0]).append(ac1[1]).append(ac1[2]).append(ac1[3]).append(ac1[4]).append(ac1[5]).append(ac1[6]).append(ac1[7]).append(ac1[8])
                    .toString());
            // Each name starts as 9 raw characters and is cut to the length stored in
            // positionWeights at the same index.
            playerNames[i] = playerNames[i].substring(0, positionWeights[i]);
            ac1 = null;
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
            System.out.println("ex=".concat(String.valueOf(String.valueOf(exception))));
        }
    }

    /**
     * Prepares the title MIDI player without starting it. realize and prefetch do the loading now
     * so that playMusic only has to start it, and the listener keeps musicPlaying in step with the
     * player. A failure leaves currentPlayer as it was.
     */
    private final void startMusic() {
        try {
            currentPlayer = Manager.createPlayer(getClass().getResourceAsStream("title.mid"), "audio/midi");
            currentPlayer.realize();
            currentPlayer.addPlayerListener(this);
            currentPlayer.prefetch();
        } catch (Exception exception) {
        }
    }

    /**
     * Mirrors player events into the two static flags; the strings are the PlayerListener event
     * names for end of media, started and stopped.
     */
    public final void playerUpdate(Player player, String s, Object o) {
        if (s == "endOfMedia") {
            musicStopped = true;
            musicPlaying = false;
        }
        if (s == "started") {
            musicStopped = false;
            musicPlaying = true;
        }
        if (s == "stopped") {
            musicStopped = true;
            musicPlaying = false;
        }
    }

    /**
     * Restarts the title music from the beginning unless sound is off or it is already playing; if
     * startMusic never created the player, the exception is swallowed.
     */
    private static final void playMusic() {
        if (confirmFlag == 0) {
            if (musicPlaying) {
                return;
            }
            try {
                currentPlayer.setMediaTime(0L);
                currentPlayer.start();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Stops the player only while musicPlaying says it is running; the flags change later, when
     * the stopped event reaches playerUpdate.
     */
    private static final void stopMusic() {
        if (musicPlaying) {
            try {
                currentPlayer.stop();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Clears the whole tournament: every table entry gets 48, all 24 group statistics become 0,
     * progress returns to step 0, and the cleared state is saved at once.
     */
    final private void resetSetup() {
        for (byte byte0 = 0; byte0 < 32; byte0++) {
            keyTable[byte0] = 48;
        }

        for (byte byte1 = 0; byte1 < 24; byte1++) {
            scores[byte1] = 0;
        }

        for (byte byte2 = 0; byte2 < 16; byte2++) {
            slots[byte2] = 48;
        }

        for (byte byte3 = 0; byte3 < 8; byte3++) {
            midTable[byte3] = 48;
        }

        for (byte byte4 = 0; byte4 < 4; byte4++) {
            endTable[byte4] = 48;
        }

        sleepTable[0] = 48;

        sleepTable[1] = 48;
        setupStep = 0;
        saveProgress();
    }

    /**
     * Books the match just played, with team 0 as the side scoring homeGoals, and moves the
     * tournament on by one step.
     */
    private void advanceSetup() {
        if (setupStep <= 3) {
            // Goals first: team 0 scores homeGoals and concedes awayGoals, and the opponent at
            // index setupStep gets the reverse.
            scores[16] = (byte) (scores[16] + homeGoals);
            scores[20] = (byte) (scores[20] + awayGoals);
            scores[16 + setupStep] = (byte) (scores[16 + setupStep] + awayGoals);
            scores[20 + setupStep] = (byte) (scores[20 + setupStep] + homeGoals);
            // A win gives 3 points and a draw 1 to each side; wins, losses and draws are counted
            // in their blocks of four.
            if (homeGoals > awayGoals) {
                scores[0] = (byte) (scores[0] + 3);
                scores[4] = (byte) (scores[4] + 1);
                scores[8 + setupStep] = (byte) (scores[8 + setupStep] + 1);
            } else if (homeGoals < awayGoals) {
                scores[setupStep] = (byte) (scores[setupStep] + 3);
                scores[8] = (byte) (scores[8] + 1);
                scores[4 + setupStep] = (byte) (scores[4 + setupStep] + 1);
            } else {
                scores[0] = (byte) (scores[0] + 1);
                scores[setupStep] = (byte) (scores[setupStep] + 1);
                scores[12] = (byte) (scores[12] + 1);
                scores[12 + setupStep] = (byte) (scores[12 + setupStep] + 1);
            }
            // The two remaining teams of the group play each other
            int pickCount;
            int matchCount;
            // At setupStep 1 team 2 plays team 3, at setupStep 2 team 1 plays team 3, and at any
            // other step team 1 plays team 2, so over steps 1..3 each pair without team 0 meets
            // once.
            if (setupStep == 1) {
                pickCount = 2;
                matchCount = 3;
            } else if (setupStep == 2) {
                pickCount = 1;
                matchCount = 3;
            } else {
                pickCount = 1;
                matchCount = 2;
            }
            // nextInt() % 5 lies in -4..4, so the absolute value gives 0..4 goals per side.
            topValue = Math.abs(random.nextInt() % 5);
            secondValue = Math.abs(random.nextInt() % 5);
            scores[16 + pickCount] = (byte) (scores[16 + pickCount] + topValue);
            scores[20 + pickCount] = (byte) (scores[20 + pickCount] + secondValue);
            scores[16 + matchCount] = (byte) (scores[16 + matchCount] + secondValue);
            scores[20 + matchCount] = (byte) (scores[20 + matchCount] + topValue);
            if (topValue == secondValue) {
                scores[pickCount] = (byte) (scores[pickCount] + 1);
                scores[matchCount] = (byte) (scores[matchCount] + 1);
                scores[12 + pickCount] = (byte) (scores[12 + pickCount] + 1);
                scores[12 + matchCount] = (byte) (scores[12 + matchCount] + 1);
            } else if (topValue > secondValue) {
                scores[pickCount] = (byte) (scores[pickCount] + 3);
                scores[4 + pickCount] = (byte) (scores[4 + pickCount] + 1);
                scores[8 + matchCount] = (byte) (scores[8 + matchCount] + 1);
            } else {
                scores[matchCount] = (byte) (scores[matchCount] + 3);
                scores[4 + matchCount] = (byte) (scores[4 + matchCount] + 1);
                scores[8 + pickCount] = (byte) (scores[8 + pickCount] + 1);
            }
            // Rebuilds rank after both fixtures of the step are booked.
            rankSetClip();
        }
        // After the last group match the top two by points qualify. Ties keep the lower index
        // ahead, because only a strictly higher total displaces a leader. Example: points 4,7,4,1
        // give topIndex 1 and secondIndex 0.
        if (setupStep == 3) {
            topValue = 0;
            secondValue = 0;
            topIndex = 0;
            secondIndex = 0;
            for (byte k = 0; k < 4; k++) {
                if (scores[k] > topValue) {
                    secondValue = topValue;
                    topValue = scores[k];
                    secondIndex = topIndex;
                    topIndex = k;
                } else if (scores[k] > secondValue) {
                    secondIndex = k;
                    secondValue = scores[k];
                }
            }
            // Team 0 takes slot 0 and the other qualifier slot 15; if team 0 is not in the top
            // two, deferred is set and onMenuAction shows subState 6 instead of a new match.
            if (topIndex == 0) {
                slots[0] = keyTable[0];
                slots[15] = keyTable[secondIndex];
            } else if (secondIndex == 0) {
                slots[0] = keyTable[0];
                slots[15] = keyTable[topIndex];
            } else {
                deferred = true;
            }
            // Slots 1..14 take entries 1 and 2 of each of the seven other groups: byte1 = 0 copies
            // keyTable[5] and [6], and byte1 = 6 copies keyTable[29] and [30].
            for (byte byte1 = 0; byte1 < 7; byte1++) {
                slots[byte1 * 2 + 1] = keyTable[byte1 * 4 + 5];
                slots[byte1 * 2 + 2] = keyTable[byte1 * 4 + 6];
            }
        } else if (setupStep > 3) {
            // In the knockout, a loss sets deferred and a win copies the advancing entries into
            // the next table. A draw hands over to commitChoice and returns without advancing or
            // saving.
            if (homeGoals < awayGoals) {
                deferred = true;
            } else if (homeGoals > awayGoals) {
                switch (setupStep) {
                    case 4:
                        // Team 0 keeps entry 0, and the even slots 2, 4 ... 14 become midTable
                        // 1..7.
                        midTable[0] = slots[0];
                        for (byte k = 1; k < 8; k++) {
                            midTable[k] = slots[k * 2];
                        }
                        break;
                    case 5:
                        // This round carries the odd entries 3, 5 and 7; the next round carries
                        // endTable entries 0 and 2.
                        endTable[0] = midTable[0];
                        for (byte k = 1; k < 4; k++) {
                            endTable[k] = midTable[k * 2 + 1];
                        }
                        break;
                    case 6:
                        sleepTable[0] = endTable[0];
                        sleepTable[1] = endTable[2];
                        break;
                    case 7:
                        // Winning step 7 clears and saves the tournament, then returns before the
                        // counters move, so setupStep stays at the 0 that resetSetup wrote.
                        resetSetup();
                        finished = true;
                        return;
                }
            } else {
                commitChoice();
                gameOver = true;
                nextMenu = 3;
                screen = 1;
                return;
            }
        }
        // Both counters move together, and saving here lets an interrupted tournament resume at
        // the next step.
        setupStep = (byte) (setupStep + 1);
        stepCount = (byte) (stepCount + 1);
        saveProgress();
    }

    // Sorts the four group teams by points into rank[][] (team index, points)
    private void rankSetClip() {
        byte byte0 = 0;
        for (byte0 = 0; byte0 < 4; byte0++) {
            rank[byte0][0] = byte0;
            rank[byte0][1] = 0;
        }
        for (byte0 = 0; byte0 < 4; byte0++) {
            byte byte1 = 0;
            // Finds the insertion point by skipping rows with more points. On equal points it
            // stops, so a later team goes ahead of an earlier one with the same total. Example:
            // points 3,1,4,1 give team 2 (4), team 0 (3), team 3 (1), team 1 (1).
            for (; scores[byte0] < rank[byte1][1] && byte1 < 3; byte1++) ;
            // Shifting down drops the last row; while points are not negative, the first k rows
            // hold real teams after k insertions.
            for (byte byte2 = 3; byte2 > byte1; byte2--) {
                rank[byte2][0] = rank[byte2 - 1][0];
                rank[byte2][1] = rank[byte2 - 1][1];
            }
            rank[byte1][0] = byte0;
            rank[byte1][1] = scores[byte0];
        }
    }

    /**
     * Takes the first pair of the table for the current knockout step (slots at 4, midTable at 5,
     * endTable at 6, sleepTable at 7) and hands it to applyPick with pickIndex 0. Other step
     * values leave pickA and pickB unchanged.
     */
    private void commitChoice() {
        switch (setupStep) {
            case 4:
                pickA = slots[0];
                pickB = slots[1];
                break;
            case 5:
                pickA = midTable[0];
                pickB = midTable[1];
                break;
            case 6:
                pickA = endTable[0];
                pickB = endTable[1];
                break;
            case 7:
                pickA = sleepTable[0];
                pickB = sleepTable[1];
                break;
        }
        pickIndex = 0;
        applyPick();
    }

    /**
     * Choice 0 starts a match through resetMatch(2), choice 1 records the finished match and
     * prepares the next tournament screen, and choice 2 returns to menu 3. screen is set to 6
     * first, and choice 2 overrides it with 1.
     */
    private void onMenuAction(int i) {
        System.gc();
        screen = 6;
        switch (i) {
            case 0:
                subState = 0;
                resetMatch(2);
                break;
            case 1:
                advanceSetup();
                // deferred is checked first. The step has already been advanced, so a value of 4
                // here means the group stage has just ended.
                if (deferred) {
                    if (setupStep == 4) {
                        subState = 6;
                    } else {
                        subState = 7;
                    }
                } else if (finished) {
                    subState = 8;
                    menuTimer = 208;
                } else {
                    // setupStep now indexes the next group opponent in keyTable, which applyPick
                    // receives as pickB.
                    if (setupStep <= 3) {
                        pickB = keyTable[setupStep];
                        applyPick();
                        subState = 6;
                    } else {
                        subState = 7;
                        alternateIndex = 0;
                    }
                    resetMatch(3);
                }
                break;
            case 2:
                gameOver = false;
                nextMenu = 3;
                screen = 1;
                break;
        }
    }

    /**
     * When j is 0, i selects a single resource to load. With j 1 or 3 only i = 26 does anything,
     * and what it does depends on slotKind. Exceptions are swallowed, leaving that item unloaded.
     */
    private void loadAssets(int i, int j) {
        try {
            System.gc();
            switch (j) {
                default:
                    break;
                case 0: // '\0'
                    switch (i) {
                        default:
                            break;

                        case 0: // '\0'
                            // defaultSlot always returns 1, so this branch always resets menuState
                            // to 0.
                            slotKind = defaultSlot();
                            if (slotKind == 4 || slotKind == 1) {
                                menuState = 0;
                            }

                            degrade = Image.createImage("/degrade.png");
                            break;

                        case 1: // '\001'
                            splash = Image.createImage("/splash.png");
                            break;

                        case 2: // '\002'
                            sprites[12] = new SpriteDrawer("/fleches_intro.png");
                            break;

                        case 3: // '\003'
                            sprites[10] = new SpriteDrawer("/flags.png");
                            break;

                        case 31: // '\037'
                            loadTables();
                            loadMathTables();
                            break;

                        case 4: // '\004'
                            sprites[11] = new SpriteDrawer("/table_header.png");
                            break;

                        case 5: // '\005'
                            sprites[13] = new SpriteDrawer("/world_cup.png");
                            break;

                        case 32: // ' '
                            loadSounds();
                            initPlayers();
                            break;

                        case 6: // '\006'
                            sprites[16] = new SpriteDrawer("/stars.png");
                            break;

                        case 34: // '"'
                            // Saving straight after loading writes back the corrected values, such
                            // as a difficulty reset to 1 and frameCount 1.
                            loadSave();
                            saveProgress();
                            break;

                        case 33: // '!'
                            loadPenoData();
                            startMusic();
                            break;

                        case 7: // '\007'
                            sprites[14] = new SpriteDrawer("/annomains.png");
                            break;

                        case 9: // '\t'
                            sprites[7] = new SpriteDrawer("/arret-jeu.png");
                            break;

                        case 8: // '\b'
                            sprites[3] = new SpriteDrawer("/cages.png");
                            break;

                        case 18: // '\022'
                            sprites[5] = new SpriteDrawer("/typo_goal.png");
                            break;

                        case 10: // '\n'
                            sprites[6] = new SpriteDrawer("/goal.png");
                            break;

                        case 11: // '\013'
                            sprites[20] = new SpriteDrawer("/peno_eclat.png");
                            break;

                        case 12: // '\f'
                            sprites[17] = new SpriteDrawer("/peno_cible.png");
                            break;

                        case 13: // '\r'
                            sprites[18] = new SpriteDrawer("/peno_fond.png");
                            break;

                        case 14: // '\016'
                            sprites[19] = new SpriteDrawer("/peno_goal.png");
                            break;

                        case 15: // '\017'
                            sprites[21] = new SpriteDrawer("/peno_chiffres.png");
                            break;

                        case 16: // '\020'
                            sprites[8] = new SpriteDrawer("/peno_ball.png");
                            break;

                        case 17: // '\021'
                            sprites[0] = new SpriteDrawer("/peno_rond.png");
                            break;

                        case 19: // '\023'
                            controls[0] = Image.createImage("/controls0.png");
                            break;

                        case 20: // '\024'
                            sprites[2] = new SpriteDrawer("/font_small.png");
                            break;

                        case 21: // '\025'
                            sprites[4] = new SpriteDrawer("/ball.png");
                            break;

                        case 22: // '\026'
                            sprites[1] = new SpriteDrawer("/textes.png");
                            break;

                        case 23: // '\027'
                            sprites[22] = new SpriteDrawer("/vs.png");
                            break;

                        case 24: // '\030'
                            sprites[23] = new SpriteDrawer("/mini_terrain.png");
                            break;

                        case 25: // '\031'
                            sprites[9] = new SpriteDrawer("/gradins.png");
                            break;

                        case 26: // '\032'
                            sprites[15] = new SpriteDrawer("/direction.png");
                            break;

                        case 27: // '\033'
                            controls[1] = Image.createImage("/controls1.png");
                            break;

                        case 28: // '\034'
                            controls[2] = Image.createImage("/controls2.png");
                            break;

                        case 29: // '\035'
                            controls[3] = Image.createImage("/controls3.png");
                            break;

                        case 30: // '\036'
                            controls[4] = Image.createImage("/controls4.png");
                            break;

                    }
                    break;

                case 1: // '\001'
                    switch (i) {
                        case 26: // '\032'
                            // slotKind is set in case 0 of the j = 0 group; before that it keeps
                            // its default 0, which selects initPlayers.
                            switch (slotKind) {
                                default:
                                    break;

                                case 0: // '\0'
                                case 2: // '\002'
                                case 3: // '\003'
                                    initPlayers();
                                    break;

                                case 1: // '\001'
                                case 4: // '\004'
                                    setSlotGain(1);
                                    break;
                            }
                            break;

                    }
                    break;

                case 3: // '\003'
                    switch (i) {
                        default:
                            break;

                        case 26: // '\032'
                            switch (slotKind) {
                                default:
                                    break;

                                case 0: // '\0'
                                case 2: // '\002'
                                case 3: // '\003'
                                    loadPenoData();
                                    break;

                                case 1: // '\001'
                                case 4: // '\004'
                                    setSlotGain(3);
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
     * Exact byte sizes of the eight sound files, in the order of soundFileNames; readResource
     * reads exactly this many bytes.
     */
    static int[] soundLengths = {
            23, 26, 21, 21, 1084, 3132, 8252, 1596
    };
    static byte[] teamPrefixes;
    boolean gameOver;

    /**
     * Maps frameCount to the tone gain: 0, 2 or 3 give 128, 1 or 4 give 70, and any other value
     * keeps the current gain. With the frameCount of 1 that loadSave sets, tones play at 70.
     */
    private final void updateVolume() {
        switch (frameCount) {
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
     * tables, so setupStep must be read before them to choose the layout.
     */
    private final void loadSave() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("GameRecord", true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, saveBuffer, 0);
                if ((saveBuffer[0] & 1) != 0) {
                    confirmFlag = 1;
                } else {
                    confirmFlag = 0;
                }
                cpuLevel = saveBuffer[1];
                difficulty = saveBuffer[2];
                if (difficulty < 1 || difficulty > 5) {
                    difficulty = 1;
                }
                // Example: a stored 30 gives 180, and a stored 0 also ends as 180.
                matchLength = 6 * saveBuffer[3];
                if (matchLength == 0) {
                    matchLength = 180;
                }
                // Byte 4 is not read back; frameCount is always 1 after a load.
                frameCount = 1;
                teamSel = saveBuffer[6];
                extraSetting = saveBuffer[7];
                setupStep = saveBuffer[5];
                if (setupStep <= 3) {
                    // Group layout: keyTable fills bytes 10..41 and scores bytes 42..65.
                    for (byte byte0 = 0; byte0 < 32; byte0++) {
                        keyTable[byte0] = saveBuffer[10 + byte0];
                    }

                    for (byte byte1 = 0; byte1 < 24; byte1++) {
                        scores[byte1] = saveBuffer[42 + byte1];
                    }

                } else {
                    // Knockout layout: slots in 10..25, midTable in 26..33, endTable in 34..37 and
                    // sleepTable in 38..39.
                    for (byte byte2 = 0; byte2 < 16; byte2++) {
                        slots[byte2] = saveBuffer[10 + byte2];
                    }

                    for (byte byte3 = 0; byte3 < 8; byte3++) {
                        midTable[byte3] = saveBuffer[26 + byte3];
                    }

                    for (byte byte4 = 0; byte4 < 4; byte4++) {
                        endTable[byte4] = saveBuffer[34 + byte4];
                    }

                    for (byte byte5 = 0; byte5 < 2; byte5++) {
                        sleepTable[byte5] = saveBuffer[38 + byte5];
                    }

                }
            } else {
                // The first record added to a new store gets record ID 1, the ID read and written
                // everywhere else.
                frameCount = defaultSlot();
                saveBuffer[4] = (byte) frameCount;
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
                saveBuffer[0] = confirmFlag;
                saveBuffer[1] = (byte) cpuLevel;
                saveBuffer[2] = (byte) difficulty;
                saveBuffer[3] = (byte) (matchLength / 6);
                saveBuffer[4] = (byte) frameCount;
                saveBuffer[5] = setupStep;
                saveBuffer[6] = (byte) teamSel;
                saveBuffer[7] = (byte) extraSetting;
                // Only the layout matching setupStep is written, so the bytes of the other layout
                // keep what saveBuffer held before.
                if (setupStep <= 3) {
                    for (byte byte0 = 0; byte0 < 32; byte0++) {
                        saveBuffer[10 + byte0] = keyTable[byte0];
                    }

                    for (byte byte1 = 0; byte1 < 24; byte1++) {
                        saveBuffer[42 + byte1] = scores[byte1];
                    }

                } else {
                    for (byte byte2 = 0; byte2 < 16; byte2++) {
                        saveBuffer[10 + byte2] = slots[byte2];
                    }

                    for (byte byte3 = 0; byte3 < 8; byte3++) {
                        saveBuffer[26 + byte3] = midTable[byte3];
                    }

                    for (byte byte4 = 0; byte4 < 4; byte4++) {
                        saveBuffer[34 + byte4] = endTable[byte4];
                    }

                    for (byte byte5 = 0; byte5 < 2; byte5++) {
                        saveBuffer[38 + byte5] = sleepTable[byte5];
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
     * Always returns 1; the value seeds slotKind and the frameCount of a new save.
     */
    private final int defaultSlot() {
        return 1;
    }

    /**
     * Plays one effect at a time: all eight clips are stopped first, so a new sound cuts off the
     * previous one. If loadSounds has not filled soundClips, the exception ends the call silently.
     */
    final static void playSound(int i) {
        try {
            if (confirmFlag == 0) {
                for (int j = 0; j < 8; j++) {
                    soundClips[j].stop();
                }

                if (i < 4) {
                    // Tone clips use the gain from updateVolume; wave clips play at 255, the top
                    // of the Nokia gain range.
                    soundClips[i].setGain(soundGain);
                } else {
                    soundClips[i].setGain(255);
                }

                // The argument 1 plays the clip once.
                soundClips[i].play(1);
            }
        } catch (Exception exception) {
        }
    }
}
