/*
 * Builds the image folder from the resource root, giving data/res/images/.
 */
package com.calvolia.res;

/**
 * Where the runtime's own resources are in the assets: "res:" paths are relative to root.
 */
public class ResourcePaths {
	public static final String root = "data/res/";
	public static final String imageDir = root + "images/";
}
