package com.naef.jnlua;

/**
 * Stand-in for JNLua's error of a running script (JNLua is not on Maven Central); LuaState throws
 * it with LuaJ's message.
 */
public class LuaRuntimeException extends RuntimeException {
    public LuaRuntimeException(String message) {
        super(message);
    }
}
