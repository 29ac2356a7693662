package com.mivavel.http;

import org.apache.http.message.BasicHeader;

/**
 * One request header, e.g. ("Authorization", token). The value may be null when no token is set
 * yet.
 */
public class RequestHeader extends BasicHeader {

	public RequestHeader(String name, String value) {
		super(name, value);
	}
}
