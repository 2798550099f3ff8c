/*
 * Both fields read 0 until written; LaunchActivity.bindData writes them.
 */
package org.ralrelix.util;

/**
 * 屏幕尺寸（像素），启动界面赋值
 */
public class ScreenUtil {

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
}
