package com.eltavik.emaster.Chart.interfaces;

/**
 * 渲染器向图表取数据与尺寸所用的接口（各类图表共同的基础）。
 */
public interface ChartInterface {
}
