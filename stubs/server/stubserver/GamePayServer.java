package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game server's pay services, not a rebuilt server: pay v1's order (04300300) and pay v2's
 * queryPayOrder, payConfirm and getPayOrderStatus. It holds the orders a test places; each order is offered with Alipay (1), WeChat (2)
 * and the wallet (3). A confirmed wallet pay becomes an order at the wallet's cashier stand-in; the
 * status is paid once that order is paid there, or, for the other ways, once a test's own call sets
 * {@link #paymentsSucceed}; otherwise it is unpaid.
 */
public final class GamePayServer {

    /** Orders by the game's trade id: {tradeName, payYuan}. */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Set only by a test's own call. */
    public static volatile boolean paymentsSucceed;

    private GamePayServer() {
    }

    public static void placeOrder(String outTradeId, String tradeName, String payYuan) throws Exception {
        orders.put(outTradeId, new JSONObject().put("tradeName", tradeName).put("payYuan", payYuan));
    }

    static String answer(StubServer.Request request) throws java.io.IOException {
        try {
            return answerJson(request);
        } catch (org.json.JSONException e) {
            throw new java.io.IOException(e);
        }
    }

    /** Pay v1's order (service 04300300): the pay token for the H5 cashier, for an order it holds. */
    static String order(StubServer.Request request) throws java.io.IOException {
        try {
            String outTradeId = new JSONObject(request.body).optString("outTradeId");
            if (!orders.containsKey(outTradeId)) {
                return new JSONObject().put("retCd", 1).put("retMsg", "订单不存在").toString();
            }
            return new JSONObject().put("payToken", "PT" + outTradeId).put("securityType", "MD5")
                    .put("wkTradeId", "WK" + outTradeId).put("sign", "s1").put("appId", "WUJI").put("platform", "android")
                    .put("timeStamp", "1700000000").put("merchantId", "10001").toString();
        } catch (org.json.JSONException e) {
            throw new java.io.IOException(e);
        }
    }

    private static String answerJson(StubServer.Request request) throws org.json.JSONException {
        JSONObject params = new JSONObject(request.body);
        String outTradeId = params.optString("outTradeId");
        JSONObject order = orders.get(outTradeId);
        if (order == null) {
            return new JSONObject().put("retCd", 1).put("retMsg", "订单不存在").toString();
        }
        String wkTradeId = "WK" + outTradeId;
        JSONObject answer = new JSONObject().put("retCd", 0).put("wkTradeId", wkTradeId);
        if (request.path.endsWith("/queryPayOrder")) {
            JSONArray modes = new JSONArray()
                    .put(new JSONObject().put("payMode", 1).put("payName", "支付宝").put("isSelected", false))
                    .put(new JSONObject().put("payMode", 2).put("payName", "微信支付").put("isSelected", false))
                    .put(new JSONObject().put("payMode", 3).put("payName", "钱包支付").put("isSelected", true));
            return answer.put("tradeName", order.getString("tradeName")).put("payYuan", order.getString("payYuan"))
                    .put("surplusTime", 900).put("payModeList", modes).toString();
        }
        if (request.path.endsWith("/payConfirm")) {
            String payInfo;
            switch (params.optString("payMode")) {
                case "1":
                    payInfo = new JSONObject().put("orderString", "out_trade_no=" + wkTradeId + "&total_amount="
                            + order.getString("payYuan")).toString();
                    break;
                case "2":
                    payInfo = new JSONObject().put("appid", "wx0001").put("partnerid", "10001").put("prepayid", wkTradeId)
                            .put("package", "Sign=WXPay").put("noncestr", "n1").put("timestamp", "1700000000")
                            .put("sign", "s1").toString();
                    break;
                case "3":
                    String fen = String.valueOf(Math.round(Double.parseDouble(order.getString("payYuan")) * 100));
                    WalletPayGateway.placeOrder(wkTradeId, order.getString("tradeName"), fen);
                    payInfo = new JSONObject().put("appId", "WUJI").put("mchId", "10001").put("prepayId", wkTradeId)
                            .put("nonceStr", "n1").put("timestamp", "1700000000").put("signType", "MD5").put("sign", "s1")
                            .toString();
                    break;
                default:
                    return new JSONObject().put("retCd", 2).put("retMsg", "不支持的支付方式").toString();
            }
            return answer.put("payInfo", payInfo).toString();
        }
        JSONObject walletOrder = WalletPayGateway.orders.get(wkTradeId);
        boolean paid = walletOrder != null ? "PAID".equals(walletOrder.optString("state")) : paymentsSucceed;
        return answer.put("payStatus", paid ? "1" : "0").toString();
    }
}
