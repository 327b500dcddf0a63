/*
 * Lazily created singleton holding one int app status that starts at -1.
 */
package com.mitevia.jzsq.controller;

/**
 * 应用状态：-1 表示进程被系统回收后重建（未经过启动页），2 表示正常启动
 */
public class AppStatusManager {
	private static AppStatusManager instance;
	private int appStatus = -1;

	private AppStatusManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized AppStatusManager getInstance() {
		if (instance == null) {
			instance = new AppStatusManager();
		}
		return instance;
	}

	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}

	public int getAppStatus() {
		return appStatus;
	}
}
