/*
 * Filters the full contact list from the MapAllMembers singleton by a query the host passes to
 * search, and shows the matches in a ListView with an alphabet side bar for jumping to a letter.
 * The adapter starts with an empty list, so nothing is shown until search runs. Its callbacks
 * place a phone call, toggle a check mark or open a private chat in UiMessage. search chooses
 * number matching or text matching by the query's first character and hands the result to the
 * adapter.
 */
package com.eltavik.emaster.addressbook.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavik.emaster.addressbook.adapter.ContactsSortAdapter;
import com.eltavik.emaster.addressbook.entity.SortModel;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.ui.AddressBook;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.addressbook.widget.SideBar;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 类作用：联系人搜索Fragment
 */
public class ContactsSearchFragment extends Fragment {
    private View view;
    private ListView mListView;
    private List<SortModel> mAllContactsList;
    public ContactsSortAdapter adapter;
    private SideBar sideBar;
    private AddressBook addressbook;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.conatcts_search_fragment, null);
        // Read once per view creation; every later search filters this list.
        mAllContactsList = MapAllMembers.getInstance().getmalllist();
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        TextView dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        mListView = (ListView) view.findViewById(R.id.lv_contacts);
        setListener();
        return view;
    }


    // 设置回调监听
    private void setListener() {
        adapter = new ContactsSortAdapter(getActivity(), new ArrayList<SortModel>(),
                new ContactsSortAdapter.Call() {
                    @Override
                    public void mycall(String phone) {
                        // A phone value of "-1" means no number could be obtained, so a toast is
                        // shown instead of dialling.
                        if (phone.equals("-1")) {
                            ToastUtil.showToast(getActivity(), "无法获得电话号码，请检查网络");
                        } else {
                            // ACTION_CALL dials at once instead of opening the dialer, so it needs
                            // the call-phone permission.
                            Intent intent = new Intent("android.intent.action.CALL",
                                    Uri.parse("tel:" + phone));
                            getActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void check(SortModel sortmodel) {
                        // The flag is flipped on the model itself before the redraw, so the check
                        // state lives in the same SortModel objects that mAllContactsList holds.
                        sortmodel.ischeck = !sortmodel.ischeck;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void myrenovate(SortModel sortModel) {
                        Intent in = new Intent();
                        // The contact number is sent both as id and as Revice, along with the
                        // private-chat url constant and the name.
                        in.putExtra("id", sortModel.getNumber());
                        in.putExtra("url", C.CHAT_PRIVATE);
                        in.putExtra("name", sortModel.getName());
                        in.putExtra("Revice", sortModel.getNumber());
                        in.setClass(getActivity(), UiMessage.class);
                        startActivity(in);
                    }
                }, false, false
        );

        // Fades the list from 10% to full opacity over one second.
        Animation al = new AlphaAnimation(0.1F, 1.0F);
        al.setDuration(1000L);
        mListView.setAnimation(al);
        mListView.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // Only the first character of the touched letter is looked up; -1 means no contact
                // is in that section, so the list stays where it is.
                int position = adapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
    }

    /**
     * 提供外界搜索
     *
     * @param s 搜索条件
     */
    public void search(String s) {
        List<SortModel> filterList = new ArrayList<>();
        // 以数字或 + 开头时按号码匹配
        if (s.matches("^([0-9]|[/+]).*")) {
            // Hyphens and whitespace are stripped before comparing with simpleNumber, so "12-3 4"
            // is searched as "1234", while the name is still compared with the raw query.
            String simpleStr = s.replaceAll("\\-|\\s", "");
            for (SortModel contact : mAllContactsList) {
                // Contacts lacking a number or a name are never listed in either branch.
                if (contact.number != null && contact.name != null) {
                    if (contact.simpleNumber.contains(simpleStr)
                            || contact.name.contains(s)) {
                        if (!filterList.contains(contact)) {
                            filterList.add(contact);
                        }
                    }
                }
            }
        } else {
            Log.e("Contain-2", mAllContactsList.size() + "<----->");
            for (SortModel contact : mAllContactsList) {
                if (contact.number != null && contact.name != null) {
                    if (!filterList.contains(contact)) {
                        // A text query matches, ignoring case, on the name, the sort key or either
                        // spelling in sortToken.
                        if (contains(contact.name, s) || contains(contact.sortKey, s)
                                || contains(contact.sortToken.simpleSpell, s)
                                || contains(contact.sortToken.wholeSpell, s)) {
                            Log.e("Contain-1", contact.name + "<----->");
                            filterList.add(contact);
                        }
                    }
                }
            }
        }
        adapter.setisech(true);
        adapter.updateListView(filterList);
    }

    /**
     * 判断字符串是否包含（忽略大小写和空格）
     */
    boolean contains(String name, String s) {
        Log.e("Contain", name.toLowerCase(Locale.CHINESE)
                + "<>" + s.toLowerCase(Locale.CHINESE)
        );
        // Both sides are lowercased with the Chinese locale, and spaces are stripped only from
        // name. So "Li Lei" matches "lil", but a query that contains a space never matches.
        return name.toLowerCase(Locale.CHINESE)
                .replace(" ", "")
                .contains(s.toLowerCase(Locale.CHINESE));
    }


}
