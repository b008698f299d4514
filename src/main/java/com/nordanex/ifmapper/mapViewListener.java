/*
 * Callbacks for clearing a radio group and reporting the index of the location last touched.
 */
package com.nordanex.ifmapper;

public interface mapViewListener {
	
	void clearRadioGroup();
	
	void setLastTouchedLocation(int index);
}
