/*
 * Shows each string item as a row whose image is decoded from the asset "face/png/" plus that
 * string, labelled with the same string. A tap on the image hands the string to the listener
 * stored by setExpressionClickListener. onClick calls that field directly, so the listener has to
 * be set before rows can be tapped.
 */
package com.eltavik.emaster.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.emaster.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<String>{
    Context con;
    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        con=context;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place, and a layout is inflated only when the list offers
        // no view.
        if(convertView==null){
            convertView=View.inflate(getContext(), R.layout.row_expression, null);
        }
        try {
            // If the asset cannot be opened, the IOException caught below skips the image,
            // listener and label updates, so a recycled row keeps what it showed before.
            InputStream in = con.getAssets().open("face/png/"+getItem(position));
            Bitmap mBitmap;
            try {
                mBitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            ImageView iv = ((ImageView) convertView.findViewById(R.id.iv_expression));
            iv.setImageBitmap(mBitmap);
            // A new listener replaces the old one on each bind, so a recycled row reports its
            // current item.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expressionClickListener.onExpressionClick(getItem(position));
                }
            });
            TextView t = (TextView) convertView.findViewById(R.id.iv_text);
            t.setText(getItem(position));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    public void setExpressionClickListener(ExpressionClickListener expressionClickListener) {
        this.expressionClickListener = expressionClickListener;
    }

    private ExpressionClickListener expressionClickListener;
    public interface ExpressionClickListener{
        void onExpressionClick(String expression);
    }
}
