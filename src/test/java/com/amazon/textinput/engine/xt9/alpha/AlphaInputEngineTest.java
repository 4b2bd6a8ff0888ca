package com.amazon.textinput.engine.xt9.alpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.textinput.engine.EngineHarness;
import com.amazon.textinput.engine.ILanguageEngine.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The xt9 engine (on the stand-in XT9 library) as LanguageEngineManager picks it for en_GB. */
@RunWith(RobolectricTestRunner.class)
public class AlphaInputEngineTest {
    private EngineHarness h;

    @Before
    public void setUp() {
        h = new EngineHarness(Locale.UK, true);
    }

    @After
    public void tearDown() {
        h.close();
    }

    @Test
    public void typingGivesComposingTextAndCandidatesAndAPickCommitsIt() {
        assertTrue(h.dictionaryLoaded);
        h.type("hel");
        assertEquals("hel", h.text());
        assertTrue(h.words().contains("hello"));
        h.pick("hello");
        assertEquals("hello", h.text());
    }

    @Test
    public void spaceAutocorrectsBackspaceUndoesAndDoubleSpaceTypesAPeriod() {
        h.type("teh ");
        assertEquals("the ", h.text());
        h.key(-5);
        assertEquals("teh ", h.text());
        h.type("and  ");
        assertEquals("teh and. ", h.text());
    }

    @Test
    public void aTraceGivesAWordOrTheTryAgainMessage() {
        h.engine.onStartBatchInput();
        h.engine.onEndBatchInput(new int[] {10, 200, 400}, new int[] {10, 20, 30}, new int[] {0, 50, 100});
        h.idle();
        assertTrue(!h.text().isEmpty() || h.messages.contains("Try again"));
    }

    @Test
    public void anApprovedWordIsSuggestedAndUnlearningRemovesIt() {
        h.type("zorbly ");
        assertEquals("[zorbly]", h.learningRequests.toString());
        h.command(Command.APPROVE_LEARNING, null);
        h.type("zorb");
        assertTrue(h.words().contains("zorbly"));
        h.command(Command.DELETE_WORD, "zorbly");
        h.key(-5);
        h.type("b");
        assertFalse(h.words().contains("zorbly"));
    }

    @Test
    public void aProfaneCandidateIsFilteredOut() {
        h.command(Command.ADD_WORD, "fuchsia");
        h.command(Command.ADD_WORD, "fucking");
        h.type("you fuc");
        assertTrue(h.words().contains("fuchsia"));
        assertFalse(h.words().contains("fucking"));
    }
}
