/*
 * Backs an expandable list with two groups of MyFile entries: group 0 for files in progress and
 * group 1 for finished ones. Header texts switch between download and upload wording through
 * isdown. Child views are not recycled from the convert argument. Each one is cached per group and
 * position in textlist and created on first request. A row in group 0 hands its progress text view
 * to the FileMap entry found under the file's name. A row in group 1 shows a fixed completion
 * label. removeitem keeps the cache positions aligned when a cached row is dropped.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.file.FileMap;
import com.eltavik.emaster.model.MyFile;
import com.eltavik.emaster.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class DownloadfileApadter extends BaseExpandableListAdapter {
    Context context;
    private RequestQueue queue;
    ImageLoader imageLoader;
    boolean checkmore;
    List<List<MyFile>> list = new ArrayList<List<MyFile>>();


    /**
     * Chooses download wording when true and upload wording when false, for both the headers and
     * the finished rows.
     */
    boolean isdown = true;
    /**
     * Exactly two inner lists are created in the constructor, so only group positions 0 and 1 have
     * a cache.
     */
    List<List<View>> textlist = new ArrayList<List<View>>();
    public Map<String, View> map = new HashMap<String, View>();

    /**
     * The Volley queue is created and then stopped at once. Thumbnails go through the ImageLoader
     * built from the factory.
     */
    public DownloadfileApadter(Context context, List<List<MyFile>> list) {
        this.context = context;
        queue = Volley.newRequestQueue(context);
        queue.stop();
        this.list = list;
        imageLoader = ImageLoaderFactory.create(context);
        textlist.add(new ArrayList<View>());
        textlist.add(new ArrayList<View>());
    }

    /**
     * Swaps the group lists and calls notifyDataSetChanged. The cached child views in textlist are
     * kept, so cached rows stay tied to their positions.
     */
    public void setlist(List<List<MyFile>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the child position itself as the child object and as its id.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convert, ViewGroup parent) {
        // Child views are cached per group; a missing entry is created and appended
        try {
            // When no view is cached at that position, the lookup throws, and the catch branch
            // fills the gap.
            View convertView = textlist.get(groupPosition).get(childPosition);
        } catch (Exception e) {
          // For example, if group 0 has two cached views and child 4 is requested, three views are
          // inflated and appended at indexes 2, 3 and 4.
          while (textlist.get(groupPosition).size() <= childPosition) {
            Holder holder = new Holder();
            View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_downfile,
                    null);
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.fileitemlayout);
            holder.fileicon = (ExpandImageView) convertView.findViewById(R.id.fileicon);
            holder.filename = (TextView) convertView.findViewById(R.id.filename);
            holder.filedate = (TextView) convertView.findViewById(R.id.filedate);
            holder.upbar = (TextView) convertView.findViewById(R.id.upbartext);
            convertView.setTag(holder);

            // Views are appended until the cache reaches the requested slot.
            textlist.get(groupPosition).add(convertView);
          }
        }
        // The view is always read back from the cache, so each position keeps its own view object
        // across calls.
        View convertView = textlist.get(groupPosition).get(childPosition);
        Holder holder = (Holder) convertView.getTag();
        // Unless checkmore is set, every row outside group 1 hands its upbar view to the FileMap
        // entry under the file's name and makes it visible, if such an entry exists.
        if (!checkmore && groupPosition != 1) {
            if (FileMap.map.get(list.get(groupPosition).get(childPosition).getName()) != null) {
                FileMap.map.get(list.get(groupPosition).get(childPosition).getName()).sett(holder.upbar);
                holder.upbar.setVisibility(View.VISIBLE);
            }
        }
        try {
            // A thumbnail is loaded only when the string is neither empty nor the literal "null".
            // Any exception here is swallowed, leaving the icon as it was.
            if (!list.get(groupPosition).get(childPosition).getImageThumbnail().equals("") && !list.get(groupPosition).get(childPosition).getImageThumbnail().equals("null"))
                holder.fileicon.loadImage(imageLoader,
                        list.get(groupPosition).get(childPosition)
                                .getImageThumbnail(), R.drawable.address_list_down);
        } catch (Exception e) {
        }
        holder.filename.setText(list.get(groupPosition).get(childPosition).getName());
        holder.filedate.setText("");
        // Only finished rows in group 1 get a fixed completion label. In-progress rows keep
        // whatever text the FileMap entry gives them.
        switch (groupPosition) {
            case 1:
                if (isdown)
                    holder.upbar.setText("下载完成");
                else
                    holder.upbar.setText("上传完成");
                holder.upbar.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group's list must exist, so the outer list needs an entry for every group the widget
        // asks about.
        return list.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A new header view is inflated on every call, and the convertView argument is not reused.
        View view = LayoutInflater.from(context).inflate(R.layout.downloadlisttitle_item, null);
        TextView t = (TextView) view.findViewById(R.id.downloadlist_itemtext);
        switch (groupPosition) {
            case 0:
                if (isdown)
                    t.setText("正在下载");
                else
                    t.setText("正在上传");
                break;
            case 1:
                if (isdown)
                    t.setText("下载完成");
                else
                    t.setText("上传完成");
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * Setting this to true stops rows outside group 1 from being linked to FileMap entries on
     * later binds.
     */
    public void setcheckmore(boolean f) {
        checkmore = f;
    }

    /**
     * Compares exactly against the lowercase extensions png, jpg and gif, so "PNG" returns false.
     */
    boolean type(String s) {
        if (s.equals("png") || s.equals("jpg") || s.equals("gif")) {
            return true;
        } else
            return false;
    }

    /**
     * Drops the cached view at that index, which shifts later cached views down one slot. This
     * matches a removal at the same index in that group's file list.
     */
    public void removeitem(int group, int position) {
        textlist.get(group).remove(position);

    }

    /**
     * No refresh is triggered here; the new wording shows on the next render.
     */
    public void setisdown(boolean d) {
        this.isdown = d;
    }

    class Holder {
        ExpandImageView fileicon;
        TextView filename;
        TextView filedate;
        TextView upbar;
    }
}
