package com.eltavik.emaster.model;

/**
 * 监督人，与执行人同样的成员数据（MapCustodian 的值）。
 */
public class SubCustodian extends SubExecutor {
}
