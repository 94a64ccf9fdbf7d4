package com.eltavik.emaster.addressbook.entity;

/**
 * 树的一个节点的原始数据：父 id、自身 id、名称、头像地址。TreeListView 按 parentId/curId 把它们连成树。
 */
public class NodeResource {

	protected String parentId;
	protected String curId;
	protected String title;
	protected String value;
	protected int iconId;
	protected String url;
	protected boolean ispeople;

	public NodeResource(String parentId, String curId, String title, String value, int iconId, String url) {
		this.parentId = parentId;
		this.curId = curId;
		this.title = title;
		this.value = value;
		this.iconId = iconId;
		this.url = url;
	}

	public String getParentId() {
		return parentId;
	}

	public String getCurId() {
		return curId;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public boolean isIspeople() {
		return ispeople;
	}

	public void setIspeople(boolean ispeople) {
		this.ispeople = ispeople;
	}

	@Override
	public String toString() {
		return "NodeResource{parentId=" + parentId + ", curId=" + curId + ", title=" + title
				+ ", url=" + url + ", ispeople=" + ispeople + "}";
	}
}
