/*
 * Holds string ids for analytics events; a value used as eventId in AnalyticsReporter2.reportEvent
 * ends up under event_id in the record. The fields are public static and not final, so any code
 * can reassign an id at runtime and every later use sees the change. Records carry the value,
 * never the field name.
 */
package com.velvilor.wallet.framework.analytics;

public class EventNames {

    /**
     * These two keep the field name as their value. Many ids below change case or wording, e.g.
     * deposit reports "Deposit".
     */
    public static String homePageUV = "homePageUV";
    public static String operateHome = "operateHome";
    //登录用户
    public static String loginUserCount = "loginUserCount";
    //未登录用户
    public static String noLoginUserCount = "noLoginUserCount";
    //充值，转账，提现
    public static String deposit = "Deposit";//充值
    public static String transfer = "Transfer";//转账
    public static String withdraw = "Withdraw";//提现

    public static String operateCash = "operateCash";
    /**
     * The value is spelled settingItmeClick, unlike the field name; records carry that spelling,
     * so renaming the field alone changes nothing in reports.
     */
    public static String settingItemClick = "settingItmeClick";

    public static String addCard = "addCard";
    //银行卡
    public static String operateBind = "operateBind";
    /**
     * bindCard and unbindCard report capitalised values, BindCard and UnBindCard, unlike the
     * lower-camel operateBind and enterBind.
     */
    public static String bindCard = "BindCard";  //绑卡
    public static String unbindCard = "UnBindCard";  //解绑卡
    public static String enterBind = "enterBind";

    public static String loadH5Time = "loadH5Time"; // h5添加订单到加载结束时间差
    public static String merchantData = "merchantData"; // 请求商户开发信息
    public static String receiveOrder = "receiveOrder"; // 商户到收银台
    /**
     * gotoCashier, cancelPay, doPay and confirmPay report fully lower-case values (gotocashier,
     * cancelpay, dopay, confirmpay), so matching on the field name's casing would miss them.
     */
    public static String gotoCashier = "gotocashier"; // 01    0304 商户到收银台时间
    public static String splitFlow = "splitFlow"; //   01 H5收银台加载时间    02   选择支付方式到开始支付
    public static String loadingNativeTime = "loadingNativeTime"; // H5收银台到开始加载原生总时长
    public static String cancelPay = "cancelpay"; // 用户取消支付
    public static String doPay = "dopay"; // 用户确认支付
    public static String notifyWiFiResult = "notifyWiFiResult"; // 通知支付结果
    public static String confirmPay = "confirmpay";// 0506 5   支付内核返回成功   6  跳转H5展示支付结果
    public static String bankcardInput = "bankcardInput"; // 银行卡输入页
    public static String checkCardBin = "checkCardBin"; // 判断是否支持用户输入的银行卡
    public static String checkCardBinResult = "checkCardBinResult"; // 判断是否支持用户输入的银行卡结果回调
    public static String presign = "presign"; // 05   点击"快捷支付"按钮  0506   点击“确定支付” 07   点击"签约"按钮
    public static String presignResult = "presignResult"; // 快捷支付卡签约回调
    public static String verifiCode = "VerifiCode"; // 验证码输入页
    public static String enterPasswordSetting = "enterPasswordSetting";// 无密设置页
    public static String passwordSettingResult = "passwordSettingResult"; //无密设置结果
    /**
     * The value is spelled thirdLoginRespose, without the second n of the field name; records
     * carry that spelling.
     */
    public static String thirdLoginResponse = "thirdLoginRespose"; // 03 http登录接口请求到登陆接口返回成功 选择饭票支付到开始支付 04 支付开始到调起支付界面 0304
    public static String wifiLogin = "wifiLogin";
    public static String errorDetail = "errorDetail";  //断言日志
    public static String buttonShow = "buttonShow"; // 展示按钮
    public static String h5ResponseTime = "H5ResponseTime"; // H5响应时间
    public static String catToast = "catToast";
    public static String catDialog = "catDialog";
    public static String activityMerchant = "activityMerchant"; // 商户活动回跳
    //开屏广告
    public static String advertSkip = "advertSkip";
    public static String quitAdvertDialog = "quitAdvertDialog";

    //首页消息提醒弹窗事件埋点
    public static String iknowStatusApi = "iknowStatusAPI";

    //付款码
    public static String paycodePageIn = "paycodePageIn";
    public static String paycodePageReturn = "paycodePageReturn";
    /**
     * Fields ending in Api report an upper-case API suffix, e.g. batchPaycodeApi reports
     * batchPaycodeAPI.
     */
    public static String batchPaycodeApi = "batchPaycodeAPI";
    public static String showPaycodeApi = "showPaycodeAPI";
    public static String paycodeTurnOn = "paycodeTurnOn";
    public static String turnOnPwdAuthentication = "turnOnPwdAuthentication";
    public static String paycodeTurnOnApi = "paycodeTurnOnAPI";
    public static String paycodeBindCardIn = "paycodeBindCardIn";
    public static String payToolApi = "payToolAPI";
    public static String payToolChg = "payToolChg";
    public static String paycodeTurnOff = "paycodeTurnOff";
    public static String paycodeTurnOffCancel = "paycodeTurnOffCancel";
    public static String instruction = "instruction";
    public static String more = "more";
    /**
     * Reported exactly as ikown, a different string from the iknowStatusAPI id above.
     */
    public static String ikown = "ikown";
    public static String qrClick = "qrClick";
    public static String barClick = "barClick";
    /**
     * REFRESH is the only all-caps field name here; its value is still the lower-case refresh.
     */
    public static String REFRESH = "refresh";
    public static String payPwdAuthentication = "payPwdAuthentication";
    public static String payStatusQueryApi = "payStatusQueryAPI";
    public static String payStatusNotifyApi = "payStatusNotifyAPI";
    public static String payResultShow = "payResultShow";
    public static String freeSecret = "freeSecret";
    public static String selectPayment = "selectPayment";
    public static String closeFreeSecret = "closeFreeSecret";

    //新广告
    public static String advert = "advert";
    /**
     * Each advertising id comes as a plain and a _new variant with the same trailing comment. The
     * two variants are separate strings, so counts for one kind of step are split across both ids.
     */
    public static String reqAdvert = "req_advert";//请求广告
    public static String reqAdvertNew = "req_advert_new";//请求广告
    public static String reqAdvertResult = "req_advert_result";//请求广告回调的时间
    public static String reqAdvertResultNew = "req_advert_result_new";//请求广告回调的时间
    public static String advertLoadingFail = "advert_loadingfail";//加载失败
    public static String advertLoadingFailNew = "advert_loadingfail_new";//加载失败
    public static String advertDialogFail = "advert_dialogfail";//展示失败
    public static String advertDialogFailNew = "advert_dialogfail_new";//展示失败
    /**
     * From here the _new suffix goes onto mixed-case values, e.g. tcCountFinish_new, unlike the
     * all-lower-case request ids above.
     */
    public static String tcCountFinish = "tcCountFinish";//倒计时完成
    public static String tcCountFinishNew = "tcCountFinish_new";//倒计时完成
    public static String tcAdvertDialogQuit = "tcAdvertDialogQuit";//源生退出
    public static String tcAdvertDialogQuitNew = "tcAdvertDialogQuit_new";//源生退出
    public static String tcAdvertSystemBack = "tcAdvertSystemBack";//系统返回
    public static String tcAdvertSystemBackNew = "tcAdvertSystemBack_new";//系统返回
    public static String tcAdDialogShow = "tcAdDialogShow";//广告弹窗显示
    public static String tcAdDialogShowNew = "tcAdDialogShow_new";//广告弹窗显示
    public static String tcAdDialogClick = "tcAdDialogClick";//弹窗点击
    public static String tcAdDialogClickNew = "tcAdDialogClick_new";//弹窗点击
    public static String receiveTagTime = "receiveTagTime";//广告响应时间
    public static String receiveTagTimeNew = "receiveTagTime_new";//广告响应时间
    public static String loadPicUrlTime = "loadPicUrlTime";//拉取图片url的时间
    public static String loadPicUrlTimeNew = "loadPicUrlTime_new";//拉取图片url的时间
    public static String loadPicTime = "loadPicTime";//加载图片的时间
    public static String loadPicTimeNew = "loadPicTime_new";//加载图片的时间

    //使用红包
    public static String selectCardQuan = "selectCardQuan";
    /**
     * prepayReq is snake_case while selectCardQuan beside it is camel case; both are reported as
     * written.
     */
    public static String prepayReq = "prepay_req";
    //首页投放-收钱码
    public static String homepageEnter = "homepage_enter";//进入页面
    public static String homepageReturn = "homepage_return";//页面返回回调
    public static String homepagePhyback = "homepage_phyback";//物理返回按钮
    public static String homepagePhyhome = "homepage_phyhome";//物理home按钮
    public static String homepageSetting = "homepage_setting";//账户设置入口
    public static String homepageClick = "homepage_click";//获取收钱码
    //9元广告页面
    public static String nineGgPageEnter = "9ggpage_enter";//进入页面
    public static String nineGgPageReturn = "9ggpage_return";//页面返回回调
    public static String nineGgPagePhyback = "9ggpage_phyback";//物理返回按钮
    public static String nineGgPagePhyhome = "9ggpage_phyhome";//物理home按钮
    public static String nineGgPageClick = "9ggpage_click";//获取收钱码
    //9元广告投放转化
    public static String homepageShowSucc = "homepage_showsucc";//展示成功
    public static String nineGgPageShowSucc = "9ggpage_showsucc";//展示成功

    //转账
    public static String commonWalletError = "common_wallet_error";//失败埋点
    public static String transferWaitCollectionPage = "transfer_wait_collection_page";//待收款页浏览量
    public static String transferConfirmCollectionPage = "transfer_confirm_collection_page";//确认收款页浏览量
    public static String transferRefundPage = "transfer_refund_page";//退款页浏览量
    public static String transferAuthenticationPage = "transfer_authentication_page";//实名制认证页浏览量
    /**
     * The t_ ids mix styles within one value, with a lower-case t and underscore followed by camel
     * case, e.g. t_checkChange.
     */
    public static String tConfirm = "t_confirm";//发送请求时间戳
    public static String transferRealname = "transfer_realname";//转账实名制验证接口调用耗时
    public static String transferRealnameResult = "transfer_realname_result";//转账实名制验证是否失败
    public static String tCheckChange = "t_checkChange";//检查校验耗时
    public static String tReturnMoney = "t_returnMoney";//收到返回金额耗时
    /**
     * Reports the same catDialog string as the catDialog field above, so records from the two
     * fields have identical event_id values.
     */
    public static String catDialogEvent = "catDialog";//catDialog事件
    public static String fourRealnameAdd = "four_realname_add";//点击新增实名认证
    /**
     * The Idcard_ values start with an upper-case I, unlike the other snake_case ids in this
     * block.
     */
    public static String idcardRealnameAdd = "Idcard_realname_add";//点击添加实名认证
    public static String idcardRealSubmit = "Idcard_real_submit";//点击提交按钮、耗时
    public static String idcardRealReturn = "Idcard_real_return";//点击返回按钮、耗时
    public static String transferAuthenticationResult = "transfer_authentication_result";//转账认证-实名认证
    public static String showCashier = "show_cashier";//展示收银台
    /**
     * cashierSwitchTime, the advert ids and the cashierBack ids return to camel case inside the
     * otherwise snake_case transfer block.
     */
    public static String cashierSwitchTime = "cashierSwitchTime";//起止时间
    public static String advertResult = "advertResult";//广告结果
    public static String advertDisplay = "advertDisplay";//广告展示
    public static String cashierBackButton = "cashierBackButton";//收银台回跳按钮
    public static String cashierBackResponse = "cashierBackResponse";//收银台回跳按钮Response结果
    public static String cashierBackUrl = "cashierBackUrl";//收银台回跳按钮url跳转结果
    /**
     * Last of the four cashierBack ids: button, response, url and native.
     */
    public static String cashierBackNative = "cashierBackNative";//收银台回跳按钮Native回跳结果
}
