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

    SpriteDrawer(String imagePath) {
        loadImage(imagePath);

        width = image.getWidth();
        height = image.getHeight();
    }



    /**
     * Draw the image.
     */
    final void draw(Graphics graphics, int x, int y, int anchor, int height) {
        graphics.drawImage(image, x, y, anchor);
    }


    /**
     * Same as draw, but with a clip.
     *
     * Reference to the graphics object of the canvas.
     *
     * anchorX - X coordinate of the upper left corner of the image.
     *
     * anchorY - Y coordinate of the upper left corner of the image.
     *
     * sourceX - Clip left column.
     *
     * sourceY - Clip top row.
     *
     * clipWidth - Clip width.
     *
     * clipHeight - Clip height.
     *
     * anchorFlags - Anchor point.
     */
    final void drawClipped(Graphics graphics, int anchorX, int anchorY, int sourceX, int sourceY, int clipWidth, int clipHeight, int anchorFlags, int el) {
        int left = anchorX;
        int top = anchorY;

        // HCENTER and RIGHT are exclusive here; HCENTER wins if both bits are set.
        if ((anchorFlags & Graphics.HCENTER) != 0)
            {
            left -= clipWidth / 2;
        }
        else if ((anchorFlags & Graphics.RIGHT) != 0)
            {
            // RIGHT shifts by the full image width, while HCENTER and BOTTOM shift by the clip
            // size.
            left -= width;
        }

        if ((anchorFlags & Graphics.VCENTER) != 0)
            {
            // height is the image height field here, not the clip height.
            top -= height / 2;
        }
        else if ((anchorFlags & Graphics.BOTTOM) != 0)
            {
            top -= clipHeight;
        }

        // Skip drawing when the anchored region is outside the 176x208 screen
        if (left >= 176)
            {
            return;
        }

        if (left + clipWidth <= 0)
            {
            return;
        }

        if (top >= 208)
            {
            return;
        }

        if (top + clipHeight <= 0)
            {
            return;
        }
        // Resetting to the full screen first keeps clipRect from intersecting a leftover clip.
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(left, top, clipWidth, clipHeight);
        // Shifting by the clip origin makes only the clipWidth by clipHeight region at (sourceX, sourceY)
        // appear at (left, top).
        graphics.drawImage(image, left - sourceX, top - sourceY, 0);
        graphics.setClip(0, 0, 176, 208);
        graphics.clipRect(0, 0, 176, 208);		
    }





    /**
     * Loads the image resource.
     */
    private final void loadImage(String imagePath) {
        // On IOException image stays null, so the constructor's getWidth call throws.
        try {
            image = Image.createImage(imagePath);
        }
        catch (IOException ex) {
        }
    }


	
}
