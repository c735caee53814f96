/*
 * One device entry in CheckUUIDBean.ipcList, holding id, uid and an int status.
 */
package com.beltenor.aicam.bean;

public class ipcListData {

    public String id;
    public int status;
    public String uid;

}
