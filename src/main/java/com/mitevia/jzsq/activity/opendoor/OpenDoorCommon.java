package com.mitevia.jzsq.activity.opendoor;

import java.util.zip.CRC32;

import com.mitevia.jzsq.bean.StaticBean;

/**
 * 蓝牙开门的公共数据
 */
public class OpenDoorCommon {
	/** 当前门禁型号: 1 发送EKey, 3 发送一次性开门指令, 4 数据包(OrderUtil) */
	public static int doorModel = 0;
	/** 上次连接蓝牙时弹窗被关闭的时间 */
	public static long LastBleTime = 0;
	/** 上次连接的蓝牙mac地址 */
	public static String LastBleMac = "";
	/** Android 7.x 上连接同一mac的最小间隔(秒) */
	public static int MinTimeDif = 10;

	/**
	 * 一次性开门指令: 指令码 + 当前秒数(8位十六进制) + 校验(EKey与秒数的CRC32, 8位十六进制)
	 */
	public static String getOpenDoor(String code) {
		// Seconds are masked to 32 bits, so the time is always exactly 8 uppercase hex digits. For
		// example, 255 s gives "000000FF".
		String time = String.format("%08X", System.currentTimeMillis() / 1000 & 0xFFFFFFFFL);
		CRC32 crc = new CRC32();
		// The check covers the key plus this second's text, so it changes every second. getBytes()
		// uses the platform default charset.
		crc.update((StaticBean.EKey + time).getBytes());
		// getValue() is below 2^32, so it is also 8 digits. The result is the code length plus 16
		// characters.
		return code + time + String.format("%08X", crc.getValue());
	}
}
