/*
 * Declares what a host can hand a fragment (a data source, a product, a URL or a store item) and
 * lets the host ask the fragment to show its results.
 */
package com.renvebex.koshergator.common.android.fragments;

import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

public interface AbstractFragment {
	public void setData(DataSource dataSource);
	
	public void setData(ProductItem productItem);

	public void setCurrentURL(String URL);
	
	public void showResults();

	public void setStoreItem(StoreItem storeItem);

}
