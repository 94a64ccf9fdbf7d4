/*
 * Lays out one list in three sections. Each dataList entry (name and path maps) becomes an
 * attachment row, one tip row follows, then each memberIds entry becomes a member row. With 2
 * attachments and 3 members, getCount is 6: positions 0–1 are attachments, 2 is the tip and 3–5
 * are members 0–2. Attachment rows start or stop a FinalHttp download, and the finished file is
 * opened with an ACTION_VIEW intent. The download state and handler are fields shared by every
 * row.
 */
package com.eltavik.emaster.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.GetFileType;
import com.eltavik.emaster.util.ImageChace;
import com.eltavik.emaster.widget.RoundProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class MemberAdapter extends BaseAdapter {
	/**
	 * These constants are the values the download button's switch reads from downloadState.
	 */
	public static final int ATTACH_DOWNLOAD_BEFORE = 0x0065;

	public static final int ATTACH_DOWNLOAD_NORMAL = 0x0066;

	public static final int ATTACH_DOWNLOAD_POUSE = 0x0067;

	public static final int ATTACH_DOWNLOAD_OVER = 0x0068;
	/**
	 * This is one state for the whole adapter. While any download runs, a tap on any attachment
	 * row stops it instead of starting another.
	 */
	public int downloadState = 0x0065;

	ArrayList<HashMap<String, String>> dataList;
	/**
	 * Holds the handler of the most recently started download; each start overwrites it.
	 */
	HttpHandler afinalHandler;
	ImageLoader imageLoader;
	Context context;
	ArrayList<HashMap<String, Object>> memberIds;
	Typeface fzFont;
	Typeface iconFont;

	public MemberAdapter(Context context,
			ArrayList<HashMap<String, Object>> memberIds,
			ArrayList<HashMap<String, String>> dataList) {
		super();
		this.context = context;
		this.memberIds = memberIds;
		this.dataList = dataList;
		this.imageLoader = ImageLoaderFactory.create(context);
		// Both fonts are loaded once here and reused by every row.
		fzFont = Typeface.createFromAsset(context.getAssets(), "fangzheng.TTF");
		iconFont = Typeface
				.createFromAsset(context.getAssets(), "iconfont.ttf");
	}

	@Override
	public int getCount() {
		// The extra 1 is the single tip row between attachments and members.
		return memberIds.size() + dataList.size() + 1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		ViewHolder holder;

		// convertView is ignored, so every call inflates a fresh view.
		if (dataList.size() > 0 && position < dataList.size()) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_attachment, null);
			final ExpandImageView attachImg = (ExpandImageView) view.findViewById(R.id.attach_img);
			final TextView attachName = (TextView) view.findViewById(R.id.attach_name);
			final TextView attachSize = (TextView) view.findViewById(R.id.attach_num);
			TextView attachDownload = (TextView) view.findViewById(R.id.attach_download);
			TextView attachDelete = (TextView) view.findViewById(R.id.attach_delete);
			attachDownload.setTypeface(iconFont);
			attachDelete.setTypeface(iconFont);
			// INVISIBLE hides the delete button but keeps its space in the layout.
			attachDelete.setVisibility(View.INVISIBLE);

			attachName.setTypeface(fzFont);
			attachSize.setTypeface(fzFont);

			final RoundProgressBar attachBar = (RoundProgressBar) view
					.findViewById(R.id.attach_round_Bar);
			HashMap<String, String> map = dataList.get(position);
			String attachImgString = map.get("Path");
			String attachNameString = map.get("Name");
			// Name and image are set only when AppUtil.isEntityString accepts the value; otherwise
			// the layout's defaults stay.
			if (AppUtil.isEntityString(attachNameString)) {
				attachName.setText(attachNameString);
			}
			if (AppUtil.isEntityString(attachImgString)) {
				attachImg.Isround(false);
				attachImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				attachImg.loadImage(imageLoader, attachImgString,
						R.drawable.def_img);
			}

			// A final copy lets the success callback reach a Context to start the viewer.
			final View view1 = view;
			attachDownload.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("SdCardPath")
				public void onClick(View v) {
					switch (downloadState) {
					case ATTACH_DOWNLOAD_BEFORE:
						// A name that resolves outside the download folder yields null, and the
						// state stays at BEFORE.
						final File target = attachFile(dataList.get(position).get("Name"));
						if (target == null) {
							break;
						}
						downloadState = ATTACH_DOWNLOAD_NORMAL;
						FinalHttp fh = new FinalHttp();
						afinalHandler = fh.download(
								dataList.get(position).get("Path"),
								target.getPath(),

								new AjaxCallBack() {
									@Override
									public void onLoading(long count,
											long current) {
										// Casting to double avoids integer division. For example,
										// current 512 of count 2048 gives 0.25 * 100 = 25.
										int pro = (int) ((double) current / count * 100);
										attachBar.setProgress(pro);
									}

									@Override
									public void onSuccess(Object f) {
										// Resetting to BEFORE lets the next tap start again.
										// NEW_TASK allows starting the viewer from a context that
										// is not an Activity.
										downloadState = ATTACH_DOWNLOAD_BEFORE;
										File file = target;
										Intent intent = new Intent();
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setAction(Intent.ACTION_VIEW);
										String type = GetFileType
												.getMIMEType(file);
										intent.setDataAndType(Uri.fromFile(file),
												type);
										view1.getContext().startActivity(intent);
									}
								});
						break;
					case ATTACH_DOWNLOAD_NORMAL:
						// A second tap while downloading stops the handler and returns to BEFORE.
						downloadState = ATTACH_DOWNLOAD_BEFORE;
						afinalHandler.stop();
						break;
					case ATTACH_DOWNLOAD_OVER:
						break;
					default:
						break;
					}
				}
			});

		} else if (position == dataList.size()) {
			Log.e("签收记录", position + "<>" + dataList.size());
			view = LayoutInflater.from(context).inflate(
					R.layout.list_item_signtip, null);
		}

		else {
			// This skips the attachments and the tip row; with 2 attachments, position 3 maps to
			// member 0.
			int newPos = position - dataList.size() - 1;
			view = LayoutInflater.from(context).inflate(
					R.layout.list_item_receive_members, null);
			holder = new ViewHolder();
			holder.memberFace = (ExpandImageView) view
					.findViewById(R.id.member_face);
			holder.name = (TextView) view.findViewById(R.id.member_name);
			holder.time = (TextView) view.findViewById(R.id.member_time);
			holder.signIcon = (TextView) view.findViewById(R.id.sign_icon);
			holder.signStatus = (TextView) view.findViewById(R.id.sign_status);

			try {
				// readTime is cut to characters 0–10 and 11–16, so "YYYY-MM-DDThh:mm…" shows as
				// "YYYY-MM-DD hh:mm".
				String createTime = memberIds.get(newPos).get("readTime")
						.toString();
				// A status of 0 shows the not-signed label; any other value shows the signed
				// label.
				int status = Integer.valueOf(memberIds.get(newPos)
						.get("status").toString());

				Typeface typeface = Typeface.createFromAsset(
						context.getAssets(), "iconfont.ttf");
				holder.signIcon.setTypeface(typeface);
				if (status == 0) {
					holder.signStatus.setText("未签收");

				} else {
					holder.signStatus.setText("已签收");
				}
				holder.memberFace.loadImage(imageLoader, memberIds.get(newPos)
						.get("headUrl").toString(), R.drawable.address_list_down);

				holder.name.setText(memberIds.get(newPos).get("name")
						.toString());
				holder.time.setText(createTime.substring(0, 10) + " "
						+ createTime.substring(11, 16));

				holder.signStatus.setTypeface(fzFont);

				holder.name.setTypeface(fzFont);
				holder.time.setTypeface(fzFont);

			} catch (Exception e) {
				Log.e("ConView", e.getMessage() + "<>" + e.getCause());
			}
			
		}
		return view;
	}

	/**
	 * Resolves name under the SD path and returns it only if its canonical path stays inside that
	 * folder. A name such as "../x" leaves the folder and gets null. The separator is appended so
	 * that a sibling folder whose name starts with the base name does not pass the prefix test. An
	 * IOException also gives null.
	 */
	private File attachFile(String name) {
		File base = new File(ImageChace.getSDPath() + "/");
		File file = new File(ImageChace.getSDPath() + "/" + name);
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (file.getCanonicalPath().startsWith(basePath)) {
				return file;
			}
		} catch (IOException e) {
			Log.e("ConView", e.getMessage() + "<>" + e.getCause());
		}
		return null;
	}

	class ViewHolder {
		ExpandImageView memberFace;
		TextView name;
		TextView time;
		TextView signIcon;
		TextView signStatus;
		TextView receive;
	}

	private class AttchViewHolder {
		public ExpandImageView attachImg;
		public TextView attachName;
		public TextView attachSize;
		public TextView attachDownload;
		public TextView attachDelete;
		RoundProgressBar attachBar;
	}
}
