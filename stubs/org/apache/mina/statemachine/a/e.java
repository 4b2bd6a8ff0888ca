/* Adapter: MINA's org.apache.mina.statemachine.context.StateContext under the letter name the code uses; unwrap() gives
   the real context that MINA works with. */
package org.apache.mina.statemachine.a;

import org.apache.mina.statemachine.StateRef;
import org.apache.mina.statemachine.context.StateContext;

public interface e {
    StateRef getCurrentState();

    StateContext unwrap();
}
