/*
 * Hosts a contact-picking fragment, shows a running count of picked people, and on confirm posts
 * the picked contacts as viewers of a shared file or folder. Intent extras set the fragment's
 * check and single-select modes, the target id and its type. The fragment reports tree changes
 * through click, which updates the count label. The ok button reads the fragment's selection,
 * sends it on a background thread, and reports the outcome on the UI thread.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.emaster.addressbook.adapter.TreeAdapter;
import com.eltavik.emaster.addressbook.entity.Node;
import com.eltavik.emaster.addressbook.entity.SortModel;
import com.eltavik.emaster.addressbook.fragment.ContactsFragment;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class uiaddresstest extends BaseUi implements View.OnClickListener,TreeAdapter.click{
	ImageView back,ok;
	
	TextView selectnum;
	boolean ischeck,issingle;
	 String  type,id,member;
	ContactsFragment ad;
	List<SortModel> list=new ArrayList<SortModel>();
	List<Node> selectlist=new ArrayList<Node>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showaddressbook);
		Intent in=getIntent();
		ischeck=in.getBooleanExtra("ischeck", false);
		issingle=in.getBooleanExtra("issingle", false);
		type=in.getStringExtra("type");
		id=in.getStringExtra("id");
		member=in.getStringExtra("member");
		back=(ImageView) this.findViewById(R.id.showaddressbook_back);
		ok=(ImageView) this.findViewById(R.id.showaddressbook_ok);
		selectnum=(TextView) this.findViewById(R.id.selectnumtext);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		// The check and single-select flags from the intent are passed straight to the fragment,
		// which owns the selection state.
		ad = ContactsFragment.newInstance(ischeck,issingle);
		FragmentManager fm= this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.showaddressbook_content, ad);
		ft.commit();
		
	}
	/*
	 *  添加tree变化的监听
	 * */
	@Override
	public void onResume() {
		// The listener is attached in onResume, so it is set again on every resume; ad already
		// exists because onCreate runs first.
		ad.SetContactsCheckListaner(this);
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showaddressbook_back:
			this.finish();
			break;
		case R.id.showaddressbook_ok:
			list.clear();
			// The field is replaced by the fragment's current selection, so each press starts from
			// fresh data.
			list=ad.getselectlist();
			JSONArray jsonarray=new JSONArray();
			for (SortModel sortModel : list) {
				JSONObject json=new JSONObject();
				// Only checked entries with a non-empty url are sent, the same filter click uses
				// for the count; the contact number goes under "id" with a fixed type of 0.
				if(sortModel.isIscheck()&&!sortModel.getUrl().equals("")){
				try {
					json.put("id",sortModel.getNumber() );
					json.put("name", sortModel.getName());
					json.put("type", 0);
					json.put("checked", true);
					jsonarray.put(json);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			}
			final Map<String, Object> map = new HashMap<String, Object>();
			// A type of "1" sends the id under "File"; any other value sends it under "Folder".
			if(type.equals("1")){
				map.put("File", id);
			}else{
				map.put("Folder", id);
			}
				
				map.put("Member", member);
				map.put("Viewers", jsonarray.toString());
				
				showLoadBar();
				// The post runs off the UI thread, so every toast and loading-bar change is posted
				// back through runOnUiThread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						final HttpClientUtil conn = new HttpClientUtil(C.api.sharefile);
						final String result = conn.post(map);
					
						// A null result from the post is reported as a network error.
						if (result == null) {
							runOnUiThread(new Runnable() {
								public void run() {
									toast("网络错误");
									hideLoadBar();
								}
							});
						} else {
							try {
								final JSONObject rejson = new JSONObject(result);
								runOnUiThread(new Runnable() {
									public void run() {
										try {
										// Only a true "Flag" closes the screen; every outcome
										// hides the loading bar.
										if (rejson.getBoolean("Flag")) {
										
										list.clear();
											toast("分享成功");
											
											finish();
											
											
										} else {
											toast("分享失败");
										}
										hideLoadBar();
									} catch (JSONException e) {
										e.printStackTrace();
										toast("分享失败");
										hideLoadBar();
									}
								}
								});
								
							} catch (JSONException e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										toast("分享失败");
										hideLoadBar();
									}
								});
							}
						}
						
					}
				}).start();
				
			
			break;

		default:
			break;
		}
	}
	@Override
	public void click(List<Node> all) {
		int n = 0;
				// For example, three checked nodes, one with an empty url, give n = 2 and the
				// label "已选择2人".
				for (int i=0;i<all.size();i++) {
						if(all.get(i).isChecked()&&!all.get(i).getUrl().equals("")){
							n++;
						}
					}
				this.selectnum.setText("已选择" + n + "人");
	}
}
