package com.amazon.blueshift.bluefront.androidbidi.common;

import com.google.common.base.Preconditions;

/**
 * An access key pair that requests are signed with: the access id names the key, and the access
 * key is its secret.
 */
public final class BluefrontCredential {

    private final String mAccessId;
    private final String mAccessKey;

    public BluefrontCredential(final String accessId, final String accessKey) {
        mAccessId = Preconditions.checkNotNull(accessId, "Access id cannot be null");
        mAccessKey = Preconditions.checkNotNull(accessKey, "Access key cannot be null");
    }

    public String getAccessId() {
        return mAccessId;
    }

    public String getAccessKey() {
        return mAccessKey;
    }
}
