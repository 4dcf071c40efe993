/*
 * Collects every backend endpoint URL the app calls, as string constants built from one base host
 * plus a fixed path. Callers either append path segments, as with COLLECTION and "/uid/<uid>", or
 * send them POST parameters, as with CANCEL_COLLECTION and "rid". All values are computed once,
 * when the class is first loaded.
 */
package com.welrerio.life.module.net;

public class URLProtocol {

	// the backend; the system property welrerio.host points it elsewhere
	private static final String WELRERIO_HOST = System.getProperty("welrerio.host",
			"https://www.life-service.example/api/app2");

	/**
	 * Every constant is the host followed by a path, so LOGIN is the host value with "/login"
	 * appended. Each path must therefore start with '/'.
	 */
	public static final String INDEX_NOTICE           = WELRERIO_HOST + "/notice";
	public static final String INDEX_TOP_INFO         = WELRERIO_HOST + "/headline";
	public static final String LIST                   = WELRERIO_HOST + "/list";
	public static final String SERV_TYPE              = WELRERIO_HOST + "/servtype";
	public static final String TIPS                   = WELRERIO_HOST + "/tips";
	public static final String AREA                   = WELRERIO_HOST + "/area";
	public static final String MSG_CHECK              = WELRERIO_HOST + "/smsverify";
	public static final String MSG_CHECK_FORGET_PSW   = WELRERIO_HOST + "/smsverify2";
	public static final String REG                    = WELRERIO_HOST + "/reg";
	public static final String LOGIN                  = WELRERIO_HOST + "/login";
	public static final String CONTACT                = WELRERIO_HOST + "/contact";
	public static final String NEARBY_COMP            = WELRERIO_HOST + "/corplist";
	public static final String NEARBY_PEOPLE          = WELRERIO_HOST + "/corpeople";
	public static final String CAL_KILO               = WELRERIO_HOST + "/Baidumap";
	public static final String MOVEHOUSE_ORDER_POST   = WELRERIO_HOST + "/postorders2";
	public static final String COMP_PRICE_CAL         = WELRERIO_HOST + "/calculate";
	public static final String COMP_PRICE             = WELRERIO_HOST + "/corpice";
	public static final String MOD_NAME_OR_EMAIL      = WELRERIO_HOST + "/upduserinfo";
	public static final String PERSONAL_INFO          = WELRERIO_HOST + "/userinfo";
	public static final String USER_ORDER             = WELRERIO_HOST + "/userorders";
	public static final String CANCEL_ORDER           = WELRERIO_HOST + "/cancelorder";
	public static final String FINISH_ORDER           = WELRERIO_HOST + "/finishorder";
	/**
	 * CollectionActivity fetches this with a GET after appending "/uid/" and the user id.
	 */
	public static final String COLLECTION             = WELRERIO_HOST + "/collection";
	/**
	 * CollectionActivity POSTs a single "rid" parameter here. A response with errCode "0" means
	 * success.
	 */
	public static final String CANCEL_COLLECTION      = WELRERIO_HOST + "/collecancle";
	public static final String UPLOAD_CONTACT         = WELRERIO_HOST + "/postcontact";
	public static final String UPLOAD_COLLECT         = WELRERIO_HOST + "/postcollection";
	public static final String COMMENT                = WELRERIO_HOST + "/comment";
	public static final String UPLOAD_COMMENT         = WELRERIO_HOST + "/postreview";
	public static final String FEEDBACK               = WELRERIO_HOST + "/postfeedback";
	public static final String HOURLY_ORDER_POST      = WELRERIO_HOST + "/posthourorders";
	public static final String HOURLY_ORDER           = WELRERIO_HOST + "/userhourorders";
	public static final String FINISH_HOURLY_ORDER    = WELRERIO_HOST + "/finishhourorder";
	public static final String CANCEL_HOURLY_ORDER    = WELRERIO_HOST + "/cancelhourorder";
	public static final String UPLOAD_IC              = WELRERIO_HOST + "/uploadimg";

	public static final String FORGET_PSW_MOD_NEW     = WELRERIO_HOST + "/updforgetpasswd";
	public static final String SMS_CODE_LOGIN         = WELRERIO_HOST + "/userlogin";

	// 客户端版本查询
	public static final String VERSION_UPDATE         = WELRERIO_HOST + "/version";
	public static final String APPREC                 = WELRERIO_HOST + "/software";
}
