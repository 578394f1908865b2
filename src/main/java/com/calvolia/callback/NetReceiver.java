/*
 * Implementers get the response headers, cookies, result and link in processReceiveCmd, the body
 * bytes in processReceiveData, and completion in processReceiveOver; onPause carries no data.
 */
package com.calvolia.callback;

import com.calvolia.net.Link;

/**
 * Receives the answer of a network request: its start, its data in pieces, its end.
 */
public interface NetReceiver {
	void onPause();

	void processReceiveCmd(String[] httpResponse, String[] cookie, int getContentMode, int result, Link link);

	void processReceiveData(byte[] buffer, int length);

	/** The answer is complete; null: the data received is the result. */
	void processReceiveOver(Object result);
}
