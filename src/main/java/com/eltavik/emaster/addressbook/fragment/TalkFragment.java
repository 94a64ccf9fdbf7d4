/*
 * Shows the conversation list and shows or hides a "no record" label depending on whether
 * AddressbookMap.map has any entry. The same empty check runs when the view is built, after the
 * adapter's delete callback and on each refresh. The fragment stays registered on the default
 * EventBus from onCreate to onDestroy. refresh serves both as the AddressbookView callback and as
 * the subscriber for posted Intents.
 */
package com.eltavik.emaster.addressbook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.addressbook.adapter.TalkListAdapter;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类作用：会话消息列表页面
 */
public class TalkFragment extends Fragment implements AddressbookView {
    TextView noRecord;
    ListView talkListView;
    TalkListAdapter talkListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msgview, null);

        noRecord = (TextView) view.findViewById(R.id.noRecord);
        talkListView = (ListView) view.findViewById(R.id.talklistView);
        talkListAdapter = new TalkListAdapter(getActivity(), new TalkListAdapter.DelTalKCallBack() {
            @Override
            public void delTalKCallBack() {
                // Rechecks the map after the adapter's delete callback, so the label shows again
                // once the map is empty.
                if (AddressbookMap.map.size() > 0) {
                    noRecord.setVisibility(View.GONE);
                } else {
                    noRecord.setVisibility(View.VISIBLE);
                }
            }
        });
        talkListView.setAdapter(talkListAdapter);

        if (AddressbookMap.map.size() > 0) {
            noRecord.setVisibility(View.GONE);
        } else {
            noRecord.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onResume() {
        // 标注消息列表可显示
        C.msgListShow = true;
        // 刷新总的未读消息总数
        UiMain.mainInterface.reSum(AddressbookMap.getNoReadsum());
        // 刷新消息列表
        if (talkListAdapter != null) {
            // The null check covers a resume before onCreateView has built the adapter.
            talkListAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(final Intent intent) {
        talkListAdapter.notifyDataSetChanged();
        if (AddressbookMap.map.size() > 0) {
            noRecord.setVisibility(View.GONE);
        } else {
            noRecord.setVisibility(View.VISIBLE);
        }
    }
}
