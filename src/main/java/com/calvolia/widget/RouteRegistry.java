/*
 * One shared synchronized map from application id to its RouteResult; as a Hashtable, it rejects
 * null keys and null values.
 */
package com.calvolia.widget;

import java.util.Hashtable;
import java.util.Map;

/**
 * The routes found for each application, by application id.
 */
public class RouteRegistry {
	public static final Map<String, RouteResult> results = new Hashtable<>();
}
