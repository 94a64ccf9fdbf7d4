/*
 * Shows related workflow entries, each a HashMap read by key. Name and WfNO form the heading, the
 * first ten characters of DateTime give the time, and MemberName fills the state line. Icon glyphs
 * are drawn in iconfont.ttf.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltavik.emaster.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RelevanceAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> dataArrayList;
    Typeface iconFont;

    public RelevanceAdapter(Context context, ArrayList<HashMap<String, String>> datas) {
        this.dataArrayList = datas;
        this.context = context;
        // The icon font is loaded once here and applied to the three icon views on each bind.
        iconFont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
    }

    @Override
    public int getCount() {
        return dataArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every row, so callers have to read the
        // entry from their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_relevance, null);
            holder = new ViewHolder();
            holder.relevanceWfNo = (TextView) convertView.findViewById(R.id.relevance_wfno);
            holder.relevanceTimeIc = (TextView) convertView.findViewById(R.id.relevance_time_ic);
            holder.relevanceTime = (TextView) convertView.findViewById(R.id.relevance_time);
            holder.relevanceStateIc = (TextView) convertView.findViewById(R.id.relevance_state_ic);
            holder.relevanceState = (TextView) convertView.findViewById(R.id.relevance_state);
            holder.relevanceBtnIc = (TextView) convertView.findViewById(R.id.relevance_btn_ic);
            holder.relevanceBtnText = (TextView) convertView.findViewById(R.id.relevance_btn_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception stops binding at that step and is discarded, so the row still renders. A
        // missing key makes map.get return null, and a DateTime shorter than ten characters also
        // throws.
        try {
            HashMap<String, String> map = dataArrayList.get(position);
            holder.relevanceWfNo.setText(map.get("Name") + ": " + map.get("WfNO"));

            holder.relevanceTimeIc.setTypeface(iconFont);
            // substring(0, 10) keeps the leading ten characters, so a 19-character timestamp is
            // shown as its first ten.
            holder.relevanceTime.setText(map.get("DateTime").substring(0, 10));

            holder.relevanceStateIc.setTypeface(iconFont);
            holder.relevanceState.setText(map.get("MemberName").toString());

            holder.relevanceBtnIc.setTypeface(iconFont);
        } catch (Exception e) {
        }


        return convertView;
    }

    class ViewHolder {
        TextView relevanceWfNo;
        TextView relevanceTimeIc;
        TextView relevanceTime;
        TextView relevanceStateIc;
        TextView relevanceState;
        TextView relevanceBtnIc;
        TextView relevanceBtnText;
    }

}
