package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.amazon.blueshift.asr.result.sirfv1.NBest;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * <p>
 * An object representing the reference text result for a recognition request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReferenceTextResult {

  /**
   * The SIRF is written and read under this JSON key. The getters are ignored by Jackson, so this
   * field is the only serialized property.
   */
  public static final String RESULT_KEY = "reference-text";

  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * This constructor is kept for deserialization and performs no check, so mResult stays null when
   * the key is absent.
   */
  ReferenceTextResult() {}

  @JsonProperty(RESULT_KEY)
  private SIRF<NBest> mResult;

  /**
   * Create an object from a SIRF result.
   *
   * @param sirf a SIRF recognition result.
   */
  public ReferenceTextResult(SIRF<NBest> sirf) {
    Preconditions.checkNotNull(sirf, "Speaker sirf cannot be null.");
    mResult = sirf;
  }

  @JsonIgnore
  public final SIRF<NBest> getResultAsSirf() {
    return mResult;
  }

  /**
   * The SIRF is serialized on every call through RecognitionResult's mapper, and a failure
   * surfaces as IllegalArgumentException.
   */
  @JsonIgnore
  public final String getResultAsString() {
    return RecognitionResult.toResultString(mResult);
  }

  @JsonIgnore
  void setResult(SIRF<NBest> sirf) {
    mResult = sirf;
  }

  /**
   * Returns a string representation of the ReferenceTextResult.
   *
   * @return a string representation.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add(RESULT_KEY, RecognitionResult.toResultString(mResult))
      .toString();
  }
}
