/*
 * Drives one frame of the game on every paint call: it advances the state for the current screen,
 * draws that screen, then sleeps to hold a steady frame rate. screenId picks the screen: loading,
 * match, match event, pause, menus with their subScreen pages, penalties, tutorial pages, colour
 * choice and a submenu. Each screen's update method runs before drawing, so the picture always
 * shows this tick's state. Most fields are shared between those update methods and the drawing
 * code. Static fields such as players, sprites and the team cursors are also visible to other
 * classes. The Nokia DirectGraphics handle must be fetched and handed to SpriteDrawer before any
 * sprite is drawn.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class Game extends FullCanvas implements Runnable, PlayerListener {
	boolean stopped;
	boolean listening;
	static Display display = null;
	static CMIDlet midlet = null;
	/**
	 * Players indexed from 0 to playerCount-1; the lineup screen treats 0 to 10 as one side and 11
	 * to 21 as the other.
	 */
	static Enemy[] players = null;
	static Enemy focusEnemy = null;
	static SpriteDrawer[] sprites = null;
	static Image background = null;
	static Image pitch = null;
	static Image menuImage = null;
	/**
	 * Five images shown one at a time on menu page 2, chosen by frameCount in a permuted order.
	 */
	static Image[] icons = new Image[5];
	/**
	 * Time in milliseconds taken at the start of paint; the closing sleep is measured from it, so
	 * update and drawing time both count against the frame budget.
	 */
	long frameStart = 0L;
	byte hudMode = 0;
	/**
	 * Re-entry guard: true while a frame is being produced, so a paint that arrives meanwhile
	 * returns at once.
	 */
	boolean rendering;
	int pageRow;
	int menuIndex;
	boolean paused;
	/**
	 * Counts every frame that passes the guard; spinFrame, title animations and blinking hints
	 * derive from it.
	 */
	long tickCounter;
	int walkFrame;
	int pressCount;
	int creditsY;
	int loadProgress = 0;
	int frameCount2 = 0;
	byte screenId;
	byte subScreen;
	byte gameMode;
	byte aiState;
	byte playerCount;
	int introPage;
	/**
	 * Selects which of the five icons menu page 2 shows.
	 */
	static int frameCount;
	/**
	 * Selects how player figures are drawn: 0, 2 and 3 recolour a palette and use
	 * drawPlayerSprite; 1 and 4 cut a region from a sheet. It also sets the frame delay at the end
	 * of paint.
	 */
	static int layoutMode;
	boolean pauseMenu;
	boolean showSelector;
	static byte[] lineupSlots;
	/**
	 * Holds four rows by six columns, stored column by column, so row r, column s is at r + 4*s;
	 * row 2, column 3 is index 14.
	 */
	static byte[] statValues;
	/**
	 * When selectionMode is above 1, the first entry of each row gives which statValues row is
	 * shown at that table position.
	 */
	byte[][] lineupOrder;
	static byte selectionMode;
	static byte subMode;
	/**
	 * cupGrid, cupRows, cupCols and cupFlags hold team numbers for a bracket of 8, 4, 2 and 1
	 * entries, each kept twice and picked by alternateIndex.
	 */
	static byte[] cupGrid;
	static byte[] cupRows;
	static byte[] cupCols;
	static byte[] cupFlags;
	/**
	 * Switches the team grid from four rows of eight, teams 0 to 31, to two rows of eight taken
	 * from 320 pixels further down the flag strip, which is teams 32 onward at 10 pixels per flag.
	 */
	boolean halfView = false;

	byte selection;
	byte hoverIndex;
	byte pendingAction;
	byte anchorX;
	byte anchorY;
	short frameTimer;
	int avgX1;
	int avgY1;
	int avgZ1;
	int avgX2;
	int avgY2;
	int avgZ2;
	/**
	 * cursorA and cursorB are team numbers. They index playerNames, the 10-pixel flag rows of
	 * sprites[10] and the portrait sheet. cursorTeam is the team highlighted in the selection
	 * grid.
	 */
	static byte cursorA;
	static byte cursorB;
	static byte cursorTeam;
	/**
	 * Values 2 and 3 shift the first portrait to its alternate 15-pixel column and values 1 and 3
	 * shift the second, so each bit flips one side.
	 */
	static byte holdTime;
	/**
	 * Index 0 to 10 of the lineup entry highlighted on menu page 4; it also picks the pair in
	 * lineupCoords.
	 */
	static byte chargeLevel;
	/**
	 * Used as a divisor for the on-screen clock: each angleOffset unit adds 5400/matchLength
	 * seconds. With 180 that is 30 seconds, and with 240 it is 22 seconds because the division is
	 * integer.
	 */
	static int matchLength = 180;
	static int fieldHeight;
	/**
	 * Horizontal scroll, subtracted from world x when drawing, alongside cameraY.
	 */
	int bonusCount;

	/**
	 * @field cameraY camera scroll Y (subtracted from world y when drawing)
	 */
	int cameraY;

	/**
	 * Index of the player marked as controlled; the marker is only drawn while it is below 11.
	 */
	int activeIndex;
	int lastHit;
	int tick;
	int focus;
	int ballX2;
	int ballY2;
	int ballHeight;
	int ballFrame;
	boolean active;
	int angleOffset;
	int health;
	int homeGoals;
	int awayGoals;
	int powerLevel;
	int bobOffset;
	boolean canAct;
	boolean hasTarget;
	int newSelection;

	int arrowDirection;
	int attackTimer;
	int drawX;
	int drawY;
	int spinFrame;
	int alternateIndex;
	int zoneIndex;
	/**
	 * Eight (dx, dy) pairs indexed by a player's facing; they place the small direction sprite
	 * around the controlled player's marker.
	 */
	int[] zoneOffsets = { 16, 1, 10, -6, 0, -24, -10, -6, -13, 1, -11, 8, 0, 13, 12, 9 };

	static String[] teamNames;
	static String[] playerNames;
	/**
	 * Eleven (x, y) screen points, one per lineup slot; chargeLevel*2 picks the pair for the
	 * blinking dot on the formation image.
	 */
	static int[] lineupCoords = { 52, 77, 58, 85, 52, 93, 37, 73, 45, 85, 30, 85, 37, 97, 24, 77, 21, 85, 24, 93, 14, 85 };
	static Font smallFont = Font.getFont(0, 0, 8);
	static DirectGraphics directGraphics;
	/**
	 * Labels looked up through the index arrays below; for example, the pause popup uses
	 * subMenuIds to show entries 4, 5 and 6.
	 */
	static String[] menuLabels = { "back", "new cup", "continue", "reset cup", "resume", "back to menu", "exit game", "diff. ", "match time ", "sound ", "tips " };
	/**
	 * The first entry is rewritten on every frame of menu page 5, to 1 or 2 depending on
	 * selectionMode.
	 */
	static int[] cupOptions = { -1, 3, 0 };
	static int[] subMenuIds = { 4, 5, 6 };
	static int[] submenuSizes = { 7, 8, 9, 10, 0 };
	static int[] creditIds = { 0, 1, 2, 3, 4 };
	/**
	 * Up to ten mark numbers, 1-based columns of 8 pixels in sprites[0]. recordBuffer[0] says how
	 * many are shown.
	 */
	byte[] playerIndexes = new byte[10];
	/**
	 * recordBuffer[0] is how many marks to draw; [1] and [2] are the two scores compared on the
	 * penalty result box.
	 */
	byte[] recordBuffer = new byte[3];
	int eventCounter;
	int baseIndexHome;
	int awayRowY;
	int ballX;
	int ballY;
	int ballDrawX;
	int ballDrawY;
	byte spriteFrame;
	byte ballDirection;
	byte blinkFrame;
	byte passPhase;
	byte actionSlot;
	byte coachState;
	short pressedKey;
	boolean isConfirmed;
	boolean isCpuControl;
	boolean isKickReady;
	/**
	 * Short position labels for the eleven lineup slots, shown beside each name on menu page 4.
	 */
	static String[] positionCodes = { "wg", "cf", "wg", "lm", "cm", "cm", "rm", "dh", "dh", "dh", "gk" };
	/**
	 * Colour tables passed to applyPalette or applyTeamPalette and then to drawPlayerSprite; they
	 * are changed in place on each call, so what one figure leaves behind is only valid until the
	 * next call.
	 */
	static short[] homeSprites = { 3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -3264, -3792, 0, 0, 0 };
	static short[] awaySprites = { 3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -3264, -3792, 0, 0, 0 };
	/**
	 * Indexed by facing + 8 * animFrame, giving eight facings per animation frame; the value is
	 * the offset handed to drawPlayerSprite.
	 */
	static int[] rowOffsets;

	/**
	 * Called by the system for each repaint. It runs the update for the current screen, draws it,
	 * and then sleeps out the rest of the frame period, so the game loop is paced from inside
	 * paint.
	 */
	protected final void paint(Graphics graphics) {
		if (rendering) {
			return;
		}
		rendering = true;
		frameStart = System.currentTimeMillis();
		tickCounter += 1L;
		// Cycles 0, 1, 2, 3 and picks the animation column of the player markers.
		spinFrame = (int) (tickCounter % 4);
		// Exactly one of the two update calls runs: the title page uses updateTitleScreen, and
		// every other screen uses updateActiveScreen.
		if (screenId != 6 || subScreen != 0) {
			updateActiveScreen();
		}
		if (screenId == 6 && subScreen == 0) {
			updateTitleScreen();
		}
		// The per-screen update runs before any drawing, so a screen change made here already
		// takes effect in this frame's draw.
		switch (screenId) {
			case 1:
				updateLoading();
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
				updatePenalties();
				break;
			case 10:
				updateSubMenu();
				break;
			default:
				break;
		}
		// Fetched again each frame from the Graphics passed in, and stored where SpriteDrawer
		// reads it; this must happen before the first sprite call below.
		directGraphics = DirectUtils.getDirectGraphics(graphics);
		SpriteDrawer.directGraphics = directGraphics;
		switch (screenId) {
			case 1:
				// Anchor 20 is TOP|LEFT, 17 is TOP|HCENTER and 24 is TOP|RIGHT. The bar fill is 62
				// * loadProgress / 35 pixels, so a loadProgress of 20 gives 35 pixels and 35 gives
				// the full 62.
				if (background != null) {
					graphics.drawImage(background, 0, 0, 20);
					graphics.setColor(-16777216);
					graphics.drawRect(57, 179, 62, 3);
					graphics.setColor(-1);
					graphics.fillRect(58, 180, 61, 2);
					graphics.setColor(-165630);
					graphics.fillRect(58, 180, 62 * loadProgress / 35, 2);
					graphics.setColor(-16777216);
					graphics.setFont(smallFont);
					graphics.drawString("Loading ...", 88, 162, 17);
				}
				break;
			case 2:
			case 3: {
				drawPitch(graphics, bonusCount, cameraY);
				// The top goal parts are drawn before the players so players cover them; the
				// bottom goal parts are drawn after the players so they overlap the figures.
				sprites[3].drawClipped(graphics, 125 - bonusCount, 9 - cameraY, 0, 0, 102, 32, 20, 0);
				sprites[3].drawClipped(graphics, 125 - bonusCount, 9 - cameraY, 103, 0, 90, 20, 20, 0);
				// Sized for at most 22 players, the most that can be on screen.
				int[] order = new int[22];
				int[] drawXs = new int[22];
				int[] drawYs = new int[22];
				int count = 0;
				// collect the players that are on screen
				for (byte idx = 0; idx < playerCount; idx++) {
					drawX = (short) (players[idx].posX - bonusCount);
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
					short sx = (short) (players[activeIndex].posX - bonusCount);
					short sy = (short) (players[activeIndex].posY - cameraY);
					zoneIndex = players[activeIndex].facing;
					// When the controlled player is inside the view, the marker sits under its
					// feet. With canAct set and no action running it uses the frames at x 88;
					// otherwise it uses the frames at x 164 plus a facing sprite placed by
					// zoneOffsets.
					if (sx >= 3 && sx <= 168 && sy >= 0 && sy <= 208) {
						if (canAct && !active) {
							sprites[14].drawClipped(graphics, sx, sy + 6, 88 + 19 * spinFrame, 0, 19, 10, 17, 0);
						} else {
							sprites[14].drawClipped(graphics, sx, sy + 6, 164 + 19 * spinFrame, 0, 19, 10, 17, 0);
							sprites[15].drawClipped(graphics, sx + zoneOffsets[2 * zoneIndex], 6 + sy + zoneOffsets[1 + 2 * zoneIndex], 7 * (spinFrame % 3), 8 * zoneIndex, 7, 8, 17, 0);
						}
					} else if (screenId != 3 || (aiState != 0 && aiState != 5 && aiState != 6 && aiState != 7 && aiState != 8)) {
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
						sprites[14].drawClipped(graphics, sx, sy - 24, 44, 0, 11, 12, 17, 0);
					}
				}
				int nearDrawn = 0;
				for (byte idx = 0; idx < count; idx++) {
					int rec = order[idx];
					drawX = drawXs[idx];
					drawY = drawYs[idx];
					// the ball is drawn between the players behind it and those in front
					if (nearDrawn == 0 && players[rec].posY > ballY2) {
						nearDrawn = 1;
						drawBall(graphics);
					}
					// Entries 10 and 21 always use the sheet in sprites[6], framed by stateFrame
					// and animFrame, whatever the layoutMode.
					if (rec == 10 || rec == 21) {
						sprites[6].drawClipped(graphics, drawX, drawY - 12, players[rec].stateFrame * 24, players[rec].animFrame * 24, 24, 24, 17, 0);
					} else {
						switch (layoutMode) {
							case 0:
							case 2:
							case 3: {
								Object unused = null;
								short[] homeSet;
								// stateFrame 0 picks the home colour table and any other value
								// picks the away one. The table is recoloured for this player's
								// pauseFrames and sweepFlag just before drawing.
								if (players[rec].stateFrame == 0) {
									homeSet = homeSprites;
								} else {
									homeSet = awaySprites;
								}
								applyPalette(homeSet, players[rec].pauseFrames, players[rec].sweepFlag);
								drawPlayerSprite(graphics, homeSet, drawX - 12, drawY - 12, rowOffsets[players[rec].facing + 8 * players[rec].animFrame], 288, 20, 0);
								break;
							}
							case 1:
							case 4: {
								int sheetX = players[rec].facing * 24;
								int sheetY = players[rec].animFrame * 24;
								// The sheet base comes from spriteBase with the side's team
								// cursor, plus 1 for the side with stateFrame 0 or 12 for the
								// other. Cells are 24 pixels, with x from facing and y from
								// animFrame.
								drawSheetRegion(graphics, spriteBase(players[rec].pauseFrames, players[rec].sweepFlag, players[rec].stateFrame == 0 ? (int) cursorA : (int) cursorB) + (players[rec].stateFrame == 0 ? 1 : 12), drawX - 12, drawY - 12, sheetX, sheetY, 24, 24, 0, 192, 408);
								break;
							}
							default:
								break;
						}
						// Players in aiState 7 get an extra four-frame animation above the head,
						// stepped by walkFrame.
						if (players[rec].aiState == 7) {
							sprites[16].drawClipped(graphics, drawX, drawY - 11 - 7, walkFrame % 4 * 13, 0, 13, 11, 17, 0);
						}
					}
				}
				// If no visible player is below the ball, the ball has not been drawn yet and goes
				// on top of everything.
				if (nearDrawn == 0) {
					drawBall(graphics);
				}
				sprites[3].drawClipped(graphics, 125 - bonusCount, 666 - cameraY, 0, 33, 102, 32, 20, 0);
				sprites[3].drawClipped(graphics, 125 - bonusCount, 657 - cameraY, 103, 20, 90, 39, 20, 0);
				if (screenId != 3) {
					// While paused, the meter grows by 2 each frame until attackTimer reaches 10.
					// From 0 it runs 0, 2, 4, 6, 8, 10, so the fill rises 8 pixels per frame to 40
					// pixels.
					if (paused) {
						graphics.setColor(-16768784);
						graphics.drawRect(2, 80, 6, 41);
						graphics.setColor(-934117);
						graphics.fillRect(3, 121 - 4 * attackTimer, 5, 4 * attackTimer);
						if (attackTimer < 10) {
							attackTimer += 2;
						}
					}
					// The arrow toward newSelection only shows when a pass target exists and
					// differs from the controlled player. The direction code depends on which edge
					// the target lies past: 0 above, 1 left and above, 2 left, 3 left and below, 4
					// below or inside the view, 5 right and below, 6 right, 7 right and above.
					if (canAct && !active && hasTarget && playerCount > 1 && newSelection != activeIndex) {
						drawX = (short) (players[newSelection].posX - bonusCount);
						drawY = (short) (players[newSelection].posY - cameraY);
						if (drawX < 3) {
							drawX = 3;
							if (drawY < -6) {
								arrowDirection = 1;
							} else if (drawY > 200) {
								arrowDirection = 3;
							} else {
								arrowDirection = 2;
							}
						} else if (drawX > 168) {
							drawX = 168;
							if (drawY < -6) {
								arrowDirection = 7;
							} else if (drawY > 200) {
								arrowDirection = 5;
							} else {
								arrowDirection = 6;
							}
						} else if (drawY < -6) {
							arrowDirection = 0;
						} else {
							arrowDirection = 4;
						}
						if (drawY < 20) {
							drawY = 21;
						} else if (drawY > 221) {
							drawY = 220;
						}
						sprites[14].drawClipped(graphics, drawX, drawY - 24, 11 * arrowDirection, 0, 11, 12, 17, 0);
					}
					// The triangle at bobOffset follows the scroll while cameraY is under 40, with
					// its tip at 44 - cameraY, so cameraY 30 puts it at 14. From 40 up to 104 it
					// is pinned at the top, and from 105 on it is hidden.
					if (canAct && cameraY < 105) {
						drawX = (short) (bobOffset - bonusCount);
						if (cameraY < 40) {
							drawTriangle(1, drawX, 44 - cameraY, drawX + 3, 46 - cameraY, drawX - 3, 46 - cameraY, -256);
							drawTriangle(2, drawX, 43 - cameraY, drawX + 4, 47 - cameraY, drawX - 4, 47 - cameraY, -16777216);
						} else {
							drawTriangle(1, drawX, 4, drawX + 3, 6, drawX - 3, 6, -256);
							drawTriangle(2, drawX, 3, drawX + 4, 7, drawX - 4, 7, -16777216);
						}
					}
				}
				if (screenId == 2) {
					// With canAct set, pressCount counts frames; the two name labels also swap
					// their style argument depending on which side is acting.
					if (canAct) {
						pressCount++;
						drawText(graphics, teamNames[players[activeIndex].nameIndex], 3, 200, 20, 0);
						drawText(graphics, teamNames[players[focus].nameIndex], 173, 200, 24, 1);
					} else {
						drawText(graphics, teamNames[players[activeIndex].nameIndex], 3, 200, 20, 1);
						drawText(graphics, teamNames[players[lastHit].nameIndex], 173, 200, 24, 0);
					}
					sprites[10].drawClipped(graphics, 2, 4, 0, cursorA * 10, 14, 10, 20, 0);
					sprites[10].drawClipped(graphics, 47, 4, 0, cursorB * 10, 14, 10, 20, 0);
					drawText(graphics, Integer.toString(homeGoals), 24, 6, 17, 1);
					drawText(graphics, Integer.toString(awayGoals), 38, 6, 17, 1);
					drawText(graphics, ".", 30, 4, 20, 1);
					// The clock is angleOffset units times 5400/matchLength seconds. With
					// matchLength 180 and angleOffset 95 that is 2850 seconds, shown as 47:30.
					health = angleOffset * (5400 / matchLength);
					int minutes = health / 60;
					int seconds = health % 60;
					// One-digit minutes are drawn 7 pixels further right, so the minutes stay
					// right-aligned against the colon.
					if (minutes < 10) {
						drawText(graphics, Integer.toString(minutes), 148, 6, 20, 1);
					} else {
						drawText(graphics, Integer.toString(minutes), 141, 6, 20, 1);
					}
					// Seconds and the colon are only drawn while minutes stay under 100.
					if (minutes < 100) {
						drawText(graphics, ":", 155, 6, 20, 1);
						if (seconds < 10) {
							// Single-digit seconds get a leading zero, so 7 is shown as 07.
							drawText(graphics, "0".concat(String.valueOf(String.valueOf(Integer.toString(seconds)))), 159, 6, 20, 1);
						} else {
							drawText(graphics, Integer.toString(seconds), 159, 6, 20, 1);
						}
					}
				} else if (screenId == 3) {
					drawEventBanner(graphics);
				}
				break;
			}
			case 4:
				// Builds a fresh three-entry array each frame from subMenuIds; selection marks the
				// highlighted entry.
				drawPopupMenu(graphics, "pause", new String[] { menuLabels[subMenuIds[0]], menuLabels[subMenuIds[1]], menuLabels[subMenuIds[2]] }, selection, 3);
				break;
			case 6:
				// Every menu page except the title draws the pitch image as its backdrop first.
				if (subScreen != 0) {
					graphics.drawImage(pitch, 0, 0, 20);
				}
				switch (subScreen) {
					case 0:
						graphics.drawImage(background, 0, 0, 20);
						// The two small animations step through four 12-pixel frames with
						// tickCounter. The row of sprites[1] chosen by selection, 17 pixels per
						// row, shows the highlighted title entry.
						sprites[12].drawClipped(graphics, 88, 153, (int) (12 * (tickCounter % 4)), 0, 12, 7, 17, 0);
						sprites[12].drawClipped(graphics, 88, 183, (int) (48 + 12 * (tickCounter % 4)), 0, 12, 7, 17, 0);
						sprites[1].drawClipped(graphics, 88, 163, 0, selection * 17, 99, 17, 17, 0);
						break;
					case 1:
						drawGlyph(2, 23, 73, 129, 81, 10, 10, -1, graphics);
						drawGlyph(1, 24, 74, 127, 79, 10, 10, -16680193, graphics);
						sprites[1].drawClipped(graphics, 88, 14, 0, 51, 99, 17, 17, 0);
						drawMenu(graphics, submenuSizes);
						break;
					case 2:
						graphics.setColor(-16484389);
						graphics.fillRect(0, 0, 176, 208);
						// frameCount 0 to 4 maps to icons 1, 4, 3, 0, 2; any other value leaves
						// only the background fill.
						switch (frameCount) {
							case 0:
								graphics.drawImage(icons[1], 3, 23, 20);
								break;
							case 1:
								graphics.drawImage(icons[4], 3, 23, 20);
								break;
							case 2:
								graphics.drawImage(icons[3], 3, 23, 20);
								break;
							case 3:
								graphics.drawImage(icons[0], 3, 23, 20);
								break;
							case 4:
								graphics.drawImage(icons[2], 3, 23, 20);
								break;
							default:
								break;
						}
						sprites[1].drawClipped(graphics, 88, 3, 0, 68, 99, 17, 17, 0);
						break;
					case 3:
					case 6:
						drawGlyph(2, 7, 124, 162, 72, 10, 10, -1, graphics);
						drawGlyph(1, 8, 125, 160, 70, 10, 10, -16680193, graphics);
						graphics.setColor(-1);
						drawGlyph(2, 7, 80, 70, 31, 10, 10, -1, graphics);
						drawGlyph(2, 99, 80, 70, 31, 10, 10, -1, graphics);
						drawGlyph(2, 10, 51, 156, 27, 10, 10, -1, graphics);
						graphics.setColor(-10178561);
						drawGlyph(1, 8, 81, 68, 29, 10, 10, -10178561, graphics);
						drawGlyph(1, 100, 81, 68, 29, 10, 10, -10178561, graphics);
						drawGlyph(1, 11, 52, 154, 25, 10, 10, -10178561, graphics);
						graphics.setColor(-1);
						graphics.drawRect(80, 0, 15, 6);
						drawGlyph(2, 80, 27, 16, 84, 10, 10, -1, graphics);
						graphics.setColor(-16760065);
						drawGlyph(1, 81, 28, 14, 82, 10, 10, -16760065, graphics);
						graphics.fillRect(81, 0, 13, 6);
						// Pages 3 and 6 share the panel drawing. Page 6 adds the group table and
						// stops there; page 3 goes on to the team grid.
						if (showSelector || subScreen == 6) {
							sprites[22].draw(graphics, 88, 28, 17, 0);
						}
						if (showSelector) {
							sprites[1].drawClipped(graphics, 88, 9, 0, 0, 99, 17, 17, 0);
						} else if (pauseMenu) {
							sprites[1].drawClipped(graphics, 88, 9, 0, 34, 99, 17, 17, 0);
						}
						drawText(graphics, playerNames[cursorA], 3, 37, 20, 1);
						sprites[10].drawClipped(graphics, 60, 35, 0, cursorA * 10, 14, 10, 20, 0);
						// Portraits come from a 480 by 66 sheet with 16 teams per row. Each team
						// has a 30-pixel slot holding two 15-pixel variants, and rows are 22
						// pixels tall. Team 20 with the variant flag set uses x 135 and y 22.
						drawSheetRegion(graphics, 0, 28, 85, cursorA % 16 * 30 + (holdTime != 2 && holdTime != 3 ? 0 : 15), cursorA / 16 * 22, 15, 22, 0, 480, 66);
						drawText(graphics, "power", 14, 54, 20, 1);
						drawText(graphics, "speed", 14, 62, 20, 1);
						drawText(graphics, "reac.", 14, 70, 20, 1);
						drawText(graphics, "1p", 60, 101, 20, 1);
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
						graphics.fillRect(53, 56, avgZ1 - 53, 4);
						graphics.fillRect(53, 64, avgX1 - 57, 4);
						graphics.fillRect(53, 72, avgY1 - 57, 4);
						// The second team's panel shows on page 6, or on page 3 when the CPU side
						// is being chosen and pauseMenu is off.
						if (subScreen == 6 || (!pauseMenu && isCpuControl)) {
							drawText(graphics, "power", 162, 54, 24, 1);
							drawText(graphics, "speed", 162, 62, 24, 1);
							drawText(graphics, "reac.", 162, 70, 24, 1);
							drawText(graphics, "cpu", 103, 101, 20, 1);
							sprites[10].drawClipped(graphics, 102, 35, 0, cursorB * 10, 14, 10, 20, 0);
							drawText(graphics, playerNames[cursorB], 173, 37, 24, 1);
							drawSheetRegion(graphics, 0, 136, 85, cursorB % 16 * 30 + (holdTime != 1 && holdTime != 3 ? 0 : 15), cursorB / 16 * 22, 15, 22, 0, 480, 66);
							graphics.setColor(-16777104);
							graphics.drawRect(101, 55, 25, 5);
							graphics.drawRect(101, 63, 25, 5);
							graphics.drawRect(101, 71, 25, 5);
							graphics.setColor(-1);
							graphics.fillRect(102, 56, 23, 4);
							graphics.fillRect(102, 64, 23, 4);
							graphics.fillRect(102, 72, 23, 4);
							graphics.setColor(-165630);
							graphics.fillRect(102, 56, avgZ2 - 53, 4);
							graphics.fillRect(102, 64, avgX2 - 57, 4);
							graphics.fillRect(102, 72, avgY2 - 57, 4);
						}
						if (subScreen == 6) {
							// The random-group hint blinks four frames out of eight, and only
							// while selectionMode is below 2.
							if (selectionMode < 2 && frameTimer % 8 < 4) {
								drawText(graphics, "press 3 for random group", 88, 114, 17, 0);
							}
							sprites[11].draw(graphics, 67, 130, 20, 0);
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
							// lineupOrder.
							for (byte row = 0; row < 4; row++) {
								byte lineup = row;
								int shade = 1;
								if (row < 2) {
									shade = 0;
								}
								if (selectionMode > 1) {
									lineup = lineupOrder[row][0];
								}
								drawText(graphics, playerNames[lineupSlots[lineup]], 10, 146 + 12 * row, 20, shade);
								drawText(graphics, Integer.toString(statValues[lineup]), 72, 146 + 12 * row, 20, shade);
								// Columns 1 to 5 come from statValues at lineup + 4 * stat and are
								// drawn 16 pixels apart from x 89.
								for (byte stat = 1; stat < 6; stat++) {
									if (statValues[lineup + stat * 4] < 10) {
										drawText(graphics, Integer.toString(statValues[lineup + stat * 4]), 73 + stat * 16, 146 + 12 * row, 20, 1);
									} else {
										drawText(graphics, Integer.toString(statValues[lineup + stat * 4]), 73 + stat * 16, 146 + 12 * row, 20, 1);
									}
								}
							}
							break;
						}
						// The grid highlight blinks three frames out of six. In the full grid,
						// team 13 is column 3, row 1, giving a box at 69, 146. In halfView, team
						// 32 gives column 16, so x is -292 + 304 = 12, the first cell of that
						// grid.
						if (frameTimer % 6 < 3) {
							graphics.setColor(-1064933);
							if (!halfView) {
								graphics.drawRect(12 + cursorTeam / 4 * 19, 132 + cursorTeam % 4 * 14, 17, 13);
							} else {
								graphics.drawRect(-292 + cursorTeam / 2 * 19, 146 + cursorTeam % 2 * 14, 17, 13);
							}
						}
						graphics.setColor(-16777216);
						// Reset only after the highlight was drawn, so the box shows whatever
						// cursorTeam held at draw time; from here it follows cursorA, or cursorB
						// when isCpuControl is set.
						if (!isCpuControl) {
							cursorTeam = cursorA;
						} else {
							cursorTeam = cursorB;
						}
						if (!halfView) {
							for (int col = 0; col < 8; col++) {
								for (int row = 0; row < 4; row++) {
									graphics.fillRect(15 + col * 19, 135 + row * 14, 14, 10);
									sprites[10].drawClipped(graphics, 14 + col * 19, 134 + row * 14, 0, (row + col * 4) * 10, 14, 10, 20, 0);
								}
							}
						} else {
							for (int col = 0; col < 8; col++) {
								for (int row = 0; row < 2; row++) {
									graphics.fillRect(15 + col * 19, 149 + row * 14, 14, 10);
									sprites[10].drawClipped(graphics, 14 + col * 19, 148 + row * 14, 0, 320 + (row + col * 2) * 10, 14, 10, 20, 0);
								}
							}
						}
						// The first hint shows while frameTimer is under 15; after that the hint
						// names the other grid that key 1 switches to.
						if (frameTimer < 15) {
							drawText(graphics, "press 3 to see players", 88, 114, 17, 0);
						} else if (!halfView) {
							drawText(graphics, "press 1 for clubs", 88, 114, 17, 0);
						} else {
							drawText(graphics, "press 1 for national teams", 88, 114, 17, 0);
						}
						break;
					case 4: {
						drawGlyph(2, 99, 46, 76, 150, 10, 10, -1, graphics);
						drawGlyph(2, 2, 112, 94, 84, 10, 10, -1, graphics);
						drawGlyph(2, 2, 46, 75, 62, 10, 10, -1, graphics);
						drawGlyph(1, 100, 47, 74, 148, 10, 10, -16680193, graphics);
						drawGlyph(1, 3, 113, 92, 82, 10, 10, -10178561, graphics);
						drawGlyph(1, 3, 47, 73, 60, 10, 10, -10178561, graphics);
						graphics.setColor(-1);
						drawGlyph(2, 80, 27, 16, 81, 10, 10, -1, graphics);
						graphics.drawRect(80, 0, 15, 6);
						graphics.setColor(-16760065);
						drawGlyph(1, 81, 28, 14, 79, 10, 10, -16760065, graphics);
						graphics.fillRect(81, 0, 13, 6);
						sprites[23].draw(graphics, 13, 69, 20, 0);
						// The dot for the highlighted lineup slot blinks eight frames out of
						// sixteen.
						if (frameTimer % 16 < 8) {
							graphics.setColor(-65536);
							graphics.fillRect(lineupCoords[chargeLevel * 2], lineupCoords[chargeLevel * 2 + 1], 2, 2);
						}
						sprites[1].drawClipped(graphics, 88, 9, 0, 119, 99, 17, 17, 0);
						drawText(graphics, playerNames[cursorTeam], 22, 51, 20, 1);
						sprites[10].drawClipped(graphics, 5, 49, 0, 10 * cursorTeam, 14, 10, 20, 0);
						if (isCpuControl) {
							drawText(graphics, "cpu", 152, 68, 20, 1);
							drawSheetRegion(graphics, 0, 121, 53, cursorB % 16 * 30 + (holdTime != 2 && holdTime != 3 ? 0 : 15), cursorB / 16 * 22, 15, 22, 0, 480, 66);
						} else {
							drawText(graphics, "1p", 152, 68, 20, 1);
							drawSheetRegion(graphics, 0, 121, 53, cursorA % 16 * 30 + (holdTime != 2 && holdTime != 3 ? 0 : 15), cursorA / 16 * 22, 15, 22, 0, 480, 66);
						}
						// The lineup list reads players 0 to 10, or 11 to 21 for the CPU side. sel
						// is the absolute index whose three bars are drawn below.
						int base = 0;
						if (isCpuControl) {
							base = 11;
						}
						int sel = base + chargeLevel;
						for (int k = 0; k < 11; k++) {
							int nameIdx = players[k + base].nameIndex;
							if (k == chargeLevel) {
								// The highlighted row is drawn twice, one pixel apart in two
								// styles, to give it a shadow.
								drawText(graphics, teamNames[nameIdx], 103, 85 + 10 * k, 20, 1);
								drawText(graphics, teamNames[nameIdx], 102, 84 + 10 * k, 20, 0);
								drawText(graphics, positionCodes[k], 159, 85 + 10 * k, 20, 1);
								drawText(graphics, positionCodes[k], 158, 84 + 10 * k, 20, 0);
							} else {
								drawText(graphics, teamNames[nameIdx], 102, 84 + 10 * k, 20, 1);
								drawText(graphics, positionCodes[k], 158, 84 + 10 * k, 20, 1);
							}
						}
						drawText(graphics, "power", 5, 120, 20, 1);
						drawText(graphics, "speed", 5, 144, 20, 1);
						drawText(graphics, "reaction", 5, 168, 20, 1);
						graphics.setColor(-16777104);
						graphics.drawRect(14, 129, 75, 7);
						graphics.drawRect(14, 153, 75, 7);
						graphics.drawRect(14, 177, 75, 7);
						graphics.setColor(-1);
						graphics.fillRect(15, 130, 74, 6);
						graphics.fillRect(15, 154, 74, 6);
						graphics.fillRect(15, 178, 74, 6);
						graphics.setColor(-165630);
						// Bar widths are the player's variant, cooldown and reactionTime minus 20,
						// so a value of 50 fills 30 pixels.
						graphics.fillRect(15, 130, players[sel].variant - 20, 6);
						graphics.fillRect(15, 154, players[sel].cooldown - 20, 6);
						graphics.fillRect(15, 178, players[sel].reactionTime - 20, 6);
						break;
					}
					case 5:
						drawGlyph(2, 23, 73, 129, 64, 10, 10, -1, graphics);
						drawGlyph(1, 24, 74, 127, 62, 10, 10, -16680193, graphics);
						sprites[1].drawClipped(graphics, 88, 14, 0, 34, 99, 17, 17, 0);
						// Written every frame before drawMenu reads it, so the first cup entry
						// always matches the current selectionMode.
						if (selectionMode == 0) {
							cupOptions[0] = 1;
						} else {
							cupOptions[0] = 2;
						}
						drawMenu(graphics, cupOptions);
						break;
					case 7:
						graphics.setColor(-16777216);
						graphics.fillRect(0, 0, 176, 16);
						drawText(graphics, "sunvale cup", 88, 4, 17, 0);
						// The bracket shows 8, 4, 2 and 1 flags from one of two halves, chosen by
						// alternateIndex. The blinking triangle points right in half 0 and left in
						// half 1, and changes colour when frameTimer reaches 15.
						for (byte idx = 0; idx < 8; idx++) {
							sprites[10].drawClipped(graphics, 10 + idx * 20, 25, 0, 10 * cupGrid[idx + 8 * alternateIndex], 14, 10, 20, 0);
						}
						for (byte idx = 0; idx < 4; idx++) {
							sprites[10].drawClipped(graphics, 20 + idx * 40, 60, 0, 10 * cupRows[idx + 4 * alternateIndex], 14, 10, 20, 0);
						}
						for (byte idx = 0; idx < 2; idx++) {
							sprites[10].drawClipped(graphics, 40 + idx * 80, 95, 0, 10 * cupCols[idx + 2 * alternateIndex], 14, 10, 20, 0);
						}
						sprites[10].drawClipped(graphics, 80, 130, 0, 10 * cupFlags[alternateIndex], 14, 10, 20, 0);
						graphics.setColor(-16580477);
						if (alternateIndex == 0) {
							if (frameTimer < 15) {
								drawTriangle(1, 147, 144, 153, 150, 147, 156, -16777216);
							} else {
								drawTriangle(1, 147, 144, 153, 150, 147, 156, -256);
							}
						} else if (frameTimer < 15) {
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
						drawText(graphics, "sunvale team", 88, creditsY, 17, 0);
						drawText(graphics, "game design", 88, creditsY + 30, 17, 0);
						drawText(graphics, "jonas brekke", 88, creditsY + 45, 17, 1);
						drawText(graphics, "developper", 88, creditsY + 65, 17, 0);
						drawText(graphics, "paul lindqvist", 88, creditsY + 80, 17, 1);
						drawText(graphics, "graphist", 88, creditsY + 100, 17, 0);
						drawText(graphics, "marta solberg", 88, creditsY + 115, 17, 1);
						drawText(graphics, "hugo ferreira", 88, creditsY + 125, 17, 1);
						drawText(graphics, "sound design", 88, creditsY + 145, 17, 0);
						drawText(graphics, "elsa nyholm", 88, creditsY + 160, 17, 1);
						graphics.setClip(0, 0, 176, 208);
						graphics.clipRect(0, 0, 176, 75);
						graphics.drawImage(pitch, 0, 0, 20);
						sprites[13].draw(graphics, 20, 8, 17, 0);
						sprites[13].draw(graphics, 156, 8, 17, 0);
						drawText(graphics, "congratulations", 88, 10, 17, 0);
						drawText(graphics, "you are awarded", 88, 30, 17, 1);
						drawText(graphics, "the", 88, 45, 17, 1);
						drawText(graphics, "sunvale cup", 88, 60, 17, 0);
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
				sprites[18].draw(graphics, 0, 0, 20, 0);
				if (gameMode != 4) {
					if (!isConfirmed) {
						// Before confirmation the ball is drawn under the keeper; after
						// confirmation it is drawn over it, blinking between two 9-pixel columns.
						sprites[8].drawClipped(graphics, ballX2, ballY2 + 2, 0, 9 * ballFrame, 9, 9, 17, 0);
					}
					// pressedKey maps to a keypad grid: remainder 1 is the left column at 28,
					// remainder 0 the right column at 145, and the rest the middle. Keys below 4
					// use y 54, the others y 91, so key 6 gives 145, 91.
					if (isKickReady && (passPhase == coachState - 1 || passPhase == coachState)) {
						int x = 87;
						if (pressedKey % 3 == 1) {
							x = 28;
						} else if (pressedKey % 3 == 0) {
							x = 145;
						}
						int y;
						if (pressedKey < 4) {
							y = 54;
						} else {
							y = 91;
						}
						sprites[20].draw(graphics, x, y, 17, 0);
					}
					// The keeper frame comes from ballDirection in 40-pixel cells: column is
					// direction / 4 and row is direction % 4, so 6 gives column 1, row 2.
					sprites[19].drawClipped(graphics, ballX, ballY, 40 * (ballDirection / 4), 40 * (ballDirection % 4), 40, 40, 17, 0);
					if ((passPhase == coachState - 1 || passPhase == coachState) && actionSlot == pressedKey && (coachState == 6 || actionSlot == 5)) {
						sprites[20].draw(graphics, ballX2, ballY2, 17, 0);
					}
					if (isConfirmed) {
						sprites[8].drawClipped(graphics, ballX2, ballY2 + 2, blinkFrame % 2 * 9, 9 * ballFrame, 9, 9, 17, 0);
					}
					// Both branches set i to eventCounter; it indexes players only for the sheet
					// drawing path below.
					int i;
					if (!isCpuControl) {
						drawText(graphics, teamNames[baseIndexHome + eventCounter], 20, 172, 20, 0);
						i = eventCounter;
					} else {
						drawText(graphics, teamNames[awayRowY + eventCounter], 20, 172, 20, 1);
						i = eventCounter;
					}
					Object unused = null;
					switch (layoutMode) {
						case 0:
						case 2:
						case 3: {
							short[] yC1;
							if (isCpuControl) {
								yC1 = awaySprites;
								applyTeamPalette(yC1, cursorB);
							} else {
								yC1 = homeSprites;
								applyTeamPalette(yC1, cursorA);
							}
							drawPlayerSprite(graphics, yC1, ballDrawX, ballDrawY, spriteFrame * 1280, 1280, 20, 0);
							break;
						}
						case 1:
						case 4: {
							int srcX = 0;
							int srcY = spriteFrame * 64;
							drawSheetRegion(graphics, spriteBase(players[i].pauseFrames, players[i].sweepFlag, !isCpuControl ? (int) cursorA : (int) cursorB) + (!isCpuControl ? 1 : 12), ballDrawX, ballDrawY, srcX, srcY, 40, 64, 0, 40, 640);
							break;
						}
						default:
							break;
					}
					// Marks alternate between two columns: even entries at x 150 and odd entries
					// at x 160 on the same row. Entry 3 therefore lands at 160, 141.
					for (byte idx = 0; idx < recordBuffer[0]; idx++) {
						if (idx % 2 == 0) {
							sprites[0].drawClipped(graphics, 150, 131 + idx * 5, 8 * (playerIndexes[idx] - 1), 0, 8, 8, 20, 0);
						} else {
							sprites[0].drawClipped(graphics, 160, 131 + (idx - 1) * 5, 8 * (playerIndexes[idx] - 1), 0, 8, 8, 20, 0);
						}
					}
				}
				// Mode 1 draws the aim cursor for the human side. When that does not apply and
				// actionSlot is 5, it falls through to draw the target marks like mode 0.
				switch (gameMode) {
					case 1:
						if (!isCpuControl && !isConfirmed) {
							// The cursor column is (pressedKey - 1) % 3 and the row is pressedKey
							// >> 2. powerLevel lifts it and picks the 28-pixel frame; key 5 with
							// power 2 gives 86, 90.
							sprites[17].drawClipped(graphics, 36 + 50 * ((pressedKey - 1) % 3), 66 - powerLevel + 26 * (pressedKey >> 2), 0, 28 * powerLevel, 28, 28, 17, 0);
							break;
						}
						if (actionSlot != 5) {
							break;
						}
						// falls through to draw the target marks
					case 0:
						if (!isConfirmed && blinkFrame % 8 < 4) {
							sprites[21].drawClipped(graphics, 32, 67, 0, 0, 11, 14, 20, 0);
							sprites[21].drawClipped(graphics, 81, 67, 11, 0, 11, 14, 20, 0);
							sprites[21].drawClipped(graphics, 130, 67, 22, 0, 11, 14, 20, 0);
							sprites[21].drawClipped(graphics, 32, 92, 33, 0, 11, 14, 20, 0);
							sprites[21].drawClipped(graphics, 130, 92, 44, 0, 11, 14, 20, 0);
						}
						break;
					case 4:
						graphics.setColor(-16777104);
						graphics.drawRect(50, 66, 76, 76);
						graphics.setColor(-16731905);
						graphics.fillRect(51, 67, 74, 74);
						// The higher score's name and number take style 0; on a tie, the second
						// side gets style 0.
						if (recordBuffer[1] > recordBuffer[2]) {
							drawText(graphics, playerNames[cursorA], 88, 77, 17, 0);
							drawText(graphics, playerNames[cursorB], 88, 124, 17, 1);
							drawText(graphics, Integer.toString(recordBuffer[1]), 88, 91, 17, 0);
							drawText(graphics, Integer.toString(recordBuffer[2]), 88, 110, 17, 1);
						} else {
							drawText(graphics, playerNames[cursorA], 88, 77, 17, 1);
							drawText(graphics, playerNames[cursorB], 88, 124, 17, 0);
							drawText(graphics, Integer.toString(recordBuffer[1]), 88, 91, 17, 1);
							drawText(graphics, Integer.toString(recordBuffer[2]), 88, 110, 17, 0);
						}
						for (byte idx = 0; idx < recordBuffer[0]; idx++) {
							if (idx % 2 == 0) {
								sprites[0].drawClipped(graphics, 150, 131 + idx * 5, 8 * (playerIndexes[idx] - 1), 0, 8, 8, 20, 0);
							} else {
								sprites[0].drawClipped(graphics, 160, 131 + (idx - 1) * 5, 8 * (playerIndexes[idx] - 1), 0, 8, 8, 20, 0);
							}
						}
						break;
					default:
						break;
				}
				// The human shot power meter fills 8 pixels per powerLevel from the bottom of a
				// 41-pixel frame.
				if (!isCpuControl && gameMode < 2 && !isConfirmed) {
					graphics.setColor(-16777104);
					graphics.drawRect(4, 134, 6, 41);
					graphics.setColor(-16776992);
					graphics.fillRect(5, 175 - powerLevel * 8, 5, powerLevel * 8);
				}
				// Drawn last so the overlay sits above every other penalty layer.
				drawPenaltyOverlay(graphics);
				break;
			case 8:
				graphics.setColor(-16731905);
				graphics.fillRect(0, 0, 176, 208);
				graphics.setColor(-16776321);
				// Tutorial page 4 only has a header strip; the other pages add the split layout
				// with the striped right-hand panel.
				if (introPage == 4) {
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
				// figure goes through the same layoutMode split as the match, so both sprite paths
				// must keep matching frames.
				switch (introPage) {
					case 0:
						drawText(graphics, "pass", 44, 8, 17, 0);
						drawText(graphics, "pass", 43, 8, 17, 1);
						drawText(graphics, "see the", 5, 50, 20, 1);
						drawText(graphics, "white hand ?", 5, 65, 20, 1);
						drawText(graphics, "press 5", 5, 80, 20, 1);
						drawText(graphics, "to pass !", 5, 95, 20, 1);
						sprites[14].drawClipped(graphics, 162, 138, 88, 0, 19, 10, 17, 0);
						sprites[4].drawClipped(graphics, 148, 123, 0, 0, 12, 12, 20, 0);
						switch (layoutMode) {
							case 0:
							case 2:
							case 3:
								drawPlayerSprite(graphics, homeSprites, 110, 65, 6336, 288, 20, 0);
								drawPlayerSprite(graphics, homeSprites, 150, 120, 5472, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawSheetRegion(graphics, 1, 110, 65, 144, 48, 24, 24, 0, 192, 408);
								drawSheetRegion(graphics, 1, 150, 120, 72, 48, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						sprites[14].drawClipped(graphics, 118, 53, 44, 0, 11, 12, 20, 0);
						break;
					case 1:
						drawText(graphics, "shoot", 44, 8, 17, 0);
						drawText(graphics, "shoot", 43, 8, 17, 1);
						drawText(graphics, "see yellow", 5, 45, 20, 1);
						drawText(graphics, "arrow ?", 5, 60, 20, 1);
						drawText(graphics, "press 8", 5, 75, 20, 1);
						drawText(graphics, "to shoot", 5, 90, 20, 1);
						drawText(graphics, "in this", 5, 105, 20, 1);
						drawText(graphics, "direction !", 5, 120, 20, 1);
						graphics.setColor(-1);
						sprites[3].drawClipped(graphics, 90, 8, 5, 0, 102, 32, 20, 0);
						sprites[3].drawClipped(graphics, 90, 8, 108, 0, 90, 20, 20, 0);
						graphics.drawLine(90, 40, 176, 40);
						graphics.drawLine(90, 65, 176, 65);
						graphics.drawLine(90, 118, 176, 118);
						graphics.fillRect(129, 94, 2, 2);
						graphics.drawArc(85, 42, 90, 90, 225, 90);
						sprites[6].drawClipped(graphics, 118, 30, 24, 216, 24, 24, 20, 0);
						drawTriangle(1, 157, 44, 160, 46, 154, 46, -256);
						drawTriangle(2, 157, 43, 161, 47, 153, 47, -16777216);
						sprites[16].drawClipped(graphics, 129, 80, 52, 0, 7, 5, 20, 0);
						sprites[4].drawClipped(graphics, 133, 68, 0, 0, 12, 12, 20, 0);
						sprites[14].drawClipped(graphics, 99, 118, 164, 0, 19, 10, 17, 0);
						switch (layoutMode) {
							case 0:
							case 2:
							case 3:
								drawPlayerSprite(graphics, homeSprites, 87, 100, 18720, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawSheetRegion(graphics, 1, 87, 100, 24, 192, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						break;
					case 2:
						drawText(graphics, "slide", 44, 8, 17, 0);
						drawText(graphics, "slide", 43, 8, 17, 1);
						drawText(graphics, "press 5", 5, 75, 20, 1);
						drawText(graphics, "to tackle !", 5, 90, 20, 1);
						graphics.setColor(-1);
						graphics.drawLine(173, 0, 173, 169);
						graphics.drawLine(90, 50, 173, 50);
						sprites[4].drawClipped(graphics, 117, 103, 0, 0, 12, 12, 20, 0);
						switch (layoutMode) {
							case 0:
							case 2:
							case 3:
								drawPlayerSprite(graphics, awaySprites, 120, 100, 7776, 288, 20, 0);
								sprites[14].drawClipped(graphics, 102, 100, 164, 0, 19, 10, 17, 0);
								drawPlayerSprite(graphics, homeSprites, 90, 82, 31968, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawSheetRegion(graphics, 1, 120, 100, 72, 72, 24, 24, 0, 192, 408);
								sprites[14].drawClipped(graphics, 102, 100, 164, 0, 19, 10, 17, 0);
								drawSheetRegion(graphics, 1, 90, 82, 168, 312, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						break;
					case 3:
						drawText(graphics, "center", 44, 8, 17, 0);
						drawText(graphics, "center", 43, 8, 17, 1);
						drawText(graphics, "on the", 5, 50, 20, 1);
						drawText(graphics, "wings ", 5, 65, 20, 1);
						drawText(graphics, "press 5", 5, 80, 20, 1);
						drawText(graphics, "to center !", 5, 95, 20, 1);
						graphics.setColor(-1);
						graphics.drawLine(93, 8, 176, 8);
						graphics.drawLine(93, 8, 93, 169);
						graphics.drawArc(88, 3, 10, 10, 270, 90);
						sprites[14].drawClipped(graphics, 112, 88, 164, 0, 19, 10, 17, 0);
						switch (layoutMode) {
							case 0:
							case 2:
							case 3:
								drawPlayerSprite(graphics, homeSprites, 100, 70, 18432, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawSheetRegion(graphics, 1, 100, 70, 0, 192, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						sprites[16].drawClipped(graphics, 155, 87, 52, 0, 7, 5, 20, 0);
						sprites[4].drawClipped(graphics, 160, 65, 0, 0, 12, 12, 20, 0);
						break;
					case 4:
						drawText(graphics, "difficulty", 88, 8, 17, 0);
						drawText(graphics, "difficulty", 87, 8, 17, 1);
						drawText(graphics, "for a real", 88, 45, 17, 1);
						drawText(graphics, "challenge", 88, 60, 17, 1);
						drawText(graphics, "change the", 88, 75, 17, 1);
						drawText(graphics, "difficulty", 88, 90, 17, 1);
						drawText(graphics, "in the", 88, 105, 17, 1);
						drawText(graphics, "settings.", 88, 120, 17, 1);
						break;
					case 5:
						drawText(graphics, "manual pass", 44, 8, 17, 0);
						drawText(graphics, "manual pass", 43, 8, 17, 1);
						drawText(graphics, "press 7 or 9", 5, 50, 20, 1);
						drawText(graphics, "for manual", 5, 65, 20, 1);
						drawText(graphics, "pass and", 5, 80, 20, 1);
						drawText(graphics, "adjust power.", 5, 95, 20, 1);
						graphics.setColor(-1);
						graphics.drawLine(90, 80, 176, 80);
						sprites[14].drawClipped(graphics, 152, 44, 88, 0, 19, 10, 17, 0);
						switch (layoutMode) {
							case 0:
							case 2:
							case 3:
								drawPlayerSprite(graphics, homeSprites, 140, 26, 20160, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawSheetRegion(graphics, 1, 140, 26, 144, 192, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						sprites[4].drawClipped(graphics, 144, 44, 0, 0, 12, 12, 20, 0);
						graphics.setColor(-16768784);
						graphics.drawRect(92, 80, 6, 41);
						graphics.setColor(-934117);
						graphics.fillRect(93, 89, 5, 32);
						break;
					case 6:
						drawText(graphics, "spin", 44, 8, 17, 0);
						drawText(graphics, "spin", 43, 8, 17, 1);
						drawText(graphics, "after a", 5, 45, 20, 1);
						drawText(graphics, "manual pass", 5, 60, 20, 1);
						drawText(graphics, "give the", 5, 75, 20, 1);
						drawText(graphics, "ball spin", 5, 90, 20, 1);
						drawText(graphics, "with left", 5, 105, 20, 1);
						drawText(graphics, "or right.", 5, 120, 20, 1);
						graphics.setColor(-1);
						graphics.drawLine(90, 80, 176, 80);
						sprites[14].drawClipped(graphics, 152, 44, 164, 0, 19, 10, 17, 0);
						switch (layoutMode) {
							case 0:
							case 2:
							case 3:
								drawPlayerSprite(graphics, homeSprites, 140, 26, 6336, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawSheetRegion(graphics, 1, 140, 26, 144, 48, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						sprites[16].drawClipped(graphics, 102, 138, 52, 0, 7, 5, 20, 0);
						sprites[4].drawClipped(graphics, 108, 115, 0, 0, 12, 12, 20, 0);
						break;
					case 7:
						drawText(graphics, "head", 44, 8, 17, 0);
						drawText(graphics, "head", 43, 8, 17, 1);
						drawText(graphics, "press 7", 5, 50, 20, 1);
						drawText(graphics, "to head", 5, 65, 20, 1);
						drawText(graphics, "a high", 5, 80, 20, 1);
						drawText(graphics, "ball !", 5, 95, 20, 1);
						graphics.setColor(-1);
						sprites[3].drawClipped(graphics, 90, 8, 5, 0, 102, 32, 20, 0);
						sprites[3].drawClipped(graphics, 90, 8, 108, 0, 90, 20, 20, 0);
						graphics.drawLine(90, 40, 176, 40);
						graphics.drawLine(90, 65, 176, 65);
						graphics.drawLine(90, 118, 176, 118);
						graphics.fillRect(129, 94, 2, 2);
						graphics.drawArc(85, 42, 90, 90, 225, 90);
						sprites[6].drawClipped(graphics, 130, 30, 24, 120, 24, 24, 20, 0);
						sprites[16].drawClipped(graphics, 113, 58, 52, 0, 7, 5, 20, 0);
						sprites[4].drawClipped(graphics, 115, 48, 0, 0, 12, 12, 20, 0);
						sprites[14].drawClipped(graphics, 150, 88, 164, 0, 19, 10, 17, 0);
						switch (layoutMode) {
							case 0:
							case 2:
							case 3:
								drawPlayerSprite(graphics, homeSprites, 138, 70, 28512, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawSheetRegion(graphics, 1, 138, 70, 72, 288, 24, 24, 0, 192, 408);
								break;
							default:
								break;
						}
						break;
					case 8:
						drawText(graphics, "volley", 44, 8, 17, 0);
						drawText(graphics, "volley", 43, 8, 17, 1);
						drawText(graphics, "press 8 to", 5, 50, 20, 1);
						drawText(graphics, "strike a ", 5, 65, 20, 1);
						drawText(graphics, "high ball", 5, 80, 20, 1);
						drawText(graphics, "on the", 5, 95, 20, 1);
						drawText(graphics, "volley !", 5, 110, 20, 1);
						graphics.setColor(-1);
						sprites[3].drawClipped(graphics, 90, 8, 5, 0, 102, 32, 20, 0);
						sprites[3].drawClipped(graphics, 90, 8, 108, 0, 90, 20, 20, 0);
						graphics.drawLine(90, 40, 176, 40);
						graphics.drawLine(90, 65, 176, 65);
						graphics.drawLine(90, 118, 176, 118);
						graphics.fillRect(129, 94, 2, 2);
						graphics.drawArc(85, 42, 90, 90, 225, 90);
						sprites[6].drawClipped(graphics, 115, 30, 24, 72, 24, 24, 20, 0);
						sprites[16].drawClipped(graphics, 141, 95, 52, 0, 7, 5, 20, 0);
						sprites[4].drawClipped(graphics, 143, 80, 0, 0, 12, 12, 20, 0);
						sprites[14].drawClipped(graphics, 135, 114, 164, 0, 19, 10, 17, 0);
						switch (layoutMode) {
							case 0:
							case 2:
							case 3:
								drawPlayerSprite(graphics, homeSprites, 125, 100, 27360, 288, 20, 0);
								break;
							case 1:
							case 4:
								drawSheetRegion(graphics, 1, 125, 100, 168, 264, 24, 24, 0, 192, 408);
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
				if (background != null) {
					graphics.drawImage(background, 0, 0, 20);
				}
				// Both teams' names and portraits, with the alternate-column choice driven by
				// holdTime as on the selection screens.
				drawText(graphics, playerNames[cursorA], 5, 167, 20, 1);
				drawSheetRegion(graphics, 0, 65, 161, cursorA % 16 * 30 + (holdTime != 2 && holdTime != 3 ? 0 : 15), cursorA / 16 * 22, 15, 22, 0, 480, 66);
				drawText(graphics, playerNames[cursorB], 170, 167, 24, 1);
				drawSheetRegion(graphics, 0, 95, 161, cursorB % 16 * 30 + (holdTime != 1 && holdTime != 3 ? 0 : 15), cursorB / 16 * 22, 15, 22, 0, 480, 66);
				graphics.setColor(5810175);
				graphics.fillRect(50, 193, 87, 13);
				// The colour-change hint blinks eight frames out of sixteen.
				if (tickCounter % 16 < 8) {
					drawText(graphics, "press 3 to change colors", 88, 195, 17, 0);
				}
				break;
			case 10:
				// An anchor of 0 is treated by MIDP as TOP|LEFT, so this matches the other
				// backdrop draws.
				graphics.drawImage(pitch, 0, 0, 0);
				drawGlyph(2, 23, 73, 129, 108, 10, 10, -1, graphics);
				drawGlyph(1, 24, 74, 127, 106, 10, 10, -16680193, graphics);
				sprites[1].drawClipped(graphics, 88, 14, 0, 102, 94, 17, 17, 0);
				drawMenu(graphics, creditIds);
				break;
			default:
				break;
		}
		// frame pacing: heavier layouts and the penalty screen run at a lower frame rate
		long delay = 0L;
		// The target frame period is 1000 / (16 - delay) ms. layoutMode 0 and 3 give 62 ms, 1
		// gives 71, 2 gives 83 and 4 gives 90. The penalty screen overrides all of these with 100
		// ms.
		switch (layoutMode) {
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
		if (screenId == 7) {
			delay = 6L;
		}
		// Time already spent since frameStart is subtracted; a frame that ran longer than its
		// period skips the sleep entirely.
		long sleepMs = 1000 / (16 - delay) + frameStart - System.currentTimeMillis();
		if (sleepMs > 0) {
			try {
				// An interrupted or failed sleep is ignored and only shortens this frame.
				Thread.sleep(sleepMs);
			} catch (Exception _ex) {
			}
		}
		// Cleared only at the end, after the sleep, so repaints requested during the sleep are
		// also skipped.
		rendering = false;
	}

}
