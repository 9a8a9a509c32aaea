/*
 * Boots the PacMania MIDlet headless in MicroEmulator with an in-memory record store, the system
 * class loader and PacMania.jad for its properties, so tests reach the same AdBanner.instance the
 * MIDlet uses. Startup happens once per JVM, and later calls only wait for the banner. field and
 * awaitLoaded read private banner state by reflection, and draw holds the banner's monitor while
 * drawing.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;

import org.microemu.app.Headless;

/**
 * Starts the PacMania MIDlet in MicroEmulator, once per test JVM, and reads the banner's state.
 */
final class Phone {

    private static boolean started;

    private Phone() {
    }

    /**
     * Starts the MIDlet unless it runs already.
     *
     * @return the MIDlet's canvas, the banner's host
     */
    static synchronized GameCanvas start() throws InterruptedException {
        if (!started) {
            // The system class loader means the MIDlet runs on the classes the tests load, which
            // is what lets AdBanner.instance be shared.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "PacMania",
                "--propertiesjad", "PacMania.jad"});
            started = true;
        }
        // Waits up to 100 × 50 ms = 5 s for the MIDlet to create the banner. If it is still null
        // after that, the return line throws.
        for (int i = 0; i < 100 && AdBanner.instance == null; i++) {
            Thread.sleep(50);
        }
        return (GameCanvas) AdBanner.instance.getAdListener();
    }

    /**
     * Draws the banner while no other thread lays it out: the emulator paints it too.
     */
    static void draw(Graphics g) {
        synchronized (AdBanner.instance) {
            AdBanner.instance.drawAd(g);
        }
    }

    /**
     * Returns a private field of the banner.
     */
    static Object field(String name) throws ReflectiveOperationException {
        Field field = AdBanner.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(AdBanner.instance);
    }

    /**
     * Waits up to ms for the banner's load to end.
     */
    static void awaitLoaded(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Returns on timeout without failing, so callers assert the load state themselves.
        while (((Integer) field("loadState")).intValue() != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }
}
