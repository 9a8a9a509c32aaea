/*
 * Swaps the banner's ad with a horizontal squeeze. Every 100 ms the clip narrows equally from both
 * sides until its width reaches zero; the new image and text are then installed and the clip
 * widens back until it is at least the ad width. Each step redraws, and the load state is reset at
 * the end.
 */
import javax.microedition.lcdui.Image;

/**
 * 水平收缩展示广告Box的动画
 * 
 * 
 */
final class XPulseAnimation implements Runnable {

    private final Image image;

    private final String text;

    private final AdBanner panel;

    /**
     * 构建一个水平收缩动画效果对象
     * 
     * @param adBanner
     * @param image
     * @param text
     */
    XPulseAnimation(final AdBanner adBanner, final Image image, final String text) {
        this.panel = adBanner;
        this.image = image;
        this.text = text;
    }

    /* (non-Javadoc)
     * @see Runnable#run()
     */
    public final void run() {
        // One tenth of the width plus one, so the step is at least 1 for any non-negative width;
        // e.g. width 95 gives 10, so 20 pixels close per tick.
        final int step = AdBanner.getAdWidth(panel) / 10 + 1;
        boolean show = false;
        for (;;) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!show) {
                AdBanner.getAdClip(panel).x += step;
                AdBanner.getAdClip(panel).width -= step << 1;
                if (AdBanner.getAdClip(panel).width <= 0) {
                    AdBanner.showAdFor(panel, image, text);
                    show = true;
                }
            } else {
                AdBanner.getAdClip(panel).x -= step;
                AdBanner.getAdClip(panel).width += step << 1;
                if (AdBanner.getAdClip(panel).width >= AdBanner.getAdWidth(panel)) {
                    break;
                }
            }
            panel.redraw(true);
        }
        panel.redraw(true);
        AdBanner.resetLoadState(panel, 0);
    }

}
