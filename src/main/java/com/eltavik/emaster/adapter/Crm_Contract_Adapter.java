package com.eltavik.emaster.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.model.ContractModel;
import com.eltavik.emaster.ui.R;

import java.util.List;

/**
 * 合同列表：名称、合同金额、已回款金额、结束日期和合同状态。
 * 行布局与机会列表相同 (ui_clientdetails_list_item)。
 */
public class Crm_Contract_Adapter extends ShownListAdapter<ContractModel> {
	Context context;

	public Crm_Contract_Adapter(Context context, List<ContractModel> list) {
		super(list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflateRow(context, holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ContractModel model = getItem(position);
		holder.name.setText(model.getName());
		String content = "合同金额：" + text(model.getPrice()) + "\n已回款：" + text(model.getPayRecordPrice());
		if (model.getEndDate() != null)
			content += "\n结束日期：" + text(model.getEndDate());
		holder.content.setText(content);
		holder.tagtext.setText(text(model.getState()));
		holder.date.setText("回款计划 " + model.getPayPlan() + "  回款记录 " + model.getPayRecord());
		return convertView;
	}

	/** 服务器的 null 会被读成 "null" */
	static String text(String s) {
		return s == null || "null".equals(s) ? "" : s;
	}

	/**
	 * 填充 ui_clientdetails_list_item，隐藏点赞、评论、头像等记录用的部分。
	 */
	static View inflateRow(Context context, Holder holder) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.ui_clientdetails_list_item, null);
		TextView comment = (TextView) convertView.findViewById(R.id.ui_clientdetail_comment);
		TextView praise = (TextView) convertView.findViewById(R.id.ui_clientdetail_praise);
		TextView tagicon = (TextView) convertView.findViewById(R.id.clientrecod_tagicon);
		holder.name = (TextView) convertView.findViewById(R.id.clientrecod_name);
		holder.content = (TextView) convertView.findViewById(R.id.clientrecod_content);
		holder.date = (TextView) convertView.findViewById(R.id.ui_clientdetail_comment_date);
		holder.tagtext = (TextView) convertView.findViewById(R.id.clientrecod_tagtext);
		comment.setText(R.string.crm_comment);
		convertView.findViewById(R.id.ui_clientdetail_comment_topview).setVisibility(View.GONE);
		convertView.findViewById(R.id.crm_usericon).setVisibility(View.GONE);
		convertView.findViewById(R.id.line1).setVisibility(View.GONE);
		convertView.findViewById(R.id.line2).setVisibility(View.GONE);
		convertView.findViewById(R.id.ui_clientdetail_comment_layout).setVisibility(View.GONE);
		((LinearLayout) convertView.findViewById(R.id.clientrecod_name_layout)).setGravity(Gravity.LEFT);
		((BaseUi) context).settexttypeface(comment, praise, tagicon);
		convertView.setTag(holder);
		return convertView;
	}

	static class Holder {
		TextView name, content, date, tagtext;
	}
}
