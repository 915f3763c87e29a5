/*
 * Builds URL-encoded query strings from NameValuePair lists and reads an input stream fully into a
 * byte array.
 */
package com.obbedex.acc.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Utils {
    static String toQueryStringUtf8(ArrayList<NameValuePair> nameValuePairs) {
        try {
            // UTF-8 is a charset every JVM must support, so the null branch is not expected to
            // run.
            return toQueryString(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    static String toQueryString(ArrayList<NameValuePair> nameValuePairs, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nameValuePairs.size(); i++) {
            NameValuePair entry = nameValuePairs.get(i);
            // The separator goes before every pair except the first, so pairs (a,1),(b,2) become
            // "a=1&b=2" and an empty list gives "".
            if (i != 0)
                sb.append("&");
            sb.append(URLEncoder.encode(entry.getName(), charset));
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue(), charset));
        }
        return sb.toString();
    }

    static byte[] readStreamBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] bytes = new byte[16384];

        while (true) {
            // Reads 16 KB chunks until read returns -1; the stream is not closed here, so the
            // caller still owns it.
            int read = stream.read(bytes, 0, bytes.length);
            if (read != -1) {
                os.write(bytes, 0, read);
            } else {
                break;
            }
        }

        os.flush();
        return os.toByteArray();
    }
}
