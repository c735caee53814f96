/*
 * Hosts a camera preview screen: a container shows one of four screen fragments (the single view
 * ScreenV1 or the multi-view ScreenV2 to V4), above a ViewPager of four control tabs. Screen
 * switches and control commands arrive as EventBus events handled on the main thread. These swap
 * the container fragment with replace transactions and route commands to whichever screen fragment
 * is currently added. The static position and map are shared across instances and reset in
 * onDestroy. While interception is on, the back key can be handed to a registered
 * FragmentBackListener.
 */
package com.beltenor.aicam.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltenor.aicam.bean.RefreshFragment;
import com.beltenor.aicam.bean.SearchBean;
import com.beltenor.aicam.bean.SendBean;
import com.beltenor.aicam.fragment.FourFragment;
import com.beltenor.aicam.fragment.FragmentBackListener;
import com.beltenor.aicam.fragment.OneFragment;
import com.beltenor.aicam.fragment.ScreenV1Fragment;
import com.beltenor.aicam.fragment.ScreenV2Fragment;
import com.beltenor.aicam.fragment.ScreenV3Fragment;
import com.beltenor.aicam.fragment.ScreenV4Fragment;
import com.beltenor.aicam.fragment.ThreeFragment;
import com.beltenor.aicam.fragment.TwoFragment;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreviewFragment extends FragmentActivity implements
		View.OnClickListener {
	
	// 全屏播放按钮
	ImageView btn_FullScreen;

	/**
	 * 用来记录Pre界面的摄像机的位置
	 */
	public static int position = 0;
	
	/**
	 * 销毁界面时清空
	 */
	public static HashMap<Integer, String> map = new HashMap<>();
	
	/** 播放控制条（单画面时显示）*/
	View consoleV;
	
	ViewPager mViewPager;
	List<Fragment> fragmentList;
	OneFragment oneFragment;
	TwoFragment twoFragment;
	ThreeFragment threeFragment;
	FourFragment fourFragment;
	/**
	 * When true and backListener is set, onKeyDown gives the back key to the listener instead of
	 * the default handling.
	 */
	private boolean isInterception = false;
	private FragmentBackListener backListener;
	private String TAG = "MorePlayActivity";

	View buttonOne;
	View buttonTwo;
	View buttonThree;
	View buttonFour;
	int screenWidth;

	ScreenV1Fragment mScreenV1Fragment;
	ScreenV2Fragment mScreenV2Fragment;
	ScreenV3Fragment mScreenV3Fragment;
	ScreenV4Fragment mScreenV4Fragment;
	/**
	 * Support fragment manager used for every transaction on R.id.container.
	 */
	private FragmentManager mFm;
	
	ImageView preview_toolbar_play;
	ImageView preview_toolbar_capture;
	ImageView preview_toolbar_sound;
	ImageView preview_toolbar_record;
	
	
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		
		return super.onCreateView(parent, name, context, attrs);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("lzc", "++++++++++previewFr onResume++++++++++++"+position);
		// Clears the play button's selected state each time the screen returns to the foreground,
		// and asks the fourth tab page to resetState; fourFragment is created in onCreate, which
		// runs before onResume.
		preview_toolbar_play.setSelected(false);
		if (fourFragment != null) {
			fourFragment.resetState();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mui_ipc);
		if (getIntent() != null) {
			// A missing extra falls back to 0; each new launch overwrites the static value.
			position = getIntent().getIntExtra("position", 0);
		}
		Log.d("lzc", "++++++++++previewFra onCreate++++++++++++"+position);
		consoleV = findViewById(R.id.preview_toolbar_permanent_button);
		preview_toolbar_play = (ImageView) findViewById(R.id.preview_toolbar_play);
		preview_toolbar_sound = (ImageView) findViewById(R.id.preview_toolbar_sound);
		preview_toolbar_record = (ImageView) findViewById(R.id.preview_toolbar_record);
		preview_toolbar_capture = (ImageView) findViewById(R.id.preview_toolbar_capture);
		btn_FullScreen = (ImageView) findViewById(R.id.btn_FullScreen);

		mFm = getSupportFragmentManager();
		// The single view receives the toolbar view through sendConsoleV and the camera index as
		// argument "key" before its first attach.
		mScreenV1Fragment = new ScreenV1Fragment();
		mScreenV1Fragment.sendConsoleV(consoleV);
		Bundle bundle = new Bundle();
		bundle.putInt("key", position);
		mScreenV1Fragment.setArguments(bundle);
		// The multi-view fragments are created up front so the isAdded() checks in the event
		// handlers and BtnClick have an object to test.
		mScreenV2Fragment = new ScreenV2Fragment();
		mScreenV3Fragment = new ScreenV3Fragment();
		mScreenV4Fragment = new ScreenV4Fragment();

		preview_toolbar_play.setOnClickListener(BtnClick);
		preview_toolbar_sound.setOnClickListener(BtnClick);
		preview_toolbar_record.setOnClickListener(BtnClick);
		preview_toolbar_capture.setOnClickListener(BtnClick);
		btn_FullScreen.setOnClickListener(BtnClick);
		FragmentTransaction transaction = mFm.beginTransaction();
		transaction.replace(R.id.container, mScreenV1Fragment);
		// The single view is the initial screen; commitAllowingStateLoss lets the commit go
		// through even after state has been saved.
		transaction.commitAllowingStateLoss();

		buttonOne = findViewById(R.id.preview_tab_screen_mode_layout);
		// The first tab starts selected to match ViewPager page 0.
		buttonOne.setSelected(true);
		buttonTwo = findViewById(R.id.preview_tab_ptz_layout);
		buttonThree = findViewById(R.id.preview_tab_stream_select_layout);
		buttonFour = findViewById(R.id.preview_tab_talk_layout);
		//画质，云台转换
		buttonOne.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);
		buttonThree.setOnClickListener(this);
		buttonFour.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.preview_tab_viewpager);
		// Pages use indexes 0 to 3, in the same order as buttonOne to buttonFour and the cases in
		// onClick and imageMove.
		fragmentList = new ArrayList<>();
		oneFragment = new OneFragment();
		twoFragment = new TwoFragment();
		threeFragment = new ThreeFragment();
		fourFragment = new FourFragment();
		fragmentList.add(oneFragment);
		fragmentList.add(twoFragment);
		fragmentList.add(threeFragment);
		fragmentList.add(fourFragment);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// button二的位置
		buttonTwo.measure(0, 0);
		// Each tab is a quarter of the screen width; for example, a 1080 px screen gives 270 px.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				screenWidth / 4, buttonTwo.getMeasuredHeight());
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(
				getSupportFragmentManager()));

		// Enables the onEventMainThread handlers; it is paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * 响应ScreenV2Fragment,ScreenV3Fragment,ScreenV4Fragment 的切换调用
	 */
	public void onEventMainThread(RefreshFragment event) {
		// Tags are tested with contains in the order b, c, d, so a tag holding several of these
		// letters takes the first match. Nothing happens unless the matching multi-view fragment
		// is currently added; in that case it is replaced by a fresh instance of the same type.
		if (event != null) {
			if (event.tag.contains("b")) {
				if (mScreenV2Fragment.isAdded()) {
					
					FragmentTransaction transaction = mFm
							.beginTransaction();
					
					// Reassigning the field makes later isAdded() checks and BtnClick routing see
					// the new instance.
					mScreenV2Fragment = new ScreenV2Fragment();
					transaction.replace(R.id.container, mScreenV2Fragment);
					
					transaction.commitAllowingStateLoss();
					
					// Multi-view screens hide the console bar (INVISIBLE keeps its space in the
					// layout) and clear the play button's selection.
					consoleV.setVisibility(View.INVISIBLE);
					preview_toolbar_play.setSelected(false);
				}
			} else if (event.tag.contains("c")) {
				if (mScreenV3Fragment.isAdded()) {
					
					FragmentTransaction transaction = mFm
							.beginTransaction();
					
					mScreenV3Fragment = new ScreenV3Fragment();
					transaction.replace(R.id.container, mScreenV3Fragment);
					
					transaction.commitAllowingStateLoss();
					
					consoleV.setVisibility(View.INVISIBLE);
					preview_toolbar_play.setSelected(false);
				}
			} else if (event.tag.contains("d")) {
				if (mScreenV4Fragment.isAdded()) {
					
					FragmentTransaction transaction = mFm
							.beginTransaction();
					
					mScreenV4Fragment = new ScreenV4Fragment();
					transaction.replace(R.id.container, mScreenV4Fragment);
					
					transaction.commitAllowingStateLoss();
					
					consoleV.setVisibility(View.INVISIBLE);
					preview_toolbar_play.setSelected(false);
				}
			}
		}
	}

	/**
	 * 处理画面切换及控制消息
	 * 
	 * @param event
	 */
	public void onEventMainThread(SendBean event) {

		// Category 1 switches the screen, with msg 1 to 4 picking ScreenV1 to V4. Category 3
		// forwards msg 1 to 3 to the single view. Category 4 forwards to the single view; msg 10
		// goes to closeSpeake, any other msg to sendMsg.
		if (event.category == 1) {
			switch (event.msg) {
			case 1:
				// Skipped when the single view is already shown, so a repeated event does nothing.
				if (!mScreenV1Fragment.isAdded()) {
					FragmentTransaction transaction = mFm
							.beginTransaction();
					Bundle bundle = new Bundle();
					boolean isChange = false;
					// A postion of -1 keeps the current camera. For example, with position 2 and
					// postion 3, isChange becomes true, position becomes 3 and SearchBean(2) is
					// posted. With postion -1, position stays 2 and nothing is posted.
					if (event.postion != -1) {
						if (position != event.postion) {
							isChange = true;
						}
					}
					position = event.postion == -1 ? position : event.postion;
					if (isChange) {
						EventBus.getDefault().post(
								new SearchBean(2));
					}
					bundle.putInt("key", position);
					// The existing single-view instance is reused, so its arguments get the new
					// key before it is attached again.
					mScreenV1Fragment.setArguments(bundle);
					
					transaction.replace(R.id.container, mScreenV1Fragment);
					
					transaction.commitAllowingStateLoss();
					// Resets the first tab page through defaultSelect and shows the console bar,
					// which only the single view uses.
					oneFragment.defaultSelect();
					consoleV.setVisibility(View.VISIBLE);
					preview_toolbar_play.setSelected(false);
				}
				break;
			case 2:
				// Unlike the RefreshFragment handler, these cases re-attach the existing instances
				// rather than creating new ones.
				if (!mScreenV2Fragment.isAdded()) {
					FragmentTransaction transaction = mFm
							.beginTransaction();
					
					
					transaction.replace(R.id.container, mScreenV2Fragment);
					
					transaction.commitAllowingStateLoss();
					consoleV.setVisibility(View.INVISIBLE);
					preview_toolbar_play.setSelected(false);
				}
				break;
			case 3:
				if (!mScreenV3Fragment.isAdded()) {
					FragmentTransaction transaction = mFm
							.beginTransaction();
					
					
					transaction.replace(R.id.container, mScreenV3Fragment);
					
					transaction.commitAllowingStateLoss();
					consoleV.setVisibility(View.INVISIBLE);
					preview_toolbar_play.setSelected(false);
				}
				break;
			case 4:
				if (!mScreenV4Fragment.isAdded()) {
					FragmentTransaction transaction = mFm
							.beginTransaction();
					
					transaction.replace(R.id.container, mScreenV4Fragment);
					
					transaction.commitAllowingStateLoss();
					consoleV.setVisibility(View.INVISIBLE);
					preview_toolbar_play.setSelected(false);
				}
				break;
			}
		} else if (event.category == 3) {
			switch (event.msg) {
			case 1:
			case 2:
			case 3:
				// Category 3 commands reach only the single view; they are dropped while a
				// multi-view screen is shown, and other msg values are ignored.
				if (mScreenV1Fragment.isAdded()) {
					mScreenV1Fragment.sendMsg(event.v);
				}
				break;
			}
		} 
		else if (event.category == 4) {
			// Category 4 events are acted on only while the single view is added.
			if (mScreenV1Fragment.isAdded()) {
				if (event.msg == 10) {
					mScreenV1Fragment.closeSpeake(event.v);
				} else {
					mScreenV1Fragment.sendMsg(event.v);
				}
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		Log.d("audy", "------------mor onDestroy");
		// Stops event delivery, then resets the statics, so the next launch starts from camera 0
		// unless its intent gives another index.
		EventBus.getDefault().unregister(this);
		map.clear();
		position = 0;
		super.onDestroy();
	}

	// 不保存界面状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private Fragment mContent;

	/**
	 * Hides the current fragment and adds or shows the target rather than replacing it, so the
	 * hidden fragment keeps its views; it uses plain commit, not commitAllowingStateLoss.
	 */
	private void switchContent(Fragment to) {
		if (mContent != to) {
			FragmentTransaction transaction = mFm
					.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(mContent).add(R.id.container, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
			mContent = to;
		}
	}

	/**
	 * FragmentPagerAdapter keeps each page fragment in the manager once it has been created;
	 * getItem returns the prebuilt instance from fragmentList by index.
	 */
	class MyFrageStatePagerAdapter extends FragmentPagerAdapter {

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			int currentItem = mViewPager.getCurrentItem();
			if (currentItem != currenttab) {
				imageMove(mViewPager.getCurrentItem());
				currenttab = mViewPager.getCurrentItem();
			}
		}
	}

	/**
	 * Last tab passed to imageMove, or -1 before the first finishUpdate.
	 */
	int currenttab = -1;

	/**
	 * Selects exactly one tab button for indexes 0 to 3; any other value leaves the selection as
	 * it is.
	 */
	private void imageMove(int moveToTab) {
		Log.d("temp", "+++++++++++++++++++++++++" + moveToTab);
		switch (moveToTab) {
		case 0:
			buttonOne.setSelected(true);
			buttonTwo.setSelected(false);
			buttonThree.setSelected(false);
			buttonFour.setSelected(false);
			break;

		case 1:
			buttonOne.setSelected(false);
			buttonTwo.setSelected(true);
			buttonThree.setSelected(false);
			buttonFour.setSelected(false);
			break;
		case 2:
			buttonOne.setSelected(false);
			buttonTwo.setSelected(false);
			buttonThree.setSelected(true);
			buttonFour.setSelected(false);
			break;
		case 3:
			buttonOne.setSelected(false);
			buttonTwo.setSelected(false);
			buttonThree.setSelected(false);
			buttonFour.setSelected(true);
			break;
		}
		// Builds a 200 ms horizontal translation between tab offsets. With a 1080 px screen,
		// moving from tab 1 to tab 3 gives 270 to 810 px; on the first call currenttab is -1, so
		// the start is -270.
		int startPosition = currenttab * (screenWidth / 4);
		int movetoPosition = moveToTab * (screenWidth / 4);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				startPosition, movetoPosition, 0, 0);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_tab_screen_mode_layout:
			buttonOne.setSelected(true);
			buttonTwo.setSelected(false);
			buttonThree.setSelected(false);
			buttonFour.setSelected(false);
			changeView(0);
			break;
		case R.id.preview_tab_ptz_layout:
			buttonOne.setSelected(false);
			buttonTwo.setSelected(true);
			buttonThree.setSelected(false);
			buttonFour.setSelected(false);
			changeView(1);
			break;
		case R.id.preview_tab_stream_select_layout:

			buttonOne.setSelected(false);
			buttonTwo.setSelected(false);
			buttonThree.setSelected(true);
			buttonFour.setSelected(false);
			changeView(2);
			break;
		case R.id.preview_tab_talk_layout:
			buttonOne.setSelected(false);
			buttonTwo.setSelected(false);
			buttonThree.setSelected(false);
			buttonFour.setSelected(true);
			changeView(3);
			break;
		}
	}

	private void changeView(int desTab) {
		mViewPager.setCurrentItem(desTab, true);
	}
	
	/**
	 * Full screen opens only when InitCamActivity.CameraList is non-empty, and passes the current
	 * position. Play, sound, record and capture go to the first added screen fragment, checked in
	 * V1 to V4 order. Screen switches use replace on the container, so at most one of them is
	 * added there.
	 */
	private View.OnClickListener BtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_FullScreen:
				// 没有摄像机时不开启全屏播放
				if (InitCamActivity.CameraList.size() > 0) {
					FullScreenActivity.startActivity(PreviewFragment.this, position);
				}
				break;
			case R.id.preview_toolbar_sound:
			case R.id.preview_toolbar_record:
			case R.id.preview_toolbar_capture:
			case R.id.preview_toolbar_play:
				// 交给当前显示的画面处理
				if (mScreenV1Fragment.isAdded()) {
					mScreenV1Fragment.sendMsg(v);
				} else if (mScreenV2Fragment.isAdded()) {
					mScreenV2Fragment.sendMsg(v);
				} else if (mScreenV3Fragment.isAdded()) {
					mScreenV3Fragment.sendMsg(v);
				} else if (mScreenV4Fragment.isAdded()) {
					mScreenV4Fragment.sendMsg(v);
				}
				break;
			}
		}

		
	};
	
	

	public FragmentBackListener getBackListener() {
		return backListener;
	}

	public void setBackListener(FragmentBackListener backListener) {
		this.backListener = backListener;
	}

	/**
	 * onKeyDown reads the flag through this getter, which also logs it.
	 */
	public boolean isInterception() {
		Log.d("lzc", "=============isInterception()=============="
				+ isInterception);
		return isInterception;
	}

	public void setInterception(boolean isInterception) {
		this.isInterception = isInterception;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The listener takes the back key only when interception is on and a listener is set.
		// Returning without calling super.onKeyDown skips the activity's default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isInterception()
				&& backListener != null) {
			backListener.onbackForward();
			Log.d("lzc", "============onKeyDown==return=======false");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
