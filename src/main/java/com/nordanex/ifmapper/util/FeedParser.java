/*
 * Single-method contract for producing a Map, which BaseFeedParser implements over files.
 */
package com.nordanex.ifmapper.util;

import com.nordanex.ifmapper.Map;

public interface FeedParser {
	public Map parse();
}
