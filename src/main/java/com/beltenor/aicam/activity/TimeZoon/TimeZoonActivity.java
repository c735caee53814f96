/*
 * Shows a list of time zones built from two parallel string arrays, one of display names and one
 * of values, and returns the tapped entry to the launching activity. startActivity opens it for a
 * result. onCreate installs the custom action bar, loads both arrays and binds the adapter to the
 * list. A row tap records the position, puts the name and value at that index into the result
 * extras under "name" and "value", sets RESULT_OK and finishes. The back key and the left bar
 * button finish without setting a result, so the caller receives the default canceled result.
 */
package com.beltenor.aicam.activity.TimeZoon;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.kalay.R;

public class TimeZoonActivity extends Activity {
    private static final String TAG = "TimeZoonActivity";

    private RelativeLayout layout_loading;

    /**
     * Both arrays are read with the same index, so a tap on row i returns mSensValue[i] with
     * mSensLst[i]; they must keep the same order, and the value array must be at least as long,
     * because the row count comes from mSensLst alone.
     */
    private String[] mSensLst;
    private String[] mSensValue;

    private ListView list;

    /**
     * -1 means no row is checked; getView compares each row position against this value.
     */
    private int mSelect = -1;

    private int pos = -1;

    private boolean mIsSetting = false;

    private TextView bar_title;

    public static void startActivity(Activity activity) {
        Intent mIntent = new Intent(activity, TimeZoonActivity.class);
        // The caller receives 339 as the request code in its onActivityResult.
        activity.startActivityForResult(mIntent, 339);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.base_navigationbar);
        // The title and the left button are looked up in the custom action-bar view, which is
        // installed before the content layout.
        bar_title = (TextView) findViewById(R.id.navigationbar_title);
        bar_title.setText(getText(R.string.select_time_zone));
        ImageView navigationbar_left = (ImageView) findViewById(R.id.iv_bar_left);
        navigationbar_left.setVisibility(View.VISIBLE);
        navigationbar_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setContentView(R.layout.time_zone);
        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        layout_loading.setVisibility(View.GONE);

        mSensLst = getResources().getStringArray(R.array.timezoom_name);
        mSensValue = getResources().getStringArray(R.array.timezoom_value);

        list = (ListView) findViewById(R.id.lvTimeZone);
        final NicnameAdapter adapter = new NicnameAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelect = position;
                // Redraws the rows so that the check mark moves to the tapped one before the
                // result is set.
                adapter.notifyDataSetChanged();
                String value = mSensValue[position];
                String name = mSensLst[position];
                Bundle extras = new Bundle();
                extras.putString("value", value);
                extras.putString("name", name);
                Intent intent = new Intent();
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void sendCmd(int pos) {
        this.pos = pos;
        layout_loading.setVisibility(View.VISIBLE);
        mIsSetting = true;
    }

    /**
     * Back finishes without calling setResult and reports the key as not consumed; all other keys
     * go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }


    @Override
    protected void onDestroy() {
        mIsSetting = false;
        super.onDestroy();
    }

    public class NicnameAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public NicnameAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count comes from the name array only.
            return mSensLst.length;
        }

        @Override
        public Object getItem(int position) {
            return mSensLst[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id -1, so the click listener relies on position, not id.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows are built once per new view and then reused through the ViewHolder kept in
                // the tag.
                convertView = mInflater.inflate(R.layout.item_timezoom, null);
                holder = new ViewHolder();
                holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
                holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRight);
                holder.split = (ImageView) convertView.findViewById(R.id.split);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.Nickname.setText(mSensLst[position]);
                // The check image is set in both branches because a recycled row may still show a
                // check from an earlier position.
                if(position == mSelect){
                    holder.imgCheck.setVisibility(View.VISIBLE);
                }else{
                    holder.imgCheck.setVisibility(View.GONE);
                }
                // Only the last row's divider gets zero margins; the others keep the layout's 16dp indent.
                if (position == getCount() - 1) {
                    // Margins are written in both branches for the same reason: a recycled view
                    // that last showed the final row would otherwise keep its zero margin.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.split.getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    holder.split.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.split.getLayoutParams();
                    // Converts 16 dp to pixels, for example density 2.0 gives 32 px and density
                    // 1.5 gives 24 px.
                    lp.setMargins((int) (16 * convertView.getResources().getDisplayMetrics().density), 0, 0, 0);
                    holder.split.setLayoutParams(lp);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView Nickname;
            public ImageView imgCheck;
            public ImageView split;
        }

    }



}
