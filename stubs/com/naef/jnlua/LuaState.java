package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Stand-in for JNLua's Lua interpreter state (JNLua is not on Maven Central): the members the
 * keyboard's Lua test driver calls and those loading one script needs, handing on to LuaJ.
 * Values sit on a stack indexed from 1, as in Lua's C API; a Java object pushed here is seen by
 * scripts through its public members.
 */
public class LuaState {
    /** Status of a coroutine that yielded and can be resumed. */
    private static final int YIELD = 1;

    private final Globals globals = JsePlatform.standardGlobals();
    private final ArrayList<LuaValue> stack = new ArrayList<>();

    /** Compiles a chunk and pushes it as a function. */
    public void load(InputStream inputStream, String chunkname, String mode) {
        try {
            stack.add(globals.load(inputStream, chunkname, mode, globals));
        } catch (org.luaj.vm2.LuaError e) {
            throw new LuaRuntimeException(e.getMessage());
        }
    }

    /** Pops a function and pushes a new coroutine that will run it. */
    public void newThread() {
        stack.add(new LuaThread(globals, stack.remove(stack.size() - 1)));
    }

    public void pushJavaObject(Object object) {
        stack.add(CoerceJavaToLua.coerce(object));
    }

    /** Pops a value and sets it as a global. */
    public void setGlobal(String name) {
        globals.set(name, stack.remove(stack.size() - 1));
    }

    /** Status of the coroutine at index: YIELD while suspended in a yield, else 0. */
    public int status(int index) {
        LuaThread thread = (LuaThread) stack.get(index - 1);
        return thread.state.status == LuaThread.STATUS_SUSPENDED ? YIELD : 0;
    }

    /** Resumes the coroutine at index with as many arguments popped; pushes what it yields or returns. */
    public int resume(int index, int argCount) {
        LuaValue[] args = new LuaValue[argCount];
        for (int i = argCount - 1; i >= 0; i--) {
            args[i] = stack.remove(stack.size() - 1);
        }
        Varargs result = ((LuaThread) stack.get(index - 1)).resume(LuaValue.varargsOf(args));
        if (!result.arg1().toboolean()) {
            throw new LuaRuntimeException(result.arg(2).tojstring());
        }
        for (int i = 2; i <= result.narg(); i++) {
            stack.add(result.arg(i));
        }
        return result.narg() - 1;
    }

    public void close() {
        stack.clear();
    }
}
