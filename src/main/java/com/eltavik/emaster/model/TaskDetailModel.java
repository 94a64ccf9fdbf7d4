/*
 * Holds a single static flag shared by the whole process, false until set.
 */
package com.eltavik.emaster.model;

/**
 *
 *  @description 是否为子任务，true是
 *
 */
public class TaskDetailModel {
	public static boolean isSubTask = false;
}
