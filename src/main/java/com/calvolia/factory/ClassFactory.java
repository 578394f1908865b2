/*
 * Builds an object from a class name by reflection through its no-argument constructor, turning
 * every failure, such as an unknown class, into null.
 */
package com.calvolia.factory;

/**
 * Makes objects of classes named in code or configuration.
 */
public class ClassFactory {
	/** A new object of the named class, or null when it cannot be made. */
	public static Object create(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			return null;
		}
	}
}
