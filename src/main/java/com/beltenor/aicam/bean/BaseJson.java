/*
 * Abstract base for reply beans: ret starts at 0 and retInfo starts empty.
 */
package com.beltenor.aicam.bean;

public abstract class BaseJson {
	public int ret = 0;
	public String retInfo = "";
	
}
