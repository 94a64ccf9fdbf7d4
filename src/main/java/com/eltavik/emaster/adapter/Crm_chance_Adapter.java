/*
 * Feeds a ListView with one sales-opportunity row per Crm_Chance_Model, reusing the client-details
 * row layout. getView inflates a row only when no recycled view is given, hides the layout parts
 * an opportunity row does not need, and keeps the child views in a Holder tag. It then writes the
 * name, a four-line summary, the stage and the creation date on every call. The owner's name is
 * looked up by id through MapAllMembers.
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
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.model.Crm_Chance_Model;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crm_chance_Adapter extends BaseAdapter implements View.OnClickListener {
    Map<String, Integer> tagmap = new HashMap<String, Integer>();
    /**
     * Kept by reference rather than copied. It must be non-null whenever the ListView calls
     * getCount.
     */
    List<Crm_Chance_Model> list;
    /**
     * Inflates rows and is cast to BaseUi when typefaces are applied, so it has to be a BaseUi
     * instance.
     */
    Context context;
    HttpClientUtil conn;
    clientdetailclick clickListener;

    public Crm_chance_Adapter(Context context, List<Crm_Chance_Model> list) {
        super();
        this.context = context;
        this.list = list;

    }


    /**
     * Points the adapter at a new non-null list, then calls notifyDataSetChanged so visible rows
     * redraw from it.
     */
    public void setlist(List<Crm_Chance_Model> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }


    /**
     * Callback shape for row clicks. It receives the view, its position and the full list, leaving
     * the model lookup to the receiver.
     */
    public interface clientdetailclick {
        public void myonclick(View v, int position, List<Crm_Chance_Model> list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Each row returns null as its item and 0 as its id, so row data is only reachable through the
     * list by position.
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
        Crm_Chance_Model model = list.get(position);
        // Setup in this branch runs once per inflated view. Because recycled views keep these
        // settings, all row-specific text is set after the branch.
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
            // The top view, avatar, two divider lines and comment area of the shared layout are
            // all hidden for opportunity rows.
            holder.topview.setVisibility(View.GONE);
            holder.usericon = (ExpandImageView) convertView.findViewById(R.id.crm_usericon);
            holder.usericon.setVisibility(View.GONE);
            convertView.findViewById(R.id.line1).setVisibility(View.GONE);
            convertView.findViewById(R.id.line2).setVisibility(View.GONE);
            convertView.findViewById(R.id.ui_clientdetail_comment_layout).setVisibility(View.GONE);
            // The name row is left-aligned here, once per inflated view.
            holder.layout = (LinearLayout) convertView.findViewById(R.id.clientrecod_name_layout);
            holder.layout.setGravity(Gravity.LEFT);
            ((BaseUi) context).settexttypeface(holder.comment, holder.praise, holder.tagicon);
            // The holder is kept as the tag so recycled rows reuse the looked-up views.
            convertView.setTag(holder);


        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.name.setText(model.getName());
        // Joins four lines: sale price, customer name, expected signing date and owner. The owner
        // comes from the MapAllMembers singleton by owner id, and that lookup must return non-null
        // or getName throws.
        holder.content.setText("销售金额：" + model.getPrice() + "\n客户："
                + model.getCustname() + "\n预计签单日期："
                + model.getEstdate() + "\n负责人："
                + MapAllMembers.getInstance().getApproverInfo(model.getOwnerid()).getName());
        // The stage name fills the tag text.
        holder.tagtext.setText(model.getStagename());
        // An empty creation date falls back to AppUtil.getdate(). A null creation date would
        // throw, because equals is called on it.
        if (model.getCreatedate().equals(""))
            holder.ui_clientdetail_comment_date.setText(AppUtil.getdate());
        else
            holder.ui_clientdetail_comment_date.setText(model.getCreatedate());

        return convertView;
    }

    /**
     * Static, so it keeps no adapter reference. Each inflated row owns one instance through its
     * tag.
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
