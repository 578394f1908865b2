/*
 * Handles the OK button of the ConnectionSettings unsaved-changes prompt; it only closes
 * owner.task.
 */
package com.calvolia.config;

import com.calvolia.widget.Component;
import com.calvolia.widget.ComponentListener;

/**
 * 关闭提示对话框
 */
class ConfirmSaveListener implements ComponentListener {
    final ConnectionSettings owner;

    ConfirmSaveListener(ConnectionSettings owner) {
        this.owner = owner;
    }

    @Override
    public void componentClick(Component component, int x, int y, int z) {
        owner.task.close();
    }
}
