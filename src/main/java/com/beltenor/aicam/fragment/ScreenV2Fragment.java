/*
 * Inflates the layout returned by the overridable layout() method, keeps the root in a field, and
 * detaches that root from any parent both before inflating again and when the fragment's view is
 * destroyed. Lifecycle callbacks mostly log and call the superclass; onDestroy also empties the
 * fragment's Handler queue.
 */
package com.beltenor.aicam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tutk.kalay.R;

public class ScreenV2Fragment extends ScreenFragmentComm {

    /**
     * Holds the most recent root and is kept across view teardown, so onCreateView detaches any
     * old instance from its parent before replacing it.
     */
    private View view;
    /**
     * Handler tied to the Looper of the thread that constructs the fragment; onDestroy clears its
     * queue.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("lzc", "==ScreenV2Fragment== onCreate");
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // An InflateException is swallowed, and the previous view, or null on the first call, is
        // returned unchanged.
        try {
            view = inflater.inflate(layout(), container, false);

        } catch (InflateException e) {
        }
        return view;
    }

    /** The grid's layout: viewstub_item2 holds 4 ScreenItemFragment tiles tagged b0 to b3. */
    protected int layout() {
        // Subclasses can override layout() to inflate a different resource while reusing the
        // lifecycle handling here.
        return R.layout.viewstub_item2;
    }

    @Override
    public void onPause() {
        Log.d("lzc", "==ScreenV2Fragment== onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("lzc", "==ScreenV2Fragment== onResume");
        super.onResume();
    }


    @Override
    public void onDestroy() {
        Log.d("lzc", "==ScreenV2Fragment== onDestroy");
        // Passing null removes every pending callback and message on this handler, so none runs
        // after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d("lzc", "==ScreenV2Fragment== onDestroyView");
        // A View can have only one parent, so the retained root is removed from its container when
        // the fragment's view is torn down.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        Log.d("lzc", "==ScreenV2Fragment== onStop");
        super.onStop();
    }

    @Override
    public void onStart() {
        Log.d("lzc", "==ScreenV2Fragment== onStart");
        super.onStart();
    }

    @Override
    public void sendMsg(View v) {
        super.sendMsg(v);
    }

}
