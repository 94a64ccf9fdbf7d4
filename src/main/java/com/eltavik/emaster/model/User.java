/*
 * Static, process-wide store for the signed-in user's profile, screen density, search and edit
 * flags, avatar bitmap and last scan result.
 */
package com.eltavik.emaster.model;

import android.graphics.Bitmap;

/**
 * @describe 登陆用户的信息
 */
public class User {
	public static String username = "";
	public static String userid = "";
	/**
	 * MyMessage.login sends userid and userkey as the Id and Key of its credential message.
	 */
	public static String userkey = "";
	public static String Company = "";
	public static String iconurl = "http://head-def.png";
	public static String Position = "";
	public static String Description = "";
	public static String PhoneNumber = "";
	public static String TelPhone = "";
	public static String Email = "";
	public static String QRCard = "";
	public static int densityDpi=0;//屏幕信息
	//客户列表搜索关键字
	public static String searchKey="";
	//工作桌面背景更新
	public static boolean isUploadOk=false;
	public static boolean isEdited = true;
	
	
	//用户头像
	public static Bitmap usericonbitmap=null;
	
	public static String scanResult = "";//二维码	
}
