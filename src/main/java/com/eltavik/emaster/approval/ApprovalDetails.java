package com.eltavik.emaster.approval;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 审批详情（Wf/Detail 接口）的返回，由 Jackson 读出审批流程与下级审批人：
 * {"Flag":true,"Content":{"Model":{"Wf":{"Id":..,"WfProcess":[..]},"Approvals":[..]}}}
 * 其余字段由界面另行用 JSONObject 读取，这里忽略。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApprovalDetails {

	@JsonProperty("Content")
	private Content content;

	public Content getContent() {
		return content;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Content {

		@JsonProperty("Model")
		private Model model;

		public Model getModel() {
			return model;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Model {

		@JsonProperty("Wf")
		private Wf wf;

		/** 下级审批人 */
		@JsonProperty("Approvals")
		private List<Approvals> approvals;

		public Wf getWf() {
			return wf;
		}

		public List<Approvals> getApprovals() {
			return approvals;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Wf {

		@JsonProperty("Id")
		private String id;

		/** 审批步骤 */
		@JsonProperty("WfProcess")
		private List<Wfprocess> wfprocess;

		public String getId() {
			return id;
		}

		public List<Wfprocess> getWfprocess() {
			return wfprocess;
		}
	}
}
