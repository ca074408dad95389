package com.mitaria.callactions;

/**
 * Called when the button of an alert from Util.showAlert is tapped.
 */
public interface OnAlertDialogButtonClickListener {
    void onAlertDialogButtonClick();
}
