/*
 * Binds order records to list rows: title and serial number behind fixed labels, the creation time
 * formatted by AppUtil.mytime, an urgent marker, a result label and the state text. Rows are
 * recycled through the Hodler tag, so every field is set again on each bind.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltavik.emaster.model.Crm_Order_Manage_Model;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.AppUtil;

import java.util.List;

public class Order_manage_Adapter extends BaseAdapter {
    Context mContext;
    List<Crm_Order_Manage_Model.Crm_Order_Manage> list;

    public Order_manage_Adapter(Context context, List<Crm_Order_Manage_Model.Crm_Order_Manage> list) {
        mContext = context;
        this.list = list;
    }

    /**
     * Replaces the list by reference and rebinds; getCount reads it directly, so it must not be
     * null.
     */
    public void setList(List<Crm_Order_Manage_Model.Crm_Order_Manage> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every row, so click handlers have to look
     * up the item by position in the list they passed in.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Hodler hodler = null;
        if (convertView == null) {
            hodler = new Hodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_order_manage_item, null);
            hodler.name = (TextView) convertView.findViewById(R.id.order_manage_name);
            hodler.number = (TextView) convertView.findViewById(R.id.order_manage_number);
            hodler.state = (TextView) convertView.findViewById(R.id.order_manage_state);
            hodler.endDate = (TextView) convertView.findViewById(R.id.order_manage_end_time);
            hodler.startDate = (TextView) convertView.findViewById(R.id.order_manage_satrt_time);
            hodler.hurry = (TextView) convertView.findViewById(R.id.order_manage_hurry);
            hodler.nextState = (TextView) convertView.findViewById(R.id.order_manage_next_state);
            convertView.setTag(hodler);
        } else {
            hodler = (Hodler) convertView.getTag();
        }
        Crm_Order_Manage_Model.Crm_Order_Manage model = list.get(position);
        hodler.name.setText("订单名称:  " + model.getTitle());
        // The end-date view is cleared on every bind, so a recycled row never shows text left over
        // from another order.
        hodler.endDate.setText("");
        hodler.startDate.setText("派单：" + AppUtil.mytime(model.getCreateTime()));
        // The urgent marker's text is fixed, and only its visibility follows isIsUrgent.
        hodler.hurry.setText("急");
        if (model.isIsUrgent()) {
            hodler.hurry.setVisibility(View.VISIBLE);

        } else {
            hodler.hurry.setVisibility(View.GONE);

        }
        // Result codes 0 to 3 each pick a fixed status label. Any other value matches no case and
        // leaves the label as the recycled row last set it.
        switch (model.getCurrentProcessExecuteResult()) {
            case 0:
                hodler.state.setText("待完成");
                break;
            case 1:
                hodler.state.setText("已完成");
                break;
            case 2:
                hodler.state.setText("驳回");
                break;
            case 3:
                hodler.state.setText("被驳回");
                break;


        }

        hodler.number.setText("订单编号:  " + model.getSid());
        hodler.nextState.setText(model.getState());

        return convertView;
    }

    static class Hodler {
        TextView name;
        TextView number;
        TextView endDate;
        TextView state;
        TextView startDate;
        TextView hurry;
        TextView nextState;
    }
}
