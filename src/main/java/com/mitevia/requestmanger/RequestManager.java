/*
 * Runs each WebServiceRequest on a pooled worker thread and hands the outcome to the request's
 * callback on the main thread. The worker calls WebServiceUtil.CallWebService and lets the
 * callback parse the reply there. It then posts either deliver with the parsed result or onError
 * with a RequestException, never both.
 */
package com.mitevia.requestmanger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.callback.webservice.WebServiceCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;

/**
 * 在工作线程执行请求，在主线程回调
 */
public class RequestManager {
	/**
	 * Created lazily under the class lock, so one manager and one thread pool serve the whole
	 * process.
	 */
	private static RequestManager instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private RequestManager() {
	}

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void performRequest(final WebServiceRequest request) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final WebServiceCallback callback = request.getCallback();
				Object result = null;
				RequestException error = null;
				try {
					String reply = WebServiceUtil.CallWebService(request.getUrl(), request.getNameSpace(),
							request.getMethodName(), request.getJsonParam());
					// A null or empty reply, and any exception from the call or from parse, become
					// the same error message; the cause is kept only for exceptions.
					if (reply == null || reply.length() == 0) {
						error = new RequestException("网络通信错误", null);
					} else if (callback != null) {
						result = callback.parse(reply);
					}
				} catch (Exception e) {
					error = new RequestException("网络通信错误", e);
				}
				// Without a callback the call still runs, but its result is dropped.
				if (callback == null) {
					return;
				}
				final Object res = result;
				final RequestException err = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (err != null) {
							callback.onError(err);
						} else {
							callback.deliver(res);
						}
					}
				});
			}
		});
	}
}
