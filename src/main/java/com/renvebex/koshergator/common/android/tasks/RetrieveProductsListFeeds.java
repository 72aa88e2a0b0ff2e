/*
 * Loads one page of products for a general query and appends them to the fragment's list in one
 * step. doInBackground reads the page number from the request, fetches JSON through
 * ServerFunctions and maps each entry of products.data to a ProductItem. onPostExecute, on the UI
 * thread, appends the items to the adapter's list, refreshes the fragment and stops its progress
 * indicator.
 */
package com.renvebex.koshergator.common.android.tasks;

import android.os.AsyncTask;

import com.renvebex.koshergator.common.android.fragments.ProductsListFragment;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.helpers.ProductsHelpers;
import com.renvebex.koshergator.common.models.GeneralQueryRequest;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles retrieving feeds for products list.
 */
public class RetrieveProductsListFeeds extends AsyncTask<String, ProductItem, List<ProductItem>>
{
	/**
	 * Set to the adapter's list by the constructor; modified only in onPostExecute.
	 */
	public List<ProductItem> itemList = new ArrayList<>();
	private ProductsListFragment context;
	private ServerFunctions serverFunctions = new ServerFunctions();

	private GeneralQueryRequest generalQueryRequest;
	private String query;
	int i;
	Helpers helpers;


	public RetrieveProductsListFeeds(ProductsListFragment c, List<ProductItem> adapter, GeneralQueryRequest request, String query)
	{
		itemList = adapter;
		context = c;
		helpers = new Helpers(context.getContext());
		this.generalQueryRequest = request;
		this.query = query;
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected List<ProductItem> doInBackground(final String... args)
	{
		List<ProductItem> productItems = new ArrayList<>();

			// The page comes from the request object itself, so the caller moves to the next page
			// by updating the request.
			JSONObject json = serverFunctions.getProductsListSelect(generalQueryRequest, query, generalQueryRequest.getPage());

			if (json != null)
			{
				try {
					// Products sit one level deeper than in the store feed, under products.data.
					JSONArray products = json.getJSONObject("products").getJSONArray("data");
					int len = products.length();

					for (int i = 0; i < len; i++) {

						productItems.add(ProductsHelpers.mapProductItem(products.getJSONObject(i)));

					}

				} catch (JSONException e) {
					// After a parse error, the items mapped before the failure are still returned.
					e.printStackTrace();
				}

			}



			// Never null; at worst an empty list, so onPostExecute still refreshes the fragment
			// and stops its progress indicator.
			return productItems;

	}

	@Override
	protected void onPostExecute(List<ProductItem> results)
	{
		for (ProductItem productItem : results) {
			itemList.add(productItem);
		}
		context.notifyDataSetChanged();
		context.finishProgress();

		super.onPostExecute(results);
	}


}
