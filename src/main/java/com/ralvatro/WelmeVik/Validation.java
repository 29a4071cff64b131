/*
 * Copies bundled command-line tools and ext2 shared libraries from the app's assets into fixed
 * paths, marks them executable with root shell commands, and checks whether they exist. It also
 * finds candidate storage block devices by running root shell pipelines over /etc/vold.fstab,
 * /dev/block/platform and /proc/partitions, then picks a device and saves it in SharedPreferences.
 * Every install method skips the copy when its target exists, otherwise streams the asset in
 * 1024-byte chunks, then runs a chmod; on any exception it writes Constants.MSG_ERROR_INSTALLING
 * and returns -1. Several install methods reset a path field in Constants just before copying, and
 * the matching existence checks read those same static fields, so the path a check tests depends
 * on whether an install already ran. makeListDevices rebuilds Constants.DEVICES_LIST, which
 * getBestDevice and getSdcardDevice then choose from.
 */
package com.ralvatro.WelmeVik;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Each activity constructor sets exactly one of the three activity fields and loads that
 * activity's default SharedPreferences; the no-argument constructor sets nothing.
 */
public class Validation {

/**
 * getSdcardDevice uses the first non-null of activity, introActivity and loadActivity, in that
 * order, as the context for device validity checks.
 */
MyActivity activity;
/**
 * Passed to Utils.getSwapPartitionByDevices in makeListDevices; it is null unless the intro
 * constructor built this object.
 */
intro introActivity ;
LoadActivity loadActivity ;
/**
 * Stays null with the no-argument constructor, so makeListDevices and getSdcardDevice need an
 * instance built with one of the activity constructors.
 */
SharedPreferences mPrefs;

    public Validation(MyActivity myActivity) {
		super();
		this.activity=myActivity;
		mPrefs =PreferenceManager.getDefaultSharedPreferences(activity);
	}
    
    public Validation(intro introActiv) {
		super();
		this.introActivity=introActiv;
		mPrefs =PreferenceManager.getDefaultSharedPreferences(introActiv);
	}
    
    public Validation(LoadActivity myLoadActivity){
    	super();
		this.loadActivity=myLoadActivity;
		mPrefs =PreferenceManager.getDefaultSharedPreferences(loadActivity);
    }
    
    /**
     * Leaves every field null; suits the install, existence-check and string-parsing methods,
     * which never read preferences or activities.
     */
    public Validation(){
    	
    }

	/*
     * Instalar parted y sfdisk desde assets
     */
    public int installBinaries(AssetManager assetsManager){
    	if (installParted(assetsManager)!=-1){
    		if (installSfdisk(assetsManager)!=-1){
    		}else{
    			return -2;
    		}	
    	}else{
    		return -1;
    	}
    	return 0;
    }
    
    /**
     * Writes the "parted" asset to Constants.EXEC_PARTED and runs the parted permission command;
     * returns 0 on success and -1 after recording the error message.
     */
    public int installParted(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	File  parted = new File(Constants.EXEC_PARTED);
    	try {
    		// A file already at the target is kept as it is and never overwritten; only a missing
    		// file is copied, but the permission command below still runs on every call.
    		if (!parted.exists()){
    			in = assetsManager.open("parted");
    			out = new FileOutputStream(Constants.EXEC_PARTED);
    			byte[] buffer = new byte[1024];
    			// InputStream.read returns -1 at end of stream, so the loop copies until the asset
    			// is exhausted; each pass writes only the bytes actually read, so a final partial
    			// chunk is not padded.
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		// Runs even when nothing was copied, so permissions are reapplied to an existing file
    		// on each call. An exception thrown here also yields -1.
    		Shell.sudo(Constants.CMD_CHANGE_PERMISSIONS_PARTED);

    	}catch (Exception e) {
    		// A static field shared with callers; each failing install overwrites the message of
    		// any earlier failure.
    		Constants.MSG_ERROR_INSTALLING="Error installing binary parted, cause: "+e.getMessage();
			return -1;    		
    	}
    	return 0;     	
    }
    
    /**
     * Writes resize2fs to Constants.RESIZEFS2_BIN, choosing the "resize2fs_pie" asset instead of
     * "resize2fs" when Utils.isLollipod() is true.
     */
    public int installResize2fs(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
		String name_binary="resize2fs";
		if (Utils.isLollipod()){
			name_binary="resize2fs_pie";
		}
    	File  resize2fs = new File(Constants.RESIZEFS2_BIN);
    	try {
    		if (!resize2fs.exists()){
    			in = assetsManager.open(name_binary);
    			out = new FileOutputStream(Constants.RESIZEFS2_BIN);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CMD_CHANGE_PERMISSIONS_RESIZE2FS);
    	} catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary parted, cause: "+e.getMessage();
			return -1;    		
    	}
    	return 0;     	
    }
    
    
    /**
     * Same copy pattern for busybox at Constants.BUSYBOX_BIN; after the root permission command it
     * also sets the executable bit through File.setExecutable, which acts as the app's own user.
     */
    public int installBusybox(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	File  busybox = new File(Constants.BUSYBOX_BIN);
    	try {
    		if (!busybox.exists()){
    			in = assetsManager.open("busybox");
    			out = new FileOutputStream(Constants.BUSYBOX_BIN);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CMD_CHANGE_PERMISSIONS_BUSYBOX);
    		busybox.setExecutable(true);
    	}catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary parted, cause: "+e.getMessage();
			return -1; 
    	}         	
    	return 0;
    }
    
    /**
     * Copies the asset named by Constants.ASSET_MKFS2F to Constants.EXEC_MKFS2F, then applies the
     * root permission command and File.setExecutable as for busybox.
     */
    public int installMkfsf2fs(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	File  busybox = new File(Constants.EXEC_MKFS2F);
    	try {
    		if (!busybox.exists()){
    			in = assetsManager.open(Constants.ASSET_MKFS2F);
    			out = new FileOutputStream(Constants.EXEC_MKFS2F);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CMD_CHANGE_PERMISSIONS_MKFSF2FS);
    		busybox.setExecutable(true);
    	}catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary mkf2fs, cause: "+e.getMessage();
			return -1; 
    	}         	
    	return 0;
    }
    
    /**
     * Copies the asset named by Constants.ASSET_FSCKF2FS to Constants.EXEC_FSCKF2FS, then applies
     * the root permission command and File.setExecutable.
     */
    public int installfsckf2fs(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	File  busybox = new File(Constants.EXEC_FSCKF2FS);
    	try {
    		if (!busybox.exists()){
    			in = assetsManager.open(Constants.ASSET_FSCKF2FS);
    			out = new FileOutputStream(Constants.EXEC_FSCKF2FS);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CMD_CHANGE_PERMISSIONS_FSCKF2FS);
    		busybox.setExecutable(true);
    	}catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary parted, cause: "+e.getMessage();
			return -1; 
    	}         	
    	return 0;
    }
      
    /**
     * Copies the "sfdisk" asset to Constants.EXEC_SFDISK and runs its permission command; called
     * by installBinaries only after installParted returned 0.
     */
    public int installSfdisk(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	File  sfdisk = new File(Constants.EXEC_SFDISK);
    	try {
    		if (!sfdisk.exists()){
    			in = assetsManager.open("sfdisk");
    			out = new FileOutputStream(Constants.EXEC_SFDISK);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CMD_CHANGE_PERMISSIONS_SFDISK);
    	}catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary sfdisk, cause: "+e.getMessage();
			return -1;     		
    	} 	
    	return 0;     	
    }
    
    /**
     * Chooses the asset in two steps: "mke2fs_pie" when isLollipod is true, then "mke2fsarmv6"
     * when ARCH_PROCESSOR is "ARMv6", so the ARMv6 choice wins over the pie one; with both true
     * the asset is mke2fsarmv6. A null ARCH_PROCESSOR throws inside the try and gives -1.
     */
    public int installMke2fs(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	Utils utils = new Utils();
    	String name_binary="mke2fs";
    	boolean is_pie=utils.isLollipod();
		try {
			if (is_pie){
				name_binary="mke2fs_pie";
			} 
			if (Constants.ARCH_PROCESSOR.equals("ARMv6")){
				name_binary="mke2fsarmv6";
			}
			// Existence is tested at the current EXEC_MKE2FS; only when that file is missing is
			// the field reset to PATH_FOLDER_CONTEXT plus "mke2fs", so the copy, the chmod and
			// later isMke2fsInstalled calls all use the new path.
			File  mke2fs = new File(Constants.EXEC_MKE2FS);
			if (!mke2fs.exists()){
    			Constants.EXEC_MKE2FS=Constants.PATH_FOLDER_CONTEXT+"mke2fs";
    			in = assetsManager.open(name_binary);
    			out = new FileOutputStream(Constants.EXEC_MKE2FS);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		// Uses the busybox chmod with mode 755 on whatever EXEC_MKE2FS now holds, whether or
    		// not a copy happened.
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.EXEC_MKE2FS);
    		
    		
		} catch (Exception e) {
			Constants.MSG_ERROR_INSTALLING="Error installing binary mke2fs, cause: "+e.getMessage();
			return -1; 
		}     	
    	return 0; 
    }
    
    /**
     * Same asset choice as installMke2fs: "fsck_msdos_pie" when isLollipod, overridden by
     * "fsck_msdos_armv6" for ARMv6. The architecture test runs before the try, so an exception
     * from it leaves the method rather than returning -1.
     */
    public int installFsckMsdos(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	String name_binary="fsck_msdos";
    	boolean is_pie=Utils.isLollipod();
		if (is_pie){
			name_binary="fsck_msdos_pie";
		}
		
		if (Constants.ARCH_PROCESSOR.equals("ARMv6")){
			name_binary="fsck_msdos_armv6";
		}
		File  fsck_msdos = new File(Constants.EXEC_FSCKMSDOS);
		try {
			if (!fsck_msdos.exists()){
    			// The path field is reset to PATH_FOLDER_CONTEXT plus "fsck_msdos" only when the
    			// old target is missing; isFsckMsdosInstalled reads this field afterwards.
    			Constants.EXEC_FSCKMSDOS=Constants.PATH_FOLDER_CONTEXT+"fsck_msdos";
    			in = assetsManager.open(name_binary);
    			out = new FileOutputStream(Constants.EXEC_FSCKMSDOS);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.EXEC_FSCKMSDOS);
		} catch (Exception e) {
			Constants.MSG_ERROR_INSTALLING="Error installing binary fsck_msdos, cause: "+e.getMessage();
			return -1; 
		}     	
    	return 0; 
    }
    
    /**
     * Has no pie variant: the asset is "e2fsck" unless ARCH_PROCESSOR is "ARMv6", which selects
     * "e2fsck_armv6". The target path is reset to PATH_FOLDER_CONTEXT plus "e2fsck" only when the
     * old target is missing.
     */
    public int installE2fsck(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
		String name_binary="e2fsck";
	    File  e2fsck = new File(Constants.EXEC_E2FSCK);
    	boolean is_armv6=Constants.ARCH_PROCESSOR.equals("ARMv6");
		try {
			if (is_armv6){
				name_binary="e2fsck_armv6";
			} 
			if (!e2fsck.exists()){
    			Constants.EXEC_E2FSCK=Constants.PATH_FOLDER_CONTEXT+"e2fsck";
    			in = assetsManager.open(name_binary);
    			out = new FileOutputStream(Constants.EXEC_E2FSCK);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.EXEC_E2FSCK);
    		
    		
		} catch (Exception e) {
			Constants.MSG_ERROR_INSTALLING="Error installing binary e2fsck, cause: "+e.getMessage();
			return -1; 
		}     	
    	return 0; 
    } 
    
    /**
     * Uses the ARMv7 library asset by default and the ARMv6 asset when Constants.ARCH_PROCESSOR
     * equals "ARMv6"; the destination name comes from Constants.NAME_LIBEXT2_BLKID rather than the
     * asset name.
     */
    public int installLibext2_blkid(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	Utils utils = new Utils();
		utils.getArchProcessor();
    	File  mke2fs;
    	String asset_name= Constants.ASSET_LIBEXT2_BLKID_ARMV7;
    	try {

			if (Constants.ARCH_PROCESSOR.equals("ARMv6")){
				asset_name=Constants.ASSET_LIBEXT2_BLKID_ARMV6;
			}
			// The existence check prefixes PATH_FOLDER_CONTEXT to LIBEXT2_BLKID only when missing,
			// since the copy below stores the already prefixed path in LIBEXT2_BLKID.
			mke2fs = new File(Constants.LIBEXT2_BLKID.startsWith(Constants.PATH_FOLDER_CONTEXT) ? Constants.LIBEXT2_BLKID : Constants.PATH_FOLDER_CONTEXT+Constants.LIBEXT2_BLKID);
			if (!mke2fs.exists()){
    			// From here on LIBEXT2_BLKID holds a path that already starts with
    			// PATH_FOLDER_CONTEXT, which the startsWith test above and in
    			// islibext2_blkidInstalled rely on.
    			Constants.LIBEXT2_BLKID=Constants.PATH_FOLDER_CONTEXT+Constants.NAME_LIBEXT2_BLKID;
    			in = assetsManager.open(asset_name);
    			out = new FileOutputStream(Constants.LIBEXT2_BLKID);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.LIBEXT2_BLKID);		
    		
		} catch (Exception e) {
			Constants.MSG_ERROR_INSTALLING="Error installing binary LIBEXT2_BLKID, cause: "+e.getMessage();
			return -1; 
		}     	
    	return 0;          	
    }

    /**
     * Same asset choice as installLibext2_blkid for the com_err library. Existence is tested at
     * PATH_FOLDER_CONTEXT joined to LIBEXT2_COM_ERR as it stands; when missing, the field is set
     * to PATH_FOLDER_CONTEXT plus NAME_LIBEXT2_COM_ERR and that path is written and chmodded.
     */
    public int installLibext2_com_err(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	Utils utils = new Utils();
		utils.getArchProcessor();
    	File  mke2fs;
    	String asset_name= Constants.ASSET_LIBEXT2_COM_ERR_ARMV7;
    	try {
    		
    		if (Constants.ARCH_PROCESSOR.equals("ARMv6")){
    			asset_name=Constants.ASSET_LIBEXT2_COM_ERR_ARMV6;
    		}
    		mke2fs = new File(Constants.PATH_FOLDER_CONTEXT+Constants.LIBEXT2_COM_ERR);
    		if (!mke2fs.exists()){
    			Constants.LIBEXT2_COM_ERR=Constants.PATH_FOLDER_CONTEXT+Constants.NAME_LIBEXT2_COM_ERR;
    			in = assetsManager.open(asset_name);
    			out = new FileOutputStream(Constants.LIBEXT2_COM_ERR);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.LIBEXT2_COM_ERR);		
    		
    	} catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary LIBEXT2_COM_ERR, cause: "+e.getMessage();
    		return -1; 
    	}     	
    	return 0;          	
    }  
    
    /**
     * Same pattern for the e2p library: ARMv7 asset unless ARCH_PROCESSOR is "ARMv6", existence
     * tested at PATH_FOLDER_CONTEXT plus LIBEXT2_E2P, field reset to PATH_FOLDER_CONTEXT plus
     * NAME_LIBEXT2_E2P before copying.
     */
    public int installLibext2_e2p(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	Utils utils = new Utils();
		utils.getArchProcessor();
    	File  mke2fs;
    	String asset_name= Constants.ASSET_LIBEXT2_E2P_ARMV7;
    	try {
    		
    		if (Constants.ARCH_PROCESSOR.equals("ARMv6")){
    			asset_name=Constants.ASSET_LIBEXT2_E2P_ARMV6;
    		}
    		mke2fs = new File(Constants.PATH_FOLDER_CONTEXT+Constants.LIBEXT2_E2P);
    		if (!mke2fs.exists()){
    			Constants.LIBEXT2_E2P=Constants.PATH_FOLDER_CONTEXT+Constants.NAME_LIBEXT2_E2P;
    			in = assetsManager.open(asset_name);
    			out = new FileOutputStream(Constants.LIBEXT2_E2P);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.LIBEXT2_E2P);		
    		
    	} catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary LIBEXT2_E2P, cause: "+e.getMessage();
    		return -1; 
    	}     	
    	return 0;          	
    }    
    
    /**
     * Same pattern for the profile library, with the field reset to PATH_FOLDER_CONTEXT plus
     * NAME_LIBEXT2_PROFILE when the tested file is missing.
     */
    public int installLibext2_profile(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	Utils utils = new Utils();
		utils.getArchProcessor();
    	File  mke2fs;
    	String asset_name= Constants.ASSET_LIBEXT2_PROFILE_ARMV7;
    	try {
    		
    		if (Constants.ARCH_PROCESSOR.equals("ARMv6")){
    			asset_name=Constants.ASSET_LIBEXT2_PROFILE_ARMV6;
    		}
    		mke2fs = new File(Constants.PATH_FOLDER_CONTEXT+Constants.LIBEXT2_PROFILE);
    		if (!mke2fs.exists()){
    			Constants.LIBEXT2_PROFILE=Constants.PATH_FOLDER_CONTEXT+Constants.NAME_LIBEXT2_PROFILE;
    			in = assetsManager.open(asset_name);
    			out = new FileOutputStream(Constants.LIBEXT2_PROFILE);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.LIBEXT2_PROFILE);		
    		
    	} catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary LIBEXT2_PROFILE, cause: "+e.getMessage();
    		return -1; 
    	}     	
    	return 0;          	
    }    

    /**
     * Same pattern for the uuid library, except that the written file is named by
     * Constants.RENAME_LIBEXT2_UUID rather than a NAME_ constant.
     */
    public int installLibext2_uuid(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	Utils utils = new Utils();
		utils.getArchProcessor();
    	File  mke2fs;
    	String asset_name= Constants.ASSET_LIBEXT2_UUID_ARMV7;
    	try {
    		
    		if (Constants.ARCH_PROCESSOR.equals("ARMv6")){
    			asset_name=Constants.ASSET_LIBEXT2_UUID_ARMV6;
    		}
    		mke2fs = new File(Constants.PATH_FOLDER_CONTEXT+Constants.LIBEXT2_UUID);
    		if (!mke2fs.exists()){
    			Constants.LIBEXT2_UUID=Constants.PATH_FOLDER_CONTEXT+Constants.RENAME_LIBEXT2_UUID;
    			in = assetsManager.open(asset_name);
    			out = new FileOutputStream(Constants.LIBEXT2_UUID);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.LIBEXT2_UUID);		
    		
    	} catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary LIBEXT2_UUID, cause: "+e.getMessage();
    		return -1; 
    	}     	
    	return 0;          	
    }
    
    /**
     * Same pattern for libext2fs, writing the file under the name in Constants.RENAME_LIBEXT2FS.
     */
    public int installLibext2fs(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	Utils utils = new Utils();
		utils.getArchProcessor();
    	File  mke2fs;
    	String asset_name= Constants.ASSET_LIBEXT2FS_ARMV7;
    	try {
    		
    		if (Constants.ARCH_PROCESSOR.equals("ARMv6")){
    			asset_name=Constants.ASSET_LIBEXT2FS_ARMV6;
    		}
    		mke2fs = new File(Constants.PATH_FOLDER_CONTEXT+Constants.LIBEXT2FS);
    		if (!mke2fs.exists()){
    			Constants.LIBEXT2FS=Constants.PATH_FOLDER_CONTEXT+Constants.RENAME_LIBEXT2FS;
    			in = assetsManager.open(asset_name);
    			out = new FileOutputStream(Constants.LIBEXT2FS);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.LIBEXT2FS);		
    		
    	} catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary LIBEXT2FS, cause: "+e.getMessage();
    		return -1; 
    	}     	
    	return 0;          	
    }
       
    /**
     * Selects ASSET_TUNE2FS_ARMV6 when the processor is "ARMv6" or Utils.isNonPie() is true, and
     * ASSET_TUNE2FS otherwise.
     */
    public int installTune2fs(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	Utils utils = new Utils();
		utils.getArchProcessor();
    	File  mke2fs;
    	String asset_name= Constants.ASSET_TUNE2FS;
    	try {
    		
    		if (Constants.ARCH_PROCESSOR.equals("ARMv6") || Utils.isNonPie()!=false){
    			asset_name=Constants.ASSET_TUNE2FS_ARMV6;
    		}
    		mke2fs = new File(Constants.PATH_FOLDER_CONTEXT+Constants.EXEC_TUNE2FS);
    		if (!mke2fs.exists()){
    			// The destination is always named after ASSET_TUNE2FS, whichever asset was chosen,
    			// so both variants land at the same path.
    			Constants.EXEC_TUNE2FS=Constants.PATH_FOLDER_CONTEXT+Constants.ASSET_TUNE2FS;
    			in = assetsManager.open(asset_name);
    			out = new FileOutputStream(Constants.EXEC_TUNE2FS);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.EXEC_TUNE2FS);		
    		
    	} catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary EXEC_TUNE2FS, cause: "+e.getMessage();
    		return -1; 
    	}     	
    	return 0;          	
    }      

    /**
     * Copies the "mkfs.ntfs" asset to Constants.EXEC_MKNTFS_CUSTOM. The setExecutable call runs
     * before the existence test, so on a first install it finds no file and changes nothing; the
     * chmod after the copy sets the mode.
     */
    public int installMkfsNtfs(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	File  mke2fs = new File(Constants.EXEC_MKNTFS_CUSTOM);
    	mke2fs.setExecutable(true);
    	try {
    		if (!mke2fs.exists()){
    			in = assetsManager.open("mkfs.ntfs");
    			out = new FileOutputStream(Constants.EXEC_MKNTFS_CUSTOM);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.EXEC_MKNTFS_CUSTOM);
    	} catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary parted, cause: "+e.getMessage();
			return -1;    		
    	}
    	return 0;     	
    }    
    
    /**
     * Uses ASSET_MKEXFAT_PIE instead of ASSET_MKEXFAT when isLollipod is true; when the target is
     * missing, EXEC_MKEXFAT becomes PATH_FOLDER_CONTEXT plus "mkfs.exfat", which isExfatInstalled
     * then detects through its startsWith test.
     */
    public int installMkexfat(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	String name_asset =Constants.ASSET_MKEXFAT;
    	if (Utils.isLollipod()){
    		name_asset=Constants.ASSET_MKEXFAT_PIE;
    	}
    	
    	File  mke2fs = new File(Constants.EXEC_MKEXFAT);
    	try {
    		if (!mke2fs.exists()){
    			Constants.EXEC_MKEXFAT=Constants.PATH_FOLDER_CONTEXT+"mkfs.exfat";
    			in = assetsManager.open(name_asset);
    			out = new FileOutputStream(Constants.EXEC_MKEXFAT);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.EXEC_MKEXFAT);
    		
    	} catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary mkexfat, cause: "+e.getMessage();
			return -1;    		
    	}
    	return 0;      	
    }  
    
    /**
     * Uses ASSET_EXFATCK_PIE when isLollipod is true; when the target is missing, EXEC_EXFATCK is
     * reset to PATH_FOLDER_CONTEXT plus "exfatck" before the copy.
     */
    public int installExfatck(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	String name_asset=Constants.ASSET_EXFATCK;
    	if (Utils.isLollipod()){
    		name_asset=Constants.ASSET_EXFATCK_PIE;
    	}
    	
    	File  mke2fs = new File(Constants.EXEC_EXFATCK);
    	try {
    		if (!mke2fs.exists()){
    			Constants.EXEC_EXFATCK=Constants.PATH_FOLDER_CONTEXT+"exfatck";
    			in = assetsManager.open(name_asset);
    			out = new FileOutputStream(Constants.EXEC_EXFATCK);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.EXEC_EXFATCK);
    		
    	} catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary exfatck, cause: "+e.getMessage();
			return -1;    		
    	}
    	return 0;      	
    }  
    
    /**
     * Copies ASSET_MKNTFS; when the current EXEC_MKNTFS file is missing, the field becomes
     * PATH_FOLDER_CONTEXT plus "mkntfs" first.
     */
    public int installMkntfs(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	File  mke2fs = new File(Constants.EXEC_MKNTFS);
    	try {
    		if (!mke2fs.exists()){
    			Constants.EXEC_MKNTFS=Constants.PATH_FOLDER_CONTEXT+"mkntfs";
    			in = assetsManager.open(Constants.ASSET_MKNTFS);
    			out = new FileOutputStream(Constants.EXEC_MKNTFS);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.EXEC_MKNTFS);
    		
    	} catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary mkntfs, cause: "+e.getMessage();
			return -1;    		
    	}
    	return 0;      	
    } 
    
    
    
    /**
     * Copies ASSET_NTFSFIX; when the current EXEC_NTFSFIX file is missing, the field becomes
     * PATH_FOLDER_CONTEXT plus "ntfsfix" first.
     */
    public int installNtfsfix(AssetManager assetsManager){
    	InputStream in=null;
    	OutputStream out=null;
    	int read;
    	File  mke2fs = new File(Constants.EXEC_NTFSFIX);
    	try {
    		if (!mke2fs.exists()){
    			Constants.EXEC_NTFSFIX=Constants.PATH_FOLDER_CONTEXT+"ntfsfix";
    			in = assetsManager.open(Constants.ASSET_NTFSFIX);
    			out = new FileOutputStream(Constants.EXEC_NTFSFIX);
    			byte[] buffer = new byte[1024];
    			while ((read = in.read(buffer)) > 0) {
    				out.write(buffer, 0, read);
    			}
    			out.flush();
    			out.close();
    			in.close();
    		}
    		Shell.sudo(Constants.CHMOD_BUSYBOX+" 755 "+Constants.EXEC_NTFSFIX);
    		
    	} catch (Exception e) {
    		Constants.MSG_ERROR_INSTALLING="Error installing binary ntfsfix, cause: "+e.getMessage();
			return -1;    		
    	}
    	return 0;      	
    }     
    
    
    
    /*
     * Comprobar si estan instalados los binarios
     */
	public boolean checkRequiredBinaries(){
    	// The && chain stops at the first missing item, so later checks and their log lines are
    	// skipped. The f2fs, tune2fs, fsck_msdos, e2fsck, exfat, mkntfs and ntfsfix checks are not
    	// part of this test.
    	if (isPartedInstalled() && isBusyBoxInstalled() &&  isResize2fInstalled() && isSfdiskInstalled()
    			&& checkMke2fs()
    			&& checkLibext2_blkid() 
    			&& checkLibext2_com_err()
    			&& checkLibext2_e2p()
    			&& checkLibext2_profile()
    			&& checkLibext2_uuid()
    			&& checkLibext2fs()
    			&& isMkfsNtfsInstalled()
    		){
    		return true;
    	}else{
    		return false;
    	}   	
    }
    

	/**
	 * Comprobar si Parted está instalado
	 * @return booleano true si está instalado parted
	 */
	public Boolean isPartedInstalled(){
    	// Only tests existence of the path currently in EXEC_PARTED; any exception is reported
    	// through ReportLog and leaves the result false. The other is...Installed methods follow
    	// the same pattern with their own path.
    	android.util.Log.d("-->isPartedInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  fileparted = new File(Constants.EXEC_PARTED);
    		res=fileparted.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isPartedInstalled", e);
    	}
    	return res;
	}
	/*
	 * Comprobar si busybox está instalado
	 * @return booleano true si está instalado busybox
	 */
	public Boolean isBusyBoxInstalled(){
    	android.util.Log.d("-->isBusyBoxInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  fileparted = new File(Constants.BUSYBOX_BIN);
    		res=fileparted.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isBusyBoxInstalled", e);
    	}
    	return res;
	}
	
	/**
	 * Comprobar si mkfs.f2fs está instalado
	 * @return booleano true si está instalado mkfs.f2fs
	 */
	public Boolean isMkfsf2fsInstalled(){
    	android.util.Log.d("-->isMkfsf2fsInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  fileparted = new File(Constants.EXEC_MKFS2F);
    		res=fileparted.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isBusyBoxInstalled", e);
    	}
    	return res;
	}	
	
	/**
	 * Comprobar si fsck.f2fs está instalado
	 * @return booleano true si está instalado fsck.f2fs
	 */
	public Boolean isFsckf2fsInstalled(){
    	android.util.Log.d("-->isFsckf2fsInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  fileparted = new File(Constants.EXEC_FSCKF2FS);
    		res=fileparted.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isBusyBoxInstalled", e);
    	}
    	return res;
	}		
	
	/**
	 * Comprobar si resize2fs está instalado
	 * @return booleano true si está instalado resize2fs
	 */
	public Boolean isResize2fInstalled(){
    	android.util.Log.d("-->isResize2fInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  fileparted = new File(Constants.RESIZEFS2_BIN);
    		res=fileparted.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isResize2fInstalled", e);
    	}
    	return res;
	}
	/*
	 * Comprobar si sfdisk está instalado
	 * @return booleano true si está instalado sfdisk
	 */
	public Boolean isSfdiskInstalled(){
    	android.util.Log.d("-->isSfdiskInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  file = new File(Constants.EXEC_SFDISK);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isSfdiskInstalled", e);
    	}
    	return res;
	}
	/*
	 * Comprobar si mke2fs está instalado
	 * @return booleano true si está instalado mke2fs
	 */
	public Boolean isMke2fsInstalled(){
    	android.util.Log.d("-->isMke2fsInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  file = new File(Constants.EXEC_MKE2FS);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isMke2fsInstalled", e);
    	}
    	return res;
	}
	/*
	 * Comprobar si tune2fs está instalado
	 * @return booleano true si está instalado tune2fs
	 */
	public Boolean isTune2fsInstalled(){
    	android.util.Log.d("-->isTune2fsInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  file = new File(Constants.EXEC_TUNE2FS);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isTune2fsInstalled", e);
    	}
    	return res;
	}

	
	
	/*
	 * Comprobar si mkfs NTFS está instalado
	 * @return booleano true si está instalado mkfs.ntfs
	 */
	public Boolean isMkfsNtfsInstalled(){
    	android.util.Log.d("-->isMkfsNtfsInstalled", "Init");
    	Boolean res=false;
    	try{
    		// Tests the path held in Constants.EXEC_MKNTFS_ARMV6, which is a different field from
    		// the EXEC_MKNTFS_CUSTOM target written by installMkfsNtfs.
    		File  file = new File(Constants.EXEC_MKNTFS_ARMV6);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isMkfsNtfsInstalled", e);
    	}
    	return res;
	}
	/*
	 * Comprobar si fsck_msdos está instalado
	 * @return booleano true si está instalado fsck_msdos
	 */
	public Boolean isFsckMsdosInstalled(){
    	android.util.Log.d("-->isFsckMsdosInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  file = new File(Constants.EXEC_FSCKMSDOS);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isFsckMsdosInstalled", e);
    	}
    	return res;
	}
	/*
	 * Comprobar si e2fsck está instalado
	 * @return booleano true si está instalado e2fsck
	 */
	public Boolean isE2fsckInstalled(){
    	android.util.Log.d("-->isE2fsckInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  file = new File(Constants.EXEC_E2FSCK);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isE2fsckInstalled", e);
    	}
    	return res;
	}

	/**
	 * Verify if lib libext2_blkid exists
	 */
	public Boolean islibext2_blkidInstalled(){
    	android.util.Log.d("-->islibext2_blkidInstalled", "Init");
    	Boolean res=false;
    	try{
    		// Prefixes PATH_FOLDER_CONTEXT only when the field lacks it, matching
    		// installLibext2_blkid, which stores the prefixed path after copying.
    		File  file = new File(Constants.LIBEXT2_BLKID.startsWith(Constants.PATH_FOLDER_CONTEXT) ? Constants.LIBEXT2_BLKID : Constants.PATH_FOLDER_CONTEXT+Constants.LIBEXT2_BLKID);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.islibext2_blkidInstalled", e);
    	}
    	return res;
	} 
	
	/**
	 * Verify if lib libext2_com_err exists
	 */
	public Boolean islibext2_com_errInstalled(){
    	android.util.Log.d("-->islibext2_com_errInstalled", "Init");
    	Boolean res=false;
    	try{
    		// Always prefixes PATH_FOLDER_CONTEXT to the field as it currently stands.
    		File  file = new File(Constants.PATH_FOLDER_CONTEXT+Constants.LIBEXT2_COM_ERR);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.islibext2_com_errInstalled", e);
    	}
    	return res;
	}	

	/**
	 * Verify if lib libext2_e2p exists
	 */
	public Boolean islibext2_e2pInstalled(){
    	android.util.Log.d("-->islibext2_e2pInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  file = new File(Constants.PATH_FOLDER_CONTEXT+Constants.LIBEXT2_E2P);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.islibext2_e2pInstalled", e);
    	}
    	return res;
	}	

	/**
	 * Verify if lib libext2_profile exists
	 */
	public Boolean islibext2_profileInstalled(){
    	android.util.Log.d("-->islibext2_profileInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  file = new File(Constants.PATH_FOLDER_CONTEXT+Constants.LIBEXT2_PROFILE);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.islibext2_profileInstalled", e);
    	}
    	return res;
	}
	
	/**
	 * Verify if lib libext2_uuid exists
	 */
	public Boolean islibext2_uuidInstalled(){
    	android.util.Log.d("-->islibext2_uuidInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  file = new File(Constants.PATH_FOLDER_CONTEXT+Constants.LIBEXT2_UUID);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.islibext2_uuidInstalled", e);
    	}
    	return res;
	}   
	
	/**
	 * Verify if lib libext2fs exists
	 */
	public Boolean islibext2fsInstalled(){
    	android.util.Log.d("-->islibext2fsInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  file = new File(Constants.PATH_FOLDER_CONTEXT+Constants.LIBEXT2FS);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.islibext2fsInstalled", e);
    	}
    	return res;
	} 	


	public Boolean isExfatInstalled(){
    	android.util.Log.d("-->isExfatInstalled", "Init");
    	Boolean res=false;
    	try{
    		// PATH_FOLDER_CONTEXT is prefixed here only when missing, since installMkexfat stores a
    		// full path in EXEC_MKEXFAT once it has copied the file.
    		File  file = new File(Constants.EXEC_MKEXFAT.startsWith(Constants.PATH_FOLDER_CONTEXT) ? Constants.EXEC_MKEXFAT : Constants.PATH_FOLDER_CONTEXT+Constants.EXEC_MKEXFAT);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isExfatInstalled", e);
    	}
    	return res;
	} 
	
	public Boolean isExfatFsckInstalled(){
    	android.util.Log.d("-->isExfatFsckInstalled", "Init");
    	Boolean res=false;
    	try{
    		// Always prefixes PATH_FOLDER_CONTEXT, unlike isExfatInstalled, which prefixes only
    		// when the field lacks it.
    		File  file = new File(Constants.PATH_FOLDER_CONTEXT+Constants.EXEC_EXFATCK);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isExfatFsckInstalled", e);
    	}
    	return res;
	}
	
    public Boolean isMkntfsInstalled(){
    	android.util.Log.d("-->isMkntfsInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  file = new File(Constants.PATH_FOLDER_CONTEXT+Constants.EXEC_MKNTFS);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isMkntfsInstalled", e);
    	}
    	return res;
	}    
    
    public Boolean isNtfsfixInstalled(){
    	android.util.Log.d("-->isNtfsfixInstalled", "Init");
    	Boolean res=false;
    	try{
    		File  file = new File(Constants.PATH_FOLDER_CONTEXT+Constants.EXEC_NTFSFIX);
    		res=file.exists();
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.isNtfsfixInstalled", e);
    	}
    	return res;
	}    
   
	
	public String getLinesFstab(){
    	String res="";
    	try{
    		// Keeps dev_mount lines of /etc/vold.fstab and drops lines containing '#', "flash" or
    		// "usb"; the backslash stops the shell from reading # as the start of a comment. On an
    		// exception the result stays "".
    		String exec=Constants.CAT_BUSYBOX+" /etc/vold.fstab | "+Constants.GREP_BUSYBOX+" -v \\#| "+Constants.GREP_BUSYBOX+" dev_mount | "+Constants.GREP_BUSYBOX+" -v flash | "+Constants.GREP_BUSYBOX+" -v usb"; 
    		res=Shell.sudo(exec);
    	}catch (Exception e) {
    		ReportLog.doReport("Validation.getLinesFstab", e);
    	} 
		return res;
		
	}
	
	/*
	 * Lines look like: dev_mount sdcard2 /mnt/external_sd/ auto /devices/platform/s3c-sdhci.1/mmc_host/mmc0 flags=...
	 * Returns the device found, otherwise the lines not yet processed.
	 */
	public String getDeviceVoldFstabExternal(String lines){
    	int read;
    	String line_fstab="";
    		try {
    			int control=0;
    			while(control<4){
    				// 10 is the newline character; a final line with no trailing newline is never
    				// examined and stays in the returned text.
    				read=lines.indexOf(10);
    				if (read==-1) break;
    				line_fstab=lines.substring(0,read);
    				String dev_folder=getDevFolder(line_fstab);
      		    	String folder="ls "+dev_folder+" | "+Constants.GREP_BUSYBOX+" -v by-num | "+Constants.GREP_BUSYBOX+" -v by-name   | "+Constants.HEAD_BUSYBOX+" -1 ";
    				String device=Shell.sudo(folder);
    				device=replacePnumInDevice(device);
    				
    				if (device!=null && line_fstab.contains("ext") && !device.equals("")){
    					lines=dev_folder+"/"+device;
    					break;
    				}
    				// Drops the line just examined, so after a full miss lines holds the text
    				// after the fourth newline.
    				lines=lines.substring(lines.indexOf(10)+1);
    				control++;
    			}
        	}catch (Exception e) {
        		ReportLog.doReport("Parted.getInfoDiskParted", e);
        	}
		return lines;
		
	}
	
	/*
	 * Returns the first device found, otherwise the lines not yet processed.
	 */
	public String getDeviceVoldFstabSdcard1(String lines){
    	int read;
    	String line_fstab="";
    		try {
    			int control=0;
    			while(control<4){
    				read=lines.indexOf(10);
    				if (read==-1) break;
    				line_fstab=lines.substring(0,read);
    				String dev_folder=getDevFolder(line_fstab);
      		    	String folder="ls "+dev_folder+" | "+Constants.GREP_BUSYBOX+" -v by-num | "+Constants.GREP_BUSYBOX+" -v by-name   | "+Constants.HEAD_BUSYBOX+" -1 ";
    				String device=Shell.sudo(folder);
    				device=replacePnumInDevice(device);
    				if (device!=null &&  !device.equals("")){
    					lines=dev_folder+"/"+device;
    					break;
    				}
    				lines=lines.substring(lines.indexOf(10)+1);
    				control++;
    			}
        	}catch (Exception e) {
        		ReportLog.doReport("Validation.getInfoDiskParted", e);
        	}
		return lines;
		
	}
	
	
	
	
	/*
	 * Returns the device found from the second line on, otherwise the lines not yet processed.
	 */
	public String getDeviceVoldFstabSdcardLine2(String lines){
    	int read;
    	String line_fstab="";
    		try {
    			int control=0;
    			while(control<4){
    				read=lines.indexOf(10);
    				if (read==-1) break;
    				line_fstab=lines.substring(0,read);
    				String dev_folder=getDevFolder(line_fstab);
      		    	String folder="ls "+dev_folder+" | "+Constants.GREP_BUSYBOX+" -v by-num | "+Constants.GREP_BUSYBOX+" -v by-name   | "+Constants.HEAD_BUSYBOX+" -1 ";
    				String device=Shell.sudo(folder);
    				device=replacePnumInDevice(device);
    				if (device!=null && !device.equals("") && (control!=0)){
    					lines=dev_folder+"/"+device;
    					break;
    				}
    				lines=lines.substring(lines.indexOf(10)+1);
    				control++;
    			}
        	}catch (Exception e) {
        		ReportLog.doReport("Parted.getInfoDiskParted", e);
        	}
		return lines;
		
	}	
	
	
	/*
	 * Returns the device of the sdcard2 line, otherwise the lines not yet processed.
	 */
	public String getDeviceVoldFstabSdcard2(String lines){
    	int read;
    	String line_fstab="";
    		try {
    			int control=0;
    			
    			while(control<4){
    				read=lines.indexOf(10);
    				if (read==-1) break;
    				line_fstab=lines.substring(0,read);
    				String dev_folder=getDevFolder(line_fstab);
      		    	String folder="ls "+dev_folder+" | "+Constants.GREP_BUSYBOX+" -v by-num | "+Constants.GREP_BUSYBOX+" -v by-name  | "+Constants.HEAD_BUSYBOX+" -1 ";
    				String device=Shell.sudo(folder);
    				device=replacePnumInDevice(device);
    				
    				//device is valid and the fstab line names sdcard2
    				if (device!=null && line_fstab.contains("sdcard2") && !device.equals("")){
    					lines=dev_folder+"/"+device;
    					break;
    				}
    				lines=lines.substring(lines.indexOf(10)+1);
    				control++;
    			}
        	}catch (Exception e) {
        		ReportLog.doReport("Parted.getDeviceVoldFstabSdcard2", e);
        	}
		return lines;
		
	}


	/**
	 * Removes every occurrence of "p30" down to "p0". The descending order matters: for
	 * "mmcblk0p12", i=12 removes "p12" and gives "mmcblk0", whereas an ascending pass would remove
	 * "p1" first and leave "mmcblk02". Any "p" followed by digits elsewhere in the name is also
	 * removed.
	 */
	public String replacePnumInDevice(String str){
		for (int i=30;i>=0;i--){
			str=str.replaceAll("p"+i, "");
		}
		return str;
	}
	

	/*
	 * Returns the best device to use as the default.
	 * 
	 */
	public String getBestDevice(List list,SharedPreferences mPrefs){

		String res="/dev/block/mmcblk1";
		try{
			//Previous preferences
			res=mPrefs.getString("", "");
			if (res.equals("") || (!Constants.DEVICES_LIST.contains(res))) {
				//If empty or doesn't exist in deviceslist, continue
				res=mPrefs.getString("", "");
				if (res.equals("") || (!Constants.DEVICES_LIST.contains(res))) {
					//If empty or doesn't exist in deviceslist, continue
					if (Constants.DEVICES_LIST.size()!=0){
						res=(String)Constants.DEVICES_LIST.get(0);
						if (res==null || res.equals("")){
							res="/dev/block/mmcblk1";
						}
					}else{
						res="/dev/block/mmcblk1";
					}
				}
			}

		} catch (Exception e) {
			ReportLog.doReport("Parted.getDeviceFolderByMajorMinor", e);
			res="/dev/block/mmcblk1";
		}

		return res;
	}	
	
	/**
	 * Get devices by folder  /dev/block/platform/
	 * @return List of devices.
	 */
	public List getDevicesByPlattformFolder(){
		// Lists everything busybox find reports under /dev/block/platform/, except lines
		// containing by-num, each prefixed with "/dev/block/"; at most 16 entries are added, and
		// an exception returns whatever was collected so far.
		List list=new ArrayList();
		try {
			String exec=Constants.FIND_BUSYBOX+" /dev/block/platform/ | "+Constants.GREP_BUSYBOX+" -v by-num ";
			String mem=Shell.sudo(exec);
			// The appended newline ensures the last output line is also ended by one and gets
			// added.
			String aux=mem+"\n";
			if (mem==null || mem.equals("")){
				return list;
			}
			int read;
			int control=0;
			do{
				// Caps the list at 16 entries; the 17th pass returns before adding anything.
				if (control==16) return list;
				control++;
    			read = aux.indexOf((char) 0xA);
    			if (read==-1) return list;
    			String line=aux.substring(0, read);
    			
    			if(line!=null){
        			list.add("/dev/block/"+line);
    			}
    			read = aux.indexOf((char) 0xA);
    			aux=aux.substring(read+1);
    			
    		}while (read!=-1 );
		}catch (Exception  e){

		}
		return list;
	}
	
	/**
	 * Returns "usb-disk" when listing /dev/block/sda prints anything and "" otherwise; a
	 * Shell.ShellException also leaves "".
	 */
	public String getDeviceOTG(){
		String res="";
		try{
			String folder="ls /dev/block/sda";
			res=Shell.sudo(folder);
			if (!res.equals("")){
				res="usb-disk";
			}else{
				res="";
			}
		} catch (Shell.ShellException e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * Obtenemos la lista de dispositivos del sistema
	 */
	public List getDevicesFolderByMajorMinor(){

		List list=new ArrayList();
		try {
			// Keeps /proc/partitions lines containing 179 anywhere, prints their fourth column
			// (the name) and drops names matching p followed by a digit. For example, lines for
			// mmcblk0 and mmcblk0p1 yield only "/dev/block/mmcblk0".
			String exec=Constants.CAT_BUSYBOX+" /proc/partitions   | "+Constants.GREP_BUSYBOX+" 179 | "+Constants.AWK_BUSYBOX+" '{print $4}' | "+Constants.GREP_BUSYBOX+" -v 'p[0-9]'";
			String exec2=Constants.CAT_BUSYBOX+" /proc/partitions   | "+Constants.AWK_BUSYBOX+" '{print $4}' ";
			String mem=Shell.sudo(exec);
			Shell.sudo(exec2);
			String aux=mem+"\n";
			if (mem==null || mem.equals("")){
				return list;
			}
			int read;
			int control=0;
			// Adds at most 16 entries, one per newline-ended line.
			while (control<16){
    			read = aux.indexOf((char) 0xA);
    			if (read==-1) return list;
    			String line=aux.substring(0, read);
    			aux=aux.substring(aux.indexOf((char) 0xA)+1);
    			if(line!=null){
        			list.add("/dev/block/"+line);
    			}
    			control++;
    		}
		}catch (Exception e) {
			ReportLog.doReport("Parted.getDeviceFolderByMajorMinor", e);
		}

		return list;
	}

	
	/**
	 * Return the number of partitions that the device has.
	 * @param device device to count (for example /dev/block/mmcblk1).
	 * @param mem return to exec(cat /proc/partitions).
	 * @return number of lines, among the first 30, that name the device.
	 */
	public int getNumPartitionsDevice(String device, String mem){
		int control=0;
		int read;
		String line;
		String aux=mem+"\n";
		try{

			for (int i=0;i<30;i++){

    			read = aux.indexOf((char) 0xA);
    			if (read==-1) break;
    			line=aux.substring(0, read);
    			if(line.contains(device)) control++;
    			aux=aux.substring(aux.indexOf((char) 0xA)+1);

    		}

		}catch(Exception e){
			ReportLog.doReport("Parted.getDeviceFolderByMajorMinor", e);
		}
		return control;
	}


	
	/**
	 * Return the path_device of line parameter.
	 * @param line line to process
	 * @return String in form line    /devices/platform/s3c-sdhci.1/mmc_host/mmc0 to /dev/block/platform/s3c-sdhci.1/  
	 */
	public String getDevFolder(String line){
		String aux="";
		String res="";
		StringTokenizer st;
		try{
			
			st = new StringTokenizer(line);

			while (st.hasMoreTokens()) {
				aux=st.nextToken();
				if (aux.contains("mmc_host")){
					break;
				}
			}
			// Tracing the sample token: "/devices" becomes "/dev/block", removing "mmc_host"
			// leaves ".../s3c-sdhci.1//mmc0", and removing "/mmc0" leaves the trailing slash. Only
			// /mmc0 to /mmc3 are stripped, so /mmc4 and higher stay in the result.
			res=aux.replaceAll("/devices", "/dev/block");
			res=res.replaceAll("mmc_host", "");
			res=res.replaceAll("/mmc0", "");
			res=res.replaceAll("/mmc1", "");
			res=res.replaceAll("/mmc2", "");
			res=res.replaceAll("/mmc3", "");
		}catch(Exception e){
			ReportLog.doReport("Parted.getDevFolder", e);
		}
		return res;
	}


	
	
	
	
	
	
	
	
	
	
	
    /**
     * Clears Constants.DEVICES_LIST and refills it from the PREF_DEVICE_LIST value read before
     * this call stores the newly detected devices. A device found now therefore appears in the
     * list only on the next call.
     */
    public void makeListDevices(){
    	try{
    		Constants.DEVICES_LIST.clear();
    		String lista_devices="";
    		String tokens_TO_DEVICE_LIST=mPrefs.getString("PREF_DEVICE_LIST", "");
    		String devices_dimens="";
    		Utils utils=new Utils();
    		//Build external device_block
    		String device_block=utils.getExternalStorageDeviceByVoldFstab(); //Get the external device from vold.fstab.

    		// Each detected device is appended after a ';' separator; null, "" and the text "null"
    		// are all skipped.
    		if (device_block!=null && !device_block.equals("") && !device_block.equals("null")) lista_devices=lista_devices+";"+device_block;
    		device_block=utils.getSwapPartitionByDevices(introActivity);

    		if (device_block!=null && !device_block.equals("") && !device_block.equals("null")) lista_devices=lista_devices+";"+device_block;
    		//The list is built from the previously saved PREF_DEVICE_LIST
    		devices_dimens=tokens_TO_DEVICE_LIST;
    		SharedPreferences.Editor editor=mPrefs.edit();
    		editor.putString("PREF_DEVICE_LIST", lista_devices);
    		// commit writes synchronously, so the new device string is stored before this method
    		// returns.
    		editor.commit();
    		createDeviceList(Constants.DEVICES_LIST,devices_dimens);
    	}catch (Exception e) {
    		ReportLog.doReport("Parted.makeListDevices", e);
    	}
    }

    
    /**
     * Splits tokens on ';', drops empty ones, removes duplicates, sorts them in string order with
     * a TreeSet, discards devices that parted rejects, then appends the rest to devicesList
     * without clearing it. For example,
     * ";/dev/block/mmcblk1;/dev/block/mmcblk0;/dev/block/mmcblk1" gives mmcblk0 then mmcblk1
     * before filtering.
     */
    public void createDeviceList(List devicesList, String tokens){
    	try{
    		StringTokenizer st = new StringTokenizer(tokens,";");
    		String token="";
    		SortedSet dispositivos=null;
    		HashSet demo= new HashSet();
    		while (st.hasMoreTokens()) {
    			token=st.nextToken();
    			if (token!=null && !token.equals("")) demo.add(token);
    		}
    		dispositivos= new TreeSet();
    		dispositivos.addAll(demo);
    		removeErrorDevices(dispositivos);
    		devicesList.addAll(dispositivos);
    	}catch (Exception e) {
    		ReportLog.doReport("Parted.createDeviceList", e);
    	} 
    }
    
    /**
     * Returns the device block to use and saves it in preferences.
     * @return
     */
    public String getSdcardDevice(boolean control_edit){
    	String res="";
    	Activity my_activity;
    	if (activity==null){
    		my_activity=introActivity;
    		if (introActivity==null){
    			my_activity=loadActivity;
    		}
    	}else{
    		my_activity=activity;
    	}
    	try{
    		String sdcard_device_block="";
    		if (!control_edit)sdcard_device_block=mPrefs.getString("DEVICE_BLOCK", "");
    		
    		if (sdcard_device_block!=null && !sdcard_device_block.equals("")){
    			//Check the saved device, else fall back to mmcblk1.
    			Utils utils =new Utils();
    			if (utils.checkIsValidDevice(sdcard_device_block, my_activity)==0){
    				res=sdcard_device_block;
    			}else if (utils.checkIsValidDevice("/dev/block/mmcblk1", my_activity)==0){
    				res="/dev/block/mmcblk1";
    			}
    		}else{
    			if (Constants.DEVICES_LIST.size()==0){

    			}
    			res=getBestDevice(Constants.DEVICES_LIST,mPrefs);
    			
    		}
    		//Save the new value.
    		SharedPreferences.Editor editor=mPrefs.edit();
    		editor.putString("DEVICE_BLOCK", res);
    		editor.commit();
    	}catch (Exception e) {
    		// Saves the result even after an exception, so DEVICE_BLOCK always reflects the value
    		// this call returns.
    		SharedPreferences.Editor editor=mPrefs.edit();
    		editor.putString("DEVICE_BLOCK", res);
    		editor.commit();
    	}
    	return res;
    }    
    
    
    /** Function to remove devices with errors: runs parted print on each device and
	 * removes it when the output is null or contains one of these messages:
	 * 			"Error: Unable to satisfy all constraints on the partition."
	 * 			"Error: Can't have a partition outside the disk!"
	 * 			"unrecognised disk label"
	 * 			"No such file"
	 * 			"Error opening"
	 * or when it contains "gpt", "Kernel" and "Modem" together.
	 */
    public void removeErrorDevices(SortedSet devices){

    	// Runs "parted <device> p" for each device and applies the tests described above.
    	try {
    		List<String> remove =new ArrayList();
    		Iterator<String> it=devices.iterator();

    		String dev="";

    		while (it.hasNext()){
    			dev=it.next();
    			String exec=Constants.EXEC_PARTED+" "+dev+" p";
    			String res=Shell.sudo(exec);

    			if (res!=null){
    				if(res.contains("Error: Unable to satisfy all constraints on the partition.") 
    						|| res.contains("Error: Can't have a partition outside the disk!") || res.contains("unrecognised disk label")
    						|| res.contains("No such file")  
    						|| res.contains("Error opening") 
    				){
    					// A device can be added twice here when both tests match; removing it
    					// twice from the set is harmless.
    					remove.add(dev);
    				}
    				if(
    						res.contains("gpt") && res.contains("Kernel") && res.contains("Modem") ){
    					remove.add(dev);
    				}

    			}else{
    				remove.add(dev);
    			}
    		}

    		// Removal happens after the scan because removing from the set while its iterator is
    		// still in use would make the iterator throw ConcurrentModificationException.
    		it = remove.iterator();
    		while (it.hasNext()){
    			String dev_error=(String)it.next();
    			devices.remove(dev_error);
    		} 
    	}catch (Exception e) {
    		ReportLog.doReport("Parted.removeErrorDevices", e);
    	} 
    }
    
    
    /**
     * Check for grep and awk installed
     */
    public Boolean checkGrepAwk(){
    	// Returns false if running either grep or awk throws, and true otherwise.
    	try{
    		Shell.exec("grep");
    		Shell.exec("awk");
    	}catch (Exception e){
    		return false;
    	}
    	
    	return true;
    } 
    
    
    
    
    
    /**
     * Returns true only when isMke2fsInstalled finds the file; the other checkLibext2 methods
     * follow the same pattern with their own existence check.
     */
    public Boolean checkMke2fs(){
    	try{
			if (isMke2fsInstalled()) {
				return true;
			}
		}catch (Exception e){
			return false;
		}
    	
    	return false;
    }  
    
    
    public Boolean checkFsckMsdos(){
    	try{
			if (isFsckMsdosInstalled()) {
				return true;
			}
			//comprobar si existe fsck_msdos en el sistema
			Shell.sudo("fsck_msdos dassad");
			// After the installed copy is not found, looks for fsck_msdos in the system folders
			// that commandExist searches.
			if (commandExist("fsck_msdos")) return true;
		}catch (Exception e){
			return false;
		}
    	
    	return false;
    }  
    
    public Boolean checkE2Fsck(){
    	try{
			if (isE2fsckInstalled()) {
				return true;
			}
			//comprobar si existe e2fsck en el sistema
			Shell.sudo("e2fsck sdfsdf");
			// After the installed copy is not found, looks for e2fsck in the system folders that
			// commandExist searches.
			if (commandExist("e2fsck")) return true;
		}catch (Exception e){
			return false;
		}
    	
    	return false;
    }     
    
    public Boolean checkLibext2_blkid(){
    	try{
			if (islibext2_blkidInstalled()) {
				return true;
			}
		}catch (Exception e){
			return false;
		}
    	
    	return false;
    }
    public Boolean checkLibext2_com_err(){
    	try{
			if (islibext2_com_errInstalled()) {
				return true;
			}
		}catch (Exception e){
			return false;
		}
    	
    	return false;
    }    
    public Boolean checkLibext2_e2p(){
    	try{
			if (islibext2_e2pInstalled()) {
				return true;
			}
		}catch (Exception e){
			return false;
		}
    	
    	return false;
    }    
    public Boolean checkLibext2_profile(){
    	try{
			if (islibext2_profileInstalled()) {
				return true;
			}
		}catch (Exception e){
			return false;
		}
    	
    	return false;
    }    
    public Boolean checkLibext2_uuid(){
    	try{
			if (islibext2_uuidInstalled()) {
				return true;
			}
		}catch (Exception e){
			return false;
		}
    	
    	return false;
    } 
    public Boolean checkLibext2fs(){
    	try{
			if (islibext2fsInstalled()) {
				return true;
			}
		}catch (Exception e){
			return false;
		}
    	
    	return false;
    } 
    
    
    
 
    public boolean commandExist(String command){
    	try{
    		// Returns false only when listing the command in /sbin, /bin, /system/bin and
    		// /system/xbin all print nothing; the && stops at the first non-empty output, so later
    		// folders are then not listed.
    		if (Shell.sudo("ls /sbin/"+command).equals("") && Shell.sudo("ls /bin/"+command).equals("")
    				&& Shell.sudo("ls /system/bin/"+command).equals("")
    				&& Shell.sudo("ls /system/xbin/"+command).equals("")) return false;
    	}catch (Exception e){
    		
    		// Any exception, including one from a shell call, counts as the command being absent.
    		return false;
    	}
    	return true;
    }
    
    public boolean thereSpaceToInstallBinaries(){
    	boolean res=true;
    	try {
			Utils utils=new Utils();
			// Returns false when available internal space minus the space the binaries need is
			// below 1000. For example, 5000 available and 4500 needed leaves 500, which gives
			// false. An exception leaves the result true.
			if ((utils.getInternalDataAvailable()-utils.calculateSpaceBinaries())<1000) res=false;
		} catch (Exception e) {
			ReportLog.doReport("MyActivity.thereSpaceToInstallBinaries", e);
		}
    	return res;
    }  
}
