/*
 * Orders request parameters by name with String.compareTo for PlainRequest, so sorting follows
 * UTF-16 code units; for example, "Z" sorts before "a". A null name throws.
 */
package com.netease.uuromsdk.request;

import base.framework.core.network.request.RequestParam;

import java.util.Comparator;

class PlainParamComparator implements Comparator {
    final PlainRequest owner;

    PlainParamComparator(PlainRequest plainRequest) {
        this.owner = plainRequest;
    }

    public int compare(RequestParam first, RequestParam second) {
        return first.getName().compareTo(second.getName());
    }

    @Override // java.util.Comparator
    public int compare(Object first, Object second) {
        return compare((RequestParam) first, (RequestParam) second);
    }
}
