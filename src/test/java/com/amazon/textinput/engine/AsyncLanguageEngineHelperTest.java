/*
 * Checks that a failed engine start does not leave the async helper marked as running. Two init
 * calls on an engine that refuses to start both return false. Once the engine allows starting, the
 * third call returns true and the helper reports running.
 */
package com.amazon.textinput.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncLanguageEngineHelperTest {
    /** An engine whose start fails until it is allowed to start. */
    private static class FailingEngine extends BaseLanguageEngine {
        /**
         * init returns this flag, so flipping it switches the engine from failing starts to
         * successful ones; every other override does nothing.
         */
        boolean canStart;

        @Override
        public boolean init(Context context) {
            return canStart;
        }

        @Override
        public void close() {
        }

        @Override
        protected void resetInput() {
        }

        @Override
        public void setLooper(Looper looper) {
        }

        @Override
        public void onCommand(Command command, Object data) {
        }

        @Override
        public void onCandidateSelected(Candidate candidate) {
        }

        @Override
        public void onDictationTextInput(String text) {
        }

        @Override
        public Pair<String, String[]> getBackupInfo() {
            return null;
        }
    }

    @Test
    public void aFailedStartLeavesTheHelperUnstartedSoTheNextInitTriesAgain() {
        final FailingEngine engine = new FailingEngine();
        // getAsyncEngine gives the helper that wraps this engine; the helper is closed at the end
        // because the last init left it running.
        final AsyncLanguageEngineHelper helper = AsyncLanguageEngineHelper.getAsyncEngine(engine);
        assertFalse(helper.init(RuntimeEnvironment.getApplication()));
        assertFalse(helper.init(RuntimeEnvironment.getApplication()));
        engine.canStart = true;
        assertTrue(helper.init(RuntimeEnvironment.getApplication()));
        assertTrue(helper.isRunning());
        helper.close();
    }
}
