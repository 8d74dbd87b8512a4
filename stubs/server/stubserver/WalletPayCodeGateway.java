package stubserver;

import static stubserver.WalletGateway.error;
import static stubserver.WalletGateway.ok;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the wallet gateway's payment-code operations (a plain stand-in: it answers from what each request
 * carries and the state below). The paths and codes are the ones the payment code's requests name:
 * <ul>
 * <li>/payCode/batchQuery.htm (coordinate): a new batch of {@link #BATCH_SIZE} codes (16 digits, numbered by
 * position) and the ways to pay with the code part that selects each (BALANCE "00", the account's cards in
 * {@link WalletHomeGateway#cards} "01", "02", ...); the batch is kept in {@link #codes}.</li>
 * <li>/payCode/show.htm (batchNo, coordinate, payCode): "VALID" when the code shown, less its way-to-pay part
 * (two digits after the first two), is a kept code, else "INVALID".</li>
 * <li>/payCode/queryAuth.htm (authCode): the payment made with that code, as a test's call put it in
 * {@link #payments}; without one the payment is "PAY_INIT" (nothing paid).</li>
 * <li>/payCode/status.htm (password, status): sets the code's status ({@link #status}) and answers it.</li>
 * <li>the cashier's authorize (/payment/v3/unifiedpay/authorize.htm) of a payment that asks for the password
 * ("USER_PAYING", by its outTradeNo): checks the pay password, then answers unpaid (a billing stand-in) unless a
 * test's own call set {@link WalletPayGateway#paymentsSucceed}; paid, the payment is "PAY_SUCCESS".</li>
 * </ul>
 * Each answers 10006 without an access token.
 */
public final class WalletPayCodeGateway {
    public static final int BATCH_SIZE = 5;
    /** The codes of the batches handed out and not revoked, by code. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Payments by the code shown (paymentStatus, outTradeNo, merchantName, totalFee, paymentStatusDesc). */
    public static final Map<String, JSONObject> payments = new ConcurrentHashMap<>();
    /** The codes reported as shown, in order. */
    public static final List<String> shown = new CopyOnWriteArrayList<>();
    public static volatile String status = "ENABLED";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int batches;

    private WalletPayCodeGateway() {
    }

    static JSONObject handle(String operation, JSONObject params, StubServer.Request request) throws Exception {
        JSONObject paying = operation.equals("/payment/v3/unifiedpay/authorize.htm") ? payments.values().stream().filter(p ->
                "USER_PAYING".equals(p.optString("paymentStatus")) && p.optString("outTradeNo").equals(params.optString("outTradeNo")))
                .findFirst().orElse(null) : null;
        if (!operation.startsWith("/payCode/") && paying == null) {
            return null;
        }
        if (request.headers.getFirst("app_access_token") == null) {
            return new JSONObject().put("resultCode", "10006").put("resultMessage", "请先登录");
        }
        switch (operation) {
            case "/payCode/batchQuery.htm":
                String batchNo = "B" + (++batches);
                JSONArray list = new JSONArray();
                for (int i = 1; i <= BATCH_SIZE; i++) {
                    String code = String.format("28%014d", Math.floorMod(RANDOM.nextLong(), 100000000000000L));
                    codes.put(code, batchNo);
                    list.put(new JSONObject().put("payCode", code).put("position", String.valueOf(i)));
                }
                JSONArray modes = new JSONArray().put(new JSONObject().put("agreementNo", "BALANCE").put("mappingCode", "00"));
                for (int i = 0; i < WalletHomeGateway.cards.size(); i++) {
                    modes.put(new JSONObject().put("agreementNo", WalletHomeGateway.cards.get(i).optString("agreementNo"))
                            .put("mappingCode", String.format("%02d", i + 1)));
                }
                return ok().put("batchNo", batchNo).put("payCodes", list).put("payModes", modes);
            case "/payCode/show.htm":
                String payCode = params.optString("payCode");
                shown.add(payCode);
                boolean valid = payCode.length() > 4 && codes.containsKey(payCode.substring(0, 2) + payCode.substring(4));
                return ok().put("payCodeStatus", valid ? "VALID" : "INVALID");
            case "/payCode/queryAuth.htm":
                JSONObject payment = payments.get(params.optString("authCode"));
                return ok().put("resultObject", payment != null ? payment : new JSONObject().put("paymentStatus", "PAY_INIT"));
            case "/payment/v3/unifiedpay/authorize.htm":
                if (!WalletUserGateway.isPayPassword(params.optString("payPwd"))) {
                    return error("11005", "支付密码错误，请重试");
                }
                if (!WalletPayGateway.paymentsSucceed) {
                    return error("20001", "支付未完成");
                }
                return ok().put("resultObject", paying.put("paymentStatus", "PAY_SUCCESS"));
            case "/payCode/status.htm":
                if (!params.optString("status").isEmpty()) {
                    status = params.getString("status");
                }
                return ok().put("status", status);
            default:
                return null;
        }
    }
}
