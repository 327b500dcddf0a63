/*
 * Calls SOAP web service methods whose single parameter and whose result are both JSON text.
 * CallWebService wraps the escaped JSON in an envelope, posts it, cuts the text out of the
 * method's Result element and unescapes it. getServiceResponse makes that call on the current
 * thread against StaticBean.URL and turns the outcome into one Handler message, so it blocks its
 * thread while the message arrives on the handler's looper.
 */
package com.mitevia.jzsq.webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Message;

import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.IConstant;

/**
 * 调用 SOAP web service：参数为一段 JSON 文本（jsonParam），返回值也是 JSON 文本。
 */
public class WebServiceUtil {

	/**
	 * Timeouts are in milliseconds: 15 s to connect and 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * 同步调用，返回服务端的 JSON 文本，没有返回内容时为 null；超时抛出 SocketTimeoutException
	 */
	public static String CallWebService(String url, String nameSpace, String methodName, String jsonParam) throws Exception {
		String body = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + methodName + " xmlns=\"" + nameSpace + "\"><jsonParam>" + escape(jsonParam) + "</jsonParam></" + methodName + ">"
				+ "</soap:Body></soap:Envelope>";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + nameSpace + methodName + "\"");
			// The body is encoded once, so the fixed length declared next matches the bytes
			// written exactly.
			byte[] data = body.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			String reply = bos.toString("UTF-8");
			String tag = "<" + methodName + "Result>";
			// Only the first Result element is used; a missing tag, a start tag carrying
			// attributes or a self-closing element all give null. Example:
			// "<GetXResult>{&quot;a&quot;:1}</GetXResult>" yields {"a":1}.
			int start = reply.indexOf(tag);
			int end = reply.indexOf("</" + methodName + "Result>");
			if (start < 0 || end < start) {
				return null;
			}
			return unescape(reply.substring(start + tag.length(), end));
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 在当前（工作）线程调用，结果以一条消息发给 handler：
	 * 成功时 202 -> 105，201 -> 100，其它 code 原样，obj 为返回的 JSON 文本；否则 107，obj 为错误信息
	 */
	public static void getServiceResponse(String nameSpace, String methodName, String jsonParam, int code, Handler handler) {
		Message msg;
		try {
			String reply = CallWebService(StaticBean.URL, nameSpace, methodName, jsonParam);
			if (reply == null) {
				msg = handler.obtainMessage(IConstant.Msg_Server_Error, IConstant.String_Network_Communicate_Error);
			} else {
				// A reply that is not JSON throws here and ends in the catch, so every path
				// assigns a message.
				JSONObject item = new JSONObject(reply);
				if (item.optBoolean("IsSuccess")) {
					int what = code;
					if (code == IConstant.Web_Request_Info) {
						what = IConstant.Msg_Request_Info_Success;
					} else if (code == IConstant.Web_Submit_Data) {
						what = IConstant.Msg_Submit_Success;
					}
					msg = handler.obtainMessage(what, reply);
				} else {
					// A false or missing IsSuccess sends the server's ErrorMessage, or an empty
					// string when that key is absent.
					msg = handler.obtainMessage(IConstant.Msg_Server_Error, item.optString("ErrorMessage"));
				}
			}
		} catch (Exception e) {
			msg = handler.obtainMessage(IConstant.Msg_Server_Error, IConstant.String_Network_Communicate_Error);
		}
		// Exactly one message is sent per call, handled on the handler's own thread.
		msg.sendToTarget();
	}

	/**
	 * XML-escapes the five special characters. & is replaced first so the entities added
	 * afterwards are not escaped a second time. A null parameter becomes an empty element.
	 */
	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Reverses the escaping by scanning for & ... ; pairs. The five named entities and decimal or
	 * hex character references are decoded, so "&#65;" and "&#x41;" both give A. An unknown name
	 * such as "&nbsp;", or an & with no later semicolon, is copied one character at a time. A bad
	 * number in a reference throws NumberFormatException, which both callers catch.
	 */
	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) {
				sb.append(c);
				i++;
				continue;
			}
			String ent = s.substring(i + 1, semi);
			if (ent.equals("lt")) {
				sb.append('<');
			} else if (ent.equals("gt")) {
				sb.append('>');
			} else if (ent.equals("amp")) {
				sb.append('&');
			} else if (ent.equals("quot")) {
				sb.append('"');
			} else if (ent.equals("apos")) {
				sb.append('\'');
			} else if (ent.startsWith("#x") || ent.startsWith("#X")) {
				sb.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
			} else if (ent.startsWith("#")) {
				sb.appendCodePoint(Integer.parseInt(ent.substring(1)));
			} else {
				sb.append(c);
				i++;
				continue;
			}
			i = semi + 1;
		}
		return sb.toString();
	}
}
