package stubserver;

import static stubserver.WalletGateway.ok;
import static stubserver.WalletGateway.error;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the wallet gateway's face liveness operations (a plain stand-in, joined through
 * {@link WalletGateway}; the real name comes with the account query of {@link WalletHomeGateway}):
 * /bioassay/v1/discern.htm and /bioassay/v1/authentication.htm
 * take a bioassay ticket and the evidence package (imagePackage: Base64 of the liveness SDK's evidence, the JSON
 * {"token", "evidence": {"jpeg_list": [Base64 images]}}) and accept it when it holds at least one image;
 * /bioassay/v1/authentication/qry.htm answers the state of an authenticated ticket's check: "ING" while a test
 * holds it in {@link #stillChecking}, else "SUCCESS"; an unknown ticket gets an error.
 */
public final class WalletFaceGateway {

    /** Bioassay tickets whose check a test keeps running. */
    public static final Set<String> stillChecking = ConcurrentHashMap.newKeySet();
    private static final Set<String> authenticated = ConcurrentHashMap.newKeySet();

    private WalletFaceGateway() {
    }

    static JSONObject handle(String operation, JSONObject params) throws Exception {
        String ticket = params.optString("bioassayTicket");
        switch (operation) {
            case "/bioassay/v1/discern.htm":
            case "/bioassay/v1/authentication.htm":
                if (ticket.isEmpty() || !holdsImages(params.optString("imagePackage"))) {
                    return error("12002", "活体信息无效");
                }
                if (operation.endsWith("authentication.htm")) {
                    authenticated.add(ticket);
                }
                return ok();
            case "/bioassay/v1/authentication/qry.htm":
                if (!authenticated.contains(ticket)) {
                    return error("12003", "无活体认证记录");
                }
                return ok().put("resultObject", new JSONObject()
                        .put("bioassayAuthStatus", stillChecking.contains(ticket) ? "ING" : "SUCCESS"));
            default:
                return null;
        }
    }

    private static boolean holdsImages(String imagePackage) {
        try {
            JSONObject evidence = new JSONObject(new String(Base64.getDecoder().decode(imagePackage), StandardCharsets.UTF_8));
            JSONArray images = evidence.getJSONObject("evidence").getJSONArray("jpeg_list");
            for (int i = 0; i < images.length(); i++) {
                Base64.getDecoder().decode(images.getString(i));
            }
            return images.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
