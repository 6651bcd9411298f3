import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Structure which stores image and draws image on the screen.
 */
public class SpriteDrawer {
    Image image = null; //Reference to the image data hold by structure
    int width;
    int height;

    long key = 1234;	
    public static DirectGraphics directGraphics = null;

    SpriteDrawer(String imgLoc) {
        loadImage(imgLoc);

        width = image.getWidth();
        height = image.getHeight();
    }



    /**
     * Draw the image.
     */
    final void draw(Graphics g, int xI, int xJ, int anchor, int height) {
        g.drawImage(image, xI, xJ, anchor);
    }


    /**
     * Same as draw, but with a clip.
     *
     * Reference to the graphics object of the canvas.
     *
     * x0 - X coordinate of the upper left corner of the image.
     *
     * y0 - Y coordinate of the upper left corner of the image.
     *
     * cx - Clip left column.
     *
     * cy - Clip top row.
     *
     * cw - Clip width.
     *
     * ch - Clip height.
     *
     * anc - Anchor point.
     */
    final void drawClipped(Graphics g, int x0, int y0, int cx, int cy, int cw, int ch, int anc, int el) {
        int c = x0;
        int i = y0;

        // HCENTER and RIGHT are exclusive here; HCENTER wins if both bits are set.
        if ((anc & Graphics.HCENTER) != 0)
            {
            c -= cw / 2;
        }
        else if ((anc & Graphics.RIGHT) != 0)
            {
            // RIGHT shifts by the full image width, while HCENTER and BOTTOM shift by the clip
            // size.
            c -= width;
        }

        if ((anc & Graphics.VCENTER) != 0)
            {
            // height is the image height field here, not the clip height.
            i -= height / 2;
        }
        else if ((anc & Graphics.BOTTOM) != 0)
            {
            i -= ch;
        }

        // Skip drawing when the anchored region is outside the 176x208 screen
        if (c >= 176)
            {
            return;
        }

        if (c + cw <= 0)
            {
            return;
        }

        if (i >= 208)
            {
            return;
        }

        if (i + ch <= 0)
            {
            return;
        }
        // Resetting to the full screen first keeps clipRect from intersecting a leftover clip.
        g.setClip(0, 0, 176, 208);
        g.clipRect(c, i, cw, ch);
        // Shifting by the clip origin makes only the cw by ch region starting at (cx, cy) appear
        // at (c, i).
        g.drawImage(image, c - cx, i - cy, 0);
        g.setClip(0, 0, 176, 208);
        g.clipRect(0, 0, 176, 208);		
    }





    /**
     * Loads the image resource.
     */
    private final void loadImage(String imgLoc) {
        // On IOException image stays null, so the constructor's getWidth call throws.
        try {
            image = Image.createImage(imgLoc);
        }
        catch (IOException ex) {
        }
    }


	
}
