package com.amazon.textinput.engine.latinime;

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

/** The sibyl engine as LanguageEngineManager picks it for en_US. */
@RunWith(RobolectricTestRunner.class)
public class LatinIMEEngineTest {
    private EngineHarness h;

    @Before
    public void setUp() {
        h = new EngineHarness(Locale.US, true);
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
        assertEquals("hello ", h.text());
    }

    @Test
    public void spaceAutocorrectsBackspaceUndoesAndDoubleSpaceTypesAPeriod() {
        h.type("teh ");
        assertEquals("the ", h.text());
        h.key(-5);
        assertEquals("teh", h.text());
        h.type(" and  ");
        assertEquals("teh and. ", h.text());
    }

    @Test
    public void anApprovedWordIsSuggestedAndUnlearningRemovesIt() {
        h.type("zorbly ");
        assertEquals("[zorbly]", h.learningRequests.toString());
        h.command(Command.APPROVE_LEARNING, null);
        h.type("zorb");
        assertTrue(h.words().contains("zorbly"));
        h.command(Command.DELETE_WORD, "zorbly");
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
