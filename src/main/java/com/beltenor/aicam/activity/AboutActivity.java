/*
 * Shows one static text page, with its title in a custom action bar whose back button closes the
 * screen. The "position" extra chooses the page: 1 for help, 2 for about (the current-version
 * label plus the app's version name), 3 for service terms and 4 for privacy terms.
 */
package com.beltenor.aicam.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenor.aicam.http.CommonsUtil;
import com.tutk.kalay.R;

public class AboutActivity extends Activity{

    private TextView tx_dec;
    private int position;
    private String dec;
    private TextView bar_title;
    /**
     * Launches this screen; the position passed here is the page number that onCreate switches on.
     */
    public static void startActivity(Context act, int position) {
        Intent intent = new Intent(act, AboutActivity.class);
        intent.putExtra("position", position);
        act.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = AboutActivity.this.getActionBar();// 得到ActionBar引用、
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.base_navigationbar);
        // The title and back button are looked up after setCustomView installs the action bar
        // layout.
        bar_title = (TextView) findViewById(R.id.navigationbar_title);
        ImageView base_left_button = (ImageView) findViewById(R.id.iv_bar_left);
        base_left_button.setVisibility(View.VISIBLE);
        base_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.finish();
            }
        });
        setContentView(R.layout.layout_dec);
        tx_dec = (TextView) findViewById(R.id.tx_dec);
        if (getIntent() != null) {
            position = getIntent().getIntExtra("position", 0);
            // Any value other than 1–4, including the default 0 when the extra is absent, matches
            // no case. That leaves the title unset and dec null, and the ""+dec concatenation then
            // shows the text "null".
            switch (position) {
                case 1:
                    bar_title.setText(getText(R.string.help));
                    dec = getText(R.string.help_dec).toString();
                    break;
                case 2:
                    bar_title.setText(getText(R.string.about));
                    dec = getText(R.string.currentVersion)+ CommonsUtil.getVersionName(this);
                    break;
                case 3:
                    bar_title.setText(getText(R.string.serverT));
                    dec = getText(R.string.serviceTerm_dec).toString();
                    break;
                case 4:
                    bar_title.setText(getText(R.string.privacyTerm));
                    dec = getText(R.string.privacyTerm_dec).toString();
                    break;

            }
            tx_dec.setText(""+dec);
        }

    }

}
