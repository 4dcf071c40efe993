package com.welrerio.life.module.index.items.movehouse.alipay;

/**
 * 
 * 商户信息
 * 
 */
public final class Keys {

	//合作身份者id
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";

	//收款支付宝账号
	public static final String DEFAULT_SELLER = "YOUR_SELLER_ID";

	//商户（RSA）私钥
	public static final String PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	//支付宝公钥
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcBKIOw2mLNlv6InSyEugJbFXwN+41KWW1mCbl79vqMAC4iKDIeB/ozDYf0v/MBnkEVrvi0cT/LU4wC7Vu+KDA2D+wzTcg/g8Pn8u0JCiUyv6TL22+to+oWfBcVXLsw4iboxsl//cvtVMhTvJ25EWcFlFWCNYcev5svQZHAf+bDwIDAQAB";

}
