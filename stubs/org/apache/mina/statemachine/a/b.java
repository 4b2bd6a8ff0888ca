/* Adapter: MINA's org.apache.mina.statemachine.context.AbstractStateContextLookup under the letter name the code
   extends. Bridge: a real lookup inside calls back lookup/store/supports, turning e into real contexts and back. */
package org.apache.mina.statemachine.a;

import org.apache.mina.statemachine.context.AbstractStateContextLookup;
import org.apache.mina.statemachine.context.StateContext;
import org.apache.mina.statemachine.context.StateContextLookup;

public abstract class b implements StateContextLookup {
    private final AbstractStateContextLookup real;

    protected b(final f factory) {
        real = new AbstractStateContextLookup(() -> factory.create().unwrap()) {
            @Override
            protected StateContext lookup(Object eventArg) {
                e context = b.this.lookup(eventArg);
                return context == null ? null : context.unwrap();
            }

            @Override
            protected void store(Object eventArg, StateContext context) { b.this.store(eventArg, a.owner(context)); }

            @Override
            protected boolean supports(Class<?> c) { return b.this.supports(c); }
        };
    }

    @Override
    public StateContext lookup(Object[] eventArgs) { return real.lookup(eventArgs); }

    protected abstract e lookup(Object eventArg);

    protected abstract void store(Object eventArg, e context);

    protected abstract boolean supports(Class<?> c);
}
