/*
 * Game is a full-screen Nokia canvas that holds the static game state and the drawing helpers for
 * a 176 by 208 screen. The loaders read the sprite data for the current stage into shared static
 * buffers: packed 4-bit pixels for stages 0, 2 and 3, and PNG or palette bytes for stages 1 and 4.
 * drawPixelData turns those packed pixels into colours through directGraphics. Text is drawn from
 * glyphs in sprites[2]: drawText measures the string, then calls drawChar for each character, and
 * drawChar moves the shared pen forward through measureChar. Panels are built from polygons by
 * drawBox, which then adds corner decoration with drawBorder.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * The app's core is here, derived from FullCanvas class.
 */
public class Game extends FullCanvas implements Runnable, PlayerListener {
    static byte menuState = 0;

    static Actor[] actors = null;
    static Actor currentActor = null;
    static Sprite[] sprites = null;

    static Image backImage = null;
    static Image logoImage = null;
    static Image frameImage = null;
    static Image[] panelImages = new Image[5];

    long elapsedMillis = 0;

    byte phase = 0;

    boolean active;
    int scrollX;
    int scrollY;
    int textLength;
    static int stage;
    static byte[] levelData;
    int cameraY;
    int penX;
    int penY;
    /**
     * The static polygon and pixel helpers draw through this object, so it must be set before any
     * of them runs.
     */
    static DirectGraphics directGraphics;
    /**
     * Indexed by blockIndex in drawBlockImage; a slot that is still null makes that draw fail, and
     * drawBlockImage swallows the exception.
     */
    static ImageBuilder[] blocks = new ImageBuilder[128];
    static byte[] persosImage = null;
    static byte[] persosPalette = null;
    static byte[] bitmapCache = null;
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
     * Byte offset of each persos frame in spriteData; frame n starts at 288 * n.
     */
    static int[] rowOffsets;

    // Stages 1 and 4 use the PNG form, the others the packed pixel data
    private static final void loadPenoData() {
        // An exception from loading is swallowed, which leaves the earlier buffers and sizes in
        // place.
        try {
            switch (stage) {
                case 0:
                case 2:
                case 3:
                    spriteData = loadResource("/peno.dat", 4, 17920);
                    // 40 by 64 pixels gives 2560 colours, so one frame holds 1280 packed bytes.
                    pixelBuffer = new short[2560];
                    spriteWidth = 40;
                    spriteHeight = 64;
                    loaded = true;
                    // The buffer and the frame size are set before prepareSprites runs.
                    prepareSprites();
                    break;
                case 1:
                case 4:
                    // The PNG bytes are cached, so a later call for stage 1 or 4 does not load
                    // them again.
                    if (bitmapCache == null)
                        bitmapCache = loadResource("/peno.png", 0, 2343);
                    break;
            }

        } catch (Exception e) {
        }
    }

    // Stages 1 and 4 use the PNG and palette, the others the packed pixel data
    private static final void loadPersoData() {
        try {
            switch (stage) {
                case 0:
                case 2:
                case 3:
                    rowOffsets = new int[136]; // Each frame takes 288 bytes
                    for (int index = 0; index < 136; index++)
                        rowOffsets[index] = 288 * index;
                    // 39168 bytes is exactly 136 frames of 288 bytes, which matches rowOffsets.
                    spriteData = loadResource("/persos.dat", 4, 39168);
                    // 24 by 24 pixels gives 576 colours, which is 288 packed bytes at two pixels
                    // per byte.
                    pixelBuffer = new short[576];
                    spriteWidth = 24;
                    spriteHeight = 24;
                    loaded = true;
                    prepareSprites();
                    break;
                case 1:
                case 4:
                    persosImage = loadResource("/persos.png", 0, 8501);
                    persosPalette = loadResource("/persos.plt", 0, 22452);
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
            offset += skillValues[j];
        // Packs the cell into one number, for example column 3 and row 5 give 305; this assumes
        // rows stay below 100.
        int key = column * 100 + row;

        int k;
        for (k = 0; k < skillValues[set]; k++)
            if (key == passTargets[offset + k])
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
            directGraphics.drawPixels(pixelBuffer, true, 0, spriteWidth, x, y, spriteWidth, spriteHeight, transform, 4444);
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
        if ((flags & 1) != 0)
            drawX -= width / 2;
        else if ((flags & 8) != 0)
            drawX -= frameWidth;
        // Bit 2 centres the region vertically using half the frame height, and bit 32 lifts it by
        // the region height.
        if ((flags & 2) != 0)
            drawY -= frameHeight / 2;
        else if ((flags & 32) != 0)
            drawY -= height;
        // These early returns compare the x and y that were passed in, together with width and
        // height, against the 176 by 208 screen.
        if (x >= 176)
            return;
        if (x + width <= 0)
            return;
        if (y >= 208)
            return;
        if (y + height <= 0)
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
        if ((anchor & 32) != 0)
            y -= 6;
        else if ((anchor & 2) != 0)
            y -= 3;
        // For a right anchor the string is first measured by advancing penX from 0; for example
        // "AB" measures 7 + 7 = 14, so drawing at x 100 starts at 86.
        if ((anchor & 8) != 0) {
            penX = 0;
            for (; i < text.length(); i++)
                measureChar(text.charAt(i), graphics);
            x -= penX;
            i = 0;
        } else if ((anchor & 1) != 0) {
            penX = 0;
            for (; i < text.length(); i++)
                measureChar(text.charAt(i), graphics);
            x -= penX / 2;
            i = 0;
        }
        // The pen is reset to the anchored start, because measuring changed penX.
        penX = x;
        penY = y;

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
            sprites[2].drawClipped(graphics, penX, penY, red * 7, 70 + 7 * (c - 97), 6, 7, 20, 0);
        else if (c == 105)
            sprites[2].drawClipped(graphics, penX, penY, red * 7, 70 + 7 * (c - 97), 4, 7, 20, 0);
        else if (c == 49)
            sprites[2].drawClipped(graphics, penX, penY, red * 7, 7, 4, 7, 20, 0);
        else if (c >= 48 && c <= 57)
            sprites[2].drawClipped(graphics, penX, penY, red * 7, 7 * (c - 48), 7, 7, 20, 0);
        else if (c == 46)
            sprites[2].drawClipped(graphics, penX, penY, red * 7, 252, 3, 7, 20, 0);
        else if (c == 58)
            sprites[2].drawClipped(graphics, penX, penY, red * 7, 259, 3, 7, 20, 0);
        else if (c == 33)
            sprites[2].drawClipped(graphics, penX, penY, red * 7, 266, 4, 7, 20, 0);
        else if (c == 63)
            sprites[2].drawClipped(graphics, penX, penY - 2, red * 7, 273, 7, 9, 20, 0);
        else if (c == 37)
            sprites[2].drawClipped(graphics, penX, penY, red * 7, 282, 7, 7, 20, 0);
        else if (c == 45)
            sprites[2].drawClipped(graphics, penX, penY, red * 7, 289, 7, 7, 20, 0);
        else
            sprites[2].drawClipped(graphics, penX, penY, red * 7, 70 + 7 * (c - 97), 7, 7, 20, 0);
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
            penX += 3;
        else if (c == 33 || c == 32 || c == 49 || c == 73)
            penX += 4;
        else if (c == 45)
            penX += 5;
        else if (c == 69 || c == 70 || c == 72 || c == 74 || c == 76 || c == 83 || c == 84 || c == 90 || c == 48
                || c == 50 || c == 51 || c == 52 || c == 53)
            penX += 6;
        else
            penX += 7;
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
        int rightA = 7;
        int rightB = 7;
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
}
