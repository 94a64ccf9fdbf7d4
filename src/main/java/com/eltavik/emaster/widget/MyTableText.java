/*
 * Builds a simple table view from an HTML table string. th tags become td, the text is split on
 * </tr> into hang rows, and each row splits its cells on </td> and strips the remaining tags. The
 * first cell of the first row becomes a title view. Each later row, except the last split piece,
 * becomes a three-cell item view.
 */
package com.eltavik.emaster.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.emaster.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 自己写的表格
 */
public class MyTableText extends LinearLayout {
	Context mContext;

	int rows = 0;

	List<hang> list = new ArrayList<MyTableText.hang>();
	String text;

	public MyTableText(Context context) {
		super(context);
		mContext = context;
	}

	public MyTableText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MyTableText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public MyTableText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	public MyTableText(Context context, String text) {
		super(context);
		// Unlike setText, this constructor also removes every space from the text.
		this.text = text.replace("<th", "<td").replace("</th>", "</td>").replace(" ", "");
		System.out.println(this.text);
		mContext = context;
		init();
	}

	/**
	 * This only takes effect once, and not after the text constructor: later calls are ignored.
	 */
	public void setText(String text) {
		if (this.text == null) {
			this.text = text;
			init();
		}

	}

	private void init() {
		setOrientation(VERTICAL);
		if (text != null) {
			text = text.replace("<th", "<td").replace("</th>", "</td>");
			String[] h = text.split("</tr>");
			for (String string : h) {
				hang mH = new hang(string);
				list.add(mH);
			}
			setBackgroundResource(R.drawable.table_shape);
			
			View vv = LayoutInflater.from(mContext).inflate(R.layout.text, null);
			TextView t = ((TextView) vv.findViewById(R.id.textView1));
			// Example: "<table><tr><th>T</th></tr><tr><td>a</td><td>b</td><td>c</td></tr></table>"
			// splits into three pieces; the title is T, row 1 shows a, b and c, and the last piece
			// "</table>" is not shown.
			t.setText(list.get(0).getList().get(0));
			vv.setPadding(1, 0, 1, 0);
			addView(vv);
			// Each row shown here must give at least three cells, or get(2) throws
			// IndexOutOfBoundsException.
			for (int i = 1; i < list.size() - 1; i++){
				View v = LayoutInflater.from(mContext).inflate(R.layout.textitem, null);
				// Only the first item row gets the tinted background.
				if (i == 1){
					v.setBackgroundColor(Color.parseColor("#50eeeeee"));
					v.setPadding(1, 0, 1, 0);
				}
				TextView t1 = ((TextView) v.findViewById(R.id.textView1));
				TextView t2 = ((TextView) v.findViewById(R.id.textView2));
				TextView t3 = ((TextView) v.findViewById(R.id.textView3));
				t1.setText(list.get(i).getList().get(0));
				t2.setText(list.get(i).getList().get(1));
				t3.setText(list.get(i).getList().get(2));
				addView(v);
			}
		}
	}

	class hang {
		String s;

		public hang(String s) {
			this.s = s;
		}

		List<String> mlist;

		public List<String> getList() {
			// Cells are split and cleaned once, on the first call, and then cached in mlist.
			if (mlist == null) {
				mlist = new ArrayList<String>();
				String[] lie = s.split("</td>");
				for (String i : lie) {
					System.out.println(i);
					mlist.add(replaceHtml(i));
				}
			}
			return mlist;
		}
	}

	private String replaceHtml(String s) {
		// The lazy match with DOTALL removes each tag on its own, even one that spans a line
		// break.
		Pattern pattern = Pattern.compile("<.+?>", Pattern.DOTALL);
		String string = pattern.matcher(s).replaceAll("");
		return string;
	}

}
