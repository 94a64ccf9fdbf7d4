package com.eltavik.emaster.addressbook.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通讯录中的一个联系人（或选中的部门），带拼音排序信息。number 是成员 id。
 */
public class SortModel implements Parcelable {

	public String name;
	public String number;
	public String url;
	/** number 去掉 "-" 和空白，用于按号码搜索 */
	public String simpleNumber;
	/** 分组字母 A-Z 或 "#" */
	public String sortLetters;
	public String sortKey;
	public SortToken sortToken = new SortToken();
	public boolean ischeck;
	private String lastmsg;
	private boolean isline;

	public SortModel(String name, String number, String url, String lastmsg, boolean ischeck, boolean isline) {
		this.name = name;
		this.number = number;
		this.url = url;
		this.lastmsg = lastmsg;
		this.ischeck = ischeck;
		this.isline = isline;
		this.simpleNumber = number == null ? null : number.replaceAll("[-\\s]", "");
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getUrl() {
		return url;
	}

	public void setIsline(boolean isline) {
		this.isline = isline;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	/**
	 * 名字的拼音：简拼（各字首字母）和全拼
	 */
	public static class SortToken {
		public String simpleSpell = "";
		public String wholeSpell = "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(number);
		dest.writeString(url);
		dest.writeString(lastmsg);
		dest.writeInt(ischeck ? 1 : 0);
		dest.writeInt(isline ? 1 : 0);
		dest.writeString(sortLetters);
		dest.writeString(sortKey);
		dest.writeString(sortToken == null ? "" : sortToken.simpleSpell);
		dest.writeString(sortToken == null ? "" : sortToken.wholeSpell);
	}

	public static final Parcelable.Creator<SortModel> CREATOR = new Parcelable.Creator<SortModel>() {

		@Override
		public SortModel createFromParcel(Parcel in) {
			SortModel sm = new SortModel(in.readString(), in.readString(), in.readString(),
					in.readString(), in.readInt() == 1, in.readInt() == 1);
			sm.sortLetters = in.readString();
			sm.sortKey = in.readString();
			sm.sortToken.simpleSpell = in.readString();
			sm.sortToken.wholeSpell = in.readString();
			return sm;
		}

		@Override
		public SortModel[] newArray(int size) {
			return new SortModel[size];
		}
	};
}
