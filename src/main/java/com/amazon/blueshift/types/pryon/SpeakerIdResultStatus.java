package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.fasterxml.jackson.annotation.JsonIgnore;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * An object representing status for a given speaker id result.
 */
public class SpeakerIdResultStatus {

  public static final String CODE_KEY = "code";
  public static final int CODE_LOWER_BOUND = 1000;
  public static final int CODE_UPPER_BOUND = 3000;
  public static final String DEFAULT_MESSAGE = "No reason given";
  public static final String MESSAGE_KEY = "message";
  /**
   * Success is 1000. Error codes are SC_ERROR plus 0 to 3: 2000, 2001 not found, 2002 fetching and
   * 2003 engine. The constructor accepts codes in [1000, 3000).
   */
  public static final int SC_ERROR = CODE_LOWER_BOUND * 2;
  public static final int SC_ERROR_ENGINE = SC_ERROR + 3;
  public static final int SC_ERROR_FETCHING = SC_ERROR + 2;
  public static final int SC_ERROR_NOT_FOUND = SC_ERROR + 1;
  public static final int SC_SUCCESS = CODE_LOWER_BOUND;

  /**
   * Creates a result status for a speaker ID result.
   */
  SpeakerIdResultStatus() {
  }

  /**
   * Constructs a result status for a speaker ID result based on the provided code.
   *
   * @param code representing the result status.
   */
  public SpeakerIdResultStatus(int code) {
    // DEFAULT_MESSAGE is used so that a status given only a code still carries a non-empty
    // message.
    this(code, DEFAULT_MESSAGE);
  }

  /**
   * Constructs a result status for a speaker ID result based on the provided code and message
   */
  public SpeakerIdResultStatus(
    int code,
    String message) {

    Preconditions.checkArgument(code >= CODE_LOWER_BOUND && code < CODE_UPPER_BOUND, String.format("code must be a number within range of [%d, %d)", CODE_LOWER_BOUND, CODE_UPPER_BOUND));
    Preconditions.checkArgument(!Strings.isNullOrEmpty(message), "message can not be null or empty");

    mCode = code;
    mMessage = message;
  }

  @Override
  public boolean equals(Object other) {
    return EqualsBuilder.reflectionEquals(this, other, false);
  }

  public int getCode() {
    return mCode;
  }

  public String getMessage() {
    return mMessage;
  }

  @Override
  public int hashCode() {
    return HashCodeBuilder.reflectionHashCode(this, false);
  }

  /**
   * Returns true if and only if {@link #CODE_LOWER_BOUND} is less than or
   * equal to {@link #mCode}, and {@link #mCode} is less than {@link #CODE_LOWER_BOUND} * 2.
   */
  @JsonIgnore
  public boolean isSucccess() {
    // Success covers codes 1000 to 1999. For example, 1999 counts as success and 2000 (SC_ERROR)
    // does not.
    return mCode >= CODE_LOWER_BOUND && mCode < CODE_LOWER_BOUND * 2;
  }

  /**
   * These package-private setters skip the constructor checks. An object made by the no-arg
   * constructor keeps code 0 until set, and isSucccess reports 0 as false.
   */
  void setCode(int code) {
    mCode = code;
  }

  void setMessage(String message) {
    mMessage = message;
  }

  /**
   * Returns a string representation of the SpeakerIdResultStatus.
   *
   * @return a string representation.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add(CODE_KEY, mCode)
      .add(MESSAGE_KEY, mMessage)
      .toString();
  }

  private int mCode;

  private String mMessage;
}
