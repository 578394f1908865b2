/*
 * Handles the OK button of the AppearanceSettings leave prompt by closing the owner's task dialog.
 */
package com.calvolia.config;

import com.calvolia.widget.Component;
import com.calvolia.widget.ComponentListener;

/**
 * 关闭提示对话框
 */
class ApplyListener implements ComponentListener {
    final AppearanceSettings owner;

    ApplyListener(AppearanceSettings owner) {
        this.owner = owner;
    }

    @Override
    public void componentClick(Component component, int x, int y, int z) {
        owner.task.close();
    }
}
