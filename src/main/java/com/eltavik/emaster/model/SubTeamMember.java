package com.eltavik.emaster.model;

/**
 * 团队成员（MapTeamMembers 的值），与执行人同样的成员数据。
 */
public class SubTeamMember extends SubExecutor {
}
