package com.amazon.bluefront.api.v2;

/**
 * The ids every request's input parameters name.
 */
public interface RequestParams {
    String getCustomerId();

    String getRequestId();
}
