/*
 * Four device strings set together by the constructor with no checks; each field stays public and
 * can be reassigned.
 */
package com.beltenor.aicam.bean;

public class SettingBean {
    public String devUUID;
    public String devUID;
    public String pwd;
    public String devStatus;

    public SettingBean(String devUUID, String devUID, String pwd, String devStatus) {
        this.devUUID = devUUID;
        this.devUID = devUID;
        this.pwd = pwd;
        this.devStatus = devStatus;
    }
}
