package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Motion detection sensitivity picker. In: extras dev_uid, dev_uuid and int sens, the current
 * level (-1 when not known yet). Out: RESULT_OK with int extra sens, the chosen index into
 * R.array.motion_detection_ignore (0 low .. 3 max). EventSettingsActivity sends the level to the
 * camera when it is left.
 */
public class SensitivityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.base_navigationbar);
		TextView bar_title = (TextView) findViewById(R.id.navigationbar_title);
		bar_title.setText(getText(R.string.sensitivity_title));
		ImageView base_left_button = (ImageView) findViewById(R.id.iv_bar_left);
		base_left_button.setVisibility(View.VISIBLE);
		base_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(R.layout.sensitivity);

		String[] levels = getResources().getStringArray(R.array.motion_detection_ignore);
		ListView lvSens = (ListView) findViewById(R.id.lvSens);
		lvSens.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, levels));
		lvSens.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		int sens = getIntent().getIntExtra("sens", -1);
		if (sens >= 0 && sens < levels.length) {
			lvSens.setItemChecked(sens, true);
		}
		lvSens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("sens", position);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
