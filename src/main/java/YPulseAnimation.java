/*
 * Swaps the banner's ad with a vertical squeeze: the clip shrinks from top and bottom every 100 ms
 * until its height reaches zero, the new image and text are installed, and the clip grows back
 * until it is at least the ad height. Every step redraws, and the load state is reset when the
 * animation ends.
 */
import javax.microedition.lcdui.Image;

/**
 * 竖直收展示广告Box的动画
 * 
 * 
 */
final class YPulseAnimation implements Runnable {

    private final Image image;

    private final String text;

    private final AdBanner panel;

    /**
     * 构建一个竖直收缩动画效果对象
     * 
     * @param adBanner
     * @param image
     * @param text
     */
    YPulseAnimation(final AdBanner adBanner, final Image image, final String text) {
        this.panel = adBanner;
        this.image = image;
        this.text = text;
    }

    /* (non-Javadoc)
     * @see Runnable#run()
     */
    public final void run() {
        // E.g. height 47 gives 47/10+1 = 5, so 10 rows close per tick; starting from the full
        // height, the clip closes in five ticks and reopens in five.
        final int step = AdBanner.getAdHeight(panel) / 10 + 1;
        boolean show = false;
        for (;;) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!show) {
                AdBanner.getAdClip(panel).y += step;
                AdBanner.getAdClip(panel).height -= step << 1;
                if (AdBanner.getAdClip(panel).height <= 0) {
                    AdBanner.showAdFor(panel, image, text);
                    show = true;
                }
            } else {
                AdBanner.getAdClip(panel).y -= step;
                AdBanner.getAdClip(panel).height += step << 1;
                if (AdBanner.getAdClip(panel).height >= AdBanner.getAdHeight(panel)) {
                    break;
                }
            }
            panel.redraw(true);
        }
        panel.redraw(true);
        AdBanner.resetLoadState(panel, 0);
    }

}
