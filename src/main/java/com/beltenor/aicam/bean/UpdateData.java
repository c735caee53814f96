/*
 * Plain record used as the result of UpdateInfo; versionCode and upgradeType start at 0 and every
 * String field starts null until filled.
 */
package com.beltenor.aicam.bean;

public class UpdateData {
	public int versionCode = 0;//版本
	public String versionName;//存放版本信息
	public String checkSum;//存放校验信息

	public String address;  // 更新url
	public String flag;  
	public String id;  
	public String mac;  //更新的用户mac地址
	public String terminalType;  
	public String userCode;  
	public String path;
	public String content;
	public String endTime;
	public int upgradeType;
}
