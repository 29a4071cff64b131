/*
 * Copies a prebuilt NTFS diff asset, chosen by size, into the work directory, and deletes that
 * copy again.
 */
package app.partition;

import android.util.Log;

import com.ralvatro.WelmeVik.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import welmevik.util.AppConfig;

public class NtfsDiffManager {
	public static String basePath;
	/**
	 * Sizes whose thousands digit count picks the asset, for example 14001 / 1000 = 14, which
	 * selects "ntfs/14gbntfs.diff".
	 */
	public static Integer[] partitionSizes = { 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000,
			12000, 13000, 14001, 15001, 16001 };

	public NtfsDiffManager(String basePath) {
		NtfsDiffManager.basePath = basePath;
        Log.d("WelmeVik", basePath);
	}

	public File extractNtfsDiff(int size, MainActivity activity) {
		// Integer division drops the remainder, so sizes 14000 through 14999 all map to the same
		// file.
		String ntfsDiffFile = AppConfig.workDir + size / 1000 + "gbntfs.diff";
        String filePath = ntfsDiffFile;
        File f = new File(filePath);
        // Removes any earlier copy, so the file is always written from scratch.
        f.delete();
        f = new File(filePath);
        try {
            f.createNewFile();
            InputStream is = activity.getAssets().open("ntfs/"+size/1000 +"gbntfs.diff");
            FileOutputStream out;
            out = new FileOutputStream(filePath);
            byte[] buff = new byte[8024];
            int read = 0;
            while ((read = is.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
            out.flush();
            out.close();
            is.close();
    	} catch (Exception e) {
            Log.e("WelmeVik exception:", e.getLocalizedMessage());
            f.delete();
            return null;
        }
		return f;
	}
	
	public void deleteNtfsDiff(int size) {
		String ntfsDiffFile = AppConfig.workDir + size / 1000 + "gbntfs.diff";
        String filePath = ntfsDiffFile;
        File f = new File(filePath);
		
		try {
			f.delete();
    	} catch (Exception e) {
            Log.e("WelmeVik exception:", e.getLocalizedMessage());
        }
	}

}
