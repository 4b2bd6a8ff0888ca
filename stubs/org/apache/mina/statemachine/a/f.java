/* Adapter: MINA's org.apache.mina.statemachine.context.StateContextFactory under the letter name the code uses. */
package org.apache.mina.statemachine.a;

public interface f {
    e create();
}
