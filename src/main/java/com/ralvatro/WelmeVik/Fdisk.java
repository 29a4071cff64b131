package com.ralvatro.WelmeVik;

import android.app.Activity;

public class Fdisk
{

	public Activity activity;

	public String FDISK_BATCH;
	public String EXEC_FDISK;


	public Fdisk( Activity activity )
	{
		this.activity = activity;

		// The batch file and the command are fixed at construction. Changing PATH_FOLDER_CONTEXT
		// or SD_DEV later does not affect this instance.
		this.FDISK_BATCH=Constants.PATH_FOLDER_CONTEXT+"/fdisk.dat";
		this.EXEC_FDISK = Constants.BUSYBOX_BIN+" fdisk "+Constants.SD_DEV+"< "+FDISK_BATCH;
	}

	public String execFdisk_DeletePartition(int numPartition)
	{
		createFdiskScrDeletePartition(numPartition);
		return this.execFidsk();
	}

	public void createFdiskScrDeletePartition(int numPartition)
	{
		// Feeds fdisk the keystrokes: d (delete), the partition number, then w (write). Deletion
		// of partition 2 is "d \n2\nw\n".
		String batchFileContent = "d \n"+numPartition+"\nw\n";

		Utils.createFileStatic(batchFileContent, FDISK_BATCH);

	}


	public String execFidsk()
	{
		// Returns null if the shell call throws.
		String out = null;
		try {
			out = Shell.sudo(this.EXEC_FDISK);

		} catch (Shell.ShellException e)
		{
			e.printStackTrace();
		}




		return out;
	}


}
