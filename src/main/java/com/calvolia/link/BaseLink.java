/*
 * Plain holder with public fields; only target has a setter, the others are assigned directly.
 */
package com.calvolia.link;

/**
 * A link the host follows: a page url, a target window ("_self", "_blank") and a service.
 */
public class BaseLink {
	public String url;
	public String target;
	public String service;

	public void setTarget(String target) {
		this.target = target;
	}
}
