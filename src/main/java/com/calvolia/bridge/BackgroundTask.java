/*
 * Thread that passes its payload, cast to String, to the owning AudioObject's handle as event code
 * 8 through CallDispatch.
 */
package com.calvolia.bridge;

class BackgroundTask extends Thread {
    final AudioObject owner;
    final Object payload;

    BackgroundTask(AudioObject owner, Object payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        CallDispatch.dispatchEvent(this.owner.handle, this.owner, 8, (String)this.payload);
    }
}
