/* Adapter: MINA's org.apache.mina.statemachine.StateMachineProxyBuilder under the letter name the code uses; hands on
   to MINA. */
package org.apache.mina.statemachine;

import org.apache.mina.statemachine.context.StateContextLookup;

public final class k {
    private final StateMachineProxyBuilder real = new StateMachineProxyBuilder();

    public k a(StateContextLookup contextLookup) { real.setStateContextLookup(contextLookup); return this; }

    public <T> T a(Class<T> iface, h stateMachine) { return real.create(iface, stateMachine.real); }
}
