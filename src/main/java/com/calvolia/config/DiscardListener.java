/*
 * Handles the cancel button of the AppearanceSettings leave prompt: it closes owner.task and shows
 * owner.page again, keeping the user's choices.
 */
package com.calvolia.config;

import com.calvolia.widget.Component;
import com.calvolia.widget.ComponentListener;
import com.calvolia.widget.UiManager;

/**
 * 取消
 */
class DiscardListener implements ComponentListener {
    final AppearanceSettings owner;

    DiscardListener(AppearanceSettings owner) {
        this.owner = owner;
    }

    @Override
    public void componentClick(Component component, int x, int y, int z) {
        owner.task.close();
        UiManager.showPage(owner.page, false, false);
    }
}
