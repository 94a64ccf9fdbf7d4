/*
 * Static helpers for the chat screens. They format and parse message times, extract wrapped
 * message content and render emoticon codes as animated or static image spans. They also detect an
 * emoticon code before the cursor and turn server message records into Model objects. The
 * remaining helpers post chat notifications, configure the JPush builder and check connectivity.
 * showNotification combines global flags from C, the AddressbookMap conversation map, appIsRunning
 * and date2mill. The same timestamp from date2mill serves as both the PendingIntent request code
 * and the notification id.
 */
package com.eltavik.emaster.addressbook.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.eltavik.emaster.addressbook.entity.DepartmentMembers.Member;
import com.eltavik.emaster.addressbook.entity.MessageList;
import com.eltavik.emaster.addressbook.entity.Model;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.gif.AnimatedGifDrawable;
import com.eltavik.emaster.gif.AnimatedImageSpan;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiSplash;
import com.eltavik.emaster.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressbookUtil {
	
	/**
	 * One formatter with minute precision, shared by every call to millsecond2Date.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
	
	public static String millsecond2Date(long millsecond) {
		// Zero means no time and yields null, so callers must handle a null string.
		if (millsecond == 0) {
			return null;
		}
		Date date = new Date(millsecond);
		String strTime = simpleDateFormat.format(date);
		return strTime;
	}
	public static long date2mill(String date) {
		// Parses the digits between the first "(" and the first ")": "x(1234)y" gives 1234. A
		// missing parenthesis gives 0, and non-numeric text between them throws
		// NumberFormatException.
		int start = date.indexOf("(");
		int end = date.indexOf(")");
		if(start==-1||end==-1){
			return 0;
		}
		return Long.parseLong(date.substring(start+1, end));
	}
	public static String content2Url(String msgcontent) {
		// Returns the text between the first "]" and the last "[": "[Audio]abc[/Audio]" gives
		// "abc". With no "[", end is -1 and substring throws StringIndexOutOfBoundsException.
		int start = msgcontent.indexOf("]");
		int end = msgcontent.lastIndexOf("[");
		return msgcontent.substring(start+1, end);
	}
	
	public static SpannableStringBuilder handler(final TextView gifTextView,String content,Context ct) { 
		
        // Content first passes through MyExpression.frommymsg, and every span offset below refers
        // to that converted text.
        String st = MyExpression.frommymsg(content);
        SpannableStringBuilder sb = new SpannableStringBuilder(st);   
        
        //正则取出#[face/png/f_static_ 000.png]#    
        String regex = "(#\\[face/png/f_static_)\\d{3}(.png\\]#)";    
        // Matches three-digit codes such as "#[face/png/f_static_007.png]#"; each match is
        // replaced by a span over its exact range.
        Pattern p = Pattern.compile(regex);   
        Matcher m = p.matcher(st);    
        int i=0;
        while (m.find()) {    
            i++;
            String tempText = m.group();    
            try {
                //替换正则表达式中不需要的部分  
                String num=tempText.substring("#[face/png/f_static_".length(), tempText.length()-".png]#".length());
                String gif="face/gif/f"+num+".gif";
                // From the eleventh match on, the name is not an asset, so open throws and the
                // catch below uses the static png. A message therefore shows at most ten animated
                // emoticons.
                if(i>10){
                	gif="动态表情太多显示为静态";
                	//滚动消息防止卡住，只显示前10个动态表情
                }
                
                InputStream is = ct.getAssets().open(gif);
                sb.setSpan(new AnimatedImageSpan(new AnimatedGifDrawable(is, new AnimatedGifDrawable.UpdateListener() {
					
					@Override
					public void update() {
						// Called for each GIF frame; postInvalidate works from any thread. With a
						// null view, the animation still runs but nothing is redrawn.
						if(gifTextView!=null){
							gifTextView.postInvalidate();
						}
					}
				})), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                 is.close();
            } catch (Exception e) {
                // Any failure on the GIF path falls back here: stripping "#[" and "]#" leaves
                // "face/png/f_static_007.png", which is decoded into a static ImageSpan.
                String png=tempText.substring("#[".length(), tempText.length()-"]#".length());
                try {
                    InputStream in = ct.getAssets().open(png);
                    try {
                        sb.setSpan(new ImageSpan(ct, BitmapFactory.decodeStream(in)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } finally {
                        in.close();
                    }
                } catch (IOException e1) {
                    // If the png asset is missing too, the code stays as plain text.
                    e1.printStackTrace();
                }
            }
        }        
		return sb;             
    } 
	
	/**
    * 判断删除键是否是删除足#[face/png/f_static_0.png]#
    * @param cursor   光标位置
    * @return
    */
    public static boolean isDeletePng(int cursor, EditText editmessage){
        // The pattern is 29 characters long, so only the 29 characters ending at the cursor are
        // tested. A cursor below 29 returns false, and a cursor past the text length throws.
        boolean isDeletePng = false;
        String st="#[face/png/f_static_000.png]#";
        String content =editmessage.getText().toString().substring(0,cursor);
        if(content.length()>=st.length()){
            String checkStr = content.substring(content.length()-st.length(),content.length());
            String regex="(#\\[face/png/f_static_)\\d{3}(.png\\]#)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(checkStr);
            isDeletePng = m.matches();
        }

        return isDeletePng;
    }
	/**
	 * Builds a log string of a push Bundle, reading the notification id as an int, the
	 * connection-change flag as a boolean and every other key as a string.
	 */
	public static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
	
	public static Model getModelByMessageRecord(JSONObject contentJson,String megtype)
			throws JSONException {

		Model m = new Model();

		// Content containing both [img] and [/img] becomes type 17, and anything else type 16;
		// every record gets state 12.
		if(contentJson.getString("Content").contains("[img]")&&contentJson.getString("Content").contains("[/img]")){
			m.setType(17);
		} else {
			m.setType(16);
		}

		m.setMessageState(12);

		m.setCode(megtype);
		m.setMsgid(contentJson.getString("Id"));
		m.setMsgcontent(contentJson.getString("Content"));
		m.setMsgdate(AppUtil.mytime(contentJson.getString("CreateDateTime")));

		// System messages get neither sender nor receiver.
		if (!megtype.equals(C.CHAT_SYSTEM)) {
			m.setSender(contentJson.getString("Sender"));
			// Private, summary and company chats carry Receiver as a string. Other chats carry an
			// array of objects, which is flattened: [{"Member":"a"},{"Member":"b"}] becomes the
			// string ["a","b"].
			if(megtype.equals(C.CHAT_PRIVATE)||megtype.equals(C.CHAT_SUMMARY)||megtype.equals(C.CHAT_Company)){
				//个人
				m.setReceiver(contentJson.getString("Receiver"));
			} else {
				//群，讨论组
				JSONArray jsonArray = contentJson.getJSONArray("Receiver");
				JSONArray receiver = new JSONArray();
				for(int i=0;i<jsonArray.length();i++){
					receiver.put(jsonArray.getJSONObject(i).getString("Member"));
				}
				m.setReceiver(receiver.toString());
			}
		}
		return m;
	}
	
	/**
	 * 判断程序是否在运行 
	 * 
	 * @param context
	 * @return
	 */  
	public static boolean appIsRunning(Context context) {  
	    boolean isRuning = false; 
	    try{
		    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		    // Any exception is caught and counts as not running. The result is true only when some
		    // task has both its top and base activity in C.MY_PKG_NAME.
		    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);  
		    for (ActivityManager.RunningTaskInfo info : list) {  
		        if (info.topActivity.getPackageName().equals(C.MY_PKG_NAME) && info.baseActivity.getPackageName().equals(C.MY_PKG_NAME)) {  
		            isRuning = true; 
		            break;
		        }  
		    }	    	
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    if (isRuning) {  
	    	Logger.v("程序正在运行");
	    } else {  
	    	Logger.v("程序没有运行");  
	    }  
	    return isRuning;  
	}
	
	public static void showNotification(Model model,Context context) {
		
		// No notification is shown when pushes are off, when the message list screen is showing,
		// or when the chat screen is showing this same conversation.
		if(!C.pushShow){
			return;
		}
		
		if(C.msgListShow){
			return;
		}
		
		if(C.uiMessageShow && model.getSqltag().equals(UiMessage.TalkId)){
			return;
		}
		
		MapAllMembers mapAllMembers = MapAllMembers.getInstance();
		String _id = model.getSender();
		// The sender is looked up among company members; an unknown id gets a generic label as the
		// name.
		Member member = (Member) mapAllMembers.getDepartmentMemberById(_id, mapAllMembers.company);
		String name;
		if(member==null){
			name="消息";
		} else {
			name = member.getName();
		}
		String content;
		// Type 16 shows its text, and any other type shows an image label instead.
		if(model.getType()==16){
			content = model.getMsgcontent();
		}  else {
			content = "[图片]";
		}
		
		// The conversation must already be present in AddressbookMap.map under the model's sqltag,
		// since its name and ids feed the title and intent.
		MessageList msgList = AddressbookMap.map.get(model.getSqltag());
		CharSequence contentTitle = msgList.getTalkName();// 通知栏标题
		CharSequence contentText = name+": "+content;// 通知栏内容
		CharSequence tickerText = msgList.getTalkName()+":"+content;// 通知栏信息
		
		Logger.i("***********************显示聊天消息通知*************************\n"+tickerText);
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
		notification.setContentTitle(contentTitle)
		.setContentText(contentText)
		.setTicker(tickerText)
		.setWhen(when)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),icon))
		.setSmallIcon(icon)
		.setDefaults(Notification.DEFAULT_ALL)
		.setLights(0x00FF00, 1000, 1000);
		
		if(!C.PLAY){
			// With C.PLAY off, only the sound bit is removed, so vibration and lights stay.
			notification.setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND);
		}
		Intent notificationIntent;
		// If the app is running, the tap opens the conversation directly with its id, url, name
		// and receiver; otherwise it opens the splash screen.
		if(AddressbookUtil.appIsRunning(context)){
			notificationIntent = new Intent(context, UiMessage.class);
			notificationIntent.putExtra("id",msgList.getListid());

			notificationIntent.putExtra("url",msgList.getTag());
			notificationIntent.putExtra("name",msgList.getTalkName());
			
			String reciver = model.getReceiver();
			if(reciver!=null){
				// The current user's id in the receiver is swapped for the sender's: with user "u"
				// and sender "s", ["u","x"] becomes ["s","x"].
				reciver = reciver.replace(User.userid, model.getSender());
				notificationIntent.putExtra("Revice", reciver);
			}
		} else {
			notificationIntent = new Intent(context, UiSplash.class);
		}
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The millisecond time is cast to int, keeping only its low 32 bits. It serves as both
		// request code and notification id, so messages with different times get separate
		// notifications. A msgdate without parentheses gives 0.
		int time = (int) date2mill(model.getMsgdate());
		PendingIntent contentIntent = PendingIntent.getActivity(context, time,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification.setContentIntent(contentIntent);// 点击通知打开的界面
		
		Notification noti = notification.build();

		// Assigning instead of OR-ing replaces every flag the builder set with auto-cancel alone.
		noti.flags=Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(time, noti);
	}
	
	/**
	 * Sets the default JPush notification style: launcher icon, auto-cancel, lights, and all
	 * default alerts, muted when C.PLAY is off.
	 */
	public static void setJPushBuilder(Context context) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL
        		| Notification.FLAG_SHOW_LIGHTS;  //设置为自动消失和呼吸灯闪烁
        builder.notificationDefaults = Notification.DEFAULT_ALL;  // 设置为铃声、震动、呼吸灯闪烁都要
        
        if(!C.PLAY){
        	 builder.notificationDefaults &= ~Notification.DEFAULT_SOUND;  // 屏蔽声音 
        }
        
        JPushInterface.setDefaultPushNotificationBuilder(builder);
	}
	
	/**
	 * 检查网络
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when there is an active network and it reports itself available.
		return (networkInfo != null && networkInfo.isAvailable());
	}
}
