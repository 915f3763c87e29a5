/*
 * Defines the contract for the acceleration switch store: its content URI, table and column names,
 * switch values and provider call method names.
 */
package com.obbedex.acc.persistence;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 加速开关
 */
public class Accs {
	
	public static final class Impl implements BaseColumns {
        /**
         * These values are stored in the switch column. AccSwitch.isSwitchOpened treats only 1 as
         * opened.
         */
        public static final int SWITCH_CLOSED = 0;
        public static final int SWITCH_OPENED = 1;
        public static final String RESULT_SUCCESS = "success";

        public static final Uri ACC_URI =
                Uri.parse("content://mumu.accs/acc");

        public static final String DB_TABLE = "acc";
        public static final String COLUMN_PACKAGE = "package";
        public static final String COLUMN_SWITCH = "switch";
        public static final String COLUMN_ACC_TIME = "acc_time";
        public static final String CALLER_PACKAGE = "caller_package";

        public static final String METHOD_ACC_START = "acc_start";

    }
}
