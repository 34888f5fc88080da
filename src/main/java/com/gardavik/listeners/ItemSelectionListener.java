package com.gardavik.listeners;

/**
 * Hears a list's single selection move; oldPosition is -1 when nothing was selected.
 */
public interface ItemSelectionListener {
    void onItemSelected(int oldPosition, int position);
}
