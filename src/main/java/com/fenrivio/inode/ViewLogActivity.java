/*
 * Lists the files in the log directory and lets the user open or delete one. browseTo is the
 * single entry point. A directory becomes currentDirectory and fill rebuilds the list adapter. A
 * file opens the two-item dialog from fileOptMenu. List entries hold paths relative to
 * currentDirectory. fill makes them by cutting off the directory's absolute path, and
 * onListItemClick rebuilds them by concatenation, so the two must stay in step. After a successful
 * delete, the confirmation's OK button browses the current directory again to refresh the list.
 */
package com.fenrivio.inode;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.common.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewLogActivity extends ListActivity {
	
	/**
	 * Changed only when browseTo receives a directory, so it still names the listed directory
	 * while a file's dialogs are open.
	 */
	private File currentDirectory = new File(CommonUtil.LOG_DIR);
	/**
	 * The adapter is given this same list, so a click position indexes straight into it.
	 */
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();	

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		browseToRoot();
		setSelection(0);
	}
	
	private void browseToRoot() {
		browseTo(new File(CommonUtil.LOG_DIR));
	}
		
	/**
	 * The title is set to the path even for files, so tapping a file retitles the screen with that
	 * file's path.
	 */
	private void browseTo(final File file) {
		setTitle(file.getAbsolutePath());
		if (file.isDirectory()) {
			currentDirectory = file;
			fill(file.listFiles());
		} else {
			fileOptMenu(file);
		}
	}
	
	/**
	 * An overload taking a File, separate from the Context method that takes a name. It returns
	 * false for null, for a failed delete, or when the delete throws; the last case is logged.
	 */
	public boolean deleteFile(File file) {
		boolean bTmp = false;
        if (file != null) {
            try {
				bTmp = file.delete();
            }
            catch (Exception e) {
				Logger.writeLog("ead", Logger.Error, e.toString());
				bTmp = false;
            }
        }
        return bTmp;
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// CommonUtil.exit is a shared flag; when it is set, every activity that checks it here
		// closes as it comes back to the foreground.
		if (true == CommonUtil.exit) {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared exit flag and closes only this screen. False is returned for
		// every key and super is never called, so no default key handling runs here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {    
			CommonUtil.setExit(false);
			finish();           
		}
		return false;
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Entries keep the leading separator, so plain concatenation restores the path: directory
		// /x/logs plus entry /a.txt gives /x/logs/a.txt.
		File file = new File(currentDirectory.getAbsolutePath() + directoryEntries.get(position).getText());
		if (file != null) 
			browseTo(file);
	}
	
	public String GetCurDirectory() {
		return currentDirectory.getAbsolutePath();
	}
	
	protected void fileOptMenu(final File aFile) {
		DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into menu, so 0 is open and 1 is delete. This must stay in
				// step with the order of the menu array below.
				if (which == 0) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					File file = new File(aFile.getAbsolutePath());
					intent.setDataAndType(Uri.fromFile(file), "text/*");
					startActivity(intent);
				} else if (which == 1) {
					AlertDialog.Builder builder = null;
					builder = new AlertDialog.Builder(ViewLogActivity.this);
					builder.setTitle(R.string.Log_Manager_Delete);
					// The prompt is the confirm string followed by the file name and a full-width
					// question mark.
					builder.setMessage(getResources().getString(R.string.Log_Manager_Delete_Confirm) + aFile.getName() + "？");
					
					builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								boolean bTmp = false;
								bTmp = deleteFile(aFile);
								if (bTmp == true) {
									AlertDialog.Builder builder;
									builder = new AlertDialog.Builder(ViewLogActivity.this);
									builder.setTitle(R.string.Pop_Title);
									builder.setMessage(R.string.Log_Manager_Delete_Success);
									
									builder.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
											// Re-listing from GetCurDirectory drops the deleted
											// file from the list.
											browseTo(new File(GetCurDirectory()));
										}
									});
									// The dialog is not cancelable, so it can only be left with
									// OK, which is the path that refreshes the list.
									builder.setCancelable(false);
									builder.create();
									builder.show();
								} else {
									AlertDialog.Builder builder;
									builder = new AlertDialog.Builder(ViewLogActivity.this);
									builder.setTitle(R.string.Pop_Title);
									builder.setMessage(R.string.Log_Manager_Delete_Fail);
									
									builder.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									builder.setCancelable(false);
									builder.create();
									builder.show();
								}								
							}
						});
					
					builder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
					
					builder.setCancelable(false);
					builder.create();
					builder.show();
				}
			}
		};
		
		// The array order gives the menu indexes that menuListener tests, so reordering here
		// changes what each choice does.
		String[] menu = new String[2];
		menu[0] = getResources().getString(R.string.Log_Manager_Operation_Open);
		menu[1] = getResources().getString(R.string.Log_Manager_Operation_Del);
		
		new AlertDialog.Builder(this).setTitle(R.string.Log_Manager_Operation_Choose)
			.setItems(menu, menuListener).show();
	}
		
	private void fill(File[] files) {
		this.directoryEntries.clear();
		
		// listFiles() returns null when the directory cannot be read
		if (files != null) {
			for (File file : files) {
				// Subdirectories are never listed, so the only directory browseTo ever shows is
				// the one it is given directly.
				if (file.isDirectory()) 
					continue;
				
				Drawable currentIcon = null;
				currentIcon = getResources().getDrawable(R.drawable.text);
				
				// For /x/logs the length is 7, and substring(7) of /x/logs/a.txt yields /a.txt.
				int currentPathStringLenght = this.currentDirectory.getAbsolutePath().length();
				this.directoryEntries.add(new IconifiedText(
						file.getAbsolutePath().substring(currentPathStringLenght), currentIcon));
			}
		}
		
		// Sorts by IconifiedText's natural ordering, which the adapter then shows position by
		// position.
		Collections.sort(this.directoryEntries);
		
		// A new adapter is built on every fill instead of updating the old one.
		IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
		itla.setListItems(this.directoryEntries);
		this.setListAdapter(itla);
	}
}
