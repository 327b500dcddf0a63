/*
 * Global mutable state shared across the app through public static fields: server URLs, push
 * channel ids, the current user id and login flag, update details, user profile fields, signaling
 * credentials, many boolean screen flags and a list of Bluetooth info. Values live only as long as
 * the process and are reset to these defaults when the system recreates it. The fields carry no
 * synchronization or volatile, so a write on a worker thread is not guaranteed to be seen at once
 * on another thread.
 */
package com.mitevia.jzsq.bean;

import java.util.ArrayList;
import java.util.List;

import android.os.Build;

/**
 * 全局静态数据
 */
public class StaticBean {
	/**
	 * URL and baseurl1 start null; SplashActivity fills them from string resources, and the web
	 * calls in this code read URL, so it must be set before they run.
	 */
	public static String URL;
	public static String baseurl1;
	public static String ChannelId = "";
	public static String UMChannelId = "";
	/**
	 * Starts empty; SplashActivity sets it to "0" when it enters the main screen without a
	 * remembered login.
	 */
	public static String USERID = "";
	public static boolean LOGINBOO = false;
	public static int NUM = 0;
	public static String PushUrl = "";
	public static String ToApp = "";
	public static int UPDATE = 0;
	public static String UPDATEURL = "";
	public static boolean NeedUpgrade = false;
	public static boolean IsMandatory = false;
	public static String TITLE = "";
	public static String NAME = "";
	public static String PHONE = "";
	public static String USERNAME = "";
	public static String USERNECHEN = "";
	public static String ClientCode = "";
	public static String EKey = "-b&-0-0-";
	public static String SignalingServer = "";
	public static String SignalingIce = "";
	public static String SignalingUserName = "";
	public static String SignalingPassword = "";
	public static boolean IsCompanyMember = false;
	public static int ACTNUM = 0;
	public static boolean RETURNS = false;
	public static boolean EXIT = false;
	/**
	 * Read once, when the class is first initialized: the Android release string of the device.
	 */
	public static String VERSION = Build.VERSION.RELEASE;
	public static String MSG = "";
	public static boolean FINISH = false;
	public static boolean BUYLOGIN = false;
	public static boolean WhatCode = false;
	public static boolean LOGINUP = false;
	public static boolean UP = false;
	public static boolean NAMEMOB = false;
	public static boolean SELFCHANGE = false;
	public static boolean CODECHANGE = false;
	public static boolean ZfbPay = false;
	public static boolean BindCcode = false;
	public static boolean Classify = false;
	public static boolean Cart = false;
	public static boolean SelfCenter = false;
	public static List<BleInfoBean> bleInfoList = new ArrayList<BleInfoBean>();
	public static boolean isBluetoothServiceRegistered = false;
}
