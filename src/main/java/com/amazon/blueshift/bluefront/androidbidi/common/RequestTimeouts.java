package com.amazon.blueshift.bluefront.androidbidi.common;

/**
 * The timeouts of a request. A request carries one, but the client sets no connect or response
 * timeout of its own yet, so it holds none.
 */
public final class RequestTimeouts {
}
