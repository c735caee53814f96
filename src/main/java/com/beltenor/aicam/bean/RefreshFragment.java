/*
 * Carries a single String tag set at construction, kept as a public mutable field.
 */
package com.beltenor.aicam.bean;

public class RefreshFragment {
    public RefreshFragment(String tag) {
        this.tag = tag;
    }

    public String tag;
}
