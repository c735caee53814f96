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
 * Device type picker. In: int extra dev_tmptype, the current type. Out: RESULT_OK with int extra
 * dev_tmptype, the chosen index into R.array.dev_type_arr. Other pickers change the hooks below.
 */
public class SetDevTypeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.base_navigationbar);
		TextView bar_title = (TextView) findViewById(R.id.navigationbar_title);
		bar_title.setText(getText(title()));
		ImageView base_left_button = (ImageView) findViewById(R.id.iv_bar_left);
		base_left_button.setVisibility(View.VISIBLE);
		base_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(R.layout.set_dev_type);

		String[] types = getResources().getStringArray(choices());
		ListView lvDevType = (ListView) findViewById(R.id.lvDevType);
		lvDevType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, types));
		lvDevType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		int devType = getIntent().getIntExtra(extra(), -1);
		if (devType >= 0 && devType < types.length) {
			lvDevType.setItemChecked(devType, true);
		}
		lvDevType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra(extra(), position);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/** The picker's title. */
	protected int title() {
		return R.string.set_dev_type_title;
	}

	/** The choices listed. */
	protected int choices() {
		return R.array.dev_type_arr;
	}

	/** The int extra carrying the current choice in and the chosen index out. */
	protected String extra() {
		return "dev_tmptype";
	}
}
