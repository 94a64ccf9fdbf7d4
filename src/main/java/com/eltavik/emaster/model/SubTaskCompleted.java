package com.eltavik.emaster.model;

/**
 * 已完成任务的一行，字段同 SubTodoTask。
 */
public class SubTaskCompleted extends SubTodoTask {
}
