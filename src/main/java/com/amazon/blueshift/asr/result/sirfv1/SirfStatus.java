package com.amazon.blueshift.asr.result.sirfv1;

/** 
 * Enumeration of SIRF <i>status</i> values.
 *
 * <pre>
 * status := "match" | "no-match"
 * 
 * </pre>
 */
public enum SirfStatus {
    
    MATCH("match"),
    /**
     * The JSON string has a hyphen, "no-match", unlike the constant's underscore.
     */
    NO_MATCH("no-match");
    
    /** Internal enum string */
    private final String mStatus;
    
    /**
     * Construct with enum string
     * @param status of an SIRF result
     */
    SirfStatus(final String status) {
        
        this.mStatus = status;
    }
    
    /** @return enumeration as a JSON string */
    @Override
    public String toString() {
        
        // Returns the JSON form, so NO_MATCH prints as "no-match".
        return mStatus;
    }
}
