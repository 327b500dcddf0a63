/*
 * Passes the raw reply text to onResponse on the main thread, unchanged.
 */
package com.mitevia.requestmanger.callback.webservice;

/**
 * 以文本形式返回结果
 */
public abstract class WebServiceStringCallback extends WebServiceCallback {

	@Override
	public final Object parse(String reply) {
		return reply;
	}

	@Override
	public final void deliver(Object result) {
		onResponse(result);
	}

	public abstract void onResponse(Object result);
}
