// Stand-in for the SwiftPass (WeChat pay) SDK's com.switfpass.pay.MainApplication: only the trade type constant.
package com.switfpass.pay;

public class MainApplication {

	public static final String WX_APP_TYPE = "pay.weixin.app";
}
