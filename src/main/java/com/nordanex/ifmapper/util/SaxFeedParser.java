package com.nordanex.ifmapper.util;

import android.util.Xml;

import com.nordanex.ifmapper.Map;

public class SaxFeedParser extends BaseFeedParser {

    public SaxFeedParser(String ifmapFileName) {
        super(ifmapFileName);
    }

    @Override
    public Map parse() {
        XmlHandler myXmlHandler = new XmlHandler();
        try {
            // Any file or parse error is swallowed. A bad file yields a partly filled Map, and a
            // file that never opens yields null.
            Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, myXmlHandler);
        } catch (Exception e) {
            // Suppress any exceptions
        }
        return myXmlHandler.getMap();
    }
}
