/*
 * Backs a contacts list view with SortModel entries kept sorted by PinyinComparator, and draws a
 * letter header above the first row of each letter group through the SectionIndexer methods.
 * updateListView refills the list: in search mode, set through setisech, it copies every given
 * entry; otherwise it keeps only entries whose number is a key of the online map in MapAllMembers.
 * Row taps go out through the Call interface. The row and the message icon pass the entry to
 * myrenovate, and the phone icon fetches the user detail with Volley and hands the returned phone
 * number to mycall. In check mode each row shows a tick box whose state lives on the entry's
 * ischeck flag, and getList collects the ticked entries.
 */
package com.eltavik.emaster.addressbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.addressbook.entity.Node;
import com.eltavik.emaster.addressbook.entity.SortModel;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.util.PinyinComparator;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.Imgchace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSortAdapter extends android.widget.BaseAdapter implements SectionIndexer {
	private List<SortModel> mList;
	private List<SortModel> mSelectedList;
	private Context mContext;
	private RequestQueue queue;
	/**
	 * When true, rows show the tick box in place of the phone and message icons; only the
	 * constructor flag sets it.
	 */
	boolean ischeck;
	ImageLoader imgloader;
	JsonObjectRequest jsonObjectRequest;
	Call call;
	com.example.testimageloader.imgloader.ImageLoader imageLoader;
	/**
	 * Search mode flag read by updateListView and getView; it stays false until setisech is
	 * called.
	 */
	boolean issech = false;
	/**
	 * In check mode, true makes ticking an entry untick every entry with a different number.
	 */
	boolean issingle;

	public interface Call {
		void mycall(String number);

		void myrenovate(SortModel data);

		void check(SortModel data);
	}

	private PinyinComparator pinyinComparator = new PinyinComparator();

	public ContactsSortAdapter(Context mContext, List<SortModel> list,
			Call call, boolean flag,boolean issingle) {
		this.mContext = mContext;
		ischeck = flag;
		this.issingle = issingle;
		queue = Volley.newRequestQueue(mContext);
		this.call = call;
		imgloader = new ImageLoader(queue, new Imgchace());
		imageLoader=ImageLoaderFactory.create(mContext);
		this.mSelectedList = new ArrayList<SortModel>();
		// mList has not been assigned yet when the constructor runs, so this branch is taken and
		// the adapter starts empty; the list argument only takes effect through updateListView.
		if (mList == null) {
			mList = new ArrayList<SortModel>();
		} else if (issech) {
			mList.clear();
			mList.addAll(list);
		} else {
			mList.clear();
			for (String string : MapAllMembers.getInstance().getonlinemap()
					.keySet()) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getNumber().equals(string)) {
						mList.add(list.get(i));
					}
				}
			}
		}

		Collections.sort(this.mList, this.pinyinComparator);
	}

	/* 更新通讯录内容 */
	public void updateListView(List<SortModel> list) {
		if (mList == null) {
			mList = new ArrayList<SortModel>();
		} else if (issech) {
			mList.clear();
			mList.addAll(list);
		} else {
			mList.clear();
			for (String string : MapAllMembers.getInstance().getonlinemap()
					.keySet()) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getNumber().equals(string)) {
						mList.add(list.get(i));
					}
				}
			}
		}

		Collections.sort(mList, pinyinComparator);
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_contact,
					null);
			viewHolder.root = (LinearLayout) view
					.findViewById(R.id.item_contact_root);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvNumber = (TextView) view.findViewById(R.id.name);
			viewHolder.texttop = (TextView) view
					.findViewById(R.id.network_image_viewtexttop);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.lastmsg = (TextView) view.findViewById(R.id.lastmsg);
			viewHolder.phone = (ImageView) view.findViewById(R.id.phone);
			viewHolder.msg = (ImageView) view.findViewById(R.id.msg);
			viewHolder.check = (ImageView) view
					.findViewById(R.id.alladdresscheck);
			viewHolder.usericontop = (ImageView) view
					.findViewById(R.id.network_image_viewtop);
			viewHolder.usericon = (ExpandImageView) view
					.findViewById(R.id.network_image_view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.usericontop.setVisibility(View.GONE);
		if (mList.get(position).ischeck) {
			viewHolder.check.setImageResource(R.drawable.menu_icon5);
		} else {
			viewHolder.check.setImageResource(R.drawable.menu_icon_2);
		}
		// The click listener is attached only in check mode.
		if (ischeck) {
			viewHolder.phone.setVisibility(View.GONE);
			viewHolder.msg.setVisibility(View.GONE);
			viewHolder.check.setVisibility(View.VISIBLE);
			viewHolder.check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In single mode, with A ticked, tapping B unticks A and ticks B; tapping B
					// again unticks B and leaves none ticked. Entries that share B's number keep
					// their state.
					if (issingle) {
						for (SortModel sor : mList) {
							if (!sor.number.equals(mList.get(position).number)) {
								sor.ischeck=false;
							}
						}
						mList.get(position).ischeck = !mList.get(position).ischeck;
						notifyDataSetChanged();
					} else {
						mList.get(position).ischeck = !mList.get(position).ischeck;
						notifyDataSetChanged();
					}	
				}
			});
		}
		// The section is the first character of sortLetters, and getPositionForSection returns the
		// lowest index whose upper-cased first character matches. So when rows 0 and 1 both start
		// with 'A', only row 0 shows the letter.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mList.get(position).sortLetters);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		try {
			viewHolder.texttop.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AddressbookMap.map.get(mList.get(position).number) != null) {
			if (AddressbookMap.map.get(mList.get(position).number).size() > 0) {
			}
		}
		// Needs a non-empty name, since subSequence(0, 1) takes its first character; the title
		// view is hidden right after.
		viewHolder.tvTitle.setText(this.mList.get(position).name.subSequence(0,
				1));
		viewHolder.tvTitle.setVisibility(View.GONE);
		viewHolder.tvNumber.setText(this.mList.get(position).name);
		
		viewHolder.usericon.loadImage(imageLoader, mList.get(position).url, R.drawable.address_list_down);
		viewHolder.usericon.setVisibility(View.VISIBLE);
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1f);
		animation.setDuration(1000);
		viewHolder.root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				call.myrenovate(mList.get(position));
			}
		});
		viewHolder.msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				call.myrenovate(mList.get(position));
			}
		});
		viewHolder.phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request URL is the user detail endpoint with the entry's number appended. A
				// response without PhoneNumber throws JSONException, which is printed, and no
				// callback fires; a network error reports "-1" to mycall.
				jsonObjectRequest = new JsonObjectRequest(C.api.userdetail
						+ mList.get(position).number, null,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (call != null) {
									try {
										call.mycall(response
												.getString("PhoneNumber"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								call.mycall("-1");
							}
						});
				queue.add(jsonObjectRequest);
			}
		});
		// Non-search rows carry the online label, because outside search mode the list holds only
		// members found in the online map.
		if (issech) {
			viewHolder.lastmsg.setText("");
		} else {
			viewHolder.lastmsg.setText("[在线]");
		}
		return view;
	}

	public static class ViewHolder {
		public TextView tvLetter;
		public TextView tvTitle;
		public TextView tvNumber;
		public ImageView phone;
		public ImageView check;
		public TextView lastmsg;
		public ImageView msg;
		public ExpandImageView usericon;
		public ImageView usericontop;
		public TextView texttop;

		public LinearLayout root;
	}

	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort letter, so 'A' gives 65; an empty sortLetters
		// throws.
		return mList.get(position).sortLetters.charAt(0);
	}

	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mList.get(i).sortLetters;
			char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		// -1 when no entry's first character matches the section.
		return -1;
	}

	public Object[] getSections() {
		return null;
	}

	private boolean isSelected(SortModel contacts) {
		return this.mSelectedList.contains(contacts);
	}

	public void toggleChecked(int position) {

	}

	private void setSelected(int position) {
		if (!mSelectedList.contains(mList.get(position))) {
			this.mSelectedList.add(mList.get(position));
		}
	}

	private void removeSelected(int position) {
		if (this.mSelectedList.contains(mList.get(position))) {
			this.mSelectedList.remove(mList.get(position));
		}
	}

	/**
	 * Holds only entries added through setSelected. The tick box in getView changes ischeck
	 * instead, so ticked entries are read through getList.
	 */
	public List<SortModel> getSelectedList() {
		return mSelectedList;
	}

	/**
	 * Builds a new list on each call from the entries whose ischeck is true, in the current sorted
	 * order.
	 */
	public List<SortModel> getList() {
		List<SortModel> templist = new ArrayList<SortModel>();
		for (SortModel sortModel : mList) {
			if (sortModel.ischeck) {
				templist.add(sortModel);
			}
		}
		return templist;
	}

	public void setischeck(List<Node> list) {
	}

	public void setisech(boolean b) {
		issech = b;
		
	}
	/**
	 * Ignores its argument and returns the size of the adapter's own list.
	 */
	public int getsize(List<SortModel> mAllContactsList){
		return mList.size();
		
	}


}
