/*
 * Feeds a ListView with one payment-record row per Crm_Payrecord_Model, using the same item layout
 * as the payment-plan adapter. getView inflates and caches four text views once per row view. On
 * each call it fills them from the record at that position: date and installment count, billing
 * state and paid amount. The layout's second amount line is hidden.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltavik.emaster.model.Crm_Payrecord_Model;
import com.eltavik.emaster.ui.R;

import java.util.List;

public class Crm_PayRecord_Adapter extends BaseAdapter {

    Context context;
    List<Crm_Payrecord_Model> list;

    public Crm_PayRecord_Adapter(Context context, List<Crm_Payrecord_Model> list) {
        super();
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps in a new non-null list and calls notifyDataSetChanged so visible rows are rebound.
     */
    public void setlist(List<Crm_Payrecord_Model> list) {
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
        Holder h;
        if (convertView == null) {
            h = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.crm_paymentplan_item, null);
            h.date = (TextView) convertView.findViewById(R.id.crm_paymentplan_item_date);
            h.right = (TextView) convertView.findViewById(R.id.crm_paymentplan_item_right);
            h.money = (TextView) convertView.findViewById(R.id.crm_paymentplan_item_money);
            h.money1 = (TextView) convertView.findViewById(R.id.crm_paymentplan_item_money1);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        Crm_Payrecord_Model m = list.get(position);
        // Keeps only the first ten characters of the pay date and appends the installment count in
        // brackets. A pay date shorter than ten characters makes subSequence throw.
        h.date.setText(m.getPayDate().subSequence(0, 10) + "  (" + m.getCount() + "期)");
        // The boolean billing flag picks one of two fixed labels, shown on the right.
        if (m.getIsBill())
            h.right.setText("已开票");
        else
            h.right.setText("未开票");
        h.money.setText("已付：" + m.getPrice() + ",  " + m.getPayType());
        // This is set on every bind, because the shared layout's second amount line has no value
        // for a payment record.
        h.money1.setVisibility(View.GONE);
        return convertView;
    }

    class Holder {
        TextView date, right, money, money1;
    }
}
