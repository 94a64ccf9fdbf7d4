package com.eltavik.emaster.addressbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.orhanobut.logger.Logger;
import com.eltavik.emaster.addressbook.entity.DepartmentMembers.Member;
import com.eltavik.emaster.addressbook.entity.MessageList;
import com.eltavik.emaster.addressbook.entity.Model;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.addressbook.util.AddressbookUtil;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;

import net.tsz.afinal.FinalDb;

/**
 * List adapter over the shared conversation map in AddressbookMap; rows follow the map's key
 * iteration order rather than the list held by the base adapter.
 */
public class TalkListAdapter extends BaseAdapter<MessageList>
{
	private FinalDb database;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DelTalKCallBack delTalKCallBack;
	private Object[] key;
	
	public interface DelTalKCallBack
	{
		public void delTalKCallBack();
	}

	public TalkListAdapter(Context context, DelTalKCallBack delTalKCallBack)
	{
		super(context);
		this.delTalKCallBack = delTalKCallBack;

		// The database is opened per user id, so an adapter built before User.userid is set opens
		// a database under a different name.
		database = FinalDb.create(context, User.userid, true);
		imageLoader = ImageLoader.getInstance();
		// All three placeholders share one drawable, so a missing, empty or failing avatar looks
		// the same as one still loading.
		options = new DisplayImageOptions.Builder()
		     .showImageOnLoading(R.drawable.address_list_down)
		     .showImageForEmptyUri(R.drawable.address_list_down)
		     .showImageOnFail(R.drawable.address_list_down)
		     .cacheInMemory(true)
		     .cacheOnDisk(true)
		     .displayer(new RoundedBitmapDisplayer(100))
		     .build();   
		
	}
	
	@Override
	public int getCount()
	{
		// The count is read live from the shared map, so it can differ from the key snapshot taken
		// in getItem if the map changes between position 0 and later rows.
		return AddressbookMap.map.size();
	}

	@Override
	public MessageList getItem(int position)
	{
		// the key snapshot is refreshed whenever the first row is requested
		if (position == 0) key = AddressbookMap.map.keySet().toArray(); 
		// Depends on position 0 being requested first after any change to the map; a later
		// position before that throws on a null key array or reads stale keys.
		return AddressbookMap.map.get(key[position]);
	}

	class ViewHolder
	{
		ImageView del,icon;
		TextView name, message, msgtime, noReadSum;
		LinearLayout itemCenter;
		ViewHolder(View v)
		{
			del =(ImageView) v.findViewById(R.id.del);
            name = (TextView) v.findViewById(R.id.name);
            message = (TextView) v.findViewById(R.id.message);
            msgtime = (TextView) v.findViewById(R.id.msgtime);
            icon = (ImageView) v.findViewById(R.id.msgusericon);
            itemCenter =(LinearLayout) v.findViewById(R.id.itemcenter);
            noReadSum = (TextView) v.findViewById(R.id.msgnoread);
		}
		/**
		 * Binds one conversation row; getLast() must be non-null because its date, sender and
		 * receiver are read without checks.
		 */
		void setData(MessageList messageList)
		{
			final String lisid = messageList.getListid();
			final Model model= messageList.getLast();
			setTalkIcon(icon, messageList);
			String date = messageList.getLast().getMsgdate();
			long mill = AddressbookUtil.date2mill(date);
			// date2mill returning 0 is treated as unparseable, and the raw date text is shown
			// as-is.
			if(mill == 0) msgtime.setText(date);
			else msgtime.setText(AddressbookUtil.millsecond2Date(mill));
			if(messageList.getNoReadNum()>0){
				noReadSum.setVisibility(View.VISIBLE);
				noReadSum.setText(messageList.getNoReadNum()+"");
			}else {
				noReadSum.setVisibility(View.GONE);
			}
			// Assumes getApproverInfo returns an object for every sender id, because getName is
			// called on the result directly.
			String sendername = MapAllMembers.getInstance().getApproverInfo(messageList.getLast().getSender()).getName();
			// A null last message marks one still being sent, and any text holding the "[img]"
			// marker is shown as a picture label instead of its raw content.
			if(messageList.getLastMsg() == null ) message.setText(sendername+":  正在发送....");
			else if (messageList.getLastMsg().contains("[img]")) message.setText(sendername+":  图片");
			else message.setText(AddressbookUtil.handler(null, sendername+":  "+messageList.getLastMsg(), context));
			name.setText(Html.fromHtml(messageList.getTalkName()));
			
			// swiping left reveals the delete button, swiping right hides it again
			itemCenter.setOnTouchListener(new OnTouchListener()
			{
				private int downX;
				private int downY;
				private int scrollX;
				private int scrollY;

				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
						{
							// Stops the parent list from taking the gesture, so horizontal swipes
							// reach this row.
							itemCenter.getParent().requestDisallowInterceptTouchEvent(true);
							downX = (int) event.getX();
							downY = (int) event.getY();
							break;
						}
						case MotionEvent.ACTION_MOVE:
						{
							scrollY = (int) event.getY();
							// More than 20 px of vertical travel hands the gesture back to the
							// list so it can scroll.
							if (Math.abs(scrollY - downY) > 20)
							{
								itemCenter.getParent().requestDisallowInterceptTouchEvent(false);
							}
							break;
						}
						case MotionEvent.ACTION_UP:
						{
							int width = del.getWidth();
							scrollX = downX - (int) event.getX();
							// Only horizontal travel beyond 20 px counts as a swipe; shorter moves
							// fall through and return false, so the click listener still fires.
							if (Math.abs(scrollX) > 20)
							{
								if (scrollX > 20)
								{
									// Both views move left by the delete button's width, so the
									// button slides into the space the row leaves.
									itemCenter.setTranslationX(-width);
									del.setTranslationX(-width);
								} else if (scrollX < -20)
								{
									itemCenter.setTranslationX(0);
									del.setTranslationX(0);
								}
								itemCenter.getParent().requestDisallowInterceptTouchEvent(false);
								return true;
							}
							itemCenter.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						}
					}
					return false;
				}
			});
			
			del.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View view) {
					// The map is updated before notifyDataSetChanged so the refreshed count and
					// keys no longer include this conversation.
					AddressbookMap.getInstance(context).removeMessageList(lisid);
					Logger.v("会话列表"+AddressbookMap.map.toString());
					notifyDataSetChanged();
					UiMain.mainInterface.reSum(AddressbookMap.getNoReadsum());
					// Views are recycled, so the offset is cleared here or the next conversation
					// bound to this row would open already swiped.
					itemCenter.setTranslationX(0);
					del.setTranslationX(0);
					delTalKCallBack.delTalKCallBack();
					Toast.makeText(context, "删除对话成功", Toast.LENGTH_SHORT).show();
				}
			});
			
			itemCenter.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View view) {
					final Intent in = new Intent();
					in.putExtra("id", lisid);
					in.putExtra("url", messageList.getTag());
					in.putExtra("name", messageList.getTalkName());
					String reciver = model.getReceiver();
					if(reciver!=null){
						// The receiver list has the current user's id replaced by the sender's, so
						// the chat screen receives the other side's id in place of its own.
						reciver = reciver.replace(User.userid, model.getSender());
						in.putExtra("Revice", reciver);
					}
					in.setClass(context, UiMessage.class);
					context.startActivity(in);
				}
			});
		}
	}
	
	/**
	 * Picks an avatar: private chats use the member's header URL when it starts with "http" and
	 * fall back to a bundled drawable; other chat types use a fixed drawable per type.
	 */
	private void setTalkIcon(ImageView icon, MessageList messageList)
	{
		String type = messageList.getTag();
		String url = "";
		if(type.equals(C.CHAT_PRIVATE)){
			MapAllMembers mapAllMembers = MapAllMembers.getInstance();
			Member member = (Member) mapAllMembers.getDepartmentMemberById(messageList.getListid(), mapAllMembers.company);
			if (member != null) {
				url = member.getHeader();
			}
			if (url != null && !url.equals("") && url.startsWith("http")) {
				
			}else {
				url = ("drawable://" + R.drawable.icon_people);
			}
		} else if (type.equals(C.CHAT_TASK)){
			url = ("drawable://" + R.drawable.icon_proj);
		} else if (type.equals(C.CHAT_WF)){
			url = ("drawable://" + R.drawable.icon_oa);
		} else if (type.equals(C.CHAT_WFRT)){
			url = ("drawable://" + R.drawable.icon_key);
		} else if (type.equals(C.CHAT_SUMMARY)){
			url = ("drawable://" + R.drawable.icon_diary);
		} else if (type.equals(C.CHAT_Company)){
			url = ("drawable://" + R.drawable.icon_company);
		} else if (type.equals(C.CHAT_SYSTEM)){
			url = ("drawable://" + R.drawable.icon_company);
		}
		// An unmatched tag leaves url empty, and the loader then shows the empty-uri placeholder.
		imageLoader.displayImage(url, icon, options);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MessageList messageList = getItem(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.taik_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Conversations with no messages keep their list slot but are hidden, so getCount still
		// includes them.
		if (messageList.size() == 0)
		{
			convertView.setVisibility(View.GONE);
		} else
		{
			convertView.setVisibility(View.VISIBLE);
			holder.setData(messageList);
		}
		return convertView;
	}

}
