package com.eltavik.emaster.model;

/**
 * App的配置文件
 *
 */
public class AppConfig {
	/**
	 * 全局共享的底部导航高度
	 */
	public static int bottomBarHeight = 0;

}
