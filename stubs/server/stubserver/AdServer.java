package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the ad server. POST /ad/request (the JSON that AdRequestBuilder builds) answers one rewarded-video
 * ad in the format WujiAdResponseBean reads: for the slot (di, template) and app (from) the request names, a
 * download ad (action 202) with a video at /ad/video/<id>.mp4 and an APK at /ad/apk/<id>.apk, whose tracking URLs
 * (/ad/dc/<tag>) the server counts as they arrive; with {@link #empty} set it answers no ad. A test may hold the
 * APK's answer back with {@link #apkGate}.
 */
public final class AdServer {
    /** The APK that every ad offers: a few hundred kilobytes of bytes. */
    public static final byte[] APK = new byte[300 * 1024];
    public static final String PACKAGE = "com.example.advertised";
    /** When set, the server has no ad to give. */
    public static volatile boolean empty;
    /** When set, the APK's answer waits until it is counted down. */
    public static volatile CountDownLatch apkGate;

    private AdServer() {
    }

    static String request(StubServer.Request request) throws java.io.IOException {
        try {
            JSONObject body = new JSONObject(request.body);
            JSONObject answer = new JSONObject().put("retCd", 0).put("pvid", "pv-" + System.nanoTime());
            JSONArray result = new JSONArray();
            answer.put("result", result);
            if (empty) {
                return answer.toString();
            }
            String base = StubServer.baseUrl();
            String id = "ad" + body.optInt("di") + "-" + body.optString("from");
            JSONObject dc = new JSONObject();
            for (String tag : new String[]{"show", "inview", "click", "downloading", "downloaded", "installed"}) {
                dc.put(tag, new JSONArray().put(new JSONObject().put("url", base + "/ad/dc/" + tag + "?ad=" + id)));
            }
            JSONObject item = new JSONObject()
                    .put("url", base + "/ad/landing/" + id)
                    .put("dlUrl", base + "/ad/apk/" + id + ".apk")
                    .put("title", "Advertised app").put("digest", "An app for " + body.optString("from"))
                    .put("action", 202).put("downloadMd5", md5(APK))
                    .put("pangolinVideo", new JSONObject().put("videoUrl", base + "/ad/video/" + id + ".mp4")
                            .put("coverUrl", base + "/image/cover.png").put("awardCountdown", 15))
                    .put("app", new JSONObject().put("pkg", PACKAGE).put("icon", base + "/image/icon.png")
                            .put("name", "Advertised"))
                    .put("imgs", new JSONArray()).put("tags", new JSONArray());
            result.put(new JSONObject().put("id", id).put("di", body.optInt("di")).put("template", body.optInt("template"))
                    .put("dsp", "stand-in").put("validPeriod", 60).put("dc", dc).put("item", new JSONArray().put(item)));
            return answer.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** A tracking URL: counted in StubServer.received, answered empty. */
    static String dc(StubServer.Request request) {
        return "";
    }

    static byte[] apk(StubServer.Request request) {
        CountDownLatch gate = apkGate;
        try {
            if (gate != null) {
                gate.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return APK;
    }

    static byte[] video(StubServer.Request request) {
        return new byte[1024];
    }

    /** How many times the tracking URL of the tag has arrived. */
    public static int tracked(String tag) {
        return StubServer.receivedAt("/ad/dc/" + tag).size();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
