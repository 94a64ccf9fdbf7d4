package com.eltavik.emaster.approval;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 审批流程中的一步：审批人及其结果（0 待审批，1 同意，2 驳回）。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Wfprocess {

	@JsonProperty("Approver")
	private String approver;

	@JsonProperty("ApprovalResult")
	private int approvalresult;

	public String getApprover() {
		return approver;
	}

	public int getApprovalresult() {
		return approvalresult;
	}
}
