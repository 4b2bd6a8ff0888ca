/*
 * Wake word states paired with the integer codes carried in message arguments between client and
 * service.
 */
package com.amazon.wakeword;

import com.amazon.util.AppLog;

public final class WakeWordConstants {
    private static final String TAG = "";

    private WakeWordConstants() {
    }

    public enum State {
        START_RECORDING(0),
        STOP_RECORDING(1),
        UNKNOWN(2);

        private final int value;

        State(int value) {
            this.value = value;
        }

        /**
         * Linear scan over the three states. An unmatched code such as 7 is logged and mapped to
         * UNKNOWN, while code 2 maps to UNKNOWN without logging.
         */
        public static State fromValue(int value) {
            for (State state : State.values()) {
                if (state.getValue() == value) {
                    return state;
                }
            }
            AppLog.error(TAG, "getStateFromValue(" + UNKNOWN + "): " + value);
            return UNKNOWN;
        }

        public int getValue() {
            return value;
        }
    }

}
