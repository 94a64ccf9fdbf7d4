/*
 * Keeps an ordered list of CRM tags with a map from tag id to tag, each tag carrying a selected
 * item. Tags arrive through add or addAll, are replaced by upDate, and getTagContent joins every
 * tag's id with its selected item's id.
 */
package com.eltavik.emaster.model;

import com.eltavik.emaster.base.C;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCrmTagModel {
	List<TagModel> tagList = new ArrayList<TagModel>();
	Map<String, TagModel> tagMap = new HashMap<String, TagModel>();

	public List<TagModel> getList() {
		return tagList;
	}

	/**
	 * Never returns null: an unknown id yields a new empty TagModel.
	 */
	public TagModel getTagById(String id) {
		if (tagMap.containsKey(id)) {
			return tagMap.get(id);
		} else {
			return new TagModel();
		}

	}

	/** The item picked on a tag row, or an empty one while nothing is picked. */
	public Item picked(String id) {
		Item item = getTagById(id).getSelectItem();
		return item == null ? new Item() : item;
	}

	/**
	 * Always updates the map, but replaces a list entry only when one has the same id, moving it
	 * to the end; break avoids iterating after removal.
	 */
	public void upDate(TagModel mTagModel) {
		tagMap.put(mTagModel.getId(), mTagModel);
		for (TagModel m : tagList) {
			if (m.getId().equals(mTagModel.getId())) {
				tagList.remove(m);
				tagList.add(mTagModel);
				break;
			}
		}
	}

	/**
	 * Ignores a tag whose id is already known.
	 */
	public void add(TagModel mTagModel) {
		if (!tagMap.containsKey(mTagModel.getId())) {
			tagList.add(mTagModel);
			tagMap.put(mTagModel.getId(), mTagModel);
		}
	}

	/**
	 * Stops at the first tag with no selected item and returns C.CRM_NO_SELECT; otherwise each tag
	 * adds ^tagId|itemId. An empty list gives an empty string.
	 */
	public String getTagContent() {
		StringBuffer tagContent = new StringBuffer();
		for (TagModel tagModel : tagList) {
			if (tagModel.getSelectItem() == null) {
				return C.CRM_NO_SELECT;
			} else {
				tagContent.append("^" + tagModel.getId() + "|" + tagModel.getSelectItem().getId());
			}
		}

		return tagContent.toString().replaceFirst("^", "");
	}

	/**
	 * Selects each tag's default item before indexing it; list entries are not checked for
	 * duplicate ids.
	 */
	public void addAll(List<TagModel> tempList) {
		tagList.addAll(tempList);
		for (TagModel m : tempList) {
			m.setSelectItemById(m.getDefId());
			tagMap.put(m.getId(), m);
		}
	}
}
