package com.amazon.blueshift.asr.result.sirfv1;

/**
 * Enumeration of SIRF <i>recognition_stage</i> values.
 *
 */

public enum SirfRecognitionStage {
    
    /**
     * Each constant carries the lowercase string used for recognition_stage in JSON.
     */
    FINISHED("finished"),
    PREVIEW("preview"),
    SPECULATIVE("speculative");
    
    /** Internal enum string */
    private final String mRecognitionStage;
    
    /**
     * Construct with enum string
     * @param recognitionStage of a SIRF result
     */
    SirfRecognitionStage(final String recognitionStage) {
        
        this.mRecognitionStage = recognitionStage;
    }
    
    /** @return enumeration as a JSON string */
    @Override
    public String toString() {
        
        // Returns the JSON string, not the constant name. FINISHED prints as "finished", while
        // name() still gives "FINISHED".
        return mRecognitionStage;
    }
}
