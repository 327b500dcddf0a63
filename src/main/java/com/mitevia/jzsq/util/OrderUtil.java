/*
 * Builds and parses the hex-string packets described in the class comment. For outgoing data,
 * getOrder wraps a type and content into one instruction, and getDataPackageHex wraps instructions
 * into a packet with header, length and checksum; hexString2Bytes then turns the packet into
 * bytes. For incoming data, checkAndGetData finds the first valid packet, parseOrder splits it
 * into OpenDoorOrderBean instructions, and hex2Int, isOpendoorSuccess and processTime read result
 * codes and record times. Hex is upper case, and every length counts bytes, that is, hex
 * characters divided by two.
 */
package com.mitevia.jzsq.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.mitevia.jzsq.bean.OpenDoorOrderBean;

/**
 * 蓝牙门禁(型号4)数据包，全部用十六进制字符串表示，一个字节两位：
 * 数据包 = AA55 + 包类型(1字节, 手机发出为01) + 指令区长度(2字节, 高位在前) + 指令区 + 校验(1字节: 包类型、长度、指令区各字节之和的低8位)
 * 指令 = 指令类型(1字节) + 指令内容长度(1字节) + 指令内容
 * 指令类型: 03/04 密码(同步方式0/其它), 05/06 IC卡(同步方式0/其它), 09 开门(门禁回复时内容为结果码, 06为成功),
 * 0A 校时(内容为4字节秒数), 0B 门禁回传的开门记录(每条: 4字节秒数 + IC卡号 + 密码, 后两项为长度加字符)
 */
public class OrderUtil {

	private static final String HEAD = "AA55";
	private static final int TYPE_OPEN_DOOR = 0x09;
	private static final int TYPE_SYNC_TIME = 0x0A;
	private static final int TYPE_RECORDS = 0x0B;
	private static final int RESULT_SUCCESS = 6;
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 十进制秒数转为4字节十六进制 */
	public static String decimalStr2HexStr(String decimal) {
		// Example: "1700000000" gives "6553F100". Masking keeps the low 4 bytes, so a larger value
		// wraps instead of printing more digits.
		return String.format("%08X", Long.parseLong(decimal.trim()) & 0xFFFFFFFFL);
	}

	/** 字符串转为 长度(1字节) + 各字节 */
	public static String toHexString(String str) {
		// Uses the platform default charset. Example: "12" becomes "023132". The one length byte
		// keeps only the low 8 bits of longer lengths.
		byte[] data = str.getBytes();
		return toHex(data.length, 1) + bytes2HexString(data);
	}

	public static String getPasswordOrder(int type, String body) {
		return getOrder(type, body);
	}

	public static String getOpenDoorOrder() {
		return getOrder(TYPE_OPEN_DOOR, "");
	}

	/** 校时指令，时间可为秒数或 yyyy-MM-dd HH:mm:ss，无法识别时不校时 */
	public static String getSyncTimeOrder(String serverTime) {
		// Text of digits only is taken as seconds; anything else is parsed as a date-time in the
		// device's time zone. Any failure, including null input, returns an empty string.
		try {
			String time = serverTime.trim();
			long seconds = time.matches("\\d+") ? Long.parseLong(time)
					: new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time).getTime() / 1000;
			// The seconds are written as 4 bytes, so the instruction is 0A 04 followed by 8 hex
			// digits.
			return getOrder(TYPE_SYNC_TIME, toHex(seconds, 4));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDataPackageHex(int type, String orders) {
		// The length is the byte count of all instructions, high byte first. Example: type 1 with
		// the open-door order "0900" gives body "0100020900", checksum 0C and packet
		// "AA5501000209000C".
		String body = toHex(type, 1) + toHex(orders.length() / 2, 2) + orders;
		return HEAD + body + toHex(sum(body), 1);
	}

	public static byte[] hexString2Bytes(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// Each pair of hex digits forms one byte, high digit first; an odd trailing digit is
			// ignored.
			data[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return data;
	}

	public static String bytes2HexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Masking with 0xFF turns a negative byte into 0 to 255, so -1 prints as FF.
			sb.append(toHex(b & 0xFF, 1));
		}
		return sb.toString();
	}

	/** 在收到的数据中找出第一个完整且校验正确的数据包，没有时返回空串 */
	public static String checkAndGetData(String data) {
		// Upper-casing lets lower-case input match both the header and the checksum text.
		String hex = data.toUpperCase(Locale.US);
		// The search restarts one character after each rejected header, so a header found inside
		// earlier bytes is still tried.
		for (int i = hex.indexOf(HEAD); i >= 0; i = hex.indexOf(HEAD, i + 1)) {
			// A header at an odd index would straddle two bytes. Fewer than 10 characters cannot
			// hold header, type and length. Both cases are skipped.
			if (i % 2 != 0 || hex.length() < i + 10) {
				continue;
			}
			// The end index is 4 header, 2 type, 4 length and 2 checksum characters, plus two per
			// instruction byte. Example: length 0002 gives an end of i + 16.
			int end = i + 12 + Integer.parseInt(hex.substring(i + 6, i + 10), 16) * 2;
			// The checksum is recomputed over type, length and instructions and compared with the
			// last byte. A packet that is short or does not match moves the search to the next
			// header.
			if (hex.length() >= end && hex.substring(end - 2, end).equals(toHex(sum(hex.substring(i + 4, end - 2)), 1))) {
				return hex.substring(i, end);
			}
		}
		return "";
	}

	/** 解析 checkAndGetData 得到的数据包中的各条指令 */
	public static List<OpenDoorOrderBean> parseOrder(String data) throws Exception {
		// Skips the 10 characters of header, type and length and the 2-character checksum, so data
		// must be a packet from checkAndGetData. Lengths that run past the data throw from
		// substring or parseInt, and the caller must handle that.
		String orders = data.substring(10, data.length() - 2);
		List<OpenDoorOrderBean> list = new ArrayList<>();
		int i = 0;
		while (i < orders.length()) {
			int type = Integer.parseInt(orders.substring(i, i + 2), 16);
			// Each instruction is 1 type byte, 1 length byte and that many content bytes; the next
			// instruction starts at end.
			int end = i + 4 + Integer.parseInt(orders.substring(i + 2, i + 4), 16) * 2;
			String body = orders.substring(i + 4, end);
			OpenDoorOrderBean bean = new OpenDoorOrderBean();
			bean.setOrderType(type);
			bean.setExtra(body);
			// Record content repeats: 8 hex digits of seconds, then a length-prefixed card number
			// and a length-prefixed password, each decoded with the default charset.
			if (type == TYPE_RECORDS) {
				List<OpenDoorOrderBean.OrderBody> bodyList = new ArrayList<>();
				int j = 0;
				while (j < body.length()) {
					OpenDoorOrderBean.OrderBody orderBody = new OpenDoorOrderBean.OrderBody();
					// The time is kept as hex so that processTime can format it later.
					orderBody.setTime(body.substring(j, j + 8));
					j += 8;
					int len = Integer.parseInt(body.substring(j, j + 2), 16) * 2;
					orderBody.setInnerNumber(new String(hexString2Bytes(body.substring(j + 2, j + 2 + len))));
					j += 2 + len;
					len = Integer.parseInt(body.substring(j, j + 2), 16) * 2;
					orderBody.setPwd(new String(hexString2Bytes(body.substring(j + 2, j + 2 + len))));
					j += 2 + len;
					bodyList.add(orderBody);
				}
				bean.setOrderBodyList(bodyList);
			}
			list.add(bean);
			i = end;
		}
		return list;
	}

	/** 十六进制转整数，无法转换时为 -1 */
	public static int hex2Int(String hex) {
		try {
			// Example: "06" gives 6; text that is not hex gives -1.
			return Integer.parseInt(hex, 16);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static boolean isOpendoorSuccess(int result) {
		// A -1 from hex2Int never equals the success code, so it counts as a failure.
		return result == RESULT_SUCCESS;
	}

	/** 开门记录中的4字节秒数转为 yyyy-MM-dd HH:mm:ss */
	public static String processTime(String time) {
		// The 4-byte hex value is read as seconds, multiplied to milliseconds and formatted in the
		// device's time zone.
		return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date(Long.parseLong(time, 16) * 1000));
	}

	private static String getOrder(int type, String body) {
		// The length byte counts content bytes, half the hex length. Example: type 0x0A with
		// content "6553F100" gives "0A046553F100".
		return toHex(type, 1) + toHex(body.length() / 2, 1) + body;
	}

	private static int sum(String hex) {
		int sum = 0;
		for (byte b : hexString2Bytes(hex)) {
			sum += b & 0xFF;
		}
		// Only the low 8 bits are kept. Example: bytes FF and 02 sum to 0x101, giving 01.
		return sum & 0xFF;
	}

	private static String toHex(long value, int bytes) {
		// Pads to at least bytes*2 digits, then keeps the last bytes*2, so larger or negative
		// values wrap. Example: toHex(0x1234, 1) is "34".
		String hex = String.format("%0" + bytes * 2 + "X", value);
		return hex.substring(hex.length() - bytes * 2);
	}
}
