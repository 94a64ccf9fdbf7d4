package com.eltavik.emaster.approval;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 下级审批人
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Approvals {

	@JsonProperty("Id")
	private String id;

	public String getId() {
		return id;
	}
}
