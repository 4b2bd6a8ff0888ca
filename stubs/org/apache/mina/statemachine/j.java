/* Adapter: MINA's org.apache.mina.statemachine.StateMachineFactory under the letter name the code uses; hands on to
   MINA. */
package org.apache.mina.statemachine;

import java.lang.annotation.Annotation;

public final class j {
    private final StateMachineFactory real;

    private j(StateMachineFactory real) { this.real = real; }

    public static j a(Class<? extends Annotation> transitionAnnotation) { return new j(StateMachineFactory.getInstance(transitionAnnotation)); }

    public h a(String startState, Object handler) { return new h(real.create(startState, handler)); }
}
