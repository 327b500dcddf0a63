/*
 * Base of request callbacks. RequestManager calls parse on its worker thread, then either deliver
 * or onError on the main thread.
 */
package com.mitevia.requestmanger.callback.webservice;

import com.mitevia.requestmanger.error.RequestException;

/**
 * 回调的公共父类：parse 在工作线程把返回文本转成结果，deliver 在主线程交给调用者
 */
public abstract class WebServiceCallback {

	public abstract Object parse(String reply) throws Exception;

	public abstract void deliver(Object result);

	public abstract void onError(RequestException ex);
}
