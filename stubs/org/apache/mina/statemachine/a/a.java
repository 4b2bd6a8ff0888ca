/* Adapter: MINA's org.apache.mina.statemachine.context.AbstractStateContext under the letter name the code extends.
   Bridge: each instance owns a real context (with a pointer back), which is what MINA sees. */
package org.apache.mina.statemachine.a;

import org.apache.mina.statemachine.StateRef;
import org.apache.mina.statemachine.context.AbstractStateContext;
import org.apache.mina.statemachine.context.StateContext;

public abstract class a implements e {
    private final Real real = new Real(this);

    protected a() {}

    @Override
    public StateRef getCurrentState() { return real.getCurrentState() == null ? null : new StateRef(real.getCurrentState()); }

    @Override
    public StateContext unwrap() { return real; }

    static e owner(StateContext context) { return context instanceof Real ? ((Real) context).owner : null; }

    static final class Real extends AbstractStateContext {
        final a owner;

        Real(a owner) { this.owner = owner; }
    }
}
