/*
 * Holds the list of device entries nested as the result of a CheckUUIDInfo reply.
 */
package com.beltenor.aicam.bean;

import java.util.List;

public class CheckUUIDBean {
    public List<ipcListData> ipcList;
}
