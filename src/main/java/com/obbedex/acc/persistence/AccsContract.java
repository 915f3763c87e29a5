/*
 * Holds the acc collection Uri, matching the provider's ACCS path; BaseColumns supplies the _id
 * column name.
 */
package com.obbedex.acc.persistence;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract class for interacting with {@link AccsContentProvider}.
 */
public class AccsContract {
    public static final class AccEntry implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://mumu.accs/acc");
    }
}
