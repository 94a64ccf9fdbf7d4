package com.eltavik.emaster.addressbook.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 树中的一个节点（部门或人员），由 TreeListView 从 NodeResource 建成。
 */
public class Node {

	private String curId;
	private String title;
	private String url;
	private boolean ispeople;
	private boolean checked;
	private boolean explaned;
	private Node parent;
	private List<Node> childrens = new ArrayList<Node>();

	public Node(String curId, String title, String url, boolean ispeople) {
		this.curId = curId;
		this.title = title;
		this.url = url == null ? "" : url;
		this.ispeople = ispeople;
	}

	/**
	 * 加一个子节点，并把自己设为它的父节点
	 */
	public void addNode(Node child) {
		child.parent = this;
		childrens.add(child);
	}

	public String getTitle() {
		return title;
	}

	public String getCurId() {
		return curId;
	}

	public String getUrl() {
		return url;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isIspeople() {
		return ispeople;
	}

	public List<Node> getChildrens() {
		return childrens;
	}

	public boolean isLeaf() {
		return childrens.size() == 0;
	}

	public boolean isExplaned() {
		return explaned;
	}

	public void setExplaned(boolean explaned) {
		this.explaned = explaned;
	}

	/**
	 * 层级：根为 0
	 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/**
	 * 是否有某个上级节点处于折叠状态
	 */
	public boolean isParentCollapsed() {
		for (Node p = parent; p != null; p = p.parent) {
			if (!p.explaned) {
				return true;
			}
		}
		return false;
	}

	public Node getParent() {
		return parent;
	}

	public boolean isRoot() {
		return parent == null;
	}
}
