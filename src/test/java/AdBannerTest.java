/*
 * Drives the banner of the running MIDlet through loadAd and reads its private fields by
 * reflection. Loading into a closed banner starts in load state 1, fades, and ends in state 0 with
 * the transparency that was set before, the text shown and the banner's state at 1. Loading into
 * an open banner repeats until three distinct load states have been seen, and each load ends with
 * its text and transparency.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * How a new ad comes into the banner: sliding into a closed one, or by one of the three load
 * modes into an open one, each run to its end.
 */
public class AdBannerTest {

    private static int loadState() throws Exception {
        return ((Integer) Phone.field("loadState")).intValue();
    }

    @Test
    public void anAdLoadedIntoTheClosedBannerSlidesIn() throws Exception {
        Phone.start();
        AdBanner banner = AdBanner.instance;
        assertEquals(0, ((Integer) Phone.field("state")).intValue());
        // A non-zero transparency shows that the fade returns to the value set before the load,
        // not to 0.
        banner.setTransparency(20);
        banner.loadAd(null, "first");
        assertEquals(1, loadState());
        Thread.sleep(150);
        assertTrue(AdBanner.getTransparency(banner) > 20);
        Phone.awaitLoaded(3000);
        assertEquals(0, loadState());
        assertEquals(20, AdBanner.getTransparency(banner));
        assertEquals("first", Phone.field("text"));
        assertEquals(1, ((Integer) Phone.field("state")).intValue());
        // Reset to 0 because every test in the JVM shares this banner.
        banner.setTransparency(0);
    }

    @Test
    public void anAdLoadedIntoAnOpenBannerRunsEachModeToItsEnd() throws Exception {
        Phone.start();
        AdBanner banner = AdBanner.instance;
        AdBanner.showAdFor(banner, null, "open");
        banner.setTransparency(25);
        Set<Integer> modes = new HashSet<Integer>();
        // Loads repeat up to 40 times until three different load states have been recorded. Each
        // load is awaited before the next one starts.
        for (int i = 0; i < 40 && modes.size() < 3; i++) {
            banner.loadAd(null, "ad " + i);
            modes.add(Integer.valueOf(loadState()));
            Phone.awaitLoaded(5000);
            assertEquals(0, loadState());
            assertEquals("ad " + i, Phone.field("text"));
            assertEquals(25, AdBanner.getTransparency(banner));
        }
        assertEquals(3, modes.size());
    }
}
