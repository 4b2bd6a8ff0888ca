/*
 * Names the media type parameters the formats read, each under one or more accepted spellings. It
 * gathers a parameter's values from a Guava multimap whichever spelling the caller used.
 */
package com.amazon.blueshift.data.format;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Media type parameters, each accepted under one or more aliases.
 * The first alias is the primary one.
 */
public enum MediaTypeParameter {
    BIT_RATE("bit-rate"),
    FRAME_SIZE_MILLIS("frame-size-milliseconds"),
    SAMPLE_RATE_HZ("sample-rate-hz", "sample-rate", "rate", "samplerate"),
    IS_BIG_ENDIAN("is-big-endian"),
    CHANNEL_COUNT("channel-count", "channels"),
    SAMPLE_SIZE_BITS("sample-size-bits");
    
    private final Set<String> aliases;
    private final String primaryAlias;
    
    private MediaTypeParameter(final String... aliases) {
        this.aliases = Sets.newHashSet(aliases);
        
        // The primary alias is read from the varargs array, not from the set, because the HashSet
        // does not keep the declared order.
        this.primaryAlias = aliases[0];
    }

    public Set<String> getAliases() {
        return aliases;
    }
    
    public List<String> getParameterValues(final ImmutableListMultimap<String, String> mediaTypeParams) {
        // Concatenates the values found under every alias, so "rate=8000;samplerate=8000" yields
        // two entries. The order of values follows HashSet iteration, not declaration order.
        return aliases.stream().map(mediaTypeParams::get).flatMap(Collection::stream).collect(Collectors.toList());
    }
    
    public String getPrimaryAlias() {
        return primaryAlias;
    }
}
