/*
 * Shows the app name together with this build's version name. A checkbox is bound to the
 * skipMessageCode integer in the private "koshergator" preferences file. The box's state is worked
 * out from that value each time the screen opens.
 */
package com.renvebex.koshergator.common.android.promote;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.BuildConfig;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.helpers.Helpers;

/**
 * The about page. MainActivity also opens it now and then unless "don't show again" stored this
 * build's version code as skipMessageCode.
 */
public class InfoActivity extends BaseActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Toolbar toolbar = findViewById(R.id.action_bar);
        toolbar.setTitle(R.string.About);
        toolbar.setNavigationOnClickListener(v -> finish());
        setSupportActionBar(toolbar);
        Helpers.colorStatusBar(this, R.color.statusbar_background);

        ((TextView) findViewById(R.id.txtInfo)).setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);

        final SharedPreferences settings = getSharedPreferences("koshergator", MODE_PRIVATE);
        CheckBox skip = findViewById(R.id.skip);
        // The box is checked only when the stored code equals this build's code. The default 0
        // leaves it unchecked. After an update the old value no longer matches: with 41 stored and
        // a build of 42, the box is unchecked again.
        skip.setChecked(settings.getInt("skipMessageCode", 0) == BuildConfig.VERSION_CODE);
        // Unchecking writes 0 instead of removing the key. apply saves in the background.
        skip.setOnCheckedChangeListener((buttonView, isChecked) ->
                settings.edit().putInt("skipMessageCode", isChecked ? BuildConfig.VERSION_CODE : 0).apply());
    }
}
