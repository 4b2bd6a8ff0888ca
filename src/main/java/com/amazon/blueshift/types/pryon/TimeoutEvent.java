/*
 * Defines timeout kinds as empty subclasses, distinguished only by their runtime type.
 */
package com.amazon.blueshift.types.pryon;

public abstract class TimeoutEvent {
    public static class SpeechTimeout extends TimeoutEvent {}
    public static class RecognitionTimeout extends TimeoutEvent {}
    public static class NoInputTimeout extends TimeoutEvent {}
}
