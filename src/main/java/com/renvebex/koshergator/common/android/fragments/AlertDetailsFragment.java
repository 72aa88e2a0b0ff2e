/*
 * Shows one alert in detail. onCreateView inflates the layout and, when the arguments carry a
 * serialized AlertItem under the key "AlertItem", fills it through initView. setAlertItem lets a
 * host supply another alert later and refill the same view. initView always fills the title and
 * date, and shows each optional row only when its field has content, hiding the row otherwise. The
 * source and product URL rows become underlined links that open WebSiteView with a URL and a
 * title.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.WebSiteView;
import com.renvebex.koshergator.common.android.models.AlertItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlertDetailsFragment extends Fragment {
	private AlertItem alertItem;
	private View view;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.alertview, container, false);

		Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The key must match the one the sender used when building the arguments; without it
            // the view stays as inflated and unfilled.
            alertItem = (AlertItem) bundle.getSerializable("AlertItem");
        }
		
		if(alertItem != null) {
			initView();
		}
		
		return view;
	}
	
	/**
	 * Reads every widget from the stored view, so the view must already be inflated. Each call
	 * sets every optional row to visible or gone, so filling the view for another alert leaves no
	 * row from the previous alert showing.
	 */
	private void initView() {
		
        final TextView txtTitle, txtSource, txtProductWeb, txtIssue, txtNotes, txtDate, txtCompany;
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        LinearLayout titleLabel = (LinearLayout) view.findViewById(R.id.titleLabel);

        txtDate = (TextView) view.findViewById(R.id.txtDate);
        LinearLayout dateLabel = (LinearLayout) view.findViewById(R.id.dateLabel);

        txtCompany = (TextView) view.findViewById(R.id.txtCompany);
        LinearLayout companyLabel = (LinearLayout) view.findViewById(R.id.companyLabel);

        txtSource = (TextView) view.findViewById(R.id.txtSource);
        LinearLayout sourceLabel = (LinearLayout) view.findViewById(R.id.sourceLabel);

        txtIssue = (TextView) view.findViewById(R.id.txtIssue);
        LinearLayout issueLabel = (LinearLayout) view.findViewById(R.id.issueLabel);

        txtNotes = (TextView) view.findViewById(R.id.txtNotes);
        LinearLayout notesLabel = (LinearLayout) view.findViewById(R.id.infoLabel);

        txtProductWeb = (TextView) view.findViewById(R.id.txtProductWeb);
        LinearLayout urlLabel = (LinearLayout) view.findViewById(R.id.urlLabel);

		if(alertItem != null) {
            txtTitle.setText(alertItem.getTitle());

            // The timestamp is read as milliseconds since the epoch. It is printed as a two-digit
            // day, the full month name and a four-digit year, in the device's default locale and
            // time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, yyyy");
            txtDate.setText(dateFormat.format(new Date(alertItem.getTimestamp())));

            // An empty company hides the whole row. Brands are appended after a comma only when
            // the company is shown, so brands alone never appear.
            if(!alertItem.getCompany().equals("")) {
                companyLabel.setVisibility(View.VISIBLE);
                txtCompany.setText(alertItem.getCompany());
                if (!alertItem.getBrands().equals(""))
                    txtCompany.append(", " + alertItem.getBrands());
            } else
                companyLabel.setVisibility(View.GONE);

            if (alertItem.getDataSource() != null) {
                sourceLabel.setVisibility(View.VISIBLE);
                // The URL is captured once here, while the page title is read from the data source
                // again each time the link is tapped.
                final String Url = alertItem.getDataSource().getUrl();
                txtSource.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent theWebSiteviewActivity = new Intent(getActivity(), WebSiteView.class);
                        theWebSiteviewActivity.putExtra("URL", Url);
                        theWebSiteviewActivity.putExtra("TITLE", alertItem.getDataSource().getName());
                        startActivity(theWebSiteviewActivity);
                    }
                });

                // OR-ing the flag adds an underline and keeps whatever paint flags the text
                // already has.
                txtSource.setPaintFlags(txtSource.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                txtSource.setText(alertItem.getDataSource().getName());
            } else
                sourceLabel.setVisibility(View.GONE);

            if(!alertItem.getIssue().equals("")) {
                issueLabel.setVisibility(View.VISIBLE);
                txtIssue.setText(alertItem.getIssue());
            } else
                issueLabel.setVisibility(View.GONE);

            if(!alertItem.getNotes().equals("")) {
                notesLabel.setVisibility(View.VISIBLE);
                txtNotes.setText(alertItem.getNotes());
            } else
                notesLabel.setVisibility(View.GONE);

            // The product URL serves as both the link text and the target, and the alert title
            // becomes the page title passed to WebSiteView.
            if(!alertItem.getUrl().equals("")) {
                urlLabel.setVisibility(View.VISIBLE);
                txtProductWeb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent theWebSiteviewActivity = new Intent(getActivity(), WebSiteView.class);
                        theWebSiteviewActivity.putExtra("URL", alertItem.getUrl());
                        theWebSiteviewActivity.putExtra("TITLE", alertItem.getTitle());
                        startActivity(theWebSiteviewActivity);
                    }
                });

                txtProductWeb.setPaintFlags(txtProductWeb.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                txtProductWeb.setText(alertItem.getUrl());
            } else
                urlLabel.setVisibility(View.GONE);

		}
	}

	/**
	 * Because initView works on the inflated view, this must be called only after onCreateView. A
	 * null item leaves the current contents as they are.
	 */
	public void setAlertItem(AlertItem alertItem) {
		this.alertItem = alertItem;
		if(this.alertItem != null)
			initView();
	}


}
