/*
 * Renders the shared banner into a 176 by 176 emulator image over a chosen background and checks
 * pixel values. The checks cover the gradient's top, middle and bottom, the scaled two-colour
 * icon, the smoothed text, and the arrow and label glyphs bit by bit. They also cover the faded
 * pixels handed to drawRGB at 30 percent transparency, GradientBar's ramp, and the scroll thread
 * that long text starts and short text ends. Positions come from the banner's private fields
 * through Phone.field, so the checks follow the layout rather than fixed coordinates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * What the banner and its gradient draw into an image, opaque and translucent, and how its text
 * scrolls.
 */
public class DrawingTest {

    private static final int W = 176;

    private int[] pixels = new int[W * W];

    /** Draws the banner over a background and keeps the pixels. */
    private void draw(int background) {
        Image image = Image.createImage(W, W);
        Graphics g = image.getGraphics();
        g.setColor(background);
        g.fillRect(0, 0, W, W);
        Phone.draw(g);
        image.getRGB(pixels, 0, W, 0, 0, W, W);
    }

    private int at(int x, int y) {
        // The alpha byte is masked off so that pixels compare as plain 0xRRGGBB values.
        return pixels[y * W + x] & 0xFFFFFF;
    }

    private static int field(String name) throws Exception {
        return ((Integer) Phone.field(name)).intValue();
    }

    /** Checks that each bit of count 12 x 12 glyphs drew white, and each clear bit did not. */
    private void assertGlyphs(int[][] glyphs, int count, int x, int y) {
        for (int k = 0; k < count; k++) {
            for (int bit = 0; bit < 144; bit++) {
                // Uses the same byte and mask arithmetic as GradientFactory.drawGlyphs, so the
                // expected pixel for each bit is found the way it was drawn.
                boolean set = (glyphs[k][bit >> 3] & (0x80 >> (bit & 7))) != 0;
                int colour = at(x + k * 12 + bit % 12, y + bit / 12);
                // A set bit must read exactly white and a clear bit anything else, which assumes
                // the glyphs are drawn in white.
                assertEquals("glyph " + k + " bit " + bit, set, colour == 0xFFFFFF);
            }
        }
    }

    @Test
    public void theOpaqueBannerDrawsBackgroundIconTextGlyphsAndLabel() throws Exception {
        Phone.start();
        AdBanner banner = AdBanner.instance;
        // A 2 × 2 icon, red on top and blue below, shows that nearest-neighbour scaling keeps its
        // halves: the top corners stay red and the bottom right is blue.
        Image icon = Image.createRGBImage(new int[] {0xFFFF0000, 0xFFFF0000, 0xFF0000FF, 0xFF0000FF}, 2, 2, true);
        AdBanner.showAdFor(banner, icon, "Hi");
        draw(0);
        int height = field("height");
        int margin = field("margin");
        // The icon is square and inset by margin on each side within the banner's height.
        int iconDim = height - 2 * margin;
        // the gradient runs from white over grey to the grey tint of the lower half
        assertEquals(0xC3C3C3, at(W - 1, 0));
        assertTrue(at(W - 1, height / 4) < 0xC3C3C3 && at(W - 1, height / 4) > 0x888888);
        assertEquals(0x888888, at(W - 1, height - 1));
        assertEquals(0xFF0000, at(margin, margin));
        assertEquals(0xFF0000, at(margin + iconDim - 1, margin));
        assertEquals(0x0000FF, at(margin + iconDim - 1, margin + iconDim - 1));
        // The first column right of the icon is no longer red, so the icon ends exactly at margin
        // + iconDim.
        assertTrue(at(margin + iconDim, margin) != 0xFF0000);
        boolean text = false;
        // Only the first 12 by 12 pixels of the text area are searched, and one bright pixel is
        // enough.
        for (int x = field("textX"); x < field("textX") + 12; x++) {
            for (int y = field("textY"); y < field("textY") + 12; y++) {
                // the text is smoothed: brighter than the gradient behind it
                text |= (at(x, y) & 0xFF) >= 0xE0;
            }
        }
        assertTrue(text);
        assertGlyphs(((int[][][]) Phone.field("icons"))[0], 2, field("arrowX"), field("arrowY"));
        assertGlyphs((int[][]) Phone.field("labelBitmaps"), 9, field("labelX"), field("labelY"));
    }

    @Test
    public void theTranslucentBannerHandsOnItsPixelsFaded() throws Exception {
        Phone.start();
        AdBanner banner = AdBanner.instance;
        AdBanner.showAdFor(banner, null, "Hi");
        banner.setTransparency(30);
        final int[][] drawn = new int[1][];
        // MicroEmulator's images drop alpha, so the faded pixels are taken as they are drawn
        Phone.draw(new Graphics() {
            public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
                drawn[0] = rgb;
            }
        });
        // Reset right after drawing, because later tests share the banner.
        banner.setTransparency(0);
        // alpha at 70 %, the colours kept
        int width = field("width");
        // 0xB2 is 255 × 70 / 100. The first index is the top right pixel of a row width pixels
        // wide, and the second is the bottom right.
        assertEquals(0xB2C3C3C3, drawn[0][width - 1]);
        assertEquals(0xB2888888, drawn[0][(field("height") - 1) * width + width - 1]);
    }

    @Test
    public void theGradientBarRunsFromItsFirstToItsLastColourOverTheTint() throws Exception {
        Phone.start();
        Image image = Image.createImage(W, W);
        // The bar is 10 wide and 22 high, so column 10 lies outside it and keeps the new image's
        // white.
        new GradientBar(0xFF000000, 0xFFFF0000, 0xFF0000FF).draw(0, 0, 10, 22, image.getGraphics());
        image.getRGB(pixels, 0, W, 0, 0, W, W);
        assertEquals(0x7F0000, at(0, 0));
        assertEquals(0x40003F, at(9, 5));
        assertEquals(0x00007F, at(0, 10));
        assertEquals(0x000000, at(0, 21));
        assertEquals(0xFFFFFF, at(10, 0));
    }

    /** Counts the threads that scroll a view. */
    private static int scrollers() {
        int count = 0;
        // Scans the stacks of every live thread for BaseView.run, so the count includes the
        // scroller of any view.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("BaseView") && frame.getMethodName().equals("run")) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Waits up to ms for the scroll offset to be zero or not. */
    private static boolean awaitOffset(boolean zero, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Polls every 20 ms until the offset's being zero matches the wish. On timeout it returns
        // false rather than failing, leaving the assert to the caller.
        while ((field("scrollOffset") == 0) != zero) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    @Test
    public void longTextScrollsWaitsAndScrollsAgainAndShortTextStops() throws Exception {
        Phone.start();
        AdBanner banner = AdBanner.instance;
        String text = "";
        // The text grows one x at a time until it is wider than W - 4 pixels, which makes it long
        // enough to scroll.
        while (Style.defaultFont.stringWidth(text) <= W - 4) {
            text += "x";
        }
        // Showing and drawing the same long text twice must still leave a single scrolling thread,
        // as the count below checks.
        AdBanner.showAdFor(banner, null, text);
        draw(0);
        AdBanner.showAdFor(banner, null, text);
        draw(0);
        assertTrue(awaitOffset(false, 1000));
        assertEquals(1, scrollers());
        // Allows up to 8 s for the offset to come back to 0. It must then stay 0 for a full second
        // before scrolling resumes within 2 s.
        assertTrue(awaitOffset(true, 8000));
        Thread.sleep(1000);
        assertEquals(0, field("scrollOffset"));
        assertTrue(awaitOffset(false, 2000));
        AdBanner.showAdFor(banner, null, "Hi");
        draw(0);
        // 300 ms covers the 100 ms step after which a stopped scroller leaves its loop.
        Thread.sleep(300);
        assertEquals(0, scrollers());
    }
}
