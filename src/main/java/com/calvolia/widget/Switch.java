/*
 * Uses the platform Switch as its view; the fully qualified name keeps it apart from this class of
 * the same name.
 */
package com.calvolia.widget;

import android.content.Context;
import android.view.View;

/**
 * An on/off switch.
 */
public class Switch extends Component {
	@Override
	protected View createView(Context context) {
		return new android.widget.Switch(context);
	}
}
