/*
 * Keeps one static, process-wide list of StringModel entries.
 */
package com.eltavik.emaster.model;

import java.util.ArrayList;
import java.util.List;

public class Tag{
	public static List<StringModel> list = new ArrayList<StringModel>();

}
