/*
 * Turns the action chosen in the main screen's spinner, and the partition chosen with its four
 * radio buttons, into confirmation dialogs and background partition work. runSelectedAction does
 * not open anything itself: it only passes the reward manager the activity's reward handler and a
 * handle code for the chosen action. Most show methods build an AlertDialog whose OK button starts
 * a PartitionTask, a RepairPartitionThread, a follow-up dialog or a synchronous swap call. State
 * is shared through statics: MainActivity.sPartitionTable holds the entries and their selected
 * flags, and AppConfig.selectedPartition holds a 1-based slot number that selectPartitionFromRadio
 * writes and the dialogs read, often only when OK is pressed. Each AlertDialog built here gets the
 * same window animation, and a light or dark background picked from MainActivity.sThemeName when
 * it is shown.
 */
package app.partition2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralvatro.WelmeVik.R;
import com.ralvatro.WelmeVik.activities.MainActivity;

import app.dialogs.AppDialogs;
import app.dialogs.CreatePartitionDialog;
import app.dialogs.PartResizeDialog;
import app.dialogs.SwapDialogs;
import app.partition.PartitionTask;
import app.partition.RepairPartitionThread;
import welmevik.util.AppConfig;
import welmevik.util.DiskUtils;
import welmevik.util.ExceptionLogger;
import model.PartitionEntry;

/**
 * Handles partition/filesystem operations triggered from the UI (create,
 * delete, format, repair, resize, unmount).
 */
public class PartitionActions {
	
	/**
	 * Every view, handler, progress dialog and manager used below is read through this activity.
	 * The constructor sets it once.
	 */
	MainActivity activity;
	AppDialogs helper;
	
	// Anti-double-click timestamp.
	private long lastClickTime = 0;
	
	/**
	 * Keeps the activity and builds an AppDialogs for it. Nothing is shown until one of the
	 * methods below is called.
	 */
	public PartitionActions(MainActivity act) {
		activity = act;
		helper = new AppDialogs(act);
	}
	
	/**
	 * Passes the action to run when the user press "OK" button
	 */
	public void runSelectedAction() {
		// Clicks less than 1000 ms after the last accepted one are dropped. elapsedRealtime keeps
		// counting through sleep and ignores wall-clock changes. A dropped click does not move
		// lastClickTime, so the window runs from the accepted click: accepted at 5000, ignored at
		// 5600 and 5900, accepted again at 6000.
		long clickTime = SystemClock.elapsedRealtime();
		if (clickTime - lastClickTime < 1000) {
			return;
		}
		// Recorded only for an accepted click. The clock is read again here, so the stored value
		// can be a few ms later than clickTime.
		lastClickTime = SystemClock.elapsedRealtime();
		// Selects option from combo box and executes the action.
		// Each position is sent with its own message code.
		
		if (activity.actionSpinner.getSelectedItemPosition() == AppConfig.ACTION_CREATE) {
			// Each branch only sends the reward manager the activity's rewardHandler and one
			// handle code, with a null extra. The spinner position is read again for every test,
			// and the action that matches it decides which code is sent.
			activity.rewardManager.requestReward(activity.rewardHandler, AppConfig.HANDLE_CREATE_REWARD,
					null);
		}
		if (activity.actionSpinner.getSelectedItemPosition() == AppConfig.ACTION_DELETE) {
			activity.rewardManager.requestReward(activity.rewardHandler, AppConfig.HANDLE_DELETE_REWARD,
					null);
		}
		if (activity.actionSpinner.getSelectedItemPosition() == AppConfig.ACTION_REPAIR) {
			activity.rewardManager.requestReward(activity.rewardHandler,
					AppConfig.HANDLE_REPAIR_REWARD, null);
		}
		if (activity.actionSpinner.getSelectedItemPosition() == AppConfig.ACTION_FORMAT) {
			activity.rewardManager.requestReward(activity.rewardHandler, AppConfig.HANDLE_FORMAT_REWARD,
					null);
		}
		if (activity.actionSpinner.getSelectedItemPosition() == AppConfig.ACTION_SWAP) {
			activity.rewardManager.requestReward(activity.rewardHandler, AppConfig.HANDLE_SWAP_REWARD,
					null);
		}
		if (activity.actionSpinner.getSelectedItemPosition() == AppConfig.ACTION_RESIZE) {
			activity.rewardManager.requestReward(activity.rewardHandler, AppConfig.HANDLE_RESIZE_REWARD,
					null);
		}
		if (activity.actionSpinner.getSelectedItemPosition() == AppConfig.ACTION_UPGRADE) {
			activity.rewardManager.requestReward(activity.rewardHandler, AppConfig.HANDLE_UPGRADE_REWARD,
					null);
		}
		if (activity.actionSpinner.getSelectedItemPosition() == AppConfig.ACTION_UNMOUNT) {
			activity.rewardManager.requestReward(activity.rewardHandler, AppConfig.HANDLE_UMOUNT_REWARD,
					null);
		}
		if (activity.actionSpinner.getSelectedItemPosition() == AppConfig.ACTION_FIX_SDCARD) {
			activity.rewardManager.requestReward(activity.rewardHandler, AppConfig.HANDLE_FIXSD_REWARD,
					null);
		}
	}
	
	/**
	 * Also selects each free partition that precedes a selected one.
	 */
	public void updateRadioStates() {
		// The loop runs from index 3 down to index 1, so a selection copied to index i-1 is seen
		// on the next pass and keeps spreading toward the front. Example: index 3 is selected,
		// indices 2 and 1 are type 0, and index 0 is used. Pass i=3 marks 2, pass i=2 marks 1, and
		// pass i=1 leaves 0 alone. The table needs at least four entries.
		for (int i = 3; i > 0; i--) {
			// Only an entry with type 0 directly in front of a selected entry is added. The
			// chain stops at the first used entry.
			if (MainActivity.sPartitionTable.partitions.get(i).selected) {
				if (MainActivity.sPartitionTable.partitions.get(i - 1).type == 0) {
					MainActivity.sPartitionTable.partitions.get(i - 1).selected = true;
				}
			}
		}
	}
	
	/**
	 * Stores the partition of the checked radio button as the selected one.
	 */
	public void selectPartitionFromRadio() {
		// Slots are stored 1-based, and callers subtract one to index partitions. With no radio
		// checked, the old value stays. If several radios are checked, the later test wins, so
		// slot 4 beats slot 1.
		if (activity.selPart1.isChecked()) {
			AppConfig.selectedPartition = 1;
		}
		if (activity.selPart2.isChecked()) {
			AppConfig.selectedPartition = 2;
		}
		if (activity.selPart3.isChecked()) {
			AppConfig.selectedPartition = 3;
		}
		if (activity.selPart4.isChecked()) {
			AppConfig.selectedPartition = 4;
		}
	}
	
	/**
	 * User clicked a radio button.
	 */
	public void onRadioClick(View v) {
		try {
			// A pending ad is shown before the selection changes.
			if (activity.adManager.adPending) {
				activity.adManager.showAd();
			}
			// Clears the selection of all radio buttons.
			activity.selPart1.setChecked(false);
			// The radios are cleared first so that only the clicked one ends up checked, whatever
			// state the group had before.
			activity.selPart2.setChecked(false);
			activity.selPart3.setChecked(false);
			activity.selPart4.setChecked(false);
			// Clears the selection of all partitions
			MainActivity.sPartitionTable.partitions.get(0).selected = false;
			// The selected flags of all four entries are reset as well. Otherwise flags spread by
			// an earlier updateRadioStates call would still be drawn.
			MainActivity.sPartitionTable.partitions.get(1).selected = false;
			MainActivity.sPartitionTable.partitions.get(2).selected = false;
			MainActivity.sPartitionTable.partitions.get(3).selected = false;
			// This is set only when the clicked slot is free (type 0). Picking a used slot
			// therefore never pulls earlier free slots into the selection.
			boolean updateRadios = false;
			// Each test compares the clicked view's id with one radio. Only the matching radio is
			// re-checked, and only its entry (radio number minus one) is marked selected.
			if (v.getId() == activity.selPart1.getId()) {
				activity.selPart1.setChecked(true);
				MainActivity.sPartitionTable.partitions.get(0).selected = true;
				if (MainActivity.sPartitionTable.partitions.get(0).type == 0) {
					updateRadios = true;
				}
			}
			if (v.getId() == activity.selPart2.getId()) {
				activity.selPart2.setChecked(true);
				MainActivity.sPartitionTable.partitions.get(1).selected = true;
				if (MainActivity.sPartitionTable.partitions.get(1).type == 0) {
					updateRadios = true;
				}
			}
			if (v.getId() == activity.selPart3.getId()) {
				activity.selPart3.setChecked(true);
				MainActivity.sPartitionTable.partitions.get(2).selected = true;
				if (MainActivity.sPartitionTable.partitions.get(2).type == 0) {
					updateRadios = true;
				}
			}
			if (v.getId() == activity.selPart4.getId()) {
				activity.selPart4.setChecked(true);
				MainActivity.sPartitionTable.partitions.get(3).selected = true;
				if (MainActivity.sPartitionTable.partitions.get(3).type == 0) {
					updateRadios = true;
				}
			}
			if (updateRadios) {
				// This runs after the single selection is in place, so the only chain it can grow
				// starts at the clicked free slot.
				updateRadioStates();
			}
			
			// The view width is refreshed before the table is handed over, and invalidate asks for
			// a redraw that shows the new selected flags.
			activity.toolsPartView.size = DiskUtils.getUsableWidth(activity);
			
			activity.toolsPartView.setPartition(MainActivity.sPartitionTable);
			activity.toolsPartView.invalidate();
		} catch (Exception e) {
			// A failure is logged only when the device path and both the parted and sfdisk outputs
			// are non-empty. Otherwise it is dropped silently.
			if (AppConfig.devicePath != null && !AppConfig.devicePath.equals("")) {
				if (AppConfig.partedStdout != null && !AppConfig.partedStdout.equals("")) {
					if (AppConfig.sfdiskOutput != null && !AppConfig.sfdiskOutput.equals("")) {
						ExceptionLogger.logException("MainActivity.onTextSizeClick", e);
					}
				}
			}
		}
	}
	
	/**
	 * Show dialog to delete filesystem.
	 */
	public void showDeleteDialog() {
		// Reset to 0 so that, when no radio is checked, the task receives 0 and not a slot left
		// over from an earlier action.
		AppConfig.selectedPartition = 0;
		try {
			selectPartitionFromRadio();
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			// The builder from createDialogBuilder replaces the plain one whenever alwaysTrue
			// returns true. Every dialog below repeats this pattern.
			if (DiskUtils.alwaysTrue()) {
				alert = DiskUtils.createDialogBuilder(activity);
			}
			
			alert.setTitle("Delete Filesystem");
			alert.setMessage(activity.getString(R.string.MSG_ASK_DELETE));
			
			alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// AppConfig.selectedPartition is read when OK is pressed, not when the dialog
					// was built, so a change made in between goes to the task. The task starts
					// before the progress dialog is shown, and its results go to modifyHandler.
					DiskUtils.toggleOrientation(activity);
					PartitionTask task = new PartitionTask(activity.modifyHandler, activity, AppConfig.selectedPartition, AppConfig.PROCEDURE_DELETE);
					task.start();
					activity.createProgress.show();
					activity.createProgress.setStatus("Delete partition.");
				}
			});
			
			alert.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Canceled.
				}
			});
			Dialog popUp = alert.create();
			
			// The animation style is written into the window attributes before show, so it takes
			// effect for this dialog.
			popUp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			// The background is applied when the dialog is shown. The theme name WHITE picks the
			// light drawable, and any other name picks the dark one. The same listener is repeated
			// for every dialog below.
			popUp.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Window dialogWindow = ((AlertDialog) dialogInterface).getWindow();
					if (MainActivity.sThemeName.equals("WHITE")) {
						dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstylelight);
					} else {
						dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
					}
				}
			});
			popUp.show();
		} catch (Exception e) {
			// Any failure while building the dialog leads to a full partition reload and not to a
			// message.
			activity.reloadPartitionsFull();
		}
	}
	
	/**
	 * Show dialog to fix sdcard with wrong fs.
	 */
	public void showFixDialog() {
		// No radio is read here. The fix task gets whatever AppConfig.selectedPartition holds when
		// OK is pressed. Failures while building the dialog are dropped without a message.
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			if (DiskUtils.alwaysTrue()) {
				alert = DiskUtils.createDialogBuilder(activity);
			}
			
			alert.setTitle("Fix Corrupted Sdcard");
			alert.setMessage(activity.getString(R.string.MSG_ASK_FIX));
			
			alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DiskUtils.toggleOrientation(activity);
					PartitionTask task = new PartitionTask(activity.modifyHandler, activity, AppConfig.selectedPartition, AppConfig.PROCEDURE_FIX);
					task.start();
					activity.createProgress.show();
					activity.createProgress.setStatus("Fix SdCard.");
				}
			});
			
			alert.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Canceled.
				}
			});
			Dialog popUp = alert.create();
			
			popUp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			popUp.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Window dialogWindow = ((AlertDialog) dialogInterface).getWindow();
					if (MainActivity.sThemeName.equals("WHITE")) {
						dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstylelight);
					} else {
						dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
					}
				}
			});
			popUp.show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Show dialog to format partition
	 */
	public void showFormatDialog() {
		try {
			// The slot from the radios is looked up at selectedPartition - 1. If that lookup
			// throws, for example when no slot was ever chosen, the catch logs it and no dialog
			// appears.
			selectPartitionFromRadio();
			
			// Controls that the partition to be formatted is not ext.
			String partitionTypeName = activity.partitionScanner.getFsName(MainActivity.sPartitionTable.partitions.get(AppConfig.selectedPartition - 1).type);
			
			// ext2, ext3 and ext4 stop here with the unsupported notice and no dialog. Every other
			// name that getFsName returns goes on to the confirmation.
			if (partitionTypeName.equals("ext3") || partitionTypeName.equals("ext4") || partitionTypeName.equals("ext2")) {
				activity.toolsRunner.showUnsupported();
				return;
			}
			
			// Ask to format the selected partition.
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			if (DiskUtils.alwaysTrue()) {
				alert = DiskUtils.createDialogBuilder(activity);
			}
			
			alert.setTitle("Format");
			alert.setMessage("Do you want to format the partition? ");
			
			alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DiskUtils.toggleOrientation(activity);
					// Format hands the PartitionEntry object itself to the task, while delete, fix
					// and unmount pass the slot number. The entry is fetched again at click time
					// from the current selectedPartition.
					PartitionTask task = new PartitionTask(activity.modifyHandler, activity, MainActivity.sPartitionTable.partitions.get(AppConfig.selectedPartition - 1), AppConfig.PROCEDURE_FORMAT);
					task.start();
					activity.createProgress.show();
					activity.createProgress.setStatus("Format");
					// The message joins devicePath, the letter p and the string form of the
					// selected entry object.
					activity.createProgress.setMessage(
							"Formating partition:\n" + AppConfig.devicePath + "p" + MainActivity.sPartitionTable.partitions.get((AppConfig.selectedPartition - 1)));
				}
			});
			
			alert.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Canceled.
				}
			});
			Dialog popUp = alert.create();
			
			popUp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			popUp.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Window dialogWindow = ((AlertDialog) dialogInterface).getWindow();
					if (MainActivity.sThemeName.equals("WHITE")) {
						dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstylelight);
					} else {
						dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
					}
				}
			});
			popUp.show();
		} catch (Exception e) {
			ExceptionLogger.logException("MainActivity.onTextSizeClick", e);
		}
	}
	
	/**
	 * Show dialog to create a new partition
	 */
	public void showCreateDialog() {
		try {
			// Gets selected partition.
			
			int option = 0;
			// option stays 0 when no radio is checked. When several are checked, the last one in
			// this order wins, as in selectPartitionFromRadio. Unlike that method, nothing is
			// written to AppConfig here.
			if (activity.selPart1.isChecked()) {
				option = 1;
			}
			if (activity.selPart2.isChecked()) {
				option = 2;
			}
			if (activity.selPart3.isChecked()) {
				option = 3;
			}
			if (activity.selPart4.isChecked()) {
				option = 4;
			}
			
			// Verify the partition is free.
			if ((option == 1) && (MainActivity.sPartitionTable.partitions.get(option - 1).type == 0) ||
					(MainActivity.sPartitionTable.partitions.get(option - 1).type == 0) && (MainActivity.sPartitionTable.partitions.get(option - 2).type != 0)) {
				// The test reads as (slot 1 and free) or (slot free and the slot before it used).
				// Option 3 with index 2 free and index 1 used opens the create dialog, but option
				// 3 with index 1 also free gets the error dialog. Option 1 never reaches index -1,
				// because either the first clause holds or the free check fails first. Option 0
				// does reach get(-1), and that exception ends in the empty catch with no dialog.
				new CreatePartitionDialog(activity, activity.modifyHandler).show(option);
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				if (DiskUtils.alwaysTrue()) {
					alert = DiskUtils.createDialogBuilder(activity);
				}
				
				// A used slot, or a free slot right after another free one, lands here. The dialog
				// has only an OK button, and nothing is started.
				alert.setTitle("Error createPresenter.");
				alert.setMessage("The partition is not empty, you need to check a "
						+ "active partition.");
				
				alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Create canceled.
					}
				});
				Dialog popUp = alert.create();
				
				popUp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				popUp.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						Window dialogWindow = ((AlertDialog) dialogInterface).getWindow();
						if (MainActivity.sThemeName.equals("WHITE")) {
							dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstylelight);
						} else {
							dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
						}
					}
				});
				popUp.show();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Show dialog to repair the filesystem of the sdcard.
	 */
	public void showRepairDialog() {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			if (DiskUtils.alwaysTrue()) {
				alert = DiskUtils.createDialogBuilder(activity);
			}
			
			alert.setTitle("Repair Filesystem");
			alert.setMessage(activity.getString(R.string.MSG_ASK_REPAIR));
			
			alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DiskUtils.toggleOrientation(activity);
					// Repair takes the whole shared table, with no slot selection, and reports to
					// repairHandler rather than modifyHandler.
					RepairPartitionThread task = new RepairPartitionThread(activity.repairHandler, MainActivity.sPartitionTable, activity);
					task.start();
					activity.createProgress.show();
					activity.createProgress.setStatus("Repair partition.");
				}
			});
			
			alert.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Canceled.
				}
			});
			Dialog popUp = alert.create();
			
			popUp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			popUp.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Window dialogWindow = ((AlertDialog) dialogInterface).getWindow();
					if (MainActivity.sThemeName.equals("WHITE")) {
						dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstylelight);
					} else {
						dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
					}
				}
			});
			popUp.show();
		} catch (Exception e) {
			// Build failures are only logged. The user sees no message.
			Log.e("Welmevik", "Error onClickButtonRepair", e);
		}
	}
	
	/**
	 * Show dialog to resize selected filesystem.
	 */
	public void showResizeDialog() {
		try {
			selectPartitionFromRadio();
			// A free entry (type 0) leads to the error dialog, and any other type leads to the
			// confirmation. An out-of-range selection throws and is swallowed silently.
			PartitionEntry target = MainActivity.sPartitionTable.partitions.get(AppConfig.selectedPartition - 1);
			
			// Check the selected partition is not free
			if (MainActivity.sPartitionTable.partitions.get(AppConfig.selectedPartition - 1).type != 0) {
				// Create the dialog.
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				if (DiskUtils.alwaysTrue()) {
					alert = DiskUtils.createDialogBuilder(activity);
				}
				
				alert.setTitle("Resize Filesystem");
				alert.setMessage("Resize can destroy your data, do you want continue?");
				
				// Add listener for positive button.
				alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
					// Only the confirmation opens the resize dialog. That dialog gets the 1-based
					// slot as read at click time and reports to modifyHandler.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Create and show the dialog for resize.
						new PartResizeDialog(activity, activity.modifyHandler).show(AppConfig.selectedPartition);
					}
				});
				
				// Listeners for negative button.
				alert.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Canceled.
					}
				});
				Dialog popUp = alert.create();
				
				popUp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				popUp.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						Window dialogWindow = ((AlertDialog) dialogInterface).getWindow();
						if (MainActivity.sThemeName.equals("WHITE")) {
							dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstylelight);
						} else {
							dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
						}
					}
				});
				popUp.show();
			} else {
				// A free slot gets an OK-only notice, and nothing is started or opened after it.
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				if (DiskUtils.alwaysTrue()) {
					alert = DiskUtils.createDialogBuilder(activity);
				}
				
				alert.setTitle("Error resize.");
				alert.setMessage("The partition is empty, you need to check a "
						+ "active partition.");
				
				alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Canceled.
					}
				});
				Dialog popUp = alert.create();
				
				popUp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				popUp.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						Window dialogWindow = ((AlertDialog) dialogInterface).getWindow();
						if (MainActivity.sThemeName.equals("WHITE")) {
							dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstylelight);
						} else {
							dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
						}
					}
				});
				
				popUp.show();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Show dialog for format and create a new swap filesystem
	 */
	public void showSwapDialog() {
		try {
			// Only the SwapDialogs notice from showSwapDeprecatedDialog is shown, and its failures
			// are dropped silently.
			SwapDialogs swapDialogs = new SwapDialogs(activity, activity.modifyHandler);
			swapDialogs.showSwapDeprecatedDialog();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Unmount the Sdcard from the system.
	 */
	public void unmountSdcard() {
		try {
			// There is no confirmation: the task starts at once with the current
			// selectedPartition. It uses the same orientation toggle, start and progress sequence
			// as the dialog-driven actions, and reports to modifyHandler.
			DiskUtils.toggleOrientation(activity);
			PartitionTask task = new PartitionTask(activity.modifyHandler, activity, AppConfig.selectedPartition, AppConfig.PROCEDURE_UNMOUNT);
			task.start();
			activity.createProgress.show();
			activity.createProgress.setStatus("Unmount Sdcard.");
			// This debug line is written only when nothing above has thrown.
			Log.d("WELMEVIK UNMOUNT", "Unmounting sdcard");
		} catch (Exception e) {
			Log.e("WelmeVik", "Error onClickButtonUnmount", e);
		}
	}
	
	/**
	 * Run check filesystem dialog
	 */
	public void showUpgradeDialog() {
		try {
			selectPartitionFromRadio();
			String partitionTypeName = activity.partitionScanner.getFsName(MainActivity.sPartitionTable.partitions.get(AppConfig.selectedPartition - 1).type);
			
			// Only ext2, ext3 and ext4 open the upgrade choice. Other types and lookup failures
			// end with nothing shown, the reverse of the test in showFormatDialog.
			if (partitionTypeName.equals("ext3") || partitionTypeName.equals("ext4") || partitionTypeName.equals("ext2")) {
				activity.toolsRunner.showUpgradeChoiceDialog();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Disable a existing swap partition.
	 */
	public void showDisableSwapDialog(final TextView memText) {
		// There is no try here, so a failure while building the dialog goes up to the caller.
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		if (DiskUtils.alwaysTrue()) {
			alert = DiskUtils.createDialogBuilder(activity);
		}
		
		alert.setTitle("Disable Swap");
		alert.setMessage(activity.getString(R.string.MSG_ASK_SWAP_OFF));
		
		alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A DiskUtils bound to the shared table runs swapOff directly inside the click
				// handler, on the UI thread. memText is refreshed with the memory info whatever
				// the result.
				DiskUtils parser = new DiskUtils(MainActivity.sPartitionTable);
				
				// Runs the turn off swap task.
				int ret = parser.swapOff();
				
				memText.setText(parser.getMemoryInfo());
				
				boolean showError = false;
				String errorMsg = "Swap disabled";
				// Result codes: 0 keeps the Disable Swap title and the success text. -1 means no
				// swap partition and -2 means no kernel swap support. Any other non-zero code
				// shows the Error title with the default text.
				if (ret != 0) {
					showError = true;
				}
				
				if (ret == -1) {
					showError = true;
					errorMsg = "You don´t have any swap partition.";
				}
				if (ret == -2) {
					showError = true;
					errorMsg = "You don´t have swap feature enabled in kernel.";
				}
				// A second dialog reports the outcome. Its only button asks the reward manager to
				// refresh its state.
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				if (DiskUtils.alwaysTrue()) {
					alert = DiskUtils.createDialogBuilder(activity);
				}
				
				alert.setTitle("Disable Swap");
				
				if (showError) {
					alert.setTitle("Error");
				}
				alert.setMessage(errorMsg);
				
				alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.rewardManager.refreshState();
					}
				});
				Dialog popUp = alert.create();
				
				popUp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				popUp.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						Window dialogWindow = ((AlertDialog) dialogInterface).getWindow();
						if (MainActivity.sThemeName.equals("WHITE")) {
							dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstylelight);
						} else {
							dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
						}
					}
				});
				popUp.show();
			}
		});
		
		alert.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Canceled.
			}
		});
		
		Dialog popUp = alert.create();
		
		popUp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		popUp.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Window dialogWindow = ((AlertDialog) dialogInterface).getWindow();
				if (MainActivity.sThemeName.equals("WHITE")) {
					dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstylelight);
				} else {
					dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			}
		});
		popUp.show();
	}
	
	/**
	 * Create and show a dialog for enable swap
	 */
	public void showEnableSwapDialog(final TextView memText) {
		// Same structure as showDisableSwapDialog but with swapOn, and also without a try, so
		// failures go up to the caller.
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		if (DiskUtils.alwaysTrue()) {
			alert = DiskUtils.createDialogBuilder(activity);
		}
		
		alert.setTitle("Enable Swap");
		alert.setMessage(activity.getString(R.string.MSG_ASK_SWAP_ON));
		
		alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// swapOn runs directly inside the click handler, and memText is updated before the
				// result is judged, so it shows the new memory info even on error.
				DiskUtils parser = new DiskUtils(MainActivity.sPartitionTable);
				
				// Runs the turn on swap task.
				int ret = parser.swapOn();
				
				memText.setText(parser.getMemoryInfo());
				
				boolean showError = false;
				String errorMsg = "Swap enabled";
				
				// Only -1 and -2 count as errors here. Any other code, zero or not, shows the
				// Enable Swap title and the success text.
				if (ret == -1) {
					showError = true;
					errorMsg = "You don´t have any swap partition.";
				}
				if (ret == -2) {
					showError = true;
					errorMsg = "You don´t have swap feature enabled in kernel.";
				}
				// The result dialog replaces the confirmation. Its OK asks the reward manager to
				// refresh its state, as in the disable path.
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				if (DiskUtils.alwaysTrue()) {
					alert = DiskUtils.createDialogBuilder(activity);
				}
				
				alert.setTitle("Enable Swap");
				
				if (showError) {
					alert.setTitle("Error");
				}
				alert.setMessage(errorMsg);
				
				alert.setPositiveButton(activity.getString(R.string.MSG_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.rewardManager.refreshState();
					}
				});
				Dialog popUp = alert.create();
				
				popUp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				popUp.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						Window dialogWindow = ((AlertDialog) dialogInterface).getWindow();
						if (MainActivity.sThemeName.equals("WHITE")) {
							dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstylelight);
						} else {
							dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
						}
					}
				});
				popUp.show();
			}
		});
		
		alert.setNegativeButton(activity.getString(R.string.MSG_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Canceled.
			}
		});
		
		Dialog popUp = alert.create();
		
		popUp.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		popUp.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Window dialogWindow = ((AlertDialog) dialogInterface).getWindow();
				if (MainActivity.sThemeName.equals("WHITE")) {
					dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstylelight);
				} else {
					dialogWindow.setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			}
		});
		popUp.show();
	}
}
