package stubserver;

import static stubserver.WalletGateway.ok;
import static stubserver.WalletGateway.error;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the wallet gateway's deposit, withdraw and transfer operations (a plain stand-in: it answers from
 * what each request carries and from the one account, whose balance and cards are {@link WalletHomeGateway}'s and
 * whose pay password is {@link WalletUserGateway}'s). A deposit (/deposit/v3/receiveOrder.htm) charges a card of the
 * account (agreementNo) with the amount into the balance; as the cashier's authorize ({@link WalletPayGateway}) it is
 * a billing answer: unpaid unless a test's own call set {@link WalletPayGateway#paymentsSucceed}. A withdraw is
 * pre-ordered (/withdraw/v3/withCharge/receiveOrder.htm: its fee is {@link #WITHDRAW_FEE_RATE} of the amount, at least
 * {@link #WITHDRAW_MIN_FEE}) and confirmed with the pay password (/withdraw/v3/withCharge.htm), which takes the
 * amount from the balance to the card. A transfer (/trans/v3/cardTrans.htm) takes the amount from the balance to a
 * wallet user of {@link #users} found by login name (/trans/queryPayee.htm answers the true name, which the
 * screens mask, and empty for a user without a real name); each payee joins the contacts (/trans/queryContacts.htm), latest first. An amount above the
 * balance, a wrong pay password or an unknown card or user is refused with a result code and message. A transfer
 * naming a card of the account (agreementNo) is paid by that card and leaves the balance as it is.
 */
public final class WalletMoneyGateway {
    public static final List<String> OPERATIONS = Arrays.asList("/deposit/v3/receiveOrder.htm",
            "/withdraw/v3/withCharge/receiveOrder.htm", "/withdraw/v3/withCharge.htm", "/trans/queryContacts.htm",
            "/trans/queryPayee.htm", "/trans/v3/cardTrans.htm");
    public static final BigDecimal WITHDRAW_FEE_RATE = new BigDecimal("0.001");
    public static final BigDecimal WITHDRAW_MIN_FEE = new BigDecimal("0.10");

    /** Other wallet users, true name by login name. */
    public static final Map<String, String> users = new ConcurrentHashMap<>();
    /** The payees transferred to, latest first: payeeLoginName, payeeName. */
    public static final List<JSONObject> contacts = new CopyOnWriteArrayList<>();
    private static final Map<String, JSONObject> withdrawOrders = new ConcurrentHashMap<>();
    private static final AtomicInteger ORDER_NO = new AtomicInteger();

    static {
        users.put("13900000002", "李四");
    }

    private WalletMoneyGateway() {
    }

    static JSONObject handle(String operation, JSONObject params) throws Exception {
        switch (operation) {
            case "/deposit/v3/receiveOrder.htm": {
                JSONObject card = card(params.optString("agreementNo"));
                BigDecimal amount = amount(params.optString("amount"));
                if (card == null || amount == null) {
                    return error("13004", card == null ? "银行卡不存在" : "金额错误");
                }
                if (!WalletUserGateway.isPayPassword(params.optString("payPwd"))) {
                    return error("11005", "支付密码错误");
                }
                if (!WalletPayGateway.paymentsSucceed) {
                    return error("20001", "支付未完成");
                }
                WalletHomeGateway.balance = balance().add(amount).toPlainString();
                return ok().put("resultObject", new JSONObject().put("bankName", card.optString("bankName"))
                        .put("cardNo", card.optString("cardNo")).put("acquireOrderNo", "D" + ORDER_NO.incrementAndGet()));
            }
            case "/withdraw/v3/withCharge/receiveOrder.htm": {
                JSONObject card = card(params.optString("agreementNo"));
                BigDecimal amount = amount(params.optString("amount"));
                if (card == null || amount == null) {
                    return error("13004", card == null ? "银行卡不存在" : "金额错误");
                }
                if (amount.compareTo(balance()) > 0) {
                    return error("14001", "零钱余额不足");
                }
                BigDecimal fee = amount.multiply(WITHDRAW_FEE_RATE).max(WITHDRAW_MIN_FEE).setScale(2, RoundingMode.UP);
                String id = "W" + ORDER_NO.incrementAndGet();
                withdrawOrders.put(id, new JSONObject().put("amount", amount).put("card", card));
                return ok().put("resultObject", new JSONObject().put("preWithdrawId", id).put("paymentFee", fee.toPlainString())
                        .put("minPaymentFee", WITHDRAW_MIN_FEE.toPlainString())
                        .put("realityWithdrawAmount", amount.subtract(fee).max(BigDecimal.ZERO).toPlainString()));
            }
            case "/withdraw/v3/withCharge.htm": {
                JSONObject order = withdrawOrders.get(params.optString("preWithdrawId"));
                if (order == null) {
                    return error("14002", "提现订单不存在");
                }
                if (!WalletUserGateway.isPayPassword(params.optString("payPwd"))) {
                    return error("11005", "支付密码错误");
                }
                BigDecimal amount = new BigDecimal(order.getString("amount"));
                if (amount.compareTo(balance()) > 0) {
                    return error("14001", "零钱余额不足");
                }
                withdrawOrders.remove(params.optString("preWithdrawId"));
                WalletHomeGateway.balance = balance().subtract(amount).toPlainString();
                JSONObject card = order.getJSONObject("card");
                return ok().put("resultObject", new JSONObject().put("bankName", card.optString("bankName"))
                        .put("cardNo", card.optString("cardNo")));
            }
            case "/trans/queryContacts.htm":
                return ok().put("resultObject", new JSONObject().put("contactList", new JSONArray(contacts)));
            case "/trans/queryPayee.htm": {
                String name = users.get(params.optString("payeeLoginName"));
                if (name == null) {
                    return error("11001", "账户不存在");
                }
                return ok().put("resultObject", new JSONObject().put("trueName", name));
            }
            case "/trans/v3/cardTrans.htm": {
                String payee = params.optString("payeeLoginName");
                BigDecimal amount = amount(params.optString("amount"));
                if (!users.containsKey(payee) || amount == null) {
                    return error("11001", amount == null ? "金额错误" : "账户不存在");
                }
                if (!WalletUserGateway.isPayPassword(params.optString("payPwd"))) {
                    return error("11005", "支付密码错误");
                }
                if (card(params.optString("agreementNo")) == null) { // paid from the balance, else by the card
                    if (amount.compareTo(balance()) > 0) {
                        return error("14001", "零钱余额不足");
                    }
                    WalletHomeGateway.balance = balance().subtract(amount).toPlainString();
                }
                contacts.removeIf(c -> payee.equals(c.optString("payeeLoginName")));
                contacts.add(0, new JSONObject().put("payeeLoginName", payee).put("payeeName", users.get(payee)));
                return ok();
            }
            default:
                return null;
        }
    }

    /** The account's card as the answers show it, or null. */
    private static JSONObject card(String agreementNo) throws Exception {
        JSONObject card = WalletHomeGateway.cards.stream().filter(c -> agreementNo.equals(c.optString("agreementNo"))).findFirst().orElse(null);
        return card == null ? null : WalletHomeGateway.shown(card);
    }

    private static BigDecimal balance() {
        return new BigDecimal(WalletHomeGateway.balance).setScale(2, RoundingMode.UNNECESSARY);
    }

    /** The amount in yuan, above zero, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text).setScale(2, RoundingMode.UNNECESSARY);
            return amount.signum() > 0 ? amount : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
