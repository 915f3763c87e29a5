package com.obbedex.acc.util;

/**
 * Name and value of one request parameter, which FetchUrl encodes into query strings and form
 * bodies.
 */
public interface NameValuePair {
	String getName();

	String getValue();
}
