package com.amazon.inputmethod;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.textinput.engine.ILanguageEngine;
import com.android.inputmethod.latin.utils.WeakHandler;
import com.naef.jnlua.LuaRuntimeException;
import com.naef.jnlua.LuaState;

import java.util.ArrayList;

// Drives a Lua test script, resuming it after a timeout (50 ms by default).
// Singleton.
public final class LuaTestDriver {
    /**
     * Lua status code 1 marks a thread that is yielded and can be resumed; every check below
     * relies on it.
     */
    private static final String TAG = "LuaTestDriver";

    // Provides the keyboard state queried by the Lua test script.
    interface StateProvider {
        int getComposingState();
        int getShiftState();
    }

    private LuaState luaState;
    private StateProvider stateProvider;
    /**
     * Shared empty list used whenever no candidates are given, so the candidates field is never
     * null.
     */
    private final ArrayList<ILanguageEngine.Candidate> emptyCandidates = new ArrayList<>();
    private ArrayList<ILanguageEngine.Candidate> candidates = emptyCandidates;
    private long timeoutMs = 50;  // ms
    private final DriverHandler handler = new DriverHandler(this);

    private LuaTestDriver() {
    }

    private static class InstanceHolder {
        private static final LuaTestDriver instance = new LuaTestDriver();
    }

    static LuaTestDriver getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Requires setStateProvider to have been called first; otherwise this throws
     * NullPointerException.
     */
    public int getComposingState() {
        return stateProvider.getComposingState();
    }

    public int getShiftState() {
        return stateProvider.getShiftState();
    }

    protected static final class DriverHandler extends WeakHandler<LuaTestDriver> {
        DriverHandler(LuaTestDriver driver) {
            // Messages run on the main looper, so every resume runs on the main thread, one at a
            // time, in posting order.
            super(driver, Looper.getMainLooper());
        }

        void postResumeDelayed(final long duration) {
            postResume(duration, /* checkStatus= */ true);
        }

        void postResume(final long duration, boolean checkStatus) {
            sendMessageDelayed(obtainMessage(/* what= */ 0, checkStatus), duration);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler holds the driver weakly; once the driver is gone, pending resumes are
            // dropped.
            final LuaTestDriver driver = getOwnerInstance();
            if (driver == null) {
                return;
            }
            if (msg.what == 0) {
                driver.resumeLuaScript((boolean) msg.obj);
            }
        }
    }

    // Resumes the Lua script; when checkState is set, only if it is currently yielded (status 1).
    // Closes the Lua state once the script has finished or thrown.
    private void resumeLuaScript(boolean checkState) {
        if (luaState == null) {
            return;
        }

        // A resume posted through scheduleResume is skipped unless the script is still yielded, so
        // extra queued messages do nothing.
        if (checkState && 1 != luaState.status(1)) {
            return;
        }

        Log.d(TAG, "resume to Lua script");
        try {
            luaState.resume(1, 0);
        } catch (LuaRuntimeException e) {
            // If exception occurs, tear down the Lua environment and stop the driver.
            Log.e(TAG, "run lua script: ", e);
            closeLuaState();
            return;
        }

        // Still yielded means the script waits for the next scheduled resume, so the state must
        // stay open.
        if (1 == luaState.status(1)) {
            return;
        }
        Log.d(TAG, "Lua script finished");
        closeLuaState();
    }

    private void closeLuaState() {
        if (luaState != null) {
            luaState.close();
            luaState = null;
        }
    }

    public ArrayList<ILanguageEngine.Candidate> getCandidates() {
        return candidates;
    }

    // Takes a loaded script, its coroutine at index 1, and runs it; the script reaches this driver
    // as the global "driver".
    void start(LuaState state) {
        closeLuaState();
        state.pushJavaObject(this);
        state.setGlobal("driver");
        luaState = state;
        handler.postResume(0, /* checkStatus= */ false);
    }

    void setStateProvider(StateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    void setCandidates(ArrayList<ILanguageEngine.Candidate> candidates) {
        // Ignored while no script is loaded, so candidates from normal typing are not kept.
        if (luaState == null) {
            return;
        }
        // Copied so that later changes to the caller's list do not change what the script sees.
        this.candidates = (candidates != null) ? new ArrayList<>(candidates) : emptyCandidates;
        Log.d(TAG, "candidates: [" + TextUtils.join(", ", this.candidates) + "]");
    }

    void scheduleResume() {
        if (luaState == null) {
            return;
        }
        // Each call queues one more message; nothing removes earlier ones.
        handler.postResumeDelayed(timeoutMs);
    }
}
