package com.eltavik.emaster.addressbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltavik.emaster.addressbook.adapter.TreeAdapter;
import com.eltavik.emaster.addressbook.entity.Node;
import com.eltavik.emaster.addressbook.entity.NodeResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表（部门和人员、文件夹）。把 NodeResource 按 parentId/curId 连成 Node 树交给 TreeAdapter，
 * 点击一行展开或折叠该节点。
 */
public class TreeListView extends ListView {

	private TreeAdapter adapter;

	public TreeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TreeListView(Context context, List<NodeResource> res, boolean ischeck, boolean issingle) {
		super(context);
		init();
		setAdapter(context, res, ischeck, issingle);
	}

	private void init() {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					adapter.ExpandOrCollapse(position);
				}
			}
		});
	}

	/**
	 * 由节点数据建树并设置适配器：第一级展开，其下折叠
	 */
	public void setAdapter(Context context, List<NodeResource> res, boolean ischeck, boolean issingle) {
		adapter = new TreeAdapter(context, buildTree(res), ischeck, issingle);
		adapter.setExpandLevel(1);
		setAdapter(adapter);
	}

	/**
	 * 父节点只能是部门（非人员），这样人员 id 与部门 id 相同也不会挂错。找不到父节点的是根。
	 */
	private List<Node> buildTree(List<NodeResource> res) {
		List<Node> roots = new ArrayList<Node>();
		if (res == null) {
			return roots;
		}
		Map<String, Node> folders = new HashMap<String, Node>();
		List<Node> nodes = new ArrayList<Node>();
		for (NodeResource r : res) {
			Node n = new Node(r.getCurId(), r.getTitle(), r.getUrl(), r.isIspeople());
			nodes.add(n);
			if (!r.isIspeople() && !folders.containsKey(r.getCurId())) {
				folders.put(r.getCurId(), n);
			}
		}
		for (int i = 0; i < res.size(); i++) {
			NodeResource r = res.get(i);
			Node n = nodes.get(i);
			Node parent = folders.get(r.getParentId());
			if (parent != null && parent != n && !isAncestor(n, parent)) {
				parent.addNode(n);
			} else {
				roots.add(n);
			}
		}
		return roots;
	}

	/**
	 * node 是否已是 other 的祖先（防止错误数据造成环）
	 */
	private boolean isAncestor(Node node, Node other) {
		for (Node p = other; p != null; p = p.getParent()) {
			if (p == node) {
				return true;
			}
		}
		return false;
	}

	public TreeAdapter getadapter() {
		return adapter;
	}

	/**
	 * 选中的节点
	 */
	public List<Node> get() {
		return adapter == null ? new ArrayList<Node>() : adapter.getSelectedNode();
	}

	public void setNolyDepartment(boolean nolyDepartment) {
		adapter.setNolyDepartment(nolyDepartment);
	}

	public void setfoldercheck(boolean check) {
		adapter.setfolder(check);
	}
}
