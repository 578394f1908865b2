/*
 * Fixed roots for image lookup, except CACHE_ROOT, which stays null until startup code assigns it;
 * FILE_ROOT "/" is the prefix that DomUtil.resolvePath treats as absolute.
 */
package com.calvolia.config;

import com.calvolia.res.ResourcePaths;

/**
 * Where images come from: the runtime's resources (in the assets), local files, the products'
 * resources, and the image cache (a folder of the application's cache, set at start).
 */
public class Constants {
	public static final String RES_ROOT = ResourcePaths.root;
	public static final String FILE_ROOT = "/";
	public static final String PRODUCT_RES_ROOT = "data/product/";
	public static String CACHE_ROOT;
}
