/*
 * Activity that browses the file system and hands back either an existing map file or a name for a
 * new one. It starts at the "directory" extra, or at "/" when there is none, and fill lists it.
 * Each click then opens a folder, asks for a new map name, or returns the clicked file. Both kinds
 * of result are sent as RESULT_OK with "filename" and "directory" extras, and backing out sets no
 * result.
 */
package com.nordanex.ifmapper.util;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nordanex.ifmapper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser extends ListActivity {
	private File currentDir;
	private FileArrayAdapter adapter;
	private String extensionFilter = null;
	Intent returnIntent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  returnIntent = new Intent();
	  String directory = null;
	  Bundle bundle = getIntent().getExtras();
	  if (bundle != null) {
		  directory = bundle.getString("directory");
		  // With a filter such as "xml", only files ending in ".xml" are listed, in any letter
		  // case, and folders are always shown.
		  extensionFilter = bundle.getString("extensionFilter");
	  }
	  if (directory == null)
		  directory = "/";
	  currentDir = new File(directory);
	  fill(currentDir);
	}

	private void fill(File f)
	{
		// listFiles returns null for a folder that can't be read. The for loop then throws at
		// once, and the empty catch leaves both lists empty.
		File[]dirs = f.listFiles();
		if (extensionFilter == null)
			this.setTitle("Select file:");
		else
			this.setTitle("Select " + extensionFilter + " file:");
		List<Option> dir = new ArrayList<Option>();
		List<Option> fls = new ArrayList<Option>();
		try{
			for(File ff: dirs)
			{
				if(ff.isDirectory())
					dir.add(new Option(ff.getName(),"Folder",ff.getAbsolutePath()));
				else
				{
					if (extensionFilter == null) {
						fls.add(new Option(ff.getName(),"File Size: "+ff.length(),ff.getAbsolutePath()));
					} else {
						String filename = ff.getName().toLowerCase();
						String extension = "." + extensionFilter.toLowerCase();
						if (filename.endsWith(extension)) {
							fls.add(new Option(ff.getName(),"File Size: "+ff.length(),ff.getAbsolutePath()));
						}
					}
				}
			}
		}catch(Exception e) {    
		}
		// Folders come first in Option's natural order, followed by the files in the reverse of
		// that order.
		Collections.sort(dir);
		Collections.sort(fls, Collections.reverseOrder());
		dir.addAll(fls);
		// No ".." entry is offered inside a folder named "sdcard". At "/" the parent path of this
		// entry is null.
		if(!f.getName().equalsIgnoreCase("sdcard")) {
			dir.add(0,new Option("..","Parent Directory",f.getParent()));
		}
		// The final order is "+", then "..", then folders, then files. onListItemClick matches
		// these rows by their data text, so the labels here and the checks there must agree.
		dir.add(0,new Option("+","Create New Map",null));		
		adapter = new FileArrayAdapter(FileChooser.this,R.layout.file_view,dir);
		this.setListAdapter(adapter); 
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final Option o = adapter.getItem(position);
		if(o.getData().equalsIgnoreCase("create new map"))
		{
			final EditText txtMapName = new EditText(this);
			txtMapName.setHint("enter map name");
			
			new AlertDialog.Builder(this)
			        .setTitle("Create New Map")
			        .setMessage("Please enter a name for the map")
			        .setView(txtMapName)
			        .setPositiveButton("Create", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			                // The typed name is returned as it is, even if it is blank, with
			                // currentDir as its folder. Cancel leaves the chooser open.
			                String mapName = txtMapName.getText().toString();
							if (returnIntent != null) {
								returnIntent.removeExtra("filename");
								returnIntent.putExtra("filename",mapName);
								returnIntent.removeExtra("directory");
								returnIntent.putExtra("directory",currentDir.toString());

								setResult(RESULT_OK,returnIntent);
								// Exit FILE_CHOOSER
								finish();
							}
			            }
			    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            }
		    }).show();
		    
		}
		else {
			// A file row's data starts with "File Size:", so it falls through to onFileClick.
			if(o.getData().equalsIgnoreCase("folder")||o.getData().equalsIgnoreCase("parent directory")){
				try {
					// A null path, as for ".." at the root, makes the File constructor throw, so
					// the listing falls back to "/".
					currentDir = new File(o.getPath());
				} catch (Exception e) {
					currentDir = new File("/");
				}
				fill(currentDir);
			}
			else
			{
				onFileClick(o);
			}
		}
	}
	
	private void onFileClick(Option o)
	{
		if (returnIntent != null) {
			returnIntent.removeExtra("filename");
			returnIntent.putExtra("filename",o.getName());
			// For "/sdcard/maps/a.xml", the name "a.xml" starts at index 13, so the directory
			// extra is the first 12 characters, "/sdcard/maps".
			returnIntent.removeExtra("directory");
			// the file name is the last path element, so strip it together with its separator,
			// keeping the leading "/" of the absolute path
			returnIntent.putExtra("directory",o.getPath().substring(0, (o.getPath().lastIndexOf(o.getName())-1)));
			setResult(RESULT_OK,returnIntent);
			// Exit FILE_CHOOSER
			finish();
		}
	}
}
