/*
 * One entry point takes a context, a member name, an index and one argument for every member.
 */
package com.calvolia.api;

/**
 * A native object that a script object shows: named getters ("caption"), setters ("setCaption")
 * and methods, each taking an argument.
 */
public interface PeerObject {
	Object invoke(Object context, String name, int index, Object arg);
}
