/*
 * Feeds a ListView with one order row per Crm_Order_Model in the held list. setlist swaps the list
 * and triggers a redraw. getView inflates the shared client-details row layout only when no
 * recycled view is given, hides the parts an order row does not use, and caches the needed child
 * views in a Holder stored as the view tag. On every call it then writes that order's number,
 * people, total, delivery date, state and order date into the cached views.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.model.Crm_Order_Model;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crm_Order_Adapter extends BaseAdapter implements View.OnClickListener {
    Map<String, Integer> tagmap = new HashMap<String, Integer>();
    /**
     * Held by reference and not copied. It must be non-null before the ListView asks for a count,
     * and outside changes to it only show after notifyDataSetChanged.
     */
    List<Crm_Order_Model> list;
    /**
     * Used to inflate rows. getView also casts it to BaseUi to apply typefaces, so it must be a
     * BaseUi instance or a ClassCastException is thrown on the first inflated row.
     */
    Context context;
    HttpClientUtil conn;
    clientdetailclick clickListener;

    public Crm_Order_Adapter(Context context, List<Crm_Order_Model> list) {
        super();
        this.context = context;
        this.list = list;

    }


    /**
     * Replaces the backing list and calls notifyDataSetChanged so the ListView re-reads getCount
     * and rebinds its visible rows; the new list must be non-null.
     */
    public void setlist(List<Crm_Order_Model> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }


    /**
     * Describes a row-click callback that is given the clicked view, its position and the whole
     * backing list, so the receiver looks the model up itself.
     */
    public interface clientdetailclick {
        public void myonclick(View v, int position, List<Crm_Order_Model> list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Every row reports a null item and an id of 0, so callers must read row data from the list by
     * position rather than through the adapter.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        Crm_Order_Model model = list.get(position);
        // Only a freshly inflated row runs this setup. The hiding and fixed text set here stay on
        // the view when it is recycled, which is why every per-row value is written below, outside
        // this branch.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_clientdetails_list_item,
                    null);
            holder.comment = (TextView) convertView.findViewById(R.id.ui_clientdetail_comment);
            holder.praise = (TextView) convertView.findViewById(R.id.ui_clientdetail_praise);
            holder.praisesum = (TextView) convertView.findViewById(R.id.ui_clientdetail_praisecum);
            holder.commentsum = (TextView) convertView.findViewById(R.id.ui_clientdetail_commentsum);
            holder.name = (TextView) convertView.findViewById(R.id.clientrecod_name);
            holder.content = (TextView) convertView.findViewById(R.id.clientrecod_content);
            holder.comment.setText(R.string.crm_comment);
            holder.ui_clientdetail_comment_date = (TextView) convertView
                    .findViewById(R.id.ui_clientdetail_comment_date);
            holder.tagicon = (TextView) convertView.findViewById(R.id.clientrecod_tagicon);
            holder.tagtext = (TextView) convertView.findViewById(R.id.clientrecod_tagtext);

            holder.taglayout = (LinearLayout) convertView.findViewById(R.id.clientrecod_taglayout);
            holder.topview = (LinearLayout) convertView.findViewById(R.id.ui_clientdetail_comment_topview);
            // The shared layout's top view, avatar, both divider lines and comment area are
            // hidden, because an order row shows only its name, content, tag and date.
            holder.topview.setVisibility(View.GONE);
            holder.usericon = (ExpandImageView) convertView.findViewById(R.id.crm_usericon);
            holder.usericon.setVisibility(View.GONE);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.clientrecod_name_layout);
            holder.layout.setGravity(Gravity.LEFT);
            convertView.findViewById(R.id.line1).setVisibility(View.GONE);
            convertView.findViewById(R.id.line2).setVisibility(View.GONE);
            convertView.findViewById(R.id.ui_clientdetail_comment_layout).setVisibility(View.GONE);
            ((BaseUi) context).settexttypeface(holder.comment, holder.praise, holder.tagicon);
            // Storing the holder as the tag lets a recycled view skip every findViewById call
            // above.
            convertView.setTag(holder);


        } else {
            holder = (Holder) convertView.getTag();
        }
        // This runs on every bind, so fresh and recycled rows alike cap the name field at 30 ems.
        holder.name.setMaxEms(30);
        holder.name.setText("订单号: " + model.getOrderId());
        // Builds five lines joined by line breaks: owner, customer, contact, total price and
        // delivery date. The owner, customer and contact must all be non-null or a
        // NullPointerException is thrown.
        holder.content.setText("负责人：" + model.getOwner().getName() + "\n客户："
                + model.getCustomer().getName() + "\n联系人："
                + model.getContact().getName() + "\n总金额："
                + model.getTotalPrice() + "\n发货日期："
                + model.getDeliveryDate());
        // The tag label is the state's item value, so getState() must not return null.
        holder.tagtext.setText(model.getState().getItemValue());
        // An empty order date is replaced by the value from AppUtil.getdate(). The order date must
        // be non-null, because equals is called on it.
        if (model.getOrderDate().equals(""))
            holder.ui_clientdetail_comment_date.setText(AppUtil.getdate());
        else
            holder.ui_clientdetail_comment_date.setText(model.getOrderDate());

        return convertView;
    }

    /**
     * It is static, so it holds no reference to the adapter. One instance lives on each inflated
     * row as its tag.
     */
    static class Holder {
        TextView tagicon;
        TextView name;
        TextView content;
        TextView ui_clientdetail_comment_date;
        TextView comment;
        TextView praise;
        TextView commentsum;
        TextView praisesum;
        ExpandImageView usericon;
        LinearLayout layout;
        LinearLayout topview;
        TextView tagtext;
        LinearLayout taglayout;
    }

}
