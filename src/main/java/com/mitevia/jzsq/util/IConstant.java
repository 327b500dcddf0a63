/*
 * Shared constants: broadcast action strings (Receiver_*), Handler message codes (Msg_*, 99 to
 * 111), request codes (RequestCode_*, 301 to 307), evaluation types (401, 402), payment and car
 * lock options, ResearchTypeId values and intent extra keys. Senders and receivers must use the
 * same constant, because a change on one side stops the match. Numbers are unique only within
 * their own group: PayType_CarNum, LockOrUnlockCar_Unlock and ResearchTypeId_Category are all 1. A
 * value therefore has meaning only together with the group it is checked against.
 */
package com.mitevia.jzsq.util;

/**
 * 常量定义
 */
public interface IConstant {
	/**
	 * 以WEB方式情求产业数据
	 */
	public static final int Web_Request_Info = 202;

	/**
	 * 以WEB方式提交数据
	 */
	public static final int Web_Submit_Data = 201;

	/***
	 * 由主界面切换到“周边”tab
	 */
	public static final String Receiver_Switch_Tab_ZhouBian = "tab_zhoubian";
	/***
	 * 由主界面切换到“我的”tab
	 */
	public static final String Receiver_Switch_Tab_WoDe = "tab_wode";
	/***
	 * 切换到住房缴费选项
	 */
	public static final String Receiver_TabCode_Change = "tabCode_change";
	/***
	 * 不绑定账号（登录不成功之后）
	 */
	public static final String Receiver_Login_Not_Bind_Client_Code = "login_not_bind_client_code";
	/**
	 * 完成更换客户号
	 */
	public static final String Receiver_Finish_Change_Client_Code = "finishchange";
	/**
	 * Broadcast action "getmo_client_code"; the sender and the receiver match on this exact
	 * string, so it must stay distinct from every other Receiver_ value.
	 */
	public static final String Receiver_Finish_GetMo_Client_Code = "getmo_client_code";
	/**
	 * 登录成功
	 */
	public static final String Receiver_Login_Success="login_success";
	/**
	 * Broadcast action "get_owner_info_success"; every broadcast and filter that uses it must
	 * refer to this constant, because its text is the only thing compared.
	 */
	public static final String Receiver_Get_Owner_Info_Success="get_owner_info_success";
	/***
	 * 缴费成功
	 */
	public static final String Receiver_Pay_Success="pay_success";
	/***
	 * 支付失败
	 */
	public static final String Receiver_Pay_Fail="pay_fail";
	/***
	 * 取消支付
	 */
	public static final String Receiver_Pay_Cancel="pay_cancel";
	/**
	 * 广告栏的广告状态变化
	 */
	public static final String Receiver_Change_Ad_Picture="change_ad_picture";
	/**
	 * 退出登录
	 */
	public static final String Receiver_Exit_Login="exit_login";
	/**
	 * 物业公司Id发生变化
	 */
	public static final String Receiver_Property_Company_Id_Changed="property_company_id_changed";
	/**
	 * 业务类型发生变化
	 */
	public static final String Receiver_Service_Type_Changed="service_type_changed";
	/**
	 * 请求物业公司信息（住房、缴费页面）
	 */
	public static final String Receiver_Request_Community_Info="request_community_info";
	/**
	 * 请求物业公司信息失败（住房、缴费页面）
	 */
	public static final String Receiver_Request_Community_Info_Failed="request_community_info_failed";
	/**
	 * 绑定客户组
	 */
	public static final String Receiver_Finish_Bind_Client_Code="finishbind";

	/**
	 * 未绑定客户号
	 */
	public static final String Receiver_Not_Bind_Client_Code="receiver_not_bind_client_code";



	/**
	 * 主页上等接口
	 */
	public static final String String_Home_Index = "home_index";
	/**
	 * 团购等接口
	 */
	public static final String String_Group_Shop = "group_shop";
	/**
	 * 商品所在位置等接口
	 */
	public static final String String_Goods_Pro = "goods_pro";
	/**
	 * 商品分类等接口
	 */
	public static final String String_Goods_Category = "goods_category";
	/**
	 * 获取所有商品等接口
	 */
	public static final String String_Goods_Order = "goods_order";
	/**
	 * 获取自己创建的广告分组（带商品）
	 */
	public static final String String_Ad_Group_Shop = "ad_group_shop";
	/**
	 * 优惠等接口
	 */
	public static final String String_Discount = "discount";
	/**
	 * 附近的商家接口
	 */
	public static final String String_Around_Seller = "around_seller";
	/**
	 * 服务协议
	 */
	public static final String String_Service_Protocol = "service_protocol";
	/**
	 * 责任声明
	 */
	public static final String String_Responsible_Article = "responsible_artical";

	/**
	 * 门禁显示网页时，标识门禁网址名称
	 */
	public static final String String_Load_Type = "loadType";

	/**
	 * 电商等接口
	 */
	public static final String String_EShop_H5 = "eshop_h5";

	/**
	 * 没有连接网络
	 */
	public static final String String_Not_Connect_Network = "没有连接网络";
	/**
	 * 网络通信错误
	 */
	public static final String String_Network_Communicate_Error = "网络通信错误";

	/***
	 * 没有当前客户号
	 */
	public static final String String_Current_ClientCode_Has_No = "抱歉，当前客户号没有";


	/***
	 * 互交物业tab
	 */
	public static final String Receiver_HuJiaoWuYe = "hujiaowuye";

	/***
	 * 切换默认社区
	 */
	public static final String Receiver_Change_Default_Community = "change_default_community";

	/**
	 * 银联支付模式
	 */
	public static final String Union_Pay_Mode = "00";

	/***
	 * 发送消息
	 */
	public static final int Msg_Post = 99;
	/***
	 * 提交成功
	 */
	public static final int Msg_Submit_Success = 100;

	/***
	 * 客户号未绑定
	 */
	public static final int Msg_Not_Bind_Client_Code = 103;

	/***
	 * 刷新活动报名倒计时
	 */
	public static final int Msg_Refresh_Signup_Remain_Time = 102;

	/***
	 * 刷新房间列表数据
	 */
	public static final int Msg_Request_Info_Success = 105;

	/**
	 * 刷新房间列表UI
	 */
	public static final int Msg_Update_RoomList_Info = 106;

	/**
	 * 服务器错误
	 */
	public static final int Msg_Server_Error = 107;

	/**
	 * 网络连接超时
	 */
	public static final int Msg_Connection_Timeout = 108;

	/**
	 * 关闭进度对话框
	 */
	public static final int Msg_Close_Progress_Dialog = 109;

	/**
	 * 获取订单信息(包括在线形式和"货到付款"形式）
	 */
	public static final int Msg_Get_Order_Info_Success = 110;

	/**
	 * 服务端提交支付宝交易
	 */
	public static final int Msg_Submit_Alipay = 111;

	/***
	 * 切换到不同的服务类型
	 */
	public static final String intent_cmd = "intend_cmd";
	/**
	 * Used alongside intent_cmd as a command value in an intent extra. The sender and the handler
	 * must agree on this exact string.
	 */
	public static final String cmd_start_ble = "cmd_start_ble";

	/**
	 * 缴费选择 车牌号缴费
	 */
	public static final int PayType_CarNum = 1;
	/**
	 * 缴费选择 临时卡缴费
	 */
	public static final int PayType_TemporaryCard = 2;
	/**
	 * 解锁车
	 */
	public static final int LockOrUnlockCar_Unlock = 1;
	/**
	 * 锁车
	 */
	public static final int LockOrUnlockCar_Lock = 0;

	/**
	 * 发起活动报名填写报名人数
	 */
	public static final int RequestCode_Signup_Number = 301;

	/**
	 * 信息搜索（发布、）界面的最后一级页面(商品搜索、编辑需求、编辑交易)
	 */
	public static final int RequestCode_Goods_Search_Condition = 302;
	/**
	 * 发布需求和交易，进入下一步“编辑交易”，填写条件的界面。
	 */
	public static final int RequestCode_Edit_Deal = 303;
	/**
	 * 去支付(商品订单去支付)
	 */
	public static final int RequestCode_GoToPay = 304;
	/**
	 * 服务评价
	 */
	public static final int RequestCode_Service_Evaluate = 305;
	/**
	 * 重新绑定手机号
	 */
	public static final int RequestCode_Rebind_MobileNumber = 306;
	/**
	 * 锁/解锁车
	 */
	public static final int RequestCode_Lock_Unlock_Car = 307;


	/**
	 * 投诉
	 */
	public static final int EvaluateType_Complaint = 401;
	/**
	 * 申请服务
	 */
	public static final int EvaluateType_Service_Apply = 402;

	/**
	 * 评价的内容
	 */
	public static final String EvaluateOption = "evaluate_option";
	/**
	 * 如果有值则表示是评价申请服务或投诉
	 */
	public static final String EvaluateType = "EvaluateType";


	/**
	 * The ResearchTypeId values are 1 to 3, the same numbers used by the pay type and lock
	 * constants, so compare them only against ResearchTypeId fields.
	 */
	public static final int ResearchTypeId_Category = 1;
	/**
	 * Value 2 matches PayType_TemporaryCard as well, so it needs the ResearchTypeId context to
	 * mean Score.
	 */
	public static final int ResearchTypeId_Score = 2;
	/**
	 * Value 3 is the highest ResearchTypeId; a new type needs a number not already used in this
	 * group.
	 */
	public static final int ResearchTypeId_ShortAnswer = 3;

    /**
     * 直接从列表过来
     */
    public static final String From_Which_Activity="FormWhichAcivity";

    /**
     * 是否从我的报名活动列表点击进入
     */
    public static final String Is_From_MySignupActivity="isFromMySignupActivity";

    /**
     * 图片尺寸，缩略图
     */
    public static final int Pic_Quality_Thumbnail=60;
}
