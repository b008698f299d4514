/*
 * Reads the map XML back into a Map, as the counterpart of XmlWriter. startDocument must run
 * first, because it creates both the map and the text buffer. startElement opens a location or an
 * exit, and endElement stores each child's text by element name into whichever one is open. A
 * location reaches the map only at its own closing tag, and an exit reaches its location the same
 * way.
 */
package com.nordanex.ifmapper.util;

import com.nordanex.ifmapper.LocationExit;
import com.nordanex.ifmapper.Map;
import com.nordanex.ifmapper.MapLocation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a Map from title, location and exit elements. Text is gathered in
 * builder from each opening tag and consumed at its closing tag.
 */
public class XmlHandler extends DefaultHandler{

    // ===========================================================
    // Fields
    // ===========================================================

    private Map map;
    /**
     * Non-null only between a location's start and end tags, so any name, notes, coordinate or
     * exit element outside a location is ignored.
     */
    private MapLocation currentLocation;
    /**
     * The slot taken from the exit's dir element, or -1 until one has been read.
     */
    private int currentExitNumber;
    private LocationExit currentExit;
    private StringBuilder builder;

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public Map getMap() {
        // Stays null until startDocument has run, as when the file could not be opened.
        return this.map;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public XmlHandler(){
        super();
        currentLocation = null;
        currentExitNumber = -1;
        currentExit = null;
    }
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one element's text in several calls, so the pieces are appended rather
        // than replacing each other.
        this.builder.append(ch, start, length);
    }
    
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // The title is taken whether or not a location is open.
        if (localName.equalsIgnoreCase(BaseFeedParser.MAP_TITLE)) {
            map.setName(this.builder.toString());
            this.builder.setLength(0);
        }
        if (currentLocation != null) {
			if (localName.equalsIgnoreCase(BaseFeedParser.LOCATION_NAME)) {
				currentLocation.name = builder.toString();
			} else if (localName
					.equalsIgnoreCase(BaseFeedParser.LOCATION_NOTES)) {
				currentLocation.notes = builder.toString();
			} else if (localName.equalsIgnoreCase(BaseFeedParser.LOCATION_X)) {
				// Blank or non-numeric text here and in the other numeric fields throws
				// NumberFormatException.
				currentLocation.x = Integer.parseInt(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.LOCATION_Y)) {
				currentLocation.y = Integer.parseInt(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.LOCATION_W)) {
				currentLocation.width = Integer.parseInt(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.LOCATION_H)) {
				currentLocation.height = Integer.parseInt(builder.toString());
			} else if (localName.equalsIgnoreCase(BaseFeedParser.LOCATION_EXIT)) {
		        // Only dir values 0 to 7 store the exit; an exit with any other dir, or with none,
		        // is dropped.
		        if (this.currentExitNumber >= 0 && this.currentExitNumber < MapLocation.numExits) {
				    // For an exit whose dir, type, toId and toHs are 3, "stub", 5 and 2, the inner
				    // closing tags set slot 3, type STUB_NORMAL, toLocation 5 and toHotspot 2.
				    // Here exit[3] then gets a new LocationExit built from those values.
				    this.currentLocation.exit[this.currentExitNumber] = new LocationExit(this.currentExit);
				    this.currentExit = null;
		        }
		        this.currentExitNumber = -1;
			} else if (localName
					.equalsIgnoreCase(BaseFeedParser.LOCATION)) {
				// Set the location Width & Height
				this.currentLocation.setLocationSize(currentLocation.width, this.currentLocation.height);
				// Locations are added in the order their closing tags arrive. The id element that
				// XmlWriter writes matches no branch and is not read back.
				map.addLocation(currentLocation);
				this.currentLocation = null;
			}
			// Exit fields are matched here because none of their names appears in the chain above.
			if (currentExit != null) {
				if (localName.equalsIgnoreCase(BaseFeedParser.EXIT_NUMBER)) {
					this.currentExitNumber = Integer.parseInt(builder.toString());
				} else if (localName.equalsIgnoreCase(BaseFeedParser.EXIT_TYPE)) { 
					// Upper-cased first, so "stub" reads as STUB. An unknown name throws, and the
					// load fails.
					this.currentExit.type = LocationExit.exitType.valueOf(builder.toString().toUpperCase());
					// if type is "stub" treat it as STUB_NORMAL
					if (LocationExit.exitType.STUB == currentExit.type ) {
						currentExit.type = LocationExit.exitType.STUB_NORMAL;
					}
				} else if (localName.equalsIgnoreCase(BaseFeedParser.EXIT_TO_LOCATION)) {
					// toId and toHs are kept as written, and nothing here checks them against the
					// locations read.
					this.currentExit.toLocation = Integer.parseInt(builder.toString());
				} else if (localName.equalsIgnoreCase(BaseFeedParser.EXIT_TO_HOTSPOT)) {
					this.currentExit.toHotspot = Integer.parseInt(builder.toString());
				}
			}			
        	// Clearing after every closing tag inside a location keeps one element's text out of
        	// the next. Outside a location, only startElement clears the buffer.
        	builder.setLength(0);
		}
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Each document gets a fresh Map, so a reused handler starts empty.
        this.map = new Map();
        this.builder = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Each element's text starts here, so the whitespace between elements is not taken in.
        builder.setLength(0);
        if (localName.equalsIgnoreCase(BaseFeedParser.LOCATION)) {
            this.currentLocation = new MapLocation();
        }
        if (localName.equalsIgnoreCase(BaseFeedParser.LOCATION_EXIT)) {
        	this.currentExit = new LocationExit();
        	// This reset stops a dir left over from the previous exit from placing this one.
        	this.currentExitNumber = -1;
        }
    }
}
