package com.amazon.bluefront.streaming.model.server.message;

import com.amazon.phonation.PhonationResult;
import com.amazon.sentiment.metrics.EmotionProfile;
import com.amazon.bluefront.streaming.model.server.SpeechToTextServerMessage;
import com.amazon.blueshift.asr.result.sirfv1.NBest;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.types.StreamingResultType;
import com.amazon.blueshift.types.pryon.ReferenceTextResult;
import com.amazon.blueshift.types.pryon.SpeakerIdResults;
import com.amazon.blueshift.types.pryon.UtteranceByteOffsets;

/**
 * The recognition (final result) data from the server.
 * Contains the SIRF result, the audio location, the speaker ID result, the non-verbal result and the streaming result type.
 */
public class RecognitionDataMessage implements SpeechToTextServerMessage {
    /**
     * Every public constructor takes the SIRF result and the audio location. All fields after
     * those two may be left null, so callers of the getters must handle null.
     */
    private SIRF<NBest> mSirf;
    private AudioLocation mAudioLocation;
    private SpeakerIdResults mSpeakerIdResults;
    private PhonationResult mNonVerbalFeatures;
    private UtteranceByteOffsets mUtteranceByteOffsets;
    private StreamingResultType mStreamingResultType;
    private EmotionProfile mSentimentScore;
    private ReferenceTextResult mReferenceTextResult;

    /**
     * Leaves every field null, including mStreamingResultType. The public constructors with fewer
     * than six arguments default that field instead.
     */
    RecognitionDataMessage() {    }

    /**
     * Constructor.
     * @param sirf The result, in SIRF format.
     * @param location The audio location.
     */
    public RecognitionDataMessage(SIRF<NBest> sirf, AudioLocation location) {
        // Each shorter constructor passes null for the next optional value and delegates one step
        // down, ending at the eight-argument constructor.
        this(sirf, location, null);
    }

    /**
     * Constructor.
     * @param sirf The result, in SIRF format.
     * @param location The audio location.
     * @param results The SpeakerIdResults.
     */
    public RecognitionDataMessage(SIRF<NBest> sirf, AudioLocation location, SpeakerIdResults results) {
        this(sirf, location, results, null);
    }

    /**
     * Constructor.
     * @param sirf The result, in SIRF format.
     * @param location The audio location.
     * @param spkResults The SpeakerIdResults.
     * @param npvResult PhonationResult.
     */
    public RecognitionDataMessage(SIRF<NBest> sirf, AudioLocation location, SpeakerIdResults spkResults, PhonationResult npvResult) {
        this(sirf, location, spkResults, npvResult, null);
    }

    /**
     * Constructor.
     * @param sirf The result, in SIRF format.
     * @param location The audio location.
     * @param spkResults The SpeakerResults
     * @param npvResult PhonationResult
     * @param utteranceByteOffsets The UtteranceByteOffsets
     */
    public RecognitionDataMessage(SIRF<NBest> sirf, AudioLocation location, SpeakerIdResults spkResults, PhonationResult npvResult, UtteranceByteOffsets utteranceByteOffsets) {
        // The streaming type is the one optional value that is not null-filled. It defaults to
        // DEFAULT_RECOGNITION_RESULT.
        this(sirf, location, spkResults, npvResult, utteranceByteOffsets, StreamingResultType.DEFAULT_RECOGNITION_RESULT);
    }

    /**
     * Constructor.
     * @param sirf The result, in SIRF format.
     * @param location The audio location.
     * @param spkResults The SpeakerResults
     * @param npvResult PhonationResult
     * @param utteranceByteOffsets The UtteranceByteOffsets
     * @param streamingResultType StreamingResultType - the type of streaming result.
     */
    public RecognitionDataMessage(SIRF<NBest> sirf, AudioLocation location, SpeakerIdResults spkResults, PhonationResult npvResult, UtteranceByteOffsets utteranceByteOffsets, StreamingResultType streamingResultType) {
        // A null streamingResultType passed here stays null. The default applies only when the
        // caller uses a shorter constructor.
        this(sirf, location, spkResults, npvResult, utteranceByteOffsets, streamingResultType, null);
    }

    /**
     * Constructor.
     * @param sirf The result, in SIRF format.
     * @param location The audio location.
     * @param spkResults The SpeakerResults
     * @param npvResult PhonationResult
     * @param utteranceByteOffsets The UtteranceByteOffsets
     * @param streamingResultType StreamingResultType - the type of streaming result.
     * @param emotionProfile EmotionProfile - a sentiment score object.
     */
    public RecognitionDataMessage(SIRF<NBest> sirf, AudioLocation location, SpeakerIdResults spkResults, PhonationResult npvResult, UtteranceByteOffsets utteranceByteOffsets, StreamingResultType streamingResultType, EmotionProfile emotionProfile) {
        this(sirf, location, spkResults, npvResult, utteranceByteOffsets, streamingResultType, emotionProfile, null);
    }

    /**
     * Constructor.
     * @param sirf The result, in SIRF format.
     * @param location The audio location.
     * @param spkResults The SpeakerResults
     * @param npvResult PhonationResult
     * @param utteranceByteOffsets The UtteranceByteOffsets
     * @param streamingResultType StreamingResultType - the type of streaming result.
     * @param emotionProfile EmotionProfile - a sentiment score object.
     * @param referenceTextResult The recognized result text for the given reference text and phonetic transcription
     */
    public RecognitionDataMessage(SIRF<NBest> sirf, AudioLocation location, SpeakerIdResults spkResults, PhonationResult npvResult, UtteranceByteOffsets utteranceByteOffsets, StreamingResultType streamingResultType, EmotionProfile emotionProfile, ReferenceTextResult referenceTextResult) {
        // This is the only constructor that assigns fields. A new field must be added here and
        // threaded through the delegation chain above, or every shorter constructor leaves it
        // null.
        mSirf = sirf;
        mAudioLocation = location;
        mSpeakerIdResults = spkResults;
        mNonVerbalFeatures = npvResult;
        mUtteranceByteOffsets = utteranceByteOffsets;
        mStreamingResultType = streamingResultType;
        mSentimentScore = emotionProfile;
        mReferenceTextResult = referenceTextResult;
    }

    /**
     * returns the audio location.
     * @return AudioLocation - the audio location.
     */
    public AudioLocation getAudioLocation() {
        // Returns the same AudioLocation instance given to the constructor or setter, with no copy
        // made in this class.
        return mAudioLocation;
    }

    /**
     * returns the Phonation result.
     * @return PhonationResult - the Phonation result.
     */
    public PhonationResult getNonVerbalFeatures() {
        return mNonVerbalFeatures;
    }

    /**
     * Returns the recognized result text for the given reference text and phonetic transcription
     * @return ReferenceTextResult the recognized result text for the given reference text and phonetic transcription
     */
    public ReferenceTextResult getReferenceTextResult() {
        return mReferenceTextResult;
    }

    /**
     * Returns the EmotionProfile.
     * @return EmotionProfile - the EmotionProfile.
     */
    public EmotionProfile getSentimentScore() {
        return mSentimentScore;
    }

    /**
     * Returns the SIRF result.
     * @return SIRF - the SIRF result.
     */
    public SIRF<NBest> getSirf() {
        return mSirf;
    }

    /**
     * Returns the SpeakerIdResults.
     * @return SpeakerIdResults - the SpeakerIdResults.
     */
    public SpeakerIdResults getSpeakerIdResults() {
        return mSpeakerIdResults;
    }

    /**
     * Returns the StreamingResultType
     * @return StreamingResultType - the streaming result type.
     */
    public StreamingResultType getStreamingResultType() {
        return mStreamingResultType;
    }

    /**
     * Returns the UtteranceByteOffsets.
     * @return UtteranceByteOffsets - the UtteranceByteOffsets.
     */
    public UtteranceByteOffsets getUtteranceByteOffsets() {
        return mUtteranceByteOffsets;
    }

    /**
     * Sets the audio location.
     * @param loc AudioLocation - the audio location.
     */
    void setAudioLocation(AudioLocation loc) {
        mAudioLocation = loc;
    }

    /**
     * Sets the non-verbal result.
     * @param npvResult PhonationResult - the non-verbal result.
     */
    void setNonVerbalFeatures(PhonationResult npvResult) { mNonVerbalFeatures = npvResult; }

    /**
     * Sets the referenceTextResult
     * @param referenceTextResult The referenceTextResult
     */
    public void setReferenceTextResult(ReferenceTextResult referenceTextResult) {
        // Public, unlike most setters here, so code outside this package can replace the reference
        // text result after construction.
        mReferenceTextResult = referenceTextResult;
    }

    /**
     * Sets the sentiment score.
     * @param sentimentScore EmotionProfile - a sentiment score object.
     */
    void setSentimentScore(EmotionProfile sentimentScore) {
        mSentimentScore = sentimentScore;
    }

    /**
     * Sets the SIRF result.
     * @param sirf SIRF - the SIRF result.
     */
    void setSirf(SIRF<NBest> sirf) {
        mSirf = sirf;
    }

    /**
     * Sets the SpeakerIdResults.
     * @param results SpeakerIdResults - the SpeakerIdResults.
     */
    void setSpeakerIdResults(SpeakerIdResults results) {
        mSpeakerIdResults = results;
    }

    /**
     * Sets the StreamingResultType.
     * @param streamingResultType - the new streaming result type.
     */
    public void setStreamingResultType(StreamingResultType streamingResultType) {
        // Public, like setReferenceTextResult, so the streaming type can be changed from outside
        // the package after construction.
        mStreamingResultType = streamingResultType;
    }

    /**
     * Sets the UtteranceByteOffsets.
     * @param offsetsResult UtteranceByteOffsets - the new UtteranceByteOffsets.
     */
    void setUtteranceByteOffsets(UtteranceByteOffsets offsetsResult) {
        mUtteranceByteOffsets = offsetsResult;
    }
}
