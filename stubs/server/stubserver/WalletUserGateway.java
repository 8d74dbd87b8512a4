package stubserver;

import static stubserver.WalletGateway.ok;
import static stubserver.WalletGateway.error;
import static stubserver.WalletHomeGateway.cards;
import static stubserver.WalletHomeGateway.certNo;
import static stubserver.WalletHomeGateway.trueName;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the wallet gateway's pay-password and real-name operations (a plain stand-in: it answers from what
 * each request carries and from the one account it keeps in plain static fields;
 * the real name and the bound cards are the account's of {@link WalletHomeGateway}). A password arrives as the secure
 * keyboard's value: URL-safe Base64 of the digits, or a reference to a temporary password (/saveTmp.htm) holding it.
 * Pay password: /payPwd/isSetDigitPwd.htm, /payPwd/checkPwd.htm, /hps/setPayPwd2.htm (the request number handed out
 * for setting, both entries equal), /payPwd/modifyPwd2.htm. Retrieve and reset: /deposit/queryHpsCard.htm (the account's
 * cards, number cut to its last four digits), /payPwd/resetPwdPreCheck.htm (card number, ID number and mobile of a
 * bound card; it "sends" a six-digit code, kept in {@link #sentCodes} by mobile, as the phone would get it),
 * /payPwd/resetPwdCheckValidCode.htm, /payPwd/confirmResetPwd2.htm. Real name: /realname/v3/queryInfo.htm,
 * /realname/authentication/query.htm and saveOrUpdate.htm, and the ID
 * card photos /aml/v4/certSubmitStep1.htm (front) then certSubmitStep2.htm (back), each a Base64 JPEG.
 * /realname/verifyIdCard.htm hands out a request number for setting a password when the ID number is the account's.
 */
public final class WalletUserGateway {

    public static final List<String> OPERATIONS = Arrays.asList("/payPwd/isSetDigitPwd.htm", "/payPwd/checkPwd.htm",
            "/hps/setPayPwd2.htm", "/payPwd/modifyPwd2.htm", "/deposit/queryHpsCard.htm", "/payPwd/resetPwdPreCheck.htm",
            "/payPwd/resetPwdCheckValidCode.htm", "/payPwd/confirmResetPwd2.htm", "/realname/v3/queryInfo.htm",
            "/realname/authentication/query.htm", "/realname/authentication/saveOrUpdate.htm",
            "/aml/v4/certSubmitStep1.htm", "/aml/v4/certSubmitStep2.htm", "/realname/verifyIdCard.htm");

    /** The account's pay password (digits); null while none is set. */
    public static volatile String payPassword;
    /** Request numbers for setting a password, as binding a card hands them out. */
    public static final List<String> setPasswordRequests = new CopyOnWriteArrayList<>();
    /** The real-name record: certCardExpiredDate, job, region, certCardStatus ("2" photos missing, "3" in review). */
    public static final Map<String, String> realName = new ConcurrentHashMap<>();
    /** The SMS codes sent, by mobile. */
    public static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** The ID card photos received (JPEG), front then back. */
    public static final List<byte[]> idCardPhotos = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codeByRequest = new ConcurrentHashMap<>();
    private static final List<String> resetRequests = new CopyOnWriteArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        realName.put("certCardStatus", "2");
    }

    private WalletUserGateway() {
    }

    static JSONObject handle(String operation, JSONObject params) throws Exception {
        switch (operation) {
            case "/payPwd/isSetDigitPwd.htm":
                return payPassword != null ? ok() : error("11002", "未设置数字密码");
            case "/payPwd/checkPwd.htm":
                return isPayPassword(params.optString("payPwd")) ? ok() : error("11005", "支付密码错误");
            case "/hps/setPayPwd2.htm":
                if (!setPasswordRequests.contains(params.optString("requestNo"))) {
                    return error("11010", "设置密码请求已失效，请重新设置");
                }
                return setPassword(params.optString("payPwd"), params.optString("payRePwd"), "设置成功");
            case "/realname/verifyIdCard.htm":
                if (certNo.isEmpty() || !certNo.equalsIgnoreCase(params.optString("idCard"))) {
                    return error("12005", "身份证号不正确");
                }
                String setNo = randomHex();
                setPasswordRequests.add(setNo);
                return ok().put("resultObject", new JSONObject().put("requestNo", setNo));
            case "/payPwd/modifyPwd2.htm":
                if (!isPayPassword(params.optString("oldPayPwd"))) {
                    return error("11005", "原支付密码错误");
                }
                return setPassword(params.optString("newPayPwd"), params.optString("payRePwd"), "修改成功");
            case "/deposit/queryHpsCard.htm": {
                JSONArray list = new JSONArray();
                for (JSONObject card : cards) {
                    list.put(WalletHomeGateway.shown(card));
                }
                return ok().put("resultObject", list);
            }
            case "/payPwd/resetPwdPreCheck.htm":
                for (JSONObject card : cards) {
                    if (card.optString("agreementNo").equals(params.optString("agreementNo"))) {
                        if (!card.optString("cardNo").equals(params.optString("cardNo")) || !certNo.equals(params.optString("certNo"))
                                || !card.optString("mobile").equals(params.optString("mobile"))) {
                            return error("13001", "银行卡信息有误");
                        }
                        String requestNo = randomHex();
                        String code = String.format("%06d", RANDOM.nextInt(1000000));
                        codeByRequest.put(requestNo, code);
                        sentCodes.put(card.optString("mobile"), code);
                        return ok().put("resultObject", new JSONObject().put("requestNo", requestNo));
                    }
                }
                return error("13002", "未找到该银行卡");
            case "/payPwd/resetPwdCheckValidCode.htm": {
                String code = codeByRequest.get(params.optString("requestNo"));
                if (code == null || !code.equals(params.optString("validCode"))) {
                    return error("13003", "验证码错误");
                }
                codeByRequest.remove(params.optString("requestNo"));
                String resetNo = randomHex();
                resetRequests.add(resetNo);
                return ok().put("resultObject", new JSONObject().put("requestNo", resetNo));
            }
            case "/payPwd/confirmResetPwd2.htm":
                if (!resetRequests.contains(params.optString("requestNo"))) {
                    return error("11010", "设置密码请求已失效，请重新设置");
                }
                JSONObject reset = setPassword(params.optString("payPwd"), params.optString("payRePwd"), "支付密码已重置");
                if ("0".equals(reset.getString("resultCode"))) {
                    resetRequests.remove(params.optString("requestNo"));
                }
                return reset;
            case "/realname/v3/queryInfo.htm":
                if (trueName.isEmpty()) {
                    return error("12004", "未实名认证");
                }
                return ok().put("resultObject", new JSONObject().put("trueName", trueName).put("certNo", certNo)
                        .put("isSetDigitPwd", payPassword != null ? "Y" : "N"));
            case "/realname/authentication/query.htm": {
                String status = realName.get("certCardStatus");
                JSONObject record = new JSONObject(realName).put("trueName", trueName).put("gender", "男")
                        .put("country", "中国").put("certType", "身份证")
                        .put("certNoMask", certNo.charAt(0) + "****************" + certNo.charAt(certNo.length() - 1))
                        .put("certCardStatusDesc", "3".equals(status) ? "审核中" : "未上传")
                        .put("certCardExpiredDateStatus", realName.containsKey("certCardExpiredDate") ? "1" : "");
                return ok().put("resultObject", record);
            }
            case "/realname/authentication/saveOrUpdate.htm":
                for (String field : new String[]{"certCardExpiredDate", "job", "region"}) {
                    if (!params.optString(field).isEmpty()) {
                        realName.put(field, params.getString(field));
                    }
                }
                return ok().put("resultMessage", "保存成功");
            case "/aml/v4/certSubmitStep1.htm":
            case "/aml/v4/certSubmitStep2.htm": {
                boolean front = operation.endsWith("Step1.htm");
                byte[] picture = Base64.getDecoder().decode(params.optString(front ? "picData1" : "picData2"));
                if (picture.length < 2 || (picture[0] & 0xff) != 0xff || (picture[1] & 0xff) != 0xd8
                        || (!front && idCardPhotos.size() != 1)) {
                    return error("14002", "照片无效");
                }
                if (front) {
                    idCardPhotos.clear();
                } else {
                    realName.put("certCardStatus", "3");
                }
                idCardPhotos.add(picture);
                return ok();
            }
            default:
                return null;
        }
    }

    /** Sets the password when both entries are the same six digits. */
    private static JSONObject setPassword(String pwd, String repeat, String message) throws Exception {
        String digits = digits(pwd);
        if (digits == null || !digits.matches("\\d{6}") || !digits.equals(digits(repeat))) {
            return error("11006", "两次输入的密码不一致");
        }
        payPassword = digits;
        return ok().put("resultMessage", message);
    }

    static boolean isPayPassword(String pwd) {
        return payPassword != null && payPassword.equals(digits(pwd));
    }

    private static String digits(String pwd) {
        try {
            String value = WalletGateway.temporaryPasswords.getOrDefault(pwd, pwd);
            return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String randomHex() {
        return Long.toHexString(RANDOM.nextLong() | Long.MIN_VALUE);
    }
}
