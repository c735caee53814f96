/*
 * Unlike BaseJson, ret starts at -1, so isValidData stays false until ret becomes 0 with a
 * non-null result.
 */
package com.beltenor.aicam.bean;

public class UserInfo {
    public int ret = -1;
    public String retInfo = "";
    public resultData result = new resultData();

    public boolean isValidData() {
        return ret == 0 && result != null;
    }
}
