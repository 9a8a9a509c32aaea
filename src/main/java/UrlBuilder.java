/**
 * Builds the address of an ad request.
 */
final class UrlBuilder {

    /** The device id of the first request, kept for all others */
    private String deviceId;

    /**
     * Returns url with the query appid, appkey, deviceid and version.
     *
     * @param url the ad server's address
     * @return the request address
     */
    String build(final String url) {
        // The id is computed once and kept, so every request from this builder names the same
        // device, as AdManagerTest checks.
        if (deviceId == null) {
            deviceId = new DeviceId().getDeviceId();
        }
        // Values are appended as they are. With id a, key b, device d and version 1, the query is
        // appid=a&appkey=b&deviceid=d&version=1.
        return url + "?appid=" + AdManager.appId + "&appkey=" + AdManager.appKey
            + "&deviceid=" + deviceId + "&version=" + AdManager.version;
    }
}
