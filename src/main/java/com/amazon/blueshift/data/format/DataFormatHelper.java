/*
 * Maps a javax.sound AudioFormat or a media type to the matching DataFormat by asking each factory
 * in the SupportedFormat enum in turn. The audio-format path swallows and logs factory exceptions
 * and keeps searching. The media-type path commits to the first factory whose isSupported returns
 * true and lets its exceptions propagate. Both throw IllegalArgumentException when no factory
 * matches.
 */
package com.amazon.blueshift.data.format;

import com.google.common.base.Preconditions;
import com.google.common.net.MediaType;

import javax.sound.sampled.AudioFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataFormatHelper {
    private static final Logger LOG = LoggerFactory.getLogger(DataFormatHelper.class);

    protected DataFormatHelper() {
    }

    @Deprecated
    public static DataFormat fromAudioFormat(final AudioFormat format) {
        Preconditions.checkNotNull(format, "format cannot be null.");
        for (final DataFormatHelper.SupportedFormat supportedFormat : DataFormatHelper.SupportedFormat.values()) {
            DataFormat dataFormat = null;
            try {
                // A factory that throws is logged and treated as a non-match, so one faulty
                // factory cannot stop later ones from being tried.
                dataFormat = supportedFormat.factory.fromAudioFormat(format);
            } catch (final Exception exception) {
                LOG.warn(
                    "A supported format threw an exception while trying to get an instance (supported format {}, factory {}, format {}).",
                    supportedFormat,
                    supportedFormat.factory,
                    format,
                    exception);
            }

            if (dataFormat != null) {
                return dataFormat;
            }
        }

        throw new IllegalArgumentException("format does not match any known formats. audioFormat = " + format);
    }

    public static DataFormat fromMediaType(final MediaType mediaType) {
        Preconditions.checkNotNull(mediaType, "mediaType cannot be null.");
        for (final DataFormatHelper.SupportedFormat supportedFormat : DataFormatHelper.SupportedFormat.values()) {
            if (supportedFormat.factory.isSupported(mediaType)) {
                // No fallback: if this factory rejects the parameters, its
                // IllegalArgumentException reaches the caller even if a later factory could have
                // handled the media type.
                return supportedFormat.factory.fromMediaType(mediaType);
            }
        }

        throw new IllegalArgumentException("mediaType does not match any known formats. mediaType = " + mediaType);
    }

    // Formats are tried in declaration order; the first matching factory wins.
    public enum SupportedFormat {
        LPCM(new LPCMFormat.Factory()),
        LPCMWithPreamble(new LPCMPreambleFormat.Factory()),
        MSBC(new MSBCPreambleFormat.Factory()),
        CBR_OPUS_WITH_PREAMBLE(new CBROpusPreambleFormat.Factory()),
        ULAW(new ULawFormat.Factory()),
        SPEEX(new SpeexFormat.Factory()),
        CBR_OPUS(new CBROpusFormat.Factory()),
        OGG(new OggContainerWithOpusFormat.Factory()),
        AERO(new AEROFormat.Factory()),
        MP3(new Mp3Format.Factory()),
        WAV(new WavFormat.Factory());

        /**
         * Each enum constant holds a single factory instance, created once when the enum is
         * initialised and shared by every lookup.
         */
        private final DataFormatFactory factory;

        SupportedFormat(final DataFormatFactory factory) {
            this.factory = factory;
        }
    }
}
