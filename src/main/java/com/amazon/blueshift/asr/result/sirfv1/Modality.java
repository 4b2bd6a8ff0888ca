/*
 * Mutable JSON holder for one Input, read and written under the key input.
 */
package com.amazon.blueshift.asr.result.sirfv1;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Modality {
    @JsonProperty("input")
    private Input mInput;

    public Input getInput() {
        return this.mInput;
    }

    public void setInput(final Input input) {
        this.mInput = input;
    }
}
