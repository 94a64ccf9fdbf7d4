/*
 * Feeds a ListView with one payment-plan row per Crm_Paymentplan_Model. getView inflates the item
 * layout when no recycled view is given and caches its four text views in a Holder tag. On every
 * call it writes the plan date with its installment count, the state text, the amount due and the
 * amount received.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltavik.emaster.model.Crm_Paymentplan_Model;
import com.eltavik.emaster.ui.R;

import java.util.List;

public class Crm_Paymentplan_Adapter extends BaseAdapter {

    Context context;
    List<Crm_Paymentplan_Model> list;

    public Crm_Paymentplan_Adapter(Context context, List<Crm_Paymentplan_Model> list) {
        super();
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the backing list, which must be non-null, and calls notifyDataSetChanged so the
     * ListView rebinds its rows.
     */
    public void setlist(List<Crm_Paymentplan_Model> list) {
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
        Crm_Paymentplan_Model m = list.get(position);
        // Shows the first ten characters of the plan date followed by the installment count. A
        // date string shorter than ten characters throws from subSequence.
        h.date.setText(m.getPlanDate().subSequence(0, 10) + "  (" + m.getCount() + "期)");
        // The state string is shown as given, with no mapping.
        h.right.setText(m.getState());
        h.money.setText("应收：" + m.getPrice());
        // The received amount fills the second amount line, which this adapter leaves visible. The
        // payment-record adapter hides that same line.
        h.money1.setText("实收：" + m.getPaidprice());
        return convertView;
    }

    class Holder {
        TextView date, right, money, money1;
    }
}
