/*
 * Source-only annotation naming the allowed strategy strings, avg and min; it is discarded after
 * compilation.
 */
package com.quameza.romsdk.internal.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SelectNodeStrategy {
    String AVG = "avg";
    String MIN = "min";
}
