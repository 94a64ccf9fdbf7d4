package com.eltavik.emaster.model;

/**
 *
 *  @description 任务界面圆点竖线模型
 *
 */
public class TaskLine {
}
