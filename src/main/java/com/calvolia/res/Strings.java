/*
 * Fixed English captions; TEXT_TIMER ends in a space, so text appended after it stays apart.
 */
package com.calvolia.res;

/**
 * Captions of the recording dialog.
 */
public class Strings {
	public static final String TEXT_FINISH = "Finish";
	public static final String TEXT_CANCEL = "Cancel";
	public static final String TEXT_TIMER = "Recording ";
}
