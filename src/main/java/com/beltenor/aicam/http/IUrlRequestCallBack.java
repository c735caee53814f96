/*
 * Listener for a request task, keyed by its id: start, success with a response, or failure with
 * code and text.
 */
package com.beltenor.aicam.http;

public interface IUrlRequestCallBack{
	/**
	 * 请求开始
	 * */
	public void urlRequestStart(int requestTaskId);
	/**
	 * 请求成功
	 * */
	public <T> void urlRequestComplete(int requestTaskId ,T responseT);
	/**
	 * 请求失败
	 * */
	public void urlRequestException(int requestTaskId,int errorCode,String errorDesc);
}
