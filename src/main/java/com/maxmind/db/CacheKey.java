/*
 * Identifies one cached decoded value by three things: its data offset, the requested class and
 * the generic type. The cache therefore reuses a value only when the same position is decoded into
 * the same target. equals and hashCode compare the same three fields, and a null class or type
 * matches only another null.
 */
package com.maxmind.db;

import java.lang.reflect.Type;

/**
 * The key for the data decoding cache.
 *
 * @param <T> the type that will be decoded
 */
public final class CacheKey<T> {
    private final int offset;
    private final Class<T> cls;
    private final Type type;

    CacheKey(int offset, Class<T> cls,
            Type type) {
        this.offset = offset;
        this.cls = cls;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        // The exact class comparison means a subclass instance never equals a CacheKey.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        @SuppressWarnings("unchecked")
        CacheKey<T> other = (CacheKey<T>) obj;
        if (this.offset != other.offset) {
            return false;
        }
        if (this.cls == null) {
            if (other.cls != null) {
                return false;
            }
        } else if (!this.cls.equals(other.cls)) {
            return false;
        }
        if (this.type == null) {
            return other.type == null;
        }
        return this.type.equals(other.type);
    }

    Class<T> getCls() {
        return this.cls;
    }

    int getOffset() {
        return this.offset;
    }

    Type getType() {
        return this.type;
    }

    /**
     * Uses the same three fields as equals.
     */
    @Override
    public int hashCode() {
        // Combines the fields with a 31 multiplier. For example, offset 5 with a null class and a
        // null type gives 31*(31*5+0)+0 = 4805.
        int result = this.offset;
        result = 31 * result + ((this.cls == null) ? 0 : this.cls.hashCode());
        result = 31 * result + ((this.type == null) ? 0 : this.type.hashCode());
        return result;
    }
}
