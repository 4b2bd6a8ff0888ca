package com.amazon.blueshift.blueplex.core.protocol.spec;

/*
 * A tag interface for protocol types used on a per-method basis.
 */
public interface ProtocolType {
}
