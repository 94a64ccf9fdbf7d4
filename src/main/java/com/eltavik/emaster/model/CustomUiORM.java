/*
 * Shared list of CustomUiORMSub entries, created on the first getInstance call, with a lookup by
 * id.
 */
package com.eltavik.emaster.model;

import java.util.ArrayList;

public class CustomUiORM extends ArrayList<CustomUiORMSub> {
	private static final long serialVersionUID = 1L;

	private static CustomUiORM customUI = null;

	public static CustomUiORM getInstance() {
		if (customUI == null) {
			customUI = new CustomUiORM();
		}
		return customUI;
	}

	/**
	 * Walks the list returned by getInstance rather than this, and returns the last entry whose
	 * getId equals id, or null.
	 */
	public CustomUiORMSub getCustomSubCRMById(int id) {
		CustomUiORMSub customUiSub = null;
		for (int i = 0; i < CustomUiORM.getInstance().size(); i++) {
			CustomUiORMSub newCustomUiSub = CustomUiORM.getInstance().get(i);
			if (id == newCustomUiSub.getId()) {
				customUiSub = newCustomUiSub;
			}
		}
		return customUiSub;
	}

	/**
	 * Only delegates to ArrayList.add.
	 */
	@Override
	public boolean add(CustomUiORMSub object) {
		return super.add(object);
	}

}
