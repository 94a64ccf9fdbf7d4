/*
 * A titled attachment panel: inflating item_file supplies an icon, a title, a list of attachments
 * and an add button, and clicks on the add button go to the AttachInterface. Only the (Context,
 * String) constructor inflates the views and keeps the context and id. setAttachInterface must be
 * called before setData or showDownLoadBtn, because it creates the AttachAdapter that those
 * methods use.
 */
package com.eltavik.emaster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltavik.emaster.MyInterface.AttachInterface;
import com.eltavik.emaster.adapter.AttachAdapter;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AttachView extends LinearLayout implements View.OnClickListener{
	ArrayList<HashMap<String, String>> attachList;
	MaxItemListView attachListView;
	AttachAdapter attAdapter;	
	TextView attachTextView;	
	TextView addAttach;
	AttachInterface attInterface;
	RelativeLayout layout;
	String id;	
	TextView attach_icon;
	Context context;
	
	public AttachView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attachList=new ArrayList<HashMap<String,String>>();
	}
	public AttachView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		attachList=new ArrayList<HashMap<String,String>>();
	}
	
	public AttachView(Context context,String id) {
		super(context);
		attachList=new ArrayList<HashMap<String,String>>();		
		this.id=id;
		this.context=context;
		init(context);
	}    
	
	void init(Context context){
		// Inflated without a parent and then added, so the layout's root becomes a child of this
		// view.
		View view=LayoutInflater.from(context).inflate(R.layout.item_file, null);
		attach_icon=(TextView) view.findViewById(R.id.attach_icon);
		attach_icon.setTypeface(AppUtil.gettypeface(context));
		
		layout=(RelativeLayout) view.findViewById(R.id.attach_layout);
		attachTextView=(TextView) view.findViewById(R.id.attach_text);
		attachTextView.setTypeface(AppUtil.gettypeface(context));
		
		attachListView=(MaxItemListView) view.findViewById(R.id.attach_list);
		addAttach=(TextView) view.findViewById(R.id.attach_add);
		addAttach.setOnClickListener(this);
		addAttach.setTypeface(AppUtil.gettypeface(context));
		addView(view);
	}
	
	/**
	 * Replaces the list held here and hands it to the adapter; attAdapter is null until
	 * setAttachInterface has run.
	 */
	public void setData(ArrayList<HashMap<String, String>> attachList){
		this.attachList = attachList;
		attAdapter.setData(attachList);
	}
	
	public void setAttachInterface(AttachInterface attInterface){
		this.attInterface = attInterface;
		// The adapter is built from the current attachList and id; each call replaces the adapter
		// on the list view.
		this.attAdapter=new AttachAdapter(context,attachList,id,attInterface);
		attachListView.setAdapter(attAdapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attach_add:
			// Clicks made before an interface is set are ignored.
			if(attInterface!=null)
				attInterface.addAttach();
			break;

		default:
			break;
		}
	}
	/**
	 * 是否显示按钮
	 */
	public void showDownLoadBtn(boolean isShow){		
		attAdapter.showDownLoadBtn(isShow);
	}
	
	
	/**
	 * GONE also frees the space that the add row took in the layout.
	 */
	public void showAddBtn(boolean isshow){
		if(isshow)
			layout.setVisibility(View.VISIBLE);
		else
			layout.setVisibility(View.GONE);
	}
}
