package com.velvilor.wallet.bizbase.bean;

/**
 * Result codes of the wallet gateway that the screens act on. SUCCESS is "0" as SPBaseNetResponse reads it; the
 * stand-in server answers with the same codes. IOEXC to EXECEXCEPTION are the client's own failure codes.
 */
public enum SPResponseCode {
    SUCCESS("0", "成功"),
    PAY_PWD_LOCKED("11004", "支付密码已锁定"),
    PAY_PWD_ERROR("11005", "支付密码错误"),
    RISK_CHECK_LIVE("12001", "需要活体检测"),
    RISK_UPLOAD_PHOTOCOPY("12002", "需要上传身份证"),
    RISK_NO_TRADED("12003", "账户暂不能交易"),
    RISK_REAL_AUTH("12004", "需要实名认证"),
    RISK_APPLY_UNFREEZE("12005", "账户已冻结"),
    RISK_AUDIT_PHOTOCOPY("12006", "身份证审核中"),
    SET_PP_REQUEST_LOSE("11010", "设置密码请求已失效，请重新设置"),
    CARDNO_ERROR("13001", "卡号错误"),
    NOT_SUPPORT_BIND_HPS("13002", "暂不支持该银行卡"),
    ACCOUNT_NOT_EXISTS("11001", "账户不存在"),
    NO_DIGIT_PWD("11002", "未设置数字密码"),
    IOEXC("90001", "网络异常"),
    HTTPSEXC("90002", "网络安全异常"),
    TIMEOUTEXC("90005", "网络超时"),
    EXECEXCEPTION("90004", "处理异常"),
    HPS_VALIDCODE_ERROR("13003", "验证码错误"),
    MAS_CODE_8("13008", "验证码错误"),
    MAS_CODE_17("13017", "验证码已失效"),
    ACCOUNT_LOCKED_CONTACT_SERVICE("11003", "账户已锁定，请联系客服");

    private final String code;
    private final String desc;

    SPResponseCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
