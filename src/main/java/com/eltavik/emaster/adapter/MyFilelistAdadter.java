/*
 * Shows a list of files and folders with a select button on each row and, for files with a
 * thumbnail, a tap that fetches the file's path and opens it in ImageAcyivity. The adapter keeps
 * its own list, replaced through setlist, and overrides getCount and getItem, so the
 * ArrayAdapter's own storage stays empty. Selection lives in checkMap, keyed by each item's path.
 * The row button, setCheck(int), getCheckList and getCheckPath all share it. Each toggle calls
 * notifyDataSetChanged, which rebinds the rows so the button label follows the map.
 * setCheck(boolean) decides whether the select button shows at all, and it takes effect on the
 * next rebind.
 */
package com.eltavik.emaster.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.message.ImageAcyivity;
import com.eltavik.emaster.model.MyFile;
import com.eltavik.emaster.model.StringModel;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;
import com.eltavik.emaster.util.Imgchace;
import com.eltavik.emaster.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFilelistAdadter extends ArrayAdapter<MyFile> {
    Context context;
    /**
     * Selected items are keyed by path, so two items with the same path share one entry. A
     * selection also carries over through setlist when the new list holds an item with the same
     * path.
     */
    Map<String, MyFile> checkMap = new HashMap<String, MyFile>();
    /**
     * When true, a rebind shows the select button on each row except folder rows and the
     * back-to-parent row, which hide it regardless.
     */
    boolean isCheck;
    boolean checkmore = true;
    boolean ismore = true;
    public Map<String, View> map = new HashMap<String, View>();
    private RequestQueue queue;
    ImageLoader imgloader;
    List<MyFile> list;
    HttpClientUtil conn;

    /**
     * Passes no items to ArrayAdapter; the given list is held by reference and read by getCount,
     * getItem and getView, so later changes to it show after notifyDataSetChanged. Each item's
     * name is printed to standard output.
     */
    public MyFilelistAdadter(Context context, List<MyFile> list) {
        super(context, 0);
        // One Volley queue and ImageLoader per adapter; the Imgchace instance serves as the
        // loader's cache for thumbnails.
        queue = Volley.newRequestQueue(context);
        imgloader = new ImageLoader(queue, new Imgchace());
        this.context = context;
        if (this.list != null) {
            this.list.clear();
        }
        this.list = list;
        for (MyFile f : list) {
            System.out.println(f.getName() + "\n");
        }
    }

    /**
     * Swaps in the new list by reference and rebinds; checkMap is left as it is, so selected paths
     * stay selected if the new list still holds them.
     */
    public void setlist(List<MyFile> list) {
        if (this.list != null) {
        }
        this.list = list;
        for (MyFile f : list) {
            System.out.println(f.getName() + "\n");
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyFile getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an item's id changes when the list is replaced or reordered.
        return position;
    }

    /**
     * Rows are recycled, so every visibility and text set below for one status must be reset for
     * the other; a folder row hides filemore and file_down, and the file branch shows file_down
     * again.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row fills its holder once: views are looked up, labels are set from string
        // resources and the AppUtil typeface is applied. Recycled rows keep all of this, and only
        // the per-item state below is rebound.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_myfilelist, null);

            LinearLayout layout = (LinearLayout) convertView
                    .findViewById(R.id.fileitemlayout);

            holder.fileicon = (NetworkImageView) convertView
                    .findViewById(R.id.fileicon);
            holder.filemore = (TextView) convertView.findViewById(R.id.filemore);

            holder.filename = (TextView) convertView.findViewById(R.id.filename);
            holder.filedate = (TextView) convertView.findViewById(R.id.filedate);
            holder.foldericon = (ImageView) convertView
                    .findViewById(R.id.fileicon_folder);
            holder.file_down = (TextView) convertView
                    .findViewById(R.id.imageView55);
            holder.upbar = (TextView) convertView.findViewById(R.id.upbartext);
            holder.file_move = (TextView) convertView
                    .findViewById(R.id.imageView44);
            holder.file_del = (TextView) convertView
                    .findViewById(R.id.imageView222);
            holder.file_edit = (TextView) convertView
                    .findViewById(R.id.imageView33);
            holder.file_shape = (TextView) convertView
                    .findViewById(R.id.imageView11);
            holder.file_move.setText(R.string.file_move);
            holder.file_del.setText(R.string.file_del);
            holder.file_edit.setText(R.string.file_edit);
            holder.file_down.setText(R.string.file_down);
            holder.filemore.setText(R.string.file_more);
            holder.file_shape.setText(R.string.file_shape);
            holder.file_del.setTypeface(AppUtil.gettypeface(context));
            holder.file_down.setTypeface(AppUtil.gettypeface(context));
            holder.file_edit.setTypeface(AppUtil.gettypeface(context));
            holder.file_move.setTypeface(AppUtil.gettypeface(context));
            holder.filemore.setTypeface(AppUtil.gettypeface(context));
            holder.file_shape.setTypeface(AppUtil.gettypeface(context));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (isCheck) {
            holder.filemore.setVisibility(View.VISIBLE);
        } else {
            holder.filemore.setVisibility(View.GONE);
        }
        System.out.println(list.get(position).getPath());
        // The label shows attendance_ok when this path is in checkMap and selected_ok otherwise;
        // because each toggle calls notifyDataSetChanged, a click flips it on the next bind.
        if (checkMap.containsKey(list.get(position).getPath())) {
            holder.filemore.setText(R.string.attendance_ok);
        } else {
            holder.filemore.setText(R.string.selected_ok);
        }
        // The listener reads list at click time, not bind time, so after setlist it acts on
        // whatever item now sits at this position. For example, tapping row 2 with nothing
        // selected adds list.get(2) under its path, and a second tap removes it.
        holder.filemore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(list.get(position).getPath());
                if (checkMap.containsKey(list.get(position).getPath())) {
                    checkMap.remove(list.get(position).getPath());
                } else {
                    checkMap.put(list.get(position).getPath(), list.get(position));
                }
                notifyDataSetChanged();
            }
        });
        // Status "0" marks a folder: it gets the folder icon and no download or select button,
        // which overrides the isCheck setting applied above.
        if (list.get(position).getStatus().equals("0")) {
            holder.foldericon.setVisibility(View.VISIBLE);
            holder.fileicon.setVisibility(View.GONE);
            holder.file_down.setVisibility(View.GONE);
            holder.foldericon.setImageResource(R.drawable.ex_folder);
            holder.filemore.setVisibility(View.GONE);
        }
        // Status "1" marks a file, which always gets the download label. Only statuses "0" and "1"
        // change the icon views.
        if (list.get(position).getStatus().equals("1")) {
            holder.file_down.setVisibility(View.VISIBLE);
            try {
                // A null or empty thumbnail URL falls back to the document icon; otherwise the
                // NetworkImageView loads the URL through imgloader.
                if (list.get(position).getImageThumbnail() == null || list.get(position).getImageThumbnail().equals("")) {
                    holder.foldericon.setVisibility(View.VISIBLE);
                    holder.fileicon.setVisibility(View.GONE);
                    holder.foldericon.setImageResource(R.drawable.ex_doc);

                } else {
                    holder.foldericon.setVisibility(View.GONE);
                    holder.fileicon.setVisibility(View.VISIBLE);
                    holder.fileicon.setDrawingCacheBackgroundColor(R.drawable.ex_doc);
                    holder.fileicon.setImageUrl(list.get(position).getImageThumbnail(), imgloader);
                    // A tap shows a progress dialog, then requests the download entry for this
                    // item's id on a new thread, because the HTTP get blocks. The reply is parsed
                    // as JSON, and its Path field is passed to ImageAcyivity as the url extra.
                    // Opening the screen and dismissing the dialog both run on the UI thread.
                    holder.fileicon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ProgressDialogUtil.getInstance().showProgressDialog(
                                    getContext());
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // conn is a field, so each tap replaces the connection made by
                                    // the previous one.
                                    conn = new HttpClientUtil(C.api.doenloadfile + list.get(position).getId());
                                    String result = conn.get();
                                    // If the request returns null, the progress dialog is
                                    // dismissed and no screen opens.
                                    if (result != null) {
                                        try {
                                            final JSONObject json = new JSONObject(result);
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                public void run() {
                                                    String path = null;
                                                    try {
                                                        // If Path is absent, the exception is printed and
                                                        // the screen still opens with a null url extra.
                                                        path = json.getString("Path");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    Intent intent = new Intent();
                                                    intent.putExtra("url", path);
                                                    intent.setClass(context, ImageAcyivity.class);
                                                    context.startActivity(intent);
                                                    ProgressDialogUtil.getInstance().dismissProgressDialog();
                                                }

                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            public void run() {
                                                ProgressDialogUtil.getInstance().dismissProgressDialog();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    });
                }

            } catch (Exception e) {
                // Any exception while setting up the thumbnail falls back to the document icon,
                // the same as an empty URL.
                holder.foldericon.setVisibility(View.VISIBLE);
                holder.fileicon.setVisibility(View.GONE);
                holder.foldericon.setImageResource(R.drawable.ex_doc);
            }
        }

        // Date visibility and name gravity are set again on every bind because a recycled row may
        // have been changed for an item with no date. An empty date hides the date line and
        // centres the name vertically.
        holder.filedate.setVisibility(View.VISIBLE);
        holder.filename.setGravity(Gravity.BOTTOM);
        holder.filename.setText(list.get(position).getName());
        holder.filedate.setText(list.get(position).getDateTime());
        if ("".equals(holder.filedate.getText().toString())) {
            holder.filedate.setVisibility(View.GONE);
            holder.filename.setGravity(Gravity.CENTER_VERTICAL);
        }
        // "back to parent" entry: no selection button, larger text
        if (holder.filename.getText().toString().equals("返回上一级")) {
            // This check runs last, so it overrides the select-button visibility set earlier for
            // this row.
            holder.filemore.setVisibility(View.GONE);
            holder.filename.setTextSize(20);
        }
        return convertView;
    }

    /**
     * Only stores the flag; nothing is rebound here, so the change shows after the next
     * notifyDataSetChanged or scroll.
     */
    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setcheckmore(boolean b) {
        this.checkmore = b;
    }

    class Holder {
        NetworkImageView fileicon;
        TextView filemore;
        TextView filename;
        TextView filedate;
        ImageView foldericon;
        TextView upbar;
        TextView file_down;
        TextView file_move;
        TextView file_edit;
        TextView file_del;
        TextView file_shape;
    }

    /**
     * True only for the exact lowercase strings png, jpg and gif with no leading dot, so "PNG" or
     * ".png" returns false. A null name throws.
     */
    boolean type(String name) {
        return (name.equals("png") || name.equals("jpg") || name.equals("gif"));
    }

    /**
     * Builds a StringModel of path and name for each selected item. The order follows the
     * HashMap's iteration, not the list, and an empty selection gives an empty list.
     */
    public List<StringModel> getCheckList() {
        List<StringModel> list = new ArrayList<StringModel>();
        for (String key : checkMap.keySet()) {
            StringModel s = new StringModel(checkMap.get(key).getPath(), checkMap.get(key).getName());
            list.add(s);
        }
        return list;
    }

    /**
     * Toggles the selection of row n exactly as its select button does; n must be a valid index
     * into the current list.
     */
    public void setCheck(int n) {
        if (checkMap.containsKey(list.get(n).getPath())) {
            checkMap.remove(list.get(n).getPath());
        } else {
            checkMap.put(list.get(n).getPath(), list.get(n));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the selected paths, which are the checkMap keys, in HashMap iteration order.
     */
    public ArrayList<String> getCheckPath() {
        ArrayList<String> list = new ArrayList<String>();
        for (String key : checkMap.keySet()) {
            list.add(key);
        }
        return list;
    }

    public void more(boolean b) {
        this.ismore = b;
    }
}
