/*
 * Wallet data, all kept as strings: one transaction's amount, action and timestamp, plus the
 * account balance, withdrawal amount, and the user's account and binding fields.
 */
package com.evvotix.yoyo.common.model;

/**
 * 钱包bean
 */
public class PurseModel {

    public String balance_detail_amt = "";//交易金额
    public String balance_detail_action = "";//交易方式：=1充值，=2提现
    public String balance_detail_add_timestamp = "";

    //账户余额
	public String balance = "";//账户余额：balance
	public String withdraw = "";//：提现金额
	public String bonus_cnt = "";
	public String user_id = "";
	public String user_acc = "";
	public String user_name = "";
	public String is_bind = "";//1:表示该用户已绑定支付宝帐户
}
