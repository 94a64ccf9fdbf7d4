package com.eltavik.emaster.addressbook.util;

/**
 * 表情在本地输入框和聊天服务器之间的转换，按名称对照表逐项替换：
 * Expression[i]（本地标记 #[face/png/f_static_NNN.png]#）⇄ Expressionname[i]（线路上的名称）。
 * 线路上与本地使用同一种标记，没有需要改名的表情，所以对照表为空，两个方向都原样传递。
 */
public class MyExpression {

	/** 线路上的表情名称 */
	public static String[] Expressionname = {};
	/** 与 Expressionname 同序的本地表情标记 */
	public static String[] Expression = {};

	/**
	 * 本地文字 → 发送给服务器的文字
	 */
	public static String tomymsg(String text) {
		if (text == null) {
			return "";
		}
		for (int i = 0; i < Expression.length; i++) {
			text = text.replace(Expression[i], Expressionname[i]);
		}
		return text;
	}

	/**
	 * 服务器的文字 → 本地显示的文字（含表情标记）
	 */
	public static String frommymsg(String text) {
		if (text == null) {
			return "";
		}
		for (int i = 0; i < Expressionname.length; i++) {
			text = text.replace(Expressionname[i], Expression[i]);
		}
		return text;
	}
}
