package com.galtaria.lmn.pay.util;

public class BestPayStatic {
	// 版本升级
	// Codes 101–106 do not overlap HttpPostThread's 20001–20004, so one handler can receive both.
	public static final int MSG_UPDATE_YES_FORCE = 101;// 更新，强制退出
	public static final int MSG_UPDATE_YES_UNFORCE = 102;// 更新，无强制
	public static final int MSG_UPDATE_NO = 103;// 无更新
	public static final int MSG_TIMEOUT = 104;// 超时
	public static final int MSG_NET_ERROR = 105; // 网络异常
	public static final int MSG_RESPONSE_NULL = 106; // 返回数据错误
	
	// 费退类型
	// Fee-type codes are three-digit zero-padded strings, and "000" means all types.
	public static final String RECHARGE_SHUI = "001";
    public static final String RECHARGE_DIAN = "002";
    public static final String RECHARGE_MEI = "003";
    public static final String RECHARGE_ALL = "000";
    
 // 接口地址
    public static final String URL = "https://client.pay-service.example/MEPF_INF2/httppost";
 
    public static final String BESTPAY_URL = "bestpay_url";
}
