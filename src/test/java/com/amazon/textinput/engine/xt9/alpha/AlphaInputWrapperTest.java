/*
 * Robolectric tests that call AlphaInputWrapper's static native methods directly, without an
 * engine class in between. Each test starts a session through start(): a keyboard layout of 1000
 * by 400 px built from ROWS, then the packaged English language database. The Callbacks object
 * records what the library sends back, such as the candidate list, active index, learning word and
 * auto-cap context. tap turns letters into pixel taps on that layout, and close in tearDown ends
 * the session.
 */
package com.amazon.textinput.engine.xt9.alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The XT9 engine's rules through AlphaInputWrapper's native calls (the stand-in library built from
 * stubs/native). Robolectric runs it so that the library is loaded by the same class loader as in
 * the other tests: a JVM binds a native library to one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public class AlphaInputWrapperTest {

    /**
     * Letters of the three regional rows; tap looks up a letter's row and index here.
     */
    private static final String[] ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    /**
     * Keys are 10% of 1000 px wide and rows are 25% of 400 px high, so each key is 100 by 100; row
     * 1 is shifted by a 50 px void and row 2 by a 150 px shift key.
     */
    private static final String KDB = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
            + "<keyboard primaryId=\"255\" secondaryId=\"9\" keyWidth=\"10%\" keyHeight=\"25%\" verticalGap=\"0%\""
            + " horizontalGap=\"0%\" defaultLayoutWidth=\"1000\" defaultLayoutHeight=\"400\" >\n"
            + "  <row>\n" + keys(ROWS[0]) + "  </row>\n"
            + "  <row>\n    <void voidSize=\"5%\" />\n" + keys(ROWS[1]) + "    <void />\n  </row>\n"
            + "  <row>\n    <key keyType=\"function\" keyName=\"ET9KEY_SHIFT\" keyWidth=\"15%\" />\n" + keys(ROWS[2])
            + "    <key keyType=\"function\" keyName=\"ET9KEY_CLEAR\" keyWidth=\"15%\" />\n  </row>\n</keyboard>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Callbacks cb = new Callbacks();

    /**
     * Builds one 10%-wide regional key element per letter of the row, in order.
     */
    private static String keys(String row) {
        StringBuilder sb = new StringBuilder();
        for (char c : row.toCharArray()) {
            sb.append("    <key keyType=\"regional\" keyLabel=\"").append(c).append("\" keyWidth=\"10%\" />\n");
        }
        return sb.toString();
    }

    @Before
    public void setUp() throws Exception {
        // start is also called mid-test after close, so the session setup lives there rather than
        // here.
        start();
        // Each test begins unshifted and without autocorrection unless it turns them on.
        AlphaInputWrapper.setShiftState(0);
        AlphaInputWrapper.setAutoCorrection(false);
    }

    private void start() throws Exception {
        assertTrue(AlphaInputWrapper.init(cb));
        // init must come first, as it registers the callbacks; the layout is then passed as UTF-8
        // bytes of the XML.
        assertTrue(AlphaInputWrapper.setKdb(KDB.getBytes(StandardCharsets.UTF_8)));
        assertTrue(AlphaInputWrapper.setKdbRegionalMode(true));
        // the shipped language database, read at its offset in the package as LdbManager locates it
        try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("xt9/en.ldb")) {
            // The descriptor's start offset and length are passed along, and the descriptor is
            // closed once setLdb returns.
            assertTrue(AlphaInputWrapper.setLdb(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()));
        }
    }

    @After
    public void tearDown() {
        AlphaInputWrapper.close();
    }

    /**
     * x = 50*r + 100*i + 60 and y = 100*r + 40; for 't' (row 0, index 4) that is (460, 40) inside
     * key 400-500, and for 'h' (row 1, index 5) it is (610, 140) inside key 550-650.
     */
    private static void tap(String word) {
        // Letters not in ROWS, such as capitals or spaces, match no row and produce no tap.
        for (char c : word.toCharArray()) {
            for (int r = 0; r < ROWS.length; r++) {
                int i = ROWS[r].indexOf(c);
                if (i >= 0) {
                    assertTrue(AlphaInputWrapper.processTap(50 * r + 100 * i + 50 + 10, 100 * r + 40));
                }
            }
        }
    }

    /**
     * Keeps the candidates' order, so an index in the result matches one in the callback's list.
     */
    private static List<String> words(List<AlphaInputWrapper.Candidate> candidates) {
        List<String> out = new ArrayList<>();
        for (AlphaInputWrapper.Candidate c : candidates) {
            out.add(c.mCandidateStr);
        }
        return out;
    }

    private boolean setDlm(File file) throws Exception {
        try (RandomAccessFile rw = new RandomAccessFile(file, "rw")) {
            // Passes the file's current length, which is zero for a new file from TemporaryFolder.
            return AlphaInputWrapper.setDlm(rw.getFD(), rw.length());
        }
    }

    @Test
    public void tapsComposeTheWordAndCandidatesPutItFirst() {
        // Shift is set only for the first letter; the next assertion shows it back at 0 after the
        // taps.
        AlphaInputWrapper.setShiftState(1);
        tap("thw");
        assertEquals(0, AlphaInputWrapper.getShiftState());
        assertTrue(AlphaInputWrapper.requestCandidates());
        List<String> words = words(cb.candidates);
        // With autocorrection off, the exact taps come first, capitalized by the shift, and stay
        // active.
        assertEquals("Thw", words.get(0));
        assertEquals(0, cb.active);
        assertTrue(cb.candidates.get(words.indexOf("The")).mIsSpellCorrection);

        // auto-correction makes the best correction active; a known word stays as typed
        AlphaInputWrapper.setAutoCorrection(true);
        // Same input again: with autocorrection on, the active index moves to the correction
        // "The".
        AlphaInputWrapper.requestCandidates();
        assertEquals("The", cb.candidates.get(cb.active).mCandidateStr);
        // delete drops the "w", and tapping "e" makes the known word "The", which stays at index 0
        // as typed.
        AlphaInputWrapper.delete();
        tap("e");
        AlphaInputWrapper.requestCandidates();
        assertEquals(0, cb.active);
        assertEquals("The", cb.candidates.get(0).mCandidateStr);
        assertTrue(words(cb.candidates).contains("Then"));

        AlphaInputWrapper.clear();
        AlphaInputWrapper.requestCandidates();
        // After clear there is no input, and the callback is handed a null list.
        assertNull(cb.candidates);
    }

    @Test
    public void autoCapFollowsTheContextBeforeTheCursor() {
        cb.context = "It works. ";
        // cursorMoved makes the library request the auto-cap context, which the callback answers
        // with cb.context.
        AlphaInputWrapper.cursorMoved();
        assertEquals(1, AlphaInputWrapper.getShiftState());
        cb.context = "It works";
        AlphaInputWrapper.cursorMoved();
        assertEquals(0, AlphaInputWrapper.getShiftState());
        cb.context = "";
        AlphaInputWrapper.cursorMoved();
        // An empty context counts as the start of text, so shift is on again.
        assertEquals(1, AlphaInputWrapper.getShiftState());
    }

    @Test
    public void userWordsAreLearnedPersistedExportedAndImported() throws Exception {
        File dlm = tmp.newFile("dlm.dat");
        assertTrue(setDlm(dlm));
        tap("zorbl");
        AlphaInputWrapper.requestCandidates();
        // Choosing index 0, the typed word, triggers requestExplicitLearningApproval, whose word
        // the callback keeps.
        AlphaInputWrapper.candidateSelected(0, false);
        assertEquals("zorbl", cb.approvalWord);
        assertTrue(AlphaInputWrapper.approveDlmLearning(-1));
        assertTrue(AlphaInputWrapper.addUserWord("Quixotry"));

        // kept in the file: a new session reads them back and suggests them
        AlphaInputWrapper.close();
        start();
        assertTrue(setDlm(dlm));
        tap("zor");
        AlphaInputWrapper.requestCandidates();
        assertTrue(words(cb.candidates).contains("zorbl"));

        File backup = new File(tmp.getRoot(), "dlm.bak");
        assertTrue(AlphaInputWrapper.exportDlm(backup.getPath()));
        assertTrue(AlphaInputWrapper.removeUserWord("zorbl"));
        // Asked again with the same "zor" input, now after the removal.
        AlphaInputWrapper.requestCandidates();
        assertFalse(words(cb.candidates).contains("zorbl"));
        assertTrue(AlphaInputWrapper.resetDlm());
        assertTrue(AlphaInputWrapper.importDlm(backup.getPath()));
        // Clears the "zor" input so that "quix" is not appended to it.
        AlphaInputWrapper.clear();
        tap("quix");
        AlphaInputWrapper.requestCandidates();
        // Typed in lower case, the word comes back in the case it was added with.
        assertTrue(words(cb.candidates).contains("Quixotry"));
    }

    @Test
    public void spellCheckFlagsUnknownWordsWithSuggestions() {
        ArrayList<AlphaInputWrapper.SpellCheckResult> results = AlphaInputWrapper.spellCheck("Thsi is a tset", 3);
        assertEquals(2, results.size());
        assertEquals(0, results.get(0).mOffset);
        // "Thsi is a tset": "Thsi" is at offset 0 with length 4, and "tset" starts at offset 10.
        assertEquals(4, results.get(0).mLength);
        assertTrue(results.get(0).mSuggestions.contains("This"));
        assertEquals(10, results.get(1).mOffset);
        assertTrue(results.get(1).mSuggestions.contains("test"));
        // A sentence of known words gives an empty list.
        assertTrue(AlphaInputWrapper.spellCheck("this is a test", 3).isEmpty());
    }

    @Test
    public void traceGivesTheWordItsPathCovers() {
        // a stroke from t across to h and back up to e
        AlphaInputWrapper.processTrace(new int[] {450, 600, 250}, new int[] {50, 150, 50}, new int[] {0, 100, 200});
        AlphaInputWrapper.requestCandidates();
        assertEquals("the", cb.candidates.get(cb.active).mCandidateStr);
    }

    /**
     * Records what the library reports; requestAutoAccept, requestFlushComposingString and
     * requestBufferContext return false, and the other callbacks return true.
     */
    private static class Callbacks implements AlphaInputWrapper.ET9Callbacks {
        ArrayList<AlphaInputWrapper.Candidate> candidates;
        int active;
        String approvalWord;
        String context;

        @Override
        public boolean onCandidateUpdated(ArrayList<AlphaInputWrapper.Candidate> list, int activeIndex) {
            // Keeps the latest list, which is null after clear, together with its active index for
            // the assertions.
            candidates = list;
            active = activeIndex;
            return true;
        }

        @Override
        public boolean onAutoCapModeChanged(int mode) {
            return true;
        }

        @Override
        public boolean requestAutoAccept(boolean auto) {
            return false;
        }

        @Override
        public boolean requestExplicitLearningApproval(String word, int id) {
            approvalWord = word;
            return true;
        }

        @Override
        public boolean requestExplicitLearningExpired() {
            return true;
        }

        @Override
        public boolean requestFlushComposingString(String composingText, boolean addSpace, char trailingChar) {
            return false;
        }

        @Override
        public boolean requestAutoCapContext(int model, AlphaInputWrapper.Ref<String> outString) {
            // Answers with whatever the test last put in context.
            outString.value = context;
            return true;
        }

        @Override
        public boolean requestBufferContext(int numWordsNeeded, AlphaInputWrapper.Ref<String> outString) {
            return false;
        }
    }
}
