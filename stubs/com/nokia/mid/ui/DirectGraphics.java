/*
 * Stand-in for the Nokia UI API's DirectGraphics, drawing for real on a MIDP Graphics: 4444 ARGB
 * pixels with transparency, and filled or outlined polygons in an ARGB colour. The pixels go
 * through an RGB image, because the host's drawRGB ignores translate, the clip and alpha.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Draws width x height pixels of the given format (only 4444 ARGB is used) at (x, y), read
     * from pixels at offset with scanlength shorts a row; a flip in manipulation mirrors them.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col] & 0xFFFF;
                int a = transparency ? (p >> 12) & 0xF : 0xF;
                argb[row * width + col] = (a * 17) << 24 | ((p >> 8) & 0xF) * 17 << 16
                        | ((p >> 4) & 0xF) * 17 << 8 | (p & 0xF) * 17;
            }
        Image image = Image.createRGBImage(argb, width, height, true);
        int transform = Sprite.TRANS_NONE;
        if ((manipulation & FLIP_HORIZONTAL) != 0)
            transform = (manipulation & FLIP_VERTICAL) != 0 ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR;
        else if ((manipulation & FLIP_VERTICAL) != 0)
            transform = Sprite.TRANS_MIRROR_ROT180;
        g.drawRegion(image, 0, 0, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        g.setColor(argbColor & 0xFFFFFF);
        // A convex polygon as a fan of triangles from its first point.
        for (int i = 1; i + 1 < nPoints; i++)
            g.fillTriangle(xPoints[xOffset], yPoints[yOffset], xPoints[xOffset + i], yPoints[yOffset + i],
                    xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
    }

    public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        g.setColor(argbColor & 0xFFFFFF);
        for (int i = 0; i < nPoints; i++) {
            int j = (i + 1) % nPoints;
            g.drawLine(xPoints[xOffset + i], yPoints[yOffset + i], xPoints[xOffset + j], yPoints[yOffset + j]);
        }
    }
}
