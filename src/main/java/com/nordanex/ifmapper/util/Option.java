package com.nordanex.ifmapper.util;

/**
 * One row of the FileChooser list: the shown name, its description and the full path, which is
 * null for the create row and for the parent row at the root. Rows sort by name, ignoring case.
 */
public class Option implements Comparable<Option> {
	private String name;
	private String data;
	private String path;

	public Option(String name, String data, String path) {
		this.name = name;
		this.data = data;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	@Override
	public int compareTo(Option o) {
		return name.compareToIgnoreCase(o.getName());
	}
}
