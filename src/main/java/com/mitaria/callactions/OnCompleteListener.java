package com.mitaria.callactions;

import java.util.ArrayList;

/**
 * Called on the main thread when a call list task has finished.
 */
public interface OnCompleteListener {
    void onComplete(ArrayList<CallInfo> callList);
}
