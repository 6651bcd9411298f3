import javax.microedition.lcdui.Image;

/**
 * Utility class used for reading compact image data.
 */
public class ImageBuilder {
    Image image;

    ImageBuilder() {
    }

    /**
     * Reads one image.
     */
    final void buildImage(int team, int type, int patchOffset, int pngLength, int paletteIndex) {
        final int recordSize = 55;
        int imagesBefore = 0;
        for (int t = 0; t < team; t++) {
            imagesBefore += Game.teamImageCounts[t];
        }
        // Packed data starts after an 8-byte header, then holds whole teams of two types each,
        // then this team's types, then image paletteIndex, 55 bytes per image. Example: team 1 with 3 images
        // in team 0, type 1, paletteIndex 2, 4 images in team 1: 8+55*6+55*4+110 = 668.
        int offset = 8 + recordSize * (imagesBefore * 2) + type * (recordSize * Game.teamImageCounts[team]) + paletteIndex * recordSize;
        // "pngLength" is also the byte length of the image data to decode
        for (int i = 0; i < recordSize; i++) {
            switch (pngLength) {
                // Copies 55 bytes to position patchOffset, but only the first pngLength bytes of the buffer
                // are decoded afterwards.
                case 2343: Game.penoImage[i + patchOffset] = Game.persosPalette[i + offset]; break;
                case 8501: try{Game.persosImage[i + patchOffset] = Game.persosPalette[i + offset];}catch(Exception ex){
                    System.out.println("team = "+(team)+";  ii="+(paletteIndex));}  break;
                default: break;
            }
        }
        // A pngLength other than 2343 or 8501 copies nothing and leaves image unchanged.
        switch (pngLength) {
            case 2343: image = Image.createImage(Game.penoImage, 0, pngLength); break;
            case 8501: image = Image.createImage(Game.persosImage, 0, pngLength); break;
            default: break;
        }
    }			
}
