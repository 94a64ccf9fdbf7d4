/*
 * Builds one row view per ClientRecord for a list of client follow-up records. Each row shows the
 * author's name and avatar (looked up by creator id), text or table content, address, date, tag,
 * an optional voice clip, praise and comment counts, and grids of image and file attachments. Taps
 * are passed outward: the praise area goes to the clientdetailclick callback, attachment items go
 * to the CrmFileGridInterface, and the row itself opens RecordDetailes for a result. The
 * PraiseIsClick flag gates praise taps: a tap closes it, and the owner reopens it through
 * setPraiseIsClick or praiseFailed.
 */
package com.eltavik.emaster.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.orhanobut.logger.Logger;
import com.eltavik.emaster.MyImgView.Info;
import com.eltavik.emaster.MyImgView.PhotoView;
import com.eltavik.emaster.MyInterface.CrmFileGridInterface;
import com.eltavik.emaster.MyInterface.MyCrmVoiceListener;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.RecordDetailes;
import com.eltavik.emaster.ui.UiAddressDetails;
import com.eltavik.emaster.ui.UiClientDetails;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.widget.MyTableText;
import com.eltavik.emaster.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiClientDetailslistAdapter extends BaseAdapter implements View.OnClickListener{
	
	
    private ImageLoader imageLoader;
	Context context;
	List<ClientRecord> list=new ArrayList<ClientRecord>();
	Typeface icFont;
	clientdetailclick c;
	HttpClientUtil conn;
	Map<String,Integer> tagmap=new HashMap<String,Integer>();
	Map<String,String> map=new HashMap<String,String>();
	String className;
	CrmFileGridInterface mInterface;
	/**
	 * Request code sent with startActivityForResult when a row opens RecordDetailes, so the
	 * hosting activity can match the result to this list.
	 */
	public static final int REQUEST_RECORD_DETAILS = 99;

	/**
	 * Creates the image loader for avatars and loads the icon font from assets. The context must
	 * be a BaseUi activity, because getView and praiseFailed cast it to one.
	 */
	public UiClientDetailslistAdapter(Context context, List<ClientRecord> list, clientdetailclick c) {
		this.context=context;
		this.list=list;
		this.c=c;
		imageLoader=ImageLoaderFactory.create(context);
		if (icFont == null) {
			icFont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
		}
		map.put(UiAddressDetails.class.getName(), "");
		map.put(UiClientDetails.class.getName(), "");
		className=context.getClass().getName();
	}
	/**
	 * Same setup as the three-argument constructor, but it also takes the attachment grid callback
	 * and does not load the icon font.
	 */
	public UiClientDetailslistAdapter(Context context, List<ClientRecord> list, clientdetailclick c,CrmFileGridInterface mInterface) {
		this.context=context;
		this.list=list;
		this.c=c;
		imageLoader=ImageLoaderFactory.create(context);
		map.put(UiAddressDetails.class.getName(), "");
		map.put(UiClientDetails.class.getName(), "");
		className=context.getClass().getName();
		this.mInterface=mInterface;
	}
	/**
	 * Swaps in the new list reference and calls notifyDataSetChanged, so the ListView asks
	 * getCount again and rebuilds the visible rows.
	 */
	public void setlist(List<ClientRecord> list){
		this.list=list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		Log.e("list.size",list.size()+"");
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Declared final so the click listeners below capture this row's record.
		final ClientRecord model=list.get(position);
		Log.e("1-2--1", model.getContent());
		final Holder holder=new Holder();
		convertView=LayoutInflater.from(context).inflate(R.layout.ui_clientdetails_list_item, null);
		holder.comment=(TextView)convertView.findViewById(R.id.ui_clientdetail_comment);
		holder.praise=(TextView) convertView.findViewById(R.id.ui_clientdetail_praise);
		holder.praiselayout=(LinearLayout) convertView.findViewById(R.id.ui_clientdetail_praiselayout);
		holder.praisesum=(TextView) convertView.findViewById(R.id.ui_clientdetail_praisecum);
		holder.commentsum=(TextView) convertView.findViewById(R.id.ui_clientdetail_commentsum);
		holder.name=(TextView) convertView.findViewById(R.id.clientrecod_name);
		holder.content=(TextView) convertView.findViewById(R.id.clientrecod_content);
		holder.comment.setText(R.string.crm_comment);
		holder.voice_layout=(LinearLayout) convertView.findViewById(R.id.voive_layout);
		holder.ui_clientdetail_comment_phonetag=(TextView) convertView.findViewById(R.id.ui_clientdetail_comment_phonetag);
		holder.voice=(ImageView) convertView.findViewById(R.id.record_image);
		holder.voiceTime=(TextView) convertView.findViewById(R.id.voive_time);
		holder.ui_clientdetail_comment_date=(TextView) convertView.findViewById(R.id.ui_clientdetail_comment_date);
		holder.tagicon=(TextView) convertView.findViewById(R.id.clientrecod_tagicon);
		holder.tagtext=(TextView) convertView.findViewById(R.id.clientrecod_tagtext);
		holder.taglayout=(LinearLayout) convertView.findViewById(R.id.clientrecod_taglayout);
		holder.ui_clientdetail_comment_didian=(TextView) convertView.findViewById(R.id.ui_clientdetail_comment_didian);
		holder.icon=(ExpandImageView) convertView.findViewById(R.id.crm_usericon);
		holder.file_gv = (NoScrollGridView) convertView.findViewById(R.id.file_gv);
		holder.img_gv = (NoScrollGridView) convertView.findViewById(R.id.img_gv);
		holder.table = (MyTableText) convertView.findViewById(R.id.table);
		((BaseUi)context).settexttypeface(holder.comment,holder.praise,holder.tagicon,holder.ui_clientdetail_comment_didian,holder.ui_clientdetail_comment_phonetag);
		holder.ui_clientdetail_comment_topview= (LinearLayout) convertView.findViewById(R.id.ui_clientdetail_comment_topview);
		holder.line2=convertView.findViewById(R.id.line2);
		holder.voice_layout.setVisibility(View.GONE);
		convertView.setTag(holder);
		if(list.get(position).isIspraise()){
			holder.praise.setText(R.string.crm_praise_click);
		}else{
			holder.praise.setText(R.string.crm_praise);
		}
		// A non-empty tag code is mapped to a label through AppUtil.gettagmap, and the label is
		// mapped to a glyph through gettagid. If either lookup throws, the exception is swallowed,
		// so the row still shows the label but no icon.
		if(!list.get(position).getTag().equals("")){
			holder.taglayout.setVisibility(View.VISIBLE);
			holder.tagtext.setText(AppUtil.gettagmap().get(list.get(position).getTag()));
			try {
				String key=AppUtil.gettagmap().get(list.get(position).getTag());
				Log.e("Key-1",key+"<>"+AppUtil.gettagid((AppUtil.gettagmap().get(list.get(position).getTag()))));
				holder.tagicon.setText(AppUtil.gettagid(key));				
			} catch (Exception e) {
			}
		}else{
			holder.taglayout.setVisibility(View.GONE);
		}
		holder.commentsum.setText(" "+list.get(position).getCommentsum());
		holder.praisesum.setText(""+list.get(position).getPraisesum());
		// The author's name comes from the MapAllMembers singleton, keyed by the record's creator
		// id.
		holder.name.setText(MapAllMembers.getInstance().getApproverInfo(model.getCreatorId()).getName());
		// Visibility is reset to defaults here so that each branch below only has to turn on what
		// it needs.
		holder.line2.setVisibility(View.VISIBLE);
		holder.ui_clientdetail_comment_topview.setVisibility(View.VISIBLE);
		holder.table.setVisibility(View.GONE);
		holder.content.setVisibility(View.GONE);

		
		// Content containing either an opening or a closing table tag goes to MyTableText. For
		// example, "<table>...</table>" shows the table, and "call back later" shows the plain
		// content view.
		if (model.getContent().contains("<table>") || model.getContent().contains("</table>")) {
			holder.table.setVisibility(View.VISIBLE);
			Logger.v("联系人修改日志:%s", model.getContent());
			holder.table.setText(model.getContent());
		}else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(model.getContent());
		}
		// An address equal to the fixed placeholder text hides the whole address row and its
		// divider. Any other address is shown after the label, with two leading spaces.
		if(!"未知".equals(model.getAddress())){
			holder.ui_clientdetail_comment_phonetag.setText(R.string.didian);
			holder.ui_clientdetail_comment_didian.setText("  "+model.getAddress());
		}else{
			holder.line2.setVisibility(View.GONE);
			holder.ui_clientdetail_comment_topview.setVisibility(View.GONE);
		}
		// When AppUtil.mytime formats the record date to an empty string, the date from
		// AppUtil.getdate() is shown instead.
		if(AppUtil.mytime(model.getDate()).equals("")){
			holder.ui_clientdetail_comment_date.setText(AppUtil.getdate());
		}else{
			holder.ui_clientdetail_comment_date.setText(AppUtil.mytime(model.getDate()));
		}
		// A non-empty voice path replaces the content text with a fixed recording label and shows
		// the voice row. The duration comes from getTimeFromSec(voicetime), and the listener
		// receives the path, the activity and the icon view.
		if(model.getVoive().equals("")){
			holder.voice_layout.setVisibility(View.GONE);
		}else{
			holder.content.setText("录音");
			holder.voice_layout.setVisibility(View.VISIBLE);
			holder.voiceTime.setText(AppUtil.getTimeFromSec(model.getVoicetime()));
			
			holder.voice.setOnClickListener(new MyCrmVoiceListener(model.getVoive(),
					(Activity) context, holder.voice));
		}
		// Runs only while PraiseIsClick is true and closes it at once, so double taps send only
		// one request. The count is then moved against the current praised state: a praised record
		// with 5 drops to 4, an unpraised one rises to 6. The shown number changes only when the
		// adapter redraws.
		holder.praiselayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PraiseIsClick){
					PraiseIsClick=false;
					if(c!=null){
						c.myonclick(v.findViewById(R.id.ui_clientdetail_praise),position,list);
						if(list.get(position).isIspraise()){
							model.setPraisesum(list.get(position).getPraisesum()-1);
						}else{
							model.setPraisesum(list.get(position).getPraisesum()+1);
						}
					}
				}	
			}
		});
		//附件相关
		holder.file_gv.setVisibility(View.GONE);
		holder.img_gv.setVisibility(View.GONE);
		// Image attachments use adapter mode 0 and pass no view Info to the grid callback. They
		// have a grid of their own, so a record with files too shows both.
		if (model.getImgList().size()>0) {
			System.out.println(model.getImgJson());
			Crm_File_Adapter crmAd=new Crm_File_Adapter(context, model.getImgList(), 0);
			holder.img_gv.setAdapter(crmAd);
			holder.img_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (mInterface!=null) {
						mInterface.clickGridItem(model.getImgList().get(arg2).getName(), model.getImgList().get(arg2).getId(), null, model.getImgList(),arg2,0);
					}
				}
			});
			holder.img_gv.setVisibility(View.VISIBLE);
		}
		// File attachments use adapter mode 1. The click handler casts the tapped item view to
		// PhotoView to read its Info, so every item view of the mode-1 adapter must be a
		// PhotoView.
		if (model.getFileList().size()>0) {
			System.out.println(model.getImgJson());
			for (int i = 0; i < model.getFileList().size(); i++) {
				System.out.println("***"+model.getFileList().get(i).getName());
			}
			Crm_File_Adapter crmAd=new Crm_File_Adapter(context, model.getFileList(), 1);
			holder.file_gv.setAdapter(crmAd);
			holder.file_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int arg2, long arg3) {
					PhotoView p=(PhotoView)v;
					Info mInfo=p.getInfo();
					System.out.println("点击图片");
					if (mInterface!=null) {
						System.out.println("接口不空");
						mInterface.clickGridItem(model.getFileList().get(arg2).getName(), model.getFileList().get(arg2).getId(), mInfo, model.getFileList(),arg2,1);
					}else{
						System.out.println("接口null");
					}

				}
			});
			holder.file_gv.setVisibility(View.VISIBLE);
		}
		// The tapped record travels to RecordDetailes through the static field C.tempCr, not
		// through the intent. Only the position goes in the "n" extra.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				C.tempCr = model;
				Intent in = new Intent();
				in.putExtra("n", position);
				in.setClass(context, RecordDetailes.class);
				((BaseUi)context).startActivityForResult(in, REQUEST_RECORD_DETAILS);
			}
		});
		// The avatar URL comes from the same member lookup as the name, with a fallback drawable
		// shown while the image loads.
		holder.icon.loadImage(imageLoader, MapAllMembers.getInstance().getApproverInfo(model.getCreatorId()).getUrl(), R.drawable.address_list_down);
		return convertView;
	}
	
	/**
	 * Groups the row's views. It is stored as the row's tag, but getView inflates a new row each
	 * time and does not read the tag back.
	 */
	class Holder{
		LinearLayout taglayout;
		TextView tagicon;
		TextView tagtext;
		View line2;
		TextView comment;
		TextView name;
		ImageView voice;
		TextView voiceTime;
		LinearLayout voice_layout;
		TextView praise;
		TextView praisesum;
		TextView commentsum;
		TextView content;
		public TextView ui_clientdetail_comment_phonetag;
		TextView ui_clientdetail_comment_date;
		ExpandImageView icon;
		TextView ui_clientdetail_comment_didian;
		LinearLayout ui_clientdetail_comment_topview;
		LinearLayout praiselayout;
		NoScrollGridView file_gv;
		NoScrollGridView img_gv;
		MyTableText table;
	}
	/**
	 * Implemented by the host screen to send the praise request. The adapter has already closed
	 * PraiseIsClick before calling it, so the implementer must reopen the gate with
	 * setPraiseIsClick(true) or praiseFailed, or later praise taps are ignored.
	 */
	public interface clientdetailclick{
		/**
		 * 
		 * @param v   点了谁
		 * @param position   为第几个
		 * @param models   list
		 */
		void myonclick(View v,int position,List<ClientRecord> models);
	}
	@Override
	public void onClick(View v) {
	}
	/**
	 * 防止重复点赞
	 * @param is
	 */
	private boolean PraiseIsClick=true;
	/**
	 * Opens (true) or blocks (false) praise taps. The host should call it with true after a praise
	 * request completes successfully.
	 */
	public void setPraiseIsClick(boolean is){
		PraiseIsClick=is;
	}
	/**
	 * A praise request that got no answer or an unreadable one: the next tap is accepted and the user is told.
	 */
	public void praiseFailed(){
		// The gate is reopened before the toast is posted. runOnUiThread lets this method be
		// called from a network thread and still show the toast on the UI thread.
		PraiseIsClick=true;
		((BaseUi)context).runOnUiThread(new Runnable() {
			public void run() {
				((BaseUi)context).toast("失败");
			}
		});
	}
	
	/**
	 * Attaches or replaces the attachment grid callback, for adapters built with the
	 * three-argument constructor. Until it is set, image taps do nothing and file taps only log.
	 */
	public void setFileClickInterface(CrmFileGridInterface mInterface){
		this.mInterface=mInterface;
	}
}
