package com.amazon.identity.auth.device.api;

import android.os.Bundle;

/** Stand-in for the sign-in library's result callback. */
public interface Callback {
    void onSuccess(Bundle result);

    void onError(Bundle result);
}
