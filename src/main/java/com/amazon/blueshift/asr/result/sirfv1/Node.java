package com.amazon.blueshift.asr.result.sirfv1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** Base node interface for cfg-sirf value. */
@JsonSubTypes({ @JsonSubTypes.Type(name = "rule", value = Rule.class),
                @JsonSubTypes.Type(name = "tag", value = Tag.class),
                @JsonSubTypes.Type(name = "token", value = Token.class)})
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
@JsonIgnoreProperties(ignoreUnknown = true)
public interface Node {
    /** Returns String with tokens evaluated, in recursive fashion.
     *
     * @return The result string
     */
    public abstract String toTokenString();
}
