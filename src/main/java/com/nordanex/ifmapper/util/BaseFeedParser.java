/*
 * Base for parsers that read a Map from one named file. It keeps the path and opens a new
 * FileInputStream on each getInputStream call, leaving the caller to consume the stream. The
 * string constants are the element names that XmlHandler matches, ignoring case, and that
 * XmlWriter writes.
 */
package com.nordanex.ifmapper.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseFeedParser implements FeedParser {
    final String filename;
    protected BaseFeedParser(String ifmapFileName) {
        this.filename = new String(ifmapFileName);
    }
    protected InputStream getInputStream() {
    	try {
    		return new FileInputStream(this.filename);
    	} catch (IOException e){
    		// The IOException, including FileNotFoundException, becomes the cause, which is how
    		// SaxFeedParser tells a missing file apart from other errors.
    		throw new RuntimeException(e);
    	}
    }
	/**
	 * These are the IFMapper XML constants - used to parse the file
	 */
	static final String MAP_TITLE = "title";
	static final String LOCATION = "location";
	static final String LOCATION_NAME = "name";
	static final String LOCATION_NOTES = "notes";
	static final String LOCATION_X = "x";
	static final String LOCATION_Y = "y";
	static final String LOCATION_W = "w";
	static final String LOCATION_H = "h";
	static final String LOCATION_EXIT = "exit";
	static final String EXIT_NUMBER = "dir";
	static final String EXIT_TYPE = "type";
	static final String EXIT_TO_LOCATION = "toId";
	static final String EXIT_TO_HOTSPOT = "toHs";
}
