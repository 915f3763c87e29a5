/*
 * Performs blocking HTTP GET and POST requests over HttpURLConnection and returns the status code,
 * the body bytes and a map with one value per header. fetchUrl encodes name/value pairs as a UTF-8
 * query string for GET or a UTF-8 form body for POST, then hands the request to fetchUrlRaw.
 * Callers can also call fetchUrlRaw directly with pre-encoded bytes. The exception types
 * fetchUrlRaw catches are turned into FetchUrlException, each with one of the CODE numbers.
 */
package com.obbedex.acc.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

public class FetchUrl {

	/**
	 * Integer codes for the method argument; fetchUrl rejects any other value with
	 * REQUEST_METHOD_NOT_ALLOWED.
	 */
	public static final class FetchUrlMethod {
		public static final int GET = 0;
		public static final int POST = 1;
	}

	/**
	 * The message given to Exception holds only the numeric code. The underlying text is kept
	 * separately and is combined with a label in getMsg.
	 */
	public static final class FetchUrlException extends Exception {
		private int mCode;
		private String mOrigMsg;

		/**
		 * NO_PEER_CERTIFICATE_UNCORRECT_DATE shares the certificate label in getMsg. Codes without
		 * a case there, such as INVALID_URL and CRYPT_ERROR, get the unknown-error label.
		 */
		public static final class CODE {
			public static final int UNSUPPORTED_PARAM_ENCODING = 1;
			public static final int SERVER_ERROR = 2;
			public static final int SERVER_READ_ERROR = 3;
			public static final int CLIENT_PROTOCOL_ERROR = 4;
			public static final int REQUEST_METHOD_NOT_ALLOWED = 5;
			public static final int NO_PEER_CERTIFICATE = 6;
			public static final int INVALID_URL = 7;
			public static final int NO_PEER_CERTIFICATE_UNCORRECT_DATE = 8;
			public static final int ILLEGAL_PARAM = 9;

			public static final int CRYPT_ERROR = 1001;
		}

		private static final long serialVersionUID = -1225796193933530073L;

		public FetchUrlException(int code, String msg) {
			super("Error Code: " + code);
			mCode = code;
			mOrigMsg = msg;
		}

		public int getCode() {
			return mCode;
		}

		public String getMsg() {
			switch (mCode) {
			case CODE.UNSUPPORTED_PARAM_ENCODING:
				return "Unsupported parameter encoding: " + mOrigMsg;
			case CODE.SERVER_ERROR:
				return "Server error: " + mOrigMsg;
			case CODE.SERVER_READ_ERROR:
				return "Server read error: " + mOrigMsg;
			case CODE.CLIENT_PROTOCOL_ERROR:
				return "Client protocol error: " + mOrigMsg;
			case CODE.REQUEST_METHOD_NOT_ALLOWED:
				return "Request method not allowed: " + mOrigMsg;
			case CODE.NO_PEER_CERTIFICATE:
			case CODE.NO_PEER_CERTIFICATE_UNCORRECT_DATE:
				return "No peer certificate: " + mOrigMsg;
			case CODE.ILLEGAL_PARAM:
				return "Illegal paramters" + mOrigMsg;
			default:
				return "Unknown error: " + mOrigMsg;
			}
		}
	}

	/**
	 * content stays null when the connection offers neither an input stream nor an error stream.
	 */
	public static final class FetchUrlResponse {
		public byte[] content;
		public HashMap<String, String> headers;
		public int code;
	}

	/**
	 * Builds the query string in the given encoding and returns its bytes in that same encoding,
	 * for use as a POST form body.
	 */
	private static byte[] encodeParameters(ArrayList<NameValuePair> list, String encoding)
			throws UnsupportedEncodingException {
		StringBuilder encodedParams = new StringBuilder();
		encodedParams.append(Utils.toQueryString(list, encoding));
		return encodedParams.toString().getBytes(encoding);
	}

	/**
	 * Only configures the connection; no traffic is sent until the output stream or the response
	 * code is requested. Caching is off, so each call goes to the server.
	 */
	private static HttpURLConnection openConnection(String url, int connTimeoutInMills, int readTimeoutInMills)
			throws IOException {
		URL parsedUrl = new URL(url);
		HttpURLConnection result = (HttpURLConnection) parsedUrl.openConnection();
		result.setRequestProperty("Accept-Charset", "UTF-8");
		result.setConnectTimeout(connTimeoutInMills);
		result.setReadTimeout(readTimeoutInMills);
		result.setUseCaches(false);
		result.setDoInput(true);

		return result;
	}

	/**
	 * 
	 * @param method
	 *            HTTP Method to be used, should be one of FetchUrlMethod
	 * @param url
	 *            Remote URL
	 * @throws FetchUrlException
	 *             if the fetch operation failed
	 */
	public static FetchUrlResponse fetchUrl(int method, String url, HashMap<String, String> headers,
			ArrayList<NameValuePair> data, int connTimeoutInMills, int readTimeoutInMills) throws FetchUrlException {
		// Stays null for GET and for a POST without data, so fetchUrlRaw then sends no request
		// body.
		byte[] rawData = null;
		switch (method) {
		case FetchUrlMethod.GET:
			// A null or empty list leaves the URL untouched. Otherwise the pairs become its query
			// string, which is refused when the URL already has one.
			if (data != null && data.size() > 0) {
				if (url.contains("?")) {
					throw new FetchUrlException(FetchUrlException.CODE.CLIENT_PROTOCOL_ERROR,
							"data and query string are exclusive in GET method");
				}
				url = url + "?" + Utils.toQueryStringUtf8(data);
			}
			break;
		case FetchUrlMethod.POST:
			if (data != null && data.size() > 0) {
				try {
					rawData = encodeParameters(data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new FetchUrlException(FetchUrlException.CODE.UNSUPPORTED_PARAM_ENCODING, e.getMessage());
				}
			}
			break;
		default:
			throw new FetchUrlException(FetchUrlException.CODE.REQUEST_METHOD_NOT_ALLOWED,
					method + " is not a valid request method");
		}

		// Blocks the calling thread for up to the connect timeout and the read timeout.
		return fetchUrlRaw(method, url, headers, rawData, connTimeoutInMills, readTimeoutInMills);
	}

	public static FetchUrlResponse fetchUrlRaw(int method, String url, HashMap<String, String> headers, byte[] rawData,
			int connTimeoutInMills, int readTimeoutInMills) throws FetchUrlException {
		try {

			HttpURLConnection conn = openConnection(url, connTimeoutInMills, readTimeoutInMills);
			if (FetchUrlMethod.GET == method) {
				conn.setRequestMethod("GET");
			} else if (FetchUrlMethod.POST == method) {
				conn.setRequestMethod("POST");
			}

			if (headers != null && headers.size() > 0) {
				Iterator<String> keyIter = headers.keySet().iterator();
				while (keyIter.hasNext()) {
					String key = keyIter.next();
					// addRequestProperty adds to any existing value for the same name instead of
					// replacing it, including the Accept-Charset set in openConnection.
					conn.addRequestProperty(key, headers.get(key));
				}
			}

			// The body has to be written before getResponseCode, because reading the response ends
			// the request phase.
			if (rawData != null) {
				conn.setDoOutput(true);
				DataOutputStream dataOutput = new DataOutputStream(conn.getOutputStream());
				dataOutput.write(rawData);
				dataOutput.close();
			}

			FetchUrlResponse result = new FetchUrlResponse();
			result.code = conn.getResponseCode();
			// getResponseCode returns -1 when no valid status line can be read; that case is
			// raised as an IOException and so becomes SERVER_READ_ERROR.
			if (result.code == -1) {
				throw new IOException("Could not retrieve response code from HttpUrlConnection.");
			}

			InputStream reader;
			// For error statuses such as 404 or 500, getInputStream throws, so the body is read
			// from the error stream instead. Callers then receive the error body together with the
			// status code.
			try {
				reader = conn.getInputStream();
			} catch (IOException e) {
				reader = conn.getErrorStream();
			}

			if (null != reader) {
				result.content = Utils.readStreamBytes(reader);
			}

			result.headers = new HashMap<String, String>();
			Iterator<Map.Entry<String, List<String>>> entries = conn.getHeaderFields().entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, List<String>> entry = entries.next();
				// getHeaderField returns only the last value of a repeated header, so a header
				// sent several times keeps one value in the map.
				result.headers.put(entry.getKey(), conn.getHeaderField(entry.getKey()));
			}

			return result;
		} catch (IllegalStateException e) {
			throw new FetchUrlException(FetchUrlException.CODE.SERVER_ERROR, e.getMessage());
		} catch (SSLException e) {
			throw new FetchUrlException(FetchUrlException.CODE.NO_PEER_CERTIFICATE, e.getMessage());
		} catch (UnsupportedEncodingException e) {
			throw new FetchUrlException(FetchUrlException.CODE.UNSUPPORTED_PARAM_ENCODING, e.getMessage());
		} catch (ProtocolException e) {
			throw new FetchUrlException(FetchUrlException.CODE.CLIENT_PROTOCOL_ERROR, e.getMessage());
		} catch (IOException e) {
			throw new FetchUrlException(FetchUrlException.CODE.SERVER_READ_ERROR, e.getMessage());
		} catch (IllegalAccessError e) {
			throw new FetchUrlException(FetchUrlException.CODE.SERVER_READ_ERROR, e.getMessage());
		} catch (NullPointerException e) {
			throw new FetchUrlException(FetchUrlException.CODE.ILLEGAL_PARAM, e.getMessage());
		}
	}

}
