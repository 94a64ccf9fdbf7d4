/*
 * A file or folder entry in a shared file store, with rename, move, delete and share requests to a
 * server. Each request runs on a new thread, reads the JSON Flag in the reply, and reports through
 * sendHandler, which posts the matching MyFileInterface callback to the caller's Handler. The
 * callback and the connection are held in fields that each operation overwrites, so overlapping
 * operations on one object report to the last callback set.
 */
package com.eltavik.emaster.model;

import android.os.Handler;

import com.eltavik.emaster.MyInterface.MyFileInterface;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Id;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFile {
	@Id
	String Id = "";
	String Name = "";
	String Member = "";
	String MemberNumber = "";
	String ParentId = "";
	String DateTime = "";
	String Status = "";
	String Size = "";
	String Folder = "";
	String filetag = "";
	String Checked = "";
	String path = "";
	String HttpPath = "";
	String ImageThumbnail = "";
	/**
	 * Set by each operation and read later on the Handler's thread when the result is posted.
	 */
	MyFileInterface fileCallBack;
	/**
	 * Tags passed to sendHandler to pick which callback method receives a result.
	 */
	final int RENAME_TAG = 3001;
	final int REMOVE_TAG = 3002;
	final int SHARE_TAG = 3003;
	final int DOWNLOAD_TAG = 3004;
	final int DEL_TAG = 3005;
	HttpClientUtil conn;

	public MyFile() {
	}

	public MyFile(String id, String name, String member, String parentId, String dateTime, String status, String size,
			String imageThumbnail) {
		super();
		Id = id;
		Name = name;
		Member = member;
		ParentId = parentId;
		DateTime = dateTime;
		Status = status;
		Size = size;
		ImageThumbnail = imageThumbnail;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getMember() {
		return Member;
	}

	public void setMember(String member) {
		Member = member;
	}

	public String getParentId() {
		return ParentId;
	}

	public void setParentId(String parentId) {
		ParentId = parentId;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getSize() {
		return Size;
	}

	public void setSize(String size) {
		Size = size;
	}

	public String getImageThumbnail() {
		return ImageThumbnail;
	}

	public void setImageThumbnail(String imageThumbnail) {
		ImageThumbnail = imageThumbnail;
	}

	public String getMemberNumber() {
		return MemberNumber;
	}

	public void setMemberNumber(String memberNumber) {
		MemberNumber = memberNumber;
	}

	public String getFolder() {
		return Folder;
	}

	public void setFolder(String folder) {
		Folder = folder;
	}

	public String getFiletag() {
		return filetag;
	}

	public void setFiletag(String filetag) {
		this.filetag = filetag;
	}

	public String getChecked() {
		return Checked;
	}

	public void setChecked(String checked) {
		Checked = checked;
	}

	/**
	 * Builds the rename request body from the current fields; a parent id of root is sent as an
	 * empty ParentId, and getParentId must not be null.
	 */
	public Map<String, Object> tomap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Checked", getChecked());
		map.put("Id", getId());
		map.put("Name", getName());
		map.put("Member", getMember());
		map.put("MemberNamber", getMemberNumber());
		map.put("DateTime", "2015-05-06");
		map.put("Status", getStatus());
		map.put("Size", "0");
		map.put("Folder", "");

		if (getParentId().equals("root")) {
			map.put("ParentId", "");
		} else {
			map.put("ParentId", getParentId());
		}
		return map;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getHttpPath() {
		return HttpPath;
	}

	public void setHttpPath(String httpPath) {
		HttpPath = httpPath;
	}

	/**
	 * Overwrites the same eight fields as the full constructor; path, folder, tag and other fields
	 * keep their values.
	 */
	public void updateMyFile(String Id, String Name, String Member, String ParentId, String DateTime, String Status,
			String Size, String ImageThumbnail) {
		this.Id = Id;
		this.Name = Name;
		this.Member = Member;
		this.ParentId = ParentId;
		this.DateTime = DateTime;
		this.Status = Status;
		this.Size = Size;
		this.ImageThumbnail = ImageThumbnail;

	}

	/**
	 * Does nothing when no callback or Handler is set; otherwise the callback runs on the
	 * Handler's thread, and an unknown tag calls nothing.
	 */
	public void sendHandler(final int tag, Handler han, final boolean flag, final String result) {
		if (fileCallBack == null || han == null) {
			return;
		}
		han.post(new Runnable() {
			public void run() {
				switch (tag) {
				case RENAME_TAG:
					fileCallBack.reNameCallBack(flag, result);
					break;
				case REMOVE_TAG:
					fileCallBack.removeCallBack(flag, result);
					break;
				case SHARE_TAG:
					fileCallBack.shareCallBack(flag, result);
					break;
				case DOWNLOAD_TAG:
					fileCallBack.downloadCallBack(flag, result);
					break;
				case DEL_TAG:
					fileCallBack.delCallBack(flag, result);
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Sends a PUT to the rename endpoint with the new name; the local name changes only when the
	 * reply's Flag is true. A null reply reports failure, and unparsable JSON reports failure with
	 * a fixed message.
	 */
	public void reName(final String newName, final Handler han, MyFileInterface fileCallback) {
		fileCallBack = fileCallback;
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Map<String, Object> sendFileMap = tomap();
				sendFileMap.put("Name", newName);
				conn = new HttpClientUtil(C.api.reNameFile + getId());
				String delresult = conn.put(sendFileMap);
				try {
					if (delresult == null) {
						sendHandler(RENAME_TAG, han, false, "");
					} else {
						if (new JSONObject(delresult).getBoolean("Flag")) {
							setName(newName);
							sendHandler(RENAME_TAG, han, true, "");
						} else {
							sendHandler(RENAME_TAG, han, false, "");
						}
					}

				} catch (JSONException e) {
					sendHandler(RENAME_TAG, han, false, "解析失败");
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Sends a PUT to the move endpoint with the target folder id in the Tid query parameter and an
	 * empty body; null reply or false Flag reports failure.
	 */
	public void reMove(final String fodlerId, final Handler han, MyFileInterface fileCallback) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("Folder", fodlerId);
		map.put("Id", getId());
		map.put("Status", getStatus());
		fileCallBack = fileCallback;
		new Thread(new Runnable() {

			@Override
			public void run() {
				conn = new HttpClientUtil(C.api.movefile + getId() + "?Tid=" + fodlerId);
				String result = conn.put(new HashMap<String, Object>());
				try {
					if (result == null) {
						sendHandler(REMOVE_TAG, han, false, "");
					} else {
						if (new JSONObject(result).getBoolean("Flag")) {
							sendHandler(REMOVE_TAG, han, true, "");
						} else {
							sendHandler(REMOVE_TAG, han, false, "");
						}
					}

				} catch (JSONException e) {
					sendHandler(REMOVE_TAG, han, false, "解析失败");
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Sends a DELETE with the status as the type parameter. When Flag is false the server's
	 * Content string is passed to the callback; a missing Content or bad JSON reports failure with
	 * a fixed message.
	 */
	public void del(final Handler han, MyFileInterface fileCallback) {
		fileCallBack = fileCallback;

		new Thread(new Runnable() {

			@Override
			public void run() {
				conn = new HttpClientUtil(C.api.deletfile + getId() + "?type=" + getStatus());
				String delresult = conn.delete();
				try {
					if (delresult == null) {
						sendHandler(DEL_TAG, han, false, "");
					} else {
						JSONObject delresultjson = new JSONObject(delresult);
						if (delresultjson.getBoolean("Flag")) {
							sendHandler(DEL_TAG, han, true, "");
						} else {
							sendHandler(DEL_TAG, han, false, delresultjson.getString("Content"));
						}
					}

				} catch (JSONException e) {
					sendHandler(DEL_TAG, han, false, "解析失败");
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Shows only id, name, parent id and folder.
	 */
	public String toString() {

		return "\nMyFile{" + "Id='" + Id + '\'' + ", Name='" + Name + '\'' + ", ParentId='" + ParentId + '\''
				+ ", Folder='" + Folder + '\'' + '}';
	}

	/**
	 * A status of 1 sends this id as File, any other status as Folder, together with the member
	 * and the viewers array as JSON text, by POST. This method uses a local connection rather than
	 * the shared field.
	 */
	public void share(final JSONArray jsonarray, final Handler han, MyFileInterface fileCallback) {
		final Map<String, Object> map = new HashMap<String, Object>();
		if (getStatus().equals("1")) {
			map.put("File", getId());
		} else {
			map.put("Folder", getId());
		}
		map.put("Member", getMember());
		map.put("Viewers", jsonarray.toString());
		fileCallBack = fileCallback;
		new Thread(new Runnable() {
			public void run() {

				HttpClientUtil conn = new HttpClientUtil(C.api.sharefile);

				String result = conn.post(map);

				if (result == null) {
					sendHandler(SHARE_TAG, han, false, "");
				} else {
					try {
						if (new JSONObject(result).getBoolean("Flag")) {
							sendHandler(SHARE_TAG, han, true, "");
						} else {
							sendHandler(SHARE_TAG, han, false, "");
						}
					} catch (JSONException e) {
						sendHandler(SHARE_TAG, han, false, "解析失败");
						e.printStackTrace();
					}

				}

			}
		}).start();
	}

}
