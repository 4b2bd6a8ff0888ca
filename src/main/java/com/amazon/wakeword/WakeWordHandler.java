/*
 * Handler that decodes messages from the wake word service by their what code and turns them into
 * listener calls. Code 3 carries a state reply, code 4 a state change, and code 5 an error key,
 * which is only logged.
 */
package com.amazon.wakeword;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amazon.util.AppLog;

public class WakeWordHandler extends Handler {
    private final WakeWordStateListener listener;
    private static final String TAG = "";

    WakeWordHandler(final WakeWordStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Logs and drops the message instead of failing on a missing listener.
        if (listener == null) {
            AppLog.error(TAG, "WakeWordStateListener is null");
            return;
        }

        switch (msg.what) {
            case 3: // reply with the current state
                WakeWordConstants.State replyValue = WakeWordConstants.State.fromValue(msg.arg1);
                listener.onStateReceived(replyValue);
                break;
            case 4: // state change notification
                WakeWordConstants.State stateProvider = WakeWordConstants.State.fromValue(msg.arg1);
                // Only arg2 equal to 1 means true; any other value, such as 0 or 2, means false.
                boolean setAlso = msg.arg2 == 1 ? true : false;
                listener.onStateChanged(stateProvider, setAlso);
                break;
            case 5: // error reported by the service
                Bundle data = msg.getData();
                // The error text comes from the message's bundle under the key "errorKey".
                String errorKey = data.getString("errorKey");
                AppLog.error(TAG, "Wake word service reported an error: " + errorKey);
                break;
            // Any other code is passed to the base Handler and then throws, which ends processing
            // on the handler's thread.
            default:
                super.handleMessage(msg);
                String unknownMessageError = "Unknown Message";
                throw new RuntimeException(unknownMessageError);
        }
    }
}
