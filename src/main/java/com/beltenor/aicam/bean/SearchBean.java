/*
 * Carries a single int code given at construction, with no other state or behaviour.
 */
package com.beltenor.aicam.bean;

public class SearchBean {
    public SearchBean(int msg) {
        this.msg = msg;
    }

    public int msg;
}
