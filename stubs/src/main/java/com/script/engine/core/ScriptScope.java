/*
 * Stand-in for the script engine's object factory interface (see ScriptObject).
 */
package com.script.engine.core;

/** Makes the objects of native constructors. */
public interface ScriptScope {
	/** The object for {@code new} on the constructor of typeId, or null for a plain object. */
	ScriptObject newInstance(int typeId, ScriptObject prototype);
}
