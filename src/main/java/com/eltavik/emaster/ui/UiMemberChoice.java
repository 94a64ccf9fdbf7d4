/*
 * Shows a side panel that lists the members held by the MapExecutor singleton, looked up by list
 * position, and returns the user's choice to the calling activity. In single mode, tapping a row
 * returns that row's position as "pos". When the intent extra "isMultiple" is true, each row shows
 * a checkbox. Checked positions collect in posData, which the adapter's listeners and the complete
 * button share. The complete button then joins the chosen members' ids and names with commas and
 * returns them.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.SubExecutor;

import java.util.ArrayList;
import java.util.List;

public class UiMemberChoice extends Activity implements
        AdapterView.OnItemClickListener {

    ListView listView;
    MemberAdapter memberAdapter;
    String membersUrl;
    SubExecutor member;
    ViewHolder holder = null;
    boolean isMultiple = false;
    private TextView chooseOver;//完成

    /**
     * Holds the checked list positions in the order they were checked. The adapter reads it to
     * restore each checkbox when a row is bound, and the complete button reads it to build the
     * result.
     */
    private List<Integer> posData = new ArrayList<Integer>();
    StringBuffer idBuffer = new StringBuffer();
    StringBuffer nameBuffer = new StringBuffer();

    private String selectMemberIDs;
    private String selectMemberNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_member_choice);
        //透明状态栏（API 19 及以上）
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        for (Integer key : MapExecutor.getInstance().keySet()) {
        }
        // Turns the window into a panel anchored to the right-hand part of the screen. It runs
        // after setContentView, so it works on the window of the inflated layout.
        setParams();

        // The extra defaults to false, so single-choice mode applies when the caller sets nothing.
        try {
            isMultiple = getIntent().getBooleanExtra("isMultiple", false);
        } catch (Exception e) {
        }

        chooseOver = (TextView) findViewById(R.id.member_choice_complete);
        // The complete button only matters in multiple mode, because onItemClick returns nothing
        // while isMultiple is true.
        if (isMultiple) {
            chooseOver.setVisibility(View.VISIBLE);
            Typeface mtf = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
            chooseOver.setTypeface(mtf);
        }
        /**
         * 多选完成，返回所选成员的 ID 和名字
         */
        chooseOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each checked position is looked up in MapExecutor and appended in check order.
                // For example, posData [2, 0] gives "id2,id0" and "name2,name0", with no comma
                // after the last entry.
                if (posData.size() > 0) {
                    for (int i = 0; i < posData.size(); i++) {
                        member = MapExecutor.getInstance().get(posData.get(i));
                        idBuffer.append(member.getId());
                        if (i < posData.size() - 1) {
                            idBuffer.append(",");
                        }
                        Log.e("idBuffer", idBuffer.toString());

                        nameBuffer.append(member.getName());
                        if (i < posData.size() - 1) {
                            nameBuffer.append(",");
                        }
                    }
                    selectMemberIDs = idBuffer.toString();
                    selectMemberNames = nameBuffer.toString();
                    Log.e("Select", selectMemberIDs + "<>" + selectMemberNames);
                    Intent intent = new Intent();
                    intent.putExtra("selectMemberIDs", selectMemberIDs);
                    intent.putExtra("selectMemberNames", selectMemberNames);
                    setResult(Activity.RESULT_OK, intent);
                }
                // Finishes even when nothing is checked. In that case setResult was never called
                // here, so the caller receives the activity's default result with no extras.
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.member_list);
        listView.setOnItemClickListener(this);
        memberAdapter = new MemberAdapter(UiMemberChoice.this);
        listView.setAdapter(memberAdapter);
    }

    /**
     * Example: on a screen 1080 px wide, the panel is 756 px wide, starts at x = 324, fills the
     * full height from the top, and covers the right 70% of the screen.
     */
    @SuppressLint("NewApi")
    public void setParams() {
        //点击外部空白处退出界面
        setFinishOnTouchOutside(true);

        Window dialogWindow = getWindow();
        WindowManager manager = dialogWindow.getWindowManager();
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x; // 屏幕宽度
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT); // 此处可以设置dialog显示的位置
        lp.x = (int) (width * 0.3); // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = (int) (width * 0.7); // 宽度
        /**
         * 确认将WindowManager.LayoutParams属性改变
         * 否则将无效
         */
        dialogWindow.setAttributes(lp);
        dialogWindow.setLayout(lp.width, WindowManager.LayoutParams.FILL_PARENT);
    }

    /**
     * 返回键响应
     */
    public void forBack(View view) {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * 监测网络连接状态
     */
    public boolean isOnLine() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Each row is bound straight from MapExecutor by position. The adapter keeps no data of its
     * own, so getItem and getItemId return fixed values and the list relies on the position alone.
     */
    class MemberAdapter extends BaseAdapter {
        Context context;
        ImageLoader imageLoader;

        public MemberAdapter(Context context) {
            this.context = context;
            imageLoader = ImageLoaderFactory.create(context);
        }

        @Override
        public int getCount() {
            return MapExecutor.getInstance().size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row is inflated and its views are cached in a ViewHolder
            // tag, and a recycled row reuses that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_members, null);
                holder = new ViewHolder();
                holder.memberName = (TextView) convertView.findViewById(R.id.team_member_name);
                holder.memberFace = (ExpandImageView) convertView.findViewById(R.id.team_member_face);
                holder.checkButton = (CheckBox) convertView.findViewById(R.id.member_check_ok);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            /**
             * 添加多选，动态监听
             */
            holder.checkButton.setOnCheckedChangeListener(null);
            holder.checkButton.setChecked(posData.contains(position));
            holder.checkButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        // The box is set from posData on each bind, so a position is added once.
                        posData.add(Integer.valueOf(position));
                        Log.e("Check", posData.size()
                                + "<>" + position + "<>" + member.getName());
                    } else {
                        // The index is found first and then removed as an int. This removes the
                        // stored Integer for this position instead of treating the position itself
                        // as an index.
                        if (posData.contains(position)) {
                            int i = posData.indexOf(Integer.valueOf(position));
                            posData.remove(i);
                        }
                        Log.e("No-Check", posData.size() + "<>");
                    }
                }
            });

            try {
                // The checkbox is made visible here only in multiple mode. No branch hides it, so
                // in single mode its visibility comes from the row layout.
                if (isMultiple) {
                    holder.checkButton.setVisibility(View.VISIBLE);
                }
                // Stores the bound member in the shared member field as well as using it for this
                // row. Both the name and the header image come from that lookup.
                member = MapExecutor.getInstance().get(position);
                holder.memberName.setText(member.getName());
                holder.memberFace.loadImage(imageLoader, member.getHeader(), R.drawable.address_list_down);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    class ViewHolder {
        TextView memberName;
        ExpandImageView memberFace;
        CheckBox checkButton;
    }

    /**
     * Row clicks return a result only in single-choice mode, and they close the panel with the
     * tapped position. In multiple mode, taps on a row do nothing here, and the checkboxes carry
     * the selection.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if (!isMultiple) {
            Intent intent = new Intent();
            intent.putExtra("pos", position);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
