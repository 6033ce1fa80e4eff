/*
 * Builds every server endpoint from MODE and the optional treasure.server system property. Each
 * getter picks one of three hosts by MODE, and server() may then swap that host for the property
 * value. The constants call these getters once, during static initialisation, so later changes to
 * the property have no effect. The share-link methods instead build their URL again on each call.
 */
package com.quavozo.treasure;

public class Host {
	/**
	 * MODE and SERVER are declared above the constants so they are already set when getAddress and
	 * the URL getters run during static initialisation.
	 */
	private static int MODE = BuildConfig.DEBUG ? 2 : 2;
	/** 系统属性 treasure.server：设置后所有服务地址都指向这台机器（端口不变） */
	private static final String SERVER = System.getProperty("treasure.server");

	private static String server(String url){
		return SERVER == null ? url : url.replaceFirst("//[^/:]+", "//" + SERVER);
	}

	
	private static String getAddress(){
		// A set property overrides the socket address outright, but the port still comes from
		// MODE, giving 8801 when MODE is 2.
		return SERVER != null ? SERVER : MODE == 1?"203.0.113.10":MODE == 2?"203.0.113.11":"192.168.3.233";
	}
	
	private static int getPort(){
		return MODE == 1?8803:MODE == 2?8801:8082;
	}
	
	private static String getPayURL(){
		return server(MODE == 1?"http://203.0.113.12:8081/":MODE == 2?"http://203.0.113.12:8080/":"http://192.168.3.233:8888/");
	}
	
	private static String getUplodURL(){
		return server(MODE == 1?"http://imguploadcommon.rentapp.example/":MODE == 2?"http://imgupload.houseapp.example/":"http://192.168.3.187:902/");
	}
	
	/**
	 * Socket地址
	 */
	public final static String DEFAULT_SOCKET_API_ADDRESS = getAddress();

	/**
	 * Socket端口
	 */
	public final static int DEFAULT_SOCKET_API_PORT = getPort();

	
	/**
	 * 支付宝支付 获取签名信息URL
	 */
	public final static String ALIPAY_PAY_HTTP_URL = getPayURL()+ "alipay/getSignInfo";

	/**
	 * 微信支付 获取签名信息URL
	 */
	public final static String WEIXIN_HTTP_URL = getPayURL()+ "weixin/getSignInfo";

	/**
	 * 银联支付 获取签名信息URL
	 */
	public final static String UNION_PAY_HTTP_URL = getPayURL()+ "app/unionpay/getSignInfo";
	
	/**
	 * 京东支付 wap URL
	 */
	public final static String JD_PAY_WAP_HTTP_URL = getPayURL() +"wap/jd/toPay?";
	
	/**
	 * 银联支付 wap URL
	 */
	public final static String UNION_PAY_WAP_HTTP_URL = getPayURL() +"wap/unionpay/toPay?";

	/**
	 * logo上传接口
	 */
	public final static String PICTURE_TYPE_LOGO_URL = getUplodURL()+"TXImages/User/Upload.ashx";

	/**
	 *用户头像 上传接口
	 */
	public final static String PICTURE_TYPE_USER_URL = getUplodURL()+"TXImages/User/Upload.ashx";
	
	/**
	 *房源图片(出租、求租房源) 删除接口
	 */
	public final static String HOUSE_PICTURE_DELET_URL = getUplodURL()+"tximages/RentHouse/delete.ashx";
	
	/**
	 *房源图片(出租、求租房源) 上传接口
	 */
	public final static String HOUSE_PICTURE_UPLOAD_URL = getUplodURL()+"tximages/renthouse/upload.ashx";
	
	/**
	 *资产充值  买服务保障协议
	 */
	public final static String RICH_ADDMONEY_URL = "http://"+DEFAULT_SOCKET_API_ADDRESS+"/mhtml/fzbfwxy.html";
	
	/**
	 *红包分享  链接
	 */
	public final static String getShareURL(){
		return server(MODE == 2?"http://m.houseapp.example/index.php/share/packet?id=":"http://wxdevelop.houseapp.example/index.php/share/packet?id=");
	};
	
	/**
	 *红包分享记录  链接
	 */
	public final static String getShareRecordURL(){
		// A method rather than a constant, so each call stamps v with the current time in
		// milliseconds.
		return server(MODE == 2?"http://m.houseapp.example/index.php/share/packet/record?v="+System.currentTimeMillis()+"&id=":"http://wxdevelop.houseapp.example/index.php/share/packet/record?v="+System.currentTimeMillis()+"&id=");
	};
	
}
