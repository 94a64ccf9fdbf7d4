/*
 * Builds the work tab: a grid of feature tiles and a pop-up shortcut menu that open other screens,
 * plus the requests that fill shared executor and custodian registries and fetch the attendance
 * state. onCreateView fills four parallel lists (names, icon glyphs, colours, and ids for optional
 * tiles), appends the optional tiles CustomUI reports as checked, then binds the lists through
 * MyAdapter. When online it sends request 1004, and onTaskComplete parses that reply into
 * MapExecutor; only then does it send 1005, whose custodians fill MapCustodian and are merged into
 * MapExecutor. The sign-in icon and the first pop-up item both check GPS, show a progress dialog
 * and send 1028, whose reply picks which screen to open.
 */
package com.eltavik.emaster.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.LocationApplication;
import com.eltavik.emaster.face.CameraPreview;
import com.eltavik.emaster.model.CustomUI;
import com.eltavik.emaster.model.MapCustodian;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.SubCustodian;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.ui.Briefreport;
import com.eltavik.emaster.ui.CaptureActivity;
import com.eltavik.emaster.ui.FragAttendance;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiAnnouncement;
import com.eltavik.emaster.ui.UiCRM;
import com.eltavik.emaster.ui.UiDailyReport;
import com.eltavik.emaster.ui.UiExamination;
import com.eltavik.emaster.ui.UiFilemain;
import com.eltavik.emaster.ui.UiNewTask;
import com.eltavik.emaster.ui.UiPersonalTask;
import com.eltavik.emaster.ui.UiWorkplaceShow;
import com.eltavik.emaster.ui.Ui_Order_Manage_Main;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.BluetoothLeScanner;
import com.eltavik.emaster.util.BluetoothUtils;
import com.eltavik.emaster.util.ProgressDialogUtil;
import com.eltavik.emaster.widget.RippleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the grid's item-click listener and as the click listener for the sign-in and more-menu
 * icons; one instance owns all the lists the adapter reads.
 */
public class FragWork extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private BluetoothUtils mBluetoothUtils;

	private BluetoothLeScanner mScanner;
	View view;
	LocationApplication app;
	FragAttendance fragattendance;

	GridView myGridView;
	MyAdapter myAdapter;
	Typeface typeface;
	TextView toSignInText;
	TextView scanTips;
	TextView toScan;
	ProgressBar scanPro;
	PopupWindow popupWindow;
	TextView userName;
	int[] icons = new int[] { R.drawable.circle_shape_bg,
			R.drawable.circle_2, R.drawable.circle_3, R.drawable.circle_4,
			R.drawable.circle_shape_bg, R.drawable.circle_2,
			R.drawable.circle_3, R.drawable.circle_4, R.drawable.circle_shape_bg,
			R.drawable.circle_4, R.drawable.circle_2, R.drawable.circle_3,
			R.drawable.circle_4, R.drawable.circle_3, R.drawable.circle_4 };

	/**
	 * Colours of the five fixed tiles, in the same order as names and textIcons; getIcColorList
	 * copies them as the start of icColorList.
	 */
	public static final int[] strokes = new int[] { Color.rgb(0, 134, 187),
			Color.rgb(144, 210, 15), Color.rgb(11, 194, 221),
			Color.rgb(202, 51, 42), Color.rgb(239, 82, 193) };

	/**
	 * Labels of the five fixed tiles; their count of five is the offset onItemClick subtracts to
	 * map later grid positions into idList.
	 */
	String[] names = new String[] { "任务", "考勤", "日报", "审批", "简报" };
	int[] textIcons = new int[] { R.string.ic_task, R.string.ic_signin,
			R.string.ic_daily, R.string.ic_exmination, R.string.ic_brifreport };

	// popupWindow数据
	int[] popIcs = new int[] { R.string.popup_ic_1, R.string.popup_ic_2,
			R.string.popup_ic_3, R.string.popup_ic_4, R.string.popup_ic_5, };
	/**
	 * popnames, popIcs and popColors are read with one shared index in addItemView, whose loop
	 * runs to popnames.length, so the other two arrays must be at least as long.
	 */
	int[] popColors = new int[] { R.color.popup_colors_1,
			R.color.popup_colors_2, R.color.popup_colors_3,
			R.color.popup_colors_4, R.color.popup_colors_5 };
	String[] popnames = new String[] { "签到", "发任务", "写日报", "发审批", "扫一扫" };

	/**
	 * nameList, textIcList and icColorList are index-aligned: entry i of each describes grid tile
	 * i, and optional tiles are appended to all three together.
	 */
	ArrayList<String> nameList = null;
	ArrayList<Integer> textIcList = null;
	ArrayList<Integer> icColorList = null;

	private List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();
	List<String> dataForClick = new ArrayList<String>();
	/**
	 * Ids of the optional tiles, in the order they were appended; idList entry k belongs to grid
	 * position k + 5.
	 */
	ArrayList<Integer> idList = new ArrayList<Integer>();
	int versioncode = 0;
	/**
	 * Progress dialog shown before request 1028; it is kept in a field so the 1028 reply can
	 * dismiss it.
	 */
	Dialog dialog = null;
	int flagThread = 0;
	/**
	 * Values of the Content field in the 1028 reply, matched in onTaskComplete to choose which
	 * screen to open.
	 */
	public static final int TO_ATTENDANCE = 0;
	public static final int TO_NEW_TASK = 1;
	public static final int TO_SUMMARY = 2;
	public static final int TO_FACE = 3;
	public static final int SET_FACE = 4;
	public static final int PLACE_SHOW_CODE = 6;
	/**
	 * ANN_CODE, FILE_CODE, PLACE_SHOW_CODE, CRM_CODE and PM_CODE are idList entries, matched only
	 * in onItemClick, so sharing numbers with the TO_ values (3 with TO_FACE, 2 with TO_SUMMARY)
	 * causes no clash.
	 */
	public static final int ANN_CODE = 3;
	public static final int FILE_CODE = 2;
	public static final int CRM_CODE = 7;
	public static final int PM_CODE = 8;
	public static final int FILE_SHARE = 201;
	public static final int PERSON = 11;
	/**
	 * Values for the flag extra: grid clicks pass NO_SIGN, and the attendance-state reply passes
	 * FROM_SIGN_IN.
	 */
	public static final int NO_SIGN = 1000;
	public static final int FROM_SIGN_IN = 2000;

	String companyUUID = "00000000-0000-0000-0000-000000000000";
	String userMac = "";
	private final int MIN_SEARCH_TIME = 30000;

	private long lastTime = 0;

	public FragWork() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_work, container, false);
		app = (LocationApplication) getActivity().getApplication();
		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"iconfont.ttf");
		// nameList, textIcList and icColorList are rebuilt from the arrays each time the view is
		// created, so the optional tiles appended below start from the five fixed ones.
		nameList = getNameList(names);
		icColorList = getIcColorList(strokes);
		textIcList = getNameIcList(textIcons);
		// 签到图标
		toSignInText = (TextView) view.findViewById(R.id.to_sign);
		// 更多菜单
		toScan = (TextView) view.findViewById(R.id.menu_more);
		toScan.setTypeface(getNewIcFont());
		toScan.setOnClickListener(this);
		toSignInText.setTypeface(typeface);
		toSignInText.setOnClickListener(this);
			// Each optional tile is added only if CustomUI marks its sub-item as checked. Any
			// exception from the lookup or the check skips just that tile. Because the check runs
			// before any add, the lists stay aligned.
			CustomUI customUI = CustomUI.getInstance();
			try {
				if (customUI.getCustomSubById(2).getChecked()) {
					idList.add(FILE_CODE);
					nameList.add("文件");
					textIcList.add(Integer.valueOf(R.string.ic_file));
					icColorList.add(Color.rgb(253, 131, 0));
				}
			} catch (Exception e) {

			}
			try {

				// The announcement tile is added with no condition, so the grid always has at
				// least six real tiles.
				idList.add(ANN_CODE);
				nameList.add("公告");
				textIcList.add(Integer.valueOf(R.string.ic_announcement));
				icColorList.add(Color.rgb(255, 60, 0));
			} catch (Exception e) {

			}
			try {
				if (customUI.getCustomSubById(6).getChecked()) {
					idList.add(PLACE_SHOW_CODE);
					nameList.add("职场风景");
					textIcList.add(Integer.valueOf(R.string.ic_workplaceshow));
					icColorList.add(Color.rgb(30, 212, 234));
				}
			} catch (Exception e) {

			}
			try {
				
				if (customUI.getCustomSubById(7).getChecked()) {
					idList.add(CRM_CODE);
					nameList.add("CRM");
					textIcList.add(Integer.valueOf(R.string.ic_crm));
					icColorList.add(Color.rgb(247, 77, 109));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (customUI.getCustomSubById(8).getChecked()) {
					idList.add(PM_CODE);
					nameList.add("生产");
					textIcList.add(Integer.valueOf(R.string.ic_produce));
					icColorList.add(Color.rgb(30, 212, 234));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		// init binds the adapter to the lists filled above; the adapter reads them live instead of
		// copying them.
		init();

		// Offline the view is returned without loading data; online the executor
		// request starts before the view is returned.
		if (AppUtil.isOnLine(getFraContext())) {
			// This dialog stays up across two requests. The 1004 reply dismisses it on any early
			// exit, and otherwise the 1005 reply dismisses it.
			ProgressDialogUtil.getInstance().showProgressDialog(
					view.getContext());
			doTaskAsync(1004, C.api.executor, 0);
			return view;

		} else {
			toast("请检查网络");
			return view;
		}
	}

	private void init() {
		myGridView = (GridView) view.findViewById(R.id.myGridView);
		// Reloads dataForClick from preferences before the adapter is attached.
		loadArray(getFraContext());
		MyAdapter adapter = new MyAdapter(getFraContext());
		myGridView.setAdapter(adapter);
		myGridView.setOnItemClickListener(this);

	}

	
	/**
	 * getNameList, getNameIcList and getIcColorList each copy an array into a new mutable
	 * ArrayList, so entries can be appended afterwards.
	 */
	private ArrayList<String> getNameList(String[] names) {
		ArrayList<String> nameList = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			nameList.add(names[i]);
		}
		return nameList;
	}

	private ArrayList<Integer> getNameIcList(int[] ics) {
		ArrayList<Integer> nameIcList = new ArrayList<Integer>();
		for (int i = 0; i < ics.length; i++) {
			nameIcList.add(ics[i]);
		}
		return nameIcList;
	}

	private ArrayList<Integer> getIcColorList(int[] ics) {
		ArrayList<Integer> icColorList = new ArrayList<Integer>();
		for (int i = 0; i < ics.length; i++) {
			icColorList.add(ics[i]);
		}
		return icColorList;
	}

	// 从SharedPreferences读取保存的宫格数据
	private void loadArray(Context context) {
		// Reads the gridview preferences: gridviewSize gives the count, and entries are stored
		// under the keys "0", "1" and so on. A missing key adds null, and a missing size means no
		// entries.
		SharedPreferences shareData = context.getSharedPreferences("gridview", Context.MODE_PRIVATE);
		dataForClick.clear();
		int size = shareData.getInt("gridviewSize", 0);
		for (int i = 0; i < size; i++) {
			dataForClick.add(shareData.getString("" + i, null));
		}
	}

	class Holder {
		LinearLayout layout;
		TextView iconView;
		TextView textView;
		RippleView btnView;
	}

	private class MyAdapter extends BaseAdapter {

		Context context;

		public MyAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			// Pads the count up to the next multiple of three so the last row is full. For
			// example, seven real tiles give 7 % 3 = 1, padding 2 and a count of 9, while six
			// tiles stay at six.
			int finalSize = nameList.size();

			if (finalSize % 3 != 0) {
				int diffSize = 3 - finalSize % 3;

				finalSize += diffSize;

			}
			return finalSize;

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;

		}

		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;

			// View-holder reuse: a holder is created and tagged once per inflated view, then read
			// back from the tag when a view is recycled.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gridview_item_newwork, null);

				holder.iconView = (TextView) convertView
						.findViewById(R.id.work_icon);
				holder.textView = (TextView) convertView
						.findViewById(R.id.work_name);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.work_gridview_layout);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layout
					.getLayoutParams();
			// Each tile gets a quarter of the usable height, which is the screen height minus
			// 104.5dp and the status bar. For example, on a 1920 px screen where 104.5dp converts
			// to 314 px and the status bar is 72 px, (1920 − 314 − 72) / 4 = 383 px.
			int screenHeight = getScreenHeight()- AppUtil.dip2px(getFraContext(), 104.5f) - getStatusBar();
			params.height = screenHeight / 4;
			holder.layout.setLayoutParams(params);

			// Positions added only as padding get the sized layout but are given no icon or label.
			if (position < nameList.size()) {
				holder.iconView.setTypeface(getNewIcFont());
				// textIcList holds string resource ids whose text is a glyph in the icon font set
				// just above.
				holder.iconView.setText(textIcList.get(position));
				holder.iconView.setTextColor(icColorList.get(position));
				holder.iconView.setTextSize(36f);
				holder.textView.setText(nameList.get(position));
			}

			return convertView;
		}

		@SuppressLint("NewApi")
		private int getScreenWidth() {
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			int width = point.x;
			return width;

		}

		@SuppressLint("NewApi")
		private int getScreenHeight() {
			// Display.getSize reports the size available to the app window, which can be smaller
			// than the physical screen.
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			int height = point.y;
			return height;

		}
	
	}
 
	@Override
	public void onTaskComplete(int taskId, String result) {
		// The base class handles the reply first. Each case then parses result as a JSON object
		// with a Flag boolean and a Content field.
		super.onTaskComplete(taskId, result);
		JSONObject jsonObj = null;
		
		switch (taskId) {

		
			case 1004://负责人
				
				// The executor registry is cleared before parsing, so a failed reply leaves it
				// empty rather than holding old entries.
				MapExecutor.getInstance().clear();
				SubExecutor executor = null;
				try {
					jsonObj = new JSONObject(result);
					// Each exit that skips the 1005 request dismisses the progress dialog itself.
					// A break inside the try leaves the outer switch.
					if (jsonObj.length() <= 0) {
						toast("解析为空");
						ProgressDialogUtil.getInstance().dismissProgressDialog();
						break;
					}

					if (jsonObj.getBoolean("Flag")) {
						JSONArray jsonExecutor = jsonObj.getJSONArray("Content");
						if (jsonExecutor.length() == 0) {
							ProgressDialogUtil.getInstance().dismissProgressDialog();
							break;
						}

						String executorName;
						String executorId;
						String executorUrl;
						JSONObject executorNameJson;

						for (int i = 0; i < jsonExecutor.length(); i++) {
							executorNameJson = jsonExecutor.getJSONObject(i);
							executor = new SubExecutor();
							executorName = executorNameJson.getString("Name");
							executorId = executorNameJson.getString("Id");
							executorUrl = executorNameJson.getString("Header");
							executor.setHeader(executorUrl);
							executor.setId(executorId);
							executor.setName(executorName);
							// Executors are keyed by their array index, 0 to length − 1, so
							// MapExecutor's size is the next free key when the 1005 reply appends
							// custodians.
							MapExecutor.getInstance().put(i, executor);
						}
						
						log(MapExecutor.getInstance());
				
					// The custodian request is chained here, so it is only sent when the executor
					// response parsed and Flag was true; on any early exit the progress dialog
					// shown in onCreateView is dismissed by this case.
					doTaskAsync(
							1005,
							C.api.custodian, 0);
					
					} else {
						toast("请求出错");
						ProgressDialogUtil.getInstance().dismissProgressDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDialogUtil.getInstance().dismissProgressDialog();
				} catch (NullPointerException e) {
					toast("请求为空,请重新尝试");
					ProgressDialogUtil.getInstance().dismissProgressDialog();
				}
			
				break;


				case 1005://保管员
				
					// The dialog is dismissed first because this reply ends the chain started in
					// onCreateView, whatever the outcome.
					ProgressDialogUtil.getInstance().dismissProgressDialog();
					// Only the custodian registry is cleared here; MapExecutor keeps the entries
					// from the 1004 reply.
					MapCustodian.getInstance().clear();
					SubCustodian custodian = null;
					String custodianName;
					String custodianUrl;
					String custodianId;
					JSONObject custodianNameJson;
					try {
						jsonObj = new JSONObject(result);
						if (jsonObj.length() <= 0) {
							toast("解析为空");
							break;
						}

						if (jsonObj.getBoolean("Flag")) {
							JSONArray  jsonCustodian = jsonObj.getJSONArray("Content");
							if (jsonCustodian.length() == 0) {
								
								break;
							}


							for (int i = 0; i < jsonCustodian.length(); i++) {
								
								custodianNameJson = jsonCustodian.getJSONObject(i);
								custodian = new SubCustodian();
								custodianName = custodianNameJson.getString("Name");
								custodianId = custodianNameJson.getString("Id");
								custodianUrl = custodianNameJson.getString("Header");
								custodian.setHeader(custodianUrl);
								custodian.setId(custodianId);
								custodian.setName(custodianName);
								MapCustodian.getInstance().put(i, custodian);
								// A custodian for which checkExecutorById(custodianId) is false is
								// appended to MapExecutor at key size(). For example, with
								// executors at keys 0 to 2, such a custodian lands at key 3 and
								// the next one at key 4.
								if (!MapExecutor.getInstance().checkExecutorById(custodianId)) {
									MapExecutor.getInstance().put(MapExecutor.getInstance().size(), custodian);
								}
							}
					  
						} else {
							toast("请求出错");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						toast("请求为空,请重新尝试");
					}
					
				break;
			
			/**
		 	 * 
		 	 * 当前考勤状态
		 	 *  
		 	 * */

			case 1028:
				// Dismisses the progress dialog shown by whichever click sent request 1028.
				if (null != dialog) {
					dialog.dismiss();
				}
				
				try {
					jsonObj = new JSONObject(result);
					if (jsonObj.length() <= 0) {
						toast("解析为空");
						break;
					}

					if (jsonObj.getBoolean("Flag")) {
						// Content arrives as a string holding a number. For example, "3" selects
						// TO_FACE and opens CameraPreview with type 1. A value with no matching
						// case opens nothing.
						switch (Integer.valueOf(jsonObj.getString("Content"))) {
						case TO_ATTENDANCE:
							//考勤签到
							Intent intentTime = new Intent(
									getActivity(), FragAttendance.class);
							// This path passes FROM_SIGN_IN as the flag, where the grid tiles pass
							// NO_SIGN.
							intentTime.putExtra("flag", FROM_SIGN_IN);
							startActivity(intentTime);
							getActivity().overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);	
							break;

						case TO_NEW_TASK:
							//发任务
							Intent intentNewTask = new Intent(
									getActivity(), UiNewTask.class);
							intentNewTask.putExtra("flag", FROM_SIGN_IN);
							startActivity(intentNewTask);
							getActivity().overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);	
							break;
						case TO_SUMMARY://写日报
							Intent intent = new Intent(getActivity(), UiDailyReport.class);
	                        intent.putExtra("flag", FROM_SIGN_IN);
	                        startActivity(intent);
	                        getActivity().overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);	
							break;					
					
						case TO_FACE:// 人脸签到
							Intent intentFace = new Intent(
									getActivity(), CameraPreview.class);
							// The type extra, 1 here and 0 for SET_FACE, is the only difference
							// between the two CameraPreview launches.
							intentFace.putExtra("type", 1);
							startActivity(intentFace);
							getActivity().overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);		
							
							break;
						case SET_FACE:// 设置人脸
							Intent intentsetFace = new Intent(
									getActivity(), CameraPreview.class);
							intentsetFace
									.putExtra("type", 0);
							startActivity(intentsetFace);
							getActivity().overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);						
							break;
						default:
							break;
						}

					} else {
						toast("请求出错");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					toast("请求为空,请重新尝试");
				}
				break;
		
			
			default:
				break;
		}
		
		
	}
	
	private int getStatusBar() {
		Rect frame = new Rect();
		// Takes the top edge of the window's visible frame as the status bar height.
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		return statusBarHeight;
	}

	int menuPos = 0;
	int departmentLevel = 1;

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		
		Intent in = null;
		// Positions 0 to 4 are the fixed tiles in the order of names; later positions are optional
		// tiles looked up in idList.
		switch (position) {
		case 0://任务
			Intent intent = new Intent(getActivity(), UiPersonalTask.class);
			intent.putExtra("member", PERSON);
			intent.putExtra("task", 0);
			startActivity(intent);
			break;
		case 1://考勤
			Intent checkIntent = new Intent(getActivity(),
					FragAttendance.class);
			checkIntent.putExtra("flag", NO_SIGN);
			startActivity(checkIntent);		
			break;
		case 2://日报
			Intent dayIntent = new Intent(getActivity(), UiDailyReport.class);
			dayIntent.putExtra("flag", NO_SIGN);
			startActivity(dayIntent);
			break;
		case 3://审批
			Intent startIntent = new Intent(getActivity(), UiExamination.class);
			startIntent.putExtra("exa", 8);
			startActivity(startIntent);
			break;
		case 4://简报
			forward(Briefreport.class);

			break;
		default:
			try {
				// position − 5 maps back into idList. A padding cell indexes past the end of the
				// list, the exception is swallowed, and nothing opens.
				int posCode = idList.get(position - 5);
				switch (posCode) {
				case FILE_CODE://文件
					in = new Intent(getActivity(), UiFilemain.class);
					in.putExtra("file", 10);
					startActivity(in);
					break;
				case ANN_CODE://公告
					forward(UiAnnouncement.class);
					break;
				case PLACE_SHOW_CODE://职场风景
					forward(UiWorkplaceShow.class);
					break;
					case CRM_CODE://CRM
						forward(UiCRM.class);
						break;
					case PM_CODE://生产
						forward(Ui_Order_Manage_Main.class);
						break;
			
				// Opens the same screen as FILE_CODE but with the file extra set to 11 instead of
				// 10.
				case FILE_SHARE://文件分享
					in = new Intent(getActivity(), UiFilemain.class);
					in.putExtra("file", 11);
					startActivity(in);
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}

			break;
		}
		// The transition is applied after every click, including clicks that opened nothing.
		getActivity().overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
		
		
	}


	@Override
	public void onPause() {
		super.onPause();

		// Stops any BLE scan when the fragment pauses; the null check skips this when no scanner
		// exists.
		if (mScanner != null) {

			mScanner.scanLeDevice(-1, false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.to_sign:
			// 签到页面
			if (!AppUtil.isGpsOPen(getFraContext(), true)
					&& AppUtil.hasGPSDevice(getFraContext())) {
				// This dialog appears only when the device has GPS and GPS is off. In that case no
				// request is sent, and the positive button calls AppUtil.openGPS.
				AlertDialog mDialog = new AlertDialog.Builder(getFraContext())
						.setTitle("提示！")
						.setMessage("为保证定位精度，请开启GPS(高精度模式)")
						.setPositiveButton("去开启",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										AppUtil.openGPS(getFraContext());
									}
								}).setNegativeButton("取消", null).create();
				mDialog.show();
				return;
			}
			// The dialog is stored in the field before the request is sent so the 1028 reply can
			// dismiss it.
			dialog = new Dialog(getActivity(), R.style.new_circle_progress);
			dialog.setContentView(R.layout.progress_dialog);
			dialog.show();
			doTaskAsync(1028,
					C.api.attendanceState, 0);
			break;

		case R.id.menu_more:

			showPopupWindow(v);
			break;
		default:
			break;

		}
	}

	@SuppressLint("NewApi")	
	private void showPopupWindow(View view) {

		View contentView = LayoutInflater.from(getFraContext()).inflate(
				R.layout.pop_window, null);
		LinearLayout rootLayout = (LinearLayout) contentView
				.findViewById(R.id.main_root_popup);
		addItemView(rootLayout);
		// The last argument makes the popup focusable; together with the background set below,
		// this lets Back and outside taps dismiss it.
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("PopupTouch", "onTouch : ");

				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popupwindow_bg));
		// Dims the host window while the menu is open; the dismiss listener restores full opacity.
		setBgAlpha(0.8f);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// 在dismiss中恢复透明度
			public void onDismiss() {
				setBgAlpha(1f);

			}
		});
		// Shifts the drop-down 74dp to the left of the anchor's left edge.
		int xOffInPixels = AppUtil.dp2px(74);
		Log.e("xOffInDip", xOffInPixels + "<>" + popupWindow.getWidth()
				+ "<>" + contentView.getWidth());

		popupWindow.showAsDropDown(view, -xOffInPixels, 0);

	}

	private void addItemView(LinearLayout rootLayout) {
		for (int i = 0; i < popnames.length; i++) {
			View itemView = LayoutInflater.from(getFraContext()).inflate(
					R.layout.popup_list_item, null);
			// The loop index is stored as the tag so the shared click handler can tell which item
			// was tapped.
			itemView.setTag(i);
			TextView content = (TextView) itemView.findViewById(R.id.name_pop);
			TextView icPop = (TextView) itemView.findViewById(R.id.ic_pop);
			content.setText(popnames[i]);
			icPop.setTypeface(getNewIcFont());
			icPop.setText(popIcs[i]);
			icPop.setTextColor(getFraContext().getResources().getColor(
					popColors[i]));
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Log.e("Tag-", Integer.valueOf(v.getTag().toString()) + "<>");
					// Tag values 0 to 4 follow the order of popnames.
					switch (Integer.valueOf(v.getTag().toString())) {
					case 0:
						// 签到页面
						if (!AppUtil.isGpsOPen(getFraContext(), true)
								&& AppUtil.hasGPSDevice(getFraContext())) {
							AlertDialog mDialog = new AlertDialog.Builder(
									getFraContext())
									.setTitle("提示！")
									.setMessage("为保证定位精度，请开启GPS(高精度模式)")
									.setPositiveButton("去开启",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													AppUtil.openGPS(getFraContext());
												}
											}).setNegativeButton("取消", null)
									.create();
							mDialog.show();
							// This early return skips the dismiss at the end of the handler, so
							// the popup stays open behind the GPS dialog.
							return;
						}
						dialog = new Dialog(getActivity(),
								R.style.new_circle_progress);
						dialog.setContentView(R.layout.progress_dialog);
						dialog.show();
						doTaskAsync(1028,
								C.api.attendanceState, 0);
						break;

					case 1:
						// 跳转发任务
						Intent taskIntent = new Intent(getActivity(),
								UiNewTask.class);
						// Passes 3001 as the flag, unlike the FROM_SIGN_IN and NO_SIGN values used
						// elsewhere.
						taskIntent.putExtra("flag", 3001);
						startActivity(taskIntent);
						break;
					case 2:
						// 写日报，记笔记
						forward(UiDailyReport.class);
						break;
					case 3:
						// 发审批
						Intent startIntent = new Intent(getActivity(),
								UiExamination.class);
						startIntent.putExtra("exa", 6);
						startActivity(startIntent);
						break;
					case 4:
						// 扫一扫
						forward(CaptureActivity.class);
						break;

					default:
						// 隐藏
						popupWindow.dismiss();

						break;
					}
					// Every item except the GPS prompt closes the popup after handling the tap.
					popupWindow.dismiss();
				}
			});
			rootLayout.addView(itemView);
		}
	}

	private void startScanBL() {
		// Both states are read before the user is asked to enable Bluetooth, so a scan starts only
		// if Bluetooth was already on and BLE was supported at that moment.
		final boolean mIsBluetoothOn = mBluetoothUtils.isBluetoothOn();
		final boolean mIsBluetoothLePresent = mBluetoothUtils
				.isBluetoothLeSupported();
		mBluetoothUtils.askUserToEnableBluetoothIfNeeded();
		if (mIsBluetoothOn && mIsBluetoothLePresent) {

			mScanner.scanLeDevice(-1, true);
		}
	}

	private void stopScan(){
		
	
			mScanner.scanLeDevice(-1, false);
		
	}
	
	@SuppressLint("NewApi")
	public int getScreenWidth() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int width = point.x;
		return width;

	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param alpha
	 */

	public void setBgAlpha(float alpha) {
		// Changing the alpha affects the whole activity window, not only this fragment's view.
		WindowManager.LayoutParams lParams = getActivity().getWindow()
				.getAttributes();
		lParams.alpha = alpha;
		getActivity().getWindow().setAttributes(lParams);
	}


}
