package com.amazon.blueshift.stream;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * An entity in a Stream.  This contains either a <code>O</code> entity, <code>Throwable</code>
 * error or an END marker.
 *
 * @param <O> Type of the entity that will traverse the stream.
 */
public final class StreamEntity<O> {

    /** An enumeration of types that can be stored in this StreamEntity. */
    public enum StreamEntityType {
        /**
         * Every entity is exactly one of these; END carries neither an item nor an error.
         */
        END,
        ITEM,
        ERROR
    }

    /**
     * All fields are final and set only through the private constructors, so an entity never
     * changes after creation.
     */
    private final O mItem;
    private final Throwable mError;
    private final StreamEntityType mType;

    /**
     * Creates a StreamEntity with "End" as its content.
     */
    private StreamEntity() {
        mItem = null;
        mError = null;
        mType = StreamEntityType.END;
    }

    /**
     *  Creates a StreamEntity with an item as its content.
     * @param item The item to store in this entity.
     */
    private StreamEntity(final O item) {
        // An ITEM entity therefore always holds a non-null item.
        Preconditions.checkNotNull(item, "item cannot be null");
        mItem = item;
        mError = null;
        mType = StreamEntityType.ITEM;
    }

    /**
     *  Creates a StreamEntity with an error as its content.
     * @param error The throwable to store in this entity.
     */
    private StreamEntity(final Throwable error) {
        Preconditions.checkNotNull(error, "error cannot be null");
        mItem = null;
        mError = error;
        mType = StreamEntityType.ERROR;
    }

    /**
     * @return A StreamEntity which embodies the "End" marker.
     * @param <O> Type of the entity that will traverse the stream.
     */
    public static <O> StreamEntity<O> end() {
        // Each call builds a new instance, so test for the end marker with isEnd, never by
        // identity.
        return new StreamEntity<O>();
    }

    /**
     * @param error The error from which to create a {@link StreamEntity}.
     * @param <O> Type of the entity that will traverse the stream.
     * @return A StreamEntity which embodies an Error.
     */
    public static <O> StreamEntity<O> fromError(final Throwable error) {
        return new StreamEntity<O>(error);
    }

    /**
     * @param item The item from which to create a {@link StreamEntity}.
     * @param <O> Type of the entity that will traverse the stream.
     * @return A StreamEntity which embodies an item {@link O}.
     */
    public static <O> StreamEntity<O> fromItem(final O item) {
        return new StreamEntity<O>(item);
    }

    /**
     * @return The error if this StreamEntity contains an error.  The type of this {@link StreamEntity}
     * is checked to ensure that this is an error.
     */
    public Throwable getError() {
        // Callers branch on getType or isEnd before reading; END and ITEM entities have no error
        // to return.
        Preconditions.checkState(mType == StreamEntityType.ERROR);
        return mError;
    }

    /**
     * @return The item {@link O} if this StreamEntity contains an item.  The type of this {@link StreamEntity}
     * is checked to ensure that this is an item.
     */
    public O getItem() {
        Preconditions.checkState(mType == StreamEntityType.ITEM);
        return mItem;
    }

    /**
     * @return The type of this {@link StreamEntity}.
     */
    public StreamEntityType getType() {
        return mType;
    }

    /**
     * @return True if this is an END StreamEntity.
     */
    public boolean isEnd() {
        return mType == StreamEntityType.END;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
