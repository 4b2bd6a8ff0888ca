/* Adapter: MINA's org.apache.mina.statemachine.StateMachine under the letter name the code uses; holds the real one. */
package org.apache.mina.statemachine;

public final class h {
    final StateMachine real;

    h(StateMachine real) { this.real = real; }
}
