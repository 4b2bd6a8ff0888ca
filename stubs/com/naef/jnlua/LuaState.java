package com.naef.jnlua;

/**
 * Stand-in for JNLua's Lua interpreter state (not on Maven Central). The keyboard's Lua test
 * driver never creates one, so nothing runs a script here: a state is always dead.
 */
public class LuaState {
    /** Status of a coroutine; 0: dead or finished. */
    public int status(int index) {
        return 0;
    }

    public int resume(int index, int argCount) {
        throw new LuaRuntimeException("no Lua interpreter in this build");
    }

    public void close() {
    }
}
