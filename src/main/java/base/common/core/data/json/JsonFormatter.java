/*
 * Wraps one Gson instance that skips every field lacking @Expose, for both writing and reading.
 * format and parse only forward to toJson and fromJson, so every path follows the same rules.
 */
package base.common.core.data.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Gson that reads and writes only the fields marked @Expose.
 */
public class JsonFormatter {
    /**
     * One instance serves every call; a Gson instance keeps no state between calls.
     */
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public String format(Object object) {
        return toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Use this overload for generic targets, such as the type from a TypeToken for a List of
     * models.
     */
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(JsonElement json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }

    public <T> T parse(String json, Type type) {
        return fromJson(json, type);
    }
}
