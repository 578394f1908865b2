/*
 * Stand-in for the script engine's compile and run error (see ScriptObject).
 */
package com.script.engine.core;

public class ScriptException extends Exception {
	public ScriptException(String message, Throwable cause) {
		super(message, cause);
	}
}
