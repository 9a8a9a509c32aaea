/*
 * Shows a banner over a GameHost, which supplies the screen size and takes repaint requests. The
 * banner holds text only, an icon with text, or an image only. Callers get the shared instance
 * from obtain, then set its position, key binding and transparency. loadAd feeds in content: it
 * shows it at once or starts a new thread running an animation or load task, and the static
 * helpers at the end let other classes read and change transparency, size, clip and load state.
 * drawAd recomputes layout when the host size changes or dirty is set, then paints directly or,
 * when transparency is positive, through an offscreen image whose pixels are faded. updateScroll
 * moves text that does not fit, and key events for the bound key switch to the pressed style and
 * report a click to AdManager's tracker.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A BaseView whose state field decides what is drawn; obtain keeps one shared instance in the
 * static field instance and reuses it on every later call.
 */
public final class AdBanner extends BaseView {
    /* min height for different screen size*/
    private static final int[] minHeights = new int[] {24, 38, 48, 64};
    /* used together with minHeights to calculate the margin in AdBanner */
    private static final int[] paddings = new int[] {20, 32, 40, 56};
    /* 12x12 glyph pairs drawn for the bound key, selected by the key binding index */
    private static final int[][][] icons = new int[][][] {{
            {
                0x21, 0x02, 0xfe, 0xf8, 0x22, 0x20, 0x32, 0x06, 0xfe, 0xa4, 0x42,
                0x48, 0x23, 0x82, 0x14, 0xee, 0x20, 0x00
            },
            {
                0x00, 0x03, 0xe0, 0x63, 0x06, 0x70, 0x6f, 0x07, 0xb0, 0x73,
                0x06, 0x30, 0x63, 0x03, 0xe0, 0x00, 0x00, 0x00
            }
        }, {
            {
                0x21, 0x02, 0xfe, 0xf8, 0x22, 0x20, 0x32, 0x06, 0xfe, 0xa4, 0x42,
                0x48, 0x23, 0x82, 0x14, 0xee, 0x20, 0x00
            }, {
                0x00, 0x00, 0xc0, 0x1c, 0x03, 0xc0, 0x0c, 0x00, 0xc0, 0x0c,
                0x00, 0xc0, 0x0c, 0x03, 0xf0, 0x00, 0x00, 0x00
            }
        }, {
            {
                0x21, 0x02, 0xfe, 0xf8, 0x22, 0x20, 0x32, 0x06, 0xfe, 0xa4, 0x42,
                0x48, 0x23, 0x82, 0x14, 0xee, 0x20, 0x00
            }, {
                0x00, 0x03, 0xe0, 0x63, 0x00, 0x30, 0x06, 0x00, 0xc0, 0x18,
                0x03, 0x00, 0x63, 0x07, 0xf0, 0x00, 0x00, 0x00
            }
        }, {
            {
                0x21, 0x02, 0xfe, 0xf8, 0x22, 0x20, 0x32, 0x06, 0xfe, 0xa4, 0x42,
                0x48, 0x23, 0x82, 0x14, 0xee, 0x20, 0x00
            }, {
                0x00, 0x03, 0xe0, 0x63, 0x00, 0x30, 0x03, 0x01, 0xe0, 0x03,
                0x00, 0x30, 0x63, 0x03, 0xe0, 0x00, 0x00, 0x00
            }
        }, {
            {
                0x21, 0x02, 0xfe, 0xf8, 0x22, 0x20, 0x32, 0x06, 0xfe, 0xa4, 0x42,
                0x48, 0x23, 0x82, 0x14, 0xee, 0x20, 0x00
            }, {
                0x00, 0x00, 0x60, 0x0e, 0x01, 0xe0, 0x36, 0x06, 0x60, 0x7f,
                0x00, 0x60, 0x06, 0x00, 0xf0, 0x00, 0x00, 0x00
            }
        }, {
            {
                0x21, 0x02, 0xfe, 0xf8, 0x22, 0x20, 0x32, 0x06, 0xfe, 0xa4, 0x42,
                0x48, 0x23, 0x82, 0x14, 0xee, 0x20, 0x00
            }, {
                0x00, 0x07, 0xf0, 0x60, 0x06, 0x00, 0x7e, 0x06, 0x30, 0x03,
                0x00, 0x30, 0x63, 0x03, 0xe0, 0x00, 0x00, 0x00
            }
        }, {
            {
                0x21, 0x02, 0xfe, 0xf8, 0x22, 0x20, 0x32, 0x06, 0xfe, 0xa4, 0x42,
                0x48, 0x23, 0x82, 0x14, 0xee, 0x20, 0x00
            }, {
                0x00, 0x01, 0xc0, 0x30, 0x06, 0x00, 0x60, 0x07, 0xe0, 0x63,
                0x06, 0x30, 0x63, 0x03, 0xe0, 0x00, 0x00, 0x00
            }
        }, {
            {
                0x21, 0x02, 0xfe, 0xf8, 0x22, 0x20, 0x32, 0x06, 0xfe, 0xa4, 0x42,
                0x48, 0x23, 0x82, 0x14, 0xee, 0x20, 0x00
            }, {
                0x00, 0x07, 0xf0, 0x63, 0x00, 0x30, 0x06, 0x00, 0xc0, 0x18,
                0x01, 0x80, 0x18, 0x01, 0x80, 0x00, 0x00, 0x00
            }
        }, {
            {
                0x21, 0x02, 0xfe, 0xf8, 0x22, 0x20, 0x32, 0x06, 0xfe, 0xa4, 0x42,
                0x48, 0x23, 0x82, 0x14, 0xee, 0x20, 0x00
            }, {
                0x00, 0x03, 0xe0, 0x63, 0x06, 0x30, 0x63, 0x03, 0xe0, 0x63,
                0x06, 0x30, 0x63, 0x03, 0xe0, 0x00, 0x00, 0x00
            }
        }, {
            {
                0x21, 0x02, 0xfe, 0xf8, 0x22, 0x20, 0x32, 0x06, 0xfe, 0xa4, 0x42,
                0x48, 0x23, 0x82, 0x14, 0xee, 0x20, 0x00
            }, {
                0x00, 0x03, 0xe0, 0x63, 0x06, 0x30, 0x63, 0x03, 0xf0, 0x03,
                0x00, 0x30, 0x06, 0x03, 0xc0, 0x00, 0x00, 0x00
            }
        }, {
            {
                0x21, 0x02, 0xfe, 0xf8, 0x22, 0x20, 0x32, 0x06, 0xfe, 0xa4, 0x42,
                0x48, 0x23, 0x82, 0x14, 0xee, 0x20, 0x00
            }, {
                0x00, 0x00, 0x00, 0x00, 0x03, 0x30, 0x1e, 0x07, 0xf8, 0x1e,
                0x03, 0x30, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
            }
        }, {
            {
                0x21, 0x02, 0xfe, 0xf8, 0x22, 0x20, 0x32, 0x06, 0xfe, 0xa4, 0x42,
                0x48, 0x23, 0x82, 0x14, 0xee, 0x20, 0x00
            }, {
                0x00, 0x03, 0x60, 0x36, 0x07, 0xf0, 0x36, 0x03, 0x60, 0x36,
                0x07, 0xf0, 0x36, 0x03, 0x60, 0x00, 0x00, 0x00
            }
        }
    };
    /**
     * Nine 12-pixel glyphs drawn left to right in the banner's bottom-right corner; their total
     * width, 9 × 12 = 108 pixels, feeds the labelX calculation, and the compact layout passes 4 as
     * the count instead of the full length.
     */
    private static final int[][] labelBitmaps = new int[][] { {
            0x04, 0x0f, 0xfe, 0x08, 0x01, 0xf8, 0x30, 0x85, 0x08, 0x9f, 0x81,
            0x08, 0x1f, 0x81, 0x08, 0x11, 0x80, 0x00
        }, {
            0x04, 0x04, 0x44, 0x24, 0x81, 0x50, 0xff, 0xe0, 0xe0, 0x15, 0x02,
            0x48, 0x44, 0x48, 0x42, 0x04, 0x00, 0x00
        }, {
            0x22, 0x82, 0x48, 0xf7, 0xe2, 0xc8, 0x37, 0xe6, 0x48, 0xa4, 0x82,
            0x7e, 0x24, 0x82, 0x48, 0xe7, 0xe0, 0x00
        }, {
            0x11, 0x0f, 0xfe, 0x09, 0x0f, 0xfe, 0x10, 0x02, 0xfc, 0x20, 0x86,
            0xfe, 0xa1, 0x02, 0x10, 0x27, 0x00, 0x00
        }, {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0c, 0x00,
            0xc0, 0x0c, 0x01, 0x80, 0x00, 0x00, 0x00

        }, {
            0x21, 0x0a, 0xfe, 0x71, 0x02, 0x7c, 0xf1, 0x02, 0xfe, 0x74,
            0x4a, 0x7c, 0xa4, 0x42, 0x7c, 0x24, 0x40, 0x00
        }, {
            0x0e, 0x2f, 0x44, 0x54, 0x82, 0xb0, 0x10, 0x2f, 0xe4, 0x11,
            0x83, 0x82, 0x54, 0x49, 0x18, 0x16, 0x00, 0x00
        }, {
            0x7f, 0xc0, 0x40, 0x04, 0x00, 0x40, 0xff, 0xe0, 0xa0, 0x0a,
            0x01, 0x20, 0x12, 0x22, 0x22, 0xc3, 0xe0, 0x00
        }, {
            0xf7, 0xc9, 0x44, 0x97, 0xca, 0x44, 0xa4, 0x49, 0x7c, 0x95,
            0x2f, 0x54, 0x84, 0x88, 0x54, 0x86, 0x20, 0x00
        }
    };
    /**
     * Shared by all instances and recomputed on every layout pass from the screen height; the
     * starting value 2 equals the smallest configuration, (24 - 20) >> 1.
     */
    private static int margin = 2;
    static AdBanner instance;
    /**
     * Screen size seen at the last layout pass; drawAd lays the banner out again whenever the host
     * reports a different size.
     */
    static int lastWidth;
    static int lastHeight;
    /**
     * When false, loadAd calls showAd directly and starts no thread.
     */
    private boolean asyncLoad = true;
    /**
     * 0 when idle; loadAd sets 1 to 3 to pick a transition, and while it is 2 or 3 drawAd clips
     * all drawing to adClip and draws text without the scroll clip.
     */
    private int loadState = 0;
    /**
     * Seeded from the clock; picks the transition when content is already on screen.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * savedClip keeps the caller's clip during a pulse transition so the end of drawAd can put it
     * back; adClip is the banner's bounds taken when that transition starts.
     */
    private Rect savedClip = new Rect();
    private Rect adClip = new Rect();

    /**
     * Pixel size set by layout; width stays 0 until the first layout pass, which makes drawAd
     * return early.
     */
    private int width;
    private int height;
    private int contentHeight;

    /**
     * When positive it fixes the banner width and pulls requestedX left so the banner fits; at 0
     * the banner spans from originX to the right edge of the screen.
     */
    private int preferredWidth;

    /**
     * originX/originY are the top-left corner actually used after clamping; requestedX/requestedY
     * keep the values given to setAbsoluteX/setAbsoluteY.
     */
    private int originX;
    private int originY;
    private int requestedX;
    private int requestedY;
    private boolean pressed;
    /**
     * currentStyle is the base style; drawStyle is the one being drawn, which is the base or its
     * focused or pressed variant.
     */
    private Style currentStyle;
    private Style drawStyle;
    /**
     * Set by invalidate so that the next drawAd redoes layout even if the screen size has not
     * changed.
     */
    private boolean dirty;
    boolean enabled = true;

    /**
     * True only while renderBuffer draws offscreen; it forces the opaque drawing path and skips
     * the adClip handling.
     */
    private boolean measuring;
    private Image buffer;
    private int[] pixels;
    /**
     * Size the buffer and pixels were last prepared for; compared with width and height to decide
     * when to reallocate them.
     */
    private int bufferWidth;
    private int bufferHeight;
    private Image icon;
    private int iconX;
    private int iconY;
    private String text;
    private int textX;
    private int textY;
    /**
     * Horizontal text shift in pixels, 0 or negative; updateScroll lowers it by 4 per step.
     */
    private int scrollOffset;
    private int textWidth;
    private int textAvailWidth;
    private long lastScrollTime;
    private int triggerKey;
    /**
     * Zero-based row of icons, or -1 when no key is bound; a value of 0 or more enables key
     * handling and the key glyph.
     */
    private int selectedIndex = -1;
    /**
     * Positions of the key glyph and the label glyphs, relative to originX/originY.
     */
    private int arrowX;
    private int arrowY;
    private int labelX;
    private int labelY;
    private boolean compact;
    /**
     * 0 to 50 through the public setter; any positive value selects the faded offscreen path in
     * drawAd.
     */
    private int transparency;
    /* 0: closed, 1: text only, 2: icon and text, 3: image only */
    private int state = 0;
    /**
     * Supplies the screen size and repaints; while null, invalidate, redraw and drawAd do nothing.
     */
    private GameHost adListener;

    /**
     * setStyle reaches setDrawStyle and then redraw, which returns at once because no host is
     * attached yet.
     */
    protected AdBanner(Style style) {
        setStyle(style);

    }

    /**
     * The first call builds the instance with a null style, which setStyle turns into
     * Style.defaultStyle; later calls reset the existing instance to the default style and attach
     * the new host.
     */
    public static final AdBanner obtain(GameHost adListener) {

        if (instance == null) {
            instance =  new AdBanner(null);
        } else {
            instance.setStyle(Style.defaultStyle);
        }
        instance.setAdListener(adListener);
        return instance;
    }

    /**
     * Marks the layout stale and asks for a full-screen repaint; the flag is ignored.
     */
    private void invalidate(boolean clear) {
        if (adListener == null) {
            return;
        }
        dirty = true;
        redraw(true);
    }

    /**
     * With rebuild it repaints the whole host; otherwise it repaints only the banner's bounds, one
     * pixel larger on each side to cover the right and bottom edges.
     */
    final void redraw(boolean rebuild) {
        if (adListener == null || !enabled) {
            return;
        }
        if (rebuild) {
            adListener.repaintRegion(0, 0, adListener.getWidth(), adListener.getHeight());
        } else {
            adListener.repaintRegion(originX, originY, width + 1, height + 1);
        }
    }

    public final void setAdListener(GameHost adListener) {
        if (adListener == null) {
            throw new NullPointerException("the adListener must be not null");
        }
        this.adListener = adListener;
    }

    public final GameHost getAdListener() {
        return adListener;
    }

    /**
     * Needs a host already attached, since it checks the value against the host width; the valid
     * range is 0 to width - 1. It compares with the current originX, not the previous request, to
     * decide whether to relayout.
     */
    public final void setAbsoluteX(int perfectAbsoluteX) {
        if (perfectAbsoluteX < 0) {
            throw new IllegalArgumentException("the perfectAbsoluteX must be larger than 0");
        }
        if (perfectAbsoluteX >= adListener.getWidth()) {
            throw new IllegalArgumentException("the perfectAbsoluteX must be smaller than "
                   + adListener.getWidth());
        }
        this.requestedX = perfectAbsoluteX;
        if (originX != perfectAbsoluteX) {
            invalidate(true);
        }
    }

    public final void setAbsoluteY(int perfectAbsoluteY) {
        if (perfectAbsoluteY < 0) {
            throw new IllegalArgumentException("the perfectAbsoluteY imust be larger than 0");
        }
        if (perfectAbsoluteY >= adListener.getHeight()) {
            throw new IllegalArgumentException("the perfectAbsoluteY imust be smaller than "
                + adListener.getHeight());
        }
        this.requestedY = perfectAbsoluteY;
        if (originY != perfectAbsoluteY) {
            invalidate(true);
        }
    }

    /**
     * Draws the banner into an image the size of the banner, for the translucent path. Enabled,
     * origin and measuring are swapped for the call and restored after it, so drawAd paints at the
     * image's top-left even if the banner is disabled. The measuring flag also sends that call
     * down the opaque branch instead of back into this method.
     */
    private Image renderBuffer() {
        if (width == 0 || height == 0 || state == 0) {
            return null;
        }
        if (buffer == null || bufferWidth != width || bufferHeight != height) {
            buffer = Image.createImage(width, height);
        }
        final boolean tmpEnabled = enabled;
        final int tmpOriginX = originX;
        final int tmpOriginY = originY;
        enabled = true;
        originX = 0;
        originY = 0;
        measuring = true;
        drawAd(buffer.getGraphics());
        enabled = tmpEnabled;
        originX = tmpOriginX;
        originY = tmpOriginY;
        measuring = false;
        bufferWidth = width;
        bufferHeight = height;
        return buffer;
    }

    /**
     * index is 1-based: 1 to 12 picks a row of icons, and anything else unbinds the key. Only a
     * plain repaint is requested, so arrowX and compact change at the next layout pass.
     */
    public final void setKeyBinding(int key, int index) {
        this.triggerKey = key;
        selectedIndex = (index > 0 && index <= icons.length) ? index - 1 : -1;
        redraw(false);
    }

    public final void setTransparency(int alpha) {
        if (alpha < 0) {
            throw new IllegalArgumentException("the transprance must be larger than 0");
        }
        if (alpha > 50) {
            throw new IllegalArgumentException("the transprance must be smaller than 50");
        }
        this.transparency = alpha;
        redraw(false);
    }

    /**
     * Repaints the whole screen only when the style object actually changes.
     */
    private final void setDrawStyle(Style nextStyle) {
        if (nextStyle == null) {
            throw new NullPointerException("the nextStyle is null!");
        }
        if (drawStyle == nextStyle) {
            return;
        }
        drawStyle = nextStyle;
        redraw(true);
    }

    public final Style getFocusedStyle() {
        return (currentStyle.getState("FOCUSED") == null)
            ? currentStyle : (Style) currentStyle.getState("FOCUSED");
    }

    /**
     * Falls back to the focused style, which itself falls back to the base style.
     */
    public final Style getPressedStyle() {
        return (currentStyle.getState("PRESSED") == null)
            ? getFocusedStyle() : (Style) currentStyle.getState("PRESSED");
    }

    /**
     * null means the default style; the pressed variant is applied right away if a key is held
     * down.
     */
    public final void setStyle(Style style) {
        if (style == null) {
            style = Style.defaultStyle;
        }
        if (currentStyle == style) {
            return;
        }
        currentStyle = style;
        if (pressed) {
            setDrawStyle(getPressedStyle());
        } else {
            setDrawStyle(currentStyle);
        }
    }

    /**
     * The flag argument is ignored; press and release always swap drawStyle, and release goes to
     * the focused style rather than the base style.
     */
    private final void press(boolean invalidate) {
        if (!pressed) {
            pressed = true;
        }
        setDrawStyle(getPressedStyle());
    }

    private final void release(boolean invalidate) {
        if (pressed) {
            pressed = false;
        }
        setDrawStyle(getFocusedStyle());
    }

    /**
     * deltaTime is compared with lastScrollTime as a running time value, so it must keep
     * increasing between calls.
     */
    final void updateScroll(long deltaTime) {
        // text stays at its start for two seconds after a full scroll, then scrolls left
        if ((state == 1 || state == 2)
            && textAvailWidth < textWidth) {
            if (deltaTime - lastScrollTime <= 2000L) {
                scrollOffset = 0;
            } else {
                // Example: textWidth 200 moves 4 pixels per call, reaching -200 after 50 calls;
                // the next call records the time, which starts a new two-second pause with the
                // offset reset to 0.
                if (scrollOffset + textWidth > 0) {
                    scrollOffset -= 4;
                } else {
                    lastScrollTime = deltaTime;
                }
            }
        }
        redraw(false);
    }

    final int getVersion() {
        return AdManager.version;
    }

    final boolean isActive() {
        return (AdManager.active && enabled && state != 0);
    }

    /**
     * Layout runs only when the screen size changed or dirty is set, inside a lock that checks
     * state again; drawing then uses the cached positions.
     */
    public final void drawAd(Graphics g) {
        if (!enabled || state == 0 || this.adListener == null) {
            return;
        }
        int currentWidth = adListener.getWidth();
        int currentHeight = adListener.getHeight();
        if (lastWidth != currentWidth || lastHeight != currentHeight || dirty) {
            synchronized (this) {
                if (state != 0) {
                    dirty = false;
                    lastWidth = currentWidth;
                    lastHeight = currentHeight;
                    int configIndex;
                    // Screen height picks the configuration: below 320 → 0, 320 to 479 → 1, 480 to
                    // 639 → 2, 640 or more → 3.
                    if (currentHeight >= 640) {
                        configIndex = 3;
                    } else if (currentHeight >= 480) {
                        configIndex = 2;
                    } else if (currentHeight >= 320) {
                        configIndex = 1;
                    } else {
                        configIndex = 0;
                    }
                    // Subtraction binds tighter than the shift: (38 - 32) >> 1 = 3 and (64 - 56)
                    // >> 1 = 4.
                    margin = minHeights[configIndex] - paddings[configIndex] >> 1;
                    if (requestedX + preferredWidth > lastWidth) {
                        requestedX = lastWidth - preferredWidth;
                    }
                    originX = requestedX;
                    width = preferredWidth > 0 ? preferredWidth : lastWidth - originX;
                    // Width has a floor of 140, and the banner is pushed left to keep it: on a
                    // 240-pixel screen with requestedX 150, the width would be 90, so originX
                    // becomes 100 and the width 140.
                    if (width < 140) {
                        originX = lastWidth - 140;
                        width = 140;
                    }
                    switch (state) {
                        default:
                            break;
                        case 1:
                            // Room for margins, one line of text and the 12-pixel glyph row.
                            // Example: margin 2 and font height 14 give 6 + 14 + 12 = 32, which
                            // stays above the minimum 24; in configuration 3 the result 12 + 14 +
                            // 12 = 38 is raised to 64.
                            contentHeight =
                                margin * 3 + drawStyle.labelFont.getHeight() + 12;
                            if (contentHeight < minHeights[configIndex]) {
                                contentHeight = minHeights[configIndex];
                            }
                            height = contentHeight;
                            textX = margin;
                            textY = margin;
                            textWidth =
                                drawStyle.labelFont.stringWidth(text);
                            textAvailWidth = width - (margin << 1);
                            scrollOffset = 0;
                            if (selectedIndex >= 0) {
                                arrowX = margin;
                                arrowY = height - 12 - margin;
                            }
                            break;
                        case 2:
                            contentHeight =
                                margin * 3 + drawStyle.labelFont.getHeight() + 12;
                            if (contentHeight < minHeights[configIndex]) {
                                contentHeight = minHeights[configIndex];
                            }
                            height = contentHeight;
                            // The icon is a square filling the height inside the margins; text and
                            // the key glyph start one margin to its right.
                            int iconDim = contentHeight - (margin << 1);
                            // Each layout pass scales the icon already held, so the stored image
                            // is replaced by the scaled copy.
                            icon = GradientFactory.scale(
                                    icon, iconDim, iconDim);
                            iconX = margin;
                            iconY = margin;
                            textX = (margin << 1) + iconDim;
                            textY = margin;
                            textWidth =
                                drawStyle.labelFont.stringWidth(text);
                            textAvailWidth = width - iconDim - (margin << 1);
                            scrollOffset = 0;
                            if (selectedIndex >= 0) {
                                arrowX = (margin << 1) + iconDim;
                                arrowY = height - 12 - margin;
                            }
                            break;
                        case 3:
                            contentHeight = (margin << 1) + 12;
                            if (contentHeight < minHeights[configIndex]) {
                                contentHeight = minHeights[configIndex];
                            }
                            // Height grows to fit the icon's current height plus margins; the icon
                            // is then scaled to fill the inner area.
                            if (contentHeight < (margin << 1) +
                                                     icon.getHeight()) {
                                contentHeight =
                                    (margin << 1) + icon.getHeight();
                            }
                            height = contentHeight;
                            icon = GradientFactory.scale(icon, width - (margin << 1), height - (margin << 1));
                            iconX = margin;
                            iconY = margin;
                            if (selectedIndex >= 0) {
                                arrowX = margin;
                                arrowY = height - 12 - margin;
                            }

                    }
                    compact = false;
                    // Right-aligns the 108-pixel label row. Example: width 140 and margin 2 give
                    // labelX 30.
                    labelX = width - labelBitmaps.length * 12 - margin;
                    // In state 2 with margin 2 and an icon 28 pixels wide, arrowX is 32, so 32 +
                    // 24 ≥ 30 and the compact form is chosen, moving labelX to 90.
                    if (selectedIndex >= 0 &&
                            arrowX + 24 >= labelX) {
                        compact = true;
                    }
                    if (compact) {
                        labelX += 60;
                    }
                    if (selectedIndex >= 0) {
                        // If the key glyph plus a 28-pixel gap still reaches the label, the banner
                        // widens by the overlap; when that pushes past the right screen edge, it
                        // moves left.
                        int shift = arrowX + 28 - labelX;
                        if (shift > 0) {
                            width += shift;
                            labelX += shift;
                            textAvailWidth += shift;
                            if (originX + width > lastWidth) {
                                originX = lastWidth - width;
                            }
                        }
                    }
                    // The label and key glyph share one bottom row, 12 pixels tall, one margin
                    // above the bottom edge.
                    labelY = height - 12 - margin;
                    originY = 0;
                    if (requestedY > 0) {
                        originY = requestedY;
                    }
                    // Keeps the banner on screen: on a 320-pixel screen a 32-pixel banner asked
                    // for at y 300 is placed at 288.
                    if (originY + height > lastHeight) {
                        originY = lastHeight - height;
                    }
                    // Image-only banners have no text to scroll.
                    if (state != 3) {
                        if (textAvailWidth < textWidth) {
                            startScrolling();
                        } else {
                            stopScrolling();
                        }
                    } else {
                        stopScrolling();
                    }
                }
            }
        }
        if (width <= 0 || this.height <= 0) {
            return;
        }
        // During a pulse transition, the caller's clip is saved and replaced by the bounds
        // captured when the transition started.
        if (!measuring && (this.loadState == 2 ||
                this.loadState == 3)) {
            savedClip.x = g.getClipX();
            savedClip.y = g.getClipY();
            savedClip.width = g.getClipWidth();
            savedClip.height = g.getClipHeight();
            g.setClip(adClip.x, adClip.y, adClip.width, adClip.height);
        }
        if (transparency <= 0 || measuring) {
            Region bg;
            if ((bg = drawStyle.background) != null) {
                bg.draw(originX, originY, width, height, g);
            }
            if (icon != null) {
                g.drawImage(icon, originX + iconX, originY + iconY, Graphics.TOP | Graphics.LEFT);
            }
            if (text != null && textAvailWidth > 0) {
                g.setColor(drawStyle.labelColor);
                g.setFont(drawStyle.labelFont);
                // Overflowing text is clipped to its own box and drawn at the scroll offset, then
                // the caller's clip is put back; during a pulse transition it is drawn unshifted.
                if (textAvailWidth < textWidth && this.loadState != 2 &&
                        this.loadState != 3) {
                    final int clipx = g.getClipX();
                    final int clipy = g.getClipY();
                    final int clipw = g.getClipWidth();
                    final int cliph = g.getClipHeight();

                    g.setClip(originX + textX, originY + textY, textAvailWidth, drawStyle.labelFont.getHeight());
                    g.drawString(text, originX + textX + scrollOffset, originY + textY, Graphics.TOP | Graphics.LEFT);

                    g.setClip(clipx, clipy, clipw, cliph);
                } else {
                    g.drawString(text, originX + textX, originY + textY, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (selectedIndex >= 0) {
                g.setColor(drawStyle.labelColor);
                GradientFactory.drawGlyphs(g, icons[selectedIndex], 12, 0, icons[selectedIndex].length, this.originX + this.arrowX, this.originY + this.arrowY);
            }
            g.setColor(this.drawStyle.labelColor);
            if (this.compact) {
                GradientFactory.drawGlyphs(g, labelBitmaps, 12, 0, 4, this.originX + this.labelX, this.originY + this.labelY);
            } else {
                GradientFactory.drawGlyphs(g, labelBitmaps, 12, 0, labelBitmaps.length, this.originX + this.labelX, this.originY + this.labelY);
            }
        } else {
            // Pixels are reallocated when the banner size changes. The banner is rendered
            // offscreen, copied out as ARGB, faded by transparency and drawn with alpha
            // processing.
            if (state != 0) {
                if (pixels == null || bufferWidth != width || bufferHeight != this.height) {
                    pixels = new int[width * this.height];
                }
                if (renderBuffer() != null) {
                    buffer.getRGB(pixels, 0, bufferWidth, 0, 0,
                        bufferWidth, bufferHeight);
                }
                bufferWidth = width;
                bufferHeight = this.height;
            }
            if (pixels != null) {
                g.drawRGB(GradientFactory.fadePixels(pixels, this.transparency),
                        0, bufferWidth, originX, originY, bufferWidth,
                        bufferHeight, true);
            }
        }
        // Puts back the clip saved before drawing, so the caller's Graphics leaves as it came.
        if (!measuring && (this.loadState == 2 ||
            this.loadState == 3)) {
            g.setClip(savedClip.x, savedClip.y, savedClip.width, savedClip.height);
        }
    }

    /**
     * Does nothing when both arguments are null. An empty banner always takes transition 1 (slide
     * in); one already showing picks 1 to 3 at random, and the new content is passed to the
     * thread.
     */
    final void loadAd(Image img, String text) {
        if (img == null && text == null) {
            return;
        }
        if (!asyncLoad) {
            showAd(img, text);
            return;
        }
        if (state == 0) {
            loadState = 1;
        } else {
            loadState = random.nextInt(3) + 1;
        }
        switch (this.loadState) {
            case 1:
                if (state == 0) {
                    new Thread(new SlideInAnimation(this, img, text)).start();
                } else {
                    new Thread(new ImageLoadTask(this, img, text)).start();
                }
                break;
            case 2:
                if (state == 0) {
                    showAd(img, text);
                    loadState = 0;
                } else {
                    // The current bounds are saved in adClip before the thread starts, so drawAd
                    // clips to the old banner while the animation runs.
                    adClip.x = this.originX;
                    adClip.y = this.originY;
                    adClip.width = this.width;
                    adClip.height = this.height;
                    new Thread(new XPulseAnimation(this, img, text)).start();
                }
                break;
            case 3:
                if (state == 0) {
                    showAd(img, text);
                    loadState = 0;
                    break;
                } else {
                    adClip.x = this.originX;
                    adClip.y = this.originY;
                    adClip.width = this.width;
                    adClip.height = this.height;
                    new Thread(new YPulseAnimation(this, img, text)).start();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Icon and text → 2, icon only → 3, anything else → 1; setting dirty forces a new layout for
     * the new content.
     */
    private final void showAd(Image icon, String text) {
        this.state = icon != null ? (text != null ? 2 : 3)
            : 1;
        this.icon = icon;
        this.text = text;
        invalidate(true);
    }

    /**
     * Skips the call while the tracker is already tracking; exceptions are printed and not
     * rethrown, so a key release never fails because of tracking.
     */
    private final void trackClick() {
        if (!AdManager.tracker.tracking) {
            try {
                AdManager.tracker.track(adListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Consumes the bound key only while the banner is enabled, showing content and bound to a key;
     * other keys return false for the caller to handle.
     */
    public final boolean handleKeyDown(int keyCode) {
        if (enabled && state != 0 && selectedIndex >= 0) {
            if (keyCode == triggerKey) {
                press(true);
                return true;
            }
        }
        return false;
    }

    /**
     * A release of the bound key restores the focused style and then reports the click.
     */
    public final boolean handleKeyUp(int keyCode) {
        if (enabled && state != 0 && selectedIndex >= 0) {
            if (keyCode == triggerKey) {
                release(true);
                trackClick();
                return true;
            }
        }
        return false;
    }

    public final boolean matchesKey(int keyCode) {
        return enabled && state != 0 && selectedIndex >= 0 &&
            keyCode == triggerKey;
    }

    static int getTransparency(AdBanner banner) {
        return banner.transparency;
    }

    /**
     * Adds 10 and returns the new value, with none of the 0–50 check the public setter applies;
     * the argument is ignored.
     */
    static int raiseTransparency(AdBanner banner, int unused) {
        return banner.transparency += 10;
    }

    static void showAdFor(AdBanner banner, Image image, String text) {
        banner.showAd(image, text);
    }

    static int decreaseTransparency(AdBanner banner, int unused) {
        return banner.transparency -= 10;
    }

    static int setTransparency(AdBanner banner, int value) {
        banner.transparency = value;
        return value;
    }

    /**
     * Marks the transition as finished, which ends the adClip clipping in drawAd.
     */
    static int resetLoadState(AdBanner banner, int unused) {
        banner.loadState = 0;
        return 0;
    }

    static int getAdWidth(AdBanner banner) {
        return banner.width;
    }

    /**
     * Returns the live rectangle, not a copy, so changes by the caller affect the clip used in
     * drawAd.
     */
    static Rect getAdClip(AdBanner banner) {
        return banner.adClip;
    }

    static int getAdHeight(AdBanner banner) {
        return banner.height;
    }

}
