package com.amazon.blueshift.types.pryon;

import com.google.common.base.Preconditions;

/**
 * <p>
 * This class provides the result for a speech recognition request.
 */
public final class RequestComplete {

  /**
   * <p>
   * The status of the speech recognition request.
   */
  public enum Status {
    /**
     * <p>
     * Signals that the audio stream was properly processed in an utterance.
     */
    SUCCESSFUL,

    /**
     * <p>
     * Signals that the request failed for some reason.
     */
    FAILED
  }

  private final String mReason;
  private final Status mStatus;

  /**
   * Create a request result.
   *
   * @param status the status of the streaming request.
   * @param reason a human readable reason.
   */
  public RequestComplete(Status status, String reason) {
    // Status and reason are fixed at construction and both are checked for null, so a caller with
    // nothing to explain must still pass a reason string.
    Preconditions.checkNotNull(status, "Status cannot be null.");
    Preconditions.checkNotNull(reason, "Reason cannot be null.");

    mStatus = status;
    mReason = reason;
  }

  /**
   * Get a human readable string that explains the result of the streaming request.
   *
   * @return a human readable string
   */
  public String getReason() {
    return mReason;
  }

  /**
   * Get the request result status.
   *
   * @return the request status.
   */
  public Status getStatus() {
    return mStatus;
  }
}
