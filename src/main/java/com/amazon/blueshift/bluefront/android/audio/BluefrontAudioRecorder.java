package com.amazon.blueshift.bluefront.android.audio;

import android.content.Context;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.amazon.blueshift.bluefront.android.audio.encoder.AudioEncoder;
import com.amazon.blueshift.bluefront.android.vad.VADException;
import com.amazon.blueshift.bluefront.android.vad.VoiceActivityDetector;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Records audio, runs it through a VAD and writes the encoded audio into a piped stream.
 */
public class BluefrontAudioRecorder extends AudioRecorder implements ChunkedAudioSource {

	// The sample size (in bits) for all audio that this object will record/encode
	public static final int SAMPLE_SIZE = 16;

	// The current VAD state
	private VoiceActivityDetector.VADState currentState;

	// The timestamp (in ms) when recording last begun
	private long mRecordStartTime;

	// The timestamp (in ms) of the most recent state transition
	private long lastEventTime;

	// The last processed VAD state
	private VoiceActivityDetector.VADState state;

	// True if the listener's onMaxSpeechTimeout callback has fired
	private boolean maxSpeechTimeoutFired;

	// True if the listener's onNoSpeechTimeout callback has fired
	private boolean noSpeechTimeoutFired;

	// The encoder that compresses raw audio into Blueshift optimized audio
	private final AudioEncoder mAudioEncoder;

	// The VAD object that monitors the recorded audio
	private final VoiceActivityDetector mVAD;

	/**
	 * The stream from which consumers read the encoded audio data
	 */
	private PipedInputStream mConsumerStream;

	/**
	 * The stream that encoded audio data is written to
	 */
	private PipedOutputStream mProducerStream;

	/**
	 * Contains all of the timeouts this object uses for QOS.
	 */
	private final AudioTimeouts mAudioTimeouts;

	/**
	 * Constructor that chooses a reasonable default buffer size.
	 *
	 * @param context The current Activity or Service which is performing audio recording
	 * @param encoder The encoder that compresses raw audio into Blueshift optimized audio
	 * @param vad The VAD used to determine speech or no speech states
	 * @param audioTimeouts The timeouts that manage QOS for the capture of speech
	 * @param audioRecordMinBufferSize The buffer size passed to the recorder
	 * @throws AudioSourceException
	 */
	BluefrontAudioRecorder(final Context context, final AudioEncoder encoder, final VoiceActivityDetector vad, final AudioTimeouts audioTimeouts, final int audioRecordMinBufferSize) throws AudioSourceException {
		// The computed minimum for 16 kHz mono 16-bit PCM goes into the slot the six-argument
		// constructor ignores. The caller's audioRecordMinBufferSize is what actually reaches the
		// recorder as minimalBufferSize.
		this(context, encoder, vad, audioTimeouts, AudioRecord.getMinBufferSize(16000, android.media.AudioFormat.CHANNEL_IN_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT), audioRecordMinBufferSize);
	}

	/**
	 * Constructor.
	 *
	 * @param context The current Activity or Service which is performing audio recording
	 * @param encoder The encoder that compresses raw audio into Blueshift optimized audio
	 * @param vad The VAD used to determine speech or no speech states
	 * @param audioTimeouts The timeouts that manage QOS for the capture of speech
	 * @param audioRecordMinBufferSize The minimum AudioRecord buffer size (unused)
	 * @param minimalBufferSize The buffer size passed to the recorder
	 * @throws AudioSourceException
	 */
	protected BluefrontAudioRecorder(final Context context, final AudioEncoder encoder, final VoiceActivityDetector vad, final AudioTimeouts audioTimeouts, final int audioRecordMinBufferSize, final int minimalBufferSize) throws AudioSourceException {
		// The 16000 Hz rate here matches the 16000 used to size the pipe in setupStreamPipe.
		// Change both together.
		super(context, encoder.getMediaType(), minimalBufferSize, 16000, SAMPLE_SIZE, 2);
		this.mAudioEncoder = Preconditions.checkNotNull(encoder, "AudioEncoder cannot be null");
		this.mVAD = Preconditions.checkNotNull(vad, "VAD cannot be null");
		this.mAudioTimeouts = Preconditions.checkNotNull(audioTimeouts, "Audio timeouts cannot be null");
		// This must come after mAudioTimeouts is assigned, because the pipe size is derived from
		// the timeouts.
		this.setupStreamPipe();

	}

	public BluefrontAudioRecorder(final Context context, final AudioEncoder encoder, final VoiceActivityDetector vad, final AudioTimeouts audioTimeouts, final int bufferSize, final int sampleRate, final AudioRecord audioRecord) throws AudioSourceException {
		super(context, encoder.getMediaType(), bufferSize, sampleRate, audioRecord);
		this.mAudioEncoder = Preconditions.checkNotNull(encoder, "AudioEncoder cannot be null");
		this.mVAD = Preconditions.checkNotNull(vad, "VAD cannot be null");
		this.mAudioTimeouts = Preconditions.checkNotNull(audioTimeouts, "Audio timeouts cannot be null");
		this.setupStreamPipe();
	}

	/**
	 * Closing the producer end lets consumer reads return end of stream once the buffered bytes
	 * are drained.
	 */
	@Override
	protected void cleanUpUtilityComponents() throws IOException {
		// close output stream;
		this.mProducerStream.close();
		Log.v(TAG, "Released producer stream");
		// release encoder
		this.mAudioEncoder.close();
		Log.v(TAG, "Clean up audio encoder");
	}

	@Override
	public int getChunkSize() {
		// The chunk size is the encoder's packet size, not a fixed byte count.
		return this.mAudioEncoder.getPacketSize();
	}

	@Override
	public InputStream getConsumerStream() {
		return this.mConsumerStream;
	}

	/**
	 * Get the current VADState.
	 *
	 * @return currentState The current VADState
	 */
	VoiceActivityDetector.VADState getCurrentState() {
		return this.currentState;
	}

	/**
	 * @return the mProducerStream - write data to this stream
	 */
	PipedOutputStream getProducerStream() {
		return this.mProducerStream;
	}

	/**
	 * Get the last processed VADState.
	 *
	 * @return The last processed VADState.
	 */
	VoiceActivityDetector.VADState getState() {
		return this.state;
	}

	@Override
	protected boolean isInValidStateToContinueRecording() {
		// state is the last processed state, so recording stops after the first pass that moved it
		// to ENDPOINTED.
		return (!this.isCancelled() && this.state != VoiceActivityDetector.VADState.ENDPOINTED);
	}

	/**
	 * @param bytesRead The number of samples read
	 * @param audioBuffer The samples stored in the buffer
	 * @param listener The listener to which updates should be reported
	 * @throws com.amazon.blueshift.bluefront.android.audio.AudioSourceException
	 * @throws VADException
	 */
	@Override
	protected void postAudioRecordingProcessing(final int bytesRead, final short[] audioBuffer, final AudioSourceListener listener) throws AudioSourceException, VADException {
		// The value is used as a sample count. At zero or below, VAD and encoding are skipped, but
		// the timeout checks below still run. So a no-speech timeout can fire even while reads
		// return nothing.
		int numSamples = bytesRead;
		if (numSamples > 0) {
			this.currentState = this.mVAD.processSamples(audioBuffer, numSamples);

			// The encoder may hold data back and return an empty array; writing zero bytes then
			// adds nothing to the pipe.
			final byte[] encodedData = this.mAudioEncoder.encode(audioBuffer, numSamples);

			// The write blocks while the pipe buffer is full, until the consumer reads. flush
			// wakes any waiting reader.
			try {
				// write encoded data to stream
				this.mProducerStream.write(encodedData, 0, encodedData.length);
				// push encoded data into producer stream
				this.mProducerStream.flush();
			}
			catch (final IOException e) {
				throw new AudioSourceException("Error writing to audio upload output stream", e);
			}
		}

		// This is measured from the last state change, or from recording start. For example, with
		// a 5000 ms no-speech timeout, it fires on the first pass at least 5000 ms after start.
		final long idleTime = SystemClock.elapsedRealtime() - this.lastEventTime;

		//Start-pointing is not yet achieved. We have to check for no_speech timeout
		if (this.state == VoiceActivityDetector.VADState.NOT_STARTPOINTED) {
			if (this.currentState == VoiceActivityDetector.VADState.STARTPOINTED) {
				Log.v(TAG, "Speech detected");
				listener.onBeginningOfSpeech();
			} else if (!this.noSpeechTimeoutFired && idleTime >= this.mAudioTimeouts.getNoSpeechTimeout()) {
				// No speech timeout hasn't fired and time to fire it has passed
				Log.i(TAG, "No speech timeout fired");
				// The flag limits each timeout to one callback per recording. Recording continues
				// afterwards, because the state is unchanged.
				this.noSpeechTimeoutFired = true;
				listener.onNoSpeechTimeout();
			}
		} else if (this.state == VoiceActivityDetector.VADState.STARTPOINTED) {
			if (this.currentState == VoiceActivityDetector.VADState.ENDPOINTED) {
				Log.v(TAG, "Silence detected");
				listener.onSilenceDetected();
			} else if (!this.maxSpeechTimeoutFired && idleTime >= this.mAudioTimeouts.getMaxSpeechTimeout()) {
				Log.i(TAG, "Max speech timeout fired");
				this.maxSpeechTimeoutFired = true;
				listener.onMaxSpeechTimeout();
			}
		} else {
			// Any other last state, including ENDPOINTED or null before startRecording, ends
			// processing here.
			throw new AudioSourceException("Invalid VAD state transition while processing audio");
		}

		// The state is updated only after the callbacks, so the branch above is chosen by the
		// previous state. A direct jump from NOT_STARTPOINTED to ENDPOINTED fires no callback but
		// still stops recording. Resetting lastEventTime starts the max-speech clock at the
		// beginning of speech.
		if (this.state != this.currentState) {
			this.lastEventTime = SystemClock.elapsedRealtime();
			this.state = this.currentState;
		}
	}

	/**
	 * Set the current VADState.
	 */
	void setCurrentState(final VoiceActivityDetector.VADState currentState) {
		this.currentState = currentState;
	}

	/**
	 * Reset the current VADState to the last processed state.
	 */
	@Override
	protected void setPostRecordingFields() {
		this.currentState = this.state;
	}

	/**
	 * Set the last processed VADState.
	 */
	void setState(final VoiceActivityDetector.VADState state) {
		this.state = state;
	}

	/**
	 * initialize the piped streams: encoded data will be written to mProducerStream
	 * and mConsumerStream will be returned by getConsumerStream()
	 *
	 * @throws AudioSourceException
	 */
	protected void setupStreamPipe() throws AudioSourceException {
		// Example: 5000 + 10000 ms gives 15 s, so 2 * 16000 * 15 = 480000 bytes. toSeconds
		// truncates, so a sum under 1000 ms gives size 0. PipedInputStream then throws
		// IllegalArgumentException, which this catch does not handle.
		final int speechTimeout = this.mAudioTimeouts.getNoSpeechTimeout() + this.mAudioTimeouts.getMaxSpeechTimeout();
		final int streamBufferSize = 2 * 16000 * (int) TimeUnit.MILLISECONDS.toSeconds(speechTimeout);
		this.mProducerStream = new PipedOutputStream();
		try {
			// The pipe is built once per object; startRecording does not rebuild it.
			this.mConsumerStream = new PipedInputStream(this.mProducerStream, streamBufferSize);
		}
		catch (final IOException e) {
			throw new AudioSourceException("Error openning consumer stream", e);
		}

	}

	/**
	 * Start recording. Reset the VAD state and the timeout flags, then start the record.
	 *
	 * @throws AudioSourceException
	 */
	@Override
	public void startRecording() throws AudioSourceException, VADException, IOException {
		// The flags and both clocks are reset on every start. Each timeout can then fire once per
		// recording, with the no-speech clock measured from this instant.
		this.state = VoiceActivityDetector.VADState.NOT_STARTPOINTED;

		this.noSpeechTimeoutFired = false;
		this.maxSpeechTimeoutFired = false;

		this.mRecordStartTime = SystemClock.elapsedRealtime();
		this.lastEventTime = this.mRecordStartTime;

		super.startRecording();
	}
}
