/*
 * Holds the string keys that name each agreement kind, plus the two fields of an agreement
 * request: a Display flag and a list of agreement type names. The class only stores values, and
 * nothing here checks that Type entries match the constants.
 */
package com.taltator.norravia.core.model;

import java.util.List;

public class AgreementReq {

    //用户协议
    public static final String USER_AGREEMENT = "user_agreement";
    //隐私协议
    public static final String PRIVACY_AGREEMENT = "privacy_agreement";
    //儿童商店协议
    public static final String MINORS_SHOP_AGREEMENT = "minors_shop_agreement";
    //个人信息处理政策
    public static final String PERSONAL_INFORMATION_HANDLING_POLICY = "personal_information_handling_policy";
    //退款同意书
    public static final String REFUND_AGREEMENT = "refund_agreement";
    //特殊交易法
    public static final String SPECIFIC_COMMERCIAL_TRANSACTION_ACT = "specific_commercial_transaction_act";
    //信用调查同意书
    public static final String CREDIT_INVESTIGATION = "credit_investigation";
    //资金结算机制
    public static final String FUND_SETTLEMENT_ALGORITHM = "fund_settlement_algorithm";
    //协议类型
    public static final String AGREEMENT_TYPE = "agreement_type";
    //协议版本
    public static final String AGREEMENT_VERSION = "agreement_version";
    /**
     * Unlike the lowercase keys above, these two values are uppercase and spelled the same as
     * their constant names.
     */
    public static final String IS_DISPLAY = "IS_DISPLAY";
    public static final String IS_BACK = "IS_BACK";

    /**
     * An int, so it reads 0 until setDisplay runs.
     */
    private int Display;
    private List<String> Type;


    public int getDisplay() {
        return Display;
    }

    public void setDisplay(int display) {
        Display = display;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in this object. It is null
     * until setType is called.
     */
    public List<String> getType() {
        return Type;
    }

    public void setType(List<String> type) {
        Type = type;
    }
}
