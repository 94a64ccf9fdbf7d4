/*
 * Runs a pick-from-tree screen over the address book and returns the picks to the screen that
 * launched it. Three intent flags (isCheck, isSingle, nolyDepartment) set how the TreeListView
 * behaves, and the tree data comes from MapAllMembers. This activity registers itself as the tree
 * adapter's click callback, so each tap updates the counter label. Pressing ok turns every node
 * the tree hands back into a SortModel and puts that list in a Bundle under "select". It echoes
 * typeNumber and id from the launching intent and finishes with the result code from reType().
 */
package com.eltavik.emaster.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.emaster.addressbook.adapter.TreeAdapter;
import com.eltavik.emaster.addressbook.entity.Node;
import com.eltavik.emaster.addressbook.entity.NodeResource;
import com.eltavik.emaster.addressbook.entity.SortModel;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.widget.TreeListView;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SelectPeople extends BaseUi implements View.OnClickListener, TreeAdapter.click{

	LinearLayout rootView;
	TreeListView treeListView;
	List<SortModel> list = new ArrayList<SortModel>();
	ImageView back,ok;
	TextView selectnum;
	List<NodeResource> dataList;
	/**
	 * Starts as true, but init() always overwrites it from the intent, where a missing extra gives
	 * false.
	 */
	boolean ischeck = true;
	boolean issingle;
	boolean nolyDepartment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showaddressbook);
		init();
	}
	List<Node> selectlist = new ArrayList<Node>();
	protected void init()
	{
		Intent in = getIntent();
		// The flags must be read before initView(), because initView() reads nolyDepartment to
		// pick the label text.
		ischeck = in.getBooleanExtra("isCheck", false);
		issingle = in.getBooleanExtra("isSingle", false);
		nolyDepartment = in.getBooleanExtra("nolyDepartment", false);
		initView();
		dataList = MapAllMembers.getInstance().gettestlist();
		System.out.println(dataList.toString());
		// Built only after initView(), because the tree is attached to rootView, which initView()
		// looks up.
		treeListView = new TreeListView(this, dataList,ischeck,issingle);
		// With this as the callback, every tap in the tree calls click(List<Node>) below with the
		// adapter's nodes.
		treeListView.getadapter().setclick(this);
		treeListView.setNolyDepartment(nolyDepartment);
		rootView.addView(treeListView);
	}
	protected void initView()
	{
		rootView = (LinearLayout) findViewById(R.id.showaddressbook_content);
		back = (ImageView) findViewById(R.id.showaddressbook_back);
		ok = (ImageView) findViewById(R.id.showaddressbook_ok);
		selectnum = (TextView) findViewById(R.id.selectnumtext);
		if(nolyDepartment)
		{
			selectnum.setText("选择部门");
		}
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showaddressbook_back:
			finish();
			break;
		case R.id.showaddressbook_ok:
			list.clear();
			// getselectlist() builds a fresh list on each call, so the field now points at a new
			// list.
			list = getselectlist();
			JSONArray near = new JSONArray();
			StringBuffer name = new StringBuffer();
			for (SortModel group : list) {
				
			}
			Bundle bundle = new Bundle();
			Intent in = new Intent();
			// The cast works because getselectlist() always builds an ArrayList.
			bundle.putParcelableArrayList("select", (ArrayList<? extends Parcelable>) list);
			// This reads element 0 only when the tree returned at least one node.
			if (!list.isEmpty()) {
				SortModel re = (SortModel) bundle.getParcelableArrayList("select").get(0);
				System.out.println(re.getName());
			}
			in.putExtra("select",bundle);
			// Both values are copied unchanged from the launching intent; a missing typeNumber
			// gives 0 and a missing id gives null.
			in.putExtra("typeNumber", getIntent().getIntExtra("typeNumber", 0));
			in.putExtra("id", getIntent().getStringExtra("id"));
			setResult(reType(), in);
			finish();
			break;

		}

	}
	// result code: 7 for department selection, 8 for people selection
	public int reType()
	{
		return nolyDepartment ? 7 : 8;
	}
	@Override
	public void click(List<Node> all) {
		if(nolyDepartment)
		{
			selectnum.setText("选择部门");
		}
		else {
			int num = 0;
			for (int i = 0, j = all.size(); i < j; i++) {
				if (all.get(i).isChecked()) {
					if (!all.get(i).getUrl().equals(""))		
					num++;
				}
			}
			selectnum.setText("已选择" + num + "人");
		}
		
	}
	/**
	 * Maps every node returned by treeListView.get(), in order, to a SortModel built from title,
	 * curId, url, an empty string, the checked flag and false.
	 */
	public List<SortModel> getselectlist()
	{
		List<SortModel> list = new ArrayList<SortModel>();
		List<Node> addressSelectList = treeListView.get();
		for (int i = 0; i < addressSelectList.size(); i++) {
			Node node = addressSelectList.get(i);
			SortModel sm = new SortModel(node.getTitle(), node.getCurId(), node.getUrl(), "",node.isChecked(),false);
			list.add(sm);
		}
		return list;
	}


}
