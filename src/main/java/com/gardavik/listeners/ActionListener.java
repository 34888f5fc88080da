package com.gardavik.listeners;

/**
 * Actions picked in the actions sheet, and the ERP permission change. Every method has an empty
 * default, so a screen overrides only the actions it offers.
 */
public interface ActionListener {
    default void onFirstAction(String action) {
    }

    default void onSecondAction(String action) {
    }

    default void onThirdAction(String action) {
    }

    default void onFourthAction(String action) {
    }

    default void onNegativeAction() {
    }

    default void onPermissionChanged() {
    }

    default void onActionsDismissed() {
    }
}
