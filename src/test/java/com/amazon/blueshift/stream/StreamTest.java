/*
 * Exercises the in-process Stream in three read modes: listeners, a blocking reader and forks.
 * Items put before a listener is added are replayed to it first, and every listener and fork gets
 * the same sequence. An error travels as an entry and does not end the stream; only close does, a
 * second close adds nothing, and put after close throws IllegalStateException. Forks taken after
 * close still replay the buffered items and one end each, and a writer thread with its interrupt
 * flag set still delivers.
 */
package com.amazon.blueshift.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** In-process streams hand items, errors and their end to listeners, blocking readers and forks. */
public class StreamTest {

    /**
     * Turns each callback into a string in one list, so the whole delivery order can be compared
     * at once.
     */
    private static final class Recorder implements StreamListener<String> {
        final List<String> events = new ArrayList<>();

        @Override public void onEntity(String item) { events.add(item); }
        @Override public void onError(Throwable error) { events.add("error:" + error.getMessage()); }
        @Override public void onClose() { events.add("closed"); }
    }

    @Test
    public void listenersGetBufferedAndLaterEntitiesInOrder() {
        Stream<String> stream = new Stream<>();
        stream.put("a");
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // Registered after put("a"), so both recorders must get the buffered item before anything
        // later.
        stream.asListenableStream(first, second);
        // The error is recorded between items and "b" still arrives after it, so an error does not
        // close the stream.
        stream.putError(new IllegalStateException("bad"));
        stream.put("b");
        stream.close();
        // The second close must add nothing: the lists hold a single "closed".
        stream.close();
        assertEquals(List.of("a", "error:bad", "b", "closed"), first.events);
        assertEquals(first.events, second.events);
        try {
            stream.put("late");
            throw new AssertionError("a closed stream takes no more items");
        } catch (IllegalStateException expected) {
            // refused
        }
    }

    @Test
    public void blockingReaderGetsItemsErrorsAndEnd() throws Exception {
        Stream<String> stream = new Stream<>();
        BlockingReadableStream<String> reader = stream.asBlockingStream();
        // The writer runs on another thread, so each read has to block until its entry arrives;
        // the 5 s timeout bounds a hang.
        new Thread(() -> {
            stream.put("x");
            stream.putError(new RuntimeException("oops"));
            stream.close();
        }).start();
        assertEquals("x", reader.read(5, TimeUnit.SECONDS).getItem());
        assertEquals("oops", reader.read(5, TimeUnit.SECONDS).getError().getMessage());
        // The end of the stream comes as an entry of its own, after the error.
        assertTrue(reader.read(5, TimeUnit.SECONDS).isEnd());
    }

    @Test
    public void forksEachGetEverything() throws Exception {
        Stream<String> stream = new Stream<>();
        stream.put("one");
        // Forked after "one" was put, yet both forks still receive it.
        List<Stream<String>> forks = stream.asForkedStream(2);
        Recorder listener = new Recorder();
        forks.get(0).asListenableStream(listener);
        // One fork is listened to and the other read by blocking; each gets the full sequence, so
        // reading one does not take entries from the other.
        BlockingReadableStream<String> reader = forks.get(1).asBlockingStream();
        stream.put("two");
        stream.close();
        assertEquals(List.of("one", "two", "closed"), listener.events);
        assertEquals("one", reader.read(1, TimeUnit.SECONDS).getItem());
        assertEquals("two", reader.read(1, TimeUnit.SECONDS).getItem());
        assertTrue(reader.read(1, TimeUnit.SECONDS).isEnd());
    }

    @Test
    public void forkOfAClosedStreamEndsEachCopyOnce() throws Exception {
        Stream<String> stream = new Stream<>();
        stream.put("one");
        stream.close();
        // Forking a stream that is already closed must still give each copy the buffered item and
        // exactly one end.
        List<Stream<String>> forks = stream.asForkedStream(2);
        Recorder listener = new Recorder();
        forks.get(0).asListenableStream(listener);
        BlockingReadableStream<String> reader = forks.get(1).asBlockingStream();
        assertEquals(List.of("one", "closed"), listener.events);
        assertEquals("one", reader.read(1, TimeUnit.SECONDS).getItem());
        assertTrue(reader.read(1, TimeUnit.SECONDS).isEnd());
    }

    @Test
    public void interruptedWriterStillDeliversItemsAndEnd() throws Exception {
        Stream<String> stream = new Stream<>();
        BlockingReadableStream<String> reader = stream.asBlockingStream();
        // The interrupt flag is set before put and close; they must neither fail nor drop the
        // item, and the flag must still be set afterwards.
        Thread.currentThread().interrupt();
        try {
            stream.put("x");
            stream.close();
            assertTrue(Thread.currentThread().isInterrupted());
        } finally {
            // Clears the flag so the reads below and later tests do not see it.
            Thread.interrupted();
        }
        assertEquals("x", reader.read(1, TimeUnit.SECONDS).getItem());
        assertTrue(reader.read(1, TimeUnit.SECONDS).isEnd());
    }
}
