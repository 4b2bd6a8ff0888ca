package com.naef.jnlua;

/**
 * Stand-in for JNLua's error of a running script.
 */
public class LuaRuntimeException extends RuntimeException {
    public LuaRuntimeException(String message) {
        super(message);
    }
}
