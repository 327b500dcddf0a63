/*
 * Holds the address, namespace, method name and JSON parameter of one web service call, plus a
 * callback that can be set later. RequestManager reads the callback on its worker thread, so it
 * should be set before performRequest.
 */
package com.mitevia.requestmanger.request.webservice;

import com.mitevia.requestmanger.callback.webservice.WebServiceCallback;

/**
 * 一次 web service 调用
 */
public class WebServiceRequest {
	private final String url;
	private final String nameSpace;
	private final String methodName;
	private final String jsonParam;
	/**
	 * May stay null; the request then runs and its result is discarded.
	 */
	private WebServiceCallback callback;

	public WebServiceRequest(String url, String nameSpace, String methodName, String jsonParam) {
		this.url = url;
		this.nameSpace = nameSpace;
		this.methodName = methodName;
		this.jsonParam = jsonParam;
	}

	public void setCallback(WebServiceCallback callback) {
		this.callback = callback;
	}

	public WebServiceCallback getCallback() {
		return callback;
	}

	public String getUrl() {
		return url;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getJsonParam() {
		return jsonParam;
	}
}
