/*
 * Serializable record nested as the result of UserInfo; every field is public and unvalidated,
 * with Strings starting null, versionCode at 0 and both flags false.
 */
package com.beltenor.aicam.bean;

import java.io.Serializable;

public class resultData implements Serializable {

    /**
     * A fixed serialVersionUID keeps the class check stable across recompiles; changing it would
     * make previously serialized instances fail to read back.
     */
    private static final long serialVersionUID = -6232619315345127882L;
    public String classroomId;
    public String nickname;
    public String registerCode;
    public String sex;
    public String cuurentTime;
    public String versionName;
    public String userCode;
    public String headPicUrl;
    public String path; // 更新url
    public String education;
    public String areaName;
    public String mac;
    public int versionCode;
    public String ticket;
    public String ticketTime;
    public String registerCodeRetMsg;
    public String registerDate;
    public String checkSum;
    public String sign;
    public String terminalType;
    public String id;
    public String modifyTime;
    public boolean active;
    public boolean forbid;
    public String icon;
    public String ip;
    public String port;
}
