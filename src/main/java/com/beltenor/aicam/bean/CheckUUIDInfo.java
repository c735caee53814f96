/*
 * isOk is true only when result and its ipcList exist and the list has at least one entry.
 */
package com.beltenor.aicam.bean;

public class CheckUUIDInfo extends BaseJson {
    public CheckUUIDBean result;

    public boolean isOk() {
        return (result != null && result.ipcList != null && result.ipcList.size() > 0);
    }
}
