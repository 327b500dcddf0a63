/*
 * Static holders for screen width, height and density; each stays 0 until something assigns it.
 */
package com.mitevia.jzsq.util;

/**
 * 屏幕尺寸（主界面启动时写入）
 */
public class DisplayUtil {
	public static int DisplayWidth;
	public static int DisplayHeight;
	public static float DisplayDensity;
}
