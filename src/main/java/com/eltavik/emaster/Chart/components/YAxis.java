package com.eltavik.emaster.Chart.components;

/**
 * 图表的 y 轴（左侧或右侧）。
 */
public class YAxis {

	/**
	 * 数据集所依附的 y 轴
	 */
	public enum AxisDependency {
		LEFT, RIGHT
	}
}
