/*
 * Record made only of string fields, which Exanination.feach fills by copying every declared field
 * from the JSON key with exactly the same name.
 */
package com.eltavik.emaster.model;

public class ExaninationModel {
	 /**
	  * Field names must match the server's JSON keys exactly, including case, and each field must
	  * be a String. feach sets every declared field, so a field whose key is absent makes the
	  * whole fetch report an error, and a non-String field cannot take the string value.
	  */
	 String Id,CreateDateTime,Deleted,Member,MemberName,Company,DateTime,WfNO,WfAttachment,ApprovalResult,Name,Icon,Wid;
	public String getWid() {
		return Wid;
	}
	public void setWid(String wid) {
		Wid = wid;
	}
	public String getDateTime() {
		return DateTime;
	}
	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getApprovalResult() {
		return ApprovalResult;
	}
	public void setApprovalResult(String approvalResult) {
		ApprovalResult = approvalResult;
	}
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String icon) {
		Icon = icon;
	}
	public String getWfAttachment() {
		return WfAttachment;
	}
	public void setWfAttachment(String wfAttachment) {
		WfAttachment = wfAttachment;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getCreateDateTime() {
		return CreateDateTime;
	}
	public void setCreateDateTime(String createDateTime) {
		CreateDateTime = createDateTime;
	}
	public String getDeleted() {
		return Deleted;
	}
	public void setDeleted(String deleted) {
		Deleted = deleted;
	}
	public String getMember() {
		return Member;
	}
	public void setMember(String member) {
		Member = member;
	}
	public String getMemberName() {
		return MemberName;
	}
	public void setMemberName(String memberName) {
		MemberName = memberName;
	}
	public String getCompany() {
		return Company;
	}
	public void setCompany(String company) {
		Company = company;
	}
	public String getWfNO() {
		return WfNO;
	}
	public void setWfNO(String wfNO) {
		WfNO = wfNO;
	}

}
