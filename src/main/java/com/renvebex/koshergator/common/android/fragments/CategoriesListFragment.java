/*
 * Builds its view through the parent's onCreateView and then starts a search at once, so the list
 * begins loading as soon as its view is created.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CategoriesListFragment extends KeyListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		performSearch();
		
		return view;
	}

	
}
