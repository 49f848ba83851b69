/*
 * Callback that receives an update check's outcome as a flag and a message.
 */
package com.velnevo.mobilesecurity.Interface;

public interface UpdateCheckListener {
    void onUpdateCheckComplete(boolean status, String message);
}
