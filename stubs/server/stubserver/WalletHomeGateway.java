package stubserver;

import static stubserver.WalletGateway.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the wallet gateway's home operations (a plain stand-in: it answers from what each request carries
 * and from the small account state below, which tests and other wallet parts may change). Operations: the
 * wallet's setup (maintenance), the account query (login name from the header uhId, balance, real name, pay
 * password, ways to pay: the balance and the account's {@link #cards}), the real-name red point, the home header
 * and grid configuration, adverts (the switch
 * lists the held adverts' codes; contents answers the held adverts of the codes asked), the balance, the trades
 * (newest first up to endTime, {@link #PAGE_SIZE} a page), feedback and the transfer arrival time. Operations
 * of a signed-in user answer 10006 without an access token. The adverts' tracking URLs go to {@link #track}.
 */
public final class WalletHomeGateway {
    public static final int PAGE_SIZE = 10;
    public static final List<String> TRANSFER_TIMES = Arrays.asList("REAL_TIME", "DELAY_2_HOURS", "DELAY_24_HOURS");

    // The account, shared with the other wallet parts.
    public static String balance = "88.00";
    public static String trueName = "";
    public static String certNo = "";
    public static String delayTransferType = "REAL_TIME";
    public static boolean maintenance;
    /** The account's one list of bound bank cards, in the format of the account query's ways to pay (paymentType
     * CONVENIENCE, desc, seqNum, enabled, isDefault) with bankName, the full cardNo and the bank's mobile. A sign
     * (WalletCardGateway) adds to it, a cancelled sign removes from it; every card query answers from it. */
    public static final List<JSONObject> cards = new CopyOnWriteArrayList<>();
    /** Trades, in the bill list's format ("tradeTime" yyyy-MM-dd HH:mm:ss). */
    public static final List<JSONObject> trades = new CopyOnWriteArrayList<>();
    /** The home configuration's services (header slots, balance page, settings), in the order shown. */
    public static final List<JSONObject> elements = new CopyOnWriteArrayList<>();
    /** The home grid's sub apps; the wallet's deposit, transfer and withdraw until changed. */
    public static final List<JSONObject> subApps = new CopyOnWriteArrayList<>();
    /** Adverts held, by ad code. */
    public static final Map<String, JSONObject> adverts = new ConcurrentHashMap<>();
    /** Tracking URL paths called, in order. */
    public static final List<String> tracked = new CopyOnWriteArrayList<>();

    static {
        try {
            elements.add(element("账单", "WALLET_INDEX", "com.openpay.action.WP_WALLETBILL"));
            elements.add(element("零钱", "WALLET_INDEX", "com.openpay.action.WP_REMAIN"));
            elements.add(element("银行卡", "WALLET_INDEX", "com.openpay.action.WP_BANKMANAGE"));
            elements.add(element("充值", "WALLET_MONEY", "com.openpay.action.WP_DEPOSIT"));
            elements.add(element("提现", "WALLET_MONEY", "com.openpay.action.WP_WITHDRAW"));
            elements.add(element("到账时间", "WALLET_PAY", "com.wifipay.action.WP_SET_TRANSFER_TIME"));
            String[][] apps = {{"1", "充值", "DEPOSIT"}, {"2", "转账", "TRANSFER"}, {"3", "提现", "WITHDRAW"}};
            for (String[] app : apps) {
                subApps.add(new JSONObject().put("id", app[0]).put("orderBy", app[0]).put("name", app[1])
                        .put("subAppType", "NATIVE").put("needLogin", "Y")
                        .put("subAppTypeUrl", "com.openpay.action.WP_" + app[2]));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private WalletHomeGateway() {
    }

    static JSONObject handle(String operation, JSONObject params, StubServer.Request request) throws Exception {
        switch (operation) {
            case "/app/qry/setup.htm":
                String maintain = maintenance ? "1" : "0";
                return ok().put("resultObject", new JSONObject().put("v", "setup-" + maintain).put("globalMaintain", maintain)
                        .put("withoutPwdBtn", "免密支付").put("withoutPayPwdSignSwitch", "1").put("signProtocolCheck", "1"));
            case "/app/config/info.htm":
                return ok().put("resultObject", new JSONObject().put("flag", true).put("timestamp", System.currentTimeMillis())
                        .put("elementList", new JSONArray(elements)));
            case "/app/sub/config/info.htm":
                return ok().put("resultObject", new JSONObject().put("timestamp", String.valueOf(System.currentTimeMillis()))
                        .put("categoryList", new JSONArray().put(new JSONObject().put("categoryType", params.optString("categoryType"))
                                .put("subAppList", new JSONArray(subApps)))));
            case "/ad/app/v3/getAll":
                JSONArray codes = new JSONArray();
                for (String code : adverts.keySet()) {
                    codes.put(new JSONObject().put("adCode", code).put("showLimitInterTime", 0));
                }
                return ok().put("adCodeList", codes);
            case "/ad/app/v3/getContentsByAdCodes":
                JSONArray contents = new JSONArray();
                for (String code : params.optString("adCodes").split(",")) {
                    if (adverts.containsKey(code)) {
                        contents.put(new JSONObject().put("adCode", code).put("ads", new JSONArray().put(adverts.get(code))));
                    }
                }
                return ok().put("contents", contents);
            case "/redPoint/v1/qry.htm":
                JSONArray points = new JSONArray();
                if (certNo.isEmpty()) {
                    points.put(new JSONObject().put("location", "READ_NAME"));
                }
                return ok().put("resultObject", new JSONObject().put("redPoints", points));
            default:
        }
        if (request.headers.getFirst("app_access_token") == null) {
            return new JSONObject().put("resultCode", "10006").put("resultMessage", "请先登录");
        }
        switch (operation) {
            case "/query/v3/queryInfos.htm":
                JSONObject account = new JSONObject().put("loginName", request.headers.getFirst("uhId"))
                        .put("availableBalance", balance).put("certNo", certNo).put("trueName", trueName)
                        .put("isSetDigitPwd", WalletUserGateway.payPassword != null ? "Y" : "N").put("isFreeze", false);
                if ("Y".equals(params.optString("isNeedPaymentTool"))) {
                    JSONArray items = new JSONArray().put(new JSONObject().put("paymentType", "BALANCE").put("cardType", "BALANCE")
                            .put("desc", "零钱").put("seqNum", 1).put("enabled", "Y").put("isDefault", cards.isEmpty() ? "Y" : "N"));
                    for (JSONObject card : cards) {
                        items.put(shown(card));
                    }
                    account.put("paymentTool", new JSONObject().put("items", items));
                }
                return ok().put("resultObject", account);
            case "/wallet/queryBalance.htm":
                return ok().put("resultObject", new JSONObject().put("availableBalance", balance));
            case "/query/queryTradeInfoV2.htm":
                return trades(params.getString("endTime"), params.getInt("pagenum"));
            case "/member/insertFeedBack.htm":
                return ok();
            case "/api/v1/delayTransfer/qry":
                return success().put("delayTransferType", delayTransferType);
            case "/api/v1/delayTransfer/set":
                if (!TRANSFER_TIMES.contains(params.optString("delayTransferType"))) {
                    return new JSONObject().put("resultCode", "30001").put("resultMessage", "到账时间不支持");
                }
                delayTransferType = params.getString("delayTransferType");
                return success();
            default:
                return null;
        }
    }

    /** A card as the queries answer it: its number cut to the last four digits, without the mobile. */
    static JSONObject shown(JSONObject card) throws Exception {
        String cardNo = card.optString("cardNo");
        JSONObject shown = new JSONObject(card.toString()).put("cardNo", cardNo.substring(Math.max(0, cardNo.length() - 4)));
        shown.remove("mobile");
        return shown;
    }

    /** An advert's tracking URL: kept, answered empty. */
    static String track(StubServer.Request request) {
        tracked.add(request.path);
        return "";
    }

    private static JSONObject trades(String endTime, int page) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long end = format.parse(endTime).getTime();
        List<JSONObject> before = new ArrayList<>();
        for (JSONObject trade : trades) {
            if (format.parse(trade.getString("tradeTime")).getTime() <= end) {
                before.add(trade);
            }
        }
        before.sort((a, b) -> b.optString("tradeTime").compareTo(a.optString("tradeTime")));
        int from = Math.min((page - 1) * PAGE_SIZE, before.size());
        int to = Math.min(from + PAGE_SIZE, before.size());
        return ok().put("resultObject", new JSONObject().put("hasNextPage", to < before.size())
                .put("list", new JSONArray(before.subList(from, to))));
    }

    private static JSONObject element(String name, String pageType, String nativeUrl) throws Exception {
        return new JSONObject().put("elementName", name).put("pageType", pageType).put("nativeUrl", nativeUrl)
                .put("needLogin", "Y");
    }

    /** The customer host's operations answer "SUCCESS". */
    private static JSONObject success() throws Exception {
        return new JSONObject().put("resultCode", "SUCCESS").put("resultMessage", "成功");
    }
}
