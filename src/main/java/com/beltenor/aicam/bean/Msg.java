/*
 * Wraps one int code for EventBus; OneFragment acts on it only when it equals MSG__SCREEN_BTN1.
 */
package com.beltenor.aicam.bean;

public class Msg {
    public Msg(int msg) {
        this.msg = msg;
    }
    public int msg;
}
