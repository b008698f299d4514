/*
 * Android activity that hosts the map view, a radio group of edit modes and a name-and-notes
 * editor for the selected location. The radio buttons and the view's listener drive mapMode,
 * linkType and lastTouchedLocationNumber, and these are pushed to the view through setMode. Editor
 * text is written back into the map when another location is selected and when the activity stops.
 * The map is stored on stop and before switching files, read with SaxFeedParser, and picked
 * through FileChooser.
 */
package com.nordanex.ifmapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nordanex.ifmapper.LocationExit.exitType;
import com.nordanex.ifmapper.MapView.Mode;
import com.nordanex.ifmapper.util.FileChooser;
import com.nordanex.ifmapper.util.SaxFeedParser;

import java.io.File;

public class Main extends Activity {

	LinearLayout locationInfoLayout;
	EditText editTextLocationName;
	EditText editTextLocationNotes;
	MapView mapView;
	MapView.Mode mapMode;
	RadioGroup radioGroup;

	/**
	 * Stays true until the first file is chosen; while it is true, choosing a file that does not
	 * exist moves default.map there instead of reading it.
	 */
	boolean usingDefaultMap = true;
	/**
	 * Folder and filename of the map in use; storeMap and the parser both build their paths from
	 * these.
	 */
	String mapdirectory = null;
	String mapfilename = null;
	/**
	 * Starts as a bare folder name and is replaced in onCreate by a full path.
	 */
	String mapdefaultdirectory = "ifmapper";
	final String mapdefaultfilename = "default.map";

    exitType linkType = exitType.NORMAL;

    int radioButtonHits = 0;        // counts clicks on the currently selected radio button.
    /**
     * Location index last passed to selectLocationInfo, or NO_LOCATION; the editor text is saved
     * to this index.
     */
    int lastTouchedLocationNumber = Constants.NO_LOCATION;


    // Clears the radio group selection and returns to normal mode.
    private void resetRadioGroup() {
        // Allows clicks on default selected button of the radio group
        radioGroup.check(-1);
        radioGroup.invalidate();
        // The cleared group selects no mode through the listener, so NORMAL is set here and pushed
        // to the view.
        mapMode = Mode.NORMAL;
        mapView.setMode(mapMode, linkType);
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		locationInfoLayout = findViewById(R.id.locationInfo);
		editTextLocationName = findViewById(R.id.editTextLocationName);
		editTextLocationNotes = findViewById(R.id.editTextLocationNotes);

		mapView = findViewById(R.id.map_view);
		mapMode = Mode.NORMAL;

		// Switch the map mode when a radio button is checked
		radioGroup = findViewById(R.id.buttonGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.buttonLink:
						mapMode = Mode.LINK;
						break;
					case R.id.buttonUnlink:
						mapMode = Mode.UNLINK;
						break;
					case R.id.buttonAddLocation:
						mapMode = Mode.ADD_LOCATION;
						break;
					case R.id.buttonDelLocation:
						mapMode = Mode.DEL_LOCATION;
						break;
					default:        // Should never get here
						break;
				}

				// Checking a different button restarts the count that onClickRadioButton and
				// onClickLink use to spot a repeat click.
				radioButtonHits = 0;
				mapView.setMode(mapMode, linkType);
			}
		});

		// Starts with nothing checked in NORMAL mode; NO_LOCATION hides the location editor without
		// saving anything.
		resetRadioGroup();
		selectLocationInfo(Constants.NO_LOCATION);

		mapView.setMapViewListener(new mapViewListener() {

			@Override
			public void setLastTouchedLocation(int lastTouched) {
				// Show the location information
				selectLocationInfo(lastTouched);
			}

			@Override
			public void clearRadioGroup() {
				resetRadioGroup();
			}
		});

        usingDefaultMap = true;

        File directory = Environment.getExternalStorageDirectory();

        // A false result means the shared folder is missing and could not be made, so the app's
        // own external files folder is used instead; otherwise the default folder becomes the full
        // shared path.
        if(!createDirIfNotExists("ifmapper")) {
            mapdefaultdirectory=getExternalFilesDir(getPackageName()).toString();
        }
        else
            mapdefaultdirectory = directory+ File.separator+mapdefaultdirectory;

        mapdirectory = mapdefaultdirectory;

        mapfilename = mapdefaultfilename;

        // The app opens on default.map in that folder, and whatever parse returns becomes the
        // shown map.
        SaxFeedParser mapfileparser = new SaxFeedParser(mapdirectory + File.separator + mapfilename);
        mapView.setMap(mapfileparser.parse());
    }

	private void selectLocationInfo(int lastTouched) {
		// The visibility check stops a hidden editor, which may still hold older text, from
		// overwriting the previous location.
		if(Constants.NO_LOCATION!=lastTouchedLocationNumber && locationInfoLayout.getVisibility() == View.VISIBLE) {
            // There was a previous location selected, save the new text information to the location
            mapView.setLocationName(lastTouchedLocationNumber, editTextLocationName.getText().toString());
            mapView.setLocationNotes(lastTouchedLocationNumber, editTextLocationNotes.getText().toString());
        }

        // Recorded before loading, so onStop and the next call save the editor text to this index.
        lastTouchedLocationNumber = lastTouched;

		if(lastTouched>=0) {
			// In link, unlink and delete modes the editor is left unchanged.
			if(mapMode == Mode.NORMAL || mapMode == Mode.ADD_LOCATION) {
				editTextLocationName.setText(mapView.getLocationName(lastTouchedLocationNumber));
				editTextLocationNotes.setText(mapView.getLocationNotes(lastTouchedLocationNumber));
				locationInfoLayout.setVisibility(View.VISIBLE);
			}
		}
		else {
			locationInfoLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop() {
		// As in selectLocationInfo, the editor text is saved only while the editor shows it, as a
		// hidden editor still holds an earlier location's text; then the whole map is written.
		if(Constants.NO_LOCATION!=lastTouchedLocationNumber && locationInfoLayout.getVisibility() == View.VISIBLE) {
            // There was a previous location selected, save the new text information for it.
            mapView.setLocationName(lastTouchedLocationNumber, editTextLocationName.getText().toString());
            mapView.setLocationNotes(lastTouchedLocationNumber, editTextLocationNotes.getText().toString());
        }
		mapView.storeMap(mapdirectory, mapfilename);
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_theme) {

			// Each name's index is the which value handled below; any other index falls through to
			// the default colours.
			CharSequence colours[] = new CharSequence[] {"default", "inverse" , "green", "red"};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select theme");
			builder.setItems(colours, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Apply the chosen theme colours
					switch (which) {
						case 1:
							mapView.selectColours(Color.WHITE, Color.BLACK);
							break;
						case 2:
							mapView.selectColours(Color.GREEN, Color.BLACK);
							break;
						case 3:
							mapView.selectColours(Color.RED, Color.BLACK);
							break;
						case 0:
						default:
							mapView.selectColours(Color.BLACK, Color.WHITE);
							break;
					}
				}
			});
			builder.show();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Relies on the check-change listener zeroing radioButtonHits whenever a different button is
	 * checked.
	 */
	public void onClickRadioButton(View v) {
        // A second click on the selected button clears the selection
		radioButtonHits++;
		if(radioButtonHits>1) {
			resetRadioGroup();
		}
	}

	public void onClickLink(View v) {
        // Clicking on the link button one on many different link types, but not turning off link mode until the button is clicked on after cycling all the link types.

        if(++radioButtonHits>1) {
            // From DOUBLE (ordinal 2) the next value is STUB (ordinal 3), which wraps back to
            // NORMAL and leaves link mode.
            int ordinal = linkType.ordinal() + 1;
            linkType=exitType.values()[ordinal];

            if(exitType.STUB==linkType) {
                linkType=exitType.NORMAL;
                resetRadioGroup();
            }
            else {
                mapView.setMode(mapMode, linkType);
            }

            // The icon follows the style now in use, returning to the normal icon after a wrap.
            RadioButton buttonLink = findViewById(R.id.buttonLink);
            switch(linkType) {
                case NORMAL:
                default:
                    buttonLink.setButtonDrawable(R.drawable.link_normal_button);
                    break;
                case DASHED:
                    buttonLink.setButtonDrawable(R.drawable.link_dashed_button);
                    break;
                case DOUBLE:
                    buttonLink.setButtonDrawable(R.drawable.link_double_button);
                    break;
            }
            buttonLink.invalidate();
        }
	}

	public void onClickCentre(View v) {
		resetRadioGroup();
		mapView.buttonCentre();
	}

    /**
     * True when the folder under external storage already exists or was just made; false only when
     * mkdirs fails.
     */
    private static boolean createDirIfNotExists(String path) {
        boolean ret = true;

        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Opens FileChooser in the current folder, filtered to map files; the reply returns to
     * onActivityResult under request code 1.
     */
    public void onClickChooseMap(View v) {
        resetRadioGroup();

        Intent intent = new Intent(this, FileChooser.class);
        intent.putExtra("directory", mapdirectory);
        intent.putExtra("extensionFilter", "map");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            if (RESULT_OK == resultCode) {
                if (null != data) {
                    // The current map is saved under its old name before the fields switch to the
                    // chosen file.
                    mapView.storeMap(mapdirectory, mapfilename);

                    mapfilename = data.getStringExtra("filename");
                    // A name with no .map anywhere, in any case, gets one appended: castle becomes
                    // castle.map, while Castle.MAP is kept.
                    if(!mapfilename.toLowerCase().contains(".map"))
                        mapfilename+=".map";

                    mapdirectory = new File(data.getStringExtra("directory")).toString();

                    boolean readFile = true;
                    // On the first choice away from the default map, a new filename takes over
                    // default.map by renaming it, and the map already in memory is kept instead of
                    // being read.
                    if(usingDefaultMap) {
                        File mapFile = new File(mapdirectory, mapfilename);

                        if (!mapFile.exists()) {
                            File defaultMapFile = new File(mapdefaultdirectory, mapdefaultfilename);
                            defaultMapFile.renameTo(mapFile);
                            readFile=false;
                        }
                    }

                    usingDefaultMap = false;

                    if(readFile) {
                        SaxFeedParser mapfileparser = new SaxFeedParser(mapdirectory + File.separator + mapfilename);
                        mapView.setMap(mapfileparser.parse());
                    }

                    // The name is the text before the last .map, found case-insensitively:
                    // Castle.MAP gives Castle.
                    mapView.setMapName(mapfilename.substring(0, mapfilename.toLowerCase().lastIndexOf(".map")));

                }
            }
        }
    }


}
