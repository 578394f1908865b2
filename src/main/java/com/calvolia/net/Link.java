/*
 * Works out a file name from a request url once, at construction; url is fixed afterwards, but
 * fileName can be changed.
 */
package com.calvolia.net;

/**
 * A network request: its url and the name of the file its answer is kept in.
 */
public class Link {
	public final String url;
	public String fileName;

	public Link(String url) {
		this.url = url;
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		fileName = query < 0 ? name : name.substring(0, query);
	}

	/** The file name, with defaultExt added when it has no extension. */
	public String getFileName(String defaultExt) {
		// Any dot counts as an extension, so v1.2 gets nothing added, and an empty name becomes
		// defaultExt alone.
		return fileName.contains(".") ? fileName : fileName + defaultExt;
	}
}
