/*
 * Parses the reply with Gson into the concrete subclass's type argument and passes the result to
 * onResponse on the main thread; a null parse result is reported as an error.
 */
package com.mitevia.requestmanger.callback.webservice;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.Gson;

/**
 * 用 Gson 把返回的 JSON 解析成 T（T 取自匿名子类的类型参数）
 */
public abstract class WebServiceJsonCallback<T> extends WebServiceCallback {

	@Override
	public final Object parse(String reply) throws Exception {
		// The type is read from the direct superclass, so the subclass must name a concrete T, as
		// new WebServiceJsonCallback<Bean>() {} does. Otherwise the cast fails inside parse and
		// the request reports an error.
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		Object result = new Gson().fromJson(reply, type);
		if (result == null) {
			throw new Exception("返回数据为空");
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void deliver(Object result) {
		onResponse((T) result);
	}

	public abstract void onResponse(T result);
}
