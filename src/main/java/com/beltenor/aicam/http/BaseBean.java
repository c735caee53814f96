package com.beltenor.aicam.http;

import com.beltenor.aicam.bean.BaseJson;

/**
 * Reply envelope RequestMethod builds when a request fails (HTTP error, empty body, bad JSON or
 * no network): ret carries the HTTP status (or -1) and retInfo the reason. AsyncHttpUtil hands
 * such a reply to urlRequestException instead of to the caller's parser.
 */
public class BaseBean extends BaseJson {

	public BaseBean(int code, String message) {
		this.ret = code;
		this.retInfo = message;
	}
}
