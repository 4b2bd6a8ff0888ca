/*
 * Holds the device id that requests carry. The builder reads the system's Android id from the
 * secure settings when it is created. deviceId(String) may replace that value with any other, null
 * included. build() then copies the builder's current value into an immutable device.
 */
package com.amazon.blueshift.bluefront.androidbidi.common;

import android.content.Context;
import android.provider.Settings;

import com.google.common.base.Preconditions;

/**
 * The device a request comes from.
 */
public final class AndroidDevice {

    private final String mDeviceId;

    private AndroidDevice(final Builder builder) {
        mDeviceId = builder.mDeviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public static class Builder {
        private String mDeviceId;

        /**
         * The device id is the system's Android id unless {@link #deviceId(String)} gives another.
         */
        public Builder(final Context context) {
            Preconditions.checkNotNull(context, "Context cannot be null");
            mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        public Builder deviceId(final String deviceId) {
            // A null kept here makes buildBaseParameters send a null device id.
            mDeviceId = deviceId;
            return this;
        }

        public AndroidDevice build() {
            return new AndroidDevice(this);
        }
    }
}
