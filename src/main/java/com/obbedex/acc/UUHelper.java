/*
 * Sets up the RomSdkKit singleton and reads recent feedback log text from app-private storage.
 * initKit configures the kit, forwards each kit log line to Sentry as a breadcrumb, and records
 * success in a static flag that isInited exposes. readLatestlogMsg picks today's most recently
 * modified feedback file and hands it to readLatestLines, which scans it backwards to collect its
 * last lines. contains and getGame are independent lookups over a Game collection.
 */
package com.obbedex.acc;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

import com.quameza.romsdk.OnLogListener;
import com.quameza.romsdk.RomSdkKit;
import com.quameza.romsdk.model.Game;
import com.obbedex.acc.device.DeviceHelper;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Collection;

public class UUHelper {
    public static final int MAX_RETRY = 3;

    public static final int MAX_RETRY_ACC = 1;

    private static final String FEED_BACK_DIR = "feedbacks";
    /**
     * Upper bound on the number of lines readLatestLines collects from the end of a file.
     */
    private static final int LOG_LINES = 10;

    private static final String BRAND_MUMU = "MuMu";

    /**
     * Set only once a non-null uuid has been passed to the kit, so initKit repeats the whole setup
     * on each call until the uuid is available.
     */
    private static boolean sInited;

    /**
     * Matches on gid alone, not object identity; a null collection yields false.
     */
    public static boolean contains(Collection<Game> games, Game targetGame) {
        if (games == null) {
            return false;
        }
        for (Game game : games) {
            if (game.gid == targetGame.gid) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static Game getGame(Collection<Game> games, String packageName) {
        if (games == null) {
            return null;
        }
        for (Game game : games) {
            if (game.match(packageName)) {
                return game;
            }
        }
        return null;
    }

    public static void initKit(Application application) {
        if (!sInited) {
            RomSdkKit.getInstance().setApplication(application);
            RomSdkKit.getInstance().setClientBrand(BRAND_MUMU);
            RomSdkKit.getInstance().setOnLogListener(new OnLogListener() {
                @Override
                public void onLog(String s) {
                    Breadcrumb breadcrumb = new Breadcrumb();
                    breadcrumb.setCategory("feedback");
                    breadcrumb.setMessage(s);
                    breadcrumb.setLevel(SentryLevel.INFO);
                    Sentry.addBreadcrumb(breadcrumb);
                }
            });
            String uuid = DeviceHelper.getUuid();
            if (uuid != null) {
                RomSdkKit.getInstance().setUserId(uuid);
                sInited = true;
            }
        }
    }

    public static boolean isInited() {
        return sInited;
    }

    /**
     * Walks backwards from the last byte, and at each newline or carriage return reads the line
     * after it, so lines are appended newest first and without separators. Example: for "aa\nx\ny"
     * it appends "y", then "x", then "aa" once the seek reaches byte 0, giving "yxaa". Returns
     * null when the file is empty, cannot be opened or yields no line.
     */
    private static String readLatestLines(File latestFile) {
        RandomAccessFile randomAccessFile = null;
        String allRead = null;
        try {
            randomAccessFile = new RandomAccessFile(latestFile, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (randomAccessFile == null) {
            return null;
        }
        try {
            // 获得文件长度
            long fileLength = randomAccessFile.length();
            long start = randomAccessFile.getFilePointer();
            long readIndex = start + fileLength - 1;
            if (fileLength > 0) {
                int line = 0;
                StringBuilder builder = new StringBuilder(50);
                // 移动到最后一个字母
                randomAccessFile.seek(readIndex);
                while (readIndex > start) {
                    if (line < LOG_LINES) {
                        int c = randomAccessFile.read();
                        if (c == '\n' || c == '\r') {
                            String s = randomAccessFile.readLine();
                            if (s != null) {
                                // RandomAccessFile.readLine turns each byte into one char, so
                                // encoding back with ISO-8859-1 restores the raw bytes, which are
                                // then decoded as UTF-8.
                                builder.append(new String(s.getBytes("ISO-8859-1"), "utf-8"));
                            }
                            line++;
                            readIndex--;
                        }
                    } else {
                        break;
                    }
                    randomAccessFile.seek(--readIndex);
                    // Byte 0 has no newline before it, so the first line of the file is read here
                    // explicitly.
                    if (readIndex == 0) {
                        String s = randomAccessFile.readLine();
                        if (s != null) {
                            builder.append(new String(s.getBytes("ISO-8859-1"), "utf-8"));
                        }
                        line++;
                    }
                }
                if (line > 0) {
                    allRead = builder.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return allRead;
    }

    @Nullable
    public static String readLatestlogMsg(Context context) {
        File dir = context.getFileStreamPath(FEED_BACK_DIR);
        File[] files = dir.listFiles(new FilenameFilter() {
            String logPrefix = null;

            @Override
            public boolean accept(File file, String s) {
                // The date prefix is built once per listing, so every file in one call is checked
                // against the same day even if the listing runs past midnight.
                if (logPrefix == null) {
                    Calendar calendar = Calendar.getInstance();
                    logPrefix = "op-" + calendar.get(Calendar.YEAR) + "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
                }
                return s != null && s.startsWith(logPrefix);
            }
        });
        if (files != null) {
            File latestFile = null;
            // Starts below any timestamp, so the first file always becomes the candidate and later
            // files replace it only when strictly newer.
            long max = -1;
            for (File file : files) {
                long time = file.lastModified();
                if (time > max) {
                    max = time;
                    latestFile = file;
                }
            }
            if (latestFile != null) {
                return readLatestLines(latestFile);
            }
        }
        return null;
    }
}
