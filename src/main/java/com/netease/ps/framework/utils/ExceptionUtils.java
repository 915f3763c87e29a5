/*
 * Sorts I/O failures by their cause.
 */
package com.netease.ps.framework.utils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ExceptionUtils {
    /**
     * True for the failures a bad or missing network causes, which are not worth reporting.
     */
    public static boolean isIgnorable(IOException e) {
        // Only an unknown host, a refused connection or a socket timeout counts; any other
        // IOException, or null, gives false.
        return e instanceof UnknownHostException || e instanceof ConnectException || e instanceof SocketTimeoutException;
    }
}
