/*
 * Shared logging for the state machine handlers, tagging each line with the handler description,
 * the state id and the channel's session id.
 */
package com.amazon.blueshift.blueplex.core.protocol.machine;

import org.slf4j.Logger;

final class StateMachineLogHelper {
    private StateMachineLogHelper() {

    }

    static void logState(final Logger logger, final String description, final BidiStateMachineSession<?, ?> session) {
        logger.trace("{}::[{}] @ {}", description, session.getContext().getCurrentState().getId(), session.getContext().getChannel().getSession().getId());
    }

    /**
     * Logs at debug only when the target differs from the current state; a self-transition such as
     * Streaming to Streaming falls back to a trace line.
     */
    static void logStateChange(final Logger logger, final String description, final BidiStateMachineSession<?, ?> session, final String newState) {
        final String currentState = session.getContext().getCurrentState().getId();

        if (!currentState.equals(newState)) {
            logger.debug( description + "::[{} -> {}] @ {}", currentState, newState, session.getContext().getChannel().getSession().getId());
        }
        else {
            logState(logger, description, session);
        }
    }
}
