/*
 * Turns key presses into game actions on a full-screen canvas. keyPressed stores the key returned
 * by mapKey for the current layout index frameCount, then branches on the screen byte to move menu
 * selections, edit cursors, start shots or moves, or switch screens. updateInput reads the same
 * keyState bit flags each time it runs and turns the aim, either setting moveDirX/moveDirY
 * directly on layout 4 or stepping launchState around 0..7 at a rate set by the active player's
 * reactionTime. Most branches test keyState rather than the key code, and keyPressed never sets
 * keyState, only reads and partly clears it. So its bits must already describe the held keys when
 * keyPressed runs.
 */
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.media.PlayerListener;

public class Game extends FullCanvas implements Runnable, PlayerListener {
    static byte loadStage = 0;
    boolean deferDraw;
    boolean listenerPending;
    /**
     * Starts null and is used in the screen-2 ball-contact branch, so it must be assigned before
     * that branch can run.
     */
    static Random random = null;
    /**
     * Indexed by activeIndex throughout, so that index must stay inside the array while screen 2
     * handles input.
     */
    static Player[] players = null;
    long lastFrameTime = 0L;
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
    int flags;
    boolean paused;
    int drawCount;
    int hitCount;
    int pageIndex = 0;
    int frameCount2 = 0;
    int cooldown = 0;
    int flashTimer = 0;
    /**
     * Chooses the cooldown set after a move or pause: 0 when this is 1, otherwise 10.
     */
    static int difficulty = 1;
    /**
     * Selects the keyPressed branch; 2, 3, 4, 6, 7, 8, 9 and 10 are handled and any other value
     * ignores keys.
     */
    byte screen;
    byte subState;
    byte inputPhase;
    byte aiState;
    /**
     * Stores the screen to go back to when screen 4 is opened, and is restored when item 0 of that
     * screen is confirmed.
     */
    byte returnScreen;
    byte nextScreen;
    int recordMode;
    int slotCount;
    int spinIndex;
    // index into deviceNames
    static int frameCount;
    /**
     * Holds mapKey's result and is compared with single-bit values such as 32, 128, 1024 and
     * 16777216.
     */
    int lastKey = 0;
    boolean altSelect;
    boolean primarySelect;
    boolean pendingReturn;
    /**
     * Entry 0 seeds cursorA and the entry at lastItem seeds cursorB when screen 6, subState 6 is
     * confirmed.
     */
    static byte[] cursorPositions;
    byte[][] itemTable;
    static byte lastItem;
    static byte[] settingsData;
    boolean toggled = false;
    byte menuSelection;
    byte actionStage;
    byte redrawFlag;
    int avgY1;
    int avgY2;
    /**
     * Kept in 0..31, or in 32..47 while toggled, by the wrap step on screen 6, subState 3.
     */
    static byte cursorA;
    static byte cursorB;
    static byte savedCursor;
    /**
     * Cycles 0, 1, 2, 3, 0 on screen 9 each time lastKey is 128.
     */
    static byte holdTime;
    /**
     * Kept in 0..10 by the charge branch of screen 6.
     */
    static byte chargeLevel;
    /**
     * Screen 3, aiState 8 sets fieldHeight to a third of this, so 60 with the starting 180.
     */
    static int matchLength = 180;
    static int fieldHeight;
    int cameraY;
    int bonusCount;
    int activeIndex;
    int lastHit;
    int tick;
    int ballY2;
    int ballX2;
    int ballHeight;
    boolean active;
    boolean aiming;
    boolean hurt;
    boolean crashed;
    boolean finished;
    boolean foul;
    boolean cueInHand;
    boolean isPaused;
    int angleOffset;
    String[] labels;
    int frameIndex2;
    int homeGoals;
    int awayGoals;
    boolean canSplit;
    boolean canDouble;
    boolean attackFlag;
    boolean canSpecial;
    boolean isCharging;
    boolean isWaiting;
    boolean bonusPending;
    boolean awayTeamWin;
    boolean bonusReady;
    boolean isSafe;
    static boolean isFrozen = false;
    boolean canAct;
    int nextState;
    boolean hasTarget;
    int consecutiveHits;
    int attackTimer;
    int menuDepth = 0;
    long lastSecondMillis;
    int alternateIndex;
    /**
     * Steps around the ring 0..7 in updateInput, and is set to 2 when a screen-2 move begins.
     */
    static int launchState;
    /**
     * The screen-10 list shows these five entries plus one more, so its selection runs 0..5.
     */
    static String[] deviceNames = {"7650", "6600", "3660", "3650", "NGAGE"};
    /**
     * Screen 6, subState 0 offers length minus one items, so 6 items with these seven values.
     */
    static int[] menuItems = {0, 1, 2, 3, 4, 5, 6};
    /**
     * Its length, 3, is the item count of screen 6, subState 5.
     */
    static int[] cupOptions = {-1, 3, 0};
    /**
     * Its length, 5, is the item count of screen 6, subState 1.
     */
    static int[] submenuSizes = {7, 8, 9, 10, 0};
    /**
     * Any nonzero value makes screen 3 ignore every key; aiState 0 sets it to 1.
     */
    static int flashMode = 0;
    /**
     * Entries 1 and 2 are copied into homeGoals and awayGoals when screen 7 reaches phase 4 with
     * gameOver set.
     */
    byte[] recordBuffer = new byte[3];
    boolean gameOver = false;
    boolean keyReady;
    byte actionSlot;
    byte pressTimer;
    /**
     * Set to 1..6 from the key codes 32..1024 on screen 7.
     */
    short pressedKey;
    boolean isConfirmed;
    boolean isCpuControl;
    /**
     * Time of the last launchState step; updateInput compares it with the clock to throttle
     * stepping.
     */
    long lastAnimTime = System.currentTimeMillis();
    static byte confirmFlag;

    /**
     * Reads the horizontal bits 0x8 and 0x4 and, on layout 4 only, the vertical bits 0x1 and 0x2.
     * It either changes direction or nudges Player.angle. Whenever a direction actually changes it
     * drops Player.engaged, slows the active player by one (never below 1), sets cooldown and
     * stamps lastTargetIndex with the current time. It also recomputes isSafe on every call.
     */
    private final void updateInput() {
        boolean isMoving = false;

        if (((this.keyState & 0x8) != 0) && (!this.isPaused)) {
            // Normal steering is allowed unless the player is hurt or crashed; Player.modeTick
            // above 10 allows it again even then.
            if ((!this.hurt) && (!this.crashed) || (Player.modeTick > 10)) {
                // on the N-Gage layout the keys set the direction directly, elsewhere they turn it step by step
                if (frameCount == 4) {
                    if (this.moveDirX != 1) {
                        this.moveDirX = 1;
                        isMoving = true;
                    }
                } else if (System.currentTimeMillis() - this.lastAnimTime >= 250 - players[this.activeIndex].reactionTime) {
                    launchState--;

                    // Wraps the ring downward, so 0 becomes 7 instead of -1.
                    if (launchState == -1) {
                        launchState = 7;
                    }

                    this.lastAnimTime = System.currentTimeMillis();
                    isMoving = true;
                }
            } else if (this.consecutiveHits < 5) {
                if ((Player.modeTick > 1) && (Player.power > 7))
                    Player.angle -= 5;
            } else if ((Player.modeTick > 1) && (Player.power > 7)) {
                Player.angle += 5;
            }
        }

        // Mirrors the 0x8 branch with every direction reversed.
        if (((this.keyState & 0x4) != 0) && (!this.isPaused)) {
            if ((!this.hurt) && (!this.crashed) || (Player.modeTick > 10)) {
                if (frameCount == 4) {
                    if (this.moveDirX != -1) {
                        this.moveDirX = -1;
                        isMoving = true;
                    }
                } else if (System.currentTimeMillis() - this.lastAnimTime >= 250 - players[this.activeIndex].reactionTime) {
                    launchState++;

                    // Wraps the ring upward, so 7 becomes 0 instead of 8.
                    if (launchState == 8) {
                        launchState = 0;
                    }

                    this.lastAnimTime = System.currentTimeMillis();
                    isMoving = true;
                }
            } else if (this.consecutiveHits < 5) {
                if ((Player.modeTick > 1) && (Player.power > 7))
                    Player.angle += 5;
            } else if ((Player.modeTick > 1) && (Player.power > 7)) {
                Player.angle -= 5;
            }
        }

        // Only layout 4 steers vertically; other layouts use the launchState ring alone.
        if (frameCount == 4) {
            if ((this.moveDirY != 1) && ((this.keyState & 0x1) != 0) && (!this.isPaused) && ((!this.hurt) && (!this.crashed) || (Player.modeTick > 10))) {
                this.moveDirY = 1;
                isMoving = true;
            }

            if ((this.moveDirY != -1) && ((this.keyState & 0x2) != 0) && (!this.isPaused) && ((!this.hurt) && (!this.crashed) || (Player.modeTick > 10))) {
                this.moveDirY = -1;
                isMoving = true;
            }

            // On layout 4 isSafe follows whether any key is held, except that holding keys on
            // screen 4 leaves it unchanged.
            if (this.keyState == 0) {
                this.isSafe = false;
            } else if (this.screen != 4) {
                this.isSafe = true;
            }
        } else {
            // On other layouts isSafe is simply the inverse of isFrozen.
            if (!isFrozen) {
                this.isSafe = true;
            } else {
                this.isSafe = false;
            }
        }

        if (isMoving) {
            Player.engaged = false;

            // Each direction change costs one unit of speed with a floor of 1, so a speed of 3
            // drops to 2 and a speed of 1 stays 1.
            if (players[this.activeIndex].speed > 1) {
                players[this.activeIndex].speed -= 1;
            }

            if (difficulty == 1) {
                this.cooldown = 0;
            } else {
                this.cooldown = 10;
            }

            players[this.activeIndex].lastTargetIndex = System.currentTimeMillis();
        }
    }

    /**
     * Key handler. It records the mapped key, then acts on the current screen. Most branches
     * change several fields and then call refreshMenu when the shown screen changes. Screen 2
     * handles in-play actions, screens 4, 6, 9 and 10 handle menus, screen 7 handles a choice
     * between two sides, and screens 3 and 8 advance game states.
     */
    protected final void keyPressed(int key) {
        // Stored before the switch because several branches compare lastKey instead of keyState.
        this.lastKey = mapKey(frameCount, key);

        switch (this.screen) {
            case 2:
                // Clearing all flags right after the toggle makes one press flip isFrozen exactly
                // once.
                if ((this.flags & 0x1) != 0) {
                    isFrozen = !isFrozen;
                    this.flags = 0;
                }

                // Bits 0x300000 start an action, or pause when one is already running.
                if ((this.keyState & 0x300000) != 0) {
                    if (frameCount != 4) {
                        isFrozen = false;
                        this.isSafe = true;
                    }

                    // Only when idle and allowed to act: near the side edges (fieldX below 135 and
                    // posX below 88 or above 249) the shot is aimed straight at 0 or 180 degrees;
                    // anywhere else aiming starts.
                    if ((!this.active) && (this.canAct)) {
                        if ((players[this.activeIndex].fieldX < 135) && ((players[this.activeIndex].posX < 88) || (players[this.activeIndex].posX > 249))) {
                            if (players[this.activeIndex].posX < 88) {
                                this.paused = false;
                                this.finished = true;
                                this.tick = this.activeIndex;
                                if (frameCount == 4) {
                                    this.isSafe = false;
                                }
                                Player.angle = 0;
                                players[this.activeIndex].aiState = 0;
                                playSound(2);
                            } else if (players[this.activeIndex].posX > 249) {
                                this.paused = false;
                                this.finished = true;
                                this.tick = this.activeIndex;
                                if (frameCount == 4) {
                                    this.isSafe = false;
                                }
                                Player.angle = 180;
                                players[this.activeIndex].aiState = 0;
                                playSound(2);
                            }
                        } else if (!this.isPaused) {
                            this.aiming = true;
                            // While drawing is deferred, the start is recorded in listenerPending
                            // instead of calling beginAction at once.
                            if (this.deferDraw)
                                this.listenerPending = true;
                            else
                                beginAction();
                        }

                        if (frameCount == 4) {
                            this.isSafe = false;
                        }
                        players[this.activeIndex].aiState = 0;
                        // Breaking here means the pause code below runs only when an action is
                        // already active or acting is not allowed.
                        break;
                    }

                    // Pausing happens once; later presses leave isPaused set and skip this block.
                    if (!this.isPaused) {
                        if (difficulty == 1)
                            this.cooldown = 0;
                        else {
                            this.cooldown = 10;
                        }
                        Player.engaged = false;
                        this.isPaused = true;

                        // Index 10 keeps its tick; every other index gets tick 13.
                        if (this.activeIndex != 10) {
                            players[this.activeIndex].tick = 13;
                        }
                        players[this.activeIndex].jumpTimer = 1;
                    }
                    break;
                }

                // Bits 0xc0000 start a move, whose kind depends on fieldX when idle or on the
                // ball's position when active.
                if ((this.keyState & 0xc0000) != 0) {
                    isFrozen = false;

                    if (this.canAct) {
                        players[this.activeIndex].facing = 2;
                        launchState = 2;

                        // Idle case by fieldX: above 360 the player crashes, below 180 prepareLeft
                        // runs, and 180..360 (for example 200) marks hurt with an attackTimer of
                        // 8. Crashed and hurt both face 90 degrees.
                        if (!this.active) {
                            if (players[this.activeIndex].fieldX > 360) {
                                this.crashed = true;
                                players[this.activeIndex].tick = 7;
                                if (frameCount == 4) {
                                    this.isSafe = false;
                                }
                                Player.angle = 90;
                                playSound(2);
                                break;
                            }
                            if (players[this.activeIndex].fieldX < 180) {
                                prepareLeft();
                                playSound(3);
                                break;
                            }
                            this.hurt = true;
                            players[this.activeIndex].tick = 7;
                            if (frameCount == 4) {
                                this.isSafe = false;
                            }
                            Player.angle = 90;
                            this.attackTimer = 8;
                            players[this.activeIndex].aiState = 0;
                            playSound(2);
                            break;
                        }

                        // The ball counts as reached when ballX2 is within 8 of fieldX and ballY2
                        // within 8 of posX, and no foul or cue-in-hand is already pending.
                        if ((Math.abs(this.ballX2 - players[this.activeIndex].fieldX) < 9) && (Math.abs(this.ballY2 - players[this.activeIndex].posX) < 9)
                                && (!this.foul) && (!this.cueInHand)) {
                            if (frameCount == 4) {
                                this.isSafe = false;
                            }

                            // A ballHeight of 8 or more gives foul with tick 12; 1..7 gives
                            // cueInHand with tick 9 below; 0 changes nothing.
                            if (this.ballHeight >= 8) {
                                this.finished = false;
                                this.foul = true;

                                this.active = false;
                                this.aiming = false;
                                this.hurt = false;

                                this.isConfirmed = false;
                                this.hasTarget = false;

                                this.consecutiveHits = 2;

                                players[this.activeIndex].tick = 12;
                                playSound(3);
                                break;
                            }

                            if (this.ballHeight >= 1) {
                                this.finished = false;
                                this.cueInHand = true;

                                this.active = false;
                                if (frameCount == 4) {
                                    this.isSafe = false;
                                }
                                this.aiming = false;
                                this.hurt = false;

                                this.isConfirmed = false;
                                this.hasTarget = false;

                                this.consecutiveHits = 2;

                                players[this.activeIndex].tick = 9;
                                // nextInt can be negative, so the remainder is -1, 0 or 1; only 0
                                // picks facing 6, so each facing comes up about half the time.
                                if (random.nextInt() % 2 == 0)
                                    players[this.activeIndex].facing = 6;
                                else {
                                    players[this.activeIndex].facing = 7;
                                }

                                players[this.activeIndex].tick = 9;
                                playSound(3);
                            }
                        }
                        break;
                    }

                    // Reached only when acting is not allowed.
                    chooseTarget();
                    break;
                }

                // Bit 0x400000 sets paused only while idle and allowed to act.
                if ((this.keyState & 0x400000) != 0) {
                    if ((this.canAct) && (!this.active)) {
                        this.paused = true;
                    }
                    break;
                }

                // Bit 0x800000 opens screen 4 and remembers this screen so item 0 there can come
                // back.
                if ((this.keyState & 0x800000) != 0) {
                    this.returnScreen = this.screen;
                    this.screen = 4;
                    refreshMenu();
                }
                break;
            case 3: {
                if (flashMode != 0) {
                    return;
                }

                if ((this.keyState & 0x800000) != 0) {
                    this.returnScreen = this.screen;
                    this.screen = 4;
                    refreshMenu();

                    return;
                }

                // Set when either bit 0x40000000 or bit 0x40000 is held.
                int gameFlags = ((this.keyState & 0x40040000) != 0 ? 1 : 0);

                // Clears bit 0x400000, flag bit 1 and the freeze before the state switch, so they
                // do not carry into the next screen.
                this.keyState &= ~0x400000;
                this.flags &= ~1;
                isFrozen = false;

                switch (this.aiState) {
                    case 0:
                        // Runs once: afterwards nextState is no longer 0, and flashMode 1 blocks
                        // further screen-3 keys until it is reset.
                        if (this.nextState == 0) {
                            this.nextState = 1;
                            flashMode = 1;
                        }
                        break;
                    case 1:
                        // Needs canSplit, one of the two gameFlags bits, and an active player with
                        // zero velocity on both axes.
                        if ((this.canSplit) && (gameFlags != 0) && (players[this.activeIndex].velX == 0) && (players[this.activeIndex].velY == 0)) {
                            this.nextState = 16;
                        }
                        break;
                    case 2:
                        if ((this.canDouble) && (gameFlags != 0)) {
                            this.nextState = 16;
                        }
                        break;
                    case 3:
                        if ((this.canSpecial) && (gameFlags != 0)) {
                            this.nextState = 16;
                        }
                        break;
                    case 4:
                        if (gameFlags != 0) {
                            this.nextState = 16;
                        }
                        break;
                    case 6:
                        this.bonusPending = false;
                        this.bonusReady = false;
                        this.isWaiting = true;
                        this.nextState = 1;
                        break;
                    case 7:
                        // Until menuDepth is 1, this press only sets menuDepth to 1; the record
                        // choice happens on a later press.
                        if ((this.menuDepth != 1) && ((this.menuDepth != 0) || (this.labels[0] != "0"))) {
                            this.menuDepth = 1;
                            break;
                        }
                        if (this.primarySelect) {
                            // Unequal goals pick record 0 and a draw picks record 2; on the other
                            // side record 1 is picked.
                            if (this.homeGoals != this.awayGoals) {
                                selectRecord(0);
                                break;
                            }
                            selectRecord(2);
                            break;
                        }
                        if (this.altSelect) {
                            selectRecord(1);
                        }
                        break;
                    case 8:
                        this.bonusReady = true;
                        this.angleOffset = 0;
                        // With matchLength 180 this gives 60.
                        fieldHeight = matchLength / 3;
                        this.isCharging = true;
                        this.nextState = 1;
                        break;
                    case 9:
                        this.aiState = 5;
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
                    this.menuSelection = ((byte) (this.menuSelection + 1));
                }

                if ((this.keyState & 0x2000000) != 0) {
                    playSound(1);

                    if (this.menuSelection == 0) {
                        this.screen = this.returnScreen;
                    } else if (this.menuSelection == 2) {
                        this.screen = 5;
                    } else if (this.menuSelection == 1) {
                        // Item 1 saves and returns at once, skipping the refreshMenu that items 0
                        // and 2 reach.
                        selectRecord(0);
                        saveProgress();
                        return;
                    }

                    refreshMenu();
                }
                break;
            case 6: {
                // The selection may briefly leave its range here; the wrap step further down
                // brings it back.
                if ((this.keyState & 0x14000005) != 0) {
                    this.menuSelection = ((byte) (this.menuSelection - 1));
                    this.redrawFlag = 1;

                    // With lastItem 0, item 1 of subState 5 is skipped: moving up from 2 lands on
                    // 0 and moving down from 0 lands on 2.
                    if ((this.subState == 5) && (lastItem == 0) && (this.menuSelection == 1)) {
                        this.menuSelection = 0;
                    }

                    if (this.subState != 2)
                        playSound(0);
                } else if ((this.keyState & 0x2800000a) != 0) {
                    this.menuSelection = ((byte) (this.menuSelection + 1));
                    this.redrawFlag = 1;

                    if ((this.subState == 5) && (lastItem == 0) && (this.menuSelection == 1)) {
                        this.menuSelection = 2;
                    }

                    if (this.subState != 2)
                        playSound(0);
                } else if ((this.keyState & 0x1000000) != 0) {
                    if ((this.subState != 4) && (this.subState != 0)) {
                        this.subState = 0;
                        saveProgress();
                        refreshMenu();
                        this.primarySelect = false;
                        this.altSelect = false;
                        resetMatch(2);
                        return;
                    }
                } else if (((this.keyState & 0x2000000) != 0) && ((this.subState != 3) || (!this.isCpuControl) || (cursorB != cursorA))
                        && ((this.subState != 1) || (this.menuSelection != 2) || (confirmFlag != 0))) {
                    playSound(1);
                }

                // Any subState not listed has one item, so its selection always wraps back to 0.
                int maxItems = 1;

                switch (this.subState) {
                    case 0:
                        maxItems = menuItems.length - 1;
                        break;
                    case 1:
                        maxItems = submenuSizes.length;
                        break;
                    case 5:
                        maxItems = cupOptions.length;
                        break;
                    default:
                        break;
                }

                // Wraps both ways: in subState 1 (5 items) a selection of -1 becomes 4 and 5
                // becomes 0.
                if (this.menuSelection < 0) {
                    this.menuSelection = ((byte) (maxItems - 1));
                }

                if (this.menuSelection >= maxItems) {
                    this.menuSelection = 0;
                }

                switch (this.subState) {
                    case 0:
                    case 1:
                    case 5:
                        if ((this.actionStage == 0) && ((this.keyState & 0x2000000) != 0)) {
                            this.actionStage = 1;
                        }
                        break;
                    case 2:
                        if ((this.keyState & 0x3000000) != 0) {
                            this.subState = 0;
                            refreshMenu();
                        }
                        break;
                    case 3: {
                        // Large steps move 4 in the 32-slot range and 2 in the 16-slot range.
                        int jump = 4;

                        if (this.toggled) {
                            jump = 2;
                        }

                        if ((this.actionStage == 0) && ((this.keyState & 0x2000000) != 0)) {
                            if (!this.isCpuControl) {
                                // The first confirm switches to editing cursorB, starting one past
                                // cursorA modulo 32 (cursorA 31 gives cursorB 0). The next confirm
                                // is accepted only once the two cursors differ.
                                if (this.primarySelect) {
                                    this.isCpuControl = true;
                                    cursorB = ((byte) ((cursorA + 1) % 32));
                                } else if (this.altSelect) {
                                    this.actionStage = 1;
                                }
                            } else if ((this.isCpuControl) && (cursorB != cursorA)) {
                                this.actionStage = 1;
                            }
                        } else if ((this.keyState & 0x4000001) != 0) {
                            if (!this.isCpuControl) {
                                cursorA = ((byte) (cursorA - 1));
                            } else {
                                cursorB = ((byte) (cursorB - 1));
                            }
                        } else if ((this.keyState & 0x10000004) != 0) {
                            if (!this.isCpuControl) {
                                cursorA = ((byte) (cursorA - jump));
                            } else {
                                cursorB = ((byte) (cursorB - jump));
                            }
                        } else if ((this.keyState & 0x8000002) != 0) {
                            if (!this.isCpuControl) {
                                cursorA = ((byte) (cursorA + 1));
                            } else {
                                cursorB = ((byte) (cursorB + 1));
                            }
                        } else if ((this.keyState & 0x20000008) != 0) {
                            if (!this.isCpuControl) {
                                cursorA = ((byte) (cursorA + jump));
                            } else {
                                cursorB = ((byte) (cursorB + jump));
                            }
                        } else if (this.lastKey == 128) {
                            if (!this.isCpuControl) {
                                savedCursor = cursorA;
                            } else {
                                savedCursor = cursorB;
                            }

                            chargeLevel = 0;
                            this.subState = 4;
                        } else if (this.lastKey == 32) {
                            if (!this.toggled) {
                                this.toggled = true;

                                if (!this.isCpuControl) {
                                    cursorA = 32;
                                } else {
                                    cursorB = 32;
                                }
                            } else {
                                this.toggled = false;

                                if (!this.isCpuControl) {
                                    cursorA = 0;
                                } else {
                                    cursorB = 0;
                                }
                            }
                        }

                        // cursors wrap within 0..31, or within 32..47 when toggled
                        if (!this.isCpuControl) {
                            // Example: cursorA 0 moved by -4 becomes 28. When toggled, 32 moved by
                            // -2 gives 30, then 14, then 46. A larger step gives 51, then 3, then
                            // 35, so the value stays in 32..47.
                            if (!this.toggled) {
                                if (cursorA < 0) {
                                    cursorA = ((byte) (cursorA + 32));
                                }

                                if (cursorA > 31) {
                                    cursorA = ((byte) (cursorA - 32));
                                }
                            } else {
                                cursorA = ((byte) (cursorA % 16));
                                cursorA = ((byte) (cursorA + 32));
                            }
                        } else if (!this.toggled) {
                            if (cursorB < 0) {
                                cursorB = ((byte) (cursorB + 32));
                            }

                            if (cursorB > 31) {
                                cursorB = ((byte) (cursorB - 32));
                            }
                        } else {
                            cursorB = ((byte) (cursorB % 16));
                            cursorB = ((byte) (cursorB + 32));
                        }

                        updateCursor();
                        break;
                    }
                    case 4:
                        // Adjusts chargeLevel one at a time within 0..10; confirm or back returns
                        // to cursor editing.
                        if ((this.keyState & 0x4000001) != 0) {
                            if (chargeLevel > 0) {
                                chargeLevel = ((byte) (chargeLevel - 1));
                            }
                            break;
                        }
                        if ((this.keyState & 0x8000002) != 0) {
                            if (chargeLevel < 10) {
                                chargeLevel = ((byte) (chargeLevel + 1));
                            }
                            break;
                        }
                        if ((this.keyState & 0x3000000) != 0) {
                            updateCursor();
                            this.subState = 3;
                        }
                        break;
                    case 6:
                        if (this.pendingReturn) {
                            this.subState = 0;
                            this.pendingReturn = false;
                            resetSelection();
                            resetMatch(2);
                            return;
                        }

                        // Key 128 acts here only when lastItem is 1 and no action has started.
                        if ((this.lastKey == 128) && (lastItem == 1) && (this.actionStage == 0)) {
                            this.actionStage = 1;
                            break;
                        }

                        if ((this.keyState & 0x2000000) != 0) {
                            cursorA = cursorPositions[0];
                            cursorB = cursorPositions[lastItem];
                            holdTime = 0;
                            updateCursor();

                            // Item 4 opens screen 7 with alternateIndex 0; other items go straight
                            // to screen 9.
                            if (lastItem != 4) {
                                this.screen = 9;
                            } else {
                                this.alternateIndex = 0;
                                this.screen = 7;
                            }
                            refreshMenu();
                            System.gc();
                            this.lastSecondMillis = System.currentTimeMillis();
                        }
                        break;
                    case 7:
                        if (this.pendingReturn) {
                            this.subState = 0;
                            this.pendingReturn = false;
                            resetSelection();
                            resetMatch(2);
                            return;
                        }

                        if ((this.keyState & 0x2000000) != 0) {
                            applySelection();
                            this.screen = 9;
                            refreshMenu();
                            break;
                        }

                        // Any of bits 0xf or 0x30000000 flips alternateIndex between 0 and 1.
                        if (((this.keyState & 0xf) == 0) && ((this.keyState & 0x30000000) == 0)) {
                            break;
                        }

                        this.alternateIndex = (byte) (1 - this.alternateIndex);
                        break;
                    case 8:
                        if ((this.keyState & 0x2000000) != 0) {
                            resetSelection();
                            selectRecord(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 7:
                if ((this.keyState & 0x1000000) != 0) {
                    selectRecord(0);
                    break;
                }

                // Opening screen 4 from here also sets pressTimer to 25 and clears keyReady.
                if ((this.keyState & 0x800000) != 0) {
                    this.returnScreen = this.screen;
                    this.screen = 4;
                    this.pressTimer = 25;
                    this.keyReady = false;
                    refreshMenu();
                    break;
                }

                // inputPhase 0 waits for a ready key code in 32..1024 and always advances to phase
                // 1 when it gets one.
                if (this.inputPhase == 0) {
                    if ((this.keyReady) && (this.lastKey >= 32) && (this.lastKey <= 1024)) {
                        if ((!this.isCpuControl) && (!this.isConfirmed)) {
                            // The single-bit codes 32, 64, 128, 256, 512 and 1024 map to 1..6;
                            // another code in that range leaves pressedKey unchanged but still
                            // advances the phase.
                            switch (this.lastKey) {
                                case 32:
                                    this.pressedKey = 1;
                                    break;
                                case 64:
                                    this.pressedKey = 2;
                                    break;
                                case 128:
                                    this.pressedKey = 3;
                                    break;
                                case 256:
                                    this.pressedKey = 4;
                                    break;
                                case 512:
                                    this.pressedKey = 5;
                                    break;
                                case 1024:
                                    this.pressedKey = 6;
                                    break;
                                default:
                                    break;
                            }
                            this.paused = true;
                        }
                        this.inputPhase = 1;
                    }
                    break;
                }

                if ((this.keyReady) && (this.inputPhase == 1)) {
                    // In phase 1, a key replaces actionSlot only on the CPU-control side and only
                    // while actionSlot is 5.
                    if ((this.isCpuControl) && (this.lastKey >= 32) && (this.lastKey <= 1024) && (this.actionSlot == 5)) {
                        switch (this.lastKey) {
                            case 32:
                                this.actionSlot = 1;
                                break;
                            case 64:
                                this.actionSlot = 2;
                                break;
                            case 128:
                                this.actionSlot = 3;
                                break;
                            case 256:
                                this.actionSlot = 4;
                                break;
                            case 512:
                                this.actionSlot = 5;
                                break;
                            case 1024:
                                this.actionSlot = 6;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }

                // Phase 4 ends the choice: with gameOver set, the goals are restored from
                // recordBuffer and record 1 is picked, otherwise record 0.
                if (this.inputPhase == 4) {
                    if (this.gameOver) {
                        this.gameOver = false;

                        this.homeGoals = this.recordBuffer[1];
                        this.awayGoals = this.recordBuffer[2];

                        selectRecord(1);
                        break;
                    }
                    selectRecord(0);
                }
                break;
            case 8:
                // Any key moves spinIndex round 0..8 and goes back to screen 3.
                this.spinIndex += 1;
                if (this.spinIndex >= 9) {
                    this.spinIndex = 0;
                }
                this.screen = 3;

                if ((this.bonusReady) && (!this.awayTeamWin)) {
                    this.aiState = 9;
                }
                break;
            case 9:
                // Confirm goes to screen 1 at page 0, key 128 cycles holdTime, and back returns to
                // screen 6 in the subState for the current selection.
                if ((this.keyState & 0x2000000) != 0) {
                    this.pageIndex = 0;
                    this.screen = 1;
                } else if (this.lastKey == 128) {
                    holdTime = ((byte) (holdTime + 1));

                    if (holdTime > 3)
                        holdTime = 0;
                } else if ((this.keyState & 0x1000000) != 0) {
                    this.screen = 6;

                    // The primary side resumes cursor editing with the first cursor; the other
                    // side goes to subState 6 when lastItem is below 4, and to subState 7
                    // otherwise.
                    if (this.primarySelect) {
                        this.subState = 3;
                        this.isCpuControl = false;
                    } else if (this.altSelect) {
                        if (lastItem < 4)
                            this.subState = 6;
                        else {
                            this.subState = 7;
                        }
                    }
                }

                updateCursor();
                break;
            case 10:
                // The list has deviceNames.length + 1 = 6 entries; moving up from 0 wraps to 5,
                // and moving down from 5 wraps to 0.
                if ((this.keyState & 0x14000005) != 0) {
                    this.menuSelection = ((byte) (this.menuSelection - 1));

                    if (this.menuSelection <= -1)
                        this.menuSelection = ((byte) deviceNames.length);
                    this.redrawFlag = 1;
                    break;
                }

                if ((this.keyState & 0x2800000a) != 0) {
                    this.menuSelection = ((byte) (this.menuSelection + 1));

                    if (this.menuSelection >= deviceNames.length + 1)
                        this.menuSelection = 0;
                    this.redrawFlag = 1;
                    break;
                }

                // Entries 0..4 set frameCount to the same index; entry 5 confirms without changing
                // it. Both then clear keyState and flags, return to screen 6 and save.
                if ((this.keyState & 0x2000000) != 0) {
                    switch (this.menuSelection) {
                        case 0:
                            frameCount = 0;
                            break;
                        case 1:
                            frameCount = 1;
                            break;
                        case 2:
                            frameCount = 2;
                            break;
                        case 3:
                            frameCount = 3;
                            break;
                        case 4:
                            frameCount = 4;
                            break;
                        default:
                            break;
                    }
                    this.keyState = 0;
                    this.flags = 0;

                    this.subState = 0;
                    this.screen = 6;
                    saveProgress();
                    refreshMenu();
                    break;
                }

                // Key 16777216 leaves for screen 6 without saving or changing frameCount.
                if (this.lastKey == 16777216) {
                    this.subState = 0;
                    this.screen = 6;
                    refreshMenu();
                }
                break;
            default:
                break;
        }
    }
}
