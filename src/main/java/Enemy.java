/*
 * Drives one unit of a two-team match and, through static fields, the ball itself. Game.players
 * holds indices 0 to 21 here, with 0 to 10 and 11 to 21 treated as the two sides. update()
 * dispatches on mode: mode 0 runs reset() and then play, mode 1 runs live play and mode 2 runs
 * stoppage placement. Within each mode, controlType decides the path: 5 moves the ball through
 * applyMoveMode, 0 runs the directly steered unit, and 1 and 2 run the computer sides through
 * updateAi or updateKeeper. The ball-motion statics (moveMode, modeTick, duration, deltaX, deltaY,
 * ballSpeed, angle) are written when a unit starts a move or takes the ball. The controlType 5
 * instance then consumes them tick by tick, so every instance shares one ball state.
 */
import java.util.Random;

/**
 * Instance fields describe one unit, while static fields are one copy shared by every instance. A
 * static written during one instance's update is therefore already visible to instances updated
 * later in the same frame.
 */
public class Enemy {

    /**
     * Every constructor call overwrites this static, so all instances use whichever Game was
     * passed most recently.
     */
    static Game game;
    /**
     * All random choices below use Math.abs(random.nextInt() % n), which yields 0 to n − 1. For
     * example, "% 5 < 2" passes for 0 or 1, which is two chances in five.
     */
    static Random random = new Random();

    /**
     * update() acts on 0, 1 and 2 only. reset() sets mode to 1, so a mode of 0 reinitialises the
     * unit exactly once.
     */
    int mode;
    /**
     * Indexes both Game.players and Game.zoneTable. The zone table is read in triples at index *
     * 3: the x column, then a y value at +1 and another y value at +2.
     */
    int index;
    /**
     * Roles 0 to 2 run the updateAi state machine and role 3 runs updateKeeper. The role also
     * chooses which of the three burst counters a unit claims and releases.
     */
    int role;
    int teamSide;
    int speedRating;
    /**
     * Upper bound for speed. Sliding units move at maxSpeed + 1 instead of speed.
     */
    byte maxSpeed;
    /**
     * Pixels moved per tick along velX and velY. It climbs by 1 on even ticks while the unit has a
     * velocity and drops to 0 when it stops, so a maxSpeed of 3 is reached on about the sixth
     * moving tick.
     */
    byte speed;
    /**
     * Subtracted from a 250 ms turn delay on the device-4 path, so a rating of 50 allows re-aiming
     * after 200 ms.
     */
    byte reactionRating;
    byte powerRating;
    byte appearanceA;
    byte appearanceB;

    int nameIndex;

    /**
     * idleTicks and idle are cleared by resetMotion and by reset.
     */
    int idleTicks = 0;
    int pendingFrames = 0;
    boolean idle = false;
    /**
     * State number for updateAi: 0 scan, 1 surveil, 2 hunt, 3 lunge, 4 retreat, 5 recover, 6
     * reposition, 7 dazed, 8 burst, 9 strafe, 10 slide tackle, 12 pause, 14 adjust, 15 shadow the
     * carrier, 16 hop. No other value has a case, so any other value leaves the unit's velocity
     * untouched.
     */
    int aiState;
    /**
     * State to resume when pause (12), adjust (14) or hop (16) runs out. It must be set before one
     * of those states is entered.
     */
    int returnState;
    /**
     * 0 is the steered unit, 1 and 2 are the two computer sides, and 5 is the ball driver. reset()
     * uses it to choose the kick-off facing, and a stationary unit in updateCpuPlayer faces 2 +
     * (controlType − 1) * 4.
     */
    int controlType;

    /**
     * Static, so one flag serves every unit. takeBall sets it when the second side wins the ball,
     * and the steered unit then runs at the ball. Both reset and a successful pickup clear it.
     */
    static boolean autoChase;
    /**
     * Within this class these are only cleared by reset. updateAi and its helpers read them to
     * choose between going for the ball and holding a zone spot.
     */
    boolean inPressRange;
    boolean inRange;
    /**
     * Set by takeBall and by the away kick-off layout. Ball pickups clear it on every unit first,
     * so at most one holder remains after those loops.
     */
    boolean hasBall;
    /**
     * Read when choosing the pass kind: passToTeammate(index, 1) is taken where this is true, and
     * otherwise the call uses 0.
     */
    boolean canPassForward;

    /**
     * Compared against bands between 35 and 60 in the recover and reposition states to choose
     * between dribbling, passing, shooting and dodging.
     */
    int freeSpace;
    /**
     * Bucketed by closeDownCarrier: below 10, 25, 50 and 100 ticks give falling chances of a
     * strafe.
     */
    int homePossessionTicks;

    int posX;         // x position
    int posY;
    /**
     * Each velocity component is −1, 0 or 1 whenever this class assigns it. It is multiplied by
     * speed, or by maxSpeed + 1 when sliding, to move the unit each tick.
     */
    int velX;      // x velocity
    int velY;
    /**
     * Direction 0 to 7, used as facing * 2 into the unitDir and ballOffset pairs. Facing 0 selects
     * the unitDir pair (1, 0), and the wrap code keeps the value in 0..7.
     */
    int facing;
    long lastTurnTime;
    /**
     * Sprite frame number. The walk cycle uses frames 3 to 6 (walkFrame + 3), and the hold and
     * advance rules later in the tick rewrite certain frames.
     */
    int animFrame;
    int walkFrame;
    /**
     * Gates the walk animation and, for CPU units, is recomputed each tick from whether velX or
     * velY is nonzero.
     */
    boolean moving;
    /**
     * While true, updateCpuPlayer skips the AI and calls slideTackle directly, and the unit moves
     * at maxSpeed + 1 along a velocity that stays frozen.
     */
    boolean sliding;

    /**
     * Only consulted by moveToward for the unit at game.activeIndex. Once nonzero it freezes that
     * unit and counts up to 15, then returns to 0.
     */
    byte retargetTimer = 0;
    byte prevFacing;
    byte prevVariant;
    /**
     * When nonzero, moveToward keeps the current velocity and counts the delay up to 3, where it
     * wraps to 0. A delay of 1 therefore skips two steering calls.
     */
    byte moveDelay;
    /**
     * Static, so one unit's difficulty roll changes slide contact for every slider. Slide contact
     * in slideTackle and in the CPU touch test both read it.
     */
    static boolean slideWinsBall = true; // - a slide can take the ball
    /**
     * Ball offset multiplier: placeBallAtFeet scales ballOffset by 1 + dribbleReach, so values 1
     * to 3 give factors 2 to 4.
     */
    static int dribbleReach = 2;

    /**
     * Divisor in move modes 0, 2 and 3, so it must be nonzero whenever those modes run. Pickups
     * set it to 4 and lofted kicks to 20.
     */
    static int duration;  // - duration
    /**
     * Total displacement that modes 0, 2 and 3 spread over duration ticks. Mode 2 halves these
     * values each time the ball lands.
     */
    static int deltaX;
    static int deltaY;
    /**
     * Bounces still to play in move mode 1. It is set to 3 when a lofted kick starts.
     */
    static int bouncesLeft;
    static int ballSpeed; // - ball step size

    /**
     * Degrees used as an index into cosTable and sinTable. Mode 1 folds it into 0..359 with a
     * single add or subtract.
     */
    static int angle;
    /**
     * Ball motion pattern run by applyMoveMode. 0 is started by isPassing, 1 by a charged or long
     * kick or a cross, 2 by isConfirmed and 4 by a header or volley. 5 is a loose ball at rest; 3
     * has a case but is not started within this class.
     */
    static int moveMode;

    /**
     * Ball roll animation frame, cycling 0, 1, 2.
     */
    static int ballRollFrame;

    /**
     * Per-facing (x, y) pairs that place the ball relative to its holder, read at facing * 2 and
     * facing * 2 + 1.
     */
    static int[] ballOffset = {3, 0, 2, -2, 0, -3, -2, -2, -3, 0, -3, 3, 0, 3, 3, 3};
    /**
     * Per-facing (x, y) unit steps with components −1, 0 or 1. Movement code reads it at facing *
     * 2, but mode 0 reads it at dirIndex directly.
     */
    static int[] unitDir = {1, 0, 1, -1, 0, -1, -1, -1, -1, 0, -1, 1, 0, 1, 1, 1};
    /**
     * Both tables start null, and move mode 1 indexes them by angle up to 359. They must therefore
     * be filled with at least 360 entries before a lofted kick runs. The step is entry * ballSpeed
     * / 200, so larger ballSpeed scales the flight linearly.
     */
    static byte[] cosTable = null;
    static byte[] sinTable = null;

    /**
     * Tick counter of the current ball move, shared by all units. Every new move or pickup sets it
     * to 0. Pickup guards and updateKeeper also read it to judge how far a move has run.
     */
    static int modeTick = 0;
    /**
     * Tick counter within the current bounce of mode 1. It returns to 0 at the end of each bounce.
     */
    static int bounceTick = 0;
    /**
     * Per-instance frame counter, advanced once per update in modes 1 and 2. Its parity paces
     * speed ramps and walk frames, and its modulus paces rerolls and animation cycles.
     */
    long tickCount = 0L;

    int dribblePhase;

    /**
     * Counts ticks in the pause state. updateKeeper also uses it as the hold counter before a
     * second-side holder kicks.
     */
    int pauseTimer = 0;
    int pauseLength;
    /**
     * Shared by several animation hold rules. A rule resets it to 0 when its hold ends, so an
     * interrupted hold can leave a stale count for the next one.
     */
    int frameCounter = 0;
    /**
     * Counts a slide. The steered slide ends at 10 and the CPU slide at 7, and a value of 0 means
     * no slide is under way.
     */
    int slideTimer;
    int headerTimer;
    /**
     * Counts the 15 ticks a unit stays in state 7 after losing the ball.
     */
    int dazedTimer = 0;

    /**
     * The sidestep timer and direction are used by the adjust state.
     */
    int sidestepTimer;
    int sidestepDir;

    /**
     * The loop timer and direction are used by the hop state.
     */
    int loopTimer;
    int loopDir;
    /**
     * Refreshed from game.isClearPath at the start of each recover and reposition tick, with 1 for
     * forward and 0 for back.
     */
    boolean forwardPassClear;
    boolean backPassClear;

    /**
     * X that state 15 shadows. It is refreshed from the carrier while the ball is more than 32 px
     * beyond this unit on the y axis.
     */
    int targetX;
    /**
     * Aim point for second-side forward runs. It starts at (170, 610), and makeForwardRun rerolls
     * it every 15 ticks for roles 0 and 1.
     */
    int aimX = 170;
    int aimY = 610;
    /**
     * pressX and targetY hold the pressing spot that closeDownCarrier computes before steering.
     */
    int pressX;
    int targetY;

    /**
     * Ticks spent in burst. Difficulties 3 and 4 only roll for a tackle while it is at most 1.
     */
    int burstCount;
    /**
     * Per-tick ball displacement, applied to both the ball and the camera at the end of
     * applyMoveMode. placeForStoppage also borrows stepDy during an away throw-in.
     */
    static int stepDx;
    static int stepDy;
    /**
     * Mode 0 stores the division remainder here, and throw-ins store the receiver's side offset
     * here.
     */
    static int offsetX;
    static int offsetY;
    /**
     * Static scratch values shared by all units. Each method that uses them recomputes them before
     * reading.
     */
    static int scratchX;
    static int scratchY;
    static int distance;
    /**
     * Mode 0 uses this as a raw offset into unitDir rather than as a facing, so an even value
     * selects a matching pair. It is not assigned in this class.
     */
    static int dirIndex;
    /**
     * Ticks that unit 10 has spent holding the ball. The count is compared with 35 exactly, and
     * takeBall resets it when unit 10 takes the ball.
     */
    static int holdTimer;
    /**
     * Static. Cleared every tick of the steered unit and set again only while unit 10 holds the
     * ball at its feet. Strafe, slide and burst checks read it to leave that holder alone.
     */
    static boolean keeperHoldsBall;

    /**
     * Only stores the Game reference. Position, control type and ratings must be set before the
     * first update; mode starts at 0, so that update runs reset().
     */
    Enemy(Game currentGame) {
        game = currentGame;
    }

    /**
     * Dispatches the per-frame update for the current mode.
     */
    final void update() {
        // Mode 0 falls straight through to live play inside reset(), so the reset frame also moves
        // the unit.
        switch (mode) {
            case 0:
                reset();
                break;
            case 1:
                updateInPlay();
                break;
            case 2:
                updateStoppage();
                break;
        }
    }

    /**
     * Initializes position and AI state based on controlType and index.
     */
    private void reset() {
        // controlType 0 and 1 start at their zone spot facing 2, and controlType 2 starts there
        // facing 6. The ball driver (5) sits at the centre point (170, 360). Any other control
        // type keeps its old position.
        if (controlType < 2) {
            posX = Game.zoneTable[index * 3];
            posY = Game.zoneTable[index * 3 + 1];
            facing = 2;
        } else if (controlType == 2) {
            posX = Game.zoneTable[index * 3];
            posY = Game.zoneTable[index * 3 + 1];
            facing = 6;
        } else if (controlType == 5) {
            posX = 170;
            posY = 360;
        }
        // Indices 10 and 21, the only ones where index % 11 is 10, start on frame 0 and every
        // other unit starts on frame 2.
        if (index % 11 != 10) {
            animFrame = 2;
        } else {
            animFrame = 0;
        }

        velX = 0;
        velY = 0;
        idleTicks = 0;
        pendingFrames = 0;
        idle = false;
        inPressRange = false;
        inRange = false;
        hasBall = false;
        sliding = false;
        // These flags are static, so resetting any one instance clears them for all units and for
        // the ball.
        keeperHoldsBall = false;
        autoChase = false;
        moving = false;
        prevFacing = -1;
        prevVariant = -2;
        ballRollFrame = 0;
        walkFrame = 0;
        moveDelay = 0;
        slideTimer = 0;
        headerTimer = 0;

        // mode is set to 1 before the call so that the next update() goes straight to live play.
        mode = 1;
        updateInPlay();
    }

    /**
     * Selects update logic based on controlType.
     */
    private void updateInPlay() {
        // tickCount advances before dispatch, so parity checks in this tick already see the new
        // count. Control types without a case only advance the count.
        tickCount++;
        switch (controlType) {
            case 5:
                applyMoveMode();
                break;
            case 2:
            case 1:
                updateCpuPlayer();
                break;
            case 0:
                updateControlledPlayer();
                break;
        }
    }

    /**
     * Provides an alternate update path while waiting to spawn.
     */
    private void updateStoppage() {
        // During a stoppage the ball driver keeps finishing its move, while every player-type unit
        // is positioned by placeForStoppage instead of running AI.
        tickCount++;
        switch (controlType) {
            case 5:
                applyMoveMode();
                break;
            case 2:
            case 1:
            case 0:
                placeForStoppage();
                break;
        }
    }

    /**
     * Moves the ball according to the active move mode.
     */
    private void applyMoveMode() {

        // Each case computes this tick's stepDx and stepDy and may change ballHeight. The shared
        // tail then applies the step. A path that leaves the steps unassigned therefore repeats
        // the previous tick's step.
        switch (moveMode) {
            case 0:

                // The move runs while modeTick < duration − 1. With duration 4, ticks 0 to 2 move
                // the ball and the fourth call takes the end branch.
                if (modeTick < duration - 1) {
                    // A push with no receiver travels along the dirIndex pair at the decaying
                    // ballSpeed, and ballHeight is left alone.
                    if (!game.hasPassTarget && !game.isAwayPass) {

                        stepDx = unitDir[dirIndex] * ballSpeed;
                        stepDy = unitDir[dirIndex + 1] * ballSpeed;

                        // ballSpeed decays by 3 per tick and is floored at 0, so a push of 9 lasts
                        // three ticks (9, 6, 3) and a push of 14 lasts five.
                        if (ballSpeed > 0) {
                            ballSpeed -= 3;
                        }
                        if (ballSpeed < 0) {
                            ballSpeed = 0;
                        }
                    } else {

                        // The delta is divided evenly and the remainder is given out one pixel per
                        // tick at the start. For deltaX 23 over 5 ticks, stepDx is 4 with
                        // remainder 3, so ticks 0 to 2 step 5 and later ticks step 4. For −23,
                        // Java truncation gives −4 with remainder −3, so the first three ticks
                        // step −5.
                        stepDx = deltaX / duration;
                        stepDy = deltaY / duration;
                        offsetX = deltaX - stepDx * duration; // remainder
                        offsetY = deltaY - stepDy * duration; // remainder

                        if (modeTick < Math.abs(offsetX)) {
                            if (offsetX >= 0) {
                                stepDx++;
                            } else {
                                stepDx--;
                            }

                        }
                        if (modeTick < Math.abs(offsetY)) {
                            if (offsetY >= 0) {
                                stepDy++;
                            } else {
                                stepDy--;
                            }

                        }
                        // ballHeight rises during the first half of the move and falls during the
                        // second. Odd ticks add or remove 2 and even ticks 1, so the curve stays
                        // roughly symmetric.
                        if (modeTick < duration / 2) {
                            if (modeTick % 2 == 0) {
                                game.ballHeight++;
                            } else {
                                game.ballHeight += 2;
                            }
                        } else {
                            if (modeTick % 2 == 0) {
                                game.ballHeight--;
                            } else {
                                game.ballHeight -= 2;
                            }
                        }
                    }

                    modeTick++;

                } else {
                    // The move has run out. ballHeight and the tick counter are cleared before the
                    // follow-up state is chosen so that the next move starts from zero.
                    game.ballHeight = 0;
                    modeTick = 0;
                    // Three endings. With a receiver, the active unit gets control and starts
                    // moving up (velY −1). With an away pass, awayCarrierIndex becomes the only
                    // second-side holder. Otherwise the ball comes to rest as a loose ball in mode
                    // 5.
                    if (game.hasPassTarget) {

                        game.ballLoose = false;
                        game.hasPassTarget = false;
                        game.isPassing = false;
                        Game.players[game.activeIndex].facing = 2;
                        game.canMove = true;
                        Game.players[game.activeIndex].velX = 0;
                        Game.players[game.activeIndex].velY = -1;

                    } else if (game.isAwayPass) {

                        // Indices 11 to 21 form the second team. Only the last attacker keeps the
                        // hasBall flag after an isAwayPass ends.
                        for (int idx = 11; idx < 22; idx++) {
                            Game.players[idx].hasBall = false;
                        }
                        // The flags of indices 11 to 21 are cleared first, so exactly one
                        // second-side unit holds the ball afterwards.
                        Game.players[game.awayCarrierIndex].hasBall = true;
                        game.ballLoose = false;
                        game.isAwayPass = false;
                        // Called after isAwayPass is cleared, so the switch sees the finished
                        // pass.
                        game.switchControlledPlayer();

                    } else {
                        game.isPassing = false;
                        game.ballLoose = true;

                        stepDx = 0;
                        stepDy = 0;
                        moveMode = 5;
                        // Possession is dropped only when the ball stops inside x 23..317 and y
                        // 38..682. A ball resting outside that box keeps the homeHasBall value it
                        // had.
                        if ((game.ballPosY >= 38 && game.ballPosY <= 682) &&
                                (game.ballPosX >= 23 && game.ballPosX <= 317)) {

                            game.homeHasBall = false;
                        }
                    }
                }

                break;
            case 1:

                // A single add or subtract only folds values from −360 to 719 into range. Anything
                // further out would index the tables out of bounds.
                if (angle >= 360) {
                    angle -= 360;
                }
                if (angle < 0) {
                    angle += 360;
                }

                // Flight phase. modeTick is incremented before the height test, so with duration
                // 20 it rises by 2 for post-increment values 1 to 9 (peak 18). It then falls by 2
                // on later ticks while still positive, reaching 0 after nine falling ticks.
                if (modeTick < duration) {
                    stepDx = (cosTable[angle] * ballSpeed) / 200;
                    stepDy = (-sinTable[angle] * ballSpeed) / 200;

                    modeTick++;

                    if (modeTick < duration / 2) {
                        game.ballHeight += 2;
                    } else {
                        if (game.ballHeight > 0) {
                            game.ballHeight -= 2;
                        }
                    }
                } else {
                    // After the flight the same angle rolls at half speed (divisor 400 instead of
                    // 200) while the bounce schedule runs.
                    stepDx = (cosTable[angle] * ballSpeed) / 400;
                    stepDy = (-sinTable[angle] * ballSpeed) / 400;

                    // bouncesLeft steps down from 3 to 0. Each step raises ballHeight for some ticks
                    // and then lowers it before clearing. Step 3 takes 9 ticks (0..8), step 2
                    // takes 7, and step 1 takes 4. At 0 all kick flags are cleared and motion
                    // stops.
                    if (bouncesLeft == 3) {
                        if (bounceTick <= 4) {
                            game.ballHeight += 2;
                        } else if (bounceTick <= 7) {
                            game.ballHeight -= 2;
                        } else if (bounceTick == 8) {
                            game.ballHeight = 0;
                            bounceTick = 0;
                            bouncesLeft--;
                        }
                    } else if (bouncesLeft == 2) {
                        if (bounceTick <= 3) {
                            game.ballHeight += 2;
                        } else if (bounceTick <= 5) {
                            game.ballHeight -= 2;
                        } else {
                            game.ballHeight = 0;
                            bounceTick = 0;
                            bouncesLeft--;
                        }
                    } else if (bouncesLeft == 1) {

                        if (bounceTick <= 1) {
                            game.ballHeight += 2;
                        } else if (bounceTick <= 2) {
                            game.ballHeight -= 2;
                        } else {

                            game.ballHeight = 0;
                            bounceTick = 0;
                            bouncesLeft--;
                        }
                    } else if (bouncesLeft == 0) {
                        // Once the bounces are over, all three kick flags are cleared and the ball
                        // rests in mode 5, which also marks it loose on following ticks.
                        game.isChargedKick = false;
                        game.isLongKick = false;
                        game.isCross = false;
                        game.ballHeight = 0;
                        stepDx = 0;
                        stepDy = 0;
                        moveMode = 5;
                    }
                    // bounceTick also advances on the final tick, but the next move or bounce
                    // resets it to 0 before it is used again.
                    bounceTick++;

                }
                break;
            case 2:
                // The steps are recomputed from the remaining delta on every tick, so each halving
                // below also halves the ball's speed.
                stepDx = deltaX / duration;
                stepDy = deltaY / duration;

                // Height climbs on ticks 0 to 5, holds on ticks 6 to 8, and drops one per tick
                // from tick 9 until it reaches 0.
                if (modeTick < 6) {
                    game.ballHeight++;
                } else if (modeTick > 8 && game.ballHeight > 0) {
                    game.ballHeight--;
                }
                // Once the halved delta is smaller than duration, integer division gives 0. The
                // step is forced to ±1 so that the ball keeps creeping in the delta's direction.
                if (stepDx == 0) {
                    if (deltaX > 0) {
                        stepDx = 1;
                    } else if (deltaX < 0) {
                        stepDx = -1;
                    }
                }
                if (stepDy == 0) {
                    if (deltaY > 0) {
                        stepDy = 1;
                    } else if (deltaY < 0) {
                        stepDy = -1;
                    }
                }

                modeTick++;

                // Each time ballHeight reaches zero the remaining delta is halved. Movement ends when
                // both axes have dropped below 3 either way.
                if (game.ballHeight == 0) {
                    // Once the ball is back on the ground every later tick halves the delta, so 40
                    // goes 20, 10, 5, 2 and stops when the other axis is also small. A right shift
                    // rounds negatives down: −5 becomes −3, then −2.
                    deltaX = deltaX >> 1;
                    deltaY = deltaY >> 1;
                    if (Math.abs(deltaX) < 3 && Math.abs(deltaY) < 3) { // stop

                        // Clearing isConfirmed ends the move that the steered unit started with
                        // that flag, and mode 5 leaves the ball loose at rest.
                        game.isConfirmed = false;
                        game.ballLoose = true;
                        stepDx = 0;
                        stepDy = 0;
                        moveMode = 5;
                    }
                }

                break;
            case 3:

                // Linear move over duration ticks while the height decays by 1 per tick.
                // Afterwards steps are 0 but moveMode stays 3 until something else changes it.
                if (modeTick < duration) {
                    stepDx = deltaX / duration;
                    stepDy = deltaY / duration;
                    if (game.ballHeight > 0) {
                        game.ballHeight--;
                    }
                } else {
                    stepDx = 0;
                    stepDy = 0;
                    game.ballHeight = 0;
                }
                modeTick++;
                break;
            case 4:
                // The step is taken along unitDir for the game's direction index. ballSpeed falls by 2
                // per tick during ticks 4 to 8 and is zeroed from tick 9 on.
                stepDx = unitDir[2 * game.kickDirection] * ballSpeed;
                stepDy = unitDir[2 * game.kickDirection + 1] * ballSpeed;

                // ballHeight is capped at 4 during the first four ticks of a header.
                if (modeTick <= 3 && game.ballHeight < 4) {
                    game.ballHeight++;
                }
                // Trace with ballSpeed 18: ticks 0 to 4 step 18. Ticks 5 to 8 step 16, 14, 12 and
                // 10, and tick 9 steps 8 before the speed is zeroed and the header and volley
                // flags are cleared. Later ticks step 0 while moveMode stays 4.
                if (modeTick > 3 && modeTick < 9) {

                    if (game.ballHeight > 0) {
                        game.ballHeight--;
                    }
                    if (ballSpeed > 0) {
                        ballSpeed -= 2;
                    }
                } else if (modeTick >= 9) {
                    ballSpeed = 0;
                    game.isHeader = false;
                    game.isVolley = false;
                }
                modeTick++;
                break;
            case 5:

                // A resting ball reasserts its loose state every tick, so possession and
                // pass-target flags cannot linger while it sits still.
                game.ballLoose = true;

                stepDx = 0;
                stepDy = 0;

                game.homeHasBall = false;
                game.hasPassTarget = false;
                break;

            default:

                stepDx = 0;
                stepDy = 0;

                break;
        }

        // ballHeight must never stay negative, because several branches above subtract without
        // checking.
        if (game.ballHeight < 0) {
            game.ballHeight = 0;
        }

        // update the ball's position
        game.ballPosX = game.ballPosX + stepDx;
        game.ballPosY = game.ballPosY + stepDy;

        game.cameraX += stepDx;
        game.cameraY += stepDy;

        // ballRollFrame cycles 0, 1, 2 and advances only on frames where the ball actually moved.
        if (stepDx != 0 || stepDy != 0) {
            ballRollFrame++;
            if (ballRollFrame > 2) {
                ballRollFrame = 0;
            }
        }
    }

    /**
     * Handles the controlled unit's movement, animation and move-mode triggers.
     */
    private void updateControlledPlayer() {
        if (aiState == 7) { // dazed after losing the ball

            // The dazed branch returns before the speed ramp, clamping, move starts and pickup
            // test, so a dazed unit can neither move nor take the ball for its 15 ticks.
            resetMotion();
            this.animFrame = 0;
            dazedTimer++;
            if (dazedTimer == 15) {
                dazedTimer = 0;
                aiState = 0; // idle
            }

            return;
        } else {
            // velX and velY still hold last tick's values here, so speed ramps on the history of
            // movement: one step every even tick up to maxSpeed, and a reset to 0 after a standing
            // tick.
            if (velX == 0 && velY == 0) {
                speed = 0;
            } else {
                if (tickCount % 2 == 0 && speed < maxSpeed) {
                    speed++;
                }

            }
            // Only one branch runs per tick, in the order slide, header, volley, free movement,
            // then standing. A slide in progress therefore blocks every other input.
            if (game.isSlideTackle) {
                moving = false;
                resetMotion();
                this.animFrame = 2;

                // On isSlideTackle the unit is thrown along its facing at maxSpeed + 1 for 7 frames. It then
                // waits until frame 10 before control comes back.
                slideTimer++;
                if (slideTimer < 8) {
                    this.animFrame = 13;
                    // With maxSpeed 3 the unit moves 4 px a tick along its facing for slideTimer
                    // values 1 to 7, which is 28 px. Ticks 8 and 9 stand still and tick 10 returns
                    // control.
                    posX += unitDir[facing * 2] * (maxSpeed + 1);
                    posY += unitDir[facing * 2 + 1] * (maxSpeed + 1);
                } else if (slideTimer == 10) {
                    slideTimer = 0;
                    game.isSlideTackle = false;
                    game.canMove = true;
                }
            } else if (game.isHeader) {
                moving = false;
                facing = 2;
                posX += unitDir[facing * 2] * speed;

                posY += unitDir[facing * 2 + 1] * speed;

                headerTimer++;
                // A header always lasts 4 frames and always moves in facing 2.
                if (headerTimer == 4) {
                    headerTimer = 0;
                    game.isHeader = false;
                    this.animFrame = 2;
                    resetMotion();
                }
            } else if (game.isVolley) {
                moving = false;
                velX = 0;
                velY = 0;
            } else if (game.canMove && index != 10) {
                // While autoChase is on, the unit steers at the ball through moveToward instead of
                // following input.
                if (autoChase) {
                    moving = true;
                    moveToward(game.ballPosX, game.ballPosY);

                    if ((game.hasPassTarget && index == game.passReceiver) ||
                            index == 10) {
                        resetMotion();
                    }
                    // While the steered side holds the ball outside a cross or charged kick,
                    // chasing is overridden by a straight run up the screen (velY −1).
                    if (game.homeHasBall && !game.isCross && !game.isChargedKick) {
                        velX = 0;
                        velY = -1;
                    }
                    posX += velX * speed;
                    posY += velY * speed;

                    // Facing comes from the velocity signs. velY 1 gives 6 + velX (5 to 7), velY
                    // −1 gives 2 − velX (1 to 3), and velY 0 gives 0 or 4, or 2 when velX is also
                    // 0. For example, velX −1 with velY 1 gives 5.
                    if (velY == 1) {
                        facing = 6 + velX;
                    } else if (velY == -1) {
                        facing = 2 - velX;
                    } else {
                        facing = 2 * (1 - velX);
                    }
                } else {

                    // Outside device 4, a ball held by unit 21 turns this unit to facing 6 and
                    // publishes that facing to sharedFacing.
                    if (Game.deviceIndex != 4) {

                        if (Game.players[21].hasBall) {
                            facing = 6;
                            Game.sharedFacing = 6;
                        }
                    }

                    moving = game.canMove;
                    long now = System.currentTimeMillis();
                    // On device 4 the facing follows moveDirX and moveDirY, but only after the
                    // reaction delay has passed. Otherwise the previous facing is kept.
                    if (Game.deviceIndex == 4) {
                        // After a swing, facing is only re-aimed once 250 − reactionRating
                        // milliseconds have passed since lastTurnTime.
                        if (now - lastTurnTime > 250 - reactionRating) {
                            if (game.moveDirY != 0) {
                                // Shift binds looser than minus, so this is ((2 − moveDirY) << 1)
                                // − moveDirY·moveDirX. For example, moveDirY = 1 and moveDirX =
                                // 0 give 2.
                                facing = (2 - game.moveDirY << 1) - (game.moveDirY * game.moveDirX);

                            } else {
                                // With no vertical input, moveDirX 1 gives facing 0, −1 gives 4,
                                // and 0 gives 2.
                                facing = (1 - game.moveDirX) << 1;
                            }
                        }
                    } else {
                        // Other devices take the facing from the shared value, which this method
                        // republishes after clamping.
                        facing = Game.sharedFacing;

                    }
                    moving = game.canMove;
                    // tickCount % 8 sets dribbleReach: phases 0–1 give 1, phases 4–5 give 3, and all
                    // others give 2. The hitbox reach is scaled by 1 + dribbleReach.
                    dribblePhase = (int) (tickCount % 8);

                    if (!Game.players[21].hasBall) {
                        if (dribblePhase < 2) {
                            dribbleReach = 1;
                        } else if (dribblePhase > 3 && dribblePhase < 6) {
                            dribbleReach = 3;
                        } else {
                            dribbleReach = 2;
                        }

                    }
                    // The receiver of a pass in flight stands still so the ball arrives at its
                    // feet. Every other unit on this path steps along its facing at the current
                    // speed.
                    if ((game.hasPassTarget || game.isAwayPass) && index == game.passReceiver) {
                        resetMotion();
                    } else {
                        velX = unitDir[facing * 2];
                        velY = unitDir[facing * 2 + 1];

                        posX += velX * speed;
                        posY += velY * speed;
                    }
                }
            } else {
                // Standing branch for unit 10 and for any tick without canMove. Device 4 also
                // leaves the shot or throw frames alone while a pass, kick, cross or throw-in flag
                // is set.
                if (Game.deviceIndex != 4) {
                    resetMotion();

                    if (index == 10) {
                        this.animFrame = 0;
                    } else {
                        facing = Game.sharedFacing;
                        this.animFrame = 2;
                    }
                } else {
                    moving = false;
                    resetMotion();
                    if (index == 10) {
                        facing = 2;
                    }
                    if (!game.isPassing && !game.isChargedKick) {
                        if (!game.isConfirmed && !game.isLongKick) {
                            if (!game.isCross && !game.homeThrowIn) {
                                if (index == 10) {
                                    this.animFrame = 0;
                                } else {
                                    this.animFrame = 2;
                                }
                            }
                        }
                    }
                }
            }
            // Clamping runs before sharedFacing is published, so an edge-corrected facing is the
            // one other units see.
            clampToPitch();

            Game.sharedFacing = facing;
            // walkFrame advances on even ticks and wraps after 3, so frames 3 to 6 each show for
            // two ticks.
            if (moving) {
                if (velX != 0 || velY != 0) {
                    if (tickCount % 2 == 0) {
                        walkFrame++;
                    }
                    if (walkFrame > 3) {
                        walkFrame = 0;
                    }
                    this.animFrame = walkFrame + 3;
                }
            }

            // Only one move is started per frame, in priority order: isPassing, then isChargedKick,
            // isLongKick or isCross, then isConfirmed, then isHeader or isVolley. Setting ballLoose keeps
            // the next frame from restarting the move.
            if (!game.ballLoose) {
                if (game.isPassing) {
                    game.ballLoose = true;

                    // A pass to a receiver pushes at 14 and a loose push at 9. Both decay by 3 per
                    // tick in mode 0.
                    ballSpeed = 14;

                    // Without hasPassTarget the push ballSpeed is 9 instead of 14.
                    if (!game.hasPassTarget) {
                        ballSpeed = 9;
                    }

                    moveMode = 0;
                    velX = 0;
                    velY = 0;

                    modeTick = 0;
                } else if (game.isChargedKick || game.isLongKick || game.isCross) {

                    game.ballLoose = true;
                    // ballSpeed is kickCharge·2 + 2, so a kickCharge of 3 gives 8. isCross and isLongKick
                    // override this with 16 and 22.
                    ballSpeed = (byte) (game.kickCharge * 2 + 2);
                    // kickCharge is consumed so the next charged kick starts from zero.
                    game.kickCharge = 0;

                    if (game.isCross) {
                        ballSpeed = 16;
                    } else if (game.isLongKick) {
                        ballSpeed = 22;
                    }

                    // Duration 20 and three bounces match the mode 1 schedule: 20 flight ticks and
                    // then bounces of 9, 7 and 4 ticks.
                    duration = 20;
                    bounceTick = 0;
                    bouncesLeft = 3;

                    moveMode = 1;
                    velX = 0;
                    velY = 0;
                    modeTick = 0;
                } else if (game.isConfirmed && game.homeHasBall) {
                    game.ballLoose = true;
                    ballSpeed = 10;

                    moveMode = 2;
                    velX = 0;
                    velY = 0;

                    modeTick = 0;

                } else if (game.isHeader || game.isVolley) {
                    game.ballLoose = true;

                    // The header and volley push starts at 18 and follows the mode 4 decay traced
                    // there.
                    ballSpeed = 18;
                    offsetX = 8;
                    offsetY = 12;
                    moveMode = 4;
                    velX = 0;
                    velY = 0;

                    modeTick = 0;
                }
            }

            // Frames 1, 8, 15 and 11 are held for two ticks and then return to the standing frame
            // 2. Frames 7, 14, 9 and 10 advance by one after a tick, so 7 moves to 8 and is then
            // held.
            if (this.animFrame == 1 || this.animFrame == 8 ||
                    this.animFrame == 15 || this.animFrame == 11) {
                frameCounter++;
                if (frameCounter == 2) {
                    this.animFrame = 2;
                    frameCounter = 0;
                }
            } else if (this.animFrame == 7 || this.animFrame == 14
                    || this.animFrame == 9 || this.animFrame == 10) {
                frameCounter++;
                if (frameCounter == 1) {
                    this.animFrame++;
                    frameCounter = 0;
                }

            }
            // Cleared on every tick so that only a current hold by unit 10 keeps the flag set.
            keeperHoldsBall = false;
            if (game.homeHasBall && !game.ballLoose) {
                if (index == 10) {
                    facing = 2;
                }
                // While the steered side holds the ball and no move is running, the ball is pinned
                // in front of the holder each tick.
                placeBallAtFeet();
                if (index == 10) {
                    keeperHoldsBall = true;
                    // holdTimer keeps counting past 35 without wrapping, so the forced long kick
                    // fires only once per hold.
                    holdTimer++;
                    velX = 0;
                    velY = 0;

                    // After the unit has held for 35 frames, isLongKick is forced straight up
                    // (angle 90) and playSound(2) is called.
                    if (holdTimer == 35) {
                        game.isLongKick = true;
                        angle = 90;
                        game.powerCharging = false;
                        Game.playSound(2);
                    }
                }
            }

            // Pickup only happens when ballHeight is low and the ball is within 8 px on both axes.
            if (game.ballHeight <= 4 && (game.ballLoose || (!game.homeHasBall
                    && game.contactCooldown == 0))) {
                // Both axes must be within 7 px. A ball at (100, 100) is reachable from (93, 107)
                // but not from (92, 100).
                if (Math.abs(game.ballPosX - posX) < 8 &&
                        Math.abs(game.ballPosY - posY) < 8) {

                    // On device 4 a standing unit can only take the ball while a slide is in
                    // progress.
                    if (!moving) {
                        if (!game.isSlideTackle && Game.deviceIndex == 4) {
                            return;
                        }
                    }
                    if (Game.difficulty >= 3 && game.isAwayPass) {
                        if (!sliding) {
                            // On difficulty 3 and above, an isAwayPass pickup is refused 70% of the
                            // time unless the unit is sliding.
                            if (Math.abs(random.nextInt() % 10) < 7) {
                                return;
                            }
                        }
                    }

                    if (Game.deviceIndex == 4 && modeTick < duration - 2) {
                        // Pickups are refused during the first 3 ticks of a freshly started move,
                        // so the mover does not grab its own ball.
                        if (modeTick < 3 && (game.isPassing || game.isChargedKick ||
                                game.isConfirmed || game.isLongKick || game.isCross
                                || game.homeThrowIn)) {
                            return;
                        }
                    } else if (modeTick < 3 && (game.isPassing || game.isChargedKick ||
                            game.isConfirmed || game.isLongKick || game.isCross
                            || game.homeThrowIn)) {
                        return;
                    }

                    // Taking the ball resets all 22 units. Any second-team unit with
                    // hasBall set is sent into the 15-frame reaction state.
                    for (byte idx = 0; idx < 22; idx++) {
                        Game.players[idx].aiState = 0; // idle
                        if (idx > 10 && Game.players[idx].hasBall) {
                            Game.players[idx].dazedTimer = 0;
                            Game.players[idx].aiState = 7; // dazed after losing the ball
                        }
                        Game.players[idx].hasBall = false;
                    }
                    facing = 2;
                    Game.sharedFacing = 2;
                    // homeHasBall is set after both resets, so the new possession is recorded
                    // last.
                    game.resetFlags();
                    game.resetCounters();
                    game.homeHasBall = true;

                    // The ball-move statics are zeroed so that the ball driver sees no move in
                    // progress.
                    deltaX = 0;
                    deltaY = 0;

                    duration = 4;
                    ballSpeed = 0;
                    modeTick = 0;
                    frameCounter = 0;

                    // Only an outfield unit on a device other than 4 gets control back at once.
                    // Device 4 also stops the walk animation.
                    if (index != 10 && Game.deviceIndex != 4) {
                        game.canMove = true;
                    }
                    dribbleReach = 2;
                    if (Game.deviceIndex == 4) {
                        moving = false;
                    }
                    autoChase = false;
                    Game.isFrozen = false;
                }
            }
        }
    }

    /**
     * Executes the current AI finite-state machine step for lane enemies.
     */
    private void updateAi() {
        // One state step runs per tick. A state change takes effect on the next tick, except where
        // a state returns early after changing.
        switch (aiState) {
            case 0: // scan for target

                // Scan stands still for one tick and then chooses a state from possession.
                // controlType 1 surveils while its side has the ball, and other types surveil
                // while it does not.
                resetMotion();

                // controlType 1 maps game.homeHasBall to states the opposite way from the other
                // controlTypes.
                if (controlType == 1) {
                    if (game.homeHasBall) {
                        aiState = 1; // surveil
                    } else {
                        aiState = 2; // hunt
                    }
                } else {
                    if (!game.homeHasBall) {
                        aiState = 1; // surveil
                    } else {
                        aiState = 2; // hunt
                    }
                }
                break;
            case 1: // surveil

                // Roles 0 and 1 may lunge or retreat from surveil, while role 2 only holds its
                // shifted zone spot or chases a loose ball.
                if (role != 2) {
                    if (controlType == 2) {

                        if (Game.deviceIndex == 4) {
                            if (game.ballLoose || !game.canMove) {
                                if (inRange) {
                                    moveToward(game.ballPosX, game.ballPosY);
                                }
                            }
                        } else {
                            if (game.ballLoose) {
                                if (inRange) {
                                    moveToward(game.ballPosX, game.ballPosY);
                                }
                            }
                        }
                        // Picking up the ball always hands control to recover on the next tick.
                        if (hasBall) {
                            aiState = 5; // recover
                            break;
                        }
                        if (!game.ballLoose) {
                            // awayLungeCount, awayRetreatCount, homeLungeCount and homeRetreatCount let
                            // one unit at a time hold each special state. Each count drops when its
                            // state is left.
                            if (game.awayLungeCount < 1 && role == 0) {
                                aiState = 3; // lunge
                                game.awayLungeCount++;
                                break;
                            } else if (game.awayRetreatCount < 1 && game.ballPosY > Game.zoneTable[index * 3 + 2]) {
                                aiState = 4; // retreat
                                game.awayRetreatCount++;
                                break;
                            }
                            // The zone spot shifts one pixel per 10 px of ball offset from y 370.
                            // A ball at 470 moves it +10 and one at 270 moves it −10, with
                            // truncation toward zero.
                            moveToward(Game.zoneTable[index * 3],
                                    Game.zoneTable[index * 3 + 2] + ((game.ballPosY - 370) / 10));
                            break;
                        }
                        break;
                    } else {
                        // The other side uses the opposite shift, (370 − ballPosY) / 10, and index
                        // 5 never takes the retreat state.
                        if (game.homeLungeCount < 1 && role == 0) {
                            aiState = 3; // lunge
                            game.homeLungeCount++;
                            break;
                        } else if (index != 5 && role == 1 && game.homeRetreatCount < 1 && game.ballPosY < Game.zoneTable[index * 3 + 2]) {
                            aiState = 4; // retreat
                            game.homeRetreatCount++;
                            break;
                        }
                        moveToward(Game.zoneTable[index * 3],
                                Game.zoneTable[index * 3 + 2] + ((370 - game.ballPosY) / 10));
                        break;
                    }
                } else {
                    if (controlType == 2) {

                        if (Game.deviceIndex == 4) {
                            if (game.ballLoose || !game.canMove) {
                                if (inRange) {
                                    moveToward(game.ballPosX, game.ballPosY);
                                }
                            }
                        } else {
                            if (game.ballLoose) {
                                if (inRange) {
                                    moveToward(game.ballPosX, game.ballPosY);
                                }
                            }
                        }
                        if (hasBall) {
                            aiState = 5; // recover
                            break;
                        }
                        moveToward(Game.zoneTable[index * 3],
                                Game.zoneTable[index * 3 + 2] + ((game.ballPosY - 370) / 10));
                        break;
                    } else {
                        moveToward(Game.zoneTable[index * 3],
                                Game.zoneTable[index * 3 + 2] + ((370 - game.ballPosY) / 10));
                        break;
                    }
                }
            case 2: // hunt

                if (controlType == 1) {
                    if (inRange) {
                        moveToward(game.ballPosX, game.ballPosY);
                        break;
                    }
                    // This inner controlType == 2 test is never true inside the controlType == 1 branch, so
                    // the else path always runs.
                    if (controlType == 2) {
                        moveToward(Game.zoneTable[index * 3],
                                Game.zoneTable[index * 3 + 1] + ((game.ballPosY - 370) / 10));
                    } else {
                        moveToward(Game.zoneTable[index * 3],
                                Game.zoneTable[index * 3 + 1] + ((370 - game.ballPosY) / 10));
                    }
                    break;
                }
                // controlType 2 presses only while inPressRange. Otherwise it falls to the
                // in-range chase or the zone spot below.
                if (controlType == 2) {
                    if (inPressRange) {

                        // If the ball is held and the active unit stands still, there is a 1 in 10
                        // chance each tick to strafe; otherwise the unit waits in hunt.
                        if (!game.ballLoose && Game.players[game.activeIndex].velX == 0
                                && Game.players[game.activeIndex].velY == 0) {
                            if (Math.abs(random.nextInt() % 10) == 0) {
                                aiState = 9; // strafe
                            }
                            break;
                        }

                        // Difficulty 1 only shadows. Difficulties 2 to 4 shadow with chance 2 in
                        // 5, or else pause 12, 6 or 2 ticks before bursting. Difficulty 5 shadows
                        // with chance 1 in 5, or else bursts immediately.
                        switch (Game.difficulty) {
                            case 1:
                                // The test reads as (held ball and canMove) or out of range, so a
                                // unit close to a loose ball skips straight to the chase below.
                                if (!game.ballLoose && game.canMove || !inRange) {
                                    if (game.awayShadowCount == 0) {
                                        game.awayShadowCount++;
                                        aiState = 15;
                                    }
                                    break;
                                }
                                moveToward(game.ballPosX, game.ballPosY);
                                break;
                            case 2:
                                if (!game.ballLoose && game.canMove || !inRange) {
                                    // && binds tighter than ||, so !keeperHoldsBall only gates the role 0
                                    // case. Roles 0 and 1 allow one unit in burst and role 2
                                    // allows two.
                                    if (!keeperHoldsBall && role == 0 && game.awayBurstCount0 < 1 || role == 1 && game.awayBurstCount1 < 1 || role == 2 && game.awayBurstCount2 < 2) {
                                        if (Math.abs(random.nextInt() % 5) < 2 && game.awayShadowCount == 0) {
                                            game.awayShadowCount++;
                                            aiState = 15;
                                        } else {
                                            // slideWinsBall is static, so a difficulty 2 press
                                            // turns off slide contact for every sliding unit until
                                            // another roll sets it.
                                            slideWinsBall = false;
                                            aiState = 12; // pause
                                            burstCount = 0;
                                            returnState = 8; // burst
                                            pauseLength = 12;
                                            if (role == 0) {
                                                game.awayBurstCount0++;
                                            } else if (role == 1) {
                                                game.awayBurstCount1++;
                                            } else if (role == 2) {
                                                game.awayBurstCount2++;
                                            }
                                        }
                                    }
                                    break;
                                }
                                moveToward(game.ballPosX, game.ballPosY);
                                break;
                            case 3:
                                if (!game.ballLoose && game.canMove || !inRange) {
                                    if (!keeperHoldsBall && role == 0 && game.awayBurstCount0 < 1 || role == 1 && game.awayBurstCount1 < 1 || role == 2 && game.awayBurstCount2 < 2) {
                                        if (Math.abs(random.nextInt() % 5) < 2 && game.awayShadowCount == 0) {
                                            game.awayShadowCount++;
                                            aiState = 15;
                                        } else {

                                            // |x % 2| is always below 2, so this always clears
                                            // slideWinsBall.
                                            if (Math.abs(random.nextInt() % 2) < 2) {
                                                slideWinsBall = false;
                                            }
                                            aiState = 12; // pause
                                            burstCount = 0;
                                            returnState = 8; // burst
                                            pauseLength = 6;
                                            if (role == 0) {
                                                game.awayBurstCount0++;
                                            } else if (role == 1) {
                                                game.awayBurstCount1++;
                                            } else if (role == 2) {
                                                game.awayBurstCount2++;
                                            }
                                        }
                                    }
                                    break;
                                }
                                moveToward(game.ballPosX, game.ballPosY);
                                break;
                            case 4:
                                if (!game.ballLoose && game.canMove || !inRange) {
                                    if (!keeperHoldsBall && role == 0 && game.awayBurstCount0 < 1 || role == 1 && game.awayBurstCount1 < 1 || role == 2 && game.awayBurstCount2 < 2) {
                                        if (Math.abs(random.nextInt() % 5) < 2 && game.awayShadowCount == 0) {
                                            game.awayShadowCount++;
                                            aiState = 15;
                                        } else {
                                            slideWinsBall = true;
                                            aiState = 12; // pause
                                            burstCount = 0;
                                            returnState = 8; // burst
                                            pauseLength = 2;
                                            if (role == 0) {
                                                game.awayBurstCount0++;
                                            } else if (role == 1) {
                                                game.awayBurstCount1++;
                                            } else if (role == 2) {
                                                game.awayBurstCount2++;
                                            }
                                        }
                                    }
                                    break;
                                }
                                moveToward(game.ballPosX, game.ballPosY);
                                break;
                            case 5:
                                if (!game.ballLoose && game.canMove || !inRange) {
                                    if (!keeperHoldsBall && role == 0 && game.awayBurstCount0 < 1 || role == 1 && game.awayBurstCount1 < 1 || role == 2 && game.awayBurstCount2 < 2) {
                                        if (Math.abs(random.nextInt() % 5) < 1 && game.awayShadowCount == 0) {
                                            game.awayShadowCount++;
                                            aiState = 15;
                                        } else {
                                            slideWinsBall = true;
                                            burstCount = 0;
                                            aiState = 8; // burst
                                            if (role == 0) {
                                                game.awayBurstCount0++;
                                            } else if (role == 1) {
                                                game.awayBurstCount1++;
                                            } else if (role == 2) {
                                                game.awayBurstCount2++;
                                            }
                                        }
                                    }
                                    break;
                                }
                                moveToward(game.ballPosX, game.ballPosY);
                                break;
                        }
                        break;
                    }
                    // Outside press range the unit chases the ball when in range and otherwise
                    // holds its first zone y shifted by the ball.
                    if (inRange) {
                        moveToward(game.ballPosX, game.ballPosY);
                        break;
                    }
                    if (controlType == 2) {
                        moveToward(Game.zoneTable[index * 3],
                                Game.zoneTable[index * 3 + 1] + ((game.ballPosY - 370) / 10));
                        break;
                    }
                    moveToward(Game.zoneTable[index * 3],
                            Game.zoneTable[index * 3 + 1] + ((370 - game.ballPosY) / 10));
                }
                break;
            case 3: // lunge
                if (controlType == 1) {

                    makeForwardRun();
                } else {
                    if (hasBall) {
                        aiState = 5; // recover
                        // Leaving lunge with the ball frees the one away lunge slot for another
                        // unit.
                        game.awayLungeCount--;
                        break;
                    }
                    makeForwardRun();
                }
                break;
            case 4: // retreat
                if (controlType == 1) {

                    // Retreat tracks the ball only while it lies between y 192 and 360 for
                    // controlType 1, or between 360 and 528 otherwise. Outside that band the unit
                    // returns to scan and frees its slot.
                    if (game.ballPosY <= 360 && game.ballPosY >= 192) {
                        followBallVertically();
                    } else {
                        aiState = 0; // scan
                        game.homeRetreatCount--;
                        break;
                    }
                } else {
                    if (hasBall) {
                        aiState = 5; // recover
                        game.awayRetreatCount--;
                        break;
                    }
                    if (game.ballPosY >= 360 && game.ballPosY <= 528) {
                        followBallVertically();
                    } else {
                        aiState = 0; // scan
                        game.awayRetreatCount--;
                        break;
                    }
                }
                break;
            case 5: // recover

                // Both pass paths are re-evaluated each tick before the role's decision tree uses
                // them.
                backPassClear = game.isClearPath(index, 0);
                forwardPassClear = game.isClearPath(index, 1);

                // Role 0 splits freeSpace into three bands: above 50 it runs forward, at 40 or
                // less it dodges or passes, and from 41 to 50 it mixes pausing, repositioning and
                // dodging.
                if (role == 0) {
                    if (freeSpace > 50) {

                        if (posY > 360) {
                            aiState = 6; // reposition
                        } else {
                            dribbleForward();
                        }
                    } else if (freeSpace <= 40) {

                        // Inside x 74..263 beyond y 568 a role 0 unit repositions, where the
                        // shooting choices live. Elsewhere the difficulty sets the mix of
                        // dribbles, dodges and passes.
                        if (posY > 568 && posX > 73 && posX < 264) {
                            aiState = 6; // reposition
                        } else if (Game.difficulty == 1) {
                            if (Math.abs(random.nextInt() % 5) < 4) {
                                dribbleForward();
                            } else {
                                returnState = aiState;
                                aiState = 14; // adjust
                                sidestepTimer = 0;
                            }
                        } else if (Game.difficulty == 2) {
                            if (Math.abs(random.nextInt() % 5) < 4) {
                                returnState = aiState;
                                aiState = 14; // adjust
                                sidestepTimer = 0;
                            } else if (canPassForward && Math.abs(random.nextInt() % 2) == 0) {
                                game.passToTeammate(index, 1);
                            } else {
                                game.passToTeammate(index, 0);
                            }
                        } else if (Game.difficulty == 3) {
                            if (Math.abs(random.nextInt() % 5) < 4) {
                                returnState = aiState;
                                aiState = 14; // adjust
                                sidestepTimer = 0;
                            } else if (Math.abs(random.nextInt() % 2) < 1) {
                                returnState = aiState;
                                aiState = 16; // hop
                                loopTimer = 0;
                            } else if (canPassForward && Math.abs(random.nextInt() % 2) == 0) {
                                game.passToTeammate(index, 1);
                            } else {
                                game.passToTeammate(index, 0);
                            }
                        } else if (Math.abs(random.nextInt() % 5) < 2) {
                            returnState = aiState;
                            aiState = 14; // adjust
                            sidestepTimer = 0;
                        } else if (canPassForward && Math.abs(random.nextInt() % 2) == 0) {
                            game.passToTeammate(index, 1);
                        } else {
                            game.passToTeammate(index, 0);
                        }
                    } else if (Math.abs(random.nextInt() % 20) > 15) {
                        aiState = 12; // pause
                        returnState = 6; // reposition
                        pauseLength = 5;
                    } else if (posY > 360) {
                        aiState = 6; // reposition
                    } else if (Math.abs(random.nextInt() % 2) > 0) {
                        returnState = aiState;
                        aiState = 14; // adjust
                        sidestepTimer = 0;
                    } else {
                        dribbleForward();
                    }
                }
                // This test is separate from the role 0 block, but each unit has one role, so at
                // most one tree runs per tick.
                if (role == 1) {

                    if (freeSpace > 50) {

                        if (posY > 468) {
                            aiState = 6; // reposition

                        } else {
                            dribbleForward();
                        }
                    } else {
                        // While game.actionLocked is set, a role 1 carrier with little free space
                        // only dribbles.
                        if (!game.actionLocked) {
                            if (Math.abs(random.nextInt() % 5) < 2) {

                                if (posY > 468) {
                                    aiState = 6; // reposition
                                } else {
                                    if (Game.difficulty == 1) {
                                        if (Math.abs(random.nextInt() % 5) < 4) {
                                            dribbleForward();
                                        } else {
                                            returnState = aiState;
                                            aiState = 14; // adjust
                                            sidestepTimer = 0;
                                        }
                                    } else if (Game.difficulty == 2) {
                                        if (Math.abs(random.nextInt() % 5) < 4) {
                                            returnState = aiState;
                                            aiState = 14; // adjust

                                            sidestepTimer = 0;
                                        } else {
                                            if (Math.abs(random.nextInt() % 2) < 1) {
                                                if (forwardPassClear) {
                                                    game.passToTeammate(index, 1);
                                                } else {
                                                    game.passToTeammate(index, 0);
                                                }
                                            } else if (canPassForward) {
                                                game.passToTeammate(index, 1);
                                            } else {
                                                game.passToTeammate(index, 0);
                                            }
                                        }
                                    } else {
                                        if (Game.difficulty < 4) {
                                            if (Math.abs(random.nextInt() % 5) < 4) {
                                                returnState = aiState;
                                                aiState = 14; // adjust

                                                sidestepTimer = 0;

                                            } else if (canPassForward) {
                                                game.passToTeammate(index, 1);
                                            } else {
                                                game.passToTeammate(index, 0);
                                            }
                                        } else {
                                            if (Math.abs(random.nextInt() % 5) < 2) {
                                                returnState = aiState;
                                                aiState = 14; // adjust

                                                sidestepTimer = 0;
                                            } else if (canPassForward) {

                                                if (Math.abs(random.nextInt() % 2) == 0) {
                                                    game.passToTeammate(index, 1);
                                                } else {
                                                    game.passToTeammate(index, 0);
                                                }
                                            } else {
                                                game.passToTeammate(index, 0);
                                            }
                                        }
                                    }
                                }
                            } else {
                                dribbleForward();
                            }
                        } else {
                            dribbleForward();
                        }
                    }
                } else if (role == 2) {

                    // Role 2 below y 360 uses three freeSpace bands: above 60 it dribbles, below
                    // 50 it dodges or passes, and 50 to 60 is the mixed band below.
                    if (posY < 360) {
                        if (freeSpace > 60) {

                            dribbleForward();
                        } else if (freeSpace < 50) {

                            if (!game.actionLocked) {

                                if (Game.difficulty < 3) {
                                    if (Math.abs(random.nextInt() % 5) < 4) {
                                        returnState = aiState;
                                        aiState = 14; // adjust

                                        sidestepTimer = 0;
                                    } else if (canPassForward) {
                                        game.passToTeammate(index, 1);
                                    } else {
                                        game.passToTeammate(index, 0);
                                    }
                                } else {
                                    if (Math.abs(random.nextInt() % 5) < 3) {
                                        returnState = aiState;
                                        aiState = 14; // adjust

                                        sidestepTimer = 0;
                                    } else if (Math.abs(random.nextInt() % 5) < 3) {
                                        returnState = aiState;
                                        aiState = 16; // hop

                                        loopTimer = 0;
                                    } else if (backPassClear) {
                                        game.passToTeammate(index, 0);
                                    } else {
                                        game.passToTeammate(index, 1);
                                    }
                                }

                            } else {
                                if (Math.abs(random.nextInt() % 10) < 3) {
                                    game.passToTeammate(index, 0);
                                } else if (Math.abs(random.nextInt() % 5) < 2) {
                                    returnState = aiState;
                                    aiState = 14; // adjust

                                    sidestepTimer = 0;
                                } else {
                                    game.passToTeammate(index, 1);
                                }
                            }
                        } else {
                            // In the 50 to 60 band a dodge roll can set adjust, and the pass below
                            // still runs on the same tick.
                            if (Math.abs(random.nextInt() % 10) < 8) {
                                if (Math.abs(random.nextInt() % 5) < 2) {
                                    returnState = aiState;
                                    aiState = 14; // adjust
                                    sidestepTimer = 0;
                                }

                                if (canPassForward) {
                                    game.passToTeammate(index, 1);
                                } else {
                                    game.passToTeammate(index, 0);
                                }
                            } else {
                                aiState = 12; // pause
                                returnState = 5; // recover
                                pauseLength = 3;
                            }

                        }
                    } else {
                        // From y 360 on, role 2 passes forward when it can and otherwise dodges (2
                        // in 5) or passes back.
                        if (canPassForward) {
                            game.passToTeammate(index, 1);
                        } else {
                            if (Math.abs(random.nextInt() % 5) < 2) {
                                returnState = aiState;
                                aiState = 14; // adjust

                                sidestepTimer = 0;
                            } else {
                                game.passToTeammate(index, 0);
                            }
                        }
                    }
                }

                break;
            case 6: // reposition

                backPassClear = game.isClearPath(index, 0);
                forwardPassClear = game.isClearPath(index, 1);

                if (role == 0) {
                    // Indices 11 and 13 get their own wide-position rules beyond y 590. A unit
                    // near the touchline (x < 110 or > 230) passes or dodges, and one closer in (x
                    // > 130 or < 210) may shoot.
                    if (index == 11 || index == 13) {
                        if (posY > 590) {
                            if (index == 11 && posX < 110 ||
                                    index == 13 && posX > 230) {
                                if (posY > 600) {
                                    if (canPassForward) {
                                        game.passToTeammate(index, 1);
                                    } else {
                                        game.passToTeammate(index, 0);
                                    }
                                } else if (freeSpace < 45) {
                                    if (Math.abs(random.nextInt() % 6) < 1) {
                                        returnState = aiState;
                                        aiState = 16; // hop

                                        loopTimer = 0;
                                    } else {
                                        returnState = aiState;
                                        aiState = 14; // adjust

                                        sidestepTimer = 0;
                                    }
                                }
                            } else if (index == 11 && posX > 130 ||
                                    index == 13 && posX < 210) {
                                // abs(x % 10) > 5 passes for 6 to 9, so 4 ticks in 10 shoot and
                                // the rest pass.
                                if (Math.abs(random.nextInt() % 10) > 5) {
                                    game.takeAwayShot(index);
                                } else if (canPassForward) {
                                    game.passToTeammate(index, 1);
                                } else {
                                    game.passToTeammate(index, 0);
                                }
                            } else {
                                dribbleForward();
                            }
                        } else if (freeSpace < 45) {
                            if (Math.abs(random.nextInt() % 10) > 2) {
                                returnState = aiState;
                                aiState = 14; // adjust

                                sidestepTimer = 0;
                            } else {
                                returnState = aiState;
                                aiState = 16; // hop

                                loopTimer = 0;
                            }
                        } else {
                            dribbleForward();
                        }
                    } else {
                        // In the area x 74..263 beyond y 568, role 0 always shoots with more than
                        // 35 of free space. Otherwise it shoots 4 times in 10 and passes back the
                        // rest.
                        if (posY > 568 && (posX > 73 && posX < 264)) {
                            if (freeSpace > 35) {
                                game.takeAwayShot(index);
                            } else if (Math.abs(random.nextInt() % 10) > 5) {
                                game.takeAwayShot(index);
                            } else {
                                game.passToTeammate(index, 0);
                            }
                        } else {
                            if (freeSpace > 40) {

                                if (Math.abs(random.nextInt() % 20) > 15) {
                                    aiState = 12; // pause
                                    returnState = 6; // reposition
                                    pauseLength = 5;
                                } else {
                                    if (posY > 600) {
                                        game.takeAwayShot(index);
                                    } else {
                                        dribbleForward();
                                    }
                                }
                            } else if (Math.abs(random.nextInt() % 10) < 3) {
                                dribbleForward();
                            } else if (canPassForward && Math.abs(random.nextInt() % 2) == 0) {
                                game.passToTeammate(index, 1);
                            } else {
                                game.passToTeammate(index, 0);
                            }
                        }
                    }
                }

                if (role == 1) {

                    // Role 1 in the same area shoots or dribbles when free, and with less space it
                    // dodges, passes, shoots or dribbles. Each condition in the chain draws a
                    // fresh roll.
                    if (posY > 568 && (posX > 73 && posX < 264)) {
                        if (freeSpace > 40) {
                            if (posY > 600 || Math.abs(random.nextInt() % 2) < 1) {
                                game.takeAwayShot(index);
                            } else {
                                dribbleForward();
                            }
                        } else {
                            if (Math.abs(random.nextInt() % 5) < 2) {
                                returnState = aiState;
                                aiState = 14; // adjust
                                sidestepTimer = 0;
                            } else {
                                if (canPassForward && (Math.abs(random.nextInt() % 10) > 3)) {
                                    game.passToTeammate(index, 1);
                                } else if (Math.abs(random.nextInt() % 10) > 7) {
                                    game.takeAwayShot(index);
                                } else if (Math.abs(random.nextInt() % 10) > 3) {
                                    dribbleForward();
                                } else {
                                    game.passToTeammate(index, 0);
                                }
                            }
                        }

                    } else {
                        if (freeSpace > 40) {
                            // Outside the area role 1 passes early 3 times in 10, or always once
                            // past y 610. Past y 630 the non-passing choice becomes a back pass
                            // instead of a dribble.
                            if (Math.abs(random.nextInt() % 10) < 3 || posY > 610) {

                                if (canPassForward) {
                                    game.passToTeammate(index, 1);
                                } else {
                                    game.passToTeammate(index, 0);
                                }
                            } else {
                                if (posY > 630) {
                                    game.passToTeammate(index, 0);
                                } else {
                                    dribbleForward();
                                }
                            }
                        } else if (Math.abs(random.nextInt() % 10) < 3) {
                            dribbleForward();
                        } else if (Math.abs(random.nextInt() % 5) < 2) {
                            returnState = aiState;
                            aiState = 14; // adjust

                            sidestepTimer = 0;
                        } else if (canPassForward) {
                            game.passToTeammate(index, 1);
                        } else {
                            game.passToTeammate(index, 0);
                        }
                    }
                }

                break;
            case 7: // dazed after losing the ball

                resetMotion();
                this.animFrame = 0;
                dazedTimer++;
                if (dazedTimer == 15) {
                    dazedTimer = 0;
                    aiState = 0; // idle

                }
                break;
            case 8: // burst

                if (hasBall) {
                    aiState = 5; // recover
                    return;
                }
                // Dropping out of both ranges ends the burst and releases this role's burst slot
                // on its own side.
                if (!inPressRange && !inRange) {
                    aiState = 0; // idle
                    if (controlType == 2) {
                        if (role == 0) {
                            game.awayBurstCount0 = 0;
                        } else if (role == 1) {
                            game.awayBurstCount1 = 0;
                        } else {
                            // Role 2 decrements its count here, while roles 0 and 1 reset theirs
                            // to 0. This matches how the caps were set: 1 for roles 0 and 1, and 2
                            // for role 2.
                            game.awayBurstCount2--;
                        }
                    } else {
                        if (role == 0) {
                            game.homeBurstCount0 = 0;
                        } else if (role == 1) {
                            game.homeBurstCount1 = 0;
                        } else {
                            game.homeBurstCount2--;
                        }
                    }

                    break;
                }
                if (controlType == 2) {
                    burstCount++;

                    // If more units than the cap hold the burst state, this one backs off to scan
                    // without releasing its slot.
                    if ((role == 0) && game.awayBurstCount0 > 1 ||
                            (role == 1) && game.awayBurstCount1 > 1 ||
                            (role == 2) && game.awayBurstCount2 > 2) {
                        aiState = 0; // scan
                        break;
                    }
                    switch (Game.difficulty) {
                        case 1:
                            closeDownCarrier();
                            break;
                        case 2:
                            closeDownCarrier();
                            break;
                        case 3:
                            // Difficulties 3 and 4 behave the same: on the first two burst ticks,
                            // half the time the unit commits, with a slide 6 times in 10 and
                            // otherwise a strafe. Otherwise it closes down the carrier.
                            if (burstCount <= 1 && Math.abs(random.nextInt() % 2) == 0) {
                                if (Math.abs(random.nextInt() % 10) < 6) {
                                    aiState = 10; // slide tackle
                                } else {
                                    aiState = 9; // strafe
                                }
                            } else {
                                closeDownCarrier();
                            }
                            break;
                        case 4:
                            if (burstCount <= 1 && Math.abs(random.nextInt() % 2) < 1) {
                                if (Math.abs(random.nextInt() % 10) < 6) {
                                    aiState = 10; // slide tackle
                                } else {
                                    aiState = 9; // strafe
                                }
                            } else {
                                closeDownCarrier();
                            }
                            break;
                        case 5:
                            if (Math.abs(random.nextInt() % 10) < 6) {
                                aiState = 10; // slide tackle
                            } else {
                                aiState = 9; // strafe
                            }
                            break;
                    }
                } else {
                    // The home side caps each role at one burst and commits immediately, strafing
                    // 6 in 10 and sliding otherwise, unless an away pass is under way.
                    if ((role == 0) && game.homeBurstCount0 > 1 ||
                            (role == 1) && game.homeBurstCount1 > 1 ||
                            (role == 2) && game.homeBurstCount2 > 1) {
                        aiState = 0; // scan
                        break;
                    }
                    if (!game.isAwayPass) {
                        if (Math.abs(random.nextInt() % 10) < 6) {
                            aiState = 9; // strafe
                        } else {
                            aiState = 10; // slide tackle
                        }
                    }
                }
                break;
            case 9: // strafe

                if (hasBall) {
                    aiState = 5; // recover
                    return;
                }
                // A strafing or sliding unit still steers at a loose ball it can reach, and the
                // tackle call below can override that steering.
                if (game.ballLoose || (Game.deviceIndex == 4 && !game.canMove)) {
                    if (inRange) {
                        moveToward(game.ballPosX, game.ballPosY);
                    }
                }
                // The strafe continues while the ball is within press range and the unit at index
                // 10 does not hold it. Otherwise the away burst slot is released.
                if (inPressRange && !keeperHoldsBall) {
                    chaseAndTackle();
                } else {

                    aiState = 0;
                    if (role == 0) {
                        game.awayBurstCount0 = 0;
                    } else if (role == 1) {
                        game.awayBurstCount1 = 0;
                    } else {
                        game.awayBurstCount2--;
                    }
                }
                break;
            case 10: // slide tackle

                if (hasBall) {
                    aiState = 5; // recover
                    return;
                }
                if (game.ballLoose || (Game.deviceIndex == 4 && !game.canMove)) {
                    if (inRange) {
                        moveToward(game.ballPosX, game.ballPosY);
                    }
                }
                if (inPressRange && !keeperHoldsBall) {
                    slideTackle();
                } else {
                    aiState = 0;
                    if (role == 0) {
                        game.awayBurstCount0 = 0;
                    } else if (role == 1) {
                        game.awayBurstCount1 = 0;
                    } else {
                        game.awayBurstCount2--;
                    }
                }
                break;
            case 12: // pause

                // Motion stops on every pause tick, so a paused unit stands still for pauseLength
                // ticks.
                resetMotion();
                pauseTimer++;
                // pauseTimer counts up to pauseLength and only an exact match ends the pause.
                // pauseLength must be at least 1, because the timer is incremented before it is
                // compared.
                if (pauseTimer == pauseLength) {
                    pauseTimer = 0;
                    aiState = returnState;
                }
                break;
            case 14: // adjust

                // The sidestep takes 24 ticks: 8 diagonally in sidestepDir, 8 straight, and 8
                // diagonally back. The x shift cancels out at constant speed, while y always
                // advances with velY 1.
                if (sidestepTimer == 0) {
                    if (Math.abs(random.nextInt() % 2) == 0) {
                        sidestepDir = -1; // left
                    } else {
                        sidestepDir = 1; // right
                    }
                }
                // velY is set to 1 before the exit test, so the unit also moves on the tick it
                // leaves the state.
                velY = 1;
                if (sidestepTimer < 8) {
                    velX = sidestepDir;
                } else if (sidestepTimer < 16) {
                    velX = 0;
                } else if (sidestepTimer < 24) {
                    velX = -sidestepDir;

                } else {
                    aiState = returnState;
                }

                sidestepTimer++;
                break;
            // Shadowing keeps this unit's own y and mirrors the carrier's x while the ball is well
            // beyond. Once the ball passes above posY it moves to burst when a slot is free,
            // otherwise to scan, and frees the single shadow slot.
            case 15:

                if (hasBall) {
                    aiState = 5; // recover
                    return;
                } else {
                    if (game.ballPosY > posY + 32) {
                        targetX = Game.players[game.activeIndex].posX;
                    }

                    moveToward(targetX, posY);
                    if (game.ballPosY < posY) {

                        if ((role == 0) && game.awayBurstCount0 < 1 ||
                                (role == 1) && game.awayBurstCount1 < 1 ||
                                (role == 2) && game.awayBurstCount2 < 2) {

                            aiState = 8;
                        } else {
                            aiState = 0;
                        }
                        game.awayShadowCount = 0;
                    }
                    // The shadowing unit only goes for the ball when it is loose, or when control
                    // is suspended or frozen, and the ball is in range.
                    if (!game.ballLoose && game.canMove && !Game.isFrozen || !inRange) {
                        break;
                    }
                    moveToward(game.ballPosX, game.ballPosY);

                }
                break;

            case 16: // hop

                // The hop makes four 3-tick legs, (d, 1), (−d, 1), (−d, −1) and (d, −1). At
                // constant speed they sum to zero on both axes, returning the unit to where it
                // started.
                if (loopTimer == 0) {
                    if (Math.abs(random.nextInt() % 2) == 0) {
                        loopDir = -1; // left
                    } else {
                        loopDir = 1; // right
                    }
                }

                // Each phase lasts three ticks; ticks 9 to 11 move with loopDir and upward, and the
                // state ends from tick 12 on.
                if (loopTimer < 3) {
                    velX = loopDir;
                    velY = 1;
                } else if (loopTimer < 6) {
                    velX = -loopDir;
                    velY = 1;

                } else if (loopTimer < 9) {
                    velX = -loopDir;
                    velY = -1;
                } else if (loopTimer < 12) {
                    velX = loopDir;
                    velY = -1;
                } else {
                    aiState = returnState;
                }

                loopTimer++;
                break;
        }
    }

    /**
     * Guards the spawn line, shifting sideways to follow the ball and
     * intercepting it when it comes close.
     */
    private void updateKeeper() {
        // The guard is active only while the ball is in its end: below y 152 for controlType 2 or
        // beyond y 568 for controlType 1. Otherwise it drifts 1 px per tick back to its zone
        // column.
        if (controlType == 2 && game.ballPosY < 152 || controlType == 1 && game.ballPosY > 568) {
            // With a held ball the guard stays on its line, and animFrame alternates 0 and 1 while
            // it moves.
            if (!game.ballLoose) {
                posY = Game.zoneTable[index * 3 + 1];
                int margin = 6;
                if (game.ballPosY < 65) {
                    margin = 30;
                }
                // The guard slides 3 px per frame toward the ball but stays within a margin
                // of centre 170. The margin is 6, or 30 when the ball is deep (ballPosY < 65).
                if (game.ballPosX > posX + 3 && posX < 170 + margin || posX < 170 - margin - 3 && !hasBall) {
                    posX += 3;
                    if (this.animFrame == 0) {
                        this.animFrame = 1;
                    } else {
                        this.animFrame = 0;
                    }
                } else if (game.ballPosX < posX - 3 && posX > 170 - margin || posX > 170 + margin + 3 && !hasBall) {
                    posX -= 3;
                    if (this.animFrame == 0) {
                        this.animFrame = 1;
                    } else {
                        this.animFrame = 0;
                    }
                } else {
                    this.animFrame = 0;
                }
            } else if (modeTick >= 3) {
                posY = Game.zoneTable[index * 3 + 1];
                if (!game.isConfirmed && !game.isVolley && !game.isHeader) {
                    if (game.ballPosX > posX + 4 && posX < 213) {
                        posX += 5;
                        if (this.animFrame == 0) {
                            this.animFrame = 1;
                        } else {
                            this.animFrame = 0;
                        }
                    } else if (game.ballPosX < posX - 4 && posX > 127) {
                        posX -= 5;
                        if (this.animFrame == 0) {
                            this.animFrame = 1;
                        } else {
                            this.animFrame = 0;
                        }
                    }
                } else {
                    // Step size depends on the target. On the high side a target of 210 gives 8
                    // px, 195 gives 5 and 185 gives 3, while 175 gives no step but still shows a
                    // dive frame. The low side mirrors this. Early ticks (modeTick ≤ 4) use the
                    // first frame of each pair.
                    scratchX = game.shotTargetX;
                    if (posX < scratchX) {
                        if (scratchX > 200 && scratchX < 225) {
                            posX += 8;
                        } else if (scratchX > 190) {
                            posX += 5;
                        } else if (scratchX > 180) {
                            posX += 3;
                        }
                        if (modeTick <= 4) {
                            this.animFrame = 8;
                        } else {
                            this.animFrame = 9;
                        }
                    } else if (posX > scratchX) {
                        if (scratchX > 115 && scratchX < 140) {
                            posX -= 8;
                        } else if (scratchX < 150) {
                            posX -= 5;
                        } else if (scratchX < 160) {
                            posX -= 3;
                        }
                        if (modeTick <= 4) {
                            this.animFrame = 5;
                        } else {
                            this.animFrame = 6;
                        }
                    } else if (modeTick <= 4) {
                        this.animFrame = 3;
                    } else {
                        this.animFrame = 4;
                    }
                }
            } else if (moveMode == 5) {
                if (game.ballPosY < 65 && game.ballPosX < 225 && game.ballPosX > 115) {
                    if (posY < game.ballPosY) {
                        posY += 2;
                    }
                    if (posX < game.ballPosX) {
                        posX += 3;
                    } else {
                        posX -= 3;
                    }
                    if (this.animFrame == 0) {
                        this.animFrame = 1;
                    } else {
                        this.animFrame = 0;
                    }
                } else {
                    posY = Game.zoneTable[index * 3 + 1];
                    if (posX > 176) {
                        posX -= 3;
                        if (this.animFrame == 0) {
                            this.animFrame = 1;
                        } else {
                            this.animFrame = 0;
                        }
                    } else if (posX < 164) {
                        posX += 3;
                        if (this.animFrame == 0) {
                            this.animFrame = 1;
                        } else {
                            this.animFrame = 0;
                        }
                    } else {
                        this.animFrame = 0;
                    }
                }
            }
            // Contact needs both axes within 11 px and the ball between y 41 and 679, with no long
            // kick or away pass in progress.
            if (Math.abs(game.ballPosX - posX) < 12 && Math.abs(game.ballPosY - posY) < 12 && game.ballPosY > 40 && game.ballPosY < 680
                    && !game.isLongKick && !game.isAwayPass) {
                if (game.ballLoose && moveMode == 5) {
                    takeBall();
                } else {
                    if (index == 10 && game.isPassing) {
                        return;
                    }
                    if (!game.isConfirmed && !game.isVolley && !game.isHeader) {
                        // A low ball (height below 8) is caught. A higher one bounces away: the
                        // angle turns by 180 degrees and homeHasBall is set for the guard's side.
                        if (game.ballHeight < 8) {
                            takeBall();
                        } else {
                            if (index == 21) {
                                game.homeHasBall = false;
                            } else {
                                game.homeHasBall = true;
                            }
                            angle = (angle + 180) % 360;
                        }
                    } else {
                        if (game.shotPower > 60) {
                            // At high shotPower the chance of a clean catch is reduced. shotPower
                            // 90 gives a threshold of 6, so about 3 rolls in 10 result in a catch.
                            scratchX = game.shotPower / 10 - 3;
                        } else {
                            // Rolls run 0 to 9. With shotPower 60 or less, rolls 2 to 9 catch (8
                            // in 10), roll 1 deflects, and roll 0 lets the ball go on untouched.
                            scratchX = 1;
                        }
                        int roll = Math.abs(random.nextInt() % 10);
                        if (roll > scratchX) {
                            takeBall();
                        } else if (roll > 0) {
                            if (index == 21) {
                                game.homeHasBall = false;
                            } else {
                                game.homeHasBall = true;
                            }
                            // A deflection reverses the vertical delta and jumps the move to tick
                            // 7, which is past the ballHeight rise.
                            deltaY = (short) -deltaY;
                            modeTick = 7;
                            // A deflection by unit 10 clears the away lunge and retreat slots and
                            // sends units 11 to 20 back to scan.
                            if (index == 10) {
                                game.awayLungeCount = 0;
                                game.awayRetreatCount = 0;
                                for (byte idx = 11; idx < 21; idx++) {
                                    Game.players[idx].aiState = 0;
                                }
                            }
                            if (Game.difficulty > 1) {
                                game.flashTimer = 0;
                            }
                        }
                    }
                    // Dive frames 9 and 4 become frame 10, and frame 6 becomes 7, so the sprite
                    // shows the contact.
                    if (this.animFrame != 9 && this.animFrame != 4) {
                        if (this.animFrame == 6) {
                            this.animFrame = 7;
                        }
                    } else {
                        this.animFrame = 10;
                    }
                }
            }
        } else if (posX < Game.zoneTable[index * 3]) {
            posX++;
        } else if (posX > Game.zoneTable[index * 3]) {
            posX--;
        }
        // A second-side holder kicks after 21 ticks of holding and then gives up the ball.
        if (hasBall && controlType == 2) {
            pauseTimer++;
            if (pauseTimer > 20) {
                this.animFrame = 13;
                game.initKick(index);
                pauseTimer = 0;
                hasBall = false;
            }
        }
        // Frames 6 and 7 are held for 8 ticks before the standing frame returns.
        if (this.animFrame == 6 || this.animFrame == 7) {
            frameCounter++;
            if (frameCounter == 8) {
                this.animFrame = 0;
                frameCounter = 0;
            }
        }
    }

    /**
     * Runs AI, movement, and animation updates for all non-controlled enemies.
     */
    private void updateCpuPlayer() {
        // A sliding unit skips its AI entirely until slideTackle ends the slide.
        if (sliding) {

            slideTackle();
        } else {
            switch (role) {
                case 0:
                case 1:
                case 2:
                    updateAi();
                    break;
                case 3:
                    updateKeeper();
                    break;
            }
        }

        if (velX == 0 && velY == 0) {
            moving = false;
            speed = 0;
        } else {
            moving = true;
            if (tickCount % 2 == 0 && speed < maxSpeed) {
                speed++;
            }
        }

        // Units 10 and 21 skip the walk cycle and use their own frame rules in the else branch.
        if (index != 10 && index != 21) {

            if (!sliding && moving) {
                if (tickCount % 2 == 0) {
                    walkFrame++;
                }
                if (walkFrame > 3) {
                    walkFrame = 0;
                }
                this.animFrame = walkFrame + 3;
            }
            if (this.animFrame == 1 || this.animFrame == 8 || this.animFrame == 15) {
                frameCounter++;
                if (frameCounter == 2) {
                    this.animFrame = 2;
                    frameCounter = 0;
                }
            } else if (this.animFrame == 7 || this.animFrame == 14) {
                frameCounter++;
                if (frameCounter == 1) {
                    this.animFrame++;
                    frameCounter = 0;
                }

            }

            // These calls override the AI's velocity. While unit 10 is active, every outfield unit
            // steers to its zone x and 10 px up. While unit 21 holds the ball, it steers 10 px
            // down. The target is relative to posY, so the vertical drift continues every tick.
            if (game.activeIndex == 10) {
                moveToward(Game.zoneTable[index * 3], posY - 10);
            } else if (Game.players[21].hasBall) {
                moveToward(Game.zoneTable[index * 3], posY + 10);
            }
        } else {
            if (animFrame == 12) {
                frameCounter++;
                if (frameCounter == 2) {
                    animFrame++;
                    frameCounter = 0;
                }
            } else if (animFrame == 7 || animFrame == 10) {
                frameCounter++;
                if (frameCounter == 2) {
                    animFrame = 11;
                    frameCounter = 0;
                }
            } else if (animFrame == 13) {
                animFrame = 0;
            }
        }
        if (!sliding) {
            // A unit awaiting a pass is frozen on frame 2, the same rule as the steered path.
            if ((game.hasPassTarget || game.isAwayPass) && index == game.passReceiver) {
                resetMotion();
                animFrame = 2;
            }

            posX += velX * speed;
            posY += velY * speed;
        } else {
            // Slides move at maxSpeed + 1 along the velocity frozen when the slide began.
            posX += velX * (maxSpeed + 1);
            posY += velY * (maxSpeed + 1);
        }

        clampToPitch();

        // Only controlType 2 can touch the ball here. It needs a low ball within 5 px on both
        // axes, and a sliding unit only counts while slideWinsBall is set.
        if (controlType == 2) {
            // The slideWinsBall flag lets sliding units still make contact.
            if (game.ballHeight <= 4 && aiState != 7 && (!sliding || slideWinsBall)
                    && Math.abs(game.ballPosX - posX) < 6 && Math.abs(game.ballPosY - posY) < 6) {

                // A confirmed shot above power 75 dazes the blocker instead of giving it the ball,
                // except for unit 21.
                if (game.homeHasBall && game.isConfirmed && game.shotPower > 75 && index != 21) {
                    dazedTimer = 0;
                    aiState = 7; // dazed after losing the ball
                } else if (index != 21 && game.activeIndex != 10) {
                    takeBall();
                }
            }

            // A second-side holder pins the ball to its feet each tick while the ball is neither
            // loose nor held by the home side.
            if (index > 10) {
                if (hasBall && !game.homeHasBall && !game.ballLoose) {
                    placeBallAtFeet();
                }
            }
        }
        if (velY == 1) {
            facing = 6 + velX;
        } else if (velY == -1) {
            facing = 2 - velX;
        } else {
            facing = 2 * (1 - velX);
        }

        if (velX == 0 && velY == 0) {
            // When stationary, the unit faces the default for its controlType: 1 gives 2 and
            // 2 gives 6. The wrap below keeps facing in 0..7, for example controlType 0 gives −2 → 6.
            facing = 2 + (controlType - 1) * 4;
        }
        // A single wrap is enough because the formulas above only produce values from −2 to 9.
        if (facing > 7) {
            facing -= 8;
        } else if (facing < 0) {
            facing += 8;
        }
    }

    /**
     * Keeps the enemy inside the physical gameplay rectangle.
     */
    private void clampToPitch() {
        // Bounds are x 20..320 and y 35..685. Each edge also sets a fixed facing, and the x checks
        // run last, so at a corner the x facing (0 or 4) wins.
        if (posY < 35) {

            posY = 35;

            facing = 6;
        }
        if (posY > 685) {
            posY = 685;
            facing = 2;
        }
        if (posX < 20) {
            posX = 20;
            facing = 0;
        }
        if (posX > 320) {
            posX = 320;
            facing = 4;
        }
    }

    /**
     * Places the ball in front of this enemy according to its facing.
     */
    private void placeBallAtFeet() {
        // The roll animation follows the holder's velocity, so a standing dribbler does not spin
        // the ball.
        if (velX != 0 || velY != 0) {
            ballRollFrame++;
            if (ballRollFrame > 2) {
                ballRollFrame = 0;
            }
        }

        // The ball is placed ahead of the facing, scaled by 1 + dribbleReach. For example, facing 0
        // with dribbleReach 2 gives posX + 9 + 2.
        game.ballPosX = (short) (posX + ballOffset[facing * 2] * (1 + dribbleReach));
        // The ball sits 6 px below the holder's y before the facing offset is added. Facing 0 has
        // no y offset, so there the ball's y is posY + 6.
        game.ballPosY = (short) (posY + 6 + ballOffset[facing * 2 + 1] * (1 + dribbleReach));

        // A per-facing nudge of 1 to 2 px follows. Facing 4 gets none.
        switch (facing) {

            case 0:
                game.ballPosX += 2;
                break;
            case 1:
                game.ballPosX += 2;
                break;
            case 2:
                game.ballPosY -= 2;
                break;
            case 3:
                game.ballPosX -= 2;
                break;
            case 5:

                game.ballPosX += 2;
                break;
            case 6:

                game.ballPosY++;
                break;
            case 7:
                game.ballPosX--;
                break;
            default:
                break;
        }

        // The camera follows the holder at its own speed, matching the pinned ball.
        game.cameraX += velX * speed;
        game.cameraY += velY * speed;
    }

    /**
     * Repositions enemies for the current placement mode while waiting to spawn.
     */
    private void placeForStoppage() {

        // Each value of matchPhase lays out a stoppage: 1 throw-ins, 2 goal kicks, 3 corners, 4, 5
        // and 9 the kick-off layout, and 7 the celebration. Other phases leave units where they
        // are.
        switch (game.matchPhase) {
            case 1:
                resetMotion();

                if (game.homeThrowIn) {

                    // touchlineSide below 3 puts the receiving unit 72 px to the right of the ball
                    // and otherwise 72 px to the left. The thrower (controlType 0) stands 8 px
                    // beyond the ball facing inward.
                    if (game.touchlineSide < 3) {
                        offsetX = 72;
                    } else {
                        offsetX = -72;
                    }

                    switch (controlType) {
                        case 0:
                            animFrame = 14;
                            if (game.touchlineSide < 3) {
                                facing = 0;
                            } else {
                                facing = 4;
                            }

                            posX = game.ballPosX;
                            posY = (short) (game.ballPosY + 8);
                            break;
                        case 1:

                            if (index == 4) {

                                posX = (short) (game.ballPosX + offsetX);
                                posY = game.ballPosY;
                            } else {
                                posX = Game.zoneTable[index * 3];
                                posY = (short) (Game.zoneTable[index * 3 + 2] + ((370 - game.ballPosY) / 10));
                            }
                            break;
                        case 2:
                            posX = Game.zoneTable[index * 3];
                            posY = (short) (Game.zoneTable[index * 3 + 1] + ((game.ballPosY - 370) / 10));
                            break;
                    }
                } else if (game.awayThrowIn) {

                    // stepDy is borrowed as the thrower's index: 17 on a low touchlineSide and 14
                    // otherwise. Index 16 receives. The ball driver overwrites stepDy on the next
                    // move tick.
                    if (game.touchlineSide < 3) {
                        offsetX = 45;
                        stepDy = 17;
                    } else {
                        offsetX = -45;
                        stepDy = 14;
                    }

                    switch (controlType) {
                        case 0:
                        case 1:
                            posX = Game.zoneTable[index * 3];
                            posY = (short) (Game.zoneTable[index * 3 + 1] + ((game.ballPosY - 370) / 10));
                            break;
                        case 2:
                            if (index == 16) {
                                posX = (short) (game.ballPosX + offsetX);
                                posY = game.ballPosY;
                            } else if (index == stepDy) {
                                animFrame = 14;
                                if (game.touchlineSide < 3) {
                                    facing = 0;
                                } else {
                                    facing = 4;
                                }
                                posX = game.ballPosX;
                                posY = (short) (game.ballPosY + 5);
                            } else {
                                posX = Game.zoneTable[index * 3];
                                posY = (short) (Game.zoneTable[index * 3 + 2] + ((370 - game.ballPosY) / 10));
                            }
                            break;
                    }
                }
                break;
            case 2:
                // On a goal kick the kicking side's index 21 or 10 takes a fixed spot, and
                // everyone else returns to their first zone spot.
                if (game.awayGoalKick) {
                    if (index == 21) {
                        posX = 124;
                        posY = 40;
                    } else {
                        posX = Game.zoneTable[index * 3];
                        posY = Game.zoneTable[index * 3 + 1];
                    }
                } else {
                    if (index == 10) {
                        posX = 210;
                        posY = 670;
                    } else {
                        posX = Game.zoneTable[index * 3];
                        posY = Game.zoneTable[index * 3 + 1];
                    }
                }
                break;
            case 3:
                // On an away corner, index 15 takes it from a flag at y 687, with x 18 or 322 set
                // by cornerFlagSide. The listed indices take fixed box spots, and the rest use
                // their second zone y.
                if (game.awayCorner) {
                    if (index < 11) {
                        switch (index) {
                            case 3:
                                posX = 120;
                                posY = 605;
                                break;
                            case 6:
                                posX = 220;
                                posY = 605;
                                break;
                            case 7:
                                posX = 85;
                                posY = 645;
                                break;
                            case 8:
                                posX = 170;
                                posY = 633;
                                break;
                            case 9:
                                posX = 255;
                                posY = 645;
                                break;
                            default:

                                posX = Game.zoneTable[index * 3];
                                posY = Game.zoneTable[index * 3 + 1];
                                break;
                        }
                    } else {
                        if (index == 15) {

                            posY = 687;
                            if (game.cornerFlagSide == 0) {

                                facing = 1;
                                posX = 18;
                            } else {

                                facing = 3;
                                posX = 322;
                            }
                        } else {
                            switch (index) {
                                case 11:
                                    posX = 240;
                                    posY = 625;
                                    break;
                                case 12:
                                    posX = 160;
                                    posY = 615;
                                    break;
                                case 13:
                                    posX = 100;
                                    posY = 625;
                                    break;
                                case 14:
                                    posX = 220;
                                    posY = 580;
                                    break;
                                case 17:
                                    posX = 170;
                                    posY = 580;
                                    break;
                                default:

                                    posX = Game.zoneTable[index * 3];
                                    posY = Game.zoneTable[index * 3 + 2];
                                    break;
                            }
                        }
                    }
                } else {
                    // In the other branch index 11 is not above 11, so it falls to the else switch
                    // and takes its second zone y.
                    if (index > 11) {
                        switch (index) {
                            case 16:
                                posX = 120;
                                posY = 115;
                                break;
                            case 17:
                                posX = 220;
                                posY = 115;
                                break;
                            case 18:
                                posX = 255;
                                posY = 75;
                                break;
                            case 19:
                                posX = 170;
                                posY = 87;
                                break;
                            case 20:
                                posX = 85;
                                posY = 75;
                                break;
                            default:
                                posX = Game.zoneTable[index * 3];
                                posY = Game.zoneTable[index * 3 + 1];
                                break;
                        }

                    } else {
                        // The home corner taker is index 4, on a flag at y 33 facing into the
                        // field.
                        if (index == 4) {

                            posY = 33;

                            if (game.cornerFlagSide == 0) {
                                facing = 7;
                                posX = 18;
                            } else {

                                facing = 5;
                                posX = 322;
                            }
                        } else {
                            switch (index) {
                                case 0:
                                    posX = 100;
                                    posY = 95;
                                    break;
                                case 1:
                                    posX = 160;
                                    posY = 105;
                                    break;
                                case 2:
                                    posX = 240;
                                    posY = 95;
                                    break;
                                case 3:
                                    posX = 170;
                                    posY = 140;
                                    break;
                                case 6:
                                    posX = 220;
                                    posY = 140;
                                    break;
                                default:

                                    posX = Game.zoneTable[index * 3];
                                    posY = Game.zoneTable[index * 3 + 2];
                                    break;
                            }
                        }
                    }
                }
                break;
            case 4:
            case 5:
            case 9:
                // Units return to their zone spots only when no goal, throw-in, goal kick, corner,
                // half-time, full-time or fireQueued flag is set.
                animFrame = 2;

                if (!game.homeGoalScored && !game.awayGoalScored && !game.homeThrowIn) {
                    if (!game.awayThrowIn && !game.homeGoalKick && !game.awayGoalKick) {
                        if (!game.homeCorner && !game.awayCorner && !game.isHalfTime) {
                            if (!game.fireQueued && !game.isFullTime) {
                                posX = Game.zoneTable[index * 3];
                                posY = Game.zoneTable[index * 3 + 1];
                            }

                        }
                    }
                }
                // Home kick-off puts units 0 and 1 facing each other across the centre at y 354.
                // Units 2 and 4 move 35 px further along y, and second-side units 11, 12, 13 and
                // 15 move 50 or 130 px the other way.
                if (game.homeKickingOff) {
                    if (index == 0) {
                        posX = 160;
                        posY = 354;
                        facing = 0;
                    } else if (index == 1) {
                        posX = 195;
                        posY = 354;
                        facing = 4;
                    } else if (index < 11) {
                        facing = 2;
                    } else {
                        facing = 6;
                    }

                    if (index == 2 || index == 4) {
                        posY = Game.zoneTable[index * 3 + 1] + 35;
                    } else if (index == 12) {
                        posY = Game.zoneTable[index * 3 + 1] - 130;
                    } else if (index == 11 || index == 13 || index == 15) {
                        posY = Game.zoneTable[index * 3 + 1] - 50;
                    }
                } else if (game.awayKickingOff) {

                    // Away kick-off gives unit 11 the ball at the centre and shifts units on both
                    // sides to mirror the home layout.
                    if (index == 11) {
                        hasBall = true;
                        posX = 180;
                        posY = 354;
                        facing = 4;
                    } else if (index == 12) {
                        posX = 145;
                        posY = 354;
                        facing = 0;
                    } else if (index < 11) {
                        facing = 2;
                    } else {
                        facing = 6;
                    }

                    if (index == 13 || index == 15) {
                        posY = Game.zoneTable[index * 3 + 1] - 35;
                    } else if (index == 1) {
                        posX = Game.zoneTable[index * 3] - 40;
                        posY = Game.zoneTable[index * 3 + 1] + 130;
                    } else if (index == 0 || index == 2 || index == 4) {
                        posY = Game.zoneTable[index * 3 + 1] + 50;
                    }
                }
                break;
            case 7:
                // The winning side's outfield units wander: a new target is rolled every 50 ticks
                // for the first side and every 40 for the second. They cycle frames 14, 15 and 16
                // by tickCount % 8, while everyone else stands on frame 0 or 2 by index parity.
                if (game.homeGoals > game.awayGoals) {

                    if (index < 10) {
                        if (tickCount % 50 == 0) {
                            if (Math.abs(random.nextInt() % 2) == 0) {
                                // moveToward runs only on roll ticks, so the velocity chosen then
                                // persists until the next roll.
                                moveToward(100 + 20 * index, 100);
                            } else {
                                moveToward(250 - 20 * index, 600);
                            }
                        }

                        if (tickCount % 8 < 2) {
                            animFrame = 14;
                        } else if (tickCount % 8 > 3 && tickCount % 8 < 6) {
                            animFrame = 16;
                        } else {
                            animFrame = 15;
                        }
                    } else {
                        resetMotion();

                        if (index % 2 == 0) {
                            animFrame = 0;
                        } else {
                            animFrame = 2;
                        }
                    }

                } else if (game.homeGoals < game.awayGoals) {

                    if (index >= 11 && index < 21) {
                        if (tickCount % 40 == 0) {
                            if (Math.abs(random.nextInt() % 2) == 0) {
                                moveToward(100 + 20 * (index - 11), 100);
                            } else {
                                moveToward(250 - 20 * (index - 11), 600);
                            }
                        }

                        if (tickCount % 8 < 2) {
                            animFrame = 14;
                        } else if (tickCount % 8 > 3 && tickCount % 8 < 6) {
                            animFrame = 16;
                        } else {
                            animFrame = 15;
                        }
                    } else {
                        resetMotion();

                        if (index % 2 == 0) {
                            animFrame = 0;
                        } else {
                            animFrame = 2;
                        }
                    }

                } else {
                    resetMotion();

                    if (index % 2 == 0) {
                        animFrame = 0;
                    } else {
                        animFrame = 2;
                    }
                }

                // Celebration moves at maxSpeed directly, without the speed ramp.
                posX += velX * maxSpeed;
                posY += velY * maxSpeed;
                break;
        }
    }

    /**
     * Stops the enemy's movement vector immediately.
     */
    public final void resetMotion() {
        // Clearing idle and idleTicks here means any stop also restarts the idle count.
        velX = 0;
        velY = 0;
        idleTicks = 0;
        idle = false;
    }

    /**
     * Sets the velocity toward a target point, honouring the retarget and move delays.
     */
    private void moveToward(int targetX, int targetY) {

        // For the active unit a nonzero retargetTimer freezes it. Starting from 1, calls return
        // while the timer climbs to 14, and on the call that reaches 15 the timer resets and
        // steering resumes.
        if (game.activeIndex == this.index) {
            if (retargetTimer != 0) {
                velX = 0;
                velY = 0;
                retargetTimer++;
                if (retargetTimer >= 15) {
                    retargetTimer = 0;
                } else {
                    return;
                }
            }
        }

        // A 3 px dead band on each axis: at posX 100, target 102 gives velX 0 and target 110 gives
        // 1.
        if (moveDelay == 0) {
            if (posX < targetX - 3) {
                velX = 1;
            } else if (posX > targetX + 3) {
                velX = -1;
            } else {
                velX = 0;
            }

            if (posY < targetY - 3) {
                velY = 1;
            } else if (posY > targetY + 3) {
                velY = -1;
            } else {
                velY = 0;
            }
        } else {
            moveDelay++;
            if (moveDelay == 3) {
                moveDelay = 0;
            }
        }
    }

    /**
     * Heads for a fixed point depending on the ball, or for a periodically
     * re-rolled aim point for the second team.
     */
    private void makeForwardRun() {
        // The first side runs to a fixed point chosen by the ball's x band. A ball left of 125
        // sends the runner to (195, 110), one right of 210 to (140, 110), and anything else to
        // (115, 120).
        if (index < 11) {
            if (game.ballPosX < 125) {
                moveToward(195, 110);
            } else if (game.ballPosX > 210) {
                moveToward(140, 110);
            } else {
                moveToward(115, 120);
            }
        } else {
            // The second team re-rolls its aim point every 15 ticks. Role 0 only sets aimX for
            // indices 11 to 13.
            if (tickCount % 15 == 0) {
                switch (role) {
                    case 0:
                        // aimY lands on 570 to 610 in steps of 10. aimX is 200..230 for index 11,
                        // 160..190 for 12 and 120..150 for 13, and other role 0 indices keep their
                        // previous aimX.
                        aimY = 610 - 10 * Math.abs(random.nextInt() % 5);
                        if (index == 11) {
                            aimX = 200 + 10 * Math.abs(random.nextInt() % 4);
                            break;
                        }
                        if (index == 12) {
                            aimX = 160 + 10 * Math.abs(random.nextInt() % 4);
                            break;
                        }
                        if (index == 13) {
                            aimX = 120 + 10 * Math.abs(random.nextInt() % 4);
                        }
                        break;
                    case 1:
                        // Role 1 aims at x 130..200 and y 510..540. Role 2 keeps whatever aim
                        // point it already has.
                        aimX = 130 + 10 * Math.abs(random.nextInt() % 8);
                        aimY = 540 - 10 * Math.abs(random.nextInt() % 4);
                        break;
                    default:
                        break;
                }
            }
            moveToward(aimX, aimY);
        }
    }

    /**
     * Drifts sideways toward the spawn column while moving forward.
     */
    private void dribbleForward() {
        // velY is always 1, so every dribble advances down the screen. Indices 11 and 13 steer to
        // their column only before y 585, pick a random side from 585 to 589, and keep their last
        // velX from 590 on.
        if (index != 11 && index != 13) {
            if (posX < Game.zoneTable[index * 3] - 5) {
                velX = 1;
            } else if (posX > Game.zoneTable[index * 3] + 5) {
                velX = -1;
            } else {
                velX = 0;
            }
        } else if (posY < 585) {
            if (posX < Game.zoneTable[index * 3] - 5) {
                velX = 1;
            } else if (posX > Game.zoneTable[index * 3] + 5) {
                velX = -1;
            } else {
                velX = 0;
            }
        } else if (posY < 590) {
            if (Math.abs(random.nextInt() % 2) == 0) {
                velX = 1;
            } else {
                velX = -1;
            }
        }
        velY = 1;
    }

    /**
     * Either rolls for a strafe attempt or moves to a point near the targeted enemy.
     */
    private void closeDownCarrier() {
        // When the ball is held, the chance of a strafe shrinks as homePossessionTicks grows: 1/2, then
        // 1/10, 1/20, 1/70, and none from 100 on.
        if (!game.ballLoose && (!game.canMove || Game.isFrozen)) {
            if (homePossessionTicks < 10 && Math.abs(random.nextInt() % 2) == 0) {
                aiState = 9;
            } else if (homePossessionTicks < 25 && Math.abs(random.nextInt() % 10) == 0) {
                aiState = 9;
            } else if (homePossessionTicks < 50 && Math.abs(random.nextInt() % 20) == 0) {
                aiState = 9;
            } else if (homePossessionTicks < 100 && Math.abs(random.nextInt() % 70) == 0) {
                aiState = 9;
            }
        } else {
            // Early in a possession (20 ticks or less) with the carrier level with or beyond this
            // unit, the unit holds its spot. Otherwise it aims 15 px above the carrier and 10 px
            // toward itself, so a carrier at x 150 and a unit at x 170 give a pressX of 160.
            if (homePossessionTicks <= 20 && Game.players[game.activeIndex].posY >= posY) {
                targetY = posY;
                pressX = posX;
            } else {
                targetY = Game.players[game.activeIndex].posY - 15;
                pressX = Game.players[game.activeIndex].posX > posX
                        ? Game.players[game.activeIndex].posX - 10
                        : Game.players[game.activeIndex].posX + 10;
            }
            // The ball itself is only chased when it is loose and in range, or when control is
            // suspended and it is in range.
            if (!game.ballLoose && game.canMove || !inRange) {
                moveToward(pressX, targetY);
            } else {
                moveToward(game.ballPosX, game.ballPosY);
            }
        }
    }

    /**
     * Follows the ball vertically while holding the spawn column.
     */
    private void followBallVertically() {

        // A 10 px dead band on both axes: the unit follows the ball's y and keeps within 10 px of
        // its zone x.
        if (game.ballPosY < posY - 10) {
            velY = -1;
        } else if (game.ballPosY > posY + 10) {
            velY = 1;
        } else {
            velY = 0;
        }
        if (posX < Game.zoneTable[index * 3] - 10) {
            velX = 1;
        } else if (posX > Game.zoneTable[index * 3] + 10) {
            velX = -1;

        } else {
            velX = 0;
        }
    }

    /**
     * Moves toward the ball and strikes once close enough.
     */
    private void chaseAndTackle() {
        scratchX = game.ballPosX - posX;
        scratchY = game.ballPosY - posY;
        // Game.sqrt takes the squared distance, so 6 and 14 here are in the same units as the
        // pixel offsets.
        distance = Game.sqrt(scratchX * scratchX + scratchY * scratchY);

        moveToward(game.ballPosX, game.ballPosY);
        // The tackle lands at a distance below 6 with a low ball and no contact cooldown.
        if (distance < 6) {

            if (game.ballHeight <= 4 && game.contactCooldown == 0) {
                takeBall();
                // Setting contactCooldown stops a second contact in the same window.
                game.contactCooldown = 1;
            }
        }
    }

    /**
     * Closes in on the ball, then leaps for a few frames and may strike.
     */
    private void slideTackle() {
        scratchX = game.ballPosX - posX;
        scratchY = game.ballPosY - posY;
        distance = Game.sqrt(scratchX * scratchX + scratchY * scratchY);

        // The approach steers at the ball, and the slide starts once within 14. After that
        // moveToward is not called, so the velocity stays fixed for the whole slide.
        if (slideTimer == 0) {
            moveToward(game.ballPosX, game.ballPosY);
            if (distance < 14) {
                sliding = true;
                this.animFrame = 13;
                slideTimer = 1;
            }
        } else {

            // Contact is tested on slideTimer values 2 to 6 only, and only when slideWinsBall is
            // set.
            slideTimer++;
            if (slideWinsBall) {
                if (distance < 7) {
                    if (game.ballHeight <= 4 && game.contactCooldown == 0) {
                        takeBall();
                        game.contactCooldown = 1;
                    }
                }
            }
            // The leap lasts 7 frames. Afterwards the role's burst count is cleared based on index
            // range: 11–13, 14–17, or 18–20.
            if (slideTimer == 7) {
                slideTimer = 0;
                sliding = false;
                this.animFrame = 2;
                aiState = 0; // scan

                if (index >= 11 && index <= 13) {
                    game.awayBurstCount0 = 0;
                } else if (index >= 14 && index <= 17) {
                    game.awayBurstCount1 = 0;
                } else if (index >= 18 && index <= 20) {
                    game.awayBurstCount2 = 0;
                }
            }
        }
    }

    /**
     * Takes over or contests the ball and resets the shared attack state.
     */
    private void takeBall() {

        // While isAwayPass is set, units other than 10 and 21 may not take the ball unless they are
        // sliding.
        if (index != 10 && index != 21 && game.isAwayPass && !sliding) {
            return;
        }
        // There are three cases. A second-side taker wins the ball from the home side. A
        // first-side taker claims the ball. A second-side taker without home possession is refused
        // on the first two ticks of an away pass, and also when no away pass is running and the
        // ball is not loose. A first-side taker while the home side holds the ball skips the
        // middle block and only runs the common reset below.
        if (game.homeHasBall) {
            if (index > 10) {
                game.homeHasBall = false;
                // flashTimer is 0 on difficulty above 1 and 10 on difficulty 1.
                if (Game.difficulty > 1) {
                    game.flashTimer = 0;
                } else {
                    game.flashTimer = 10;
                }
                game.awayCarrierIndex = index;
                for (byte idx = 0; idx < 22; idx++) {
                    Game.players[idx].aiState = 0; // idle
                    Game.players[idx].hasBall = false;
                    // autoChase is static, so setting it inside the loop only sets it once.
                    autoChase = true;
                }
                // When the ball was held, the previous carrier is dazed. If unit 21 took it, the
                // carrier is instead pushed 15 px down.
                if (!game.ballLoose) {
                    Game.players[game.activeIndex].dazedTimer = 0;
                    if (index == 21) {
                        Game.players[game.activeIndex].posY += 15;
                    } else {
                        Game.players[game.activeIndex].aiState = 7; // dazed after losing the ball
                    }
                }
            }
        } else if (index < 11) {
            // A first-side taker becomes the active unit and faces up. Any second-side unit that
            // held the ball is dazed.
            game.homeHasBall = true;
            velX = 0;

            velY = -1;
            facing = 2;

            if (index == 10) {
                holdTimer = 0;

            }
            game.activeIndex = index;

            for (byte idx = 0; idx < 22; idx++) {
                Game.players[idx].aiState = 0; // idle

                if (idx > 10 && Game.players[idx].hasBall) {
                    Game.players[idx].dazedTimer = 0;
                    Game.players[idx].aiState = 7; // dazed after losing the ball
                    if (index == 10) {
                        // activeIndex was just set to this index, so this moves the taker itself
                        // back by 15 for each interrupted attacker.
                        Game.players[game.activeIndex].posY -= 15;
                    }
                }
                Game.players[idx].hasBall = false;
            }
        } else {
            if (game.isAwayPass && modeTick < 2) {
                return;
            }
            if (!game.isAwayPass && !game.ballLoose) {
                return;
            }
        }

        // Common ending: the game's flags and counters are reset, the ball-move statics are zeroed
        // as at a pickup, and the taker becomes the holder in recover.
        game.resetFlags();
        game.resetCounters();
        deltaX = 0;
        deltaY = 0;
        duration = 4;
        ballSpeed = 0;
        modeTick = 0;
        hasBall = true;
        aiState = 5; // recover

        if (index == 10) {
            game.activeIndex = index;
            // When unit 10 takes the ball, units 0 to 9 switch to controlType 1 and unit 10 becomes
            // controlType 0, the directly controlled path.
            for (byte idx = 0; idx < 11; idx++) {
                Game.players[idx].controlType = 1;
            }
            Game.players[10].controlType = 0;
        } else if (index != 21 && !Game.isFrozen) {
            moving = true;
        }
    }
}
