/*
 * Gives scripts fixed answers: initialize returns "7", and processMessage echoes its function
 * number with the message upper-cased.
 */
package com.calvolia.bridge;

/** A library that Library.load loads by name in the tests. */
public class EchoLibrary {
	public String initialize() {
		return "7";
	}

	public String[] processMessage(int function, String message) {
		return new String[] {String.valueOf(function), message.toUpperCase()};
	}
}
