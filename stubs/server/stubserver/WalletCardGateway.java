package stubserver;

import static stubserver.WalletGateway.ok;
import static stubserver.WalletGateway.error;
import static stubserver.WalletHomeGateway.cards;
import static stubserver.WalletHomeGateway.certNo;
import static stubserver.WalletHomeGateway.trueName;
import static stubserver.WalletUserGateway.payPassword;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the wallet gateway's bank-card operations (a plain stand-in: it answers from what each request
 * carries, from the account's pay password ({@link WalletUserGateway}), real name and cards ({@link WalletHomeGateway});
 * the pay-password check, the real-name query and the card query are {@link WalletUserGateway}'s). Pay passwords arrive as the secure keyboard's ticket (URL-safe Base64
 * of the digits, see the JNICrypto stand-in), or as the reference /saveTmp.htm answered for it
 * (see {@link WalletGateway#temporaryPasswords}). Card kinds come from a small BIN table; a card number failing
 * the Luhn check is refused. A pre-sign "sends" a six-digit SMS code: kept in {@link #smsCodes} by mobile number,
 * where a test reads it as the user reads the phone. A photo is recognised by the QR code printed on the card
 * face, which holds the card number. A signed card joins the account's cards; cancelling its sign removes it. The
 * two-item identity check (/realname/authentication/twoItems.htm) only checks a name and a valid ID number.
 */
public final class WalletCardGateway {

    /** How a new card is signed: "NATIVE" (the wallet's own screens) or "" (the H5 bind-card page). */
    public static volatile String signWay = "NATIVE";
    /** The last SMS code sent, by mobile number. */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    private static final Map<String, JSONObject> pendingSigns = new ConcurrentHashMap<>();
    private static final String[][] BINS = {
            {"622202", "ICBC", "工商银行", "DR"}, {"622848", "ABC", "农业银行", "DR"},
            {"621661", "BOC", "中国银行", "DR"}, {"622588", "CMB", "招商银行", "DR"},
            {"436742", "CCB", "建设银行", "CR"}};
    private static final SecureRandom RANDOM = new SecureRandom();

    private WalletCardGateway() {
    }

    static boolean handles(String operation) {
        return operation.startsWith("/hps/") || operation.equals("/bindCard/getRequestTokenNo.htm")
                || operation.equals("/realname/authentication/twoItems.htm");
    }

    static JSONObject handle(String operation, JSONObject params, StubServer.Request request) throws Exception {
        switch (operation) {
            case "/hps/v2/checkCardBin.htm": {
                String[] bin = bin(params.optString("cardNo"));
                if (bin == null) {
                    return error("13001", "卡号有误，请核对后重新输入|http://" + request.headers.getFirst("Host") + "/h5/cardno");
                }
                JSONArray protocols = new JSONArray().put(new JSONObject().put("title", bin[2] + "快捷支付协议")
                        .put("url", "http://" + request.headers.getFirst("Host") + "/h5/protocol/" + bin[1]));
                return ok().put("resultObject", new JSONObject().put("bankCode", bin[1]).put("bankName", bin[2])
                        .put("cardType", bin[3]).put("needSendSms", "Y").put("bankProtocols", protocols));
            }
            case "/hps/preSign.htm": {
                String[] bin = bin(params.optString("cardNo"));
                String mobile = params.optString("mobile");
                if (bin == null || !bin[1].equals(params.optString("bankCode"))) {
                    return error("13001", "卡号有误");
                }
                String cert = params.optString("certNo");
                if (!mobile.matches("1\\d{10}") || !cert.isEmpty() && !validCertNo(cert)) {
                    return error("13004", "持卡人信息有误");
                }
                String requestNo = randomHex();
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                smsCodes.put(mobile, code);
                pendingSigns.put(requestNo, new JSONObject(params.toString()).put("code", code)
                        .put("bankName", bin[2]).put("cardType", bin[3]));
                return ok().put("resultObject", new JSONObject().put("requestNo", requestNo));
            }
            case "/hps/doSign.htm": {
                JSONObject sign = pendingSigns.get(params.optString("requestNo"));
                if (sign == null || !sign.getString("code").equals(params.optString("validCode"))) {
                    return error("13003", "验证码错误，请重新输入");
                }
                pendingSigns.remove(params.optString("requestNo"));
                String cardNo = sign.getString("cardNo");
                String kind = "CR".equals(sign.getString("cardType")) ? "信用卡" : "储蓄卡";
                JSONObject card = new JSONObject().put("agreementNo", "A" + randomHex().substring(0, 12))
                        .put("bankCode", sign.getString("bankCode")).put("bankName", sign.getString("bankName"))
                        .put("cardNo", cardNo).put("cardType", sign.getString("cardType")).put("mobile", sign.getString("mobile"))
                        .put("paymentType", "CONVENIENCE").put("seqNum", cards.size() + 2).put("enabled", "Y")
                        .put("isDefault", cards.isEmpty() ? "Y" : "N")
                        .put("desc", sign.getString("bankName") + kind + "(" + cardNo.substring(cardNo.length() - 4) + ")");
                cards.add(card);
                if (trueName.isEmpty() && !sign.optString("trueName").isEmpty()) {
                    trueName = sign.getString("trueName");
                    certNo = sign.optString("certNo");
                }
                JSONObject result = new JSONObject().put("agreementNo", card.getString("agreementNo"));
                if ("Y".equals(params.optString("needSetPayPwd")) && payPassword == null) {
                    result.put("setPayPwdRequestNo", randomHex());
                    WalletUserGateway.setPasswordRequests.add(result.getString("setPayPwdRequestNo"));
                }
                return ok().put("resultObject", result);
            }
            case "/hps/recognizeBankCard.htm": {
                String cardNo = readCardNumber(params.optString("bankCardImg"));
                if (cardNo == null) {
                    return ok().put("resultMessage", "未识别到卡号，请对准银行卡重新拍摄").put("resultObject", new JSONObject());
                }
                return ok().put("resultObject", new JSONObject().put("cardNo", cardNo.replaceAll("(\\d{4})(?=\\d)", "$1 "))
                        .put("cardNoImg", params.optString("bankCardImg")));
            }
            case "/hps/routeH5Sign.htm":
                return ok().put("resultObject", new JSONObject().put("signWay", signWay));
            case "/bindCard/getRequestTokenNo.htm":
                return ok().put("resultObject", new JSONObject().put("requestTokenNo", randomHex()));
            case "/realname/authentication/twoItems.htm":
                if (params.optString("trueName").isEmpty() || !validCertNo(params.optString("certNo"))) {
                    return error("13005", "姓名与身份证号不一致");
                }
                return ok();
            case "/hps/cancelSign.htm":
                if (!passwordMatches(params.optString("payPwd"))) {
                    return wrongPassword();
                }
                cards.removeIf(c -> c.optString("agreementNo").equals(params.optString("agreementNo")));
                return ok().put("resultMessage", "解绑成功");
            default:
                return null;
        }
    }

    private static boolean passwordMatches(String reference) {
        // A reference to a temporary password (the wallet's own gateway), or the keyboard's ticket itself (SDK mode).
        String value = WalletGateway.temporaryPasswords.getOrDefault(reference, reference);
        try {
            return payPassword != null
                    && payPassword.equals(new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException notATicket) {
            return false;
        }
    }

    private static JSONObject wrongPassword() throws Exception {
        return error("11005", "支付密码错误，请重试");
    }

    /** The BIN row of a card number that passes the Luhn check, else null. */
    private static String[] bin(String cardNo) {
        if (!cardNo.matches("\\d{14,19}")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < cardNo.length(); i++) {
            int d = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        for (String[] row : BINS) {
            if (sum % 10 == 0 && cardNo.startsWith(row[0])) {
                return row;
            }
        }
        return null;
    }

    /** An 18-character ID number whose check character matches (GB 11643). */
    private static boolean validCertNo(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** The digits of the QR code on the photographed card face, or null when there is none. */
    private static String readCardNumber(String jpegBase64) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(jpegBase64)));
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
            return text.matches("\\d{14,19}") ? text : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String randomHex() {
        return Long.toHexString(RANDOM.nextLong() | Long.MIN_VALUE);
    }
}
