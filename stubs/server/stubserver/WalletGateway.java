package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the wallet gateway (a plain stand-in: it answers from what each request carries). It reads the
 * bodies in the JNICrypto stand-in's format (see that class): a raw form for /getTicket.htm; otherwise the form
 * field "param" holding {enData} AES-encrypted under the ticket's salt (independent SDK mode, header "ticket") or
 * {enData, enKey, mac} (enKey the Base64 AES key, mac the SHA-256 hex of enData + enKey). It answers the ticket as
 * Base64 JSON {ticket, salt, validPeriodSec}, other answers encrypted under the salt, or as "Base64(json)&sha256"
 * ({enData, enKey} on the customer host). Operations: /getTicket.htm (checks the sign over the package name and
 * signature), /v3/thirdLogin.htm (a wallet member for the host's user, with a new access token),
 * /thirdLogin/deleteToken.htm, /saveTmp.htm (keeps the temporary password, answers a reference to it). A request
 * with an access token it did not issue, or that ended, gets 10006; an unknown ticket gets 404; the wallet home's
 * operations go to WalletHomeGateway (a request in plain JSON is answered in plain JSON); any other
 * operation 404.
 */
public final class WalletGateway {

    /** One decoded request: the operation, its parameters and headers. */
    public static final class Call {
        public final String operation;
        public final JSONObject params;
        public final Map<String, String> headers = new LinkedHashMap<>();

        Call(String operation, JSONObject params, StubServer.Request request) {
            this.operation = operation;
            this.params = params;
            request.headers.forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        }
    }

    public static final List<Call> calls = new CopyOnWriteArrayList<>();
    /** Temporary passwords kept, by the reference answered. */
    public static final Map<String, String> temporaryPasswords = new ConcurrentHashMap<>();
    private static final Map<String, String> saltByTicket = new ConcurrentHashMap<>();
    private static final Map<String, String> memberByToken = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int TICKET_VALID_SECONDS = 3600;

    private WalletGateway() {
    }

    /** Ends every signed-in session, as the gateway does when tokens expire. */
    public static void endSessions() {
        memberByToken.clear();
    }

    /** The operations received, in order. */
    public static List<String> operations() {
        List<String> ops = new CopyOnWriteArrayList<>();
        calls.forEach(c -> ops.add(c.operation));
        return ops;
    }

    static String answer(StubServer.Request request) throws IOException {
        // /wallet/<host>/<operation>: the host part is the gateway, customer or pay host the code names.
        int hostEnd = request.path.indexOf('/', "/wallet/".length());
        String operation = request.path.substring(hostEnd);
        boolean customerHost = request.path.startsWith("/wallet/customer/");
        String ticket = request.headers.getFirst("ticket");
        try {
            if (operation.equals("/getTicket.htm")) {
                Map<String, String> form = form(request.body);
                calls.add(new Call(operation, new JSONObject(form), request));
                return issueTicket(form, request.headers.getFirst("sourceApp"));
            }
            JSONObject enc = new JSONObject(form(request.body).get("param"));
            if (!enc.has("enData")) { // a request sent and answered in plain JSON (the wallet home's adverts)
                calls.add(new Call(operation, enc, request));
                JSONObject result = handle(operation, enc, request);
                return result == null ? null : result.toString();
            }
            String salt = ticket == null ? null : saltByTicket.get(ticket);
            String key;
            if (ticket != null) {
                if (salt == null) {
                    return null;
                }
                key = salt;
            } else {
                key = new String(Base64.getDecoder().decode(enc.getString("enKey")), StandardCharsets.UTF_8);
                if (!sha256(enc.getString("enData") + enc.getString("enKey")).equals(enc.getString("mac"))) {
                    return null;
                }
            }
            JSONObject params = new JSONObject(aes(Cipher.DECRYPT_MODE, key, enc.getString("enData")));
            calls.add(new Call(operation, params, request));
            JSONObject result = handle(operation, params, request);
            if (result == null) {
                return null;
            }
            String json = result.toString();
            if (ticket != null) {
                return aes(Cipher.ENCRYPT_MODE, salt, json);
            }
            String data = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
            return customerHost ? new JSONObject().put("enData", data).put("enKey", sha256(json)).toString()
                    : data + "&" + sha256(json);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** A page for the embedded browser, naming its own path. */
    static String page(StubServer.Request request) {
        return "<html><head><title>" + request.path + "</title></head><body>" + request.path + "</body></html>";
    }

    private static String issueTicket(Map<String, String> form, String sourceApp) throws Exception {
        String source = String.format("apiVersion=%s&nonceStr=%s&pkgName=%s&pkgSign=%s&sourceApp=%s&timestamp=%s",
                form.get("apiVersion"), form.get("nonceStr"), form.get("pkgName"), form.get("pkgSign"), sourceApp,
                form.get("timestamp"));
        if (isEmpty(form.get("pkgSign")) || !sha256(source).equals(form.get("sign"))) {
            return new JSONObject().put("resultCode", "10001").put("resultMessage", "sign mismatch").toString();
        }
        String ticket = randomHex();
        String salt = randomHex();
        saltByTicket.put(ticket, salt);
        String info = new JSONObject().put("ticket", ticket).put("salt", salt)
                .put("validPeriodSec", TICKET_VALID_SECONDS).toString();
        return new JSONObject().put("resultCode", "0")
                .put("resultObject", Base64.getEncoder().encodeToString(info.getBytes(StandardCharsets.UTF_8))).toString();
    }

    private static JSONObject handle(String operation, JSONObject params, StubServer.Request request) throws Exception {
        String token = request.headers.getFirst("app_access_token");
        if (operation.equals("/v3/thirdLogin.htm")) {
            String uhid = params.optString("uhid");
            if (isEmpty(uhid) || isEmpty(params.optString("outToken"))) {
                return new JSONObject().put("resultCode", "1002").put("resultMessage", "no host user");
            }
            String thirdToken = randomHex();
            String memberId = "M" + sha256(uhid).substring(0, 12);
            memberByToken.put(thirdToken, memberId);
            return ok().put("resultObject", new JSONObject().put("loginName", uhid).put("memberId", memberId)
                    .put("thirdToken", thirdToken));
        }
        if (operation.equals("/thirdLogin/deleteToken.htm")) {
            memberByToken.remove(String.valueOf(token));
            return ok();
        }
        if (token != null && !memberByToken.containsKey(token)) {
            return new JSONObject().put("resultCode", "10006").put("resultMessage", "登录已失效，请重新登录");
        }
        if (operation.equals("/saveTmp.htm") && !isEmpty(params.optString("value"))) {
            String reference = randomHex();
            temporaryPasswords.put(reference, params.getString("value"));
            return ok().put("resultObject", reference);
        }
        JSONObject face = WalletFaceGateway.handle(operation, params); if (face != null) { return face; } // face liveness
        if (WalletUserGateway.OPERATIONS.contains(operation)) return WalletUserGateway.handle(operation, params); // pay password and real name
        if (WalletCardGateway.handles(operation)) return WalletCardGateway.handle(operation, params, request); // wallet bank cards
        JSONObject payCode = WalletPayCodeGateway.handle(operation, params, request); if (payCode != null) { return payCode; } // wallet payment code
        JSONObject pay = WalletPayGateway.handle(operation, params); if (pay != null) { return pay; } // wallet order pay
        if (WalletMoneyGateway.OPERATIONS.contains(operation)) return WalletMoneyGateway.handle(operation, params); // wallet deposit, withdraw and transfer
        return WalletHomeGateway.handle(operation, params, request); // wallet home
    }

    /** The answer of a call that succeeded; the gateway stand-ins all answer with it. */
    static JSONObject ok() throws Exception {
        return new JSONObject().put("resultCode", "0").put("resultMessage", "成功");
    }

    /** The answer of a call that failed with the code and message. */
    static JSONObject error(String code, String message) throws Exception {
        return new JSONObject().put("resultCode", code).put("resultMessage", message);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** AES/ECB/PKCS5 under the key's UTF-8 bytes, zero-padded or cut to 16, 24 or 32; Base64 outside. */
    private static String aes(int mode, String key, String data) throws Exception {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(raw, raw.length <= 16 ? 16 : raw.length <= 24 ? 24 : 32), "AES"));
        return mode == Cipher.ENCRYPT_MODE
                ? Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)))
                : new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String randomHex() {
        return Long.toHexString(RANDOM.nextLong() | Long.MIN_VALUE) + Long.toHexString(RANDOM.nextLong() | Long.MIN_VALUE);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
