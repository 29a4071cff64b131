package com.ralvatro.WelmeVik.business;

import android.util.Log;

import com.ralvatro.WelmeVik.activities.MainActivity;
import com.ralvatro.WelmeVik.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies NTFS image assets into files that are selected by partition size in megabytes.
 */
public class Ntfs {

	/**
	 * Static, so each new Ntfs instance replaces the header path used by every instance.
	 */
	public static String headerFileName;
	/**
	 * Sizes in MB; the last three end in 001, unlike the rest. Integer division by 1000 still maps
	 * 14001 to 14 when building file names.
	 */
	public static Integer[] sizePartitions = new Integer[] { 1000, 2000, 3000,
			4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000, 12000, 13000, 14001, 15001, 16001 };

	public Ntfs(String headerFile) {
		headerFileName = headerFile;
		Log.d("WelmeVik", headerFile);
	}

	/**
	 * Sizes are rounded down to whole gigabytes for the file name, for example 3500 becomes
	 * "3gbntfs.diff". On any error the exception is logged, the partial file is deleted and null
	 * is returned.
	 */
	public File getDiff(int sizePartition, MainActivity activity) {
		String nameFile = Constants.PATH_FOLDER_CONTEXT + sizePartition/1000 + "gbntfs.diff";
		File partitionFile = new File(nameFile);

		try {
			// The target is deleted and recreated so the copy starts from an empty file rather
			// than appending to old content.
			partitionFile.delete();
			partitionFile = new File(nameFile);
			partitionFile.createNewFile();

			String fileName = "ntfs/" + sizePartition/1000 + "gbntfs.diff";

			// Open the asset as the input stream
			InputStream myInput = activity.getAssets().open(fileName);

			// Open the empty target file as the output stream
			OutputStream myOutput = new FileOutputStream(nameFile);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[8024];
			int length;
			// A read of 0 or -1 ends the copy.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (Exception e) {
			// getLocalizedMessage may be null, and Log.e with a null message can itself throw.
			Log.e("WelmeVik exception:", e.getLocalizedMessage());
			partitionFile.delete();
			return null;

		}
		return partitionFile;
	}

	/**
	 * Copies the header image into headerFileName; on an error it is logged, the partial file is
	 * deleted and null is returned.
	 */
	public File getHead(int sizePartition, MainActivity activity) {
		File partitionFile = new File(headerFileName);
		try {
			partitionFile.delete();
			partitionFile = new File(headerFileName);
			partitionFile.createNewFile();
			String fileName = "ntfs/ntfs" + sizePartition/1000 + "GB.iso";
			// The 30 check compares raw megabytes; 30/1000 is 0, so without it the name would be
			// "ntfs0GB.iso".
			if (sizePartition == 30)
				fileName = "ntfs/ntfs30MB.iso";

			// Open the asset as the input stream
			InputStream myInput = activity.getAssets().open(fileName);

			// Open the empty target file as the output stream
			OutputStream myOutput = new FileOutputStream(headerFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[8024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (Exception e) {
			Log.e("WelmeVik exception:", e.getLocalizedMessage());
			partitionFile.delete();
			return null;

		}
		return partitionFile;
	}

	/**
	 * Picks the largest table entry whose threshold currentSize reaches, from 1000 for anything
	 * above 0 up to 16001 at 16000 or more. For example, 2500 gives 2000. Values of 0 or less give
	 * 0.
	 */
	public Integer getStaticSize(Integer currentSize) {
		Integer sizeFile = 0;
		if (currentSize > 0)
			sizeFile = sizePartitions[0];
		if (currentSize >= 2000)
			sizeFile = sizePartitions[1];
		if (currentSize >= 3000)
			sizeFile = sizePartitions[2];
		if (currentSize >= 4000)
			sizeFile = sizePartitions[3];
		if (currentSize >= 5000)
			sizeFile = sizePartitions[4];
		if (currentSize >= 6000)
			sizeFile = sizePartitions[5];
		if (currentSize >= 7000)
			sizeFile = sizePartitions[6];
		if (currentSize >= 8000)
			sizeFile = sizePartitions[7];
		if (currentSize >= 9000)
			sizeFile = sizePartitions[8];
		if (currentSize >= 10000)
			sizeFile = sizePartitions[9];
		if (currentSize >= 11000)
			sizeFile = sizePartitions[10];
		if (currentSize >= 12000)
			sizeFile = sizePartitions[11];
		if (currentSize >= 13000)
			sizeFile = sizePartitions[12];
		if (currentSize >= 14000)
			sizeFile = sizePartitions[13];
		if (currentSize >= 15000)
			sizeFile = sizePartitions[14];
		if (currentSize >= 16000)
			sizeFile = sizePartitions[15];
				
		return sizeFile;
	}
	
	/**
	 * Deletes the diff file whose name uses the same gigabyte rounding as getDiff.
	 */
	public void removeDiff(int sizePartition) {
		String nameFile = Constants.PATH_FOLDER_CONTEXT + sizePartition/1000 + "gbntfs.diff";
		File partitionFile = new File(nameFile);

		try {
			partitionFile.delete();
		} catch (Exception e) {
			Log.e("WelmeVik exception:", e.getLocalizedMessage());

		}
	}

}
