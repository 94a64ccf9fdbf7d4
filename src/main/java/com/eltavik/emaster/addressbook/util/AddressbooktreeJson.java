package com.eltavik.emaster.addressbook.util;

import com.eltavik.emaster.addressbook.entity.NodeResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressbooktreeJson {

	/**
	 * These lists are static; each call to getjsonlist starts from a new, empty node list.
	 */
	static List<NodeResource> list = new ArrayList<NodeResource>();
	static List<NodeResource> chacelist = new ArrayList<NodeResource>();

	/**
	 * 获取json公司部门，成员，层级
	 * 
	 * @param json
	 * @return
	 */
	public static List<NodeResource> getjsonlist(String json) {
		list = new ArrayList<NodeResource>();
		try {

			JSONObject j = new JSONObject(json);
			if (j.getBoolean("Flag")) {
				// The top-level departments get an empty parent id. If Flag is false, the list is
				// returned empty.
				json(j.getJSONArray("Content"), "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * 递归获层级关系，id，pid
	 * 
	 * @param array
	 * @param id
	 */
	static void json(JSONArray array, String id) {
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json = array.getJSONObject(i);
				JSONArray children = json.getJSONArray("Children");
				JSONArray members = json.getJSONArray("Members");
				NodeResource no = new NodeResource(id, json.getString("Id"),
						json.getString("Name"), "", 0, "");
				list.add(no);
				// Recurses into child departments before adding members, so each department's
				// subtree comes before its own people.
				json(children, json.getString("Id"));
				for (int j = 0; j < members.length(); j++) {
					String url = "";
					// Header values that do not contain "http" are relative paths, so the tree
					// server base address is put in front of them.
					if (!members.getJSONObject(j).getString("Header")
							.contains("http")) {
						url = "http://beta.tree-server.example" + members.getJSONObject(j).getString("Header");
					} else {
						url = members.getJSONObject(j).getString("Header");
					}
					NodeResource member = new NodeResource(json.getString("Id"),
							members.getJSONObject(j).getString("Id"), members
									.getJSONObject(j).getString("Name"), "", 0,
							url);
					list.add(member);
					member.setIspeople(true);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
