package com.amazon.blueshift.blueplex.core.protocol.machine;

import org.a.c_2;

final class StateMachineLogHelper {
    private StateMachineLogHelper() {

    }

    static void logState(final c_2 logger, final String description, final BidiStateMachineSession<?, ?> session) {
        logger.a("{}::[{}] @ {}", description, session.getContext().getCurrentState().a(), session.getContext().getChannel().getSession().getId());
    }

    /**
     * Logs a change only when newState differs from the state current at call time.
     * Self-transitions fall back to logState, so they are not reported as changes.
     */
    static void logStateChange(final c_2 logger, final String description, final BidiStateMachineSession<?, ?> session, final String newState) {
        final String currentState = session.getContext().getCurrentState().a();

        if (!currentState.equals(newState)) {
            logger.b( description + "::[{} -> {}] @ {}", currentState, newState, session.getContext().getChannel().getSession().getId());
        }
        else {
            logState(logger, description, session);
        }
    }
}
