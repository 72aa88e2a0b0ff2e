/*
 * Shows the details of one SymbolItem, taken either from the "SymbolItem" argument in onCreateView
 * or from setSymbolItem, which must only be called once the layout has been inflated because
 * initView reads the view field. initView fills each text field, or hides its whole label row when
 * the value is missing. It wires taps to the in-app WebSiteView, an email chooser or the phone
 * dialer, and loads the item image. It then registers two one-shot layout listeners. They share
 * viewHeight and innerViewHeight: the first pads the content by the fragment's height, and the
 * second scrolls the ScrollView based on those stored heights.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.WebSiteView;
import com.renvebex.koshergator.common.android.tools.CenteredImageView;
import com.renvebex.koshergator.common.android.tools.ImageLoader;
import com.renvebex.koshergator.common.constants.SymbolItem;

public class SymbolDetailsFragment extends Fragment {
	private View view;
	private SymbolItem symbolItem;
	/**
	 * Height of the fragment's root view, stored by the first layout listener and read later by
	 * the scroll runnable; stays 0 until a layout pass has run.
	 */
	private int viewHeight = 0;
	/**
	 * Height of the inner content measured before the top padding is applied, so it reflects the
	 * content alone.
	 */
	private int innerViewHeight = 0;

	public ImageLoader imageLoader;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.symbolview, container, false);
		final Bundle bundle = this.getArguments();
		if (bundle != null) {
			symbolItem = (SymbolItem) bundle.getSerializable("SymbolItem");
		}
		if (symbolItem != null) {
			initView();
		}
		return view;
	}

	public void setSymbolItem(SymbolItem symbolItem) {
		this.symbolItem = symbolItem;
		if (symbolItem != null) {
			initView();
		}
	}

	private void initView() {
		// A fresh loader is created on every initView call, so repeated setSymbolItem calls
		// replace the one exposed in the public field.
		imageLoader = new ImageLoader(view.getContext(), 1000);
		// Image loading can be turned off in the default shared preferences; when the key is
		// absent it defaults to true.
		Boolean loadImages = PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("loadImages", true);
		TextView txtName = view.findViewById(R.id.txtName), txtAddress = view.findViewById(R.id.txtAddress);
		LinearLayout txtNameLabel = view.findViewById(R.id.txtNameLabel), txtAddressLabel = view.findViewById(R.id.txtAddressLabel);
        TextView txtPhone = view.findViewById(R.id.txtPhone), txtEmail = view.findViewById(R.id.txtEmail);
		LinearLayout txtPhoneLabel = view.findViewById(R.id.txtPhoneLabel), txtEmailLabel = view.findViewById(R.id.txtEmailLabel);
        TextView txtWebsite = view.findViewById(R.id.txtWebsite), txtLocation = view.findViewById(R.id.txtLocation);
		LinearLayout txtWebsiteLabel = view.findViewById(R.id.txtWebsiteLabel), txtLocationLabel = view.findViewById(R.id.txtLocationLabel);
		TextView txtSource = view.findViewById(R.id.txtSource);
		LinearLayout txtSourceLabel = view.findViewById(R.id.txtSourceLabel);
		TextView txtContact = view.findViewById(R.id.txtContact);
        LinearLayout txtContactLabel = view.findViewById(R.id.txtContactLabel);
		TextView txtProductWeb = view.findViewById(R.id.txtProductWeb);
        LinearLayout txtProductWebLabel = view.findViewById(R.id.txtProductWebLabel);
		CenteredImageView imgView = view.findViewById(R.id.imageView);


		if (symbolItem != null) {
			// Each optional field follows the same rule: a null or empty string hides the label
			// row (GONE), so it takes no space instead of showing a blank line.
			if (symbolItem.getName() != null && !symbolItem.getName().equals("")) txtName.setText(symbolItem.getName());
			else txtNameLabel.setVisibility(View.GONE);
			if (symbolItem.getLocation() != null && !symbolItem.getLocation().equals("")) txtLocation.setText(symbolItem.getLocation());
			else txtLocationLabel.setVisibility(View.GONE);
			if (symbolItem.getAddress() != null && !symbolItem.getAddress().equals("")) txtAddress.setText(symbolItem.getAddress());
			else txtAddressLabel.setVisibility(View.GONE);
			if (symbolItem.getWebsite() != null && !symbolItem.getWebsite().equals("")) {
				txtWebsite.setText(symbolItem.getWebsite());
				txtWebsite.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebSiteView.class);
						intent.putExtra("URL", "http://" + symbolItem.getWebsite());
						intent.putExtra("TITLE", symbolItem.getName());
						startActivity(intent);
					}
				});
				txtWebsite.setPaintFlags(txtWebsite.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			} else txtWebsiteLabel.setVisibility(View.GONE);
			if (symbolItem.getEmail() != null && !symbolItem.getEmail().equals("")) {
				txtEmail.setText(symbolItem.getEmail());
				txtEmail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_SEND with text/plain and EXTRA_EMAIL pre-fills the recipient, and
						// the chooser lets the user pick which mail app handles it.
						Intent i = new Intent(android.content.Intent.ACTION_SEND);

						i.setType("text/plain");
						i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{symbolItem.getEmail()});
						getContext().startActivity(Intent.createChooser(i, "Send mail..."));
					}
				});
				txtEmail.setPaintFlags(txtEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			} else txtEmailLabel.setVisibility(View.GONE);
			if (symbolItem.getPhone() != null && !symbolItem.getPhone().equals("")) {
				txtPhone.setText(symbolItem.getPhone());
				txtPhone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL only opens the dialer with the number filled in; it does not
						// place the call itself.
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:" + symbolItem.getPhone()));
						startActivity(callIntent);
					}
				});
				txtPhone.setPaintFlags(txtPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			} else txtPhoneLabel.setVisibility(View.GONE);
			// Unlike the string fields, the data source is only checked for null, not for an empty
			// name or URL.
			if (symbolItem.getDataSource() != null) {
				// The URL is captured when the view is set up, while the title is read from
				// symbolItem when the user taps.
				final String url = symbolItem.getDataSource().getUrl();
				txtSource.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebSiteView.class);
						intent.putExtra("URL", url);
						intent.putExtra("TITLE", symbolItem.getDataSource().getName());
						startActivity(intent);
					}
				});
				txtSource.setPaintFlags(txtSource.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				txtSource.setText(symbolItem.getDataSource().getName());
			} else txtSourceLabel.setVisibility(View.GONE);
			if (symbolItem.getContact() != null && !symbolItem.getContact().equals("")) txtContact.setText(symbolItem.getContact());
			else txtContactLabel.setVisibility(View.GONE);
			if (symbolItem.getUrl() != null && !symbolItem.getUrl().equals("")) {
				txtProductWeb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebSiteView.class);
						intent.putExtra("URL", symbolItem.getUrl());
						intent.putExtra("TITLE", symbolItem.getName());
						startActivity(intent);
					}
				});
				txtProductWeb.setPaintFlags(txtProductWeb.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				txtProductWeb.setText(symbolItem.getUrl());
			} else txtProductWebLabel.setVisibility(View.GONE);
			// Falls back to the bundled icon when there is no image URL or the user has disabled
			// image loading, so the image view is never left empty.
			if (symbolItem.getImgUrl() != null && !symbolItem.getImgUrl().equals("") && loadImages) {
				imageLoader.DisplayImage(symbolItem.getImgUrl(), imgView);
			} else {
				imageLoader.DisplayImage("drawable/icon", imgView);
			}
			// Scroll down
			final LinearLayout innerView = view.findViewById(R.id.innerView);
			// Listener for the root view: it records both heights and then adds top padding equal
			// to the root height, which pushes the content down by one full screen.
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					viewHeight = view.getHeight();
					// Read before setPadding on the next line, so the padding is not counted in
					// the content height.
					innerViewHeight = innerView.getHeight();
					innerView.setPadding(0, viewHeight, 0, 0);
					final ViewTreeObserver observer = view.getViewTreeObserver();
					// removeOnGlobalLayoutListener exists only from Jelly Bean on; older platforms
					// need the deprecated removeGlobalOnLayoutListener. Removing the listener
					// makes this code run once instead of on every layout.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						observer.removeOnGlobalLayoutListener(this);
					} else {
						observer.removeGlobalOnLayoutListener(this);
					}
				}
			});

			final ScrollView scrollview = view.findViewById(R.id.ScrollView);
			scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Unregistered right away so the scroll happens once per layout setup rather
					// than on every later relayout.
					scrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					// The post defers the scroll until the current layout callbacks have finished,
					// so it depends on the other listener having already stored the two heights.
					scrollview.post(new Runnable() {
						public void run() {
							Log.d("KOSHERGATOR-common", String.format("innerViewHeight %s viewHeight %s", innerViewHeight, viewHeight));
							// Example: viewHeight 1200 and innerViewHeight 1500 scroll to 1100,
							// leaving 100 px of the padding visible above the content. With
							// innerViewHeight 800, fullScroll brings the end of the 2000 px padded
							// content into view.
							if (innerViewHeight >= viewHeight)
								// content at least as tall as the view: scroll past the top padding
								scrollview.scrollTo(0, viewHeight - 100);
							else {
								// content shorter than the view: scroll to the bottom
								scrollview.fullScroll(View.FOCUS_DOWN);
							}

						}
					});
				}
			});

		}
	}
}
