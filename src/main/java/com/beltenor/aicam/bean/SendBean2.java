/*
 * Same shape as Msg: one public int code fixed by the constructor.
 */
package com.beltenor.aicam.bean;

public class SendBean2 {
    public SendBean2(int msg) {
        this.msg = msg;
    }

    public int msg;
}
