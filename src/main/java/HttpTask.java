/*
 * Fetches an ad on a worker thread. It builds the final URL through the owner's url builder, reads
 * the whole HTTP response into memory and parses it as UTF-8 JSON. It then passes either the error
 * code and message or the ad object to AdManager. The owner's loading flag is raised at the start
 * and cleared in the finally block, after which the host, when present, is asked to repaint.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 异步加载广告内容的线程
 * 
 * 
 */
final class HttpTask implements Runnable {

    private final String url;

    private final GameHost tool;

    /**
     * Handed to requestRepaint once the request ends.
     */
    private final boolean notifyUpdate;
    
    private final AdManager owner;

    /**
     * 初始化一个异步请求对象
     * 
     * @param url
     * @param tool 
     * @param notifyUpdate
     */
    HttpTask(final AdManager owner, final String url, final GameHost tool, final boolean notifyUpdate) {
    	this.owner = owner;
    	this.url = url;
        this.tool = tool;
        this.notifyUpdate = notifyUpdate;
    }

    /* (non-Javadoc)
     * @see Runnable#run()
     */
    public final void run() {
        // Set first, so the flag reads true for the whole request, the URL build included.
        owner.loading = true;
        HttpConnection c = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        int len;
        try {
        	final String url = owner.urlBuilder.build(this.url);
            // Opened read-write, with timeout exceptions requested by the third argument.
            c = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            in = c.openInputStream();
            out = new ByteArrayOutputStream();
            // The static AdManager.buffer serves as the copy buffer; the loop ends when read
            // returns -1 at end of stream.
            while ((len = in.read(AdManager.buffer, 0, AdManager.buffer.length)) != -1) {
                out.write(AdManager.buffer, 0, len);
            }
            final byte[] data = out.toByteArray();
            // An empty body skips parsing, so neither AdManager callback runs.
            if (data != null && data.length > 0) {
                String str = new String(data, "UTF-8");
                final JsonObject jo = new JsonObject(str);
                final JsonObject result = jo.getObject("result");
                final int code = result.getInt("code");
                final String msg = result.getString("msg");
                // Negative result codes reach AdManager as errors; other codes hand the ad on.
                if (code < 0) {
                	AdManager.onResult(code, msg);
                } else {
                	AdManager.onAd(jo.getObject("ad"));
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            // Other exceptions, such as parse errors, are printed and then go through the same
            // cleanup as I/O errors.
            e.printStackTrace();
        } finally {
            // The streams are closed before the connection they came from.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
            // Cleared once the resources are closed, and only then is the repaint requested.
            owner.loading = false;
          
            if(tool != null){
                tool.requestRepaint(notifyUpdate);
            }
 
        }
    }

}
