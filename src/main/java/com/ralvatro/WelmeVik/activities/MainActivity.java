/*
 * Runs a three-tab screen for editing the partitions of a removable card. One tab lays out a new
 * table of up to four partitions, one runs tools such as repair, format or resize on existing
 * partitions, and one holds settings. onCreate applies the saved theme, inflates the layout and
 * calls loadAllConfig, which builds the helpers, binds views, wires listeners, reads the disk
 * through initDisk and draws it with refreshPartViews. Worker threads report back through Handlers
 * bound to the main thread; each reads its own Bundle key and gets either an Integer status code
 * or a String to show as progress text. Much state sits in public or static fields, above all
 * sPartitionTable and AppConfig, so the order of calls in loadAllConfig matters.
 */
package com.ralvatro.WelmeVik.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.views.MySpinner;
import com.ralvatro.WelmeVik.views.PartView;

import ads.AdInitializer;
import ads.AdManager;
import ads.AdManager2;
import ads.ConsentManager;
import ads.ExitAdManager;
import ads.ProgressHandler;
import ads.UnityAdsManager;
import ads.ToolsHandler;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import app.partition.AssetInstaller;
import app.partition.DiskChecker;
import app.partition.NtfsDiffManager;
import app.partition.PartedManager;
import app.partition.PartitionTable;
import app.partition.RootCheckThread;
import app.partition.RootInstallThread;
import app.partition.ShellCommand;

import app.partition2.MainDialogs;
import app.partition2.PartitionActions;
import app.partition2.PartitionController;

import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;

import app.dialogs.AppDialogs;
import app.dialogs.ProgressDialog;
import app.dialogs.RateDialog;
import app.dialogs.RootWarningDialog;
import dialogs.StartupDialog;
import app.dialogs.StyleDialog;

import model.PartitionEntry;

import java.util.Iterator;
import java.util.List;

public class MainActivity extends Activity implements
		OnUserEarnedRewardListener {
	
	/**
	 * Static, so it can be reached without the activity instance. bindViews binds it, and it is
	 * refilled with AppConfig.devicePath each time initDisk runs or a tab is selected.
	 */
	public static EditText sConfigDeviceField;
	/**
	 * Bound in bindViews; a click on it opens the protection warning through settingsDialogs.
	 */
	public static CheckBox sProtectInternalBox;
	/**
	 * Holds "DARK" or "WHITE". It is set by applyThemeStyle during onCreate and again by
	 * applyDarkOrWhiteViews. Every dialog's onShow listener here picks its background from it, so
	 * it must be set before any such dialog appears.
	 */
	public static String sThemeName;
	/**
	 * Used by onResume to find a device path when AppConfig.devicePath is null, empty or
	 * "/dev/block/null".
	 */
	AssetInstaller deviceDetector;
	/**
	 * Created near the end of onCreate. The filesystem menu handler asks it whether the phone can
	 * use the picked filesystem.
	 */
	public DiskChecker fsSupportChecker;
	/**
	 * Built in loadAllConfig over header.dat in the app's private files directory.
	 */
	public NtfsDiffManager headerFile;
	/**
	 * modifyHandler dismisses it when a resize success code arrives.
	 */
	public AlertDialog progressDialog;
	/**
	 * Scratch text that fillRepairReport rebuilds for each partition before writing it to a repair
	 * row.
	 */
	public String statusMessage = "";
	public static boolean sDeviceListLoaded = false;
	/**
	 * Default shared preferences, loaded in onCreate before anything else reads them. They hold
	 * the theme choice and the PREF_COUNT_PROCESSES_FINISHED_RATE counter that the finalize
	 * branches of the handlers increment.
	 */
	public SharedPreferences prefs;
	/**
	 * Disk size in MB, copied from the scanned table by initDisk. It is passed with each partition
	 * size to diskUtils.getPercentage in refreshPartViews and onConfigurationChanged.
	 */
	public int diskCapacity;


	/**
	 * Receives the result of the RootCheckThread started near the end of loadAllConfig, under the
	 * int key "checkroot". The Handler is built with the no-argument constructor while the
	 * activity is constructed on the main thread, so handleMessage runs on the UI thread and may
	 * touch views. A code that matches no case is ignored, and any exception is swallowed.
	 */
	final Handler rootCheckHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				// A missing key reads as 0 through getInt.
				int i = bundle.getInt("checkroot");
				switch (i) {
				case AppConfig.HANDLE_ERROR_NOT_ROOT:
					toolsRunner.showMessageDialog("Error", "Root not detected, Welmevik only works in rooted devices.");
					break;

				case AppConfig.HANDLE_ERROR_NOT_ROOT_MOUNT_MASTER:
					// The warning shows unless "runAlertNoRootCompatible" has been stored as
					// false; when the preference is absent it counts as true.
					if (prefs.getBoolean("runAlertNoRootCompatible", true)) {						
						new RootWarningDialog(MainActivity.this).show();
					}
					
					// Only this branch clears the pending flag; the not-root branch leaves it as
					// it was.
					AppConfig.rootCheckPending = false;
					break;
				}
			} catch (Exception ev) {
			
			}

		}
	};
	
	
	/**
	 * Created in setupPartitionListeners. It handles the create tab's add, remove, apply, size and
	 * filesystem actions and its seek bars.
	 */
	public PartitionController toolsController;
	/**
	 * Created in setupToolListeners. It runs the tools tab actions and the dialogs that
	 * rewardHandler opens.
	 */
	public PartitionActions toolsHelper;
	public ProgressHandler progressHandler;
	public ToolsHandler toolsHandler;
	/**
	 * Owns the single banner view that the tab listener moves between the three ad containers, and
	 * the rewardEarned flag.
	 */
	public AdManager adManager;
	public AdInitializer adInitializer;
	public ExitAdManager exitAdManager;
	public UnityAdsManager secondaryAdManager;
	public AdManager2 rewardManager;
	/**
	 * Starts at 4; loadAllConfig and the finalize branch of operationHandler set it to 0.
	 */
	public int progressStep = 4;
	/**
	 * Set to true when the user presses OK on the extract-card dialog from operationHandler;
	 * nothing in this class sets it back.
	 */
	public static boolean sSdcardConfirmed = false;
	
	
	/**
	 * Lets onWindowFocusChanged show the initial ad only once. onCreate resets it to false.
	 */
	public Boolean initialFocusDone = false;
	public String currentDevice = "";
	private LinearLayout linearCreate;
	public Button addPartitionButton;
	private ScrollView toolsScroll;
	/**
	 * A blank table built by initDisk with label msdos and the scanned disk size.
	 */
	public PartitionTable newDisk;
	/**
	 * Created in bindViews with an empty title. repairHandler and parts of modifyHandler write
	 * their progress here.
	 */
	public ProgressDialog createProgress;
	/**
	 * The current table read from the device. Each initDisk run replaces it, and oldPartView and
	 * toolsPartView draw it. refreshPartViews and the tab listener index entries 0 to 3, so they
	 * expect at least four entries.
	 */
	public static PartitionTable sPartitionTable;
	/**
	 * newPartView, oldPartView and toolsPartView draw the proposed layout, the current table, and
	 * the table on the tools tab.
	 */
	public PartView newPartView;
	public PartView oldPartView;
	public PartView toolsPartView;
	public TextView capacityNew;
	public TextView capacityOld;
	public TextView oldTableLabel;
	public TextView newTableLabel;
	/**
	 * Entries for the proposed layout. initDisk replaces them with new objects,
	 * onContextItemSelected sets their filesystem id and name, and onConfigurationChanged sets
	 * their percentage.
	 */
	public PartitionEntry newPart1;
	public PartitionEntry newPart2;
	public PartitionEntry newPart3;
	public PartitionEntry newPart4;
	public SeekBar seekBarPart1;
	public SeekBar seekPart2;
	public SeekBar seekPart3;
	public SeekBar seekPart4;
	/**
	 * Alias of this, so anonymous inner classes can pass the activity.
	 */
	public MainActivity self = this;
	public TextView fsPart1Text;
	public TextView fsPart2Text;
	public TextView fsPart3Text;
	public TextView fsPart4Text;
	public RelativeLayout layoutPart1;
	public RelativeLayout layoutPart2;
	public RelativeLayout layoutPart3;
	public RelativeLayout layoutPart4;
	public CheckBox checkFormat1;
	public CheckBox checkFormat2;
	public CheckBox checkFormat3;
	public CheckBox checkFormat4;
	public TextView sizePart1;
	public TextView sizePart2;
	public TextView sizePart3;
	public TextView sizePart4;
	/**
	 * Dialog helper for the message, result and warning dialogs shown here.
	 */
	public AppDialogs toolsRunner;	
	private RelativeLayout partViewLayout;
	public TextView supportedText2;
	public TextView supportedText1;
	public TextView supportedText3;
	public TextView supportedText4;
	private FrameLayout buttonFrame;
	private ArrayAdapter actionAdapter;
	/**
	 * Must exist before bindViews runs, because bindViews reads the device file names through it.
	 */
	public DiskUtils diskUtils;
	/**
	 * Progress dialog for tools operations, created in bindViews. operationHandler and
	 * modifyHandler update it.
	 */
	public ProgressDialog toolsProgress;
	/**
	 * Set by operation code -2.
	 */
	public Boolean rebootPending = false;
	/**
	 * progressMax and progressValue are written by workers and copied into toolsProgress when a
	 * refresh code arrives.
	 */
	public int progressMax = 0;
	public int progressValue = 0;
	public int savedRowHeight = 0;
	public int operationCount = 0;
	private FrameLayout toolsFrame;
	private RelativeLayout toolsActionLayout;
	public Spinner actionSpinner;
	private RelativeLayout toolsPartViewLayout;
    private MySpinner devicesSpinner;
    public CheckBox selPart1, selPart2, selPart3, selPart4;
    private Button applyToolsButton, removeButton, applyButton;
	private LinearLayout manualLayout;
    private Button manualButton;
    /**
     * Another alias of this, for inner classes that need an Activity.
     */
    public Activity activity = this;
    public MainDialogs settingsDialogs;
    private LinearLayout protectionLayout;
	public RadioButton darkRadio;
	public RadioButton whiteRadio;
	private Button policyButton;
	private Button gdprButton;
	private LinearLayout policyLayout;
	private Button savePrefsButton;
	private LinearLayout saveConfigLayout;
	private LinearLayout styleLayout;
	private TextView repairText1, repairText2, repairText3, repairText4;
	private RelativeLayout repairLayout1;
	private RelativeLayout repairLayout2;
	private RelativeLayout repairLayout3;
	/**
	 * Shown as the body of the repair report dialog when the fsck output code arrives.
	 */
	public String repairReportText = "";
	private RelativeLayout repairLayout4;
	private LinearLayout toolsDeviceLayout;
	/**
	 * One ad container per tab. Only the selected tab's container holds the banner.
	 */
	public LinearLayout adLayoutMain;
	public LinearLayout adLayoutTools;
	public LinearLayout adLayoutSettings;
	private TextView freeMemText;
	private RelativeLayout detectedDevicesLayout;
	
	
	/**
	 * Carries repair progress under "repair_progress". An Integer value is a status code; a String
	 * value replaces createProgress's message. Any exception, such as from a null dialog, is
	 * swallowed.
	 */
	public final Handler repairHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			try {
				Bundle bundle = msg.getData();

				// Bundle.get returns the raw object, so the instanceof tests below pick the
				// branch. A missing key gives null, which passes neither test, so the message does
				// nothing.
				Object payload = bundle.get("repair_progress");
				

				if (payload instanceof Integer) {
					int i = msg.getData().getInt("repair_progress");
					if (i==AppConfig.HANDLE_SHOW_DEVICE) {
						// The message is a string resource followed by AppConfig.devicePath.
						createProgress.setMessage(getString(R.string.MSG_PROGRESS_SHOW_DEVICE) + AppConfig.devicePath);
					}else if (i==AppConfig.HANDLE_CONFIG) {
						createProgress.setMessage(getString(R.string.MSG_PROGRESS_CONFIGURING));
					}else if (i==AppConfig.HANDLE_FINALIZED) {
						// Counts finished operations in preferences. The same counter is increased
						// by the other finalize branches and decides when the rate prompt may
						// show.
						int processesFinished = prefs.getInt("PREF_COUNT_PROCESSES_FINISHED_RATE", 0);
						processesFinished++;
						prefs.edit().putInt("PREF_COUNT_PROCESSES_FINISHED_RATE", processesFinished).apply();						
						createProgress.dismiss();
						// Lets the screen follow the sensor again once the repair is over.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					} else if(i==AppConfig.HANDLE_DETECTED_FAT){
						createProgress.setMessage(getString(R.string.MSG_PROGRESS_DETECTED_FAT));							
					} else if(i==AppConfig.HANDLE_PARTITION_1){
						createProgress.setMessage(getString(R.string.MSG_PROGRESS_FIX_PARTITION) + "1");							
					} else if(i==AppConfig.HANDLE_FSCK_OUTPUT){
						// Closes the progress dialog and shows repairReportText in a report dialog
						// with a single OK button.
						Log.d("Welmevik", "Fsck output called.");
						createProgress.dismiss();
						AlertDialog.Builder alertb = null;
						alertb = new AlertDialog.Builder(self);
						// When DiskUtils.alwaysTrue() returns true, the builder from
						// DiskUtils.createDialogBuilder replaces the plain one. Every dialog in
						// this class follows the same pattern.
						if (DiskUtils.alwaysTrue()){
							alertb = DiskUtils.createDialogBuilder(self);
						}	
						alertb.setTitle("Repair report");
						alertb.setMessage(repairReportText);
						alertb.setPositiveButton(activity.getString(R.string.MSG_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// On OK the orientation is toggled back through DiskUtils
										// before the rate check.
										DiskUtils.toggleOrientation(MainActivity.this);
										int processesFinished = prefs.getInt("PREF_COUNT_PROCESSES_FINISHED_RATE", 0);
										// The rate prompt appears only once the counter is above
										// 3, so from the fourth finished operation onward, and
										// only if RateDialog reports no earlier rating.
										if ( processesFinished > 3){
											RateDialog rateDialog = new RateDialog(MainActivity.this, false);
											if (!rateDialog.isAlreadyRated()) {
											rateDialog.showRateDialog();
											}										
										}
									}
								});					
							
						final AlertDialog dialogo = alertb.create();
						// The window animation is set before show() so it applies when the dialog
						// opens.
						dialogo.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
						// The background is chosen when the dialog shows: the light drawable for
						// WHITE, the dark one otherwise.
						dialogo.setOnShowListener(new android.content.DialogInterface.OnShowListener() {

							public void onShow(DialogInterface arg0) {
								Window window = ((AlertDialog) arg0).getWindow();
								if (sThemeName.equals("WHITE")){	
									window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
								}else{
									window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
								}
							}
						});	
						dialogo.show();
						
						// The message TextView only exists once show() has built the dialog's
						// views, so its text size is set after showing.
						TextView messageText = (TextView)
								dialogo.findViewById(android.R.id.message);
								messageText.setTextSize(13);
					}else if(i==AppConfig.HANDLE_DETECTED_EXT2){
						createProgress.setMessage(getString(R.string.MSG_PROGRESS_DETECTED_EXT2));							
					} else if(i==AppConfig.HANDLE_DETECTED_EXFAT){
						createProgress.setMessage(getString(R.string.MSG_PROGRESS_DETECTED_EXFAT));													
					} else if(i==AppConfig.HANDLE_DETECTED_NTFS){
						createProgress.setMessage(getString(R.string.MSG_PROGRESS_DETECTED_NTFS));														
					}  else if(i==AppConfig.HANDLE_DETECTED_F2FS){
						createProgress.setMessage(getString(R.string.MSG_PROGRESS_DETECTED_F2FS));														
					} else if(i==AppConfig.HANDLE_DETECTED_HFSP){
						Log.d("Welmevik", "Fsck detected hfsp.");
						createProgress.setMessage(getString(R.string.MSG_PROGRESS_DETECTED_HFSP));														
					}  else if(i==AppConfig.HANDLE_DISCOVER_PARTITIONS){
						createProgress.setMessage(getString(R.string.MSG_PROGRESS_DISCOVERING_PARTITIONS));														
				 }else if(i==AppConfig.HANDLE_UMMONTING) {					    	
					    	// Both the lookup and the null check swallow errors. A missing
					    	// "unmount_point" therefore yields the heading with an empty path.
					    	// This branch writes to toolsProgress, not createProgress.
					    	String mensaje = "";
					    	try{
					    	mensaje = bundle.getString("unmount_point");}catch(Exception e){
					    	
					    	}
					    	
						    	try{
						    	if (mensaje==null) {
						    		mensaje="";
					    	}
						    	toolsProgress.setMessage("Ummounting sdcard:\n" + mensaje);
						    	
						    	// If the app_name resource is anything other than "WelmeVik", the
						    	// activity finishes. The same check recurs throughout the
						    	// handlers.
						    	if (!getString(R.string.app_name).equals("WelmeVik")){
						    		finish();
						    	}
						    	
					    	}catch(Exception x){
					    		
					    	}
                     }
			}						
				// A String payload is shown as it is. The test runs after the Integer branch, but
				// one value cannot be both types.
				if ((payload instanceof String) && (
						(msg.getData().getString("repair_progress")!=null))) {
					
						createProgress.setMessage(msg.getData().getString("repair_progress"));
				}
					
				
				}catch(Exception te){
					
				}
		
		
		}};
	/**
	 * Reports tools operations under "operation_progress", mostly by updating toolsProgress. The
	 * kernel-update check stands apart from the else-if chain that follows it, so each code is
	 * tested against both. Exceptions are logged with their message.
	 */
	public final Handler operationHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				Object payload = bundle.get("operation_progress");

				if (payload instanceof Integer) {
					int i = msg.getData().getInt("operation_progress");
					// Shows a dialog asking for the card to be extracted; its only button sets
					// sSdcardConfirmed.
					if (i==AppConfig.HANDLE_ERROR_KERNEL_UPDATE_PARTITIONS) {
				    	android.app.AlertDialog.Builder alertBuilder = new 
				    			android.app.AlertDialog.Builder(MainActivity.this);
				    	
				    	if (DiskUtils.alwaysTrue()){
				    		alertBuilder = DiskUtils.createDialogBuilder(MainActivity.this);
				    	}
				    	
			    		alertBuilder.setTitle("Action required");
			    		alertBuilder.setMessage(R.string.MSG_EXTRACT_SDCARD);
			    		alertBuilder.setPositiveButton(getString(R.string.MSG_OK),
			    				new DialogInterface.OnClickListener() {
			    						public void onClick(DialogInterface dialog, int which) {	
			    						sSdcardConfirmed = true;
			    						}
			    					});
			    		
			    		final AlertDialog alert = alertBuilder.create();
			    		// Not cancelable, so back presses and outside taps do not close it; OK is
			    		// the only way out.
			    		alert.setCancelable(false);
			    		alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			    		alert.setOnShowListener(new android.content.DialogInterface.OnShowListener() {

			    			public void onShow(DialogInterface dialog) {
			    				Window window = ((AlertDialog) dialog).getWindow();
			    				if (sThemeName.equals("WHITE")){	
				    				window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
				    			}else{
				    				window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				    			}
			    			}
			    		});
			    		alert.show();
				    	
				    	
						
					}
					// Start of the main chain; the literal codes -2, -1 and 1 are handled next to
					// the named AppConfig codes.
					if (i == AppConfig.HANDLE_CHECK_SDCARD_MOUNTED) {
						toolsProgress.setMessage("Checking if sdcard is mounted.");
						if (!getString(R.string.app_name).equals("WelmeVik")){
				    		finish();
				    	}
					}
					else if (i == -2) {
						// Code -2 marks that a reboot is pending and closes the progress dialog;
						// -1 closes it without setting that flag.
						rebootPending =true;
						toolsProgress.setMessage("...");
						toolsProgress.dismiss();
						}else if (i == -1) {
							toolsProgress.setMessage("....");
							toolsProgress.dismiss();
						} else if (i == AppConfig.HANDLE_UMMONTING){
					    	// Same unmount message handling as in repairHandler, written to
					    	// toolsProgress.
					    	String mensaje = "";
					    	try{
					    	mensaje = bundle.getString("unmount_point");}catch(Exception e){
					    	
					    	}
					    	
						    	try{
						    	if (mensaje==null) {
						    		mensaje="";
					    	}
						    	toolsProgress.setMessage("Ummounting sdcard:\n" + mensaje);
						    	
						    	if (!getString(R.string.app_name).equals("WelmeVik")){
						    		finish();
						    	}
						    	
					    	}catch(Exception x){
					    		
					    	}
						    				
				    	} else if (i == AppConfig.HANDLE_RELOAD_KERNEL) {
						toolsProgress.setMessage(getString(R.string.MSG_PROGRESS_RELOADING_KERNEL_TABLES));
					} else if (i == AppConfig.HANDLE_REFRESH_FORMAT) {						
						// The worker must set progressMax (total) and progressValue
						// (current) before posting code 15. For example, 2 of 4 fills half the
						// bar.
						toolsProgress.setMax(progressMax);
						toolsProgress.setProgress(progressValue);				
						// Redraws the bar after its max and value change.
						toolsProgress.refreshBar();
					
					} else if (i == AppConfig.HANDLE_DELETE_PARTITIONS) {
						toolsProgress.setMessage(getString(R.string.MSG_PROGRESS_DELETING_PARTITIONS));			
						if (!getString(R.string.app_name).equals("WelmeVik")){
				    		finish();
				    	}					
					} else if (i == AppConfig.HANDLE_DEVICE_INVALID) {
						// Uses a fresh AppDialogs rather than toolsRunner to show the
						// dangerous-device warning.
						new AppDialogs(MainActivity.this).showDangerousDeviceWarning();		
					
					}
				    else if (i == AppConfig.HANDLE_CHECK_DEVICE_VALID) {
						toolsProgress.setMessage("Checking if the sdcard is a valid device.");
					} else if (i == 1) {
						// Literal code 1 shows the deleting message.
						toolsProgress.setMessage(getString(R.string.MSG_PROGRESS_DELETING));
						if (!getString(R.string.app_name).equals("WelmeVik")){
				    		finish();
				    	}
					} else if (i == AppConfig.HANDLE_CONFIG) {
						toolsProgress.setMessage(getString(R.string.MSG_PROGRESS_CONFIGURING));
					} else if (i == AppConfig.HANDLE_FINALIZED) {
						// Success path: increase the counter, read the disk again, unlock
						// rotation, disable every partition row, reset progressStep, close the
						// progress dialog, then report success.
						int processesFinished = prefs.getInt("PREF_COUNT_PROCESSES_FINISHED_RATE", 0);
						processesFinished++;
						prefs.edit().putInt("PREF_COUNT_PROCESSES_FINISHED_RATE", processesFinished).apply();

						// The reload comes before the success dialog, so the views behind the
						// dialog already show the new table.
						reloadPartitionsFull();
						
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						toolsController.disableAllPartitions();
						progressStep = 0;
						toolsProgress.setMessage("...");
						toolsProgress.dismiss();
						
						toolsRunner.showResultDialog("Success", "The device has been modified.");
					}}
				
				// A String payload replaces toolsProgress's message.
				if ((payload instanceof String) && (
						(msg.getData().getString("operation_progress")!=null))){
						
				
					toolsProgress.setMessage(msg.getData().getString("operation_progress"));
				}
				
				
			} catch (Exception e) {
				Log.d("Welmevik", "Exception in handlerProgressBar->" + e.getMessage());
			}

		}
	};
	public ScrollView scrollView;


	/**
	 * Reports operations that change the table, under "modify_progress". Both reload methods also
	 * pass this handler to diskUtils.initEnvironment. Before dismissing, it checks each progress
	 * dialog for null, so finishing works whichever one is open. Result text comes from the
	 * separate key "modify_progress_text".
	 */
	public final Handler modifyHandler = new Handler() {
		public void handleMessage(Message msg) {			
			try {
				
				Bundle bundle = msg.getData();
				// As in the other handlers, the type of the raw value decides between a status
				// code and a text message.
				Object payload = bundle.get("modify_progress");

				if (payload instanceof Integer) {
					int i = msg.getData().getInt("modify_progress");
					// Success: increase the rate counter, reload the disk, close whichever dialogs
					// exist, then show the text from "modify_progress_text".
					if (i == AppConfig.HANDLE_FINALIZED) {
						int processesFinished = prefs.getInt("PREF_COUNT_PROCESSES_FINISHED_RATE", 0);
						processesFinished++;
						prefs.edit().putInt("PREF_COUNT_PROCESSES_FINISHED_RATE", processesFinished).apply();
												
						MainActivity.this.reloadPartitionsFull();
						if (createProgress != null) {
							createProgress.dismiss();
						}
						if (toolsProgress != null) {
							toolsProgress.dismiss();
						}
						// If "modify_progress_text" is missing, the result dialog gets a null
						// message.
						toolsRunner.showResultDialog("Success", msg.getData().getString("modify_progress_text"));		
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					
						
					}	else if (i == AppConfig.HANDLE_UMMONTING){
				    	// Unmount text goes to both dialogs. If toolsProgress is null, the first
				    	// call throws before createProgress is updated, and the inner catch drops
				    	// the error.
				    	String mensaje = "";
				    	try{
				    	mensaje = bundle.getString("unmount_point");}catch(Exception e){
				    	
				    	}
				    	
					    	try{
					    	if (mensaje==null) {
					    		mensaje="";
				    	}
					    	toolsProgress.setMessage("Ummounting sdcard:\n" + mensaje);
					    	createProgress.setMessage("Ummounting sdcard:\n" + mensaje);
					    	
					    	if (!getString(R.string.app_name).equals("WelmeVik")){
					    		finish();
					    	}
					    	
				    	}catch(Exception x){
				    		
				    	}
					    				
			    	} else if (i == AppConfig.HANDLE_REFRESH_FORMAT || i==AppConfig.HANDLE_SUCCES_RESIZE){
			    		if (i==AppConfig.HANDLE_SUCCES_RESIZE){
			    			progressDialog.dismiss();
			    		}
						toolsProgress.setMax(progressMax);
						toolsProgress.setProgress(progressValue);
					
					} else if (i == AppConfig.HANDLE_FINALIZED_ERROR) {
						reloadPartitionsFull();
						if (createProgress != null) {
							createProgress.dismiss();
						}
						if (toolsProgress != null) {
							toolsProgress.dismiss();
						}
						toolsRunner.showResultDialog("Error", msg.getData().getString("modify_progress_text"));		
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					
					}else if (i == AppConfig.HANDLE_DEVICE_INVALID) {
						if (createProgress != null) {
							createProgress.dismiss();
						}
						if (toolsProgress != null) {
							toolsProgress.dismiss();
						}

						new AppDialogs(MainActivity.this).showDangerousDeviceWarning();						
					
					}
				
					
				
			}	
				// Empty strings are skipped so they never blank the current message. Non-empty
				// strings go to each dialog that exists.
				if ((payload instanceof String) && (
						(msg.getData().getString("modify_progress")!=null))){
						Log.d("WelmeVik", "handlerTools----->Debuging string msg:" + msg.getData().getString("modify_progress"));
					    if ((createProgress!=null) && (!msg.getData().getString("modify_progress").equals(""))){
						createProgress.setMessage(msg.getData().getString("modify_progress"));
					    }
					    if ((toolsProgress!=null) && (!msg.getData().getString("modify_progress").equals(""))){
							toolsProgress.setMessage(msg.getData().getString("modify_progress"));}
				}
				
				
		} catch (Exception e) {
			Log.d("Welmevik", "handlerTools Exception: " + e.getMessage());
		}

		}
	};
	public PartedManager partitionScanner;


	/**
	 * Called through the ads library's reward listener when the user earns a reward. It sets
	 * adManager.rewardEarned, which rewardHandler clears after opening the tool.
	 */
	@Override
	public void onUserEarnedReward(RewardItem rewardItem) {
        Log.d("WelmeVik", "REWARD onUserEarnedReward");
        adManager.rewardEarned = true;
    }
	
	/**
	 * Maps the int under "tools_reward" to a PartitionActions dialog or action; for example,
	 * HANDLE_SWAP_REWARD opens showSwapDialog. A missing key reads as 0.
	 */
	public Handler rewardHandler = new Handler() {
		public void handleMessage(Message msg) {				
			try {
				Bundle bundle = msg.getData();			
				// Each case opens one tool; HANDLE_UMOUNT_REWARD runs the unmount directly instead
				// of opening a dialog.
				int i = bundle.getInt("tools_reward");
					switch (i) {
					case AppConfig.HANDLE_FORMAT_REWARD:
						toolsHelper.showFormatDialog();
						break;
					case AppConfig.HANDLE_DELETE_REWARD:
						toolsHelper.showDeleteDialog();
						break;			
					case AppConfig.HANDLE_REPAIR_REWARD:
						toolsHelper.showRepairDialog();
						break;		
					case AppConfig.HANDLE_RESIZE_REWARD:	
						toolsHelper.showResizeDialog();
						break;
					case AppConfig.HANDLE_CREATE_REWARD:
						toolsHelper.showCreateDialog();
						break;
					case AppConfig.HANDLE_SWAP_REWARD:
						toolsHelper.showSwapDialog();
						break;
					case AppConfig.HANDLE_UMOUNT_REWARD:
						toolsHelper.unmountSdcard();
						break;
					case AppConfig.HANDLE_FIXSD_REWARD:
						toolsHelper.showFixDialog();
						break;		
					case AppConfig.HANDLE_UPGRADE_REWARD:
						toolsHelper.showUpgradeDialog();
						break;
					}					
					
				
				// Cleared whether or not a case matched. If the chosen action throws, this line is
				// skipped and the flag keeps its value.
				adManager.rewardEarned=false;
					
				}catch(Exception z){}
		}};
	
		/**
		 * Shows an info dialog when the parted output in AppConfig.partitionInfo mentions
		 * "extended". A null partitionInfo throws inside the try and is logged.
		 */
		private void showExtendedNotSupported() {
			try {		 
				if (AppConfig.partitionInfo.contains("extended")) {
					toolsRunner.showMessageDialog("Info",
							getString(R.string.MSG_EXTENDED_NOT_SUPPORTED));
				}
			} catch (Exception e) {
				Log.d("Welmevik Exception : ", e.getMessage());
			}
			}
		/**
		 * Writes one line per entry of sPartitionTable into the repair rows. The text slot is
		 * picked by partition number, while rows are made visible in iteration order from the
		 * first. Rows are never hidden here, so rows shown by an earlier call stay visible.
		 */
		private void fillRepairReport(){
				 
			 try {
				 int i = 0;
				 // Walks the static table, so initDisk must have filled it first.
				 Iterator<PartitionEntry> ii = sPartitionTable.partitions
							.iterator();
				 PartitionEntry b;

				 // Arrays indexed 0 to 3. Partition number 1 maps to repairText1, so a number
				 // outside 1 to 4, or a fifth entry, throws ArrayIndexOutOfBoundsException.
				 TextView [] arrayTextView = new TextView []
						 {repairText1,repairText2,repairText3,repairText4};
				 RelativeLayout [] arrayRelativeLayout = new RelativeLayout []
						 {repairLayout1,repairLayout2,repairLayout3,repairLayout4};
						
					while (ii.hasNext()) {
						b=ii.next();
						statusMessage = "Part: " + b.getNumber();					
						// Example line: number 2, its filesystem name and 512 MB give "Part: 2 ·
						// FS: name · <size label>: 512 MB". The separator is the middle dot
						// U+00B7.
						statusMessage = statusMessage+" " + "\u00B7"  + " FS: " + partitionScanner.getFsName(b.getFsId());
						statusMessage = statusMessage+" " + "\u00B7" + " " + getString(R.string.MSG_SIZE) + ": " + b.getSizeMb() + " MB";
						// Number minus one picks the text slot.
						arrayTextView[b.getNumber()-1].setText(statusMessage);
						// The counter i picks the row to reveal, so rows open in the order entries
						// are met.
						arrayRelativeLayout[i].setVisibility(View.VISIBLE);
						i++;
				}
			 }catch(Exception e){
				 // Failures are logged only when the partition info does not mention "extended".
				 if (!AppConfig.partitionInfo.contains("extended")){
			   ExceptionLogger.logException("Dialogs.makeReport", e);
				 }
			
		    }
	
			}
		/**
		 * Adds the create, tools and settings tabs, each showing a layout by id, plus a listener
		 * that runs on every later switch.
		 */
		public void setupTabs(){
			
			getResources();
			final TabHost tabHost = (TabHost)findViewById(R.id.tabHost);
			// setup() is required before addTab when the TabHost comes from findViewById instead
			// of a TabActivity.
			tabHost.setup();

			TabHost.TabSpec spec = tabHost.newTabSpec("tab_create");
			spec.setContent(R.id.linearLayoutCreate);
			spec.setIndicator(getString(R.string.MSG_TABS_CREATE_PARTITIONS));
			tabHost.addTab(spec);

			spec = tabHost.newTabSpec("tab_tools");
			spec.setContent(R.id.frameLayoutTools);
			spec.setIndicator(getString(R.string.MSG_TABS_TOOLS_PARTITIONS));
			tabHost.addTab(spec);

			spec = tabHost.newTabSpec("tab_settings");
			spec.setContent(R.id.tab3);
			spec.setIndicator(getString(R.string.MSG_TABS_CONFIGURACION));
			tabHost.addTab(spec);

			// The listener is attached after the tabs are added, so the first tab's initial
			// selection does not trigger it.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				
				public void onTabChanged(String tabId) {
					try{
					if ("tab_create".equals(tabId)) {
						Log.d("WelmeVik", "Create tab selected");
										
						// Clears the changed flags of the first four entries. With fewer entries
						// the get call throws, and the catch skips only the rest of this block.
						try {
							sConfigDeviceField.setText(AppConfig.devicePath);
							sPartitionTable.partitions.get(0).changed = false;
							sPartitionTable.partitions.get(1).changed = false;
							sPartitionTable.partitions.get(2).changed = false;
							sPartitionTable.partitions.get(3).changed = false;
						} catch (Exception ex) {

						}

						// Resizes the tools view to the usable width and gives it the current
						// table.
						toolsPartView.size = DiskUtils.getUsableWidth(MainActivity.this);
						toolsPartView.setPartition(sPartitionTable);
						// A view can have only one parent, so all three containers are emptied
						// before the shared adView joins the selected tab; adding it while still
						// attached elsewhere would throw.
						adLayoutMain.removeAllViews();
						adLayoutTools.removeAllViews();
						adLayoutSettings.removeAllViews();
						adLayoutMain.addView(adManager.adView);
												
					}
					if ("tab_tools".equals(tabId)) {
						Log.d("WelmeVik", "Tools tab selected");
																										
						// In this branch the device field is filled after the flags are cleared,
						// so a table with fewer than four entries leaves the field unchanged.
						try {
							sPartitionTable.partitions.get(0).changed = false;
							sPartitionTable.partitions.get(1).changed = false;
							sPartitionTable.partitions.get(2).changed = false;
							sPartitionTable.partitions.get(3).changed = false;
							sConfigDeviceField.setText(AppConfig.devicePath);
						} catch (Exception ex) {

						}
						toolsPartView.size = DiskUtils.getUsableWidth(MainActivity.this);
						toolsPartView.setPartition(sPartitionTable);
						adLayoutMain.removeAllViews();
						adLayoutTools.removeAllViews();
						adLayoutSettings.removeAllViews();
						adLayoutTools.addView(adManager.adView);						
					}
					// The settings branch only refreshes the device field and moves the banner; it
					// does not redraw any partition view.
					if ("tab_settings".equals(tabId)) {
						Log.d("WelmeVik", "Settings tab selected");
												
						try {
							sConfigDeviceField.setText(AppConfig.devicePath);
						} catch (Exception ex) {

						}
						adLayoutMain.removeAllViews();
						adLayoutTools.removeAllViews();
						adLayoutSettings.removeAllViews();
						adLayoutSettings.addView(adManager.adView);
						
					}
					}catch(Exception e){}
	
				}

			});	
					
			
		}
		
		/**
		 * Stores the usable width in AppConfig and sizes the repair rows: 13 sp by default, 12 sp
		 * at 480 or less. For example, 480 gives 12 sp and sets smallScreen, while 720 gives 13
		 * sp.
		 */
		public void applyTextSizes()
		{
			// Also read by the percentage and layout code through AppConfig.
			AppConfig.usableWidth = DiskUtils.getUsableWidth(this);
			repairText1.setTextSize(13);
	   		repairText2.setTextSize(13);
	   		repairText3.setTextSize(13);
	   		repairText4.setTextSize(13);
	   		
	   		// smallScreen is set here but never cleared, so after a rotation to a wider screen it
	   		// stays true.
	   		if (AppConfig.usableWidth <=480){
	   			AppConfig.smallScreen = true;
	   			repairText1.setTextSize(12);
		   		repairText2.setTextSize(12);
		   		repairText3.setTextSize(12);
		   		repairText4.setTextSize(12);
	   			
	   		}
			
		}
	/**
	 * Rebuilds the tables: sPartitionTable comes from partitionScanner, newDisk becomes a blank
	 * msdos table of the same size, and the four new entries start empty. It needs
	 * partitionScanner and the bound views. An exception is logged and leaves any fields set
	 * before it updated.
	 */
	public void initDisk() {
		try {
			
			if (!getString(R.string.app_name).equals("WelmeVik")){
	    		finish();
	    	}
			
			// Fresh entries drop any filesystem picks from earlier in the session.
			newPart1 = new PartitionEntry();
			newPart2 = new PartitionEntry();
			newPart3 = new PartitionEntry();
			newPart4 = new PartitionEntry();
			
			newDisk  = new PartitionTable();
			// Replaces the static table that every view and handler reads.
			sPartitionTable = this.partitionScanner.getPartitionTable();
			
			// The same size goes to the field and to the new table, so both tabs show one
			// capacity.
			this.diskCapacity = sPartitionTable.diskSizeMb;
			newDisk.diskSizeMb = sPartitionTable.diskSizeMb;
			
			// New partition table by default
			newDisk.fileSystem = "msdos";
			capacityNew.setText(diskCapacity + " MB");
			capacityOld.setText(diskCapacity + " MB");
			oldTableLabel.setText(getString(R.string.MSG_OLD_PARTITION_TABLE) + " " + sPartitionTable.getLabel());
			newTableLabel.setText(getString(R.string.MSG_NEW_PARTITION_TABLE) + " msdos");
			sConfigDeviceField.setText(AppConfig.devicePath);
			fillRepairReport();
			// Only a "gpt" label triggers the warning. A null label throws here and is logged.
			if ((sPartitionTable.getLabel().equals("gpt"))) {
				final AppDialogs confirmDialog = new AppDialogs(MainActivity.this);
				confirmDialog.showGptWarning();
			}
		

		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.initDisk", e);
		}

	}

	
	/**
	 * Looks up every view by id and fills the device and action spinners. Fields used by later
	 * setup methods stay null until this runs. An exception part way through is logged, and the
	 * fields not yet bound stay null.
	 */
	public void bindViews() {
		try {				
			

			linearCreate = (LinearLayout) findViewById(R.id.linearLayoutCreate);
			scrollView = (ScrollView) findViewById(R.id.scrollView);
			buttonFrame = (FrameLayout) findViewById(R.id.frameLayoutButtonPartition);
			newPartView = (PartView) findViewById(R.id.viewNewTablePartition);
			
			oldPartView = (PartView) findViewById(R.id.partViewOldSdcard);
			toolsPartView = (PartView) findViewById(R.id.printViewTools);
			capacityNew = (TextView) findViewById(R.id.textViewCapacity);
			capacityOld = (TextView) findViewById(R.id.textSizeCapacityOldSd);
			oldTableLabel = (TextView) findViewById(R.id.textViewOldPartition);
			newTableLabel = (TextView) findViewById(R.id.textViewNewPartition);
			addPartitionButton = (Button) findViewById(R.id.buttonAddPartition);
			applyButton = (Button) findViewById(R.id.buttonApply);
			removeButton = (Button) findViewById(R.id.buttonRemove);
			partViewLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPartView);
																			
				seekBarPart1 = (SeekBar) findViewById(R.id.seekBarPart1);
				checkFormat1 = (CheckBox) findViewById(R.id.checkBoxFormat1);
				fsPart1Text = (TextView) findViewById(R.id.TextViewFsPart1);
				sizePart1 = (TextView) findViewById(R.id.textViewPart1Size);
				layoutPart1 = (RelativeLayout) findViewById(R.id.relativeLayoutPart1);
				supportedText1 = (TextView) findViewById(R.id.textViewSupported);
				// Part2
							
				seekPart2 = (SeekBar) findViewById(R.id.seekBarPart2);
				checkFormat2 = (CheckBox) findViewById(R.id.checkBoxFormat2);
				fsPart2Text = (TextView) findViewById(R.id.TextViewFsPart2);
				sizePart2 = (TextView) findViewById(R.id.textViewPart2Size);
				layoutPart2 = (RelativeLayout) findViewById(R.id.relativeLayoutPart2);
				supportedText2 = (TextView) findViewById(R.id.textViewSupported2);
						
				// Part3
								
				seekPart3 = (SeekBar) findViewById(R.id.seekBarPart3);
				checkFormat3 = (CheckBox) findViewById(R.id.checkBoxFormat3);
				fsPart3Text = (TextView) findViewById(R.id.TextViewFsPart3);
				sizePart3 = (TextView) findViewById(R.id.textViewPart3Size);
				layoutPart3 = (RelativeLayout) findViewById(R.id.relativeLayoutPart3);
				supportedText3 = (TextView) findViewById(R.id.textViewSupported3);
										
				// Part4
								
				seekPart4 = (SeekBar) findViewById(R.id.seekBarPart4);
				checkFormat4 = (CheckBox) findViewById(R.id.checkBoxFormat4);
				fsPart4Text = (TextView) findViewById(R.id.TextViewFsPart4);
				sizePart4 = (TextView) findViewById(R.id.textViewPart4Size);
				layoutPart4 = (RelativeLayout) findViewById(R.id.relativeLayoutPart4);
				supportedText4 = (TextView) findViewById(R.id.textViewSupported4);
				
				//Tools
				toolsScroll = (ScrollView) findViewById(R.id.scrollViewTools);
				toolsFrame =  (FrameLayout) findViewById(R.id.frameLayoutTools);
				toolsActionLayout = (RelativeLayout) findViewById(R.id.relativeLayoutToolsChooseAction);
				applyToolsButton = (Button) findViewById(R.id.buttonApplyChangesTools);
				toolsPartViewLayout =(RelativeLayout) findViewById(R.id.relativeLayoutPartViewTools);
				sConfigDeviceField =(EditText) findViewById(R.id.editTextConfigDevice);
				devicesSpinner = (MySpinner) findViewById(R.id.devices_spinner);
				sProtectInternalBox = (CheckBox) findViewById(R.id.checkBoxProtectInternalMemory);
				darkRadio = (RadioButton) findViewById(R.id.radioButtonDarkStyle);
				whiteRadio = (RadioButton) findViewById(R.id.radioButtonWhiteStyle);
				toolsDeviceLayout = (LinearLayout) findViewById(R.id.linearLayoutToolsDevice);
				detectedDevicesLayout = (RelativeLayout) findViewById(R.id.relativeLayotDetectedDevices);
				
				protectionLayout = (LinearLayout) findViewById(R.id.linearLayoutInternalProtection);
				styleLayout = (LinearLayout) findViewById(R.id.linearLayoutStyle);
				
				manualLayout = (LinearLayout) findViewById(R.id.linearLayoutManual);
				policyLayout = (LinearLayout) findViewById(R.id.linearLayoutPolicy);					
				saveConfigLayout = (LinearLayout) findViewById(R.id.linearLayoutSaveConfig);
				
				manualButton = (Button) findViewById(R.id.buttonOpenManual);
				
				
				// The radio state follows sThemeName, which applyThemeStyle set before
				// setContentView.
				if (sThemeName.equals("DARK")){
	    			darkRadio.setChecked(true);
	    			whiteRadio.setChecked(false);		    			
	    		}else{
	    			darkRadio.setChecked(false);
	    			whiteRadio.setChecked(true);
	    		}	    		    		
	    		    		
	    		
	    		// getFileNames must return a list that accepts add, because mmcblk1 and usbdisk
	    		// are appended after the names found under AppConfig.deviceNodes.
	    		List<String> list = diskUtils.getFileNames(AppConfig.deviceNodes);
	    		list.add("mmcblk1");
	    		list.add("usbdisk");
	    				    		
	    		ArrayAdapter<String> dataAdapterDarkTheme = null;
	    		// The theme preference defaults to DARK; any other value picks the white spinner
	    		// layouts.
	    		String themeOption = prefs.getString("PREF_STYLE_WELMEVIK", "DARK");
	    		
	    		
	    		if (themeOption.equals("DARK")){
	    			dataAdapterDarkTheme = new ArrayAdapter<String>(this, R.layout.spinner_item_dark, list);
	        		dataAdapterDarkTheme.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
	        	
	    		}else{
	    			dataAdapterDarkTheme = new ArrayAdapter<String>(this, R.layout.spinner_item_white, list);
	        		dataAdapterDarkTheme.setDropDownViewResource(R.layout.spinner_dropdown_item_white);
	    		}
	    		devicesSpinner.setAdapter(dataAdapterDarkTheme);	    			
	    		
	    				
	    		savePrefsButton = (Button) findViewById(R.id.savePreferences);
	    		policyButton = (Button) findViewById(R.id.buttonOpenPolicy);
	    		gdprButton = (Button) findViewById(R.id.buttonOpenGDPRPolicy);
	    		
	    		repairText1 = (TextView) findViewById(R.id.textViewRepair1);
	    		repairText2 = (TextView) findViewById(R.id.textViewRepair2);
	    		repairText3 = (TextView) findViewById(R.id.textViewRepair3);
	    		repairText4 = (TextView) findViewById(R.id.textViewRepair4);
	    		
	    	
	    		selPart1 = (CheckBox) findViewById(R.id.radioButtonSelPart1);
	    		selPart2 = (CheckBox) findViewById(R.id.radioButtonSelPart2);				
	    		selPart3 = (CheckBox) findViewById(R.id.radioButtonSelPart3);
	    		selPart4 = (CheckBox) findViewById(R.id.radioButtonSelPart4);
	    								
	    		repairLayout1 = (RelativeLayout) findViewById(R.id.relativeLayoutRepair1);
	    		repairLayout2 = (RelativeLayout) findViewById(R.id.relativeLayoutRepair2);
	    		repairLayout3 = (RelativeLayout) findViewById(R.id.relativeLayoutRepair3);				
	    		repairLayout4= (RelativeLayout) findViewById(R.id.relativeLayoutRepair4);
	    		
	    		freeMemText = (TextView) findViewById(R.id.textViewFreeMem);
	    		    		
				// actionspinner
				String []  strArray = {
						getString(R.string.MSG_CREATE),
						getString(R.string.MSG_DELETE),
						getString(R.string.MSG_REPAIR),
						getString(R.string.MSG_FORMAT),
						getString(R.string.MSG_TABS_SWAP_PARTITIONS),						
						getString(R.string.MSG_RESIZE),
						getString(R.string.MSG_UPGRADE),
						getString(R.string.MSG_UNMOUNT),
						getString(R.string.MSG_FIXSDCARD),
						};
				
				ArrayAdapter<String> dataAdapterDarkTheme2 = null;
	    		
	    		if (themeOption.equals("DARK")){
	    			dataAdapterDarkTheme2 = new ArrayAdapter<String>
	    			(this, R.layout.spinner_item_dark,strArray);
	    			
	        		dataAdapterDarkTheme2.setDropDownViewResource(R.layout.spinner_dropdown_item_dark);
	        		    			
	        	
	    		}else{
	    			dataAdapterDarkTheme2 = new ArrayAdapter<String>(this, R.layout.spinner_item_white, strArray);
	        		dataAdapterDarkTheme2.setDropDownViewResource(R.layout.spinner_dropdown_item_white);
	    		}
	    		
				// The action spinner's positions 0 to 8 follow strArray's order, create through
				// fix-card, so reordering the array changes what each position means.
				actionSpinner = (Spinner) findViewById(R.id.spinner);
				actionAdapter = dataAdapterDarkTheme2;
								
				
										
				// Apply the adapter to the spinner			
				actionSpinner.setAdapter(actionAdapter);
				

			// Tools progress dialog, titled "Partitioning Sdcard".
			toolsProgress = new ProgressDialog(this, "Partitioning Sdcard");
			
			adLayoutMain = (LinearLayout) findViewById(R.id.adViewMain);
			adLayoutTools = (LinearLayout) findViewById(R.id.adViewTools);
			adLayoutSettings = (LinearLayout) findViewById(R.id.adViewSettings);
			
			
			// Progress dialog for the repair and modify flows, with an empty title and a third
			// argument of true.
			createProgress = new ProgressDialog(this,"",true);	
						
			
		} catch (Exception x) {
		
			ExceptionLogger.logException("MainActivity.initObjectsUI", x);
		}
	}

	/**
	 * Builds every helper and readies the screen. The order matters: diskUtils must exist before
	 * bindViews, bindViews before the listener setups, setupPartitionListeners before
	 * toolsController is used, and initDisk before refreshPartViews. Any exception is logged, and
	 * the steps after it are skipped.
	 */
	public void loadAllConfig() {
		try {

			toolsHandler = new ToolsHandler(this);

			adInitializer = new AdInitializer(this);
			// Ads are initialised before the ad managers are created.
			adInitializer.initAds();
			adManager = new AdManager(this);
			rewardManager = new AdManager2(this);
			progressHandler = new ProgressHandler(this);
			secondaryAdManager = new UnityAdsManager(this);
			exitAdManager = new ExitAdManager(this);

			// Screen facts cached in AppConfig for the rest of the app.
			AppConfig.highDensity = DiskUtils.isHighDensity(this);
			
			// Converts dp to pixels with the display density, truncated by the int cast. At
			// density 2.0, 80 gives 160 and 75 gives 150; at 1.5, 80 gives 120 and 75 gives 112
			// from 112.5.
			float density  = getResources().getDisplayMetrics().density;
			AppConfig.screenDensity = density;
			int padding = 75; 
			int padding2 = 80; 			
			
			AppConfig.size80dp =  (int)(padding2 * density);
			AppConfig.size75dp =  (int)(padding * density);
			
			// Safe before the views are bound, because the tab listener only reads views on a
			// later switch.
			setupTabs();
						
			toolsRunner = new AppDialogs(this);			
			// The scanner must exist before initDisk below reads the table through it.
			partitionScanner = new PartedManager(this);

			deviceDetector = new AssetInstaller(this);
			// Needed by bindViews for the device list.
			diskUtils = new DiskUtils();
			headerFile = new NtfsDiffManager(getFilesDir() + "/"+ "header.dat");
			// Binding comes first; the three listener setups that follow attach handlers to the
			// bound views and create toolsController, toolsHelper and settingsDialogs.
			bindViews();
			setupPartitionListeners();			
			setupToolListeners();
			setupStyleListeners();
			

			// toolsController was just created by setupPartitionListeners.
			toolsController.setupSeekBarListeners();
			toolsController.disableAllPartitions();
			toolsController.registerContextMenus();
						
			// Reads the device table, then refreshPartViews draws it using the capacity that
			// initDisk set.
			initDisk();
									
			refreshPartViews();
			
			this.progressStep = 0;
			// Informational dialogs come after the table has been read.
			showExtendedNotSupported();			
			if (AppConfig.unrecognisedLabel){
				toolsRunner.showInvalidLabelDialog();	
			}
			// The root check runs off the UI thread and reports through rootCheckHandler.
			new RootCheckThread(this, rootCheckHandler)
					.start();
			// Styling comes last because it touches views bound above.
			applyDarkOrWhiteViews();						

		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.loadAllConfig", e);
		}
	}	

	/**
	 * Runs sfdisk with -d on the device. It drops lines containing "#" or "unit" and keeps the
	 * last four lines. When the label is unrecognised, only the flag is set and initDisk is
	 * skipped, so the previous sPartitionTable stays in place.
	 */
	public void reloadPartitionsFull() {
		try {
			// Prepares the environment, with modifyHandler receiving progress from it.
			diskUtils.initEnvironment(this ,modifyHandler);
			
			// The Java literal "\\#" reaches the shell as \#, so grep gets a literal hash instead
			// of the shell reading it as the start of a comment. The output is kept in
			// AppConfig.sfdiskOutput.
			AppConfig.sfdiskOutput = ShellCommand
					.execute(AppConfig.sfdiskPath + " "
							+ AppConfig.devicePath + " -d | " + AppConfig.grepCmd + " -v \\# | "
							+ AppConfig.grepCmd + " -v unit | " + AppConfig.tailCmd + " -4   ");
			PartedManager partedManager = new PartedManager();
										
			// partitionInfo and partedStdout get the same string. initDisk itself reads the table
			// through partitionScanner.
			AppConfig.partitionInfo = AppConfig.partedStdout = partedManager.printPartedStdout();
			Log.d("Welmevik", "Getting informationg from welmevik in reload2"
					+ AppConfig.partitionInfo);
			if (AppConfig.partitionInfo.contains("unrecognised disk label")) {
				AppConfig.unrecognisedLabel = true;
			} else {
				initDisk();				
				}

			// Redraws even when initDisk was skipped, so the views show the table from before.
			refreshPartViews();
			this.addPartitionButton.setEnabled(true);
			

			// performClick on a checked CheckBox unchecks it and runs its listener,
			// toolsHelper.onRadioClick, so every selection is cleared after a reload.
			if (this.selPart1.isChecked()) {
				this.selPart1.performClick();				
			}
			if (this.selPart2.isChecked()) {
				this.selPart2.performClick();
			}
			if (this.selPart3.isChecked()) {
				this.selPart3.performClick();
			}
			if (this.selPart4.isChecked()) {
				this.selPart4.performClick();
			}
			
		} catch (Exception ex) {
			ExceptionLogger.logException("MainActivity.reload2", ex);
		}
	}
	
	/**
	 * Same shell read as reloadPartitionsFull, but it always runs initDisk, even for an
	 * unrecognised label, and it resets the four seek bars instead of clearing the selection
	 * boxes.
	 */
	public void reloadPartitionsQuick() {
		try {
			diskUtils.initEnvironment(this, modifyHandler);
			AppConfig.sfdiskOutput = ShellCommand
					.execute(AppConfig.sfdiskPath + " "
							+ AppConfig.devicePath + " -d | " + AppConfig.grepCmd + " -v \\# | "
							+ AppConfig.grepCmd + " -v unit | " + AppConfig.tailCmd + " -4   ");
			PartedManager partedManager = new PartedManager();
			Log.d("Welmevik", "Getting informationg from welmevik in reload3");
			// The parted text is refreshed before initDisk rebuilds the tables.
			AppConfig.partitionInfo = AppConfig.partedStdout = partedManager.printPartedStdout();

			initDisk();

			refreshPartViews();

			// Zero progress puts every slider back at its start after the tables are rebuilt.
			seekBarPart1.setProgress(0);
			seekPart2.setProgress(0);
			seekPart3.setProgress(0);
			seekPart4.setProgress(0);
		} catch (Exception ex) {
			ExceptionLogger.logException("MainActivity.reload2", ex);
		}
	}
	
	/**
	 * Creates toolsController and connects the create tab's controls to it; must run after
	 * bindViews.
	 */
	public void setupPartitionListeners() {
	    toolsController = new PartitionController(this);

	    // Add, apply and remove call addPartition, showWarningDialog and removePartition.
	    addPartitionButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.addPartition();
	        }
	    });

	    applyButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.showWarningDialog();
	        }
	    });

	    removeButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.removePartition();
	        }
	    });

	    // All four filesystem labels call showFileSystemMenu with their own view.
	    fsPart1Text.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.showFileSystemMenu(v);
	        }
	    });

	    fsPart2Text.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.showFileSystemMenu(v);
	        }
	    });

	    fsPart3Text.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.showFileSystemMenu(v);
	        }
		});

	    fsPart4Text.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.showFileSystemMenu(v);
	        }
	    });

	    // All four size labels call handleTextSizeClick with their own view.
	    sizePart1.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.handleTextSizeClick(v);
	        }
	    });

	    sizePart2.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.handleTextSizeClick(v);
	        }
	    });

	    sizePart3.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.handleTextSizeClick(v);
	        }
	    });

	    sizePart4.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.handleTextSizeClick(v);
	        }
	    });

	    // Each format box recomputes the partition flags through the controller.
	    checkFormat1.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.updatePartitionFlags();
	        }
	    });

	    checkFormat2.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.updatePartitionFlags();
	        }
	    });

	    checkFormat3.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.updatePartitionFlags();
	        }
	    });

	    checkFormat4.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsController.updatePartitionFlags();
	        }
	    });
	}
	
	/**
	 * Creates settingsDialogs and connects the settings tab controls to it; must run after
	 * bindViews.
	 */
	public void setupStyleListeners() {
		// Built here, so every listener below shares one dialogs instance.
		settingsDialogs= new MainDialogs(this);
	    // Listener: internal memory protection checkbox
	    sProtectInternalBox.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	settingsDialogs.showDisableProtectionWarning();
	        }
	    });

	    // Listener: white theme
	    whiteRadio.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Both theme radios go through a restart, because the theme is applied by setTheme
	        	// before setContentView in onCreate and does not change on a running activity.
	        	settingsDialogs.showProgressAndRestart();
	        }
	    });

	    // Listener: dark theme
	    darkRadio.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	settingsDialogs.showProgressAndRestart();
	        }
	    });

	    // Listener: manual button
	    manualButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	settingsDialogs.showManual();
	        }
	    });

	    // Listener: policy button
	    policyButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	settingsDialogs.showPrivacyPolicy();
	        }
	    });

	    // Listener: GDPR policy button
	    gdprButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	settingsDialogs.showConsentForm();
	        }
	    });

	    // Listener: Save preferences
	    savePrefsButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	settingsDialogs.showSavePreferencesDialog();
	        }
	    });
	}

	

	public void setupToolListeners() {
	    // Creates toolsHelper; the selection boxes pass themselves to onRadioClick.
	    toolsHelper = new PartitionActions(this);

	    // Partition selection boxes
	    selPart1.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsHelper.onRadioClick(v);
	        }
	    });

	    selPart2.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsHelper.onRadioClick(v);
	        }
	    });

	    selPart3.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsHelper.onRadioClick(v);
	        }
	    });

	    selPart4.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsHelper.onRadioClick(v);
	        }
	    });

	    // Layouts: clickable areas for selection
	    repairLayout1.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// A tap anywhere on a repair row acts like a tap on its selection box; the box,
	        	// not the row, is passed along.
	        	toolsHelper.onRadioClick(selPart1);
	        }
	    });

	    repairLayout2.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsHelper.onRadioClick(selPart2);
	        }
	    });

	    repairLayout3.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsHelper.onRadioClick(selPart3);
	        }
	    });

	    repairLayout4.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	toolsHelper.onRadioClick(selPart4);
	        }
	    });

	    // Button: run selected action
	    applyToolsButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Runs the action chosen in the action spinner.
	        	toolsHelper.runSelectedAction();
	        }
	    });
	}

	
	/**
	 * Restyles bound views for the saved theme and sets sThemeName. DARK only sets backgrounds on
	 * the create area and its three buttons; WHITE restyles most containers and buttons and sets
	 * the grey text colour #646d77. Must run after bindViews.
	 */
	public void applyDarkOrWhiteViews(){
		// A local prefs that hides the field, read from the same default preferences.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		String themeOption = prefs.getString("PREF_STYLE_WELMEVIK", "DARK");
		if (themeOption.equals("DARK")){
			sThemeName = "DARK";
			linearCreate.setBackgroundDrawable(MainActivity.this.getResources().getDrawable(R.drawable.partition_background));
			partViewLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.border_part1));
			addPartitionButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector));
			applyButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector));
			removeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector));
			
	}else{
		
		// White mode clears some backgrounds by setting null drawables, so the view shows through.
		sThemeName = "WHITE";
		buttonFrame.setBackgroundDrawable(null);
		addPartitionButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector_white));
		applyButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector_white));
		removeButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector_white));
		
		// Same grey text for every restyled button.
		addPartitionButton.setTextColor(Color.parseColor("#646d77"));
		applyButton.setTextColor(Color.parseColor("#646d77"));
		removeButton.setTextColor(Color.parseColor("#646d77"));
		 
		linearCreate.setBackgroundDrawable(null);
		partViewLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_emerald));
		layoutPart1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
		layoutPart2.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
		layoutPart3.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
		layoutPart4.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
			
		toolsScroll.setBackgroundDrawable(null);
		applyToolsButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector_white));
		applyToolsButton.setTextColor(Color.parseColor("#646d77"));
		repairLayout1.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
		repairLayout2.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
		repairLayout3.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));				
		repairLayout4.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
		toolsActionLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_emerald));
		toolsPartViewLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_emerald));
		toolsDeviceLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
		detectedDevicesLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
		
		protectionLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
		styleLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));		
		
		manualLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
		policyLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
		saveConfigLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_white));
		
		manualButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector_white));
		policyButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector_white));
		savePrefsButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.selector_white));		
		manualButton.setTextColor(Color.parseColor("#646d77"));
		savePrefsButton.setTextColor(Color.parseColor("#646d77"));
		policyButton.setTextColor(Color.parseColor("#646d77"));
		
		
	}
		
		
	}
	
	/**
	 * Sets sThemeName and the window theme from the saved preference. onCreate calls it before
	 * setContentView, which is when setTheme still takes effect.
	 */
	public void applyThemeStyle(){
		String themeOption = prefs.getString("PREF_STYLE_WELMEVIK", "DARK");
		if (themeOption.equals("DARK")){
			sThemeName = "DARK";
			// When DiskUtils.alwaysTrue() returns true, the fullscreen Holo themes are used;
			// otherwise the plain ones.
			if (DiskUtils.alwaysTrue()){
				setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);			
			}else{
			
			setTheme(android.R.style.Theme_Black);
			}
					
			}else{
				sThemeName = "WHITE";
				if (DiskUtils.alwaysTrue()){
					setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);	
				}else{
			
				setTheme(android.R.style.Theme_Light);
				}
			}
		
		
	}
	
	
	/**
	 * Does not call super, so the back key never closes the activity directly. It shows the exit
	 * ad first, then a confirmation dialog.
	 */
	public void onBackPressed() {		
		exitAdManager.showExitAd();
		AlertDialog.Builder builder = null;
		builder = new android.app.AlertDialog.Builder(this);
		if (DiskUtils.alwaysTrue()){
			builder = DiskUtils.createDialogBuilder(MainActivity.this);
		}
		builder.setTitle("Exit");
		builder.setMessage(getString(R.string.MSG_ASK_EXIT));
		builder.setPositiveButton(getString(R.string.MSG_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// finish() followed by System.exit(0) also ends the process; Cancel only
						// closes the dialog.
						finish();
						System.exit(0);						
					}
				});
		builder.setNegativeButton(self.getString(R.string.MSG_CANCEL),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					
					}
				});	
					
		final AlertDialog alert = builder.create();
		alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		alert.setOnShowListener(new android.content.DialogInterface.OnShowListener() {

			public void onShow(DialogInterface arg0) {
				Window window = ((AlertDialog) arg0).getWindow();
				if (sThemeName.equals("WHITE")){	
					window.setBackgroundDrawableResource(R.drawable.dialogstylelight);
				}else{
					window.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			}
		});
			alert.show();
		}
	
	/**
	 * Runs for configuration changes the activity handles itself instead of being recreated. It
	 * redraws the views, resizes the repair text and recomputes the new entries' percentages from
	 * their size labels.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		refreshPartViews();
		applyTextSizes();
		try{
		// For example, "512 MB" becomes "512 mb", then "512", then 512. A label that is not a
		// number after stripping throws, and the catch skips all four updates and the seek bar
		// recalculation.
		Integer sSizePart1 = Integer.valueOf(sizePart1.getText().toString().toLowerCase().replaceAll("mb", "").trim());
		Integer sSizePart2 = Integer.valueOf(sizePart2.getText().toString().toLowerCase().replaceAll("mb", "").trim());
		Integer sSizePart3 = Integer.valueOf(sizePart3.getText().toString().toLowerCase().replaceAll("mb", "").trim());
		Integer sSizePart4 = Integer.valueOf(sizePart4.getText().toString().toLowerCase().replaceAll("mb", "").trim());

		// Percentages use the current usable width, which changes on rotation.
		newPart1.setPercentage(diskUtils.getPercentage(sSizePart1, diskCapacity, DiskUtils.getUsableWidth(this)));
		newPart2.setPercentage(diskUtils.getPercentage(sSizePart2, diskCapacity, DiskUtils.getUsableWidth(this)));
		newPart3.setPercentage(diskUtils.getPercentage(sSizePart3, diskCapacity, DiskUtils.getUsableWidth(this)));
		newPart4.setPercentage(diskUtils.getPercentage(sSizePart4, diskCapacity, DiskUtils.getUsableWidth(this)));		
		toolsController.calculateSeekBars();
		}catch(Exception e){
			Log.d("Welmevik","Exception: " + e);
		}
		
	}

	
	/**
	 * The item id picks the filesystem and the group id picks slot 1 to 4, as set in
	 * onCreateContextMenu. Each branch sets the support label and filesystem text, the entry's id
	 * and name, checks and enables the format box, updates the flags and colours the label green
	 * #ff669900. Returns true unless an exception is logged, which returns false.
	 */
	public boolean onContextItemSelected(MenuItem item) {

		try {

			int flagfstype = item.getItemId();
			int partNum = item.getGroupId();

			if (!getString(R.string.app_name).equals("WelmeVik")){
	    		finish();
	    	}
			
			// ext2, ext3, ext4, ntfs, exfat, f2fs and hfs+ then ask fsSupportChecker and switch
			// the label to red "Not phone support" when it says no; fat32 and fat16 skip that
			// check.
			switch (item.getItemId()) {
			case 0:// Fat32
				switch (item.getGroupId()) {
				case 1:
					this.supportedText1.setText("Phone support");
					this.fsPart1Text.setText("fat32");
					// The id is parsed from hex: "c" gives 12. The same way, "83" gives 131, "82"
					// gives 130, "e" gives 14 and "af" gives 175. The other branches use the
					// literals 9999, 1000, 7, 8 and 1001.
					int fat32int1 = Integer.parseInt("c", 16);
					this.newPart1.setFsId(fat32int1);
					this.newPart1.setFsName(partitionScanner.getFsName(fat32int1));
					this.checkFormat1.setChecked(true);
					this.checkFormat1.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText1.setTextColor(Color.parseColor("#ff669900"));
					
									
					break;
				case 2:
					this.supportedText2.setText("Phone support");
					this.fsPart2Text.setText("fat32");
					int fat32int2 = Integer.parseInt("c", 16);
					this.newPart2.setFsId(fat32int2);
					this.newPart2.setFsName(partitionScanner.getFsName(fat32int2));
					this.checkFormat2.setChecked(true);
					this.checkFormat2.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText2.setTextColor(Color.parseColor("#ff669900"));
					
									
					break;
				case 3:
					this.supportedText3.setText("Phone support");
					this.fsPart3Text.setText("fat32");
					int fat32int3 = Integer.parseInt("c", 16);
					this.newPart3.setFsId(fat32int3);
					this.newPart3.setFsName(partitionScanner.getFsName(fat32int3));
					this.checkFormat3.setChecked(true);
					this.checkFormat3.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText3.setTextColor(Color.parseColor("#ff669900"));
					
					break;
				case 4:
					this.supportedText4.setText("Phone support");
					this.fsPart4Text.setText("fat32");
					int fat32int4 = Integer.parseInt("c", 16);
					this.newPart4.setFsId(fat32int4);
					this.newPart4.setFsName(partitionScanner.getFsName(fat32int4));
					this.checkFormat4.setChecked(true);
					this.checkFormat4.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText4.setTextColor(Color.parseColor("#ff669900"));
					
					break;
				}

				break;

			case 1:// Ext2
				switch (item.getGroupId()) {
				case 1:
					this.supportedText1.setText("Phone support");
					this.fsPart1Text.setText("ext2");
					int ext2Int1 = Integer.parseInt("83", 16);
					this.newPart1.setFsId(ext2Int1);
					this.newPart1.setFsName(partitionScanner.getFsName(ext2Int1));
					this.checkFormat1.setChecked(true);
					this.checkFormat1.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText1.setTextColor(Color.parseColor("#ff669900"));
					// fsSupportChecker is created in onCreate after loadAllConfig, so it exists by
					// the time the user opens a menu.
					if (!fsSupportChecker.isFsSupported("ext2")) {
						supportedText1.setTextColor(Color.RED);
						supportedText1.setText("Not phone support");
					}
					
					break;

				case 2:
					this.supportedText2.setText("Phone support");
					this.fsPart2Text.setText("ext2");
					int ext2Int2 = Integer.parseInt("83", 16);
					this.newPart2.setFsId(ext2Int2);
					this.newPart2.setFsName(partitionScanner.getFsName(ext2Int2));
					this.checkFormat2.setChecked(true);
					this.checkFormat2.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText2.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ext2")) {
						supportedText2.setTextColor(Color.RED);
						supportedText2.setText("Not phone support");
					}
					
					break;

				case 3:
					this.supportedText3.setText("Phone support");
					this.fsPart3Text.setText("ext2");

					int ext2Int3 = Integer.parseInt("83", 16);
					this.newPart3.setFsId(ext2Int3);
					this.newPart3.setFsName(partitionScanner.getFsName(ext2Int3));
					this.checkFormat3.setChecked(true);
					this.checkFormat3.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText3.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ext2")) {
						supportedText3.setTextColor(Color.RED);
						supportedText3.setText("Not phone support");
					}
					
					break;
				case 4:
					this.supportedText4.setText("Phone support");
					this.fsPart4Text.setText("ext2");

					int ext2Int4 = Integer.parseInt("83", 16);
					this.newPart4.setFsId(ext2Int4);
					this.newPart4.setFsName(partitionScanner.getFsName(ext2Int4));
					this.checkFormat4.setChecked(true);
					this.checkFormat4.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText4.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ext2")) {
						supportedText4.setTextColor(Color.RED);
						supportedText4.setText("Not phone support");
					}
					
					break;
				}

				break;

			// The swap branches set no colour, so the label keeps whatever colour an earlier pick
			// left.
			case 2:// Swap

				switch (item.getGroupId()) {
				case 1:
					this.supportedText1.setText("Phone support");
					this.fsPart1Text.setText("swap");
					int swapInt = Integer.parseInt("82", 16);
					this.newPart1.setFsId(swapInt);
					this.newPart1.setFsName(partitionScanner.getFsName(swapInt));
					this.checkFormat1.setChecked(true);
					this.checkFormat1.setEnabled(true);
					toolsController.updatePartitionFlags();
					
							
					break;
				case 2:
					this.supportedText2.setText("Phone support");
					this.fsPart2Text.setText("swap");
					int swapInt2 = Integer.parseInt("82", 16);
					this.newPart2.setFsId(swapInt2);
					this.newPart2.setFsName(partitionScanner.getFsName(swapInt2));
					this.checkFormat2.setChecked(true);
					this.checkFormat2.setEnabled(true);
					toolsController.updatePartitionFlags();
					
							
					break;
				case 3:
					this.supportedText3.setText("Phone support");
					this.fsPart3Text.setText("swap");
					int swapInt3 = Integer.parseInt("82", 16);
					this.newPart3.setFsId(swapInt3);
					this.newPart3.setFsName(partitionScanner.getFsName(swapInt3));
					this.checkFormat3.setChecked(true);
					this.checkFormat3.setEnabled(true);
					toolsController.updatePartitionFlags();
					
					break;
				case 4:
					this.supportedText4.setText("Phone support");
					this.fsPart4Text.setText("swap");
					int swapInt4 = Integer.parseInt("82", 16);
					this.newPart4.setFsId(swapInt4);
					this.newPart4.setFsName(partitionScanner.getFsName(swapInt4));
					this.checkFormat4.setChecked(true);
					this.checkFormat4.setEnabled(true);
					toolsController.updatePartitionFlags();
					
							
					break;
				}

				break;
			case 3:// EXT3
				switch (item.getGroupId()) {
				case 1:
					this.supportedText1.setText("Phone support");
					this.fsPart1Text.setText("ext3");
					int ext3Int = 9999;
					this.newPart1.setFsId(ext3Int);
					this.newPart1.setFsName(partitionScanner.getFsName(ext3Int));
					this.checkFormat1.setChecked(true);
					this.checkFormat1.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText1.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ext3")) {
						supportedText1.setTextColor(Color.RED);
						supportedText1.setText("Not phone support");
					}
					
					break;

				case 2:
					this.supportedText2.setText("Phone support");
					this.fsPart2Text.setText("ext3");
					int ext3Int2 = 9999;
					this.newPart2.setFsId(ext3Int2);
					this.newPart2.setFsName(partitionScanner.getFsName(ext3Int2));
					this.checkFormat2.setChecked(true);
					this.checkFormat2.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText2.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ext3")) {
						supportedText2.setTextColor(Color.RED);
						supportedText2.setText("Not phone support");
					}
					
					break;

				case 3:
					this.supportedText3.setText("Phone support");
					this.fsPart3Text.setText("ext3");

					int ext3Int3 = 9999;
					this.newPart3.setFsId(ext3Int3);
					this.newPart3.setFsName(partitionScanner.getFsName(ext3Int3));
					this.checkFormat3.setChecked(true);
					this.checkFormat3.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText3.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ext3")) {
						supportedText3.setTextColor(Color.RED);
						supportedText3.setText("Not phone support");
					}
					
					break;
				case 4:
					this.supportedText4.setText("Phone support");
					this.fsPart4Text.setText("ext3");

					int ext3Int4 = 9999;
					this.newPart4.setFsId(ext3Int4);
					this.newPart4.setFsName(partitionScanner.getFsName(ext3Int4));
					this.checkFormat4.setChecked(true);
					this.checkFormat4.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText4.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ext3")) {
						supportedText4.setTextColor(Color.RED);
						supportedText4.setText("Not phone support");
					}
					
					break;
				}

				break;
			case 4:// FAT16
				switch (item.getGroupId()) {
				case 1:
					this.supportedText1.setText("Phone support");
					this.fsPart1Text.setText("fat16");
					int fat16int1 = Integer.parseInt("e", 16);
					this.newPart1.setFsId(fat16int1);
					this.newPart1.setFsName(partitionScanner.getFsName(fat16int1));
					this.checkFormat1.setChecked(true);
					this.checkFormat1.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText1.setTextColor(Color.parseColor("#ff669900"));
					
									
					break;
				case 2:
					this.supportedText2.setText("Phone support");
					this.fsPart2Text.setText("fat16");
					int fat16int2 = Integer.parseInt("e", 16);
					this.newPart2.setFsId(fat16int2);
					this.newPart2.setFsName(partitionScanner.getFsName(fat16int2));
					this.checkFormat2.setChecked(true);
					this.checkFormat2.setEnabled(true);
					supportedText2.setTextColor(Color.parseColor("#ff669900"));
					
									
					break;
				case 3:
					this.supportedText3.setText("Phone support");
					this.fsPart3Text.setText("fat16");
					int fat16int3 = Integer.parseInt("e", 16);
					this.newPart3.setFsId(fat16int3);
					this.newPart3.setFsName(partitionScanner.getFsName(fat16int3));
					this.checkFormat3.setChecked(true);
					this.checkFormat3.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText3.setTextColor(Color.parseColor("#ff669900"));
					
					break;
				case 4:
					this.supportedText4.setText("Phone support");
					this.fsPart4Text.setText("fat16");
					int fat16int4 = Integer.parseInt("e", 16);
					this.newPart4.setFsId(fat16int4);
					this.newPart4.setFsName(partitionScanner.getFsName(fat16int4));
					this.checkFormat4.setChecked(true);
					this.checkFormat4.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText4.setTextColor(Color.parseColor("#ff669900"));
					
					break;
				}

				break;

			case 5: // ext4

				switch (item.getGroupId()) {
				case 1:
					this.supportedText1.setText("Phone support");
					this.fsPart1Text.setText("ext4");
					int ext4Int = 1000;
					this.newPart1.setFsId(ext4Int);
					this.newPart1.setFsName(partitionScanner.getFsName(ext4Int));
					this.checkFormat1.setChecked(true);
					this.checkFormat1.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText1.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ext4")) {
						supportedText1.setTextColor(Color.RED);
						supportedText1.setText("Not phone support");
					}
					
					break;

				case 2:
					this.supportedText2.setText("Phone support");
					this.fsPart2Text.setText("ext4");
					int ext4Int2 = 1000;
					this.newPart2.setFsId(ext4Int2);
					this.newPart2.setFsName(partitionScanner.getFsName(ext4Int2));
					this.checkFormat2.setChecked(true);
					this.checkFormat2.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText2.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ext4")) {
						supportedText2.setTextColor(Color.RED);
						supportedText2.setText("Not phone support");
					}
					
					break;

				case 3:
					this.supportedText3.setText("Phone support");
					this.fsPart3Text.setText("ext4");
					int ext4Int3 = 1000;
					this.newPart3.setFsId(ext4Int3);
					this.newPart3.setFsName(partitionScanner.getFsName(ext4Int3));
					this.checkFormat3.setChecked(true);
					this.checkFormat3.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText3.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ext4")) {
						supportedText3.setTextColor(Color.RED);
						supportedText3.setText("Not phone support");
					}
					
					break;
				case 4:
					this.supportedText4.setText("Phone support");
					this.fsPart4Text.setText("ext4");
					int ext4Int4 = 1000;
					this.newPart4.setFsId(ext4Int4);
					this.newPart4.setFsName(partitionScanner.getFsName(ext4Int4));
					this.checkFormat4.setChecked(true);
					this.checkFormat4.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText4.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ext4")) {
						supportedText4.setTextColor(Color.RED);
						supportedText4.setText("Not phone support");
					}
					
					break;
				}

				break;
			case 6:// NTFS
				switch (item.getGroupId()) {
				case 1:
					this.supportedText1.setText("Phone support");
					this.fsPart1Text.setText("ntfs");
					int ntfsInt = 7;
					this.newPart1.setFsId(ntfsInt);
					this.newPart1.setFsName(partitionScanner.getFsName(ntfsInt));
					this.checkFormat1.setChecked(true);
					this.checkFormat1.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText1.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ntfs")) {
						supportedText1.setTextColor(Color.RED);
						supportedText1.setText("Not phone support");
					}
					
					break;

				case 2:
					this.supportedText2.setText("Phone support");
					this.fsPart2Text.setText("ntfs");
					int ntfsInt2 = 7;
					this.newPart2.setFsId(ntfsInt2);
					this.newPart2.setFsName(partitionScanner.getFsName(ntfsInt2));
					this.checkFormat2.setChecked(true);
					this.checkFormat2.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText2.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ntfs")) {
						supportedText2.setTextColor(Color.RED);
						supportedText2.setText("Not phone support");
					}
					
					break;

				case 3:
					this.supportedText3.setText("Phone support");
					this.fsPart3Text.setText("ntfs");
					int ntfsInt3 = 7;
					this.newPart3.setFsId(ntfsInt3);
					this.newPart3.setFsName(partitionScanner.getFsName(ntfsInt3));
					this.checkFormat3.setChecked(true);
					this.checkFormat3.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText3.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ntfs")) {
						supportedText3.setTextColor(Color.RED);
						supportedText3.setText("Not phone support");
					}
					
					break;
				case 4:
					this.supportedText4.setText("Phone support");
					this.fsPart4Text.setText("ntfs");
					int ntfsInt4 = 7;
					this.newPart4.setFsId(ntfsInt4);
					this.newPart4.setFsName(partitionScanner.getFsName(ntfsInt4));
					this.checkFormat4.setChecked(true);
					this.checkFormat4.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText4.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("ntfs")) {
						supportedText4.setTextColor(Color.RED);
						supportedText4.setText("Not phone support");
					}
					
					break;
				}

				break;
			case 7:// ExFAT
				switch (item.getGroupId()) {
				case 1:
					this.supportedText1.setText("Phone support");
					this.fsPart1Text.setText("exfat");
					int exfatInt = 8;
					this.newPart1.setFsId(exfatInt);
					this.newPart1.setFsName(partitionScanner.getFsName(exfatInt));
					this.checkFormat1.setChecked(true);
					this.checkFormat1.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText1.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("exfat")) {
						supportedText1.setTextColor(Color.RED);
						supportedText1.setText("Not phone support");
					}
					
					break;

				case 2:
					this.supportedText2.setText("Phone support");
					this.fsPart2Text.setText("exfat");
					int exfatInt2 = 8;
					this.newPart2.setFsId(exfatInt2);
					this.newPart2.setFsName(partitionScanner.getFsName(exfatInt2));
					this.checkFormat2.setChecked(true);
					this.checkFormat2.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText2.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("exfat")) {
						supportedText2.setTextColor(Color.RED);
						supportedText2.setText("Not phone support");
					}
					
					break;

				case 3:
					this.supportedText3.setText("Phone support");
					this.fsPart3Text.setText("exfat");
					int exfatInt3 = 8;
					this.newPart3.setFsId(exfatInt3);
					this.newPart3.setFsName(partitionScanner.getFsName(exfatInt3));
					this.checkFormat3.setChecked(true);
					this.checkFormat3.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText3.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("exfat")) {
						supportedText3.setTextColor(Color.RED);
						supportedText3.setText("Not phone support");
					}
					
					break;
				case 4:
					this.supportedText4.setText("Phone support");
					this.fsPart4Text.setText("exfat");
					int exfatInt4 = 8;
					this.newPart4.setFsId(exfatInt4);
					this.newPart4.setFsName(partitionScanner.getFsName(exfatInt4));
					this.checkFormat4.setChecked(true);
					this.checkFormat4.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText4.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("exfat")) {
						supportedText4.setTextColor(Color.RED);
						supportedText4.setText("Not phone support");
					}
					
					break;
				}

				break;
				
			case 8:// F2FS
				switch (item.getGroupId()) {
				case 1:
					this.supportedText1.setText("Phone support");
					this.fsPart1Text.setText("f2fs");
					int f2fsInt = 1001;
					this.newPart1.setFsId(f2fsInt);
					this.newPart1.setFsName(partitionScanner.getFsName(f2fsInt));
					this.checkFormat1.setChecked(true);
					this.checkFormat1.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText1.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("f2fs")) {
						supportedText1.setTextColor(Color.RED);
						supportedText1.setText("Not phone support");
					}
					
					break;

				case 2:
					this.supportedText2.setText("Phone support");
					this.fsPart2Text.setText("f2fs");
					int f2fsInt2 = 1001;
					this.newPart2.setFsId(f2fsInt2);
					this.newPart2.setFsName(partitionScanner.getFsName(f2fsInt2));
					this.checkFormat2.setChecked(true);
					this.checkFormat2.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText2.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("f2fs")) {
						supportedText2.setTextColor(Color.RED);
						supportedText2.setText("Not phone support");
					}
					
					break;

				case 3:
					this.supportedText3.setText("Phone support");
					this.fsPart3Text.setText("f2fs");
					int f2fsInt3 = 1001;
					this.newPart3.setFsId(f2fsInt3);
					this.newPart3.setFsName(partitionScanner.getFsName(f2fsInt3));
					this.checkFormat3.setChecked(true);
					this.checkFormat3.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText3.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("f2fs")) {
						supportedText3.setTextColor(Color.RED);
						supportedText3.setText("Not phone support");
					}
					
					break;
				case 4:
					this.supportedText4.setText("Phone support");
					this.fsPart4Text.setText("f2fs");
					int f2fsInt4 = 1001;
					this.newPart4.setFsId(f2fsInt4);
					this.newPart4.setFsName(partitionScanner.getFsName(f2fsInt4));
					this.checkFormat4.setChecked(true);
					this.checkFormat4.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText4.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("f2fs")) {
						supportedText4.setTextColor(Color.RED);
						supportedText4.setText("Not phone support");
					}
					
					break;
				}

				break;
				
			case 9:// HFS+
				switch (item.getGroupId()) {
				case 1:
					this.supportedText1.setText("Phone support");
					this.fsPart1Text.setText("hfs+");
					int hfsInt = Integer.parseInt("af", 16);
					this.newPart1.setFsId(hfsInt);
					this.newPart1.setFsName(partitionScanner.getFsName(hfsInt));
					this.checkFormat1.setChecked(true);
					this.checkFormat1.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText1.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("hfs+")) {
						supportedText1.setTextColor(Color.RED);
						supportedText1.setText("Not phone support");
					}
					
					break;

				case 2:
					this.supportedText2.setText("Phone support");
					this.fsPart2Text.setText("hfs+");
					int hfsInt2 = Integer.parseInt("af", 16);
					this.newPart2.setFsId(hfsInt2);
					this.newPart2.setFsName(partitionScanner.getFsName(hfsInt2));
					this.checkFormat2.setChecked(true);
					this.checkFormat2.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText2.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("hfs+")) {
						supportedText2.setTextColor(Color.RED);
						supportedText2.setText("Not phone support");
					}
					
					break;

				case 3:
					this.supportedText3.setText("Phone support");
					this.fsPart3Text.setText("hfs+");

					int hfsInt3 = Integer.parseInt("af", 16);
					this.newPart3.setFsId(hfsInt3);
					this.newPart3.setFsName(partitionScanner.getFsName(hfsInt3));
					this.checkFormat3.setChecked(true);
					this.checkFormat3.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText3.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("hfs+")) {
						supportedText3.setTextColor(Color.RED);
						supportedText3.setText("Not phone support");
					}
					
					break;
				case 4:
					this.supportedText4.setText("Phone support");
					this.fsPart4Text.setText("hfs+");
					int hfsInt4 = Integer.parseInt("af", 16);
					this.newPart4.setFsId(hfsInt4);
					this.newPart4.setFsName(partitionScanner.getFsName(hfsInt4));
					this.checkFormat4.setChecked(true);
					this.checkFormat4.setEnabled(true);
					toolsController.updatePartitionFlags();
					supportedText4.setTextColor(Color.parseColor("#ff669900"));
					if (!fsSupportChecker.isFsSupported("hfs+")) {
						supportedText4.setTextColor(Color.RED);
						supportedText4.setText("Not phone support");
					}
					
					break;
				}

				break;

			}

			// Every pick recalculates the seek bars. An unknown item or group id changes nothing
			// else but still returns true.
			toolsController.calculateSeekBars();

			return true;
		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.onContextItemSelected", e);

		}
		return false;
	}
	
	/**
	 * Start-up order: preferences, window flag, theme, layout, loadAllConfig, rate prompt,
	 * environment check, support checker, consent dialog. Any exception is logged and the later
	 * steps are skipped.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
		this.initialFocusDone=false;
		// Preferences are loaded before super.onCreate, because applyThemeStyle reads them.
		prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);		
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The theme must be set before setContentView for its styles to apply to the inflated
		// views.
		applyThemeStyle();
		setContentView(R.layout.main);
		// Everything after the layout depends on the views it creates.
		loadAllConfig();		
		RateDialog rate = new RateDialog(this, true);
		if (!rate.isAlreadyRated()) {
			rate.showRateDialog();
		}
		// If AppConfig.envReady is false after setup, the process exits with status -1.
		if (!AppConfig.envReady) {
			System.exit(-1);
		}

		// Created last, so it is ready for the filesystem menu.
		fsSupportChecker = new DiskChecker();
		ConsentManager consentManager = new ConsentManager(this);
		consentManager.showConsentDialog();
		
		}catch(Exception e){ExceptionLogger.logException("MainActivity.onCreate", e);}
	}
	
	/**
	 * Fills the filesystem menu for the four filesystem labels. The group id is the slot 1 to 4
	 * and the item id is the code that onContextItemSelected switches on. Every order is 0, so
	 * items appear in the order added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
			super.onCreateContextMenu(menu, v, menuInfo);
			android.view.MenuInflater inflater = getMenuInflater();
			
			// Views other than the four labels get an empty menu.
			switch (v.getId()) {
			case R.id.TextViewFsPart1:
				menu.add(1, 0, 0, "fat32");
				menu.add(1, 4, 0, "fat16");
				menu.add(1, 1, 0, "ext2");
				menu.add(1, 3, 0, "ext3");
				menu.add(1, 5, 0, "ext4");
				menu.add(1, 2, 0, "swap");
				menu.add(1, 6, 0, "ntfs");
				menu.add(1, 7, 0, "exfat");
				menu.add(1, 8, 0, "f2fs");
				menu.add(1, 9, 0, "hfs+");
				
				

				break;
			case R.id.TextViewFsPart2:
				menu.add(2, 0, 0, "fat32");
				menu.add(2, 4, 0, "fat16");
				menu.add(2, 1, 0, "ext2");
				menu.add(2, 3, 0, "ext3");
				menu.add(2, 5, 0, "ext4");
				menu.add(2, 2, 0, "swap");
				menu.add(2, 6, 0, "ntfs");
				menu.add(2, 7, 0, "exfat");
				menu.add(2, 8, 0, "f2fs");
				menu.add(2, 9, 0, "hfs+");
				
				break;

			case R.id.TextViewFsPart3:
				menu.add(3, 0, 0, "fat32");
				menu.add(3, 4, 0, "fat16");
				menu.add(3, 1, 0, "ext2");
				menu.add(3, 3, 0, "ext3");
				menu.add(3, 5, 0, "ext4");
				menu.add(3, 2, 0, "swap");
				menu.add(3, 6, 0, "ntfs");
				menu.add(3, 7, 0, "exfat");
				menu.add(3, 8, 0, "f2fs");
				menu.add(3, 9, 0, "hfs+");
				

				break;

			case R.id.TextViewFsPart4:
				menu.add(4, 0, 0, "fat32");
				menu.add(4, 4, 0, "fat16");
				menu.add(4, 1, 0, "ext2");
				menu.add(4, 3, 0, "ext3");
				menu.add(4, 5, 0, "ext4");
				menu.add(4, 2, 0, "swap");
				menu.add(4, 6, 0, "ntfs");
				menu.add(4, 7, 0, "exfat");
				menu.add(4, 8, 0, "f2fs");
				menu.add(4, 9, 0, "hfs+");
				
				break;

			}
		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.onCreateContextMenu", e);
		}

	}
	
	
	boolean resumed = true;

	@Override
	public void onResume() {

		// A missing or placeholder device path is replaced by detection on every resume.
		if (AppConfig.devicePath == null || AppConfig.devicePath.equals("")
				|| AppConfig.devicePath.equals("/dev/block/null")) {
			AppConfig.devicePath = deviceDetector.detectDevice(false);
		}
		
				
		// Clicking each checked box unchecks it and runs its listener, so selections never survive
		// a pause.
		if (this.selPart1.isChecked()) {
			this.selPart1.performClick();
		}
		if (this.selPart2.isChecked()) {
			this.selPart2.performClick();
		}
		if (this.selPart3.isChecked()) {
			this.selPart3.performClick();
		}
		if (this.selPart4.isChecked()) {
			this.selPart4.performClick();
		}
		// Width may have changed while paused, so text sizes are recomputed.
		applyTextSizes();
		
		// Checks the CPU architecture on each resume.
		diskUtils.detectArmVersion();
				
		resumed = true;
       
		super.onResume();
	}
	
	/**
	 * Starts RootInstallThread on every start, in both branches. While "isFirstRun" is absent or
	 * true, it also shows StartupDialog if a value is saved under AppConfig.configKey, and the
	 * style picker otherwise.
	 */
	@Override
	public void onStart() {
		Log.d("MainActivity", "+ onStart");			
		super.onStart();
			// Nothing in this class writes "isFirstRun", so the first-run branch repeats until
			// other code stores false.
			if (prefs.getBoolean("isFirstRun", true)) {							
				new RootInstallThread(this).start();	
				// An empty default means no saved configuration.
				String combo = prefs.getString(AppConfig.configKey, "");
				if (!combo.equals("")) {
					prefs.getBoolean("runManual", true);

					new StartupDialog(this, false).showStart();
				} else {
					new StyleDialog(this).show();
				}
			} else {
				
				new RootInstallThread(this).start();
		}
	}

	
	@Override
	public void onStop() {
			super.onStop();
	}
		
	/**
	 * Any focus change, gained or lost, triggers the initial ad, but only the first one after
	 * onCreate.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!initialFocusDone)
		adManager.showInitialAd();
		initialFocusDone = true; 
	}
	
	/**
	 * Recomputes each non-null entry's percentage from its size, the disk capacity and the usable
	 * width, clears its changed flag, then resizes and redraws the old and tools views.
	 * newPartView only gets its size here.
	 */
	public void refreshPartViews() {
		try {

		// Null slots in the table are skipped.
		for (PartitionEntry a : sPartitionTable.partitions) {
			if (a != null) {

				a.setPercentage(diskUtils.getPercentage(a.getSizeMb(),
						diskCapacity, DiskUtils.getUsableWidth(this)));
				a.changed = false;
			}
		}

		newPartView.size = DiskUtils.getUsableWidth(this);

		// The old view draws without labels and the tools view with them; invalidate makes each
		// redraw.
		oldPartView.size = DiskUtils.getUsableWidth(this);
		oldPartView.setPartition(sPartitionTable);
		// The flags are reached through the view's table after setPartition. With fewer than four
		// entries this throws, and the catch logs it and skips the tools view update.
		oldPartView.partition.partitions.get(0).changed = false;
		oldPartView.partition.partitions.get(1).changed = false;
		oldPartView.partition.partitions.get(2).changed = false;
		oldPartView.partition.partitions.get(3).changed = false;
		oldPartView.showLabels = false;

		oldPartView.invalidate();
		toolsPartView.size = DiskUtils.getUsableWidth(this);
		toolsPartView.setPartition(sPartitionTable);
		// Labels are drawn on the tools view so each partition can be identified before an action.
		toolsPartView.showLabels = true;
		toolsPartView.invalidate();

	} catch (Exception e) {
		ExceptionLogger.logException("MainActivity.showViewDiskPartSdCard", e);
	}
		
	}
}
