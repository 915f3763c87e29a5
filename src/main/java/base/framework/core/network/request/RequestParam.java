/*
 * Immutable name/value pair that BaseRequest percent-encodes into a GET query string; neither part
 * is checked for null.
 */
package base.framework.core.network.request;

/**
 * One name=value pair of a request's query string.
 */
public class RequestParam {
    private final String name;
    private final String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
