/*
 * Shows one contact's detail screen. It loads the contact into the shared CrmModel map by id,
 * fills a follow-up record list, a tag picker and a contact list from the server, and lets the
 * user post new records with text, voice, uploaded images or files, a tag and a location. onResume
 * takes the contact id from the intent and either calls init directly or first fetches the contact
 * with getDataById, which then calls init on the UI thread. Background threads parse server JSON
 * and pass results to the UI thread through runOnUiThread or the handler, whose message 0 builds
 * the list adapters. Upload replies are collected in buffer, httpFilePath and the temp JSON
 * strings, and sendRecard then sendContent post them and reset that state; returns from the
 * dialer, SMS app or edit screen come back through onActivityResult.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.orhanobut.logger.Logger;
import com.eltavik.emaster.MyImgView.Info;
import com.eltavik.emaster.MyInterface.CrmFileGridInterface;
import com.eltavik.emaster.MyInterface.Crm_Attention_Interface;
import com.eltavik.emaster.MyInterface.LocationInterface;
import com.eltavik.emaster.MyInterface.UploadFileCallBack;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.adapter.Crm_addresslist_Adapter;
import com.eltavik.emaster.adapter.PhotoView_Adapter;
import com.eltavik.emaster.adapter.StringAdapter;
import com.eltavik.emaster.adapter.UiClientDetailslistAdapter;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.model.CrmModel;
import com.eltavik.emaster.model.Crm_address_model;
import com.eltavik.emaster.model.SmsContent;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.model.Tag;
import com.eltavik.emaster.model.TagModel;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.selecttupian.ui.LocalAlbum;
import com.eltavik.emaster.util.AfinalUploadFile;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.GetFileType;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.UploadFile;
import com.eltavik.emaster.voice.PressToSpeakListen;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one contact. It is both the click listener for its own views and the callback
 * target for the record adapter (myonclick) and the voice recorder (doneRecord).
 */
public class UiAddressDetails extends BaseUi implements View.OnClickListener,UiClientDetailslistAdapter.clientdetailclick,PressToSpeakListen.doneRecordListener{
	InputMethodManager imm;
	 PressToSpeakListen pressToSpeakListen;
	View mParent;		
	ViewPager mPhotoViewVP;
	RelativeLayout recording_container;			
	/**
	 * Records shown by cldetad. onResume and edit results clear it, initdata refills it on the UI
	 * thread, and sendContent inserts new posts at the front.
	 */
	List<ClientRecord>recordlist=new ArrayList<ClientRecord>();
	/**
	 * Contact list behind addressAd. Its contents are replaced, not appended to, on the UI thread
	 * before handler message 0 builds the adapter.
	 */
	List<Crm_address_model>addresslist=new ArrayList<Crm_address_model>();
	private ImageLoader imgloader;
	UiClientDetailslistAdapter cldetad;	
	 HttpClientUtil conn;
	 LinearLayout client_details_more_layout,client_details_address_layout,crm_file_layout;
	 TextView back,right,plus,more,message,phone,label,soundtext;
	 TextView Signtext1,Signtext2,crm_plus_file,recordtext1,recordtext2;
	 TextView moretext1,moretext2;
	 TextView crm_icon_Record,crm_icon_Opportunity,crm_icon_address,crm_icon_more;
	 FinalBitmap finbm;
	 PullToRefreshListView addresslistview;
	 private TextView usernametext;
	 TextView clientdetails_title,addresstext1,addresstext2, clientdetails_trace,crm_attention;
	 EditText editmessage;
	 /**
	  * Set while a record post is in flight so sendContent drops repeat calls. It is cleared on
	  * every reply or failure path.
	  */
	 private boolean isSending;
	 /**
	  * True while an edit-triggered reload runs. onResume returns early while it is set, so the
	  * reload is not started twice.
	  */
	 private boolean isLoading;
	 private CharSequence username;
	 LinearLayout tagview;
	 Info mInfo;
	 ListView listview, taglistview ,listviewcontract ;	
	 LinearLayout clientrecordlayout,clientrecordbutton_layout,clientSignlayout;
	 RelativeLayout clientlayout;
	 private View detailiconlayout;
	 GridView gv;
	 ExpandImageView icon;
	 ImageView getimg,getfile,takephoto;
	 Crm_addresslist_Adapter addressAd;
	 SmsContent sms;
	 PopupWindow p;
	 /**
	  * Zoom-in from the centre for the photo viewer overlay. Its duration is set in init.
	  */
	 Animation in = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	 /**
	  * Zoom-out for closing the photo viewer. The listener added in init hides mParent when the
	  * animation ends.
	  */
	 Animation out = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	 String filePath="";
	 private String phoneNumber;
	 private String iconurl;
	 /**
	  * Uploaded image data waiting to be posted, one "Name|Path|Thumb|^" group per image.
	  * sendContent swaps in a new buffer once the post returns.
	  */
	 private StringBuffer buffer = new StringBuffer();
	 /**
	  * Uploaded file data waiting to be posted, as "Name|Path|Size" appended for each file with no
	  * separator between files.
	  */
	 StringBuffer httpFilePath=new StringBuffer();
     /**
      * JSON arrays of the upload replies. sendfile fills them, and sendContent copies them into
      * the local record it adds after a successful post, then empties them.
      */
     String tempImgjdon="",tempFilejdon="";
     String tempMessage="";
     /**
      * Key of this contact in the CrmModel map. Most methods look the model up again through it
      * rather than keeping a reference.
      */
     private String id;
     private Crm_address_model model;
     /**
      * Raw id taken from the intent in onResume, from the "id" extra or else the "_id" extra. It
      * is also passed on to the edit screen.
      */
     private String _id;
     int  index;
     /**
      * Only sets the layout. Views are looked up later in initview, because init runs from
      * onResume or after getDataById finishes.
      */
     @Override
     public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_clientdetails);		
	}	
     /**
      * relid is the contact id used as the record owner in all record and profile requests. init
      * sets it from the model.
      */
     String relid="",rezhuangtai="",rezhuangtaiid="",kw="";
 	 int page=0;
 	 String tagid="";
 	 String kind="1",addresskw="", addresstagids="",addresssort="";
 	 /**
 	  * page 0 with size "100000000" asks the server for everything in one page, so paging never
 	  * comes into play here.
 	  */
 	 int addresspage=0;
 	 /**
 	  * Collects the JSON replies of one sendfile batch. sendfile creates it anew for each batch
 	  * and sets it to null once the batch is done.
 	  */
 	 JSONArray jsonarr;
 	 String size="100000000";
 	 /**
 	  * Record tags shown in the tag picker. initdata replaces its contents, and the call and SMS
 	  * handlers search it by name.
 	  */
 	 List<StringModel>taglist=new ArrayList<StringModel>();
     /**
      * Fetches a contact the map does not hold yet, builds a Crm_address_model from the reply's
      * top-level fields and its Link object, stores it in CrmModel under its Id, and then calls
      * init on the UI thread.
      */
     void getDataById(final String id)
     {
     	new Thread(new Runnable() {
     		
     		@Override
     		public void run() {
     			try {
     				// The id is appended straight to the address endpoint, so an id "42" requests
     				// C.api.getaddress + "42".
     				conn = new HttpClientUtil(C.api.getaddress+id);
     				String userjson=conn.get();
     				// A null reply means the request itself failed, and the handler shows the
     				// network error through what -1.
     				if(userjson==null){
     					handler.sendEmptyMessage(-1);
     				}else{
     					JSONObject json=new JSONObject(userjson);
     					// When Flag is false the server's Content text is sent to the handler as
     					// what -3 and shown as a toast.
     					if(!json.getBoolean("Flag")){
     						Message m=new Message();
     						Bundle b=new Bundle();
     						b.putString("data", json.getString("Content"));
     						m.setData(b);
     						m.what=-3;
     						handler.sendMessage(m);
     					}
     					JSONObject jsonContent=json.getJSONObject("Content");
     				Crm_address_model model=new Crm_address_model(jsonContent.getString("Id"),
     						jsonContent.getString("Name"),
     						jsonContent.getString("EnName"),
     						jsonContent.getString("Job"),
     						jsonContent.getString("Com"),
     						jsonContent.getString("Avatar"),
     						jsonContent.getJSONObject("Link").getString("Tel"),
     						jsonContent.getJSONObject("Link").getString("Mobile"),
     						jsonContent.getJSONObject("Link").getString("Email"),
     						jsonContent.getJSONObject("Link").getString("Weixin"),
     				 jsonContent.getJSONObject("Link").getString("Weibo"),
     				 jsonContent.getJSONObject("Link").getString("Qq"));
     		    //将联系人model添加到CrmModel的集合中
     				CrmModel.getmodel().getmap().put(model.getId(), model);
     				runOnUiThread(new Runnable() {
     					@Override
     					public void run() {
     						Logger.v("getDataById调用init");
     						init();
     										
 				     	}
 		 	    });
    
     				}
     			} catch (Exception e) {
     				// Any parse or network exception ends up as the generic parse error (what -2).
     				handler.sendEmptyMessage(-2);
     			}
     		}
     	}).start();
     }
     /**
      * While the photo viewer overlay is open, back closes it with the out animation instead of
      * leaving the screen.
      */
     @Override
     public void onBackPressed() {
    	 // mParent stays null until init has run, so an early back press simply finishes the
    	 // activity.
    	 if (mParent == null) {
 			super.onBackPressed();
 			return;
 		}
 		if (mParent.getVisibility() == View.VISIBLE) {
 			mParent.startAnimation(out);

 		} else {
 			super.onBackPressed();
 		}
    	
     }
	 /**
	  * Sets up the photo viewer, reads relid and username from the cached model, finds the views,
	  * starts the data load and wires the list clicks. It runs again on every onResume that finds
	  * an "id" extra.
	  */
	 void init(){
		

		in.setDuration(300);
		out.setDuration(300);

		// Hiding happens only when the zoom-out ends, so the overlay stays visible while it
		// animates away.
		out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mParent.setVisibility(View.GONE);
			}
		});	
		 mParent=findViewById(R.id.parent);
	   	 mPhotoViewVP = (ViewPager) findViewById(R.id.photoView_pager);
		imgloader=ImageLoaderFactory.create(this);
		// This cast assumes the map already holds a Crm_address_model for id, which onResume or
		// getDataById makes sure of before calling init.
		relid= ((Crm_address_model) CrmModel.getmodel().getmap().get(id)).getId();
		username=((Crm_address_model) CrmModel.getmodel().getmap().get(id)).getName();
		
			// initview must come first: initdata and the listeners below use views that initview
			// looks up.
			initview();		
			initdata();
			
			editmessage.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			// The tag picker lists tags without dividers. A tap stores the tag id in tagid for the
			// next post and closes the picker.
			taglistview.setDividerHeight(0);
			// The adapter shares taglist with initdata(), which refills it on the UI thread.
			taglistview.setAdapter(new StringAdapter(taglist, this)); 
		       taglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						// tagid stays set after the post and is reused by later records until
						// another tag is picked, or until a call or SMS record overwrites it.
						tagid= taglist.get(arg2).getId();
				        tagview.setVisibility(View.GONE);
								
					}
				});	  
			 // Opens the tapped record in RecordDetailes. The record is passed as a Serializable
			 // inside a nested bundle under "b", with its position under "n".
			 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent in=new Intent();
					Bundle b=new Bundle();
					// The request code 0 stays apart from the edit, file, album and camera codes
					// (5, 6, 7 and 8) of onActivityResult.
					b.putSerializable("s", recordlist.get(position));
					in.putExtra("n", position);
				    in.putExtra("b",b);
					in.setClass(UiAddressDetails.this, RecordDetailes.class);
					startActivityForResult(in, 0);
				}
			});
	} 
	     /**
	      * Starts the profile fetch (getdata) and then, on one background thread, loads in order
	      * the records, the record tags, the first client tag group and the contact list. Each
	      * stage hands its results to the UI thread, and the contact stage ends with handler
	      * message 0.
	      */
	     void initdata()
	     {
			// The load bar is hidden by the handler, which every path of the thread below reaches
			// through sendEmptyMessage.
			showLoadBar();
			getdata();
			//从网络获取跟进记录、标签和联系人列表
	     	new Thread(new Runnable() {	     		
	 			@Override
	 			public void run() {
                     try {              			
    					// Requests all records for relid with an empty keyword, using the page and
    					// size fields.
    					HttpClientUtil conn=new HttpClientUtil(C.api.getclientRecord+"relid="+relid+"&kw=&size="+size+"&page="+page);
                        String content=conn.get();
                        // A null reply skips every later stage and jumps to the network error at
                        // the else branch below.
                        if(content!=null){
                        	JSONObject json=new JSONObject(content);
                        	if(json.getBoolean("Flag")){
                        		final JSONObject jsoncontent=json.getJSONObject("Content");
                        		
                                final JSONArray temparr=jsoncontent.getJSONArray("List");
                        		

                				runOnUiThread(new Runnable() {
                					
                					@Override
                					public void run() {
                                        // The record counter shows the length of this reply's
                                        // list, so 7 records from the server show "7".
                                        recordtext1.setText(temparr.length()+"");
   							     	}
                   		 	    });
                        		
                        		// Records are parsed into a local list and added to recordlist on
                        		// the UI thread, so the adapter never sees a list that is half
                        		// built.
                        		final List<ClientRecord> newrecords=new ArrayList<ClientRecord>();
                        		for(int i=0;i<temparr.length();i++){
                        			JSONObject temp=temparr.getJSONObject(i);
                        			// Only the first tag of a record is kept. A record with no
                        			// tags gets an empty tagid.
                        			JSONArray ids=temp.getJSONArray("Tags");
									String tagid="";
									if(ids.length()>0){
										tagid=ids.getJSONObject(0).getString("Id");
									}else{
										tagid="";
									}                        			
                        			ClientRecord cr=new ClientRecord(temp.getString("Id"), temp.getString("Date"), temp.getJSONObject("Location").getString("Address"), 
                        					temp.getJSONObject("Voice").getString("Path"), temp.getJSONObject("Voice").getString("Timer"), temp.getBoolean("IsTop"),
                        					temp.getString("Text"), temp.getJSONObject("Count").getInt("Reply"), temp.getJSONObject("Count").getInt("Top"),"------", tagid,temp.getString("CreatorId"));
                        			// The raw Imgs and Files JSON strings are kept on the record
                        			// for the adapter's file grid.
                        			cr.setImgJson(temp.getString("Imgs"));
                        			cr.setFileJson(temp.getString("Files"));
                                    cr.setDevice(temp.getJSONObject("Device").getString("Mode"));
                                    JSONArray jin=temp.getJSONArray("Imgs");
                                    
                        			newrecords.add(cr);
                        			
                        					
                        					}
                        		// Records are appended, not replaced. Callers clear recordlist
                        		// before calling initdata so the records are not shown twice.
                        		runOnUiThread(new Runnable() {
                        			@Override
                        			public void run() {
                        				recordlist.addAll(newrecords);
                        				if(cldetad!=null){
                        					cldetad.notifyDataSetChanged();
                        				}
                        			}
                        		});
                        		Logger.v("客户详情数据：%s",recordlist);
                        		isLoading = false;
                        	}
                			
                			// Record tags are fetched even when the record request returned Flag
                			// false.
                			conn=new HttpClientUtil(C.api.Recordtag);
                			String contetn=conn.get();
                			 JSONObject j=new JSONObject(contetn);
                			 if(j.getBoolean("Flag")){
                				 JSONObject jj=j.getJSONObject("Content");
                				 JSONArray item=jj.getJSONArray("Items");

                				 // Each tag is added both to taglist for the picker and to the
                				 // app-wide map in AppUtil. Running this again replaces the
                				 // contents of taglist on the UI thread.
                				 final List<StringModel> newtags=new ArrayList<StringModel>();
                				 for(int i=0;i <item.length();i++){
                					 newtags.add(new StringModel(item.getJSONObject(i).getString("Id"), item.getJSONObject(i).getString("Name")));
                	           AppUtil.settagmap(item.getJSONObject(i).getString("Id"), item.getJSONObject(i).getString("Name"));
                				 }
                				 runOnUiThread(new Runnable() {
                					 @Override
                					 public void run() {
                						 taglist.clear();
                						 taglist.addAll(newtags);
                						 taglistview.setAdapter(new StringAdapter(taglist, UiAddressDetails.this));
                					 }
                				 });
                			 }

      
                			  // Client tags of type 1. Only the first group in Content is read,
                			  // and Tag.list is filled only while it is still empty, so it is
                			  // loaded once for the whole app.
                			  conn=new HttpClientUtil(C.api.gettag+"type=1&kw="+"");
            	                String contenttag=conn.get();
            	                if(contenttag!=null){
            	                	JSONObject tagjson=new JSONObject(contenttag);
            	                	if(tagjson.getBoolean("Flag")){
            	                		JSONArray jsonarray=tagjson.getJSONArray("Content");
            	                		for(int i=0;i <1;i++){
            	                			JSONObject tagj=jsonarray.getJSONObject(i);
            	                        TagModel tag=new TagModel();
            	                		   tag.setId(tagj.getString("Id"));
            	                		   tag.setName(tagj.getString("Name"));
            	                		List<StringModel>templist=new ArrayList<StringModel>();
            	                         JSONArray ja=tagj.getJSONArray("Items");
            	                         for(int k=0;k<ja.length();k++){
            	                        	 templist.add(new StringModel(ja.getJSONObject(k).getString("Id"), ja.getJSONObject(k).getString("Name")));
            	                         }
             	                        if(Tag.list.size()==0){
            	                        Tag.list.addAll(templist);
            	                        }
            	                			}
            	                		}
            	                	}             			
                			  
                			  // The contact list uses kind "1", sort 1 and an empty keyword. A
                			  // null reply or Flag false ends the thread with what -1 or -2.
                			  conn=new HttpClientUtil(C.api.crmaddreslist+"kind="+kind+"&sort=1&kw=&size="+size+"&page="+page);
              				  String addresscontent=conn.get();
              				  if(addresscontent==null){
          						handler.sendEmptyMessage(-1);
          						return;
          					}
              				JSONObject addressjson=new JSONObject(addresscontent);
          					if(!addressjson.getBoolean("Flag")){
          						handler.sendEmptyMessage(-2);
          						return;
          					}else{
								 JSONObject jsoncontent=addressjson.getJSONObject("Content");
	                             JSONArray addressarray=jsoncontent.getJSONArray("List");
	                             final List<Crm_address_model> newaddresses=new ArrayList<Crm_address_model>();
	                             for(int i=0;i<addressarray.length();i++){
		                              JSONObject temp=addressarray.getJSONObject(i);
	                                  newaddresses.add(new Crm_address_model(temp.getString("Id"), temp.getString("Name"), 
		                            		  temp.getString("EnName"), temp.getString("Job"), temp.getString("Com"), temp.getString("Avatar"), 
		                            		  temp.getJSONObject("Link").getString("Tel"), temp.getJSONObject("Link").getString("Mobile"),
		                            		  temp.getJSONObject("Link").getString("Email"), temp.getJSONObject("Link").getString("Weixin"),
		                            		  temp.getJSONObject("Link").getString("Weibo"),temp.getJSONObject("Link").getString("Qq")));  
                                 }
	                            
                                  // This runnable is queued before handler message 0, and both go
                                  // to the main looper in order, so addresslist is filled before
                                  // case 0 builds the adapter.
                                  runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          addresslist.clear();
                                          addresslist.addAll(newaddresses);
                                      }
                                  });
                                  handler.sendEmptyMessage(0);
          					}
                        }else{
                        	handler.sendEmptyMessage(-1);
                        }
                     } catch (JSONException e) {
                  		isLoading = false;
      					handler.sendEmptyMessage(-2);
					e.printStackTrace();
          			} catch (Exception e) {
          				isLoading = false;
          				handler.sendEmptyMessage(-1);
          			}
         			// Also reached after the early returns in the contact stage' error paths? No:
         			// those return before this line, but it is reached on normal completion and
         			// after the catch blocks.
         			isLoading = false;
	 			}
	 		}).start();
	     }

         /**
          * Looks up and configures the views, sets icon-font typefaces and texts, and wires the
          * click, editor and push-to-talk listeners. The follow button's label comes from the
          * model's follow state: 0 or 1, with any other value leaving the text unchanged.
          */
         void initview(){
        	 findViewById(R.id.crm_attention_layout).setVisibility(View.GONE);
         	 crm_attention=(TextView) findViewById(R.id.crm_attention);
         	 crm_attention.setOnClickListener(this);
	              switch (((Crm_address_model) CrmModel.getmodel().getmap().get(id)).getIsFollow()) {
				case 0:
					crm_attention.setText("+关注");
					break;
				case 1:
					crm_attention.setText("+已关注");
					break;
				}
			 crm_file_layout=(LinearLayout) findViewById(R.id.crm_files_layout);
    	     crm_plus_file=  (TextView) findViewById(R.id.crm_plus_file);
    	     crm_plus_file.setTypeface(gettypeface());
    	     crm_plus_file.setOnClickListener(this);
    	     getimg=(ImageView) findViewById(R.id.getimg);
    	     getfile=(ImageView) findViewById(R.id.getfile);
    	     takephoto=(ImageView) findViewById(R.id.takephone);
    	     getfile.setOnClickListener(this);
    	     getimg.setOnClickListener(this);
    	     takephoto.setOnClickListener(this);
    	     findViewById(R.id.clientdetails_tracelayout).setOnClickListener(this);
    	     ((TextView) findViewById(R.id.clientdetails_trace_icon)).setTypeface(gettypeface());
        	 clientrecordbutton_layout=(LinearLayout) findViewById(R.id.clientrecordbutton_layout);
        	 clientrecordbutton_layout.setVisibility(View.GONE);
        	 listview=(ListView) findViewById(R.id.uiclientdetailslist);
        	 tagview=(LinearLayout) findViewById(R.id.tagview);
        	 taglistview=(ListView) findViewById(R.id.taglist);
        	 detailiconlayout=(FrameLayout) findViewById(R.id.detailiconlayout);
        	 detailiconlayout.setVisibility(View.VISIBLE);
        	 back=(TextView) findViewById(R.id.UiClientDetailslist_back);
        	 listview=(ListView) findViewById(R.id.uiclientdetailslist);
        	 clientrecordlayout=(LinearLayout) findViewById(R.id.clientrecordlayout);
        	 clientSignlayout=(LinearLayout) findViewById(R.id.clientSignlayout);
        	 Signtext1=(TextView) findViewById(R.id.Signtext1);
        	 Signtext2=(TextView) findViewById(R.id.Signtext2);
        	 right=(TextView) findViewById(R.id.clientdetails_right);
        	 usernametext=(TextView) findViewById(R.id.thisusername);
        	 icon=(ExpandImageView) findViewById(R.id.detailicon);
         	 usernametext.setText(username);
         	 // Pull-down loading is turned off and loading on scroll is turned on. The handler
         	 // resets both refresh states after each load.
         	 addresslistview=(PullToRefreshListView) findViewById(R.id.uiclientdetaiconaddressslist);
         	 addresslistview.setPullLoadEnabled(false);
         	 addresslistview.setScrollLoadEnabled(true);
         	 clientdetails_trace=(TextView) findViewById(R.id.clientdetails_trace);
         	 // Appends a string resource to the trace label's existing text, so calling initview
         	 // again appends it once more.
         	 clientdetails_trace.append(getResources().getString(R.string.crm_down));
         	 findViewById(R.id.clientdetails_tracelayout).setVisibility(View.GONE);
         	 recordtext1=(TextView) findViewById(R.id.recordtext1);
         	 recordtext2=(TextView) findViewById(R.id.recordtext2);
         	 addresstext1=(TextView) findViewById(R.id.clientdetails_address_text1);
         	 addresstext2=(TextView) findViewById(R.id.clientdetails_address_text2);
        	 crm_icon_Record=(TextView) findViewById(R.id.clientdetails_Record);
        	 client_details_address_layout=(LinearLayout) findViewById(R.id.clientaddresslayout);
        	 crm_icon_Opportunity=(TextView) findViewById(R.id.clientdetails_Opportunity);
        	 crm_icon_address=(TextView) findViewById(R.id.clientdetails_address);
        	 crm_icon_more=(TextView) findViewById(R.id.clientdetails_ff);
        	 clientlayout=(RelativeLayout) findViewById(R.id.clientlayout);
        	 more=(TextView) findViewById(R.id.UiClientDetailslist_more);
        	 more.setOnClickListener(this);
        	 more.setText(R.string.crm_mune);
        	 more.setVisibility(View.GONE);
         	 message=(TextView) findViewById(R.id.UiClientDetailslist_message);
         	 message.setOnClickListener(this);
         	 message.setVisibility(View.VISIBLE);
        	 phone=(TextView) findViewById(R.id.UiClientDetailslist_phone);
        	 phone.setOnClickListener(this);
        	 phone.setVisibility(View.VISIBLE);
        	 clientlayout.setOnClickListener(this);
        	 editmessage=(EditText)  findViewById(R.id.editmessage);
        	 label=(TextView)  findViewById(R.id.crm_label);         	
        	 plus=(TextView)  findViewById(R.id.crm_plus);
        	 plus.setText(R.string.keyborad);
        	 plus.setTypeface(AppUtil.gettypeface(this));	
        	 soundtext = (TextView) findViewById(R.id.soundtext);
        	
        	// The keyboard action posts the typed text as a record. Empty text shows a prompt and
        	// returns false, so the editor action is not consumed.
        	editmessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
  				@Override
  				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
  					boolean z=false;	
  						if(editmessage.getText().toString().equals("")){
  							toast("请填写内容");
  				            z=false;
  					}else{
  						showLoadBar();
  						 sendRecard();
  			             System.out.println("发送");
  			             z=true;
  					}
  					return z;
  				}
  				}); 
        	// The empty click listener makes the recording overlay clickable, so taps on it do not
        	// reach the views behind it.
        	recording_container = (RelativeLayout) this.findViewById(R.id.recording_container);
    		recording_container.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				}
  			});
    		
    		// PressToSpeakListen drives recording while soundtext is held and reports the finished
    		// file to doneRecord through this activity.
    		pressToSpeakListen=new PressToSpeakListen(this,plus,(TextView)findViewById(R.id.recording_hint),(ImageView)findViewById(R.id.mic_image),recording_container);
  			soundtext.setOnTouchListener(pressToSpeakListen);
  			pressToSpeakListen.setDoneRecordListener(this);
 

        	 label.setText(R.string.crm_Label);
        	 label.setTypeface(AppUtil.gettypeface(this));
        	 label.setOnClickListener(this);
        	 plus.setOnClickListener(this);
        	 client_details_address_layout.setOnClickListener(this);
        	 crm_icon_more.setText(R.string.crm_Product);
        	 crm_icon_Record.setText(R.string.crm_Record); 
        	 crm_icon_Opportunity.setText(R.string.crm_Opportunity); 
        	 crm_icon_address.setText(R.string.crm_address); 
        	 
        	 crm_icon_Record.setTypeface(AppUtil.gettypeface(this));
        	 crm_icon_address.setTypeface(AppUtil.gettypeface(this));
        	 crm_icon_Opportunity.setTypeface(AppUtil.gettypeface(this));
        	 crm_icon_more.setTypeface(AppUtil.gettypeface(this));
        	 back.setText(R.string.back);
        	 clientdetails_title=(TextView) findViewById(R.id.clientdetails_title);
        	 clientdetails_title.setText("联系人详情");
        	 client_details_more_layout=(LinearLayout) findViewById(R.id.client_details_more_layout);
        	 moretext1=(TextView) findViewById(R.id.client_details_more_text1);
        	 moretext2=(TextView) findViewById(R.id.client_details_more_text2);
        	 client_details_more_layout.setOnClickListener(this);
        	 clientdetails_title.setOnClickListener(this);
        	 clientSignlayout.setOnClickListener(this);
        	 clientrecordlayout.setOnClickListener(this);
			 back.setOnClickListener(this);
        	 // The icon font is applied to the header buttons after their texts are set.
        	 settexttypeface(back,more,right, clientdetails_trace,message,phone);
        	 
 
         }

         
 

         
         @Override
 		public void onClick(View v) {
 			switch (v.getId()) {
 			case R.id.takephone:
 			    // Any earlier camera file is deleted first, so when the camera returns (request 8)
 			    // the file exists only if a new photo was saved.
 			    File f = new File(Environment.getExternalStorageDirectory()+"/superspace.jpg");
 			    if (f.exists()) {
 			        f.delete();
 			    }
 			    Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  

 			    String state = Environment.getExternalStorageState();  
 			    // Capture needs external storage, because the photo is written to a fixed file
 			    // there through EXTRA_OUTPUT.
 			    if (state.equals(Environment.MEDIA_MOUNTED)) {  
 			        intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "superspace.jpg")));  
 			        startActivityForResult(intent_photo, 8);  
 			    } else{ 
 			        Toast.makeText(this, "sd不存在", Toast.LENGTH_SHORT).show();  
 			    } 
 				break;
 				
 			case  R.id.getimg:
 				Intent intent1 = new Intent(this,LocalAlbum.class);  
 		        // The album picker returns on request 7, and sendfile(0) then uploads the paths
 		        // held in C.selectList.
 		        startActivityForResult(intent1, 7); 
 				break;
 			case R.id.editmessage:
 				crm_file_layout.setVisibility(View.GONE);
 				
 				break;
 			case R.id.UiClientDetailslist_back:
				finish();
				break;
			case R.id.UiClientDetailslist_message:
				try{
						
						// org.json returns the text "null" for a JSON null, so that string counts
						// as no number, just like null or an empty string.
						if(phoneNumber==null||phoneNumber.equals("null")||phoneNumber.equals("")){
							toast("电话号码不存在，无法发送");
							return;
						}else{
							// Remembers the newest SMS body before the SMS app opens. On return
							// (20004) a different newest body counts as a newly sent message.
							tempMessage=	sms.getSmsInfo().get(0).getSmsbody();

							Intent intent = new Intent();
							// 系统默认的action，用来打开默认的短信息应用程序。
							intent.setAction(Intent.ACTION_SENDTO);
							// 传递联系人的手机号码
							
							intent.setData(Uri.parse("smsto:" + phoneNumber));
							// Request codes 20004 (SMS) and 20003 (dial) make onActivityResult log
							// the contact attempt as a record.
							startActivityForResult(intent,20004);
						
						}
					}catch(Exception e){
						toast("信息无法发送");
					}
				break;
			case R.id.UiClientDetailslist_phone:
        	  try{
        		  Log.e("phoneNumber",""+phoneNumber);
        		  if(phoneNumber==null||phoneNumber.equals("null")||phoneNumber.equals("")){
        			  toast("电话号码不存在，无法拨打");
        			  return;
        		  }else{
        			  Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
        			  startActivityForResult(intent,20003);
        		  }
        	  }catch(Exception e){
        		  Log.e("phoneNumber-EXP",""+e.getMessage());
        		  toast(e.getMessage()+"电话无法拨打");
        	  }
			break;
			 case R.id.clientlayout:
				 // Opens the edit screen with this contact's ids and the model field. Result code
				 // 5 on request 5 triggers a full reload.
				 Intent in=new Intent();
					in.putExtra("id", _id);
					in.putExtra("index", index);
					Bundle b=new Bundle();
					b.putSerializable("model", model);
					in.putExtras(b);
					in.setClass(this, UiNewAddress.class);
					startActivityForResult(in, 5);
				break;
				case R.id.crm_attention:
							     showLoadBar();
								 ((Crm_address_model) CrmModel.getmodel().getmap().get(id)).setAttention(uiHandler,new Crm_Attention_Interface() {									
									@Override
									public void reSult(Boolean Flag, String result,int isfllow) {
										System.out.println(result);
										switch (isfllow) {
										case 0:
											crm_attention.setText("+关注");
											break;
										case 1:
											crm_attention.setText("+已关注");
											break;								
										}
										hideLoadBar();
									}
								});
				 break;
 			case R.id.crm_label:
 				if(tagview.getVisibility()==View.VISIBLE){
 					tagview.setVisibility(View.GONE);
 				}else{
 					tagview.setVisibility(View.VISIBLE);
 				}
 				break;
 			case  R.id.crm_plus_file:
 				// The keyboard is hidden before the attachment panel is toggled, so the panel is
 				// not covered.
 				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
 				if(crm_file_layout.getVisibility()==View.VISIBLE){
 					crm_file_layout.setVisibility(View.GONE);
 				}else{
 					crm_file_layout.setVisibility(View.VISIBLE);
 				}
 				break;
 			case R.id.crm_plus:
 				crm_file_layout.setVisibility(View.GONE);
 				// Switches between voice mode (hold-to-talk text) and keyboard mode (editmessage),
 				// closes the attachment panel, and sets the toggle icon to the other mode.
 				if(soundtext.getVisibility()==View.VISIBLE){ 	
 					soundtext.setVisibility(View.GONE);
 					editmessage.setVisibility(View.VISIBLE);
 					editmessage.setFocusable(true);
 					editmessage.requestFocus();
 					plus.setText(R.string.recorddown);
 					
 			        if(editmessage.getVisibility()==View.VISIBLE){
 			        	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
 			        	}else{imm.hideSoftInputFromWindow(v.getWindowToken(), 0);}
 				}else{
 					soundtext.setVisibility(View.VISIBLE);
 					editmessage.setVisibility(View.GONE);
 					plus.setText(R.string.keyborad);
 					 if(editmessage.getVisibility()==View.VISIBLE){
 				        	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
 				        	}else{imm.hideSoftInputFromWindow(v.getWindowToken(), 0);}
 					
 				}
 				
 				break;
 			case R.id.getfile:
 				Intent fileIntent = new Intent(this,UiExplorerFile.class);    
 				// The file explorer starts at /sdcard with any MIME type and returns on request 6.
 				fileIntent.setDataAndType(Uri.fromFile(new File("/sdcard")),"*/*");
 		        startActivityForResult(fileIntent, 6); 
 				break;
 			}
 			// With the records list shown the input bar is visible; otherwise the bar and the
 			// attachment panel are both hidden.
 			if(listview.getVisibility()==View.VISIBLE){
 				findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
 				}else{findViewById(R.id.edit_layout).setVisibility(View.GONE); findViewById(R.id.crm_files_layout).setVisibility(View.GONE);}
 			
 		}

		/**
		 * Uploads the files in C.selectList. type 0 treats them as images and fills buffer; type 1
		 * treats them as files and fills httpFilePath. The record is posted once the uploader
		 * reports completion.
		 */
		void sendfile(final int type){
			tempImgjdon="";
			tempFilejdon="";
			// A new array for this batch. Each per-file reply is added to it, and it becomes the
			// temp JSON string once the batch is done.
			jsonarr=new JSONArray();
 			List<File>list=new ArrayList<File>();
 		    // The paths are copied and the shared selection cleared right away, so selections made
 		    // later start a new batch.
 		    for (String s :C.selectList) {
 				list.add(new File(s));
			}
 		   C.selectList.clear();
 			// An empty selection, such as a cancelled picker, uploads nothing and posts nothing.
 			if(list.size()!=0){
 				showLoadBar();
 				// Images and files both go to the same upload endpoint for the current user, with
 				// thumbnail sizes of at most 500 by 500.
 				AfinalUploadFile.startUploadFiles(C.api.crmUploadImg+C.userId+"?isthumb=1&width=500&height=500", list, new UploadFileCallBack() {	
 					@Override
 					public void uploaded(String result) {
 						// The result "0" marks the end of the batch. Any other result is the JSON
 						// reply for one uploaded file.
 						if("0".equals(result)){
 							hideLoadBar();
 							sendRecard();
 							// tempImgjdon and tempFilejdon are read only when the post's reply is
 							// handled, so setting them right after sendRecard still gets them onto
 							// the local record.
 							if(type==0){
 								tempImgjdon=jsonarr.toString();
 								}
 							if(type==1){
 								tempFilejdon=jsonarr.toString();	
 								}
 							jsonarr=null;
 						}else{
 							log("shangchuan ", result);
							try {
								JSONObject  json=new JSONObject(result);
 								// For an image reply with Name "a.jpg", Path "p" and Thumb "t",
 								// buffer gains "a.jpg|p|t|^".
 								switch (type) {
								case 0:
									buffer.append(json.getString("Name")+"|");
									buffer.append(json.getString("Path")+"|");
									buffer.append(json.getString("Thumb")+"|");
									buffer.append("^");
 									jsonarr.put(new JSONObject(result));
									break;
								case 1:
									// For a file reply with Name "f", Path "p" and Size "9",
									// httpFilePath gains "f|p|9".
									httpFilePath.append(json.getString("Name")+"|");
									httpFilePath.append(json.getString("Path")+"|");
									httpFilePath.append(json.getString("Size"));
									jsonarr.put(new JSONObject(result));
									break;
								}
							} catch (JSONException e) {
							    toast("提交失败");
								e.printStackTrace();
							}
		
 						
 						}
 						}
 					   @Override
 						public void uploadError(String result) {
 						   toast("提交失败");
 						   hideLoadBar();
 						}
 				});
 	
 			}
 			}
 		
		@Override
		public void myonclick(final View v,final int n,List<ClientRecord> list) {
			View view=null;
			// Only visible rows have child views. Position n is turned into a child index, so with
			// rows 3 to 9 visible, n = 5 is child 2.
			int firstVisiblePosition = listview.getFirstVisiblePosition();
			int lastVisiblePosition = listview.getLastVisiblePosition();
				if(n >= firstVisiblePosition && n <= lastVisiblePosition){			
			    view=listview.getChildAt(n - firstVisiblePosition);
				}
			//获取显示点赞数的组件
			final TextView tt=(TextView) view.findViewById(R.id.ui_clientdetail_praisecum);
						switch (v.getId()) {
						case R.id.ui_clientdetail_praise:
							// A praised record sends istop=0 (unlike) and a record that is not
							// praised sends istop=1 (like). Both send the value in the URL and in
							// the body.
							if(list.get(n).isIspraise()== true){
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											conn=new HttpClientUtil(C.api.top+list.get(n).getId()+"?istop=0");
											Map<String,Object>map=new HashMap<String, Object>();
											map.put("istop", 0);
											String content=conn.post(map);
											if(content!=null){	
												JSONObject json=new JSONObject(content);
												if(json.getBoolean("Flag")){
													runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															((TextView)v).setText(R.string.crm_praise);
															toast("成功");
															// The count is read back from the view text, so "4"
															// becomes "3" here, and "3" becomes "4" in the like
															// branch.
															tt.setText(""+(Integer.parseInt(tt.getText().toString())-1));
															list.get(n).setIspraise(false);													
														}
													}) ;									
													}else{
														runOnUiThread(new Runnable() {														
															@Override
															public void run() {
																toast("失败");
															}
														});	
													}
												// Any reply clears the adapter's praise click state,
												// even Flag false; a null reply or bad JSON calls
												// praiseFailed instead.
												cldetad.setPraiseIsClick(true);
											}else{
												cldetad.praiseFailed();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											cldetad.praiseFailed();
										}
									}
								}).start();
	
							}else{
								//点赞
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											conn=new HttpClientUtil(C.api.top+list.get(n).getId()+"?istop=1");
											Map<String,Object>map=new HashMap<String, Object>();
											map.put("istop", 1);
											String content=conn.post(map);
											if(content!=null){
												JSONObject json=new JSONObject(content);
												if(json.getBoolean("Flag")){
													runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															toast("成功");	
															tt.setText(""+(Integer.parseInt(tt.getText().toString())+1));
															((TextView)v).setText(R.string.crm_praise_click);	
														    list.get(n).setIspraise(true);															
														}
													}) ;									
													}else{
														runOnUiThread(new Runnable() {														
															@Override
															public void run() {
																toast("失败");
															}
														});	
													}
												cldetad.setPraiseIsClick(true);
												
											}else{
												cldetad.praiseFailed();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											cldetad.praiseFailed();
										}
									}
								}).start();				
							}
							
							break;
	
						default:
							break;
						}
		}

		@Override
		public void onResume() {
			super.onResume();
			if(recordlist!=null){
	        	   recordlist.clear();
	           }
			 // imm and sms are created here, so the click and result handlers that use them depend
			 // on onResume having run first.
			 imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	         sms = new SmsContent(UiAddressDetails.this, Uri.parse("content://sms/"));
	         Intent in = getIntent();
           _id=in.getStringExtra("id");

           // onActivityResult runs before onResume when returning, so an edit reload that has set
           // isLoading stops this onResume before it starts a second load.
           if(isLoading ){return ;}
           // No "id" extra means the contact may be missing from the cache, so it is fetched and
           // init runs afterwards. With "id" the cached model is used directly.
           if(_id ==null){
        	  _id=in.getStringExtra("_id");
        	  id=_id;
        	  Logger.v("onResume调用getDataById"); 
        	  getDataById(_id);
         }else{
        	  id=_id;
        	  Logger.v("onResume调用init"); 
              init();
         }
           // Fetches the avatar and phone number for relid. On the getDataById path relid still
           // holds its earlier value, because init has not run yet.
           getdata();
           if(cldetad!=null){
				cldetad.notifyDataSetChanged();
			}
           // usernametext is null until initview has run, so the name refresh is skipped on the
           // first fetch path.
           if(usernametext!=null){
     		  usernametext.setText(((Crm_address_model) CrmModel.getmodel().getmap().get(id)).getName());
           }
	}

	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 switch (requestCode) {
			// Only result code 5 from the edit screen reloads. The records are cleared first
			// because initdata appends to the list.
			case 5:
				if(resultCode==5){
					recordlist.clear();
					Logger.v("onActivityResult调用initdata"); 
					isLoading=true;
					initdata();
				}
				break;
			// The album result is handled whatever the result code, and sendfile does nothing when
			// the selection is empty.
			case 7:
				  sendfile(0);
				break;
			case 8:
				  // The camera photo is queued for upload only if the file exists, which means a
				  // photo was taken. Only then is the path added to C.selectList.
	        	  File f = new File(Environment.getExternalStorageDirectory()+"/superspace.jpg");
		          if (f.exists()) {
		        	  C.selectList.add( Environment.getExternalStorageDirectory()+"/superspace.jpg");
		        	  sendfile(0);
        			  }	 
				break;
			case 6:
		    	   try {
					   // The picked file's URI path is queued as a type 1 upload. An empty result,
					   // such as a cancel with null data, throws and is ignored.
					   Uri pathUri = data.getData(); 
					   String path = pathUri.getPath();
					   System.out.println(pathUri.toString());
					   System.out.println(path);
					   filePath=path;
					   C.selectList.add(path);
					   sendfile(1);
					} catch (Exception e) {
						
					}
			    
				break;
			case 20003:
				// Picks the last tag whose name contains the call keyword and posts a record
				// naming the contact and number. This runs whatever the dialer returned.
				for (int i = 0; i < taglist.size(); i++) {
					if(taglist.get(i).getName().contains("电话")){
						tagid=taglist.get(i).getId();
					}
				}
			    editmessage.setText("给"+username + ":" + phoneNumber + "打电话");
				showLoadBar();
			    sendRecard();
			    break;
			case 20004:
			   sms.getSmsInfo().clear();

		     // When the newest SMS body still equals tempMessage, no record is posted. Otherwise
		     // the body is posted with the last tag whose name contains the SMS keyword.
		     if(tempMessage.equals(sms.getSmsInfo().get(0).getSmsbody())){
		    	 System.out.println(tempMessage);
		    	 System.out.println(sms.getSmsInfo().get(0).getSmsbody());
		      }else{	
				editmessage.setText("@"+username+" : "+sms.getSmsInfo().get(0).getSmsbody());			   
				for (int i = 0; i < taglist.size(); i++) {
					if(taglist.get(i).getName().contains("短信")){
						tagid=taglist.get(i).getId();
					}
				}
				
				  showLoadBar();
			      sendRecard();
				
		      }
			
				break;
			}
	    
	}
        
		/**
		 * Main-thread handler for load results. 0 builds both adapters, 1 only the records
		 * adapter, 2 refreshes the contact adapter, and -1, -2 and -3 show an error toast and the
		 * empty view.
		 */
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message ends a load, so the load bar and both pull-refresh indicators are
				// reset before the switch.
				hideLoadBar();
				if(addresslistview!=null){
					addresslistview.onPullDownRefreshComplete();
					addresslistview.onPullUpRefreshComplete();
					addresslistview.getFooterLoadingLayout().setVisibility(View.GONE);
				}
				switch (msg.what) {

				// A new records adapter is made on each load. Its grid callback opens images (type
				// 0) in the pager overlay and files (type 1) by download.
				case 0:
					  cldetad=new UiClientDetailslistAdapter(UiAddressDetails.this, recordlist, UiAddressDetails.this,new CrmFileGridInterface() {					
						@Override
						public void clickGridItem( final String path,String thum,final Info info, final List<StringModel> list,final int index,int type) {
							switch (type){
							case 0:								
								 // The overlay is shown before the zoom-in starts. onBackPressed,
								 // which the pager's click also calls, hides it again.
								 mInfo = info;
								 mParent.setVisibility(View.VISIBLE);
			                     mParent.startAnimation(in);
			                     PhotoView_Adapter pageAd=new PhotoView_Adapter(UiAddressDetails.this, list, new PhotoView_Adapter.Click() {
									
									@Override
									public void click() {
										onBackPressed();
										
									}
								});
			                     mPhotoViewVP.setAdapter(pageAd);
			                     // The pager opens at the tapped image's index within that
			                     // record's image list.
			                     mPhotoViewVP.setCurrentItem(index);
			                     mPhotoViewVP.setVisibility(View.VISIBLE);
								break;
							case 1:
								try {
									showLoadBar();
							    	FinalHttp fh = new FinalHttp();
							    	// The cache name replaces each "/" in the URL with "-", so a
							    	// path "x/y/z.pdf" is saved as C.dircache + "x-y-z.pdf".
							    	fh.download(path, C.dircache+ path.replace("/", "-"), new AjaxCallBack() {

							    	@Override
							    	public void onLoading(long count, long current) {

							    	}
							    	@Override
							    	public void onSuccess(Object t) {
							    	hideLoadBar();
							    	File file = new File(C.dircache+ path.replace("/", "-"));
							    	Intent intent = new Intent();
							    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    	intent.setAction (Intent.ACTION_VIEW);
							    	// The viewer intent's MIME type comes from the downloaded
							    	// file, so the system chooses an app that can open that type.
							    	String type =  GetFileType.getMIMEType(file);
							    	intent.setDataAndType(Uri.fromFile(file), type);
							    	System.out.println(file.getPath()+"**" +type);
							    	startActivity(intent);
							    	}

							    	@Override
							    	public void onFailure(Throwable t, int errorNo,
							    	String strMsg) {
							    	hideLoadBar();
							    	toast("网络连接失败");
							    	}
							    })	;		
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								break;
							}
						}
					}) ;
					listview.setAdapter(cldetad);
					    addressAd=new Crm_addresslist_Adapter(UiAddressDetails.this, addresslist, UiAddressDetails.this);
						addresslistview.getRefreshableView().setAdapter(addressAd);
					break;
				// Same records adapter and grid behaviour as case 0, but the contact list adapter
				// is left alone.
				case 1:
					cldetad=new UiClientDetailslistAdapter(UiAddressDetails.this, recordlist, UiAddressDetails.this,new CrmFileGridInterface() {					
						@Override
						public void clickGridItem( final String path,String thum,final Info info, final List<StringModel> list,final int index,int type) {
							switch (type){
							case 0:								
								 mInfo = info;
								 mParent.setVisibility(View.VISIBLE);
			                     mParent.startAnimation(in);
			                     PhotoView_Adapter pageAd=new PhotoView_Adapter(UiAddressDetails.this, list, new PhotoView_Adapter.Click() {
									
									@Override
									public void click() {
										onBackPressed();
										
									}
								});
			                     mPhotoViewVP.setAdapter(pageAd);
			                     mPhotoViewVP.setCurrentItem(index);
			                     mPhotoViewVP.setVisibility(View.VISIBLE);
								break;
							case 1:
								try {
									showLoadBar();
							    	FinalHttp fh = new FinalHttp();
							    	fh.download(path, C.dircache+ path.replace("/", "-"), new AjaxCallBack() {

							    	@Override
							    	public void onLoading(long count, long current) {

							    	}
							    	@Override
							    	public void onSuccess(Object t) {
							    	hideLoadBar();
							    	File file = new File(C.dircache+ path.replace("/", "-"));
							    	Intent intent = new Intent();
							    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    	intent.setAction (Intent.ACTION_VIEW);
							    	String type =  GetFileType.getMIMEType(file);
							    	intent.setDataAndType(Uri.fromFile(file), type);
							    	System.out.println(file.getPath()+"**" +type);
							    	startActivity(intent);
							    	}

							    	@Override
							    	public void onFailure(Throwable t, int errorNo,
							    	String strMsg) {
							    	hideLoadBar();
							    	toast("网络连接失败");
							    	}
							    })	;		
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								break;
							}
						}
					}) ;
					listview.setAdapter(cldetad);
					break;
				// Relies on addressAd having been created by an earlier message 0.
				case 2:
					addressAd.setlist(addresslist);
					break;
				// -1 is for network failure, -2 for a parse error, and -3 for a server message
				// carried in the "data" bundle entry.
				case -1:
					toast("网络连接失败");
					error();
					break;
				case -2:
					toast("数据解析错误");
					error();
					break;
				case -3:
					toast(msg.getData().getString("data"));
					error();
					break;
				}
			}
		};
		/**
		 * Shows the empty-data view in place of the records list. Its click listener does nothing.
		 */
		void error(){
			shownomsgview(100, 0, R.id.uiclientdetailslist, R.id.nomsglayout, R.string.msg, "木有加载粗来", true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}

			});
		}

		/**
		 * Reads the avatar from Profile and the mobile number from Link for relid on a background
		 * thread. It stores the avatar on the cached model and loads it into the header icon.
		 * Failures are only printed.
		 */
		void getdata(){
			new Thread(new Runnable() {
	     		
	 			@Override
	 			public void run() {
	 				try {     					    					
	 					conn=new HttpClientUtil(C.api.getaddress+relid);
	 		            String userjson=conn.get();
	 		            if(userjson!=null){
	 		           JSONObject j=new JSONObject(userjson);
	 		           if(j.getBoolean("Flag")){
	 			       JSONObject jj=j.getJSONObject("Content");
			           iconurl =jj.getJSONObject("Profile").getString("Avatar");
			           // phoneNumber is shared with the call and SMS clicks, which stay unusable
			           // until this fetch has set it.
			           phoneNumber=jj.getJSONObject("Link").getString("Mobile");	 		           
			           ((Crm_address_model) CrmModel.getmodel().getmap().get(id)).setAvatar(iconurl);	
			           runOnUiThread(new Runnable() {
							@Override
							public void run() {							
							 // The image is read back from the model rather than from iconurl,
							 // with address_list_down as the placeholder.
							 icon.loadImage(imgloader, ((Crm_address_model) CrmModel.getmodel().getmap().get(id)).getAvatar(), R.drawable.address_list_down);								
				 					}
						    }) ;		          
	 		                   }
	 		           }  		      			
	 				  } catch(Exception e) {
	 					   e.printStackTrace();
	 						   }
	 			     }
	 		}).start();
	 				}
	
		/**
		 * Posts one record of type "1" for relid. The content is the text, the uploaded image and
		 * file strings, optional voice as "path|time", the chosen tag, and location as
		 * "coords|address|IP". isSending drops repeat sends until a reply arrives. An exception
		 * thrown before the reply clears it again.
		 */
		private void sendContent() {
		if(isSending) return;
		isSending=true;	
		final Map<String, Object>map = new HashMap<String, Object>();		
		map.put("Type", "1");
		map.put("RelId", relid);
		map.put("Text", editmessage.getText().toString());
		// Tags, Files and Images are first put as empty strings and then overwritten below, so the
		// values sent are tagid, httpFilePath and buffer.
		map.put("Tags", "");
		map.put("Files", "");
		map.put("Images", "");
	    map.put("Files", httpFilePath.toString());
	    map.put("Images", buffer.toString());
	    // recordPath is set only after a voice upload succeeds, so a text-only post sends an empty
	    // Voice.
	    if(recordPath!=null){
		map.put("Voice", recordPath + "|" + recordTime);
	   }else{
		map.put("Voice", "");
	   }
		map.put("Tags", tagid);
		map.put("Location", coords + "|" + Address + "|" + IP);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					conn = new HttpClientUtil(C.api.Record);
					final String content = conn.post(map);
					// The upload buffers and the selection are reset as soon as the post returns,
					// before the reply is checked, so a failed post drops the attached uploads.
					buffer = new StringBuffer();
					httpFilePath=new StringBuffer();
					 C.selectList.clear();
					if (content != null) {
						final JSONObject json = new JSONObject(content);
						log(content);
						if (json.getBoolean("Flag")) {
							runOnUiThread(new Runnable() {
								public void run() {
									toast("成功");
									ClientRecord cr = null;
									try {
										// The local copy of the record has no date and no counts
										// and uses the current user as its author, so it can be
										// shown without reloading the list.
										cr = new ClientRecord(json.getString("Id"), "", "", "", "", false,editmessage.getText().toString(), 0, 0, User.username, tagid, User.userid);
										cr.setFileJson(tempFilejdon);
										tempFilejdon="";
										filePath="";
										cr.setImgJson(tempImgjdon);
										tempImgjdon="";
										cr.setAddress(Address);
										cr.setVoicetime(recordTime);
										recordPath=null;
										// The local copy plays from the on-device recording path,
										// not the uploaded one, and that path is cleared
										// afterwards.
										cr.setVoive(adcardRecordPath);
										adcardRecordPath = null;
										cr.setDevice(android.os.Build.MODEL);
										// Index 0 puts the new post at the top, newest first.
										recordlist.add(0,cr);
									} catch (JSONException e) {
										isSending=false;
										e.printStackTrace();
									}
                                    recordPath = null;
									cldetad.setlist(recordlist);									
									editmessage.setText("");	
									hideLoadBar();
									// Removes the camera temp file, so a later return from request
									// 8 will not re-upload an old photo.
									File f = new File(Environment.getExternalStorageDirectory()+"/superspace.jpg");
								    if (f.exists()) {
								        f.delete();
								    }
									isSending=false;
									
							}
							});
						}else{
							
							// A false Flag or a null reply goes through sendFailed and re-enables
							// sending.
							sendFailed();
							isSending=false;
						}
					}else{
						sendFailed();
						isSending=false;
					}
				} catch (Exception e) {	
					sendFailed();
					isSending=false;
				}				     
			}				
		}).start();
	}
 
   /**
    * Length of the last recording as a decimal string, sent with recordPath as "path|time".
    */
   String recordTime;
	/**
	 * Server path of the uploaded recording. It is non-null only between a successful voice upload
	 * and the next successful post.
	 */
	String recordPath;
	/**
	 * Local file of the last recording, used for playback on the locally added record.
	 */
	String adcardRecordPath;


@Override
	public void doneRecord(String path) {
		recordTime= AppUtil.getMediaTime(path, this) + "";
		if (Integer.parseInt(recordTime)<1000) {
			toast("录音时间太短");
		} else {
			adcardRecordPath = path;
			showLoadBar();
				// Voice files go to the general upload endpoint with zero thumbnail sizes.
				UploadFile up = new UploadFile(path,C.api.crmupload+C.userId+"?isthumb=1&width=0&height=0");
				up.setupProgreeslister(new UploadFile.updateprogress() {
					
					@Override
					public void upProgress(Integer value, String re, TextView t) {
						// Progress value 100 carries the server reply and -100 means failure.
						// Other values are ignored.
						switch (value) {
						case 100:
							try {
								JSONObject fileJson=new JSONObject(re);
								System.out.println(re);
								// The uploaded path must be set before sendRecard, because
								// sendContent reads recordPath to fill Voice.
								recordPath=fileJson.getJSONObject("Content").getString("Path");
								System.out.println(recordPath);
								sendRecard();
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						case -100:hideLoadBar();  toast("录音上传失败");
							break;
						}
						
					}
				});
	
		}
	}
/**
 * Gets a location first and posts the record only when that succeeds. A location error hides the
 * load bar and shows the error instead of posting.
 */
void sendRecard(){
	getLocation(new LocationInterface() {
		
		@Override
		public void location(Double Lat, Double lon, String coods, String address) {
			// The arguments are not passed on: sendContent builds Location from the coords,
			// Address and IP fields.
			sendContent();
			
		}
		
		@Override
		public void locationError(String error) {
			hideLoadBar();
			toast(error);
			
		}
	});
}
}
