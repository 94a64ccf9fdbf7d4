package com.eltavik.emaster.addressbook.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.eltavik.emaster.adapter.ExpressionAdapter;
import com.eltavik.emaster.ui.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择表情的 popwindow：列出 assets/face/png/ 下的表情，点击后在输入框光标处插入 #[face/png/文件名]#
 */
public class ExpresionWindow extends PopupWindow {

	private static final String FACE_DIR = "face/png";
	private EditText editmessage;

	public ExpresionWindow(Activity activity) {
		super(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.message_expresion, null);
		GridView grid = (GridView) inflater.inflate(R.layout.expression_gridview, v, false);
		v.addView(grid);
		ExpressionAdapter adapter = new ExpressionAdapter(activity, R.layout.row_expression, listFaces(activity));
		adapter.setExpressionClickListener(new ExpressionAdapter.ExpressionClickListener() {

			@Override
			public void onExpressionClick(String expression) {
				insertFace(expression);
			}
		});
		grid.setAdapter(adapter);
		setContentView(v);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// 先测量，使窗口高度固定为内容高度（调用方用 getHeight() 抬起输入栏）
		v.measure(View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(v.getMeasuredHeight());
	}

	private List<String> listFaces(Activity activity) {
		List<String> faces = new ArrayList<String>();
		try {
			String[] names = activity.getAssets().list(FACE_DIR);
			if (names != null) {
				Arrays.sort(names);
				for (String name : names) {
					if (name.startsWith("f_static_") && name.endsWith(".png")) {
						faces.add(name);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return faces;
	}

	public void setEditmessage(EditText editmessage) {
		this.editmessage = editmessage;
	}

	/**
	 * 在光标处插入表情标记（替换选中的文字）
	 */
	private void insertFace(String name) {
		if (editmessage == null) {
			return;
		}
		String tag = "#[" + FACE_DIR + "/" + name + "]#";
		int start = Math.max(editmessage.getSelectionStart(), 0);
		int end = Math.max(editmessage.getSelectionEnd(), 0);
		editmessage.getText().replace(Math.min(start, end), Math.max(start, end), tag);
	}
}
