/*
 * Callback listener for a MessageCenter that wraps each result in a CallbackTask and posts it
 * through ObjectUtils.post. It returns null at once instead of handling the result inline.
 */
package com.calvolia.bridge;

import com.calvolia.api.CallbackListener;
import com.calvolia.util.ObjectUtils;

class CallbackAdapter implements CallbackListener {
    final MessageCenter owner;

    CallbackAdapter(MessageCenter owner) {
        this.owner = owner;
    }

    @Override
    public Object onCallback(Object result) {
        ObjectUtils.post(new CallbackTask(this, result));
        return null;
    }
}
