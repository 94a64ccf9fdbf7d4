package com.eltavik.emaster.model;

/**
 * 我监督的任务的一行，字段同 SubTodoTask。
 */
public class SubCustodianTask extends SubTodoTask {
}
