/*
 * Shows the whole contact tree in a TreeListView and reports which entries the user checked.
 * newInstance stores the ischeck and issingle flags in the arguments, and onCreateView reads them
 * back. setViews then passes the flags, with the member list from the MapAllMembers singleton, to
 * the tree view's adapter. The fragment stays registered on the default EventBus from onCreate to
 * onDestroy, and any posted Intent only redraws the adapter, as onResume does.
 */
package com.eltavik.emaster.addressbook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.eltavik.emaster.addressbook.adapter.TreeAdapter;
import com.eltavik.emaster.addressbook.entity.Node;
import com.eltavik.emaster.addressbook.entity.NodeResource;
import com.eltavik.emaster.addressbook.entity.SortModel;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.widget.TreeListView;
import com.eltavik.emaster.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 联系人 Fragment
 */
public class ContactsFragment extends Fragment {
    private TreeListView treeListView;
    private List<NodeResource> testlist;
    private View addresslistview;
    private List<SortModel> checklist = new ArrayList<>();
    private boolean ischeck;
    private boolean issingle;


    /**
     * 实例化，将 ischeck、issingle 存入参数
     *
     * @return 联系人fragment
     */
    public static ContactsFragment newInstance(boolean ischeck, boolean issingle) {
        ContactsFragment contactsFragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        // The flags are kept in the arguments Bundle so they survive the fragment being recreated;
        // if there are no arguments, both stay false.
        bundle.putBoolean("ischeck", ischeck);
        bundle.putBoolean("issingle", issingle);
        contactsFragment.setArguments(bundle);
        return contactsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addresslistview = inflater.inflate(R.layout.addresslayout, null);
        Bundle arg = getArguments();
        if (arg != null) {
            ischeck = arg.getBoolean("ischeck");
            issingle = arg.getBoolean("issingle");
        }
        setViews();
        return addresslistview;
    }


    // 设置界面
    private void setViews() {
        treeListView = (TreeListView) addresslistview
                .findViewById(R.id.contactsListView);
        testlist = MapAllMembers.getInstance().gettestlist();
        Logger.v("所有联系人：" + testlist.toString());
        treeListView.setAdapter(getActivity(), testlist, ischeck, issingle);
    }


    /**
     * 点击或者checkbox监听回调接口
     */
    public void SetContactsCheckListaner(TreeAdapter.click listener) {
        // Works only after onCreateView, because treeListView is assigned in setViews.
        treeListView.getadapter().setclick(listener);
    }


    /**
     * 返回checklist
     */
    public List<SortModel> getselectlist() {
        // Entries are merged into a map keyed by display name, so when two nodes share a title the
        // later one wins and only one SortModel remains for that name.
        List<Node> addressSelectList = treeListView.get();
        List<SortModel> contactSelectList = new ArrayList<>();
        Map<String, SortModel> map = new HashMap<>();
        for (int i = 0; i < contactSelectList.size(); i++) {
            SortModel sm = contactSelectList.get(i);
            map.put(sm.getName(), sm);
        }
        for (int i = 0; i < addressSelectList.size(); i++) {
            Node node = addressSelectList.get(i);
            // Each node becomes a SortModel built from its title, current id, url and checked
            // state; the other two arguments are fixed to an empty string and false.
            SortModel sm = new SortModel(node.getTitle(), node.getCurId(),
                    node.getUrl(), "", node.isChecked(), false);
            map.put(sm.getName(), sm);
        }
        // checklist is cleared and refilled on every call, so callers get the same list instance
        // each time, and its order follows HashMap iteration rather than tree order.
        checklist.clear();
        checklist.addAll(map.values());
        return checklist;
    }

    @Override
    public void onResume() {
        // The null check covers a resume before setViews has assigned the tree view.
        if (treeListView != null) {
            treeListView.getadapter().notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {
        treeListView.getadapter().notifyDataSetChanged();
    }
}
