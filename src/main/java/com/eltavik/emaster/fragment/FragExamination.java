/*
 * Shows a fragment listing workflow items in a grid, grouped by type in a side list, with a search
 * box over them. getdata fetches the full list on a background thread, parses the "Flag"/"Content"
 * JSON with Gson and hands it to mExaminationType for grouping, then posts message 1 to myhandler.
 * The handler builds both adapters and clicks the first type, which points the shared list field
 * at that type's items. A search runs as async task 1053: onTaskComplete hides the type list and
 * shows a flat result list, and Back_search restores the grouped view. Tapping an item opens
 * Ui_ExaninationEdit with that item's id, name and attachment flag.
 */
package com.eltavik.emaster.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.ExaminationType;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.Ui_ExaninationEdit;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.examination_item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragExamination extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private final static String tag = "FragExamination";

	private ListView myListview;
	private EditText client_search_editText;
	private TextView client_search;
	/**
	 * Set to true once a search request is sent, so that a later blank query calls Back_search to
	 * restore the grouped list.
	 */
	private boolean flag_search = false;
	private GridAdapter mygridad;
	private View view;
	 
	private HttpClientUtil httpconn;
	/**
	 * The items the grid currently shows, which onItemClick also indexes; it is replaced by a full
	 * fetch, by a type selection or by search results.
	 */
	private List<examination_item> list;
	private LinearLayout layout_listtype;

	private ListView typeTitleListView;
	LinearLayout rootExaLayout;
	private TypeAdapter TypeAd ;

	public void set_flag_search(boolean flag){
		flag_search = flag;
	}
	
	/**
	 *类型
	 */
	ExaminationType mExaminationType = new ExaminationType() ; 
	
	/**
	 * Row 0 only lists the valid icon indices 0 to 11, row 1 holds the text drawn as each icon,
	 * and row 2 holds its background colour, all indexed by examination_item.getIcon().
	 */
	int[][] icon = {
			{0,1,2,3,4,5,6,7,8,9,10,11},
			{
				 R.string.examtion_0 ,
				 R.string.examtion_1 ,
				 R.string.examtion_2 ,
				 R.string.examtion_3 ,
				 R.string.examtion_4 ,
				 R.string.examtion_5 ,
				 R.string.examtion_6 ,
				 R.string.examtion_7 ,
				 R.string.examtion_8 ,
				 R.string.examtion_9 ,
				 R.string.examtion_10 ,
				 R.string.examtion_11 ,
				
			},
			{
				 R.color.examtion_0 ,
				 R.color.examtion_1 ,
				 R.color.examtion_2 ,
				 R.color.examtion_3 ,
				 R.color.examtion_4 ,
				 R.color.examtion_5 ,
				 R.color.examtion_6 ,
				 R.color.examtion_7 ,
				 R.color.examtion_8 ,
				 R.color.examtion_9 ,
				 R.color.examtion_10 ,
				 R.color.examtion_11 ,
				
			}
	};
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 声明引用
		this.view = inflater.inflate(R.layout.frag_examination, container, false);
		this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		init();
		
		return view;
	}

	/**
	 * 组件声明
	 */
	void init() {
		rootExaLayout = (LinearLayout) view.findViewById(R.id.root_exa) ;
		myListview = (ListView) view.findViewById(R.id.listView1);
		client_search_editText = (EditText) view.findViewById(R.id.client_search_editText);
		client_search = (TextView) view.findViewById(R.id.client_search);
		layout_listtype = (LinearLayout) view.findViewById(R.id.layout_listtype);
		
		client_search_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            
            @Override  
            public boolean onEditorAction(TextView v, int actionId,  
                    KeyEvent event) {  
                // Only the keyboard's search action is handled; returning false lets the editor go
                // on with its default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {  
                	
                	InputMethodManager input = (InputMethodManager) client_search_editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    				input.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    				
    				showLoadBar();
					String select = client_search_editText.getText().toString().trim();
					if(!AppUtil.isEntityString(select)){
						Log.e("select-1", "1111111111111") ;
						if(flag_search){
							Back_search() ;
						}
						hideLoadBar();
					} else {
						// Code 1053 is the one onTaskComplete matches to parse the search result.
						doTaskAsync(1053,
								C.api.sousuo + User.Company + "?&key=" + select, 0);
						
						set_flag_search(true) ;
					}   
                }  
                return false;  
            }  
        });  
		client_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like the keyboard search, a blank query here hides the load bar again, whether
				// or not a search has run before.
				showLoadBar();
				String select = client_search_editText.getText().toString().trim();
				if(!AppUtil.isEntityString(select)){
					if(flag_search){
						Back_search() ;
					}
					hideLoadBar();
				} else {
					doTaskAsync(1053,
							C.api.sousuo + User.Company + "?&key=" + select, 0);
					set_flag_search(true) ;
				}
				
			}
		});
		myListview.setOnItemClickListener(this);

		/**
		 * 类型侧拉列表  
		 */
		typeTitleListView = (ListView) view.findViewById(R.id.type_title) ;
		// Type clicks swap the grid's contents; handleMessage also calls this listener through
		// performItemClick to pick the first type.
		typeTitleListView.setOnItemClickListener(new TitleOnItemClickListener());

		getdata();
		
	}

	/**
	 *   数据获取
	 */
	void getdata() {
		// A non-empty list means data is already loaded, so the adapters are rebuilt from
		// mExaminationType without a new request; Back_search clears list first to force a fresh
		// fetch.
		if (list != null && list.size() != 0) {
			//原先有数据
			myhandler.sendEmptyMessage(1);
		} else {
			list = new ArrayList<examination_item>();
			showLoadBar() ;
			// The HTTP call runs off the main thread, and results reach the UI only through
			// myhandler messages.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					httpconn = new HttpClientUtil("https://www.workflow.example/api/" + C.key + "/Workflow/List/" + User.Company+"?_=1426142878873&type=1");
					String s = httpconn.get();
					System.out.println(s);
					Log.e("sss", String.valueOf(s)) ;

					
					try {
						if (s != null) {
							JSONObject json = new JSONObject(s);
							// A false Flag is treated like a network failure: message -1 is sent
							// and the thread returns before message 1.
							if (json.getBoolean("Flag")) {
								JSONArray jsonarray = json.getJSONArray("Content"); //发布的流程集合
								list = new Gson().fromJson(jsonarray.toString(),
										new TypeToken<List<examination_item>>() {
										}.getType());
								
								// Grouping by type happens here, before message 1, so the handler
								// can build the side list from mExaminationType.getList().
								mExaminationType.upData(list) ; 
							}
							else {
								//网络异常
								myhandler.sendEmptyMessage(-1);
								return;
							}
						}else {
							myhandler.sendEmptyMessage(-1);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
						myhandler.sendEmptyMessage(-1);
					}
					myhandler.sendEmptyMessage(1);
				}
			}).start();

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	   
	
	/**
	 * 搜索
	 */
	public boolean After_Search(){
		// Returns true while search results are shown, because onTaskComplete hides the type list
		// for a non-empty result and Back_search makes it visible again.
		return layout_listtype.getVisibility() == View.GONE ; 
	}
	
	/**
	 * Emptying list makes getdata refetch instead of reusing data. Each type's item list is also
	 * emptied before the reload, and the search box is cleared.
	 */
	public void Back_search(){
		rootExaLayout.setVisibility(View.VISIBLE) ;
		list.clear() ;
		for(int i = 0 ;i < mExaminationType.getList().size() ; i ++)
			mExaminationType.getList().get(i).getList().clear() ;
		getdata() ;
		layout_listtype.setVisibility(View.VISIBLE) ;
		client_search_editText.setText("");
	}
	
	@SuppressLint("NewApi")
	private int getScreenWidth() {
		Display display = this.getActivity().getWindowManager()
				.getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		int with = outSize.x;
		return with;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Guards against positions past the end of list, for example position 3 when list holds 3
		// items.
		if(position <= list.size()-1){
			Intent intent = new Intent();
			intent.setClass(getFraContext(), Ui_ExaninationEdit.class);
			// These three extras are the only data passed to the edit screen.
			intent.putExtra("isAttachment",
					list.get(position).getIsAttach());
			intent.putExtra("name", list.get(position).getName());
			intent.putExtra("id", list.get(position).getId());
			startActivity(intent);
			this.getActivity().overridePendingTransition(
					R.anim.move_right_in_activity,
					R.anim.move_left_out_activity);
		}
	
	}
	/**
	 * Shared by both adapters: GridAdapter fills icon, name, type and right, while TypeAdapter
	 * fills name, icon, line_layout and line.
	 */
	class Hodler {
		LinearLayout line_layout;
		TextView icon;
		TextView name;
		TextView type;
		TextView right;
		View  line;
	}

	 


	/**
	 * Renders examination_item rows with a coloured icon tile and the item name; setList replaces
	 * the backing list and refreshes the view.
	 */
	class GridAdapter extends BaseAdapter {
		List<examination_item> list = new ArrayList< examination_item>();
		Context context;

		public GridAdapter(Context context) {
			this.context = context;
		}

		public void setList(List<examination_item> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			Log.e("list.size()", "" + list.size() );
			return list.size() ;
		}

		@Override
		public Object getItem(int position) {

			// Returns the position rather than the item, so callers index list themselves, as
			// onItemClick does.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Hodler hodler;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_launch_examination_list, null);
				hodler = new Hodler();

				hodler.icon = (TextView) view.findViewById(R.id.icon);
				hodler.name = (TextView) view.findViewById(R.id.name);
				hodler.type = (TextView) view.findViewById(R.id.type);
				hodler.right = (TextView) view.findViewById(R.id.right);
				view.setTag(hodler);
			}
			hodler = (Hodler) view.getTag();
			getScreenWidth();
			 
			// 图标序号超出范围时使用默认图标
			if(list.get(position).getIcon()  > 11){
				list.get(position).setIcon(0);
			}
		 	
			
			// The index chooses both text and colour. For example, getIcon() 3 gives icon[1][3] as
			// the text and icon[2][3] as the background, while 14 has already been reset to 0 in
			// the item itself.
			hodler.icon.setText(icon[1][list.get(position).getIcon()]);
			hodler.icon.setTypeface(AppUtil.gettypeface(getFraContext()));
			hodler.icon.setTextColor(Color.WHITE) ;
			hodler.icon.setBackgroundColor(context.getResources().getColor(icon[2][list.get(position).getIcon()]));
			
			hodler.name.setText(list.get(position).getName());
		
			hodler.right.setText(" >");
		 
			

			return view;
		}
	}


	/**
	 * Points list at the selected type's item list, so grid and onItemClick share it. Clicks
	 * before the first load, while mygridad is still null, are ignored.
	 */
	class TitleOnItemClickListener  implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) { 
			if(mygridad != null ){
				list =   mExaminationType.getList().get(position).getList() ; 
				mygridad.setList(list);
				TypeAd.setCheck(position)  ;
			}
		}
	}
	
	/**
	 * Renders type names in the side list, highlighting the row at index check.
	 */
	class TypeAdapter  extends BaseAdapter{
		Context context;
		List<ExaminationType.Type> list = new ArrayList<ExaminationType.Type>();
		int check  = 0  ;
		public TypeAdapter(Context context) {
			this.context = context;
		}
		public void setCheck(int a){
			this.check = a  ;
			notifyDataSetChanged();
		}

		public void setList(List<ExaminationType.Type> list) {
			this.list = list ;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Hodler hold;
			if (view == null) {
				hold = new Hodler();
				view = LayoutInflater.from(context).inflate(R.layout.item_launch_examination_list,
						null);

				hold.name = (TextView) view.findViewById(R.id.name);
				hold.icon = (TextView) view.findViewById(R.id.icon);
				hold.line_layout =  (LinearLayout)view.findViewById(R.id.line_layout) ;
				hold.line = view.findViewById(R.id.line) ;
				view.setTag(hold);

			}
			hold = (Hodler) view.getTag();
			hold.name.setText(list.get(position).getName());
			// The selected row is white and the others are light grey.
			if(position == check)
				hold.line_layout.setBackgroundColor(Color.WHITE) ;
			else 
				hold.line_layout.setBackgroundColor(Color.parseColor("#F2F3F5")) ;
			hold.icon.setVisibility(View.GONE) ;
			return view;
		}

	}
	
	/**
	 * A Handler created without a Looper binds to the thread that constructs the fragment, so
	 * these UI updates run there rather than on the fetch thread.
	 */
	Handler	myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Fresh adapters are built on each message 1, whether the data was just
					// fetched or reused.
					mygridad = new GridAdapter(view.getContext());
					myListview.setAdapter(mygridad);
					TypeAd = new TypeAdapter(getFraContext()) ;
					TypeAd.setList(mExaminationType.getList());
					if(mExaminationType.getList().size() != 0){
						typeTitleListView.setAdapter(TypeAd);
						// Simulating a click on row 0 makes TitleOnItemClickListener load the
						// first type's items into the grid and mark row 0 as checked.
						typeTitleListView.performItemClick(typeTitleListView, 0, 0);
					}
					hideLoadBar() ;
					break;
				// Failure path: a toast, the load bar is hidden and the retry view is shown.
				case -1:
					toast("网络错误") ;
					hideLoadBar() ;
					error();
					break;
				}
			};
		};
		

		boolean isExit = false;

		/**
		 * Shows the empty-state view in place of listView1; tapping it calls getdata again and
		 * hides the view.
		 */
		void error() {
			shownomsgview(this.view, 0, 0, R.id.listView1,
					R.id.nomsglayout, R.string.askfor, "木有加载粗来，点击重新加载",
					true, new View.OnClickListener() {
						public void onClick(View v) {
							getdata();
							hidenomsgview();
						}
					});
		}

		@Override
		public void onTaskComplete(int taskCode, String result) {
			super.onTaskComplete(taskCode, result);
			hideLoadBar() ;
			switch (taskCode) {
			case 1053:
				Log.i(tag, String.valueOf(result));
					if (result == null) {
						myhandler.sendEmptyMessage(-1);
					} else {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("Flag")) {
								JSONArray jsonarry = json.getJSONArray("Content");
								// An empty result hides the whole list area and leaves the type
								// list as it was.
								if(jsonarry.length() == 0){
									toast("搜索结果为空");
									rootExaLayout.setVisibility(View.GONE) ;
								} else {
									rootExaLayout.setVisibility(View.VISIBLE) ;
									// The old list is cleared before being replaced. When it
									// aliases a type's item list, that type group is emptied too,
									// until Back_search reloads.
									list.clear() ;
									list = new Gson().fromJson(
											jsonarry.toString(),
											new TypeToken<List<examination_item>>() {
											}.getType());
									
									// Hiding the type list is what After_Search checks to know
									// that search results are on screen.
									layout_listtype.setVisibility(View.GONE) ;
									if (mygridad == null) {
										mygridad = new GridAdapter(view.getContext());
										myListview.setAdapter(mygridad);
									}
									mygridad.setList(list) ;
									hideLoadBar();
								}
							} else {
								myhandler.sendEmptyMessage(-1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
				break;
		
			 
			default:
				break;
			
			
			}
		}
}
