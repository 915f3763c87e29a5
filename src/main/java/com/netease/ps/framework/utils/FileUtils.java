/*
 * Deletes a file or a whole directory tree and reports whether everything was removed. Directory
 * contents are deleted depth first, then the directory itself. A null or missing path returns
 * false without touching anything.
 */
package com.netease.ps.framework.utils;

import java.io.File;

public class FileUtils {
    public static boolean deleteRecursively(File file) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                // rename the file first, then delete it under the new name
                File delete = new File(file.getAbsolutePath() + System.currentTimeMillis());
                file.renameTo(delete);
                return delete.delete();
            } else {
                boolean allDeleted = true;
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        // The &= keeps false once any child fails, but every remaining child is
                        // still tried.
                        allDeleted &= deleteRecursively(child);
                    }
                }
                // The directory delete is still attempted after a failed child, so the result is
                // true only when both the children and the directory went away.
                boolean deleted = file.delete();
                return deleted && allDeleted;
            }
        }
        return false;
    }
}
