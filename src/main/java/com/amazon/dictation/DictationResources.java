/*
 * Holds fixed integer resource ids: two microphone drawables and the string DictationManager shows
 * in its failure toast.
 */
package com.amazon.dictation;

public final class DictationResources {

    public final static class DrawableResources {
        public static final int kni_system_scone_mic_off = 2131623938;
        public static final int kni_system_scone_mic_on = 2131623939;
    }

    public final static class StringResources {
        public static final int toast_dictation_failed_error = 2131692354;
    }
}
