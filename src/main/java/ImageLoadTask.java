/*
 * Runs on its own thread to swap the banner's ad with a fade. It raises the banner's transparency
 * frame by frame until it is fully transparent, then hands the new image and text to the banner.
 * It then lowers the transparency back to where it started. Finally it sets the banner's load
 * state to 0, which is what callers and tests wait for.
 */
import javax.microedition.lcdui.Image;

/**
 * 淡出再淡入地更换广告Box内容的动画
 */
final class ImageLoadTask implements Runnable {

    private final Image image;

    private final String text;

    private final AdBanner panel;

    /**
     * 构建一个淡出淡入动画效果
     *
     * @param adBanner
     * @param image
     * @param text
     */
    ImageLoadTask(final AdBanner adBanner, final Image image, final String text) {
        this.panel = adBanner;
        this.image = image;
        this.text = text;
    }

    /* (non-Javadoc)
     * @see Runnable#run()
     */
    public final void run() {
        // The shown ad fades out by 10 per 100 ms frame up to 100, then the new content fades in
        // to the transparency found at the start.
        final int savedTransparency = AdBanner.getTransparency(panel);
        while (AdBanner.getTransparency(panel) < 100) {
            frame();
            // The value raiseTransparency returns is checked so that a step past 100 is clamped.
            // Starting at 95 gives 105, which becomes 100.
            if (AdBanner.raiseTransparency(panel, 10) > 100) {
                AdBanner.setTransparency(panel, 100);
            }
            panel.redraw(true);
        }
        // The content is switched only once transparency has reached 100, so the swap happens
        // while the old ad is invisible.
        AdBanner.showAdFor(panel, image, text);
        for (;;) {
            frame();
            AdBanner.decreaseTransparency(panel, 10);
            // Clamping keeps an overshoot from ending below the saved value.
            if (AdBanner.getTransparency(panel) <= savedTransparency) {
                AdBanner.setTransparency(panel, savedTransparency);
                break;
            }
            panel.redraw(true);
        }
        panel.redraw(true);
        // Load state 0 marks the load as finished. Phone.awaitLoaded and AdBannerTest poll for it.
        AdBanner.resetLoadState(panel, 0);
    }

    /**
     * Waits for one 100 ms frame.
     */
    private static void frame() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
