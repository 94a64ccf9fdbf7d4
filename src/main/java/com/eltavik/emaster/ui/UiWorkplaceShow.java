/*
 * Shows a grid of video items fetched in two stages and plays the one that is tapped. onCreate
 * requests the list under task id 1026. Its reply fills data and sends one request per item, using
 * the item's index as the task id. Each item reply is parsed from its "div" HTML for a poster and
 * an m3u8 address. These are stored in WorkPlaceURLData under that index and appended to the
 * parallel lists posList and posUrlList, and then the grid is refreshed. getView reads those lists
 * to pick each cell's image, and onItemClick reads WorkPlaceURLData to start the player.
 */
package com.eltavik.emaster.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.WorkPlaceURLData;
import com.eltavik.emaster.model.WorkPlaceURLDataSub;
import com.eltavik.emaster.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//显示工作展览界面
public class UiWorkplaceShow extends BaseUi implements AdapterView.OnItemClickListener{

	TextView backView;
	GridView workplaceGridView;             //总视图里的gridView对象
	ArrayList<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
	GridViewAdapter gridViewAdapter;    //gridView的适配器
	ImageLoader imageLoader;
	Holder holder;
	String name;
    ArrayList<ExpandImageView> imageViews = new ArrayList<ExpandImageView>();
    /**
     * Task ids of items whose reply has been handled, in arrival order; index k here matches index
     * k of posUrlList.
     */
    ArrayList<Integer> posList = new ArrayList<Integer>();
    /**
     * Poster URL for each handled reply; it is null when the poster could not be read before a
     * failure.
     */
    ArrayList<String> posUrlList = new ArrayList<String>();
    String vedioUrl;
    int vedioNum = 0;
    int msgCode = 0;
    private int variableWhat = 0;
    private String secondUrl;
    boolean secondChanged = false;
    ArrayList<HashMap<Integer, String>> urlList = new ArrayList<HashMap<Integer, String>>();
    int urlPos = 0;
    /**
     * Maps a task id to the number of replies for it that lacked a "div" field.
     */
    HashMap<Integer, Integer> retryCounts = new HashMap<Integer, Integer>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.ui_workplace_show);
    	Typeface typeFace = Typeface.createFromAsset(getAssets(),"iconfont.ttf");
    	backView = (TextView) findViewById(R.id.back);
    	backView.setTypeface(typeFace);
    	showLoadBar();
    	// Task id 1026 marks the list request and is handled in the switch of onTaskComplete,
    	// because data is still empty when its reply arrives.
    	doTaskAsync(1026,C.api.getWorkplace,0);
    	workplaceGridView = (GridView) findViewById(R.id.work_GridView);    //找到控件对象
    }
    
    @Override      //异步处理工作内容
    public void onTaskComplete(int taskId, String result) {
    	super.onTaskComplete(taskId, result);
    	String imageUrl = null;
    	// Ids below data.size() are per-item replies. When handled fully, they also fall through
    	// into the switch below, where only 1026 does anything.
    	if (taskId < data.size()) {
    		try{
    		    JSONObject jsonObj= new JSONObject(result);
    		    if(jsonObj.length()<=0)
    		    { 
    			    toast("解析为空");
    			    return;
    		    }
    		    String div;
    		    try{
    		    	div = jsonObj.getString("div");
    		    }catch (JSONException e) {
    		    	hideLoadBar();
    		    	toast(data.get(taskId).get("Name")+"视频加载失败,正在重试！");
    		    	// Each item's retries are counted in retryCounts; a missing "div" re-sends the
    		    	// item's own request under its own task id, at most twice.
    		    	Integer againRequest = retryCounts.get(taskId);
    		    	if (againRequest == null) {
    		    		againRequest = 0;
    		    	}
    		    	if (againRequest < 2) {
						doTaskAsync(taskId, C.api.getWorkplace + "?shareid=" + data.get(taskId).get("ShareId") + "&uk=" + data.get(taskId).get("UK"), 0);
					}
    		    	// Traced: the first failure reads null as 0, resends and stores 1; the second
    		    	// resends and stores 2; the third finds 2, sends nothing and stores 3.
    		    	retryCounts.put(taskId, againRequest + 1);
    				return;
				}
    		    // Captures the quoted value of a poster attribute preceded by whitespace, e.g. '
    		    // poster="p.jpg"' yields p.jpg; find(0) searches from the start of div.
    		    String imageRex = "\\s+poster\\s*=\\s*\"([^\"]+)\"";
                Pattern pattern = Pattern.compile(imageRex);
    		    Matcher matcher = pattern.matcher(div);
    		    if (matcher.find(0)) {
    		    	imageUrl = matcher.group(1);
    			}else {
    				// Without a poster the reply is dropped: nothing is stored or appended, so the
    				// cell keeps the loading image and the item has no video data.
    				toast("匹配不正确");
    				return;
    			}
                // Same pattern for the m3u8_addr attribute, whose value becomes the playable
                // address.
                String videoRex = "\\s+m3u8_addr\\s*=\\s*\"([^\"]+)\"";
    		    pattern = Pattern.compile(videoRex);
    		    matcher = pattern.matcher(div);
    		    if (matcher.find(0)) {
    		    	String videoUrl = matcher.group(1);
    		    	WorkPlaceURLDataSub subUrlData = new WorkPlaceURLDataSub();
    		    	subUrlData.setVideoUrl(videoUrl);
    		    	subUrlData.setImageUrl(imageUrl);
    			    // Keyed by task id, which equals the grid position, so onItemClick can fetch
    			    // it by position.
    			    WorkPlaceURLData.getInstance().put(taskId, subUrlData);
    		    	posUrlList.add(imageUrl);
    			}else {
    				toast("匹配不正确");
    				return;
    			}
    		} catch (Exception e) {
    			// Any other failure, such as unparseable JSON, still records the item with empty
    			// URLs. imageUrl is null unless the poster matched first, which makes getView show
    			// the error tip.
    			posUrlList.add(imageUrl);
    			WorkPlaceURLDataSub subUrlData = new WorkPlaceURLDataSub();
   		    	subUrlData.setVideoUrl("");
   		    	subUrlData.setImageUrl("");
   			    WorkPlaceURLData.getInstance().put(taskId, subUrlData);
   		    	e.printStackTrace();
   			}
    		// Reached after success or after the catch; appending taskId here keeps posList the
    		// same length as posUrlList.
    		hideLoadBar();
    	    posList.add(taskId);
    		gridViewAdapter.notifyDataSetChanged();       //数据源改变，重新刷新数据
    	}

    	switch (taskId) {
        case 1026:
        	try {
            	JSONObject jsonObj= new JSONObject(result);                       
        	    if(jsonObj.length()<=0)
        		{ 
        			toast("解析为空");
        			hideLoadBar();
        			return;
        		}
        	    // A false Flag means the server reported an error.
        	    if(!jsonObj.getBoolean("Flag"))
        		{ 
        			toast("请求出错");
        			hideLoadBar();
        			return;
        		}
        		JSONArray jsonExecutor = jsonObj.getJSONArray("Content");
        		// With no items, no adapter is set and the grid stays empty.
        		if (jsonExecutor.length() == 0) {
					toast("没有视频哦！");
					hideLoadBar();
					break;
				}
        		// Item i is requested under task id i. For example, the third item goes out as
        		// task 2 with getWorkplace?shareid=...&uk=..., so its reply maps back to data
        		// index 2.
        		for (int i = 0; i < jsonExecutor.length(); i++) {   //for循环用来自请是视频地址的
        			JSONObject workplaceJson = jsonExecutor.getJSONObject(i);
        		    HashMap<String, Object> map = new HashMap<String, Object>();   //hashmap中存放从jsonArray中取出的数据
        		    // name is overwritten on each pass and ends as the last item's name.
        		    name = workplaceJson.getString("Name");
        		    String shareId = workplaceJson.getString("ShareId");
        		    String uk = workplaceJson.getString("UK");
        		    map.put("Name", name);
        		    map.put("ShareId", shareId);
        		    map.put("UK", uk);
        		    data.add(map);
        		    variableWhat = i;
        		    secondUrl = C.api.getWorkplace + "?shareid=" + shareId + "&uk=" + uk;
        		    doTaskAsync(variableWhat, secondUrl, 0);
				}
        		// The adapter keeps a reference to this same data list rather than a copy.
        		gridViewAdapter = new GridViewAdapter(this, data);
        		workplaceGridView.setAdapter(gridViewAdapter);
        		workplaceGridView.setOnItemClickListener(this);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		break;
        default:
        	break;
    	}
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Sets the slide animation used as this screen leaves the foreground.
    	overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);
    }

    public void forBack(View v){
    	finish();
    }
    /**
     * True only when an active network exists and reports connected; false when there is no active
     * network.
     */
    public boolean isOnLine(){
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		boolean available = ni!=null && ni.isConnected();
		return available;
	} 
    
    /**
     * 自定义gridView的适配器,用来显示所有组的视图数据
     */
    class GridViewAdapter extends BaseAdapter{

    	HashMap<String, Object> urlMap = null;
    	Context context;
    	ArrayList<HashMap<String, Object>> data;
    	public GridViewAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
    		this.context = context;
    		this.data = data;
    		// Creates the outer imageLoader that getView passes to each cell.
    		imageLoader = ImageLoaderFactory.create(context);
    	}
    	@Override
    	public int getCount() {
    		return data.size();
    	}
    	@Override
    	public Object getItem(int arg0) {
    		return null;
    	}
    	@Override
    	public long getItemId(int position) {
    		return 0;
    	}
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {

    		// Inflates a cell once and caches its child views in a Holder tag, which recycled
    		// views reuse. The outer holder field is reassigned on every call.
    		if (convertView == null) {
    			holder= new Holder();
    			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_workplace, null);
    			holder.imageView = (ExpandImageView) convertView.findViewById(R.id.workplace_icon);
    			holder.textView = (TextView) convertView.findViewById(R.id.workplace_name);
    			holder.errTip = (TextView) convertView.findViewById(R.id.workplace_err);
    			convertView.setTag(holder);
    		}else {
    			holder = (Holder) convertView.getTag();
    		}
    		HashMap<String, Object> dataMap = data.get(position); //获得数据源中的每一组视频相
    		holder.imageView.Isround(false);
    		try {       //为图片视图设置图片
					// Before any item reply has been handled, cell images are left as they are.
					if (posList.size() > 0) {
						// Every item whose reply has arrived gets its image set; other positions
						// are reset to the loading image.
						int loadedIndex = posList.indexOf(position);
						if (loadedIndex >= 0) {
							// The same index in posUrlList holds this item's URL, because the two
							// lists are appended in step.
							String urlPos = posUrlList.get(loadedIndex);  //取出下载的图片地址
							// A null URL comes from the catch path in onTaskComplete and shows the
							// loading image together with the error tip.
							if (urlPos != null) {
								holder.errTip.setVisibility(View.GONE);
								// loading_img is the placeholder shown while the poster downloads.
								holder.imageView.loadImage(imageLoader, urlPos, R.drawable.loading_img);
								holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							}else {
								holder.imageView.setImageResource(R.drawable.loading_img);
								holder.errTip.setVisibility(View.VISIBLE);
							}
			        		holder.imageView.setTag(position);
			        		imageViews.add(holder.imageView);
						} else {
							holder.imageView.setImageResource(R.drawable.loading_img);
							holder.errTip.setVisibility(View.GONE);
						}
					}
				// The name is set for every cell, whether loaded or not; an exception here is only
				// printed.
				holder.textView.setText(dataMap.get("Name").toString());//获得每一组数据的名字
			
			} catch (Exception e) {
					e.printStackTrace();
			}
    		
    		return convertView;
    	}
    }
    
    //视图类
    class Holder {
    	/**
    	 * Child views of one grid cell, cached in the cell's tag by getView.
    	 */
    	ExpandImageView imageView;
    	TextView textView;
    	TextView errTip;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		try {
			// Looks up the video stored under the grid position (the item's task id). Any failure, such as an
			// item not loaded yet, is swallowed silently and nothing happens.
			WorkPlaceURLDataSub videoUrlData = WorkPlaceURLData.getInstance().get(position);
			// An empty video URL, as stored by the failure path, gives a no-resource toast instead
			// of opening the player.
			if (!AppUtil.isEntityString(videoUrlData.getVideoUrl())) {
				toast("无视频资源");
			}else {
				// The m3u8 address is passed as the intent's data URI to VideoViewPlayingActivity.
				Intent intent = new Intent(this, VideoViewPlayingActivity.class);
    		    intent.setData(Uri.parse(videoUrlData.getVideoUrl()));              
    		    startActivity(intent);
			}
		} catch (Exception e) {
		}
		
	}
}
