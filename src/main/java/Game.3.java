/*
 * Runs the menus, loading and on-screen match display of a football cup game on a full-screen
 * canvas. loadStep is called once per resource and uses loadStage to decide what follows a
 * finished load. A loadStage of 3 ends in startMatch, which resets match bookkeeping. updateMenu
 * is a state machine keyed on menuState. It acts only when pressed is 1 and moves between states
 * by cursor row, calling resetCursor after each move. drawHud, drawMenu and drawPopup draw from
 * the same shared fields (screen, phase, cursor, yOffset, frameCycle, banner positions), and
 * drawFlash overlays a striped transition whose progress stepFlash advances.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Static fields hold data kept between matches: team ids, cup progress, settings, loaded images
 * and sprites. Instance fields hold the state of the current screen and match.
 */
public class Game extends FullCanvas implements Runnable, PlayerListener {
   static byte appState = 0;
   static CMIDlet midlet = null;
   static Random random = null;
   static Enemy[] players = null;
   static Enemy enemy = null;
   static SpriteDrawer[] sprites = null;
   static Image goalImage = null;
   static Image panelImage = null;
   static Image pitchImage = null;
   static Image[] iconImages = new Image[5];
   long lastTickMillis = 0L;
   /**
    * The stages handled by loadStep are 0 (first load, ends on the menu), 1 (match load, ends on
    * tips or screen 3) and 3 (set from the main menu, ends in startMatch).
    */
   byte loadStage = 0;
   boolean loaded;
   int drawOffset;
   boolean paused;
   boolean musicOn = false;
   long frameTicks;
   int totalTouches;
   int homeTouches;
   int scrollPos;
   /**
    * Counts the resources loaded in the current stage and is reset to 0 when it reaches 35. A
    * negative value makes loadStep skip loading.
    */
   int loadProgress = 0;
   int frameIdx = 0;
   /**
    * Ranges from 1 to 5 and is shown through difficultyNames[difficulty - 1].
    */
   static int difficulty = 1;
   byte screen;
   byte menuState;
   byte phase;
   byte nextScreen;
   byte countdown;
   int tipsOff;
   int selectedIndex;
   int tipIndex;
   boolean cupContinued;
   boolean newCup;
   static byte[] cupTeams;
   byte[][] lineTable;
   static byte cupRound;
   static byte savedRound;
   static byte[] finalTeams;
   static byte[] matchTimes;
   static byte[] shirtColors;
   boolean finalReached = false;
   byte cursor;
   byte cursorSub;
   byte pressed;
   byte yOffset;
   byte frameCycle;
   short blinkCounter;
   static byte homeTeam;
   static byte awayTeam;
   /**
    * Only 180, 300 or 600 are set by the options menu. It divides 5400 to scale match ticks to
    * clock seconds and is shown as minutes (180 gives "3 min").
    */
   static int matchLength = 180;
   int cameraX;
   int cameraY;
   int tick;
   int ballX;
   int ballY;
   int ballHeight;
   int ballFrame;
   int clockTicks;
   int clockSeconds;
   int[] goalTimes;
   String[] scorerNames;
   int homeShots;
   int awayShots;
   int scorerCount;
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
   boolean bonusPending;
   boolean awayTeamWin;
   boolean canAct;
   int frameCount;
   int frameCount2;
   int bannerX;
   int bannerX2;
   int bannerY;
   int ballScreenX;
   int ballScreenY;
   int eventTimer;
   int matchTimer;
   int resultsPage = 0;
   int homePossession;
   int awayPossession;
   long lastSecondMillis;
   /**
    * Together with panelY these are the corners of the translucent results and line-up panel, one
    * pixel inside the outline drawn at (20, 25, 136, 158).
    */
   int[] panelX = {21, 155, 155, 21};
   int[] panelY = {26, 26, 182, 182};
   static String[] playerNames;
   static String[] teamNames;
   static DirectGraphics directGraphics;
   boolean skipMainMenu = false;
   static String[] menuLabels = {"back", "new cup", "continue", "reset cup", "resume", "back to menu", "exit game",
         "diff. ", "match time ", "sound ", "tips "};
   static String[] deviceNames = {"7650", "6600", "3660", "3650", "NGAGE"};
   static String[] difficultyNames = {"junior", "amateur", "semi pro", "pro", "legend"};
   /**
    * Mode 0 draws nothing, and modes 1 and 2 are the two stripe patterns in drawFlash. flashStep
    * runs from 0 to 4 before stepFlash clears the mode.
    */
   static int flashMode = 0;
   static int flashStep = 0;
   byte[] playerIndexes = new byte[10];
   byte[] recordBuffer = new byte[3];
   int eventCounter;
   int baseIndexHome;
   int baseIndexAway;
   byte coachState;
   boolean isCpuControl;
   static byte soundOff;
   /**
    * Holds eleven codes, one per line-up row drawn in phase 9, in the order of players 0 to 10.
    */
   static String[] positionCodes = {"wg", "cf", "wg", "lm", "cm", "cm", "rm", "dh", "dh", "dh", "gk"};

   // Loads one resource per call; after 35 steps the current loading stage is finished.
   private void loadStep() {
      try {
         // If loadResource throws, the increment is skipped and the catch below swallows the
         // error, so the same resource is retried on the next call.
         if (loadProgress >= 0) {
            loadResource(loadProgress, loadStage);
            loadProgress++;
         }
         if (loadProgress == 35) {
            switch (loadStage) {
               case 0:
                  loadProgress = 0;
                  loadStage = 1;
                  // When skipMainMenu is set, the current screen and menuState are left as they
                  // are instead of opening menu screen 6.
                  if (!skipMainMenu) {
                     screen = 6;
                     menuState = 0;
                  }
                  eventTimer = 0;
                  changeState(2);
                  break;
               case 1:
                  loadProgress = 0;
                  // A tipsOff of 0 means tips are shown, so the match opens on tips screen 8 at
                  // the first tip. Otherwise it goes straight to screen 3.
                  if (tipsOff == 0) {
                     tipIndex = 0;
                     screen = 8;
                  } else {
                     screen = 3;
                  }
                  // Per-match counters are cleared here so that nothing carries over from a
                  // previous match into the new one. Phase 9 is the line-up panel in drawHud.
                  phase = 9;
                  matchTimer = 0;
                  isCharging = true;
                  countdown = 22;
                  eventTimer = 0;
                  canAct = true;
                  homeShots = 0;
                  awayShots = 0;
                  // Each of the ten slots is set to "0", the value at which drawHud's scorer list
                  // stops.
                  for (byte i = 0; i < 10; i++) {
                     scorerNames[i] = "0";
                  }
                  scorerCount = 0;
                  totalTouches = 0;
                  homeTouches = 0;
                  // The first match second is measured from the moment loading finished, not from
                  // the start of the load.
                  lastSecondMillis = System.currentTimeMillis();
                  break;
               // This stage is set by main menu row 1, which picks teams 0 and 1. The stage falls
               // back to 1 before the match starts.
               case 3:
                  loadProgress = 0;
                  loadStage = 1;
                  startMatch();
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
      cursor = 0;
      cursorSub = 0;
      pressed = 0;
      yOffset = 0;
      eventTimer = 0;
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
         switch (menuState) {
            case 0:
               // Row 0 starts a new cup and row 1 queues a load of team 0 against team 1. Rows 2
               // to 4 switch menuState to 5, 1 and 2, and row 5 switches to screen 5.
               if (pressed == 1) {
                  if (cursor == 0) {
                     newCup = true;
                     savedRound = 0;
                     prepareMatch();
                     finalReached = false;
                     menuState = 3;
                  } else if (cursor == 1) {
                     loadStage = 3;
                     homeTeam = 0;
                     awayTeam = 1;
                     screen = 1;
                  } else if (cursor == 2) {
                     menuState = 5;
                  } else if (cursor == 3) {
                     menuState = 1;
                  } else if (cursor == 4) {
                     menuState = 2;
                  } else if (cursor == 5) {
                     screen = 5;
                  }
                  resetCursor();
               }
               break;
            case 1:
               // options: difficulty, match time, sound, tips, back
               if (pressed == 1) {
                  // The press is cleared at once so that each press changes an option exactly
                  // once. Only the last row leaves menuState 1.
                  pressed = 0;
                  if (cursor == 0) {
                     // Cycles 1 to 5, so a press on 5 gives 1.
                     difficulty++;
                     if (difficulty > 5) {
                        difficulty = 1;
                     }
                     break;
                  }
                  if (cursor == 1) {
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
                  if (cursor == 2) {
                     // 1 - x swaps 0 and 1, so sound and tips are always either 0 or 1.
                     soundOff = (byte) (1 - soundOff);
                     if (soundOff == 0) {
                        playMusic(1);
                        break;
                     }
                     stopSound();
                     break;
                  }
                  if (cursor == 3) {
                     tipsOff = (byte) (1 - tipsOff);
                     break;
                  }
                  menuState = 0;
                  resetCursor();
                  // Settings are saved only when leaving through the back row, not on each change.
                  saveSettings();
               }
               break;
            // In a new cup a press opens screen 9. Otherwise, before the final, round 0 is first
            // advanced to round 1 with its opponent, and the state becomes 6. Once the final is
            // reached, the opponent is finalTeams[1] and the state becomes 7.
            case 3:
               tickCupScreen();
               if (pressed == 1) {
                  resetCursor();
                  if (newCup) {
                     screen = 9;
                     break;
                  }
                  if (!finalReached) {
                     if (cupRound == 0) {
                        cupRound = 1;
                        advanceCup();
                        awayTeam = cupTeams[cupRound];
                        prepareMatch();
                        pressed = 0;
                     }
                     menuState = 6;
                     break;
                  }
                  setupFinal();
                  awayTeam = finalTeams[1];
                  menuState = 7;
               }
               break;
            // Row 2 returns to the main menu and resets the cup only if it is still at round 0.
            // Row 1 resets the cup and then continues like row 0. Continuing routes by round:
            // round 0 goes to the cup screen, rounds 1 to 3 go to state 6 with opponent
            // cupTeams[round], and round 4 and above go to state 7.
            case 5:
               if (pressed == 1) {
                  if (cursor == 2) {
                     if (cupRound == 0) {
                        resetCup();
                     }
                     menuState = 0;
                  } else {
                     if (cursor == 1) {
                        resetCup();
                     }
                     cupContinued = true;
                     savedRound = cupRound;
                     if (cupRound == 0) {
                        finalReached = false;
                        menuState = 3;
                        prepareMatch();
                     } else if (cupRound <= 3) {
                        menuState = 6;
                        homeTeam = cupTeams[0];
                        awayTeam = cupTeams[cupRound];
                        loadTeamData();
                        prepareMatch();
                     } else if (cupRound >= 4) {
                        menuState = 7;
                     }
                  }
                  resetCursor();
               }
               break;
            // Each press advances the cup and takes the new round's opponent. Clearing pressed
            // without resetCursor keeps the menu in state 6.
            case 6:
               tickCupScreen();
               if (pressed == 1) {
                  advanceCup();
                  awayTeam = cupTeams[cupRound];
                  prepareMatch();
                  pressed = 0;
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
      byte target = (byte) (14 * cursor);
      if (yOffset < target) {
         yOffset += 7;
      } else if (yOffset > target + 1) {
         yOffset -= 7;
      } else {
         yOffset = target;
      }
      if (yOffset < 0) {
         yOffset = 0;
      }
      // The cycle advances only once something sets it above 0. It then runs 1, 2, 3 and wraps to
      // 0, where it stays.
      if (frameCycle > 0) {
         frameCycle++;
      }
      if (frameCycle >= 4) {
         frameCycle = 0;
      }
   }

   /**
    * Subtracting the camera turns world coordinates into screen coordinates.
    */
   private void drawBall(Graphics graphics) {
      ballScreenX = (short) (ballX - cameraX);
      ballScreenY = (short) (ballY - cameraY);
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
      // 8), while the 12-pixel ball stays centred on (x, y) using column Enemy.animFrame.
      sprites[16].drawRegion(graphics, ballScreenX - 5 - ballHeight, ballScreenY - 2 + ballHeight, 52, 0, 7, 5, 20, 0);
      sprites[4].drawRegion(graphics, ballScreenX - 6, ballScreenY - 6, Enemy.animFrame * 12, ballFrame * 12, 12, 12,
            20, 0);
   }

   private void drawHud(Graphics graphics) {
      try {
         // scale match ticks to a 90 minute clock
         clockSeconds = clockTicks * (5400 / matchLength);
         // The factor is 30 for 180, 18 for 300 and 9 for 600. For example, 100 ticks of a 180
         // match give 3000 seconds, which shows as 50:00.
         int minutes = clockSeconds / 60;
         int seconds = clockSeconds % 60;
         // Single-digit minutes are drawn further right so that their right edge stays near the
         // colon fixed at 155.
         if (minutes < 10) {
            drawText(graphics, Integer.toString(minutes), 148, 6, 20, 1);
         } else {
            drawText(graphics, Integer.toString(minutes), 141, 6, 20, 1);
         }
         // From 100 minutes on, the colon and seconds are not drawn.
         if (minutes < 100) {
            drawText(graphics, ":", 155, 6, 20, 1);
            if (seconds < 10) {
               drawText(graphics, "0".concat(String.valueOf(String.valueOf(Integer.toString(seconds)))), 159, 6, 20, 1);
            } else {
               drawText(graphics, Integer.toString(seconds), 159, 6, 20, 1);
            }
         }
         // Flag rows are 10 pixels tall and chosen by team index.
         sprites[10].drawRegion(graphics, 2, 4, 0, homeTeam * 10, 14, 10, 20, 0);
         sprites[10].drawRegion(graphics, 47, 4, 0, awayTeam * 10, 14, 10, 20, 0);
         drawText(graphics, Integer.toString(homeGoals), 24, 6, 17, 1);
         drawText(graphics, Integer.toString(awayGoals), 38, 6, 17, 1);
         drawText(graphics, ".", 30, 4, 20, 1);
         // Anchor 20 is LEFT|TOP, 17 is HCENTER|TOP and 24 is RIGHT|TOP.
         switch (phase) {
            // The banner rises 15 per frame and holds once it is at 50 or below. From frameCount
            // 12 it keeps rising off the screen. The charge marker is fixed at world point (196,
            // 328).
            case 4:
               bannerX = 88;
               if (frameCount < 12) {
                  if (bannerY > 50) {
                     bannerY -= 15;
                  }
               } else {
                  bannerY -= 15;
               }
               sprites[7].drawRegion(graphics, bannerX, bannerY, 101, 15, 88, 15, 17, 0);
               if (isCharging) {
                  sprites[14].drawRegion(graphics, 170 - cameraX + 26, 360 - cameraY - 32, 44, 0, 11, 12, 17, 0);
               }
               break;
            // The first pair of flags found set decides the display. canSplit/awayInjured slides
            // one banner in from the right to 88. attackFlag/awaySubbed bobs a sprite between y 80
            // and 84. canDouble/awayCarded and canSpecial/awayGoal each show a two-line banner.
            // Otherwise bonusPending or awayTeamWin brings two banners in from opposite sides.
            case 5:
               if (!canSplit && !awayInjured) {
                  if (!attackFlag && !awaySubbed) {
                     if (!canDouble && !awayCarded) {
                        if (!canSpecial && !awayGoal) {
                           if (bonusPending) {
                              if (bannerX < 88) {
                                 bannerX += 15;
                              }
                              if (bannerX2 > 88) {
                                 bannerX2 -= 15;
                              }
                              sprites[7].drawRegion(graphics, bannerX, 90, 131, 0, 51, 15, 17, 0);
                              sprites[7].drawRegion(graphics, bannerX2, 110, 77, 0, 48, 15, 17, 0);
                              break;
                           }
                           if (awayTeamWin) {
                              if (bannerX < 88) {
                                 bannerX += 15;
                              }
                              if (bannerX2 > 88) {
                                 bannerX2 -= 15;
                              }
                              sprites[7].drawRegion(graphics, bannerX, 90, 0, 0, 71, 15, 17, 0);
                              sprites[7].drawRegion(graphics, bannerX2, 110, 77, 0, 48, 15, 17, 0);
                           }
                           break;
                        }
                        if (bannerX > 88) {
                           bannerX -= 15;
                        }
                        sprites[7].drawRegion(graphics, bannerX, 90, 115, 31, 77, 15, 17, 0);
                        sprites[7].drawRegion(graphics, bannerX, 110, 62, 31, 49, 15, 17, 0);
                        break;
                     }
                     if (bannerX > 88) {
                        bannerX -= 15;
                     }
                     sprites[7].drawRegion(graphics, bannerX, 90, 0, 31, 53, 15, 17, 0);
                     sprites[7].drawRegion(graphics, bannerX, 110, 62, 31, 49, 15, 17, 0);
                     break;
                  }
                  bannerY = (short) (80 + 4 * (frameCount2 % 2));
                  sprites[5].drawSprite(graphics, 88, bannerY, 17, 0);
                  break;
               }
               if (bannerX > 88) {
                  bannerX -= 15;
               }
               sprites[7].drawRegion(graphics, bannerX, 90, 0, 15, 96, 15, 17, 0);
               break;
            // When frameCount is 1 the two banners slide apart until they leave the screen at 193
            // and -17. Otherwise both are parked centred at 88.
            case 6:
               if (frameCount == 1) {
                  if (bannerX < 193) {
                     bannerX += 15;
                  }
                  if (bannerX2 > -17) {
                     bannerX2 -= 15;
                  }
               } else {
                  bannerX = 88;
                  bannerX2 = 88;
               }
               sprites[7].drawRegion(graphics, bannerX, 90, 131, 0, 51, 15, 17, 0);
               sprites[7].drawRegion(graphics, bannerX2, 110, 77, 0, 48, 15, 17, 0);
               break;
            // Draws the results panel. Page 0 shows the score, shots and possession, and any other
            // page shows the scorers.
            case 7:
            case 8:
               graphics.setColor(-16777216);
               graphics.drawRect(20, 25, 136, 158);
               directGraphics.fillPolygon(panelX, 0, panelY, 0, 4, -2013220609);
               if (resultsPage == 0) {
                  drawText(graphics, "results", 88, 40, 17, 0);
                  drawText(graphics, teamNames[homeTeam], 84, 55, 24, 1);
                  drawText(graphics, "-", 88, 55, 17, 1);
                  drawText(graphics, teamNames[awayTeam], 93, 55, 20, 1);
                  drawText(graphics, String.valueOf(String.valueOf(homeGoals)).concat(""), 84, 70, 24, 1);
                  drawText(graphics, "-", 88, 70, 17, 1);
                  drawText(graphics, String.valueOf(String.valueOf(awayGoals)).concat(""), 93, 70, 20, 1);
                  drawText(graphics, "shoots", 88, 95, 17, 0);
                  drawText(graphics,
                        String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(homeShots)))
                              .append("   ").append(awayShots))), 88, 110, 17, 1);
                  // Integer division, with the away side taking the remainder so the two always
                  // total 100. For example, 37 home touches out of 90 give 41% and 59%.
                  homePossession = homeTouches * 100 / totalTouches;
                  awayPossession = 100 - homePossession;
                  drawText(graphics, "possession", 88, 135, 17, 0);
                  drawText(graphics,
                        String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(homePossession)))
                              .append("%   ").append(awayPossession).append("%"))), 88, 150, 17, 1);
                  break;
               }
               drawText(graphics, "scorers", 88, 35, 17, 0);
               // The list stops after ten entries or at the first slot still holding "0". Each
               // goal tick is scaled like the clock and shown in whole minutes, with rows 13
               // pixels apart.
               for (int i = 0; i < 10 && scorerNames[i] != "0"; i++) {
                  clockSeconds = (short) (goalTimes[i] * (5400 / matchLength));
                  drawText(graphics, scorerNames[i], 35, 50 + i * 13, 20, 1);
                  drawText(graphics, Integer.toString(clockSeconds / 60), 110, 50 + i * 13, 20, 1);
               }
               break;
            // Home players 0 to 10 are listed on the left and away players 11 to 21 on the right,
            // sharing each row's position code.
            case 9:
               graphics.setColor(-16777216);
               graphics.drawRect(20, 25, 136, 158);
               directGraphics.fillPolygon(panelX, 0, panelY, 0, 4, -2013220609);
               drawText(graphics, teamNames[homeTeam], 53, 35, 17, 0);
               drawText(graphics, teamNames[awayTeam], 123, 35, 17, 0);
               for (byte row = 0; row < 11; row++) {
                  drawText(graphics, playerNames[players[row].nameIndex], 23, 61 + 11 * row, 20, 1);
                  drawText(graphics, positionCodes[row], 82, 61 + 11 * row, 20, 0);
                  drawText(graphics, playerNames[players[row + 11].nameIndex], 102, 61 + 11 * row, 20, 1);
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
      drawFrame(2, 80, 33, 16, 34, 10, 10, -1, graphics);
      graphics.drawRect(80, 0, 16, 12);
      graphics.setColor(-16760065);
      drawFrame(1, 81, 34, 14, 32, 10, 10, -16760065, graphics);
      graphics.fillRect(81, 0, 14, 10);
      // The options rows pair each label with its current value, right-aligned at x 146. The fifth
      // value is empty because that row is "back", so labelIndexes needs at least five entries.
      if (menuState == 1) {
         String[] values = new String[5];
         values[0] = difficultyNames[difficulty - 1];
         values[1] = String.valueOf(String.valueOf(matchLength / 60)).concat(" min");
         if (soundOff == 0) {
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
            if (i == cursor) {
               drawText(graphics, menuLabels[labelIndex], 37, 83 + 14 * i, 20, 0);
               drawText(graphics, values[i], 146, 83 + 14 * i, 24, 0);
            } else {
               drawText(graphics, menuLabels[labelIndex], 37, 83 + 14 * i, 20, 1);
               drawText(graphics, values[i], 146, 83 + 14 * i, 24, 1);
            }
         }
      } else if (menuState == 9) {
         for (int i = 0; i < labelIndexes.length; i++) {
            if (i == cursor) {
               drawText(graphics, "NOKIA ".concat(String.valueOf(String.valueOf(deviceNames[i]))), 37, 83 + 14 * i, 20,
                     0);
            } else {
               drawText(graphics, "NOKIA ".concat(String.valueOf(String.valueOf(deviceNames[i]))), 37, 83 + 14 * i, 20,
                     1);
            }
         }
         if (cursor == labelIndexes.length) {
            drawText(graphics, "BACK", 37, 83 + 14 * labelIndexes.length, 20, 0);
         } else {
            drawText(graphics, "BACK", 37, 83 + 14 * labelIndexes.length, 20, 1);
         }
      } else {
         for (int i = 0; i < labelIndexes.length; i++) {
            int labelIndex = labelIndexes[i];
            if (i == cursor) {
               drawText(graphics, menuLabels[labelIndex], 37, 83 + 14 * i, 20, 0);
            } else {
               drawText(graphics, menuLabels[labelIndex], 37, 83 + 14 * i, 20, 1);
            }
         }
      }
      // The pointer column cycles 0 to 2 with frameTicks, and its row follows frameCycle with 3
      // shown as 1. bob is 1 only when frameTicks % 3 is 2, so the pointer dips one pixel every
      // third tick.
      int column = (int) (frameTicks % 3);
      byte row;
      if (frameCycle == 3) {
         row = 1;
      } else {
         row = frameCycle;
      }
      int bob = (int) (frameTicks % 3 / 2);
      sprites[4].drawRegion(graphics, 25, 81 + yOffset + bob, 12 * column, 12 * row, 12, 12, 20, 0);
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
         drawText(graphics, title, 88, 84, 17, 1);
         for (int i = 0; i < count; i++) {
            if (i == selected) {
               graphics.setColor(-16776961);
               graphics.fillRect(35, 94 + 14 * i, 106, 14);
               drawText(graphics, items[i], 38, 97 + 14 * i, 20, 0);
            } else {
               drawText(graphics, items[i], 40, 97 + 14 * i, 20, 1);
            }
         }
         // Gives 0, 1, 2, 3 with each value held for three ticks, and 3 is shown as 1, so the
         // frames run 0, 1, 2, 1.
         frameCycle = (byte) (int) (frameTicks % 12 / 3);
         if (frameCycle == 3) {
            frameCycle = 1;
         }
         sprites[4].drawRegion(graphics, 125, 95 + 14 * cursor, 12 * (int) (frameTicks % 2), 12 * frameCycle, 12, 12,
               20, 0);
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
    * Each team owns 11 consecutive entries, so homeTeam 3 starts at index 33. Both base indexes
    * are set before setupPlayers is called, and then the ten player indexes and the three record
    * bytes are cleared.
    */
   private void startMatch() {
      screen = 7;
      eventCounter = 0;
      baseIndexHome = 11 * homeTeam;
      baseIndexAway = 11 * awayTeam;
      isCpuControl = true;
      setupPlayers();
      for (byte i = 0; i < 10; i++) {
         playerIndexes[i] = 0;
      }
      for (byte i = 0; i < 3; i++) {
         recordBuffer[i] = 0;
      }
      coachState = 6;
      eventTimer = 101;
   }
}
