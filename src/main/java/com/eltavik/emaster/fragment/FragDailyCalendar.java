/*
 * Declares an empty support Fragment whose static main does nothing.
 */
package com.eltavik.emaster.fragment;

import android.support.v4.app.Fragment;

public class FragDailyCalendar extends Fragment {
    public static void main(String[] args) {

    }
}
