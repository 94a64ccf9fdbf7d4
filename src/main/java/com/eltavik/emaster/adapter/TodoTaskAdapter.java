/*
 * Feeds a task list whose rows come from one of three singleton task collections, chosen by the
 * taskType given to the constructor: to-do, completed or custodian tasks. getCount sizes the list
 * from that collection. getView first copies the current task's values into adapter fields, then
 * binds them to a new or recycled row: executor name, owner face image, attachment and comment
 * counts, HTML content, progress ring and its deadline colour, start-end range, priority badge and
 * task-type icon. Deadline checks compare against newDate, a timestamp fixed when the adapter is
 * built, and getSpecifiedDate formats the shown range.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.model.MapCustodianTask;
import com.eltavik.emaster.model.MapTaskCompleted;
import com.eltavik.emaster.model.MapTodoTask;
import com.eltavik.emaster.model.SubCustodianTask;
import com.eltavik.emaster.model.SubTaskCompleted;
import com.eltavik.emaster.model.SubTodoTask;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.widget.RoundProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 待办任务适配器
 * 
 */
public class TodoTaskAdapter extends BaseAdapter {
	/**
	 * newDate is formatted once when the adapter is created, in the same yyyy-MM-dd HH:mm shape as
	 * the task times, so overdue and warning checks use that moment rather than the time a row is
	 * drawn.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
	String newDate      = simpleDateFormat.format(new Date());
	
	/**
	 * Values for taskType; each one selects the singleton collection that getCount and getView
	 * read.
	 */
	public static final int TODO_TASK = 1;
	public static final int COMPLETE_TASK = 2;
	public static final int CUS_TASK = 3;
	
	Context context;
	Typeface typeface;
	Typeface fzFont;
	int taskType;
	ImageLoader imageLoader;
	
	/**
	 * Per-row values: getView fills these from the task at the current position and then binds
	 * them to the row's views.
	 */
	String content;
	String startDateString;
	String endDateString;
	String completeDate;
	String completeTime;
	String endTimeString;
	String warningTime;
	int attchNum;
	int discussNum;
	String exeName;
	int progress;
	int level;
	String ownerId;
	int type;
	
	public TodoTaskAdapter(Context context,int taskType){
		this.context = context;
		// One image loader is shared by all rows for loading owner face images.
		this.imageLoader = ImageLoaderFactory.create(context);
		this.taskType = taskType;
		typeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf"); 
		fzFont = Typeface.createFromAsset(context.getAssets(), "fangzheng.TTF"); 
	}
	
	@Override
	public int getCount() {
		int count =0;
		// A taskType other than the three constants gives a count of zero, so no rows are drawn.
		if(taskType == TODO_TASK){
			count = MapTodoTask.getInstance().size();
		} else if(taskType == COMPLETE_TASK) {
			count = MapTaskCompleted.getInstance().size();
		} else if(taskType == CUS_TASK) {
			count = MapCustodianTask.getInstance().size();
		}
		return count;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView==null){
			// Views are looked up and icon typefaces applied only on first inflation; the holder
			// stored as the tag lets recycled rows skip findViewById.
			convertView=LayoutInflater.from(context).inflate(R.layout.list_item_todo_task,null);
			holder=new ViewHolder();
			holder.content=(TextView) convertView.findViewById(R.id.content);
			holder.custodian=(TextView) convertView.findViewById(R.id.supervisor);
			holder.time=(TextView) convertView.findViewById(R.id.time_text);
			holder.progress = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar);
			holder.anwserNum = (TextView) convertView.findViewById(R.id.answerNum);
			holder.levelFlag = (TextView) convertView.findViewById(R.id.level_flag);
			holder.imageView = (ExpandImageView) convertView.findViewById(R.id.face_exe);
			holder.timeIcon = (TextView)convertView.findViewById(R.id.time_icon);
			holder.attachIcon = (TextView)convertView.findViewById(R.id.attachment);
			holder.attachNum = (TextView)convertView.findViewById(R.id.attachmentNum);
			holder.attachNumIcon = (TextView)convertView.findViewById(R.id.answer_text);
			holder.cusIcon = (TextView)convertView.findViewById(R.id.cus_icon);
			holder.teamWorkIcon = (TextView) convertView.findViewById(R.id.task_type_flag);
			holder.timeIcon.setTypeface(typeface);
			holder.attachIcon.setTypeface(typeface);
			holder.attachNumIcon.setTypeface(typeface);
			holder.cusIcon.setTypeface(typeface);
			holder.teamWorkIcon.setTypeface(typeface);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		} 
		
		// do not carry a previous row's warning time over to this row
		warningTime = null;
		
		if(taskType == TODO_TASK){
			// Times are cut by position: characters 0-10 as the date and 11-16 as HH:mm, so start
			// and end times must follow a yyyy-MM-dd HH:mm layout. Complete and warning times are
			// parsed only when AppUtil.isEntityString accepts them.
			SubTodoTask todoTask = MapTodoTask.getInstance().get(position);
			content = todoTask.getcontent();
			exeName  = todoTask.getexecutorName();
			startDateString = todoTask.getstartTime().substring(0, 10);
			endDateString = todoTask.getEndTime().substring(0, 10);
			endTimeString = todoTask.getEndTime().substring(11, 16);
			if(AppUtil.isEntityString(todoTask.getcompleteTime())){
				completeDate = todoTask.getcompleteTime().substring(0, 10);
				completeTime = todoTask.getcompleteTime().substring(11, 16);
			}
			if(AppUtil.isEntityString(todoTask.getwarningTime())){
				warningTime = todoTask.getwarningTime().substring(0, 10)+" "+todoTask.getwarningTime().substring(11, 16);
			}
			attchNum = todoTask.getAtts();
			discussNum = todoTask.getCommentCount();
			progress = todoTask.getprogress();
			level = todoTask.getlevel();
			ownerId = todoTask.getownerId();
			type = todoTask.getType();
		}
		// Same copying as the to-do branch, reading the completed-task collection.
		if(taskType == COMPLETE_TASK){
			SubTaskCompleted completedTask = MapTaskCompleted.getInstance().get(position);
			content = completedTask.getcontent();
			exeName  = completedTask.getexecutorName();
			startDateString = completedTask.getstartTime().substring(0, 10);
			endDateString = completedTask.getEndTime().substring(0, 10);
			endTimeString = completedTask.getEndTime().substring(11, 16);
			if(AppUtil.isEntityString(completedTask.getcompleteTime())){
				completeDate = completedTask.getcompleteTime().substring(0, 10);
				completeTime = completedTask.getcompleteTime().substring(11, 16);
			}
			if(AppUtil.isEntityString(completedTask.getwarningTime())){
				warningTime = completedTask.getwarningTime().substring(0, 10)+" "+completedTask.getwarningTime().substring(11, 16);
			}
			attchNum = completedTask.getAtts();
			discussNum = completedTask.getCommentCount();
			progress = completedTask.getprogress();
			level = completedTask.getlevel();
			ownerId = completedTask.getownerId();
			type = completedTask.getType();
		}
		if(taskType == CUS_TASK){
			// Only this branch catches failures while reading its task; they are logged and
			// binding goes on with the field values as they stand.
			try {
				SubCustodianTask custodianTask = MapCustodianTask.getInstance().get(position);
				content = custodianTask.getcontent();
				exeName  = custodianTask.getexecutorName();
				startDateString = custodianTask.getstartTime().substring(0, 10);
				endDateString = custodianTask.getEndTime().substring(0, 10);
				endTimeString = custodianTask.getEndTime().substring(11, 16);
				if(AppUtil.isEntityString(custodianTask.getcompleteTime())){
					completeDate = custodianTask.getcompleteTime().substring(0, 10);
					completeTime = custodianTask.getcompleteTime().substring(11, 16);
				}
				if(AppUtil.isEntityString(custodianTask.getwarningTime())){
					warningTime = custodianTask.getwarningTime().substring(0, 10)+" "+custodianTask.getwarningTime().substring(11, 16);
				}
				attchNum = custodianTask.getAtts();
				discussNum = custodianTask.getCommentCount();
				progress = custodianTask.getprogress();
				level = custodianTask.getlevel();
				ownerId = custodianTask.getownerId();
				type = custodianTask.getType();
			} catch ( Exception e){
				Log.e("CUS_EXP",e.getMessage());
			}
		}
		
		try{
			// Shows the executor name when AppUtil.isEntityString accepts it, otherwise a fixed
			// placeholder text; an exception while setting it also falls back to the placeholder.
			if(AppUtil.isEntityString(exeName)) {
				holder.custodian.setText(exeName);
			} else {
				holder.custodian.setText("暂无");
			}
		} catch (Exception e){
			holder.custodian.setText("暂无");
		}
		
		// A missing member for ownerId is logged and only skips the face image; any later failure
		// is logged and skips every remaining setter in this block, so a recycled view can keep
		// the previous row's values.
		try{
			
		try{
		// The face URL comes from the member whose id equals the task owner; address_list_down is
		// the drawable handed to loadImage together with that URL.
		String faceUrl = MapAllMembers.getInstance().getMembersById(ownerId)
				.getUrl();
		holder.imageView.loadImage(imageLoader, faceUrl,
				R.drawable.address_list_down);
		} catch (Exception e){
			Log.e("List-Exp", e.getMessage()+"<>"+e.getCause());
		}
		
		
		// Counts are concatenated into strings so that setText receives text and not an int, which
		// it would treat as a resource id.
		holder.attachNum.setText(""+attchNum);
		holder.anwserNum.setText(""+discussNum); 
		
		// Content is parsed as HTML, so markup in the task text is rendered rather than shown
		// literally.
		holder.content.setText(Html.fromHtml(content));
		
		holder.progress.setProgress(progress);
		
    	// Progress ring colour rules: finished tasks turn red when completion was not before the
    	// deadline; unfinished tasks turn red once the deadline has passed, and orange once the
    	// warning time has passed. Any other task keeps the ring's normal colour, which a recycled
    	// row gets back first.
    	holder.progress.setCricleProgressColor(Color.GREEN);
    	if(progress == 100){
    		if(!AppUtil.compareDate(completeDate+" "+completeTime,endDateString+" "+endTimeString)){
    			holder.progress.setCricleProgressColor(context.getResources().getColor(R.color.red));
    		}
    	} else{
    		// The end date and HH:mm are joined with a space to match the newDate format before
    		// comparing; the warning check runs only when this deadline check did not already turn
    		// the ring red.
    		if(AppUtil.compareDate(endDateString+" "+endTimeString, newDate)){
    			holder.progress.setCricleProgressColor(context.getResources().getColor(R.color.red));
    		} else {
    			if(AppUtil.isEntityString(warningTime)){
    				if(AppUtil.compareDate(warningTime, newDate)){
    					holder.progress.setCricleProgressColor(context.getResources().getColor(R.color.orange));
    				} 
    			} 
    		}
    	}
    	
    	// Start and end dates are each shortened by getSpecifiedDate; a start with month digits
    	// "03" and day "07" and an end with "03" and "12" show as "3月7日-3月12日".
    	holder.time.setText(getSpecifiedDate(startDateString) + "-" + getSpecifiedDate(endDateString));
    	
    	// Text typefaces are set on every bind, unlike the icon typefaces, which are set once at
    	// inflation.
    	holder.time.setTypeface(fzFont);
    	holder.content.setTypeface(fzFont);
		holder.custodian.setTypeface(fzFont);
		holder.attachNum.setTypeface(fzFont);
		holder.anwserNum.setTypeface(fzFont);
    	
		// Lower level numbers map to higher Roman numerals: 0 and 1 share the grey Ⅳ badge, 2 is
		// Ⅲ, 3 is Ⅱ, and 4 gets the red Ⅰ badge.
		switch (level) {
		case 0:
		case 1:
			holder.levelFlag.setText("Ⅳ");
			holder.levelFlag.setBackgroundColor(Color.rgb(105, 110, 120));
			break;
		case 2:
			holder.levelFlag.setText("Ⅲ");
			holder.levelFlag.setBackgroundColor(Color.rgb(255, 147, 30));
			break;
		case 3:
			holder.levelFlag.setText("Ⅱ");
			holder.levelFlag.setBackgroundColor(Color.rgb(250, 125, 60));
			break;
		case 4:
			holder.levelFlag.setText("Ⅰ");
			holder.levelFlag.setBackgroundColor(Color.rgb(223, 62, 62));
			break;

		default:
			break;
		}

		
			// Task type picks the flag icon: 0 clears it and colours it white, 1 shows the team
			// work icon and 2 the task pool icon, each in its own colour.
			switch (type) {
			case 0:
				holder.teamWorkIcon.setText("");
				holder.teamWorkIcon.setTextColor(context.getResources().getColor(R.color.white));
				break;
			case 1:
				holder.teamWorkIcon.setText(R.string.team_work_icon);
				holder.teamWorkIcon.setTextColor(context.getResources().getColor(R.color.team_work_color));
				break;
			case 2:
				holder.teamWorkIcon.setText(R.string.task_pool_icon);
				holder.teamWorkIcon.setTextColor(context.getResources().getColor(R.color.task_pool_color));
				break;

			default:
				break;
			}
		
		}catch (Exception e){
			Log.e("List-Exp", e.getMessage()+"<>"+e.getCause());
		}
		return convertView;
	}
	
	/**
	 * Needs at least 10 characters with the month at 5-7 and the day at 8-10; a leading zero in
	 * either is dropped, so month "03" and day "12" give "3月12日", while "11" and "05" give
	 * "11月5日".
	 */
	public String getSpecifiedDate(String date){
		String month;
		String day;
		if(date.substring(5,6).equals("0")){
			month = date.substring(6,7);
		} else {
			month = date.substring(5,7);
		}
		
		if(date.substring(8,9).equals("0")){
			day = date.substring(9,10);
		} else {
			day = date.substring(8,10);
		}
		
		return month +"月"+day+"日";
	}
	
	/**
	 * Views of one list_item_todo_task row, found once on inflation and kept as the row's tag.
	 */
	class ViewHolder{
		TextView content;
		TextView custodian;
		TextView time;
		TextView dateTime;
		RoundProgressBar progress;
		TextView anwserNum;
		TextView levelFlag;
		TextView timeIcon;
		ExpandImageView imageView;
		TextView attachIcon;
		TextView attachNum;
		TextView attachNumIcon;
		TextView cusIcon;
		TextView teamWorkIcon;
		LinearLayout layout;
	}
}
