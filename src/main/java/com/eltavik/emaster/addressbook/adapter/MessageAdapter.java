/*
 * Renders a chat conversation from Model records, choosing for each row either the current user's
 * bubble or another member's by comparing the sender with User.userid. setData moves message state
 * 11 to 12 in the per-user FinalDb, formats the date, and fills text content (type 16) or image
 * content (type 17). For the user's own messages, state 13 shows a progress bar and state 15 an
 * error icon. Tapping the error icon offers resend, which hands the message to
 * MessageClickCallBack.onsendErrorClick, or delete, which drops it from the data. Each
 * notifyDataSetChanged first trims the list and then calls onMessageItemClick.
 */
package com.eltavik.emaster.addressbook.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.eltavik.emaster.addressbook.entity.Model;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.util.AddressbookUtil;
import com.eltavik.emaster.addressbook.widget.CircleImageView;
import com.eltavik.emaster.message.ImageAcyivity;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.Imgchace;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MessageAdapter extends BaseAdapter<Model> {
	private ImageLoader imgloader;
	private FinalDb db;
	private MessageClickCallBack messageClickCallBack;

	public MessageAdapter(Context context, List<Model> data,
			RequestQueue queue, MessageClickCallBack messageClickCallBack) {
		super(context, data);
		// Opens the afinal database named after the current user id, with the debug flag on, so
		// User.userid must be set before the adapter is built.
		db = FinalDb.create(context, User.userid, true);
		// The queue passed in serves both avatar and message image loads, with Imgchace as the
		// loader's cache.
		imgloader = new ImageLoader(queue, new Imgchace());
		this.messageClickCallBack = messageClickCallBack;
	}

	public interface MessageClickCallBack {
		public void onMessageItemClick();

		public void onsendErrorClick(Model data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.messageitem, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.setData(getItem(position));

		return convertView;
	}

	class ViewHolder extends BaseAdapter<Model>.BaseViewHolder {

		private RelativeLayout re;
		private CircleImageView myicon;
		private NetworkImageView messageimg;
		private TextView messagetext;
		private RelativeLayout re1;
		private TextView message_sender_name1;
		private NetworkImageView myicon1;
		private TextView messagetext1;
		private ProgressBar bar;
		private ImageView error;
		private TextView date;
		private NetworkImageView messageimg1;

		@SuppressWarnings("deprecation")
		public ViewHolder(View v) {
			super(v);
			int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int height = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			v.measure(width, height);

			message_sender_name1 = (TextView) v
					.findViewById(R.id.message_sender_name1);
			bar = (ProgressBar) v.findViewById(R.id.imgloading);
			myicon = (CircleImageView) v.findViewById(R.id.myicon);
			error = (ImageView) v.findViewById(R.id.imgerror);
			re = (RelativeLayout) v.findViewById(R.id.msgitemre);
			messageimg = (NetworkImageView) v.findViewById(R.id.messageimg);
			messagetext = (TextView) v.findViewById(R.id.messagetext);
			re1 = (RelativeLayout) v.findViewById(R.id.msgitemre1);
			myicon1 = (CircleImageView) v.findViewById(R.id.myicon1);
			messagetext1 = (TextView) v.findViewById(R.id.messagetext1);
			messageimg1 = (NetworkImageView) v.findViewById(R.id.messageimg1);
			date = (TextView) v.findViewById(R.id.message_time);

		}

		/**
		 * Listeners are rebound on every call because a recycled row shows a different message
		 * each time.
		 */
		void setData(final Model data) {
			setListener(data);
			// Showing a state 11 message moves it to 12 both in memory and in the database row
			// matched by msgid. The id goes through sqlEscapeString because the where clause is
			// built as a string.
			if (data.getMessageState() == 11) {
				data.setMessageState(12);
				db.update(data, "msgid="
						+ DatabaseUtils.sqlEscapeString(String.valueOf(data.getMsgid())));
			}
			long mill = AddressbookUtil.date2mill(data.getMsgdate());
			// When date2mill yields 0, the stored date text is shown unchanged instead of a
			// reformatted date.
			if (mill == 0) {
				date.setText(data.getMsgdate());
			} else {
				date.setText(AddressbookUtil.millsecond2Date(mill));
			}
			// The sender must be non-null; any sender other than the current user takes the
			// other-member layout.
			if (data.getSender().equals(User.userid)) {
				showMyMessage(data);
			} else {
				showAnotherMessage(data);
			}
		}

		private void showAnotherMessage(Model data) {
			re.setVisibility(View.GONE);
			re1.setVisibility(View.VISIBLE);
			// The sender's name, followed by a colon, and the avatar URL both come from
			// MapAllMembers, looked up by the sender id.
			message_sender_name1.setText(MapAllMembers.getInstance()
					.getApproverInfo(data.getSender()).getName()
					+ ":");
			myicon1.setDefaultImageResId((R.drawable.address_list_down));
			myicon1.setImageUrl(MapAllMembers.getInstance()
					.getApproverInfo(data.getSender()).getUrl(), MessageAdapter.this.imgloader);
			// Type 16 is text run through AddressbookUtil.handler into a SpannableStringBuilder;
			// for type 17, content2Url extracts the image URL from the stored content.
			if (data.getType() == 16) {
				messageimg1.setVisibility(View.GONE);
				messagetext1.setVisibility(View.VISIBLE);
				String temp = data.getMsgcontent();
				SpannableStringBuilder sb = AddressbookUtil.handler(
						messagetext1, temp, context);
				messagetext1.setText(sb);
			} else if (data.getType() == 17) {

				String url = AddressbookUtil.content2Url(data.getMsgcontent());
				messagetext1.setVisibility(View.GONE);
				messageimg1.setVisibility(View.VISIBLE);
				messageimg1.setImageUrl(url, imgloader);
			}
		}

		private void setListener(final Model data) {
			re.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageClickCallBack.onMessageItemClick();
				}
			});
			re1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageClickCallBack.onMessageItemClick();
				}
			});
			messageimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onmessageImageClick(data);
				}
			});
			messageimg1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onmessageImageClick(data);
				}
			});
			// One listener serves both buttons and tells them apart by the button constant. Delete
			// removes this message and refreshes, which also trims and calls back. Resend marks
			// the message state 13 and swaps the error icon for the progress bar before handing it
			// to onsendErrorClick.
			final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					switch (arg1) {
					case AlertDialog.BUTTON_NEGATIVE:
						getData().remove(data);
						notifyDataSetChanged();
						break;
					case AlertDialog.BUTTON_POSITIVE:
						data.setMessageState(13);
						bar.setVisibility(View.VISIBLE);
						error.setVisibility(View.GONE);
						messageClickCallBack.onsendErrorClick(data);
						break;
					}
				}
			};
			error.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("消息发送超时,请检查网络设置")
							.setPositiveButton("重新发送", onClickListener)
							.setNegativeButton("删除消息", onClickListener).show();
				}
			});
		}

		private void showMyMessage(Model data) {
			re.setVisibility(View.VISIBLE);
			re1.setVisibility(View.GONE);
			myicon.setDefaultImageResId((R.drawable.address_list_down));
			myicon.setImageUrl(User.iconurl, MessageAdapter.this.imgloader);
			// State 13 shows the progress bar and state 15 the error icon that opens the resend
			// dialog; any other state shows neither.
			if (data.getMessageState() == 13) {
				bar.setVisibility(View.VISIBLE);
				error.setVisibility(View.GONE);
			} else if (data.getMessageState() == 15) {
				bar.setVisibility(View.GONE);
				error.setVisibility(View.VISIBLE);
			} else {
				bar.setVisibility(View.GONE);
				error.setVisibility(View.GONE);
			}
			if (data.getType() == 16) {
				messagetext.setVisibility(View.VISIBLE);
				messageimg.setVisibility(View.GONE);
				String temp = data.getMsgcontent();
				SpannableStringBuilder sb = AddressbookUtil.handler(messagetext,
						temp, context);
				messagetext.setText(sb);
			}
			if (data.getType() == 17) {
				messagetext.setVisibility(View.GONE);
				messageimg.setVisibility(View.VISIBLE);
				messageimg.setImageUrl(AddressbookUtil.content2Url(data
						.getMsgcontent()), imgloader);
			}

		}

	}
	/**
	 * Opens the image screen with the URL from content2Url as the "url" extra; the slide
	 * transition applies only when the context is an Activity.
	 */
	private void onmessageImageClick(Model data) {
		Intent in = new Intent();
		in.setClass(context, ImageAcyivity.class);
		String content = data.getMsgcontent();
		String url = AddressbookUtil.content2Url(content);
		in.putExtra("url", url);
		context.startActivity(in);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(
					R.anim.move_right_in_activity, R.anim.move_left_out_activity);
		}
	}
	@Override
	public void notifyDataSetChanged() {
		msgsum();
		if(messageClickCallBack!=null){
			messageClickCallBack.onMessageItemClick();
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Once the count passes 20, this removes index 0 ten times, dropping the first ten messages;
	 * for example, 21 items leave 11.
	 */
	private void msgsum() {
		if(getCount()>20){
			for (int i = 0; i < 10; i++) {
				getData().remove(0);
			}
		}	
	}
}
