/*
 * Inflates the frag_address_list layout as the fragment's view and keeps it in a field; nothing
 * else is bound here.
 */
package com.eltavik.emaster.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.ui.R;

public class FragAddressList extends BaseFragment{

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false lets the framework attach the returned view to the container itself.
		view = inflater.inflate(R.layout.frag_address_list, container, false);
		return view;
	}

}
