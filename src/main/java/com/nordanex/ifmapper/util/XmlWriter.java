/*
 * Saves a Map as XML in the element layout that XmlHandler reads. The document has a map root with
 * a title, then one location per map entry holding name, notes, id, x, y, w, h and every exit
 * whose type is not NONE. The whole document is built in a StringWriter and only then written,
 * replacing directory/filename. Any failure is printed and then rethrown as a RuntimeException.
 */
package com.nordanex.ifmapper.util;

import android.content.Context;
import android.util.Xml;

import com.nordanex.ifmapper.LocationExit;
import com.nordanex.ifmapper.Map;
import com.nordanex.ifmapper.MapLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class XmlWriter {
	String directory;
	String filename;
	
	public XmlWriter(String directory, String filename) {
		this.directory = new String(directory);
		this.filename = new String(filename);
	}
	
	private void writeFile(Context context, StringWriter writer) {
    	// The path is the directory, a separator and the file name, so "/sdcard/maps" and "a.xml"
    	// give "/sdcard/maps/a.xml".
    	File file = new File(this.directory + File.separator + this.filename);
    	// The stream is closed whether or not the write succeeds.
    	try (FileOutputStream fos=new FileOutputStream(file)) {
          fos.write(writer.toString().getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

	public void writeMap(Context context, Map map) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();	
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
	        
	        serializer.startTag("", "map");
	        // String.valueOf(0.1) writes "0.1", and the reader never looks at attributes.
	        serializer.attribute("", "version", String.valueOf(0.1));
        	// write map title
	        serializer.startTag("", "title");
	        // A map without a name still gets an empty title element.
	        if (map.getName() != null) {
		        serializer.text(map.getName());
	        }
        	serializer.endTag("", "title");
        	// write locations
	        for (int i = 0; i < map.numberOfLocations(); i++) {
	        	MapLocation mapLocation = map.getLocation(i);
	        	serializer.startTag("", "location");
	        	// write name
	        	serializer.startTag("", "name");
	        	serializer.text(mapLocation.name);
	        	serializer.endTag("", "name");
	        	// write notes
	        	serializer.startTag("", "notes");
	        	serializer.text(mapLocation.notes);
	        	serializer.endTag("", "notes");
	        	// write ID
	        	serializer.startTag("", "id");
	        	// The id is the location's position in this loop, and XmlHandler ignores it.
	        	serializer.text(String.valueOf(i));
	        	serializer.endTag("", "id");
	        	// write x
	        	serializer.startTag("", "x");
	        	serializer.text(String.valueOf(mapLocation.x));
	        	serializer.endTag("", "x");
	        	// write y
	        	serializer.startTag("", "y");
	        	serializer.text(String.valueOf(mapLocation.y));
	        	serializer.endTag("", "y");
	        	// write w(idth)
	        	serializer.startTag("", "w");
	        	serializer.text(String.valueOf(mapLocation.width));
	        	serializer.endTag("", "w");
	        	// write h(eight)
	        	serializer.startTag("", "h");
	        	serializer.text(String.valueOf(mapLocation.height));
	        	serializer.endTag("", "h");
	        	// write all exits
	        	for (int j = 0; j < MapLocation.numExits; j++) {
	        		// Each of the numExits slots must hold a LocationExit, because its type is
	        		// read even for unused slots. A null slot throws and aborts the save.
	        		if (LocationExit.exitType.NONE != mapLocation.exit[j].type){
		        		serializer.startTag("", "exit");
		   	        	// write dir(ection)
		   	        	serializer.startTag("", "dir");
		   	        	// The dir is the slot index, so the reader puts the exit back into the
		   	        	// same slot. For example, slot 2 holding STUB_NORMAL to location 4,
		   	        	// hotspot 1 is written as dir 2, type STUB_NORMAL, toId 4, toHs 1.
		   	        	serializer.text(String.valueOf(j));
		   	        	serializer.endTag("", "dir");
		   	        	// write type
		   	        	serializer.startTag("", "type");
		   	        	// The type's toString is written, and the reader converts it back with an
		   	        	// upper-cased valueOf, so the two must match.
		   	        	serializer.text(String.valueOf(mapLocation.exit[j].type));
		   	        	serializer.endTag("", "type");
		   	        	// write toId
		   	        	serializer.startTag("", "toId");
		   	        	serializer.text(String.valueOf(mapLocation.exit[j].toLocation));
		   	        	serializer.endTag("", "toId");
		   	        	// write toHs
		   	        	serializer.startTag("", "toHs");
		   	        	serializer.text(String.valueOf(mapLocation.exit[j].toHotspot));
		   	        	serializer.endTag("", "toHs");
		   	        	
		   	     	    serializer.endTag("", "exit");
	        		}
	        	}
        		
	        	serializer.endTag("", "location");
	        }
	        serializer.endTag("", "map");
	        serializer.endDocument();
	        
	        // This is reached only after endDocument, so a serializer error leaves the existing
	        // file unchanged.
	        writeFile(context, writer);

	    } catch (Exception e) {
	    	e.printStackTrace();    
	    	throw new RuntimeException(e);
	    }
	}
}
