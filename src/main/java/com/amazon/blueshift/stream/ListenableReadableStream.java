package com.amazon.blueshift.stream;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a listenable {@code Stream} reading interface.
 */
public class ListenableReadableStream<O> {
    private final List<StreamListener<O>> mListeners;

    /**
     * Creates a listening readable stream.
     *
     * @param listeners The listeners to use for the stream.
     */
    ListenableReadableStream(final List<StreamListener<O>> listeners) {
        Preconditions.checkNotNull(listeners, "listeners cannot be null");
        Preconditions.checkArgument(listeners.size() > 0, "must have at least one listener");
        // Copied, so later changes to the caller's list do not affect delivery.
        mListeners = new ArrayList<StreamListener<O>>(listeners);
    }

    /**
     * Pushes a {@code StreamEntity} to the listeners.
     *
     * @param entity The entity to push to the listeners.
     */
    @SuppressWarnings("incomplete-switch")
    void pushToListeners(final StreamEntity<O> entity) {
        Preconditions.checkNotNull(entity, "entity cannot be null");
        // Locking the list serializes deliveries when the executor runs callbacks on several
        // threads, so listeners never handle two entities at once.
        synchronized (mListeners) {
            for (final StreamListener<O> listener : mListeners) {
                switch (entity.getType()) {
                    case ERROR:
                        listener.onError(entity.getError());
                        break;
                    case ITEM:
                        // A failing onEntity is reported to the same listener's onError and the
                        // loop continues. Exceptions from onError or onClose are not caught and
                        // skip the remaining listeners.
                        try {
                            listener.onEntity(entity.getItem());
                        } catch (final Exception e) {
                            listener.onError(e);
                        }
                        break;
                    case END:
                        listener.onClose();
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported entity type!");
                }
            }
        }
    }

}
