package com.eltavik.emaster.model;

import java.util.ArrayList;
import java.util.List;

/**
 * CRM 标签（CustomTag 回复的一项，由 Gson 填充）：Id、Name、可选项 Items、默认项 DefId；
 * selectItem 为当前选中项，index 为在界面行中的插入位置（-1 表示追加到末尾）
 */
public class TagModel {
	private String Id = "";
	private String Name = "";
	private List<Item> Items = new ArrayList<Item>();
	private String DefId = "";
	private Item selectItem;
	private int index = -1;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public List<Item> getItems() {
		if (Items == null) {
			Items = new ArrayList<Item>();
		}
		return Items;
	}

	public String getDefId() {
		return DefId;
	}

	public Item getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(Item selectItem) {
		this.selectItem = selectItem;
	}

	/**
	 * 按 Id 从 Items 中选中一项，找到时返回 true；找不到时不改变当前选中项，返回 false
	 */
	public boolean setSelectItemById(String id) {
		if (id == null) {
			return false;
		}
		for (Item item : getItems()) {
			if (id.equals(item.getId())) {
				selectItem = item;
				return true;
			}
		}
		return false;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
