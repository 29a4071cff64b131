package com.ralvatro.WelmeVik;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds NTFS header and diff files from bundled assets, picked by partition size in thousands.
 */
public class Ntfs
{

	/**
	 * Sizes are listed in steps of 1000; the last three end in 1.
	 */
	public static Integer[] sizePartitions = 
	{1000,						   //1GB
		2000,						   //2GB
		3000,						   //3GB
		4000,						   //4GB
		5000,						   //5GB
		6000,						   //6GB
		7000,	                       //7GB
		8000,						   //8GB
		9000,						   //9GB
		10000,						   //10GB
		11000,						   //11GB
		12000,						   //12GB
		13000,						   //13GB
		14001,						   //14GB
		15001,						   //15GB
		16001						   //16GB
	};

	/**
	 * This field is static, so every instance shares the path of the most recently constructed
	 * one.
	 */
	public static String headerFileName; 

	public Ntfs( String head_path)
	{
		this.headerFileName = head_path;
		Log.d("WelmeVik",head_path);
	}

	/**
	 * Rounds a size down to a table entry. For example, 4500 gives 4000, and any value from 1 to
	 * 1999 gives 1000. Values from 14000 give 14001, from 15000 give 15001, from 16000 give 16001.
	 * Zero or negative input gives 0.
	 */
	public Integer getStaticSize(Integer size)
	{
		Integer staticSize=0;
		if( size > 0 )
			staticSize = sizePartitions[0];

		if( size >= 2000 )
			staticSize = sizePartitions[1];

		if( size >= 3000 )
			staticSize = sizePartitions[2];

		if( size >= 4000 )
			staticSize = sizePartitions[3];

		if( size >= 5000 )
			staticSize = sizePartitions[4];

		if( size >= 6000 )
			staticSize = sizePartitions[5];

		if( size >= 7000 )
			staticSize = sizePartitions[6];

		if( size >= 8000 )
			staticSize = sizePartitions[7];

		if( size >= 9000 )
			staticSize = sizePartitions[8];

		if( size >= 10000 )
			staticSize = sizePartitions[9];

		if( size >= 11000 )
			staticSize = sizePartitions[10];

		if( size >= 12000 )
			staticSize = sizePartitions[11];

		if( size >= 13000 )
			staticSize = sizePartitions[12];

		if( size >= 14000 )
			staticSize = sizePartitions[13];

		if( size >= 15000 )
			staticSize = sizePartitions[14];

		if( size >= 16000 )
			staticSize = sizePartitions[15];






		return staticSize;

	}


	/**
	 * Replaces headerFileName with the asset "ntfs/ntfs<size/1000>GB.iso", or ntfs30MB.iso when
	 * size is 30. For example, 4000 maps to ntfs4GB.iso.
	 */
	public File getHead(int size, MyActivity activity)
	{

		//REMOVE IF HTERE IS ANY PREVIOUSLY
		File fileToRemove = new File(headerFileName);
		fileToRemove.delete();



		File fileHeader = new File(headerFileName);
		try {
			fileHeader.createNewFile();

			String f = "ntfs/"+"ntfs"+size/1000+"GB.iso"; //NTFS header image

			if( size == 30 )
				f = "ntfs/"+"ntfs30MB.iso";

			InputStream isHeader = activity.getAssets().open(f);


			OutputStream osHeader = new FileOutputStream(headerFileName);


			byte[] buffer = new byte[8024];
			int length;
			while ((length = isHeader.read(buffer)) > 0) 
			{
				osHeader.write(buffer, 0, length);
			}

			osHeader.flush();
			osHeader.close();
			isHeader.close();

		} catch (Exception e) {
			Log.e("WelmeVik exception:", e.getLocalizedMessage());
			fileHeader.delete();
			return null;
		}

		return fileHeader;

	}
	  
	public File getDiff(int size,MyActivity activity)
	{

		//REMOVE IF HTERE IS ANY PREVIOUSLY
		String diff_name = Constants.PATH_FOLDER_CONTEXT+size/1000+"gbntfs.diff";

		File fileToRemove = new File(diff_name);
		fileToRemove.delete();


		File fileDiff = new File(diff_name);
		try {
			fileDiff.createNewFile();

			String f = "ntfs/"+size/1000+"gbntfs.diff";

			InputStream isHeader = activity.getAssets().open(f);
			OutputStream osHeader = new FileOutputStream(diff_name);

			byte[] buffer = new byte[8024];
			int length;
			while ((length = isHeader.read(buffer)) > 0) 
			{
				osHeader.write(buffer, 0, length);
			}

			osHeader.flush();
			osHeader.close();
			isHeader.close();

		} catch (Exception e) {
			Log.e("WelmeVik exception:", e.getLocalizedMessage());
			fileDiff.delete();
			return null;
		}

		return fileDiff;

	}
	
	public void removeDiff(int size)
	{
		String diff_name = Constants.PATH_FOLDER_CONTEXT+size/1000+"gbntfs.diff";
		File fileAssetDiff = new File(diff_name);
		try {
			fileAssetDiff.delete();
		} catch (Exception e) {
			Log.e("WelmeVik exception:", e.getLocalizedMessage());
		}
		
	}

}
