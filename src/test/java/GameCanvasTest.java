/*
 * Checks the canvas inside the running MIDlet. It must be the current display and bind key 0. It
 * hides the banner on pause and shows it again on start without adding a countdown timer. On Exit
 * it disables the banner and ends the MIDlet. Name order matters because the exit test ends the
 * MIDlet that both tests share.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The canvas as the MIDlet's screen and the banner's host; exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameCanvasTest {

    /** Returns the colour the banner leaves at its top right corner. */
    private static int corner(GameCanvas canvas) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Phone.draw(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, canvas.getWidth() - 1, 0, 1, 1);
        // 0xC3C3C3 is the gradient's top colour seen in DrawingTest. 0xFFFFFF is a new image's
        // white, which is what remains when the disabled banner draws nothing there.
        return pixel[0] & 0xFFFFFF;
    }

    /** Counts the timer threads: the countdown's timer is the MIDlet's only one. */
    private static int timers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The thread class is matched by name because TimerThread, the JDK's thread for
            // java.util.Timer, is not public.
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void pauseHidesTheBannerAndResumeBringsItBack() throws Exception {
        GameCanvas canvas = Phone.start();
        PacMania midlet = (PacMania) canvas.getMidlet();
        AdBanner.instance.loadAd(null, "Hi");
        Phone.awaitLoaded(3000);
        assertSame(canvas, MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
        assertTrue(AdBanner.instance.matchesKey(Canvas.KEY_NUM0));
        assertEquals(0xC3C3C3, corner(canvas));
        // The count is taken before pause, so any timer started by startApp would raise it.
        int timers = timers();
        midlet.pauseApp();
        assertEquals(0xFFFFFF, corner(canvas));
        midlet.startApp();
        assertEquals(0xC3C3C3, corner(canvas));
        // the countdown started at the first start runs on, and no other starts
        assertEquals(timers, timers());
    }

    @Test
    public void theExitCommandEndsTheMidlet() throws Exception {
        GameCanvas canvas = Phone.start();
        Field exit = GameCanvas.class.getDeclaredField("exit");
        exit.setAccessible(true);
        assertSame(canvas.getMidlet(), MIDletBridge.getCurrentMIDlet());
        // The command goes through the emulator's display access, as it would on a device, rather
        // than straight to the canvas.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) exit.get(canvas), canvas);
        assertTrue(!AdBanner.instance.enabled);
        // After exit the emulator no longer reports this MIDlet as current.
        assertNotSame(canvas.getMidlet(), MIDletBridge.getCurrentMIDlet());
    }
}
