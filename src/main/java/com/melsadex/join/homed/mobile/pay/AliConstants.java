/*
 * Holds the partner ID, seller account and RSA private and public key strings as public static
 * constants.
 */
package com.melsadex.join.homed.mobile.pay;

public class AliConstants {

	/**
	 * 合作伙伴商家ID
	 */
	public static final String PARTNER = "YOUR_PARTNER_ID";

	/**
	 * 商家收款账号
	 */
	public static final String SELLER = "YOUR_SELLER_ID";

	/**
	 * 商家私钥
	 */
	public static final String RSA_PRIVATE = "000000";

	/**
	 * 商家公钥
	 */
	public static final String RSA_PUBLIC = "";
}
