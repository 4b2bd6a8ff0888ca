/* Adapter: MINA's org.apache.mina.statemachine.State as the letter-named contexts hand it out (a() = getId()). */
package org.apache.mina.statemachine;

public final class StateRef {
    private final State real;

    public StateRef(State real) { this.real = real; }

    public String a() { return real.getId(); }

    @Override
    public String toString() { return real.toString(); }
}
