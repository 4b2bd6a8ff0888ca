/*
 * Builds a RecognitionResult from a SIRF v1 JSON string and reads it back as an n-best SIRF. The
 * best token and written strings come from the first interpretation, with tag entries left out of
 * the token string. A reference text is appended as an extra interpretation under the
 * forced-alignment rule name. An empty object parses to an empty result, while truncated JSON
 * raises SIRFException.
 */
package com.amazon.blueshift.types.pryon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.blueshift.asr.result.sirfv1.NBest;
import com.amazon.blueshift.asr.result.sirfv1.SIRF;
import com.amazon.blueshift.asr.result.sirfv1.SIRFException;
import com.amazon.blueshift.types.StreamingResultType;

import org.junit.Test;

/** An ASR result document (SIRF v1 JSON) is parsed and its best token and written strings are read. */
public class RecognitionResultTest {
    /**
     * Two interpretations: the first at confidence 900, with three tokens, a tag between them and
     * a written form; the second at 400, with the single token "pray".
     */
    private static final String SIRF_JSON = "{\"interpretations\":{\"type\":\"nbest\",\"status\":\"match\",\"value\":["
            + "{\"type\":\"rule\",\"confidence\":900,\"value\":{\"contents\":["
            + "{\"type\":\"token\",\"value\":\"play\"},{\"type\":\"tag\",\"value\":\"intent\"},"
            + "{\"type\":\"token\",\"value\":\"some\"},{\"type\":\"token\",\"value\":\"music\"}]},"
            + "\"written_form\":[{\"text\":\"Play some music.\"}]},"
            + "{\"type\":\"rule\",\"confidence\":400,\"value\":{\"contents\":[{\"type\":\"token\",\"value\":\"pray\"}]}}]}}";

    /**
     * Only the JSON and the reference text vary; the audio location and the other arguments stay
     * fixed and are not checked here.
     */
    private static RecognitionResult result(String json, ReferenceTextResult reference) {
        return new RecognitionResult(json, new AudioLocation(1200, 38400), null, null, null,
                StreamingResultType.DEFAULT_RECOGNITION_RESULT, null, reference);
    }

    @Test
    public void readsBestTokenAndWrittenStringsAndAppendsReferenceRules() throws SIRFException {
        SIRF<NBest> sirf = result(SIRF_JSON, new ReferenceTextResult(SIRF.fromString("play some music"))).getResultAsV1Sirf();

        // The tag entry is skipped, and the tokens play, some and music are joined with spaces.
        assertEquals("play some music", sirf.toBestTokenString());
        assertEquals("Play some music.", sirf.toBestWrittenString());
        // Index 1 is the second interpretation, the one at confidence 400.
        assertEquals("pray", sirf.toTokenString(1));
        assertFalse(sirf.isResultEmpty());
        // the reference text's rule comes after the recognizer's own, under the forced-alignment name
        assertEquals(3, sirf.getInterpretations().getValue().size());
        assertEquals("play some music", sirf.toTokenString(2));
        assertEquals(RecognitionResult.FORCE_ALIGNMENT_RULE_NAME,
                sirf.getInterpretations().getValue().get(2).getValue().getRuleName());
    }

    @Test
    public void emptyAndBrokenDocuments() throws SIRFException {
        // With no interpretations the result counts as empty rather than failing to parse.
        assertTrue(result("{}", null).getResultAsV1Sirf().isResultEmpty());
        try {
            result("{\"interpretations\":", null).getResultAsV1Sirf();
            throw new AssertionError("a broken document must not parse");
        } catch (SIRFException expected) {
            // reported as the checked SIRFException
        }
    }
}
