/*
 * Fades an ad into the banner. It installs the new image and text at once, sets transparency to
 * 100, then every 100 ms asks the banner to lower it by 10 and redraws, until it falls to the
 * level saved beforehand. Finally it redraws and resets the banner's load state.
 */
import javax.microedition.lcdui.Image;

/**
 * 淡现式展示广告Box的动画
 * 
 * 
 */
final class SlideInAnimation implements Runnable {

    private final Image image;

    private final String text;

    private final AdBanner panel;

    /**
     * 构建一个淡入动画效果
     * 
     * @param adBanner
     * @param image
     * @param text
     */
    SlideInAnimation(final AdBanner adBanner, final Image image, final String text) {
        this.panel = adBanner;
        this.image = image;
        this.text = text;
    }

    /* (non-Javadoc)
     * @see Runnable#run()
     */
    public final void run() {
        AdBanner.showAdFor(panel, image, text);
        final int savedTransparency = AdBanner.getTransparency(panel);
        AdBanner.setTransparency(panel, 100);
        for (;;) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AdBanner.decreaseTransparency(panel, 10);
            // E.g. with a saved level of 35, redraws happen at 90 down to 40; at 30 the level
            // snaps back to 35 and the loop ends.
            if (AdBanner.getTransparency(panel) <= savedTransparency) {
                AdBanner.setTransparency(panel, savedTransparency);
                break;
            }
            panel.redraw(true);
        }
        panel.redraw(true);
        AdBanner.resetLoadState(panel, 0);
    }

}
