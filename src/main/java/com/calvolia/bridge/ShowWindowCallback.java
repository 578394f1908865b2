/*
 * Completes a show-window request. The shown window, or null, is written into the caller's result
 * slot, and the request is marked done in AppContext and in the window. The loading indicator is
 * then hidden.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.AppContext;
import com.calvolia.adapter.Logger;
import com.calvolia.api.CallbackListener;
import com.calvolia.widget.LoadingIndicator;
import com.script.engine.core.ScriptArray;

class ShowWindowCallback implements CallbackListener {
    final WebWindowBase window;
    final ScriptArray result;
    final int resultIndex;

    ShowWindowCallback(WebWindowBase window, ScriptArray result, int resultIndex) {
        this.window = window;
        this.result = result;
        this.resultIndex = resultIndex;
    }

    @Override
    public Object onCallback(Object shown) {
        // A non-null value is cast to WebWindowBase only for the debug log. Null is still written
        // as the result, and the request still completes.
        if (shown != null) {
            Logger.debug("dhs_window ID_SHOW_WINDOW:" + ((WebWindowBase) shown).windowId);
        }
        this.result.set(this.resultIndex, shown);
        AppContext.markDone("showWindow");
        this.window.completeRequest("ID_SHOW_WINDOW");
        LoadingIndicator.setVisible(false);
        return null;
    }
}
