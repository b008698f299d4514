package com.nordanex.ifmapper.util;

import android.util.Xml;

import com.nordanex.ifmapper.Map;

import java.io.FileNotFoundException;

public class SaxFeedParser extends BaseFeedParser {

    public SaxFeedParser(String ifmapFileName) {
        super(ifmapFileName);
    }

    @Override
    public Map parse() {
        XmlHandler myXmlHandler = new XmlHandler();
        try {
            // A file that never opens yields null, which callers take as a new, empty map.
            Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, myXmlHandler);
        } catch (Exception e) {
            // Any other failure reaches the caller, so a partly read map is never taken as whole
            // and written back over the file.
            if (!(e.getCause() instanceof FileNotFoundException)) {
                throw new RuntimeException(e);
            }
        }
        return myXmlHandler.getMap();
    }
}
