/*
 * Static helpers that turn colours and pixel arrays into what the banner draws: an interpolated
 * colour ramp, an image resized by nearest neighbour, 1-bit glyph bitmaps set pixel by pixel, and
 * a copy of ARGB pixels with the alpha scaled down. None keeps state. Each one returns a new array
 * or image, or draws straight into the given Graphics with its current colour.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers of the banner: gradients, scaling, 1-bit glyphs and fading.
 */
final class GradientFactory {

    private GradientFactory() {
    }

    /**
     * Returns count ARGB colours from from (first) to to (last), each channel interpolated
     * linearly.
     *
     * @param from first colour
     * @param to last colour
     * @param count number of colours
     * @return the colours
     */
    static int[] create(final int from, final int to, final int count) {
        final int[] colors = new int[count];
        // With a single colour the divisor would be zero, so steps becomes 1 and the only entry is
        // from. A count of 0 gives an empty array.
        final int steps = count > 1 ? count - 1 : 1;
        for (int i = 0; i < count; i++) {
            int color = 0;
            // A, R, G and B in turn, from the highest byte down.
            for (int shift = 24; shift >= 0; shift -= 8) {
                final int a = (from >>> shift) & 0xFF;
                final int b = (to >>> shift) & 0xFF;
                // Integer division truncates each channel. For example, red from 0x00 to 0xFF over
                // 3 colours gives 0x00, 0x7F, 0xFF. A channel stays within 0..255, so nothing
                // spills into the next byte.
                color |= (a + (b - a) * i / steps) << shift;
            }
            colors[i] = color;
        }
        return colors;
    }

    /**
     * Returns a new image of the given size, scaled by nearest neighbour with alpha kept.
     *
     * @param image source image
     * @param width new width
     * @param height new height
     * @return the scaled image
     */
    static Image scale(final Image image, final int width, final int height) {
        final int w = image.getWidth();
        final int h = image.getHeight();
        final int[] src = new int[w * h];
        image.getRGB(src, 0, w, 0, 0, w, h);
        final int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Each target row takes source row y * h / height, so shrinking 4 rows to 2 keeps rows
            // 0 and 2. The multiply comes before the divide so the fraction isn't lost.
            final int row = (y * h / height) * w;
            for (int x = 0; x < width; x++) {
                dst[y * width + x] = src[row + x * w / width];
            }
        }
        // true keeps each source pixel's alpha in the new image.
        return Image.createRGBImage(dst, width, height, true);
    }

    /**
     * Draws count glyphs from index first side by side from x, one pixel in the current colour
     * per set bit. Each glyph is a size x size bitmap, one byte per int, row after row, most
     * significant bit first.
     *
     * @param g target
     * @param glyphs glyph bitmaps
     * @param size glyph width and height
     * @param first first glyph
     * @param count number of glyphs
     * @param x left edge
     * @param y top edge
     */
    static void drawGlyphs(final Graphics g, final int[][] glyphs, final int size, final int first,
            final int count, final int x, final int y) {
        for (int k = 0; k < count; k++) {
            // first + count must not exceed glyphs.length, and each glyph needs at least size *
            // size / 8 bytes, rounded up.
            final int[] glyph = glyphs[first + k];
            final int left = x + k * size;
            for (int bit = 0; bit < size * size; bit++) {
                // bit >> 3 picks the byte and 0x80 >> (bit & 7) the bit within it. For size 12,
                // bit 13 is byte 1 with mask 0x04, drawn at column 1 of row 1.
                if ((glyph[bit >> 3] & (0x80 >> (bit & 7))) != 0) {
                    g.fillRect(left + bit % size, y + bit / size, 1, 1);
                }
            }
        }
    }

    /**
     * Returns the pixels with each alpha scaled by (100 - transparency) / 100.
     *
     * @param pixels ARGB pixels
     * @param transparency 0 (opaque) to 100 (invisible)
     * @return the faded pixels
     */
    static int[] fadePixels(final int[] pixels, final int transparency) {
        final int[] faded = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Only the alpha byte changes. Transparency 30 turns alpha 0xFF into 255 * 70 / 100 =
            // 178 = 0xB2, which is the value DrawingTest expects.
            final int alpha = (pixels[i] >>> 24) * (100 - transparency) / 100;
            faded[i] = (alpha << 24) | (pixels[i] & 0xFFFFFF);
        }
        return faded;
    }
}
