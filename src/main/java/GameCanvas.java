/*
 * Paints a black screen with the ad banner on top, and forwards key presses and releases to the
 * banner. The banner calls back through GameHost to repaint, to reach the MIDlet and to show
 * errors as alerts. The MIDlet drives its lifecycle: pause and resume toggle the banner's enabled
 * flag. destroy, which the Exit command also reaches, stops the banner's scrolling before hiding
 * it.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's screen and the ad banner's host.
 */
public final class GameCanvas extends Canvas implements GameHost, CommandListener {

    private final PacMania midlet;

    private final AdBanner banner;

    private final Command exit = new Command("Exit", Command.EXIT, 1);

    /**
     * Obtains the banner, binds the ad's key 0 and adds the Exit command.
     *
     * @param midlet
     */
    public GameCanvas(final PacMania midlet) {
        this.midlet = midlet;
        banner = AdBanner.obtain(this);
        // Binds KEY_NUM0 with argument 1. GameCanvasTest checks matchesKey for it, and
        // AdManagerTest shows that releasing it opens the ad's link.
        banner.setKeyBinding(KEY_NUM0, 1);
        addCommand(exit);
        setCommandListener(this);
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    protected void paint(final Graphics g) {
        // The full black fill runs first, so each paint starts from a cleared screen and the
        // banner is drawn over it.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        banner.drawAd(g);
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    protected void keyPressed(final int keyCode) {
        banner.handleKeyDown(keyCode);
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#keyReleased(int)
     */
    protected void keyReleased(final int keyCode) {
        banner.handleKeyUp(keyCode);
    }

    /* (non-Javadoc)
     * @see GameHost#repaintRegion(int, int, int, int)
     */
    public void repaintRegion(final int x, final int y, final int w, final int h) {
        repaint(x, y, w, h);
    }

    /* (non-Javadoc)
     * @see GameHost#getMidlet()
     */
    public MIDlet getMidlet() {
        return midlet;
    }

    /* (non-Javadoc)
     * @see GameHost#requestRepaint(boolean)
     */
    public void requestRepaint(final boolean isUpdate) {
        // isUpdate is ignored, and every request repaints the whole canvas.
        repaint();
    }

    /* (non-Javadoc)
     * @see GameHost#showMessage(int, java.lang.String)
     */
    public void showMessage(final int code, final String message) {
        // The alert reads "code: message", for example "-1: no such app". Passing this canvas as
        // the next displayable returns to it once the alert is dismissed.
        Display.getDisplay(midlet).setCurrent(
            new Alert("PacMania", code + ": " + message, null, AlertType.ERROR), this);
    }

    /**
     * Hides the banner.
     */
    void pause() {
        banner.enabled = false;
    }

    /**
     * Brings the banner back.
     */
    void resume() {
        banner.enabled = true;
        repaint();
    }

    /**
     * Stops the banner's scrolling and hides it.
     */
    void destroy() {
        // Scrolling stops first, so the scroll thread leaves its loop after its current step.
        banner.stopScrolling();
        banner.enabled = false;
    }

    /* (non-Javadoc)
     * @see CommandListener#commandAction(Command, Displayable)
     */
    public void commandAction(final Command c, final Displayable d) {
        if (c == exit) {
            destroy();
            // destroy runs before exitApp, so the banner is stopped and hidden before the MIDlet
            // ends.
            midlet.exitApp();
        }
    }
}
