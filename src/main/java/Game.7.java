/*
 * Runs a football match screen on a Nokia full-screen canvas. It turns key presses and releases
 * into bit flags, loads both teams' kit colours and player stats from packed byte tables, rebuilds
 * the image slots for each side, and draws a pitch that scrolls with a camera offset. The static
 * cursorA (home) and cursorB (away) pick the teams, and every loader indexes teamPrefixes at
 * team*55 and colorTable at team*6. Kit colours pass from colorTable through kickCurveA into the
 * shared homeSprites and awaySprites palettes. players must already hold 22 non-null Enemy objects
 * before placePlayers runs.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Match data sits in static fields so the static loaders can fill it, while keyMask and keyClear
 * update the per-instance drawFlags.
 */
public class Game extends FullCanvas implements Runnable, PlayerListener
{

	// subtracted from the raw team data when the player colour indexes are loaded
	static byte menuState = 0;

	// field players (0..10 home, 11..21 away)
	static Enemy[] players = null;

	// sprites (for rendering)
	static SpriteDrawer[] sprites = null;
	int drawFlags, drawFlagsB;	 // key flags set and cleared by keyMask()/keyClear()
	boolean paused;
	int pausedTimeOut = 0;

	// misc
	byte aiState;
	int delayPause;
	static int frameCount;
	static int storeState;
	byte[][] s2d;
	static byte currentSide;
	static byte fontId;

	static byte[] gainLevels;
	static byte[] mediaTimes;
	static byte[] recordData, sleepData;

	boolean started = false;
	byte objectId;
	byte priority;
	byte sx1, sx2;
	short fftx;
	// team averages computed by computeAverages()
	int avgX1, avgY1, avgZ1, avgX2, avgY2, avgZ2;
	/**
	 * cursorA and cursorB are the home and away team indexes. comboIndex 0..3 picks who wears the
	 * second kit: 1 is the away side, 2 is the home side, 3 is both.
	 */
	static byte cursorA, cursorB, comboIndex;
	/**
	 * distScratch, nearestDist and candidateDist double as running sums in computeAverages, so
	 * after that call they hold the away team's sums.
	 */
	int tick, distScratch;
	int nearestDist, candidateDist;
	// team data, 5 bytes per player, 11 players per team
	static byte[] teamPrefixes;
	// colour indexes, 6 per team (3 home kit, 3 away kit)
	static byte[] colorTable = new byte[288];
	// palettes of the home and away team sprites
	static short[] homeSprites = {3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -3264, -3792, 0, 0, 0};
	/**
	 * Uses the same 16-entry layout as homeSprites. Entries 1..5 come from applyTriple, 6..9 from
	 * applyPair and 13..15 from applyRow, while 0 and 10..12 keep their initial values in this
	 * code.
	 */
	static short[] awaySprites = {3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -3264, -3792, 0, 0, 0};
	/**
	 * Index 0 holds the shared player image from loadPlayerImage, 1..11 the home images and 12..22
	 * the away images, all built by fillSlots.
	 */
	static ImageBuilder[] blocks = new ImageBuilder[128];
	/**
	 * Loaded once and cached, so repeated loadPlayerImage calls reuse it.
	 */
	static Image playerImage = null;

	////////////////////////
	// key pressed: sets the key flags and returns the key bit for the given key layout
	private final int keyMask(int pause, int gameState)
	{
		// The first argument selects the key layout: 0..2 share one table, and 3 and 4 each have
		// their own. Any other value returns 0 and leaves the flags unchanged.
		switch(pause)
		{
			case(0):
			case(1):
			case(2):
			// In every layout the arrow codes -1..-4 set and return 0x1, 0x2, 0x4 and 0x8. Digit
			// keys return 0x10 shifted left by the digit, so '5' (53) gives 0x10 << 5 = 0x200.
			switch(gameState)
			{
				// -50 and -8 return their own code rather than a bit, and -50 touches no flag.
				case(-50):
				return -50;
				case(-8):
				drawFlags |= 0x800000;
				return -8;
				case(-7):
				// The soft-key codes -7, -6 and -5 always return 0x80000, 0x40000 and 0x100000,
				// but each layout sets a different group of extra flags for them.
				drawFlags |= 0x40000;
				drawFlags |= 0x80000;
				drawFlags |= 0x2000000;
				return 0x80000;
				case(-6):
				drawFlags |= 0x1000000;
				drawFlags |= 0x100000;
				drawFlags |= 0x200000;
				return 0x40000;
				case(-5):
				drawFlags |= 0x2000000;
				return 0x100000;
				case(-4):
				drawFlags |= 0x8;
				return 0x8;
				case(-3):
				drawFlags |= 0x4;
				return 0x4;
				case(-2):
				drawFlags |= 0x2;
				return 0x2;
				case(-1):
				drawFlags |= 0x1;
				return 0x1;
				case(48):	// '0'
				return 0x10;
				case(49):	// '1'
				// This key sets a bit in drawFlagsB, not drawFlags.
				drawFlagsB |= 0x1;
				return 0x20;
				case(50):	// '2'
				return 0x40;
				case(51):	// '3'
				return 0x80;
				case(52):	// '4'
				drawFlags |= 0x4;
				return 0x100;
				case(53):	// '5'
				// Example: from drawFlags 0, the four ORs here leave 0x42300000 while the key
				// reports 0x200.
				drawFlags |= 0x100000;
				drawFlags |= 0x200000;
				drawFlags |= 0x2000000;
				drawFlags |= 0x40000000;
				return 0x200;
				case(54):	// '6'
				drawFlags |= 0x8;
				return 0x400;
				case(55):	// '7'
				drawFlags |= 0x400000;
				return 0x800;
				case(56):	// '8'
				drawFlags |= 0x40000;
				drawFlags |= 0x80000;
				return 0x1000;
				case(57):	// '9'
				drawFlags |= 0x400000;
				return 0x2000;
				default:
				return 0;
			}
			// Only this layout maps '#' (35) and '*' (42), to 0x4000 and 0x8000. The other layouts
			// return 0 for them.
			case(3):
			switch(gameState)
			{
				case(-7):
				drawFlags |= 0x2000000;
				drawFlags |= 0x800000;
				return 0x80000;
				case(-6):
				drawFlags |= 0x1000000;
				return 0x40000;
				case(-5):
				drawFlags |= 0x2000000;
				return 0x100000;
				case(-4):
				drawFlags |= 0x8;
				return 0x8;
				case(-3):
				drawFlags |= 0x4;
				return 0x4;
				case(-2):
				drawFlags |= 0x2;
				return 0x2;
				case(-1):
				drawFlags |= 0x1;
				return 0x1;
				case(35):	// '#'
				drawFlags |= 0x400000;
				return 0x4000;
				case(42):	// '*'
				drawFlags |= 0x400000;
				return 0x8000;
				case(48):
				drawFlagsB |= 0x1;
				return 0x10;
				case(49):
				drawFlagsB |= 0x1;
				return 0x20;
				case(50):
				drawFlags |= 0x40000;
				drawFlags |= 0x80000;
				return 0x40;
				case(51):
				drawFlags |= 0x100000;
				drawFlags |= 0x200000;
				return 0x80;
				case(52):
				return 0x100;
				case(53):
				return 0x200;
				case(54):
				return 0x400;
				case(55):
				return 0x800;
				case(56):
				drawFlags |= 0x100000;
				drawFlags |= 0x200000;
				return 0x1000;
				case(57):
				drawFlags |= 0x40000;
				drawFlags |= 0x80000;
				return 0x2000;
				default:
				return 0;
			}
			// This layout uses the highest flag bits, 0x4000000 up to 0x40000000, for several
			// digit keys.
			case(4):
			switch(gameState)
			{
				case(-7):
				drawFlags |= 0x2000000;
				drawFlags |= 0x800000;
				return 0x80000;
				case(-6):
				drawFlags |= 0x1000000;
				drawFlags |= 0x800000;
				return 0x40000;
				case(-5):
				drawFlags |= 0x2000000;
				return 0x100000;
				case(-4):
				drawFlags |= 0x8;
				return 0x8;
				case(-3):
				drawFlags |= 0x4;
				return 0x4;
				case(-2):
				drawFlags |= 0x2;
				return 0x2;
				case(-1):
				drawFlags |= 0x1;
				return 0x1;
				case(48):
				return 0x10;
				case(49):
				return 0x20;
				case(50):
				drawFlags |= 0x4000000;
				return 0x40;
				case(51):
				return 0x80;
				case(52):
				drawFlags |= 0x10000000;
				drawFlags |= 0x400000;
				drawFlags |= 0x40000000;
				return 0x100;
				case(53):
				drawFlags |= 0x100000;
				drawFlags |= 0x200000;
				drawFlags |= 0x2000000;
				drawFlags |= 0x40000;
				return 0x200;
				case(54):
				drawFlags |= 0x20000000;
				drawFlags |= 0x8000;
				return 0x400;
				case(55):
				drawFlags |= 0x40000;
				drawFlags |= 0x80000;
				return 0x800;
				case(56):
				drawFlags |= 0x8000000;
				drawFlags |= 0x400000;
				drawFlags |= 0x40000000;
				return 0x1000;
				case(57):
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
	private final int keyClear(int pause, int gameState)
	{
		// Mirrors keyMask with the same return values, so a press and its release report the same
		// bit. Flags are plain bits shared by several keys, for example -7 and '8' in layout 0
		// both use 0x40000 and 0x80000, so releasing either key clears them even while the other
		// is still held.
		switch(pause)
		{
			case(0):
			case(1):
			case(2):
			switch(gameState)
			{
				// Returns the code unchanged, as keyMask does.
				case(-50):
				return -50;
				case(-8):
				drawFlags &= ~0x800000;
				return -8;
				case(-7):
				drawFlags &= ~0x40000;
				drawFlags &= ~0x80000;
				drawFlags &= ~0x2000000;
				return 0x80000;
				case(-6):
				drawFlags &= ~0x1000000;
				drawFlags &= ~0x100000;
				drawFlags &= ~0x200000;
				return 0x40000;
				case(-5):
				drawFlags &= ~0x2000000;
				return 0x100000;
				case(-4):
				drawFlags &= ~0x8;
				return 0x8;
				case(-3):
				drawFlags &= ~0x4;
				return 0x4;
				case(-2):
				drawFlags &= ~0x2;
				return 0x2;
				case(-1):
				drawFlags &= ~0x1;
				return 0x1;
				case(48):
				return 0x10;
				case(49):
				return 0x20;
				case(50):
				return 0x40;
				case(51):
				return 0x80;
				case(52):
				drawFlags &= ~0x4;
				return 0x100;
				case(53):
				drawFlags &= ~0x100000;
				drawFlags &= ~0x200000;
				drawFlags &= ~0x2000000;
				drawFlags &= ~0x40000000;
				return 0x200;
				case(54):
				drawFlags &= ~0x8;
				return 0x400;
				case(55):
				return 0x800;
				case(56):
				drawFlags &= ~0x40000;
				drawFlags &= ~0x80000;
				return 0x1000;
				case(57):
				return 0x2000;
				default:
				return 0;
			}
			case(3):
			switch(gameState)
			{
				case(-7):
				drawFlags &= ~0x2000000;
				drawFlags &= ~0x800000;
				return 0x80000;
				case(-6):
				drawFlags &= ~0x1000000;
				return 0x40000;
				case(-5):
				drawFlags &= ~0x2000000;
				return 0x100000;
				case(-4):
				drawFlags &= ~0x8;
				return 0x8;
				case(-3):
				drawFlags &= ~0x4;
				return 0x4;
				case(-2):
				drawFlags &= ~0x2;
				return 0x2;
				case(-1):
				drawFlags &= ~0x1;
				return 0x1;
				case(35):
				return 0x4000;
				case(42):
				return 0x8000;
				case(48):
				return 0x10;
				case(49):
				return 0x20;
				case(50):
				drawFlags &= ~0x40000;
				drawFlags &= ~0x80000;
				return 0x40;
				case(51):
				drawFlags &= ~0x100000;
				drawFlags &= ~0x200000;
				return 0x80;
				case(52):
				return 0x100;
				case(53):
				return 0x200;
				case(54):
				return 0x400;
				case(55):
				return 0x800;
				case(56):
				drawFlags &= ~0x100000;
				drawFlags &= ~0x200000;
				return 0x1000;
				case(57):
				drawFlags &= ~0x40000;
				drawFlags &= ~0x80000;
				return 0x2000;
				default:
				return 0;
			}
			case(4):
			switch(gameState)
			{
				case(-7):
				drawFlags &= ~0x2000000;
				drawFlags &= ~0x800000;
				return 0x80000;
				case(-6):
				drawFlags &= ~0x1000000;
				drawFlags &= ~0x800000;
				return 0x40000;
				case(-5):
				drawFlags &= ~0x2000000;
				return 0x100000;
				case(-4):
				drawFlags &= ~0x8;
				return 0x8;
				case(-3):
				drawFlags &= ~0x4;
				return 0x4;
				case(-2):
				drawFlags &= ~0x2;
				return 0x2;
				case(-1):
				drawFlags &= ~0x1;
				return 0x1;
				case(48):
				return 0x10;
				case(49):
				return 0x20;
				case(50):
				drawFlags &= ~0x4000000;
				return 0x40;
				case(51):
				return 0x80;
				case(52):
				drawFlags &= ~0x10000000;
				drawFlags &= ~0x40000000;
				return 0x100;
				case(53):
				drawFlags &= ~0x100000;
				drawFlags &= ~0x200000;
				drawFlags &= ~0x2000000;
				drawFlags &= ~0x40000;
				return 0x200;
				case(54):
				drawFlags &= ~0x20000000;
				drawFlags &= ~0x8000;
				return 0x400;
				case(55):
				drawFlags &= ~0x40000;
				drawFlags &= ~0x80000;
				return 0x800;
				case(56):
				drawFlags &= ~0x8000000;
				drawFlags &= ~0x40000000;
				return 0x1000;
				case(57):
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
				sprites[9].drawRegion(g,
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
				sprites[9].drawRegion(g,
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
		g.drawArc(124 - cX, 42 - cY, 90, 90, 225, 90);
		g.drawArc(125 - cX, 589 - cY, 90, 90, 45, 90);
		g.drawArc(125 - cX, 588 - cY, 90, 90, 45, 90);

		// corners
		sprites[7].drawRegion(g,
				25 - cX,
				27 - cY,
				190,
				1,
				8, 14,
				Graphics.TOP | Graphics.LEFT,
				0);

		sprites[7].drawRegion(g,
				315 - cX,
				27 - cY,
				190,
				1,
				8, 14,
				Graphics.TOP | Graphics.LEFT,
				0);

		sprites[7].drawRegion(g,
				25 - cX,
				666 - cY,
				190,
				1,
				8, 14,
				Graphics.TOP | Graphics.LEFT,
				0);

		sprites[7].drawRegion(g,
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
		// comboIndex is passed as the mode, so the value that picks the kit colours in
		// placePlayers also picks the image set.
		fillSlots(cursorA, comboIndex, 0, buildMode);
		fillSlots(cursorB, comboIndex, 1, buildMode);
	}

	/////////////////////////////////////////

	// loads the kit colours and the player data of both teams
	private static final void placePlayers()
	{
		/////////////// LOAD HOME

		// colors (slot 0)
		int colorIndex = cursorA * 6;

		// palette selection
		if(comboIndex == 2 || comboIndex == 3) colorIndex += 3; // away kit

		// Palettes are written only when storeState is 0, 2 or 3, but player data loads in every
		// state. Example: cursorA 4 with comboIndex 2 gives colorIndex 24 + 3 = 27, which reads
		// colorTable[27..29].
		switch(storeState)
		{
			case(0):
			case(2):
			case(3):
				applyTriple(homeSprites, colorTable[colorIndex + 0], colorTable[colorIndex + 1], colorTable[colorIndex + 2]);
				break;
			default:
				break;
		}

		// Example: cursorA 2 gives firstId 22 and base 110, so player i's record starts at 110 +
		// 5i.
		int firstId = cursorA * 11;
		int base = firstId * 5;

		for(int i = 0; i < 11; i++)
		{
			int charge = i;
			int offset = base + i * 5;

			players[charge].cooldown = teamPrefixes[offset];
			// A signed byte divided by 80 truncates toward zero to -1, 0 or 1, so maxSpeed is
			// 2..4. For example 100 gives 4, 79 gives 3 and -90 gives 2.
			players[charge].maxSpeed = (byte)(3 + teamPrefixes[offset] / 80);
			players[charge].reactionTime = teamPrefixes[offset + 1];
			players[charge].variant = teamPrefixes[offset + 2];
			// Stores the player's global index team*11+i, for example 22..32 for team 2.
			players[charge].spawnDelay = firstId + i;
			players[charge].pauseFrames = (byte)(teamPrefixes[offset + 3] - menuState);
			players[charge].sweepFlag = (byte)(teamPrefixes[offset + 4] - menuState);
		}

		switch(storeState)
		{
			case(0):
			case(2):
			case(3):
				// Must run after the loop because it reads the values just loaded for the first
				// home player.
				applyPair(homeSprites, players[0].pauseFrames, players[0].sweepFlag);
				break;
			default:
				break;
		}

		/////////////// LOAD AWAY

		// colors (slot 1)
		colorIndex = cursorB * 6;

		// palette selection
		if(comboIndex == 1 || comboIndex == 3) colorIndex += 3; // away kit

		// The away side uses its second kit when comboIndex is 1 or 3.
		switch(storeState)
		{
			case(0):
			case(2):
			case(3):
				applyTriple(awaySprites, colorTable[colorIndex + 0], colorTable[colorIndex + 1], colorTable[colorIndex + 2]);
				break;
			default:
				break;
		}

		firstId = cursorB * 11;
		base = firstId * 5;

		for(int i = 0; i < 11; i++)
		{
			// Away players fill slots 11..21 of players.
			int charge = i + 11;
			int offset = base + i * 5;

			players[charge].cooldown = teamPrefixes[offset];
			players[charge].maxSpeed = (byte)(3 + teamPrefixes[offset] / 80);
			players[charge].reactionTime = teamPrefixes[offset + 1];
			players[charge].variant = teamPrefixes[offset + 2];
			players[charge].pauseFrames = (byte)(teamPrefixes[offset + 3] - menuState);
			players[charge].sweepFlag = (byte)(teamPrefixes[offset + 4] - menuState);
			players[charge].spawnDelay = firstId + i;
		}

		switch(storeState)
		{
			case(0):
			case(2):
			case(3):
				// players[11] is the first away player, matching players[0] for the home side.
				applyPair(awaySprites, players[11].pauseFrames, players[11].sweepFlag);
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
			case(0):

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

				// Builds skillValues[team] images starting at slot 1, and any slot after that up
				// to 11 stays null. A mode of 2 or 3 shifts the image index by skillValues[team]:
				// with 4 images, mode 2 builds indices 4..7 and mode 0 builds 0..3.
				for(recycled = 1; recycled < 1 + skillValues[team]; recycled++)
				{
					if(mode != 0 && mode != 1)
					{
						blocks[recycled] = new ImageBuilder();

						// If buildMode is neither 1 nor 3, the slot keeps an ImageBuilder whose
						// buildImage was never called.
						if(buildMode == 1)
						{
							blocks[recycled].buildImage(team, 0, 41, 8501, recycled - 1 + skillValues[team]);
						}

						if(buildMode == 3)
						{
							blocks[recycled].buildImage(team, 0, 41, 2343, recycled - 1 + skillValues[team]);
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
			case(1):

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
				for(recycled = 12; recycled < 12 + skillValues[team]; recycled++)
				{
					if(mode != 0 && mode != 2)
					{
						blocks[recycled] = new ImageBuilder();

						if(buildMode == 1)
						{
							blocks[recycled].buildImage(team, 0, 41, 8501, recycled - 12 + skillValues[team]);
						}

						if(buildMode == 3)
						{
							blocks[recycled].buildImage(team, 0, 41, 2343, recycled - 12 + skillValues[team]);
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
		limit = cursorA * 11 * 5;

		// Sums the signed bytes 0..2 of each of the team's 11 records, then divides by 11 with
		// truncation toward zero. A sum of 550 gives 50 and -23 gives -2. The byte cast never
		// changes the value, because an average of bytes stays within -128..127.
		distScratch = 0;
		nearestDist = 0;
		candidateDist = 0;

		for(byte i = 0; i < 11; i++)
		{
			distScratch += teamPrefixes[limit + i * 5 + 0];
			nearestDist += teamPrefixes[limit + i * 5 + 1];
			candidateDist += teamPrefixes[limit + i * 5 + 2];
		}

		avgX1 = (byte)(distScratch / 11);
		avgY1 = (byte)(nearestDist / 11);
		avgZ1 = (byte)(candidateDist / 11);

		///////////////////////////////////////////

		// team 2
		limit = cursorB * 11 * 5;

		// Resetting is required because the same fields still hold the home sums.
		distScratch = 0;
		nearestDist = 0;
		candidateDist = 0;

		for(byte i = 0; i < 11; i++)
		{
			distScratch += teamPrefixes[limit + i * 5 + 0];
			nearestDist += teamPrefixes[limit + i * 5 + 1];
			candidateDist += teamPrefixes[limit + i * 5 + 2];
		}

		avgX2 = (byte)(distScratch / 11);
		avgY2 = (byte)(nearestDist / 11);
		avgZ2 = (byte)(candidateDist / 11);
	}

	private static final void applyRow(short[] cursor, int team)
	{
		// Reads the first and third colour of the team's first kit, for example colorTable[18] and
		// [20] for team 3, and looks each up 0x20 entries further into kickCurveA.
		team *= 6;
		cursor[13] = kickCurveA[colorTable[team + 0] + 0x20];
		cursor[14] = kickCurveA[colorTable[team + 2] + 0x20];
		cursor[15] = -4096;
	}

	private final static void applyTriple(short[] palette, int x1, int y1, int z1)
	{
		// Each colour index picks two consecutive kickCurveA entries, so index 3 reads [6] and
		// [7]. The third colour fills only entry 5.
		palette[1] = kickCurveA[x1 * 2];
		palette[2] = kickCurveA[x1 * 2 + 1];
		palette[3] = kickCurveA[y1 * 2];
		palette[4] = kickCurveA[y1 * 2 + 1];
		palette[5] = kickCurveA[z1 * 2];
	}

	private final static void applyPair(short[] palette, int x1, int y1)
	{
		// y1 fills entries 6..7 and x1 fills 8..9, so in placePlayers sweepFlag lands in 6..7 and
		// pauseFrames in 8..9.
		palette[6] = kickCurveA[y1 * 2];
		palette[7] = kickCurveA[y1 * 2 + 1];
		palette[8] = kickCurveA[x1 * 2];
		palette[9] = kickCurveA[x1 * 2 + 1];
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

}
