package com.eltavik.emaster.util;

import com.eltavik.emaster.addressbook.entity.NodeResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 网盘文件夹树: {"Flag":true,"Content":[{"Id","Name","Children":[...]}]} 转成 TreeListView 用的节点.
 * 最上面加一个 id 为 "" 的"我的文件"节点(顶层), 顶层文件夹挂在它下面.
 */
public class FiletreeJson {

	/**
	 * @param json 服务器回复
	 * @param excludeId 正在移动的文件夹 id: 它和它的子文件夹不能作为目标, 不列出
	 * @return 节点列表, 数据异常时为 null
	 */
	public static List<NodeResource> filetreejson(String json, String excludeId) {
		try {
			JSONObject j = new JSONObject(json);
			if (!j.getBoolean("Flag")) {
				return null;
			}
			List<NodeResource> list = new ArrayList<NodeResource>();
			// 父 id 找不到的节点是根, 所以顶层节点的父 id 用一个不存在的 id
			list.add(new NodeResource("-1", "", "我的文件", "", 0, ""));
			Object content = j.get("Content");
			if (content instanceof JSONArray) {
				add(list, (JSONArray) content, "", excludeId);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void add(List<NodeResource> list, JSONArray array, String parentId, String excludeId)
			throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject folder = array.getJSONObject(i);
			String id = folder.getString("Id");
			if (id.equals(excludeId)) {
				continue;
			}
			list.add(new NodeResource(parentId, id, folder.getString("Name"), "", 0, ""));
			JSONArray children = folder.optJSONArray("Children");
			if (children != null) {
				add(list, children, id, excludeId);
			}
		}
	}
}
