/*
 * Drives the ad cycle. onTimeout starts an HttpTask thread against the JAD's Ad-Server address
 * unless a request is loading. onResult is the handler for an error result and onAd the handler
 * for an ad. onAd keeps the ad's link in the single tracker, fetches the icon and hands icon and
 * text to AdBanner.instance. track later opens that link through the MIDlet. The static appId and
 * appKey should be set before the first request, since UrlBuilder copies them into every query.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

/**
 * 广告管理器：请求广告，把广告交给广告条，处理点击
 */
public final class AdManager {

    /** Version of the ad SDK, sent with each request */
    static final int version = 1;

    /** Read buffer of HttpTask */
    static final byte[] buffer = new byte[1024];

    /** True once the server has answered with an ad, false after an error result */
    static boolean active;

    /** The one manager */
    static final AdManager tracker = new AdManager();

    /** 应用id */
    static String appId;

    /** 应用key */
    static String appKey;

    /** True while a request runs */
    boolean loading;

    /** Builds the request addresses */
    final UrlBuilder urlBuilder = new UrlBuilder();

    /** True while a click is tracked */
    boolean tracking;

    /** Link of the shown ad */
    private String link;

    private AdManager() {
    }

    /**
     * Sets the app's id for the requests.
     *
     * @param id
     */
    public static void setAppId(final String id) {
        appId = id;
    }

    /**
     * Sets the app's key for the requests.
     *
     * @param key
     */
    public static void setAppKey(final String key) {
        appKey = key;
    }

    /**
     * Asks the ad server for an ad, unless a request is still loading.
     */
    static void onTimeout() {
        // A request that is still running makes this call a no-op, so overlapping timeouts do not
        // pile up threads.
        if (tracker.loading) {
            return;
        }
        final GameHost host = AdBanner.instance.getAdListener();
        // The server address is a JAD or manifest property read afresh on every request, so the
        // banner must already have its host here.
        final String url = host.getMidlet().getAppProperty("Ad-Server");
        new Thread(new HttpTask(tracker, url, host, true)).start();
    }

    /**
     * Handles an error result: the manager becomes inactive and the host shows the error.
     *
     * @param code negative result code
     * @param msg result message
     */
    static void onResult(final int code, final String msg) {
        active = false;
        AdBanner.instance.getAdListener().showMessage(code, msg);
    }

    /**
     * Keeps the ad's link, loads its icon if it has one and hands the ad to the banner.
     *
     * @param ad the answer's ad object
     * @throws IOException when the icon can't be loaded
     */
    static void onAd(final JsonObject ad) throws IOException {
        // The link is replaced before the icon is fetched. If the icon download throws, the new
        // link stays, while active and the banner's ad are left as they were.
        tracker.link = ad.getString("link");
        final String iconUrl = ad.getString("icon");
        Image icon = null;
        if (iconUrl != null) {
            // The icon is fetched on the calling thread. The stream is closed in finally even when
            // createImage rejects the data.
            final InputStream in = Connector.openInputStream(iconUrl);
            try {
                icon = Image.createImage(in);
            } finally {
                in.close();
            }
        }
        // active turns true only after any icon has loaded, right before the banner gets the ad.
        // An ad without an icon passes a null image.
        active = true;
        AdBanner.instance.loadAd(icon, ad.getString("text"));
    }

    /**
     * Asks the device to open the shown ad's link.
     *
     * @param host the banner's host
     * @throws ConnectionNotFoundException when the device can't open it
     */
    void track(final GameHost host) throws ConnectionNotFoundException {
        // tracking is true only while platformRequest runs, and it is cleared in finally even when
        // the device refuses the link.
        tracking = true;
        try {
            host.getMidlet().platformRequest(link);
        } finally {
            tracking = false;
        }
    }
}
