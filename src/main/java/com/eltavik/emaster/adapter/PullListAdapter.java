/*
 * Supplies a fixed three-row menu in which each row shows an icon glyph from a string resource in
 * the iconfont.ttf typeface, with a title in fangzheng.TTF.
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

public class PullListAdapter extends BaseAdapter {
    Context context;
    /**
     * icons and names are parallel arrays read at the same position. getCount uses names.length,
     * so icons needs at least as many entries.
     */
    int[] icons = {R.string.todo_task_icon, R.string.complete_task_icon, R.string.custodian_task_icon};
    String[] names = {"待办任务", "完成任务", "监督任务"};
    Typeface typeface;
    Typeface fz;

    public PullListAdapter(Context context) {
        this.context = context;
        // Both typefaces are loaded from assets once per adapter and reused for every row.
        typeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        fz = Typeface.createFromAsset(context.getAssets(), "fangzheng.TTF");
    }

    @Override
    public int getCount() {
        return names.length;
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
        // Only inflation is skipped for recycled rows; both views are looked up and set again on
        // every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pull, null);
        }
        TextView pullViewIcon = (TextView) convertView.findViewById(R.id.pull_list_icon);
        pullViewIcon.setText(icons[position]);
        pullViewIcon.setTypeface(typeface);
        TextView pullViewTitle = (TextView) convertView.findViewById(R.id.pull_list_title);
        pullViewTitle.setText(names[position]);
        pullViewTitle.setTypeface(fz);
        return convertView;
    }
}
