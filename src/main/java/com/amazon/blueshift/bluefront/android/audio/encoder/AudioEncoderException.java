package com.amazon.blueshift.bluefront.android.audio.encoder;

import com.amazon.blueshift.bluefront.android.exceptions.BluefrontAndroidException;

/**
 * An exception type for audio encoders
 */
public class AudioEncoderException extends BluefrontAndroidException {

	/**
	 * A fixed identifier keeps serialized instances compatible across edits to this class. Change
	 * it only when the serialized form is meant to become incompatible.
	 */
	private static final long serialVersionUID = -4016454290306351776L;

	/**
	 * Constructs a new AudioEncoderException with the current stack trace and the specified detail message.
	 * @param message the detail message for this encoder exception.
	 */
	public AudioEncoderException(final String message) {
		super(message);
	}

	/**
	 * Constructs a new AudioEncoderException with the current stack trace, the specified detail message and the
	 * specified cause.
	 * @param message the detail message for this encoder exception.
	 * @param cause the cause. (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public AudioEncoderException(final String message, final Throwable cause) {
		// The message and cause pass unchanged to BluefrontAndroidException. The cause may be
		// null.
		super(message, cause);
	}

	/**
	 * Constructs a new AudioEncoderException with the current stack trace and the specified cause.
	 * @param cause the cause. (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public AudioEncoderException(final Throwable cause) {
		super(cause);
	}
}
