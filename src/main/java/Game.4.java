/*
 * Runs a round-based kick contest and the ball-passing logic of a field game on a full-screen
 * canvas. tickGame advances the contest each frame through screen values 0 and 1 (a turn in play),
 * 2 and 3 (the two outcome animations) and 4 (finished). resetTurn alternates turns between the
 * player and the CPU, and keyReleased turns a released key into the player's pick. The field
 * helpers first choose a receiver (scanTargets, isClearPath, chooseTarget) and then load the
 * shared static motion fields of Enemy (vx, vy, duration, moveMode, power) for the ball to follow.
 * All of them share the static players array and random generator, and they measure distances with
 * the integer sqrt.
 */
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.media.PlayerListener;

public class Game extends FullCanvas implements Runnable, PlayerListener {
    boolean enabled;

    /**
     * Shared by every instance; the code below draws picks and receivers from it with
     * Math.abs(nextInt() % n), which always yields 0 to n-1.
     */
    static Random random = null;
    /**
     * Indexed by player number: the helpers treat 0 to 9 as one group, skip 10 in most scans, and
     * use 11 to 20 as the other group.
     */
    static Enemy[] players = null;
    long startMillis = 0;
    int moveDirX, moveDirY, keyFlags, nextValue;
    boolean paused, waiting = false;
    long pollMillis;
    int sideFlag, phase, spinCount, scoreA = 0, cooldown = 0;
    static int difficulty = 1;
    /**
     * screen drives tickGame: 0 or 1 is a turn in play (1 when the CPU kicks), 2 and 3 are the two
     * outcome animations, and 4 ends the contest.
     */
    byte gameMode, subState, screen, teamSize;
    int selectedIndex;
    static int frameCounter;
    int outValue = 0, lastKey = 0;
    boolean isUnique;

    static byte[] pickPixels;
    static byte pixelCount;
    static byte[] polyPoints;

    int avgX1, avgY1, avgX2;

    static byte baseValue;
    static byte altBase;
    static byte spare;

    static int matchLength = 180;
    static int fieldHeight;

    int tick, activeIndex, lastHit, cameraY, ballFrame, ballY2, shotPhase, ballHeight;
    boolean active, aiming, ballsMoving, hurt, crashed, finished, foul, cueInHand, isPaused;
    int health, hitCount, homeShots, awayShots, slotCount;
    boolean attackFlag, isSafe;
    static boolean isFrozen = false;
    int powerLevel, bobOffset, sumA, sumB, dirSumX, lives, keys, hurtDirection, angleSum, shotTotal,
            stepCount, waitCount, resetSum, hitTotal;
    boolean hasTarget;
    int newSelection, rightTarget, leftTarget, consecutiveHits, bestDist2, attackTimer, dotPercent,
            dirX, dirY, dxScratch, dyScratch, drawX, dirIdx, distScratch, nearestDist, candidateDist, maxX,
            crossTerm, slopeA, slopeB;
    long lastSecondMillis;
    int scanLimit;
    static int flashMode = 0, flashStep = 0;

    /**
     * One entry per round, written at roundCounters[0]: 2 when a turn ends on screen 3 and 1 when
     * it ends on screen 2.
     */
    byte[] finishChars = new byte[10];
    /**
     * Index 0 is the current round and is bumped by every resetTurn; index 1 counts screen-2
     * outcomes on the player's turns and index 2 counts them on the CPU's turns.
     */
    byte[] roundCounters = new byte[3];

    int eventCounter;
    int ballX, ballY;
    int ballX2_offset, ballY2_offset;

    boolean scored, keyReady;
    byte spriteFrame, ballDirection, blinkFrame, passPhase, actionSlot, pressTimer, coachState;
    short pressedKey;
    boolean isConfirmed, isCpuControl, isKickReady;

    /**
     * Eight (dx, dy) unit steps, one pair per facing, read at facing*2 and facing*2+1; facing 0 is
     * (1,0), facing 2 is (0,-1) and facing 6 is (0,1).
     */
    byte[] moveDirections = {1, 0, 1, -1, 0, -1, -1, -1, -1, 0, -1, 1, 0, 1, 1, 1};
    int distSq;

    /**
     * Hands the turn to the other side and restores the start positions of a turn. pressTimer
     * restarts at 30 and keyReady is cleared, so a pick is possible only once tickGame sees the
     * timer reach 20; roundCounters[0] moves on to the next slot of finishChars.
     */
    private void resetTurn() {

        if (isCpuControl) {
            isCpuControl = false;
            screen = 0;
        } else {
            isCpuControl = true;
            screen = 1;
        }
        passPhase = 0;
        isKickReady = false;
        keyReady = false;

        ballFrame = 86;
        ballY2 = 140;
        ballHeight = 0;
        ballX2_offset = 57;
        ballY2_offset = 98;

        scored = false;
        spriteFrame = 0;
        ballDirection = 0;

        pressedKey = 0;
        actionSlot = 5;
        pressTimer = 30;
        powerLevel = 0;
        roundCounters[0]++;
    }

    /**
     * Advances the contest by one frame and relies on resetTurn having set up the turn. Any
     * exception is swallowed, which also skips the blink counter and updateTimers for that frame.
     */
    private void tickGame() {

        try {

            // A turn in play: count down, animate the run-up and, once a pick is confirmed, move
            // the ball over coachState steps and then settle the outcome.
            if (screen < 2) {
                pressTimer--;

                // The only place keyReady turns on, ten ticks after resetTurn's 30.
                if (pressTimer == 20) {
                    keyReady = true;
                    playSound(4);
                }

                if (keyReady) {
                    if (ballDirection < 1) {
                        ballDirection++;
                    }
                }

                // Slots 1 to 6 form two rows of three. Slots below 4 move ballY up by 3 per tick;
                // slot%3 of 1 moves ballX left by 6 and of 0 right by 6, while slots 2 and 5 keep
                // ballX. For example, slot 4 drifts 6 left per tick and does not rise.
                if (isConfirmed && passPhase > 0) {
                    if (actionSlot < 4) {
                        ballY -= 3;
                    }

                    if (actionSlot % 3 == 1) {
                        ballX -= 6;
                    } else if (actionSlot % 3 == 0) {
                        ballX += 6;
                    }

                    // Picks a two-frame pose for each slot, switching at a passPhase that depends
                    // on the slot (6, 3 or 1).
                    switch (actionSlot) {
                        case 1:
                            if (passPhase <= 6) {
                                ballDirection = 8;
                            } else {
                                ballDirection = 9;
                            }
                            break;
                        case 2:
                        case 5:
                            if (passPhase <= 3) {
                                ballDirection = 2;
                            } else {
                                ballDirection = 3;
                            }
                            break;
                        case 3:
                            if (passPhase <= 6) {
                                ballDirection = 4;
                            } else {
                                ballDirection = 5;
                            }
                            break;
                        case 4:
                            if (passPhase <= 1) {
                                ballDirection = 8;
                            } else {
                                ballDirection = 9;
                            }
                            break;
                        case 6:
                            if (passPhase <= 1) {
                                ballDirection = 4;
                            } else {
                                ballDirection = 5;
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (paused) {
                    if (spriteFrame < 2) {
                        spriteFrame++;
                    }
                }

                // Four run-up frames nudge the offsets by one each; the fourth sets scored, which
                // gates the ball flight below.
                if (isConfirmed && !scored) {
                    if (spriteFrame < 4) {
                        ballX2_offset++;
                        ballY2_offset--;
                        spriteFrame++;
                        if (spriteFrame == 4) {
                            playSound(3);
                            scored = true;
                        }
                    }
                }

                // Until a pick is confirmed the ball is held at its rest point.
                if (!isConfirmed) {
                    ballX = 87;
                    ballY = 75;
                }

                // On the CPU's turn the pick is made when the timer runs out: a random pressedKey
                // from 1 to 6 and a random powerLevel from 0 to 5. A powerLevel below 3 gives a
                // 6-step flight and otherwise a 4-step one.
                if (isCpuControl && pressTimer == 0) {
                    pressedKey = (byte) (Math.abs(random.nextInt() % 6) + 1);////kicken
                    isConfirmed = true;
                    passPhase = 0;
                    powerLevel = (byte) Math.abs(random.nextInt() % 6);

                    if (powerLevel < 3) {
                        coachState = 6;
                    } else {
                        coachState = 4;
                    }

                }

                // Flight: each tick moves ballFrame 48/coachState sideways and ballY2 up by
                // 72/coachState for the top row (pressedKey below 4) or 44/coachState otherwise.
                // With coachState 4 from 86 and 140, key 1 ends after four steps at 38 and 68;
                // with coachState 6, key 4 lowers ballY2 by 7 per step to 98.
                if (isConfirmed && scored && passPhase < coachState) {
                    if (spriteFrame < 7) {
                        spriteFrame++;
                    }
                    // Reached only on 6-step flights, since passPhase stays below coachState.
                    if (passPhase == 5) { //bei pos 5 da absprung
                        ballHeight = 1;
                    }
                    // On the last step of a 4-step flight not aimed at slot 5, a coin flip can
                    // snap the ball to a fixed side and height and set isKickReady. The early
                    // return skips the passPhase increment and the end-of-frame work, so this step
                    // is tried again on the next tick.
                    if (pressedKey != 5 && passPhase == coachState - 1
                            && powerLevel >= 3 && Math.abs(random.nextInt() % 2) == 0) {
                        if (pressedKey % 3 == 1) {
                            ballFrame = 28;
                        } else if (pressedKey % 3 == 0) {
                            ballFrame = 145;
                        }

                        if (pressedKey < 4) {
                            ballY2 = 64;
                        } else {
                            ballY2 = 91;
                        }
                        isKickReady = true;
                        return;
                    }

                    if (pressedKey % 3 == 1) {
                        ballFrame -= 48 / coachState;
                    } else if (pressedKey % 3 == 0) {
                        ballFrame += 48 / coachState;
                    }

                    if (pressedKey < 4) {
                        ballY2 -= 72 / coachState;
                    } else {
                        ballY2 -= 44 / coachState;
                    }

                    passPhase++;
                } else if (passPhase == coachState) {
                    // Start time for the outcome timings read in the screen 2 and 3 branch.
                    lastSecondMillis = System.currentTimeMillis();
                    if (isKickReady || (actionSlot == pressedKey && (coachState == 6 || actionSlot == 5))) {
                        if (isKickReady) {
                            playSound(7);
                        } else {
                            playSound(2);
                        }

                        ballY = 75;
                        finishChars[roundCounters[0]] = 2;
                        screen = 3;
                    } else {
                        ballY = 75;
                        finishChars[roundCounters[0]] = 1;
                        if (!isCpuControl) {
                            roundCounters[1]++;
                        } else {
                            roundCounters[2]++;
                        }
                        screen = 2;
                    }
                    isConfirmed = false;
                    passPhase++;
                }

                // Eases drawX down by 5 per tick until it is no longer above 71.
                if (drawX > 71) {
                    drawX -= 5;
                }

                // While paused, powerLevel builds up to 5; keyReleased reads it later to choose a
                // 4- or 6-step flight.
                if (paused) {
                    if (powerLevel < 5) {
                        powerLevel++;
                    }
                }

            } else if (screen < 4) {

                // Outcome animations: screen 2 lowers the ball until ballY2 is at least 89, and
                // screen 3 carries it on in its flight direction by 12 per tick.
                if (screen == 2) {
                    if (ballY2 < 89) {
                        ballY2 += 10;
                    }
                    spriteFrame = 8;
                } else if (screen == 3) {

                    if (pressedKey < 4) {
                        ballY2 -= 12;
                    }

                    if (pressedKey % 3 == 1) {
                        ballFrame -= 12;
                    } else if (pressedKey % 3 == 0) {
                        ballFrame += 12;
                    }

                    spriteFrame = 9;
                }

                // Slots in the right column use poses 6 and 7 and the rest use 10 and 11,
                // switching 500 ms after the outcome.
                if (actionSlot % 3 == 0) {
                    if (System.currentTimeMillis() < lastSecondMillis + 500) {
                        ballDirection = 6;
                    } else {
                        ballDirection = 7;
                    }
                } else {
                    if (System.currentTimeMillis() < lastSecondMillis + 500) {
                        ballDirection = 10;
                    } else {
                        ballDirection = 11;
                    }
                }

                // Sets the flash on every frame that falls 650 to 750 ms after the outcome.
                if (System.currentTimeMillis() > lastSecondMillis + 650
                        && System.currentTimeMillis() < lastSecondMillis + 750) {
                    flashStep = 0;
                    flashMode = 1;
                }

                // One second after the outcome the next turn begins; eventCounter cycles from 0 to
                // 10 once per CPU turn.
                if (System.currentTimeMillis() > lastSecondMillis + 1000) {
                    if (isCpuControl) {
                        eventCounter++;
                        eventCounter %= 11;
                    }
                    resetTurn();
                    // After the tenth round, unequal tallies end the contest. A tie shifts
                    // finishChars left by two slots and rewinds the round to 8, so two more turns
                    // are played before the check repeats.
                    if (roundCounters[0] == 10) {
                        if (roundCounters[1] != roundCounters[2]) {
                            screen = 4;
                        } else {
                            for (byte b = 0; b < 4; b++) {
                                finishChars[b * 2] = finishChars[(b + 1) * 2];
                                finishChars[(b * 2) + 1] = finishChars[((b + 1) * 2) + 1];
                            }
                            roundCounters[0] = 8;
                        }
                    }
                }

            } else if (screen == 4) {
            }

            // Cycles from 0 to 15, one step per frame.
            blinkFrame++;
            if (blinkFrame == 16) {
                blinkFrame = 0;
            }

            updateTimers();

        } catch (Exception e) {
        }
    }

    /**
     * Fills pickPixels with baseValue followed by 31 distinct random values from 0 to 31. Each
     * pick is retried until it differs from every earlier entry, baseValue included. With 32
     * candidates for 31 slots the loop always finishes, though the last picks may take many
     * retries.
     */
    private void buildPixelOrder() {
        initPalette();
        pixelCount = 1;
        pickPixels[0] = baseValue;
        for (byte idx = 1; idx < 32; idx++) {
            this.isUnique = false;
            while (!this.isUnique) {
                this.isUnique = true;
                pickPixels[idx] = (byte) Math.abs(random.nextInt() % 32);
                for (byte other = 0; other < idx; other++) {
                    if (pickPixels[other] == pickPixels[idx]) {
                        this.isUnique = false;
                    }
                }
            }
        }
    }

    /**
     * Same scheme as buildPixelOrder, placing 15 distinct random values from 32 to 47 after
     * baseValue in polyPoints, with pixelCount set to 4 instead of 1.
     */
    private void buildPolyOrder() {
        initPalette();
        pixelCount = 4;
        polyPoints[0] = baseValue;
        for (byte idx = 1; idx < 16; idx++) {
            this.isUnique = false;
            while (!this.isUnique) {
                this.isUnique = true;
                polyPoints[idx] = (byte) (Math.abs(random.nextInt() % 16) + 32);
                for (byte other = 0; other < idx; other++) {
                    if (polyPoints[other] == polyPoints[idx]) {
                        this.isUnique = false;
                    }
                }
            }
        }
    }

    /**
     * Finds the nearest player inside a cone around the active player's facing: mode 0 wants a
     * cosine percentage above 80 and mode 1 one from 11 to 80. On success it sets hasTarget,
     * newSelection, bestDist2, and dirX/dirY as the offset to that player. Otherwise dirX/dirY
     * stay the facing step and newSelection stays activeIndex; aimBall consumes these.
     */
    private void scanTargets(int mode) {
        hasTarget = false;
        bestDist2 = 1000;
        dirIdx = players[activeIndex].facing;
        dirX = moveDirections[dirIdx * 2];
        dirY = moveDirections[(dirIdx * 2) + 1];
        // Game mode 2 scans players 0 to 10 (10 is still skipped); other modes scan only the first
        // teamSize players.
        if (gameMode == 2) {
            scanLimit = 11;
        } else {
            scanLimit = teamSize;
        }
        newSelection = activeIndex;
        for (byte idx = 0; idx < scanLimit; idx++) {
            if (idx == activeIndex || idx == 10) {
                continue;
            }
            dxScratch = (short) (players[idx].posX - players[activeIndex].posX);
            dyScratch = (short) (players[idx].posY - players[activeIndex].posY);
            nearestDist = sqrt(dxScratch * dxScratch + dyScratch * dyScratch);
            // bestDist2 shrinks only when a player is accepted, so a farther player never replaces
            // a nearer accepted one.
            if (nearestDist > bestDist2) {
                continue;
            }
            // Cosine of the angle as a percentage; the facing step has length sqrt(1) or sqrt(2),
            // both 1 with the integer sqrt. For example, facing 0 with a player 30 right and 10 up
            // gives a distance of sqrt(1000) = 31, so the percentage is 100*30/31 = 96 and mode 0
            // accepts that player.
            distScratch = sqrt(moveDirections[dirIdx * 2] * moveDirections[dirIdx * 2]
                    + moveDirections[(dirIdx * 2) + 1]
                    * moveDirections[(dirIdx * 2) + 1]) * nearestDist;
            if (distScratch != 0) {
                dotPercent = (short) (100 * (moveDirections[dirIdx * 2]
                        * dxScratch + moveDirections[(dirIdx * 2) + 1]
                        * dyScratch) / distScratch);
            }
            if (mode == 0 && dotPercent > 80) {
                hasTarget = true;
                bestDist2 = (short) nearestDist;
                dirX = dxScratch;
                dirY = dyScratch;
                newSelection = idx;
            } else if (mode == 1 && dotPercent <= 80 && dotPercent > 10) {
                hasTarget = true;
                bestDist2 = (short) nearestDist;
                dirX = dxScratch;
                dirY = dyScratch;
                newSelection = idx;
            }
        }
    }

    /**
     * Loads Enemy's motion from the last scanTargets result. With a target, the receiver turns to
     * facing 2 and the duration is the distance divided by 2 plus the shooter's variant/10, at
     * least 1: variant 60 gives a divisor of 8, so a distance of 80 gives 10. Without a target the
     * ball follows the facing step with a fixed duration of 7.
     */
    private void aimBall() {
        if (activeIndex != 10) {
            players[activeIndex].animFrame = 1;
        } else {
            players[activeIndex].animFrame = 12;
        }
        Enemy.vx = dirX;
        Enemy.vy = dirY;
        Enemy.dirIndex = 2 * players[activeIndex].facing;
        if (hasTarget) {
            players[newSelection].facing = 2;
            powerLevel = players[activeIndex].variant;
            int divisor = 10 - (8 - powerLevel / 10);
            nearestDist = sqrt((Enemy.vx * Enemy.vx) + (Enemy.vy * Enemy.vy));
            Enemy.duration = (byte) (nearestDist / divisor);
            if (Enemy.duration == 0) {
                Enemy.duration = 1;
            }
        } else {
            Enemy.duration = 7;
        }
        playSound(2);
    }

    /**
     * Starts a ball toward a random receiver from 14 to 20, aiming five stepY moves ahead of that
     * player, with power 10 and a duration of distance/10 (at least 1). The receiver also becomes
     * lastHit.
     */
    final void initKick(int target) {
        ballsMoving = true;
        active = true;
        Enemy.moveMode = 0;
        Enemy.modeTick = 0;
        Enemy.power = 10;
        // pick one of the receivers 14..20 at random
        int roll = Math.abs(random.nextInt() % 10);
        // Rolls 0, 1 and 2 give 18, 19 and 20; 3 to 4 give 14, 5 to 6 give 15, 7 to 8 give 16 and
        // 9 gives 17, so 14 to 16 are twice as likely as the others.
        if (roll == 0) {
            newSelection = 18;
        } else if (roll == 1) {
            newSelection = 19;
        } else if (roll == 2) {
            newSelection = 20;
        } else if (roll <= 4) {
            newSelection = 14;
        } else if (roll <= 6) {
            newSelection = 15;
        } else if (roll <= 8) {
            newSelection = 16;
        } else {
            newSelection = 17;
        }
        lastHit = newSelection;
        dxScratch = (short) (players[newSelection].posX - players[target].posX);
        dyScratch = (short) (players[newSelection].posY + 5 * players[newSelection].stepY - players[target].posY);
        Enemy.vx = dxScratch;
        Enemy.vy = dyScratch;
        Enemy.duration = (byte) (sqrt((Enemy.vx * Enemy.vx) + (Enemy.vy * Enemy.vy)) / 10);
        if (Enemy.duration == 0) {
            Enemy.duration = 1;
        }
        playSound(2);
    }

    /**
     * Finds the nearest player from 11 to 20 on the chosen side of idx (side 0: posY not greater
     * than its own; side 1: not smaller) and stores it as leftTarget or rightTarget for strike. It
     * returns false if any player from 0 to 9 is within 10 horizontally of the line through both,
     * or if side 1 is asked of a player that cannot retreat. Call it before strike with the same
     * side.
     */
    final boolean isClearPath(int idx, int side) {
        bestDist2 = 1000;
        if (side == 1 && !players[idx].canRetreat) {
            return false;
        }
        for (byte other = 11; other < 21; other++) {
            if (other == idx) {
                continue;
            }
            dxScratch = (short) (players[other].posX - players[idx].posX);
            dyScratch = (short) (players[other].posY - players[idx].posY);
            nearestDist = sqrt((dxScratch * dxScratch) + (dyScratch * dyScratch));
            if ((side == 0 && players[other].posY <= players[idx].posY)
                    || (side == 1 && players[other].posY >= players[idx].posY)) {
                if (nearestDist < bestDist2) {
                    bestDist2 = (short) nearestDist;
                    candidateDist = dxScratch;
                    maxX = dyScratch;
                    // Cross term of the two positions, which becomes the line's offset below.
                    crossTerm = (players[idx].posX * players[other].posY)
                            - (players[other].posX * players[idx].posY);
                    if (side == 1) {
                        rightTarget = other;
                    } else {
                        leftTarget = other;
                    }
                }
            }
        }

        // A target on the same row makes dy zero, so it is forced to 1 before the divisions.
        if (maxX == 0) {
            maxX = 1;
        }
        // The line is written as x = slopeA*y + slopeB, using integer division. For idx at
        // (50,100) and a target at (90,80): dx 40, dy -20, slopeA -2, and slopeB (50*80 -
        // 90*100)/-20 = 250, which gives x 50 at y 100 and x 90 at y 80.
        slopeA = candidateDist / maxX;
        slopeB = crossTerm / maxX;
        // Tests the whole line, not only the stretch between the two players, against players 0 to
        // 9.
        for (byte b = 0; b < 10; b++) {
            if (Math.abs((players[b].posY * slopeA) + slopeB - players[b].posX) < 10) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the ball from idx to the target that isClearPath chose for the same side, with power 8
     * and a duration of distance/10 (at least 1); the striker then loses canHit and its aiState
     * resets.
     */
    final void strike(int idx, int side) {
        if (side == 1) {
            Enemy.vx = (short) (players[rightTarget].posX - players[idx].posX);
            Enemy.vy = (short) (players[rightTarget].posY - players[idx].posY);
            newSelection = rightTarget;
        } else {
            Enemy.vx = (short) (players[leftTarget].posX - players[idx].posX);
            Enemy.vy = (short) (players[leftTarget].posY - players[idx].posY);
            newSelection = leftTarget;
        }

        players[idx].animFrame = 1;
        Enemy.moveMode = 0;
        Enemy.modeTick = 0;
        Enemy.power = 8;
        ballsMoving = true;
        active = true;
        lastHit = newSelection;
        nearestDist = sqrt((Enemy.vx * Enemy.vx) + (Enemy.vy * Enemy.vy));
        Enemy.duration = (byte) (nearestDist / 10);
        if (Enemy.duration == 0) {
            Enemy.duration = 1;
        }
        players[idx].canHit = false;
        players[idx].aiState = 0;
        playSound(2);
    }

    /**
     * Shoots from (ballFrame, ballY2) toward (bobOffset, 40) and counts a homeShot. The duration
     * is distance/12, at least 1, plus 2 when the shooter's variant is below 55 or plus 1 when it
     * is below 65; for example, a straight 120 with variant 50 gives 10 + 2 = 12.
     */
    private void prepareAim() {
        isConfirmed = true;
        Enemy.moveMode = 2;
        if (frameCounter == 4) {
            isSafe = false;
        }
        if (activeIndex != 10) {
            players[activeIndex].animFrame = 7;
        } else {
            players[activeIndex].animFrame = 12;
        }
        players[activeIndex].aiState = 0;
        powerLevel = players[activeIndex].variant;
        homeShots++;
        Enemy.vx = (short) (bobOffset - ballFrame);
        Enemy.vy = (short) (40 - ballY2);
        distSq = sqrt((Enemy.vx * Enemy.vx) + (Enemy.vy * Enemy.vy));
        Enemy.duration = (byte) (distSq / 12);
        if (Enemy.duration == 0) {
            Enemy.duration = 1;
        }
        if (powerLevel < 55) {
            Enemy.duration += 2;
        } else if (powerLevel < 65) {
            Enemy.duration++;
        }
    }

    /**
     * Same shot as prepareAim but toward y 680 for player idx, counted in awayShots; it also marks
     * the ball active and takes canHit from the shooter.
     */
    final void sendToPocket(int idx) {
        players[idx].animFrame = 7;
        isConfirmed = true;
        Enemy.moveMode = 2;
        active = true;
        powerLevel = players[idx].variant;
        awayShots++;
        Enemy.vx = (short) (bobOffset - ballFrame);
        Enemy.vy = (short) (680 - ballY2);
        distSq = sqrt((Enemy.vx * Enemy.vx) + (Enemy.vy * Enemy.vy));
        Enemy.duration = (byte) (distSq / 12);
        if (Enemy.duration == 0) {
            Enemy.duration = 1;
        }
        if (powerLevel < 55) {
            Enemy.duration += 2;
        } else if (powerLevel < 65) {
            Enemy.duration++;
        }
        players[idx].canHit = false;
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
        active = true;
        Enemy.vx = (short) (players[to].posX - players[from].posX);
        Enemy.vy = (short) (players[to].posY - players[from].posY);
        nearestDist = sqrt((Enemy.vx * Enemy.vx) + (Enemy.vy * Enemy.vy));
        Enemy.duration = (byte) (nearestDist / 10);
        if (Enemy.duration == 0) {
            Enemy.duration = 1;
        }
    }

    /**
     * Hands control to the player from 0 to 9 best placed for the ball at (ballFrame, ballY2),
     * trying three looser rules in turn and keeping the current player if all of them fail. Unless
     * frameCounter is 4, the old player becomes engaged and the new one is released.
     */
    final void chooseTarget() {
        isPaused = false;
        int bestGap = 100;
        int bestIndex = activeIndex;
        players[activeIndex].jumpTimer = 0;
        for (byte idx = 0; idx < 11; idx++) {
            players[idx].stage = 1;
            if (idx == activeIndex || idx >= 10) {
                continue;
            }
            // First rule: within 40 horizontally, with posY no more than 4 below ballY2, and the
            // smallest vertical gap wins (bestGap starts at 100).
            if (Math.abs(players[idx].posX - ballFrame) < 40
                    && (players[idx].posY - ballY2) > -5 && (players[idx].posY - ballY2) < bestGap) {
                bestIndex = idx;
                bestGap = Math.abs(players[idx].posY - ballY2);
            }
        }
        // The second rule drops the horizontal limit; the third accepts any vertical gap under 100
        // in either direction.
        if (bestIndex == activeIndex) {
            for (byte idx = 0; idx < 11; idx++) {
                if (idx == bestIndex || idx >= 10) {
                    continue;
                }
                if ((players[idx].posY - ballY2) > -5 && (players[idx].posY - ballY2) < bestGap) {
                    bestIndex = idx;
                    bestGap = Math.abs(players[idx].posY - ballY2);
                }
            }
        }
        if (bestIndex == activeIndex) {
            for (byte idx = 0; idx < 11; idx++) {
                if (idx == bestIndex || idx >= 10) {
                    continue;
                }
                if (Math.abs(players[idx].posY - ballY2) < bestGap) {
                    bestIndex = idx;
                    bestGap = Math.abs(players[idx].posY - ballY2);
                }
            }
        }
        if (frameCounter != 4) {
            players[activeIndex].engaged = true;
        }
        activeIndex = bestIndex;
        if (frameCounter != 4) {
            players[activeIndex].engaged = false;
        }
        isFrozen = false;
        for (byte idx = 0; idx < 11; idx++) {
            players[idx].stage = 1;
        }
        if (difficulty > 1) {
            cooldown = 0;
        }
    }

    /**
     * Zeroes the running totals listed below; other tallies such as homeShots are left alone.
     */
    final void resetCounters() {
        lives = 0;
        keys = 0;
        sumA = 0;
        sumB = 0;
        dirSumX = 0;
        waitCount = 0;
        resetSum = 0;
        angleSum = 0;
        shotTotal = 0;
        stepCount = 0;
        hitTotal = 0;
    }

    /**
     * Clears the action and ball flags and the attack and shot timers in one call.
     */
    final void resetFlags() {
        aiming = false;
        active = false;
        hurt = false;
        crashed = false;
        ballsMoving = false;
        isConfirmed = false;
        finished = false;
        foul = false;
        cueInHand = false;
        hasTarget = false;
        paused = false;
        attackTimer = 0;
        shotPhase = 0;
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
     * Clears the movement axes whose key bits are no longer held, then acts according to gameMode;
     * lastKey comes from pickKey for the current frameCounter.
     */
    protected final void keyReleased(int key) {
        outValue = 0;
        lastKey = pickKey(frameCounter, key);
        // Each mask covers the bits that keep one axis moving; when none of them is left in
        // keyFlags, that axis stops.
        if ((keyFlags & 805306380) == 0) {
            moveDirX = 0;
        }
        if ((keyFlags & 201326595) == 0) {
            moveDirY = 0;
        }

        if ((gameMode == 3 || gameMode == 2) && keyFlags == 0 && frameCounter == 4) {
            isSafe = false;
        }

        switch (gameMode) {
            case 2:
                // Releasing the key behind this bit clears it and, if the player was paused,
                // commits the move along the active player's facing at 45 degrees per facing step.
                if ((keyFlags & 4194304) != 0) {
                    keyFlags &= -4194305;
                    if (paused) {
                        paused = false;
                        hurt = true;
                        consecutiveHits = players[activeIndex].facing;
                        isSafe = false;
                        Enemy.angle=players[activeIndex].facing*45;
                        players[activeIndex].aiState = 0;
                        playSound(2);
                    }
                    return;
                }
                return;
            case 7:
                // Acts only on the player's own turn, before a pick, while screen is 0 or 1 and
                // after keyReady. Keys 32 to 1024 map to slots 1 to 6, coachState follows the
                // powerLevel built up in tickGame, and actionSlot is drawn at random from 1 to 6
                // for the outcome test in tickGame.
                if (!isCpuControl) {
                    if (!isConfirmed && screen < 2) {
                        if (keyReady) {
                            if (lastKey >= 32 && lastKey <= 1024) {
                                paused = false;
                                isConfirmed = true;
                                switch (lastKey) {
                                    case 32:
                                        pressedKey = 1;
                                        break;
                                    case 64:
                                        pressedKey = 2;
                                        break;
                                    case 128:
                                        pressedKey = 3;
                                        break;
                                    case 256:
                                        pressedKey = 4;
                                        break;
                                    case 512:
                                        pressedKey = 5;
                                        break;
                                    case 1024:
                                        pressedKey = 6;
                                        break;
                                }
                                players[activeIndex].aiState = 0;
                                passPhase = 0;
                                if (powerLevel < 3) {
                                    coachState = 6;
                                } else {
                                    coachState = 4;
                                }

                                actionSlot = (byte) (Math.abs(random.nextInt() % 6) + 1);

                            }
                        }
                    }
                }
                return;
        }
    }
}
