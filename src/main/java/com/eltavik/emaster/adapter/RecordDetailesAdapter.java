/*
 * Shows client records as a two-sided message list. Records whose creator id equals User.userid
 * use one bubble layout, and all others use the second one. Each row's avatar URL comes from
 * MapAllMembers by the creator id and is loaded through a Volley ImageLoader built in the
 * constructor.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.model.ClientRecord;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.Imgchace;

import java.util.List;

public class RecordDetailesAdapter extends BaseAdapter {
    Context context;
    List<ClientRecord> list;
    private RequestQueue queue;
    ImageLoader imgloader;

    public RecordDetailesAdapter(Context context, List<ClientRecord> list) {
        this.context = context;
        this.list = list;
        // One request queue and loader per adapter; Imgchace serves as the image cache.
        queue = Volley.newRequestQueue(context);
        imgloader = new ImageLoader(queue, new Imgchace());
    }

    /**
     * Replaces the list by reference and rebinds; getCount reads it directly, so it must not be
     * null.
     */
    public void setlist(List<ClientRecord> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.messageitem, null);
            holder.re = (RelativeLayout) convertView.findViewById(R.id.msgitemre);
            holder.re1 = (RelativeLayout) convertView.findViewById(R.id.msgitemre1);
            holder.content1 = (TextView) convertView.findViewById(R.id.messagetext1);
            holder.content = (TextView) convertView.findViewById(R.id.messagetext);
            holder.icon1 = (NetworkImageView) convertView.findViewById(R.id.myicon1);
            holder.icon = (NetworkImageView) convertView.findViewById(R.id.myicon);
            convertView.setTag(holder);
            // Set once on inflation: the default avatar image, the icon padding and visible text
            // on both sides, which recycled rows keep.
            holder.icon.setDefaultImageResId(R.drawable.address_list_down);
            holder.icon1.setDefaultImageResId(R.drawable.address_list_down);
            holder.icon.setPadding(5, 5, 5, 5);
            holder.icon1.setPadding(5, 5, 5, 5);
            holder.content.setVisibility(View.VISIBLE);
            holder.content1.setVisibility(View.VISIBLE);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The creator id picks which of the two layouts shows. The other is hidden on every bind,
        // so a recycled row never shows both.
        if (list.get(position).getCreatorId().equals(User.userid)) {
            holder.re.setVisibility(View.VISIBLE);
            holder.re1.setVisibility(View.GONE);
            // No image request is made when the member's URL contains images/head-def.png.
            if (!MapAllMembers.getInstance()
                    .getMembersById(list.get(position).getCreatorId())
                    .getUrl().contains("images/head-def.png")) {
                holder.icon.setImageUrl(
                        MapAllMembers.getInstance()
                                .getMembersById(list.get(position).getCreatorId())
                                .getUrl(), imgloader);
            }
            ;
        } else {
            // Records from anyone else use the second layout and its avatar view icon1, with the
            // same lookup and default-URL check.
            holder.re1.setVisibility(View.VISIBLE);
            holder.re.setVisibility(View.GONE);
            if (!MapAllMembers.getInstance()
                    .getMembersById(list.get(position).getCreatorId())
                    .getUrl().contains("images/head-def.png")) {
                holder.icon1.setImageUrl(
                        MapAllMembers.getInstance()
                                .getMembersById(list.get(position).getCreatorId())
                                .getUrl(), imgloader);
            }
        }
        // Text is set on both bubbles; only the one chosen above is visible.
        holder.content.setText(list.get(position).getContent());
        holder.content1.setText(list.get(position).getContent());
        return convertView;
    }

    static class Holder {
        RelativeLayout re;
        RelativeLayout re1;
        TextView content;
        NetworkImageView icon;
        TextView content1;
        NetworkImageView icon1;
    }
}
