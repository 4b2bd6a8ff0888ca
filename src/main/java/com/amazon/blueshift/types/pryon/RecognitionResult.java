/*
 * Bundles one recognition result for a streaming request: the recognizer output, held as a JSON
 * string, plus an end-of-speech location and optional speaker ID, non-verbal, byte-offset,
 * sentiment and reference-text data. The SIRF constructors serialize their input through
 * toResultString and then join the same chain as the String constructors. Each overload fills the
 * parameters it lacks with null, except that the streaming type defaults to
 * DEFAULT_RECOGNITION_RESULT, until the eight-argument constructor validates and stores
 * everything. getResultAsV1Sirf parses the stored JSON back into a SIRF, merging in reference-text
 * rules when present, and toString prints only the parts that are set.
 */
package com.amazon.blueshift.types.pryon;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;
import com.google.common.base.Preconditions;
import com.amazon.blueshift.asr.result.sirfv1.NBest;
import com.amazon.blueshift.asr.result.sirfv1.Rule;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.asr.result.sirfv1.SIRFException;
import com.amazon.blueshift.types.StreamingResultType;
import com.amazon.phonation.PhonationResult;
import com.amazon.sentiment.metrics.EmotionProfile;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * <p/>
 * An object representing an individual result for a recognition request.
 */
public final class RecognitionResult {

  /**
   * Keys used as labels by toString; FORCE_ALIGNMENT_RULE_NAME is instead the rule name that
   * getResultAsV1Sirf stamps on reference-text rules.
   */
  public static final String END_OF_SPEECH_LOCATION_KEY = "EndOfSpeechLocation";
  public static final String FORCE_ALIGNMENT_RULE_NAME = "ForcedAlignmentModelRule";
  public static final String NON_VERBAL_FEATURES_KEY = "NonVerbalFeatures";
  public static final String REFERENCE_TEXT_RESULT_KEY = "ReferenceTextResult";
  public static final String RESULT_KEY = "Result";
  public static final String SPEAKER_ID_RESULTS_KEY = "SpeakerIdResults";
  public static final String UTTERANCE_BYTE_OFFSETS_KEY = "UtteranceByteOffsets";
  public static final String SENTIMENT_SCORE_KEY = "SentimentScore";

  /**
   * One shared Jackson mapper both serializes SIRF results in toResultString and parses them back
   * in getResultAsV1Sirf; this class only reads it and never reconfigures it.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * JSON text of the recognizer output; the main constructor rejects null and empty strings, so it
   * is never either.
   */
  private final String mResult;
  private final AudioLocation mEndOfSpeechLocation;
  /**
   * Optional; when set, getResultAsV1Sirf appends its rules to the parsed result.
   */
  private ReferenceTextResult mReferenceTextResult;
  private final SpeakerIdResults mSpeakerIdResults;
  private final PhonationResult mNonVerbalFeatures;
  private final UtteranceByteOffsets mUtteranceByteOffsets;
  /**
   * Never null: the String chain supplies DEFAULT_RECOGNITION_RESULT when no type is passed, and
   * the main constructor rejects an explicit null.
   */
  private final StreamingResultType mStreamingResultType;
  private final EmotionProfile mSentimentScore;

  public RecognitionResult(SIRF<NBest> result, AudioLocation endOfSpeechLocation) {
    // Resolves to the four-argument SIRF overload, so the SIRF is serialized once before the
    // String chain takes over with null speaker ID and non-verbal data.
    this(result, endOfSpeechLocation, null, null);
  }

  public RecognitionResult(SIRF<NBest> result, AudioLocation endOfSpeechLocation, SpeakerIdResults speakerIdResults) {
    this(toResultString(result), endOfSpeechLocation, speakerIdResults, null);
  }

  public RecognitionResult(SIRF<NBest> result, AudioLocation endOfSpeechLocation, SpeakerIdResults speakerIdResults, PhonationResult nonVerbalFeatures) {
    this(toResultString(result), endOfSpeechLocation, speakerIdResults, nonVerbalFeatures);
  }

  public RecognitionResult(SIRF<NBest> result, AudioLocation endOfSpeechLocation, SpeakerIdResults speakerIdResults, PhonationResult nonVerbalFeatures, UtteranceByteOffsets utteranceByteOffsets) {
    this(toResultString(result), endOfSpeechLocation, speakerIdResults, nonVerbalFeatures, utteranceByteOffsets);
  }

  public RecognitionResult(SIRF<NBest> result, AudioLocation endOfSpeechLocation, SpeakerIdResults speakerIdResults, PhonationResult nonVerbalFeatures, UtteranceByteOffsets utteranceByteOffsets, StreamingResultType streamingResultType) {
    // A null streamingResultType passed here is not replaced by the default; it reaches the main
    // constructor and fails its check.
    this(toResultString(result), endOfSpeechLocation, speakerIdResults, nonVerbalFeatures, utteranceByteOffsets, streamingResultType);
  }

  public RecognitionResult(SIRF<NBest> result, AudioLocation endOfSpeechLocation, SpeakerIdResults speakerIdResults, PhonationResult nonVerbalFeatures,  UtteranceByteOffsets utteranceByteOffsets, StreamingResultType streamingResultType, EmotionProfile sentimentScore) {

    this(toResultString(result), endOfSpeechLocation, speakerIdResults, nonVerbalFeatures, utteranceByteOffsets, streamingResultType, sentimentScore);
  }

  public RecognitionResult(SIRF<NBest> result, AudioLocation endOfSpeechLocation, SpeakerIdResults speakerIdResults, PhonationResult nonVerbalFeatures,  UtteranceByteOffsets utteranceByteOffsets, StreamingResultType streamingResultType, EmotionProfile sentimentScore, ReferenceTextResult referenceTextResult) {

    this(toResultString(result), endOfSpeechLocation, speakerIdResults, nonVerbalFeatures, utteranceByteOffsets, streamingResultType, sentimentScore, referenceTextResult);
  }

  /**
   * Create an object from the stringified recognition result.
   *
   * @param result a stringified recognition result.
   */
  public RecognitionResult(String result, AudioLocation endOfSpeechLocation) {
    this(result, endOfSpeechLocation, null, null);
  }

  public RecognitionResult(String result, AudioLocation endOfSpeechLocation, SpeakerIdResults speakerIdResults) {
    this(result, endOfSpeechLocation, speakerIdResults, null);
  }

  public RecognitionResult(String result, AudioLocation endOfSpeechLocation, SpeakerIdResults speakerIdResults, PhonationResult nonVerbalFeatures) {
    this(result, endOfSpeechLocation, speakerIdResults, nonVerbalFeatures, null);
  }

  public RecognitionResult(String result, AudioLocation endOfSpeechLocation, SpeakerIdResults speakerIdResults, PhonationResult nonVerbalFeatures,  UtteranceByteOffsets utteranceByteOffsets) {
    // Every overload with fewer than six arguments, String or SIRF, passes through here, which is
    // where the streaming type defaults to DEFAULT_RECOGNITION_RESULT.
    this(result, endOfSpeechLocation, speakerIdResults, nonVerbalFeatures, utteranceByteOffsets, StreamingResultType.DEFAULT_RECOGNITION_RESULT);
  }

  public RecognitionResult(String result, AudioLocation endOfSpeechLocation, SpeakerIdResults speakerIdResults, PhonationResult nonVerbalFeatures,  UtteranceByteOffsets utteranceByteOffsets, StreamingResultType streamingResultType) {
    this(result, endOfSpeechLocation, speakerIdResults, nonVerbalFeatures, utteranceByteOffsets, streamingResultType, null);
  }

  public RecognitionResult(String result, AudioLocation endOfSpeechLocation, SpeakerIdResults speakerIdResults, PhonationResult nonVerbalFeatures,  UtteranceByteOffsets utteranceByteOffsets, StreamingResultType streamingResultType, EmotionProfile sentimentScore) {
    this(result, endOfSpeechLocation, speakerIdResults, nonVerbalFeatures, utteranceByteOffsets, streamingResultType, sentimentScore, null);
  }

  public RecognitionResult(
    String result,
    AudioLocation endOfSpeechLocation,
    SpeakerIdResults speakerIdResults,
    PhonationResult nonVerbalFeatures,
    UtteranceByteOffsets utteranceByteOffsets,
    StreamingResultType streamingResultType,
    EmotionProfile sentimentScore,
    ReferenceTextResult referenceTextResult) {

    // Only the result, end-of-speech location and streaming type are required; the speaker ID,
    // non-verbal, byte-offset, sentiment and reference-text values may be null, and toString skips
    // them when they are.
    Preconditions.checkNotNull(result, "Recognition result cannot be null.");
    Preconditions.checkArgument(!result.isEmpty(), "Recognition result cannot be empty.");
    Preconditions.checkNotNull(endOfSpeechLocation, "endOfSpeechLocation cannot be null.");
    Preconditions.checkNotNull(streamingResultType, "StreamingResultType cannot be null.");

    mResult = result;
    mReferenceTextResult = referenceTextResult;
    mEndOfSpeechLocation = endOfSpeechLocation;
    mSpeakerIdResults = speakerIdResults;
    mNonVerbalFeatures = nonVerbalFeatures;
    mUtteranceByteOffsets = utteranceByteOffsets;
    mStreamingResultType = streamingResultType;
    mSentimentScore = sentimentScore;
  }

  /**
   * Serializes a SIRF to JSON with the shared mapper and rethrows a JsonProcessingException as an
   * unchecked IllegalArgumentException, which is why the SIRF constructors declare no checked
   * exception; ReferenceTextResult also uses it for its string form.
   */
  static String toResultString(SIRF<NBest> result) {
    try {
      return MAPPER.writeValueAsString(result);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Get the end of speech location of the audio stream as observed by the speech recognition engine.
   *
   * @return the end of speech location.
   */
  public AudioLocation getEndOfSpeechLocation() {
    return mEndOfSpeechLocation;
  }

  public PhonationResult getNonVerbalFeatures() {
    return mNonVerbalFeatures;
  }

  public ReferenceTextResult getReferenceTextResult() {
    return mReferenceTextResult;
  }

  /**
   * Get the result of the recognition request.
   *
   * @return the recognition result.
   */
  public String getResult() {
    return mResult;
  }

  /**
   * Get the result of the recognition request as a V1 SIRF.
   * Rules of the reference text result, if any, are appended as forced alignment rules.
   */
  public SIRF<NBest> getResultAsV1Sirf() throws SIRFException {
    // SIRF is generic, so the full SIRF<NBest> type is built for Jackson; a plain SIRF.class would
    // lose the NBest element type to erasure.
    final JavaType type = MAPPER.getTypeFactory().constructParametricType(SIRF.class, NBest.class);

    try {
      if (mReferenceTextResult != null) {
        // Both strings are parsed into fresh objects, so the renaming and appending below leave
        // the stored JSON and the reference result's own SIRF untouched, and each call returns a
        // new SIRF.
        SIRF<NBest> alignModelSirf = MAPPER.readValue(mReferenceTextResult.getResultAsString(), type);
        SIRF<NBest> speechRecoModelSirf = MAPPER.readValue(mResult, type);
        for (Rule r : alignModelSirf.getInterpretations().getValue()) {
          // Each reference-text rule is renamed and appended after the recognizer's own
          // interpretations; for example, two recognizer rules and one reference rule give a list
          // of three, the last named ForcedAlignmentModelRule.
          r.getValue().setRuleName(FORCE_ALIGNMENT_RULE_NAME);
          speechRecoModelSirf.getInterpretations().getValue().add(r);
        }
        return speechRecoModelSirf;
      } else {
        return MAPPER.readValue(mResult, type);
      }
    } catch (IOException e) {
      // Any parse failure, including a JsonProcessingException, surfaces as the checked
      // SIRFException.
      throw new SIRFException(e);
    }
  }

  public EmotionProfile getSentimentScore() {
    return mSentimentScore;
  }

  /**
   * Get the Speaker ID results, if any, for the streaming recognition request.
   *
   * @return Speaker ID results
   */
  public SpeakerIdResults getSpeakerIdResults() {
    return mSpeakerIdResults;
  }

  /**
   * Get the purpose of the response
   */
  public StreamingResultType getStreamingResultType() { return mStreamingResultType; }

  /**
   * Get byte offsets for utterance boundaries.
   *
   * @return the utterance byte offsets.
   */
  public UtteranceByteOffsets getUtteranceByteOffsets() {
    return mUtteranceByteOffsets;
  }

  /**
   * Return a string representation of the recognition result.
   *
   * @return a string representation.
   */
  @Override
  public String toString() {
    // Result and end-of-speech location are always printed, since the constructor guarantees them;
    // the optional parts follow only when non-null.
    ToStringHelper builder = MoreObjects.toStringHelper(this)
      .add(RESULT_KEY, mResult)
      .add(END_OF_SPEECH_LOCATION_KEY, mEndOfSpeechLocation);

    if (null != mSpeakerIdResults)
      builder.add(SPEAKER_ID_RESULTS_KEY, mSpeakerIdResults);

    if (null != mNonVerbalFeatures)
      builder.add(NON_VERBAL_FEATURES_KEY, mNonVerbalFeatures);

    if (null != mUtteranceByteOffsets)
      builder.add(UTTERANCE_BYTE_OFFSETS_KEY, mUtteranceByteOffsets);

    if (null != mSentimentScore)
      builder.add(SENTIMENT_SCORE_KEY, mSentimentScore);

    if (null != mReferenceTextResult)
      builder.add(REFERENCE_TEXT_RESULT_KEY, mReferenceTextResult);

    return builder.toString();
  }
}
