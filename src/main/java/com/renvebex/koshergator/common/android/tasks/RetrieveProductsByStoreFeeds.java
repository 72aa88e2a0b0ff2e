/*
 * Loads one page of products for a store and streams them into the fragment's list while loading.
 * The caller passes the adapter's own list. doInBackground fetches JSON through ServerFunctions,
 * maps each product with ProductsHelpers and hands them out in batches through publishProgress.
 * onProgressUpdate, on the UI thread, appends each batch and refreshes the fragment. onPostExecute
 * then stops the progress indicator.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.fragments.StoreProductsListFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.helpers.ProductsHelpers;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles retrieving feeds for products by store.
 */
public class RetrieveProductsByStoreFeeds extends AsyncTask<String, ProductItem, List<ProductItem>>
{
	/**
	 * Receives the adapter's list from the constructor; items are added to it only in
	 * onProgressUpdate, on the UI thread.
	 */
	public List<ProductItem> itemList = new ArrayList<>();
	private StoreProductsListFragment context;
	private ServerFunctions serverFunctions = new ServerFunctions();

	private StoreItem storeItem;
	private String searchText;
	private int pageNum = 0;
	int i;
	Helpers helpers;


	public RetrieveProductsByStoreFeeds(StoreProductsListFragment c, List<ProductItem> adapter, StoreItem item, String search, int page)
	{
		itemList = adapter;
		context = c;
		helpers = new Helpers(context.getContext());
		storeItem = item;
		searchText = search;
		pageNum = page;
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	@Override
	protected void onPreExecute()
	{

		// Prepares the fragment's adapter on the UI thread before any batch arrives.
		context.setAdapter();


		super.onPreExecute();
	}

	@Override
	protected List<ProductItem> doInBackground(final String... args)
	{
			JSONObject json = serverFunctions.getProductsByStoreList(storeItem, searchText, pageNum);

			if (json != null)
			{
				try {
					JSONArray products = json.getJSONArray("products");
					int len = products.length();
					List<ProductItem> list = new ArrayList<>();
					for (int i = 0; i < len; i++) {

						list.add(ProductsHelpers.mapProductItem(products.getJSONObject(i)));

						// publish the collected items in batches
						if (i % 10 == 0) {

							publishProgress(list.toArray(new ProductItem[0]));

							list = new ArrayList<>();
						}

					}

					// Sends whatever is left after the last full batch; this may be an empty
					// array.
					publishProgress(list.toArray(new ProductItem[0]));

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Products reach the list only through progress updates, so onPostExecute does not use
			// this result. After a JSONException, the batches already published stay in the list.
			return null;

	}

	@Override
	protected void onPostExecute(List<ProductItem> results)
	{
		context.notifyDataSetChanged();
		context.finishProgress();

		super.onPostExecute(results);
	}

	@Override
	protected void onProgressUpdate(ProductItem... items)
	{
		for (ProductItem productItem : items) {
			itemList.add(productItem);
		}

		context.notifyDataSetChanged();
	}


}
