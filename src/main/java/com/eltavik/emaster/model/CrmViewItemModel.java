/*
 * Keeps an ordered list of form items and merges field and tag definitions into it, skipping any
 * definition whose id is already present, even within the same batch.
 */
package com.eltavik.emaster.model;

import java.util.ArrayList;
import java.util.List;

public class CrmViewItemModel {

	List<CrmViewItem> viewItemList = new ArrayList<CrmViewItem>();

	public void add(CrmViewItem mCrmViewItem) {
		viewItemList.add(mCrmViewItem);
	}

	public CrmViewItem get(int index) {

		if (index < 0 || index >= viewItemList.size()) {
			// An out-of-range index yields a new blank item of type 1 that is not added to the
			// list.
			return new CrmViewItem("", "", "", 1);

		} else {
			return viewItemList.get(index);
		}
	}

	public String getItemValue(String id) {
		String v="";
		CrmViewItem m=getItemById(id);
		if(m==null){
			System.out.println("出现了一个null");
		}else{
			v=m.getValue();
		}
		return v;
	}

	/**
	 * Linear scan that returns the first item with an equal id, or null when there is none.
	 */
	public CrmViewItem getItemById(String id) {

		CrmViewItem item = null;

		for (int i = 0; i < viewItemList.size(); i++) {
			if (viewItemList.get(i).getId().equals(id)) {
				item = viewItemList.get(i);
				break;
			}
		}
		return item;
	}

	public void addFiled(List<MyFieldModel> list) {

		for (MyFieldModel m : list) {

			CrmViewItem item = new CrmViewItem(m.getId(), m.getName(), m.getValue(), 1);

			if (getItemById(m.getId()) == null) {

				// Data type 1 maps to item type 1, 2 maps to type 3, and anything else maps to 1.
				switch (m.getDataType().getId()) {
				case 1:
					item.setType(1);
					break;
				case 2:
					item.setType(3);
					break;
				default:
					item.setType(1);
					break;
				}

				viewItemList.add(item);
			}

		}
	}

	public void addTag(List<TagModel> list) {

		for (TagModel m : list) {

			CrmViewItem item = new CrmViewItem(m.getId(), m.getName(), "", 2);

			item.setSelectItem(m.getSelectItem());

			if (getItemById(m.getId()) == null) {

				// A tag with an index is inserted at that position, shifting later items;
				// ArrayList throws if the index exceeds the current size.
				if (m.getIndex() != -1) {
					viewItemList.add(m.getIndex(), item);
				} else {
					viewItemList.add(item);
				}

			}

		}
	}

	public int getSize() {
		return viewItemList.size();
	}

	@Override
	public String toString() {
		return "\nCrmViewItemModel{" +
				"viewItemList=" + viewItemList.toString() +
				'}';
	}
}
