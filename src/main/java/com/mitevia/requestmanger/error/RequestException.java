/*
 * Error handed to onError. toString returns only the message, so string concatenation shows it
 * without the class name.
 */
package com.mitevia.requestmanger.error;

/**
 * 请求失败（网络错误、超时、无返回或返回无法解析）
 */
public class RequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public RequestException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
