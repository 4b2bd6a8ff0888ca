/*
 * Robolectric tests of the Chinese pinyin and Japanese romaji engines reached through
 * EngineHarness. They check composing text, candidate order, partial picks, punctuation and keys
 * that arrive before prediction catches up. Each test assigns h for its own locale, and the @After
 * method closes whichever harness is last assigned. One test also runs a manager backup and
 * restore in the middle of typing.
 */
package com.amazon.textinput.engine.iwnn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.textinput.engine.EngineHarness;
import com.amazon.textinput.engine.LanguageEngineManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The iWnn engines (on the stand-in converter) as LanguageEngineManager picks them. */
@RunWith(RobolectricTestRunner.class)
public class WnnEnginesTest {
    private EngineHarness h;

    @After
    public void tearDown() {
        h.close();
    }

    @Test
    public void pinyinGivesHanziAndAPickedWordComesFirstNextTimeAndAfterARestore() {
        h = new EngineHarness(Locale.SIMPLIFIED_CHINESE, false);
        // Raw pinyin stays as composing text while "是" leads the candidates.
        h.type("shi");
        assertEquals("shi", h.text());
        assertEquals("是", h.words().get(0));
        // Picking "事" commits it, and the assertion at the end of this test expects it to lead the
        // next "shi" lookup.
        h.pick("事");
        assertEquals("事", h.text());
        // the learned words backed up and restored while the engine runs
        final LanguageEngineManager manager = LanguageEngineManager.getInstance();
        // initEngines must come before onBackUp so the manager knows the running engines.
        manager.initEngines(RuntimeEnvironment.getApplication());
        manager.onBackUp();
        manager.onRestore();
        h.type("shi");
        assertEquals("事", h.words().get(0));
    }

    @Test
    public void pickingPartOfThePinyinKeepsTheRestComposing() {
        h = new EngineHarness(Locale.SIMPLIFIED_CHINESE, false);
        h.type("nihao");
        assertEquals("你好", h.words().get(0));
        // "你" uses up "ni", leaving "hao" as composing pinyin after it, as the following assertion
        // shows.
        h.pick("你");
        assertEquals("你hao", h.text());
        h.pick("好");
        assertEquals("你好", h.text());
    }

    @Test
    public void romajiGivesKanaAndKanjiCandidates() {
        h = new EngineHarness(Locale.JAPAN, false);
        h.type("kanji");
        // Romaji "kanji" composes as kana, and the kanji and katakana forms appear among the
        // candidates.
        assertEquals("かんじ", h.text());
        assertTrue(h.words().containsAll(java.util.Arrays.asList("かんじ", "漢字", "感じ", "カンジ")));
        h.pick("漢字");
        assertEquals("漢字", h.text());
    }

    @Test
    public void romajiHaIsHaHyaIsHyaAndNnIsN() {
        h = new EngineHarness(Locale.JAPAN, false);
        h.type("konnnichiha");
        // "nn" gives "ん" before "ni" gives "に", and "ha" stays "は", so "konnnichiha" becomes five
        // kana.
        assertEquals("こんにちは", h.text());
        h.key(' ');
        h.type("hyakusha");
        // The expected text has no space between the two words.
        assertEquals("こんにちはひゃくしゃ", h.text());
    }

    @Test
    public void aFullWidthCommaAfterPartlyConvertedPinyinKeepsTheRestOfThePinyin() {
        h = new EngineHarness(Locale.SIMPLIFIED_CHINESE, false);
        h.type("nihaoma");
        h.key('，');
        // Only "nihao" is converted; the remaining "ma" is kept as pinyin ahead of the comma.
        assertEquals("你好ma，", h.text());
    }

    @Test
    public void spaceRightAfterTypingTakesAllThatWasTyped() {
        h = new EngineHarness(Locale.JAPAN, false);
        h.type("ka");
        // "na" and the space arrive before the deferred prediction has caught up
        for (char c : "na ".toCharArray()) {
            // Calls onCodeInput directly rather than through h.type, so no idle runs between these
            // keys.
            h.engine.onCodeInput(c, -1, -1, false);
        }
        h.idle();
        // Both syllables are expected in the result, not just the "か" composed before the burst.
        assertEquals("かな", h.text());
        // Closed here because h is reassigned; tearDown then closes the second harness.
        h.close();

        h = new EngineHarness(Locale.SIMPLIFIED_CHINESE, false);
        h.type("ni");
        for (char c : "hao ".toCharArray()) {
            h.engine.onCodeInput(c, -1, -1, false);
        }
        h.idle();
        assertEquals("你好", h.text());
    }
}
