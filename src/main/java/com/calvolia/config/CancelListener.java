/*
 * Sends a click on the default command, which AppearanceSettings.show installs, to cancelClose on
 * the owner.
 */
package com.calvolia.config;

import com.calvolia.widget.Component;
import com.calvolia.widget.ComponentListener;

/**
 * 返回时检查是否有未保存的更改
 */
class CancelListener implements ComponentListener {
    final AppearanceSettings owner;

    CancelListener(AppearanceSettings owner) {
        this.owner = owner;
    }

    @Override
    public void componentClick(Component component, int x, int y, int z) {
        owner.cancelClose();
    }
}
