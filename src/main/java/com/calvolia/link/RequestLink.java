/*
 * Adds an encode flag that starts true, a reloadMode that starts at 0, and a url setter.
 */
package com.calvolia.link;

/**
 * A link that requests a url; reloadMode 1 reloads the page.
 */
public class RequestLink extends Link {
	public boolean encode = true;
	public int reloadMode;

	public void setEncode(boolean encode) {
		this.encode = encode;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
