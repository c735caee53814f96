/*
 * EventBus payload posted by the preview fragments: category names the panel that sent it, msg the
 * button pressed, and v or postion optionally add the view or an index. Message codes repeat
 * across categories, for example MSG_IPC_ADD, MSG__DIALOG_PASSWORD_SET, MSG__DIALOG_CANCEL_ALLAPP,
 * MSG__SCREEN_BTN1 and MSG__STREAM_BTN1 are all 1, so a receiver has to check category before it
 * reads msg.
 */
package com.beltenor.aicam.bean;

import android.view.View;

public class SendBean {
    /**
     * Null unless the three-argument constructor that takes a View sets it.
     */
    public View v;
    public int msg;
    public int category;
    /**
     * Stays -1 unless the constructor that takes an index sets it.
     */
    public int postion = -1;
    public static final int MSG_IPC_ADD = 1;
    public static final int MSG__DIALOG_PASSWORD_SET = 1;
    public static final int MSG__DIALOG_PASSWORD_CHECK = 2;
    public static final int MSG__DIALOG_CANCEL_ALLAPP = 1;
    public static final int MSG__SCREEN_BTN1 = 1;
    public static final int MSG__SCREEN_BTN2 = 2;
    public static final int MSG__SCREEN_BTN3 = 3;
    public static final int MSG__SCREEN_BTN4 = 4;
    public static final int MSG__STREAM_BTN1 = 1;
    public static final int MSG__STREAM_BTN2 = 2;
    public static final int MSG__STREAM_BTN3 = 3;
    public static final int PREVIEW_SCREEN_MODE = 1;
    public static final int PREVIEW_YT_MODE = 2;
    public static final int PREVIEW_STREAM_MODE = 3;
    public static final int PREVIEW_TALK_MODE = 4;
    public static final int CANCEL_APP = -1;
    public static final int PROTAL_IPC = 0;
    public static final int DIALOG_CANCEL_MODE = 5;
    public static final int DIALOG_PASSWORD_MODEL = 6;
    public static final int MSG__TALK_MSG = 1;
    public static final int MSG__TALK_CLOSE_MSG = 10;
    public static final int PTZ_DIRECTIONCONTROL = 10;
    public static final int PTZ_CLICK = 11;
    public static final int PTZ_STOP = 12;

    public SendBean(int msg){
        this.msg = msg;
    }

    public SendBean(int category, int msg) {
        this.category = category;
        this.msg = msg;
    }

    public SendBean(int category, int msg, View v) {
        this.category = category;
        this.msg = msg;
        this.v = v;
    }

    public SendBean(int category, int msg, int index) {
        this.category = category;
        this.msg = msg;
        this.postion = index;
    }

}
