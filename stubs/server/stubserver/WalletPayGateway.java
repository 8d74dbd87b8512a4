package stubserver;

import static stubserver.WalletGateway.ok;
import static stubserver.WalletGateway.error;
import static stubserver.WalletHomeGateway.balance;
import static stubserver.WalletHomeGateway.certNo;
import static stubserver.WalletHomeGateway.trueName;
import static stubserver.WalletUserGateway.payPassword;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the wallet gateway's cashier (a billing stand-in: it answers from what each request carries, the
 * member's account kept by {@link WalletHomeGateway} and {@link WalletUserGateway}, and the state below). Orders are the merchant's (placed with {@link #placeOrder});
 * the cashier answers one by its prepayId, asking for the password, for a no-password confirm once the member has
 * signed the no-password contract, or offering that contract when {@link #offerWithoutPwdContract} is set.
 * Authorize checks the pay password (the secure keyboard's ticket: URL-safe Base64 of the digits, or a reference
 * kept by /saveTmp.htm) and then answers unpaid, unless a test's own call set {@link #paymentsSucceed}. A frozen
 * account answers 12005 to the cashier until /risk/unfreeze.htm gets the member's real name and the SMS code sent
 * by /risk/getVerifyCode.htm (kept in {@link #smsCodes}, as the member's phone would receive it).
 */
public final class WalletPayGateway {
    /** The member's cashier state; a test may change it. */
    public static volatile boolean frozen;
    /** The gateway is busy: the cashier answers 99 while a test sets this. */
    public static volatile boolean busy;
    public static volatile boolean withoutPwdSigned;
    public static volatile boolean offerWithoutPwdContract;
    /** The vouchers offered with an order. */
    public static volatile JSONArray vouchers = new JSONArray();
    /** Billing: authorize answers paid only when a test's own call set this. */
    public static volatile boolean paymentsSucceed;
    /** Orders by prepayId: body, amount (fen), state (OPEN, PAID, CLOSED). */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** SMS codes sent, by request number. */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private WalletPayGateway() {
    }

    /** The merchant places an order; the cashier answers it by prepayId. */
    public static void placeOrder(String prepayId, String body, String amountFen) {
        try {
            orders.put(prepayId, new JSONObject().put("body", body).put("amount", amountFen).put("state", "OPEN")
                    .put("outTradeNo", "T" + prepayId));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account as a pay test starts it: a debit card and the balance, a pay password, a real name, unpaid
     * billing, not frozen, no contract, no vouchers. */
    public static void reset() throws Exception {
        payPassword = "135790";
        balance = "100.00";
        trueName = "张三";
        certNo = "110101199003071233";
        frozen = false;
        busy = false;
        withoutPwdSigned = false;
        offerWithoutPwdContract = false;
        paymentsSucceed = false;
        vouchers = new JSONArray();
        WalletHomeGateway.cards.clear();
        WalletHomeGateway.cards.add(new JSONObject().put("seqNum", 1).put("agreementNo", "A0001").put("bankCode", "ICBC")
                .put("cardNo", "6222000000000001").put("cardType", "DR").put("desc", "工商银行储蓄卡(0001)")
                .put("paymentType", "CONVENIENCE").put("enabled", "Y").put("isDefault", "Y"));
        orders.clear();
        smsCodes.clear();
    }

    /** Answers the operations of this part, or null for the others. */
    static JSONObject handle(String operation, JSONObject params) throws Exception {
        switch (operation) {
            case "/payment/v3/unifiedpay.htm":
                return cashier(params);
            case "/payment/v3/unifiedpay/authorize.htm":
                return authorize(params);
            case "/payment/close.htm":
                for (JSONObject order : orders.values()) {
                    if (order.getString("outTradeNo").equals(params.optString("merchantOrderNo"))
                            && order.getString("state").equals("OPEN")) {
                        order.put("state", "CLOSED");
                    }
                }
                return ok();
            case "/deduction/contract/confirm":
                if (!payPassword.equals(digits(params.optString("password")))) {
                    return wrongPassword();
                }
                return params.optString("agreementNo").isEmpty() ? error("20003", "签约协议不存在")
                        : ok().put("resultCode", "SUCCESS"); // the contract page reads SUCCESS as signed
            case "/risk/getVerifyCode.htm":
                String requestNo = "R" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
                smsCodes.put(requestNo, String.format("%06d", RANDOM.nextInt(1000000)));
                return ok().put("resultObject", new JSONObject().put("requestNo", requestNo));
            case "/risk/unfreeze.htm":
                String code = smsCodes.remove(params.optString("requestNo"));
                if (code == null || !code.equals(params.optString("verifyCode"))) {
                    return error("13003", "验证码错误");
                }
                if (!trueName.equals(params.optString("realName"))) {
                    return error("12007", "姓名与账户不符");
                }
                frozen = false;
                return ok().put("resultMessage", "账户已解冻");
            default:
                return null;
        }
    }

    private static JSONObject cashier(JSONObject params) throws Exception {
        JSONObject order = orders.get(params.optString("prepayId"));
        if (order == null || !order.getString("state").equals("OPEN")) {
            return error("20002", "订单不存在或已关闭");
        }
        if (frozen) {
            return error("12005", "您的账户已冻结，请验证身份后解冻");
        }
        if (busy) {
            return error("99", "系统繁忙，请稍后再试");
        }
        JSONObject result = new JSONObject().put("outTradeNo", order.getString("outTradeNo"))
                .put("mchId", params.optString("mchId")).put("body", order.getString("body"))
                .put("appName", order.getString("body")).put("origOrderAmount", order.getString("amount"))
                .put("actPaymentAmount", order.getString("amount")).put("discountAmount", "0")
                .put("needAuthenticate", true).put("hasMarketing", vouchers.length() > 0).put("vouchers", vouchers).put("couponDetails", new JSONArray())
                .put("authenticationType", withoutPwdSigned ? "CONFIRM_WITHOUT_PWD" : "PWD_VERIFY");
        if (!withoutPwdSigned && offerWithoutPwdContract) {
            result.put("showWithoutPayPwdContract", true).put("withoutPayPwdContract", new JSONObject()
                    .put("withoutPayPwdMember", "Y").put("contractTitle", "小额免密支付协议")
                    .put("planDescription", "单笔200元以内免密支付"));
        }
        return ok().put("resultObject", result);
    }

    private static JSONObject authorize(JSONObject params) throws Exception {
        JSONObject order = orders.get(params.optString("prepayId"));
        if (order == null || !order.getString("state").equals("OPEN")) {
            return error("20002", "订单不存在或已关闭");
        }
        String password = params.optString("payPwd");
        if (!(password.isEmpty() && withoutPwdSigned) && !payPassword.equals(digits(password))) {
            return wrongPassword();
        }
        boolean signs = "true".equals(params.optString("signWithoutPayPwdContract"));
        if (signs) {
            withoutPwdSigned = true;
        }
        if (!paymentsSucceed) {
            return error("20001", "支付未完成");
        }
        order.put("state", "PAID");
        return ok().put("resultObject", new JSONObject().put("outTradeNo", order.getString("outTradeNo"))
                .put("acquireOrderNo", "P" + order.getString("outTradeNo")).put("appName", order.getString("body"))
                .put("paymentStatus", "PAY_SUCCESS").put("paymentStatusDesc", "支付成功")
                .put("paymentTime", String.valueOf(System.currentTimeMillis()))
                .put("signWithoutPayPwdContractFlag", signs));
    }

    /** The digits of a keyboard ticket, or of the one a /saveTmp.htm reference stands for. */
    private static String digits(String ticket) {
        try {
            String value = WalletGateway.temporaryPasswords.getOrDefault(ticket, ticket);
            return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static JSONObject wrongPassword() throws Exception {
        return error("11005", "支付密码错误，请重试");
    }
}
