package com.amazon.blueshift.types;

/**
 * Represents different type of False Wake Up Events.
 */
public enum FalseWakeUpType {
    // original wake word model triggers false positives / platform is at fault
    WAKEWORD_FALSE_POSITIVE,
    // overall user non-intention to talk to device
    NON_DEVICE_DIRECTED,
    // examples: tv or echo noise(flood), light noise (or any
    // other non-human-voice outliers)
    NON_USER_FLOOD,
    // examples: long term user fingerprint that does  not
    // match profile, voice cadence similar to user but does not match
    // user, music, loud noise, singing
    NON_USER_FINGERPRINT,
    // examples: short term user fingerprint session fail to match,
    // multiple users, talking to parent while user in finger print
    // domain, blocking user FP && triggering wakeword, user to close
    // to another device than main speaking device & wake word triggers,
    // non english / deviceType talking near front end to trigger wake word,
    // user floods while blocking discrimination to trigger wake word.
    NON_USER_FRONT_END_FINGERPRINT,
    // user said unsupported wakewords (alexa)
    UNSUPPORTED_WAKE_WORD,
    // user said custom wakeword in CSV
    CLOUD_SIDE_VERIFICATION_WWCSV,
    // platform rejects utterance based on Aero fingerprint match
    CLOUD_SIDE_VERIFICATION_AERO_FINGERPRINT,
    // platform rejects utterance based on Audio fingerprint match
    CLOUD_SIDE_VERIFICATION_AUDIO_FINGERPRINT,
    // platform rejects utterance based on Aero DirectTalk match
    CLOUD_SIDE_VERIFICATION_AERO_DDV,
    // does not belong to any above categories.
    UNKNOWN
}
