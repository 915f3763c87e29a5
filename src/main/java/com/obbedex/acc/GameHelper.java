/*
 * Game-related helpers: lookups in collections of SDK Game objects, one-time SDK setup keyed on
 * the device uuid, and retrieval of today's newest feedback log. findLatestFeedback picks the
 * file, and readLastLines reads its tail backwards from the end into one string, which failure
 * reports attach.
 */
package com.obbedex.acc;

import android.app.Application;
import android.content.Context;

import com.obbedex.acc.device.DeviceHelper;
import com.netease.uuromsdk.UUKit;
import com.netease.uuromsdk.model.Game;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Collection;

public class GameHelper {
	
	/**
	 * Set only once a user id has been passed to the SDK; until then initSdk repeats the whole
	 * setup on each call.
	 */
	private static boolean initialized;

	public static Game findGame(Collection<Game> games,String pkgName){
		if(games==null) return null;
		for(Game g:games){
			// Returns the first match in the collection's iteration order.
			if(g.match(pkgName)) return g;
		}
		return null;

	}
	
	public static String findLatestFeedback(Context context){
		File dir = context.getFileStreamPath("feedbacks");
		File[] files = dir.listFiles(new FilenameFilter() {
			// The prefix is built on the first accept call and then reused, so every file in one
			// listing is compared against the same day.
			String prefix=null;
			@Override
			public boolean accept(File dir, String filename) {
				if(prefix==null){
					Calendar calendar = Calendar.getInstance();
					// Calendar.MONTH is zero-based, hence the +1; a month value of 2 becomes "03".
					prefix = "op-"+calendar.get(Calendar.YEAR)+"-"+String.format("%02d", calendar.get(Calendar.MONTH)+1)
						+"-"+String.format("%02d", calendar.get(Calendar.DATE));
				}
				return filename!=null&&filename.startsWith(prefix);
			}
		});
		// listFiles returns null when the directory is missing or unreadable.
		if(files!=null){
			long latelyModified = -1;
			File lastFile=null;
			for(File f:files){
				long fileModifiedTime = f.lastModified();
				// The comparison is strictly greater, so when timestamps are equal the first file
				// listed wins.
				if(fileModifiedTime>latelyModified){
					latelyModified = fileModifiedTime;
					lastFile=f;
				}
			}
			if(lastFile!=null) return readLastLines(lastFile);
		}
		return null;
	}
	
	private static String readLastLines(File file){
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(raf!=null){
			try
            {
                long fileLength = raf.length();
                long filePointer = raf.getFilePointer();
                if(fileLength>0){
                	StringBuilder sb = new StringBuilder(50);
                	int lines=0;
                	// filePointer is 0 on a freshly opened file, so the scan starts at the last
                	// byte.
                	long fileIndex=filePointer+fileLength-1;
                	raf.seek(fileIndex);
                	// walk backwards from the end, collecting at most 10 lines
                	while(fileIndex>filePointer&&lines<10){
                		int lastChar = raf.read();
                		if(lastChar==10||lastChar==13){
                			// Trace for "ab\ncd\n" (length 6): the newline at 5 reads a null line,
                			// the newline at 2 reads "cd", then offset 0 reads "ab", giving
                			// "cdab". Lines come out last first, with no separator between them.
                			String line=raf.readLine();
                			if(line!=null){
                				// RandomAccessFile.readLine maps each byte to one char, so
                				// re-encoding as ISO-8859-1 restores the raw bytes, which are then
                				// decoded as UTF-8.
                				sb.append(new String(line.getBytes("ISO-8859-1"),"utf-8"));
                			}
                			lines++;
                			// Together with the decrement below, this moves two bytes back, past
                			// the newline just read and the byte before it.
                			fileIndex--;
                		}
                		fileIndex--;
                		raf.seek(fileIndex);
                		// The first line has no newline before it, so it is read once the scan
                		// reaches offset 0.
                		if(fileIndex==0){
                			String line = raf.readLine();
                			if(line!=null){
                				sb.append(new String(line.getBytes("ISO-8859-1")
                						,"utf-8"));
                			}
                			lines++;
                		}
                	}
                	// A one-byte file never enters the loop and yields null.
                	if(lines>0) return sb.toString();
                }

            } catch (IOException e)
            {
                e.printStackTrace();
            }finally{
            	try {
					// raf is non-null here because this block runs only after the open succeeded.
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
		}
		return null;
	}
	
	public static void initSdk(Application context){
		if(initialized) return;
		UUKit.getInstance().setApplication(context);
    	UUKit.getInstance().setClientBrand("MuMu");
    	UUKit.getInstance().useLog(false);
    	String uuid = DeviceHelper.getUuid();
    	// Without a uuid the flag stays false, so later calls retry.
    	if(uuid!=null) {
    		UUKit.getInstance().setUserId(uuid);
    		initialized=true;
    	}
	}
	
	public static boolean isInitialized(){
		return initialized;
	}
	
	public static boolean containsGame(Collection<Game> games,Game target){
		if(games==null) return false;
		for(Game g:games){
			// Games are compared by gid only, not by object identity.
			if(g.gid.equals(target.gid)) return true;
		}
		return false;
	}
	
}
