/*
 * Holds the string keys that screens use to put and read Intent extras, grouped by feature. An
 * extra is found only when sender and receiver use the same string, so the value, not the
 * constant's name, is what counts at runtime. All values differ, so no two extras overwrite each
 * other in one Intent.
 */
package com.quavozo.treasure;

public class Intents {
	/**
	 * Carries the main tab choice; the value's type is fixed by the screens that put and read it.
	 */
	public static final String EXTRA_MAIN_TAB = "extra_main_tab";

	/**
	 * Unlike most keys here it lacks the extra_ prefix; renaming the string would stop readers
	 * from finding extras put under the old one.
	 */
	public static final String EXTRA_CITY_NAME = "city_name";
	/*************************联系人信息 start***************************/
	public final static String EXTRA_CONTACT_INFO = "contact_info";
	/**
	 * Each _EDIT key here and below has its own string, distinct from its base key, so both can
	 * sit in one Intent without clashing.
	 */
	public final static String EXTRA_CONTACT_INFO_EDIT = "contact_info_edit";
	/*************************联系人信息 end****************************/
	
	/*************************租金信息 start***************************/
	public final static String EXTRA_RENT_MONEY_INFO = "rent_money_info";
	public final static String EXTRA_RENT_MONEY_INFO_EDIT = "rent_money_info_edit";
	/*************************租金信息 end****************************/

	/*************************户型信息 start***************************/
	public final static String EXTRA_ROOM_TYPE_INFO = "room_type_info";
	public final static String EXTRA_ROOM_TYPE_INFO_EDIT = "room_type_info_edit";
	/*************************户型信息 end****************************/
	/*************************楼盘信息 start***************************/
	public final static String EXTRA_PLOT_INFO = "plot_info";
	
	public final static String EXTRA_VILLAGE = "village";
	/**
	 * Spelled vallage in both name and value; both ends must use this exact string.
	 */
	public final static String EXTRA_VALLAGE_ID = "vallage_id";
	public final static String EXTRA_ORDERNO = "extra_orderNo";
	/*************************楼盘信息 end****************************/

	/*************************修改号码 start***************************/
	public final static String EXTRA_UPDATE_PHONE_NUMBER = "extra_update_phone_number"; 
	
	/*************************修改号码 end***************************/
	
	/*************************房源信息 start***************************/
	public final static String EXTRA_HOUSE = "house";
	public final static String EXTRA_HOUSE_TITLE = "house_title"; //标题
	public final static String EXTRA_HOUSE_ID = "house_id";
	/*************************房源信息 end***************************/
	
	/*************************支付 start***************************/
	public final static String EXTRA_PAYMENT_PRICE_INFO = "extra_payment_price_info";
	/**
	 * The price travels under three separate keys, one each for the plain, string and int forms,
	 * so a reader must use the key that matches the type that was put.
	 */
	public final static String EXTRA_PAYMENT_PRICE_NUM = "extra_payment_price_num";
	public final static String EXTRA_PAYMENT_PRICE_NUM_STRING = "extra_payment_price_num_string";
	public final static String EXTRA_PAYMENT_PRICE_NUM_INT = "extra_payment_price_num_int";
	public final static String EXTRA_PAYMENT_IS_PRINCIPAL = "extra_payment_is_principal";
	/**
	 * Name and value differ: the string is "extra_key_type", not one built from the constant name.
	 */
	public final static String EXTRA_CURRENT_KEY_TYPE = "extra_key_type";
	public final static String EXTRA_GUID = "extra_guid";

	/*************************支付 end***************************/
	
	/*************************浏览类型 start***************************/
	public final static String EXTRA_USER_RECORD_TYPE = "extra_user_record_type";
	/*************************浏览类型 end***************************/
	
	
	public final static String EXTRA_USER_MESSAGE_ID = "user_message_id";
	
	
	/*************************发布求租页面,功能入口API start************************/
	//活期资产充值（货币基金）
	public static final String EXTRA_PAY_TYPE_KB_RECHARGE = "extra_pay_type_kb_rechage";
	//充值（章金额）
	public static final String EXTRA_RECHARGE_MONEY = "extra_recharge_money";
	
	//支付类型--一元购
	public final static String EXTRA_PAY_TYPE_ONE_YUAN = "extra_pay_type_one_yuan";
	//发布房源页面，一元购，按钮点击入口
	public final static String EXTRA_PAY_TYPE_ONE_YUAN_RENT_HOUSE = "extra_pay_type_one_yuan_rent_house";
	//支付类型--充值彩金
	public final static String EXTRA_PAY_TYPE_RENT_HOUSE_MONEY = "extra_pay_type_rent_house_money";
	
	//发布房源类型
	public final static String EXTRA_HOUSE_TYPE_TAG = "extra_house_type_tag";
	/**
	 * The value drops the "type" part of the constant name; lookups go by the value.
	 */
	public final static String EXTRA_HOUSE_ROOM_TYPE_FLAG = "extra_house_room_flag";
	public final static String EXTRA_HOUSE_ROOM_TYPE_SELL_HOUSE = "extra_house_room_sell_house";
	/**
	 * The value says house_type while the name says ROOM_TYPE, so always refer to it through the
	 * constant.
	 */
	public final static String EXTRA_HOUSE_ROOM_TYPE_PUBLISH_RENT_HOUSE = "extra_house_type_publish_rent_house";
	
	//发布出售房源页面，进入方式
	public final static String EXTRA_PUBLISH_HOUSE_ASSISANT_SERVICE = "extra_publish_house_assisant_service";	
	
	//展示房源图片的大小--需要删除房源图片功能的时候，需要获取图片长度，进行图片ImageGallery显示
	public final static String EXTRA_PICTURE_LIST_SIZE = "extra_picture_list_size";
	
	//跳转到web页面
	public final static String EXTRA_WEB_VIEW_WEB_URL = "extra_web_view_web_url";
	/**
	 * Second key of the web page pair; title and URL are put as separate extras.
	 */
	public final static String EXTRA_WEB_VIEW_WEB_TITLE = "extra_web_view_web_title";
	
	//*******************************发布求租页面 end*****************************************/
	
	//发布房源查看，（房源编号），--作为发布房源页面进行显示的时候使用
	public final static String EXTRA_PUBLISH_RENT_HOUSE_EDIT_HOUSE_ID = "extra_publish_rent_house_edit_house_id";
	
	
	/***************图片上传****************/
	public final static String EXTRA_PICTYPE = "extra_pictrue_type";
	/**
	 * Both picture keys keep the "pictrue" spelling in their values, so code that writes the
	 * string by hand must copy it exactly.
	 */
	public final static String EXTRA_PICID = "extra_pictrue_id";
}
