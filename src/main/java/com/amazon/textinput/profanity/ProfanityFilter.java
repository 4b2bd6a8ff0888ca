package com.amazon.textinput.profanity;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.inputmethod.text.TextSplitter;
import com.amazon.providers.langpackage.client.ILangPackage;
import com.amazon.textinput.DictionaryFacilitator;
import com.amazon.textinput.R;
import com.amazon.textinput.engine.ILanguageEngine;
import com.amazon.textinput.utils.DATrie;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.settings.SpacingAndPunctuations;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

/**
 * Simple n-gram based profanity filter for candidates
 */
public class ProfanityFilter {

	private static final boolean DEBUG = false;
	private static final String TAG = "ProfanityFilter";

	/**
	 * Max number of grams in filter
	 */
	private static final int MAX_NUM_OF_GRAMS = 5;
	private static final int NUM_CHARS_TO_GET_BEFORE_CURSOR = 100;
	/**
	 * Filtering is off, so filterCandidates returns its input unchanged.
	 */
	public static ProfanityFilter DUMMY_FILTER = new ProfanityFilter();
	private static final Pattern NEWLINE_REGEX = Pattern.compile("[\\r\\n]+");

	private static final Pattern NUM_REGEX = Pattern.compile("^\\d+$");

	private static final String FILTER_LSS_PKG_VENDOR = "profanity";
	private static final String FILTER_ASSET_DIR = "profanity";

	private static final HashMap<String, String> ASSET_FILTER_MAP = new HashMap<String, String>();

	private static final int NOT_A_TOKEN_ID = -1;

	/**
	 * The positions to replace with &lt;ANY&gt; for an ngram, indexed by the
	 * ngram size minus 2. Position 0 is never replaced.
	 */
	private static int sCombinations[][][] = {
			{ { 1 } },//
			{ { 1 }, { 1, 2 }, { 2 } },//
			{ { 1 }, { 1, 2 }, { 1, 2, 3 }, { 1, 3 }, { 2 }, { 2, 3 }, { 3 } },//
			{ { 1 }, { 1, 2 }, { 1, 2, 3 }, { 1, 2, 3, 4 }, { 1, 2, 4 },
					{ 1, 3 }, { 1, 3, 4 }, { 1, 4 }, { 2 }, { 2, 3 },
					{ 2, 3, 4 }, { 2, 4 }, { 3 }, { 3, 4 }, { 4 } } };

	private int mAnyTokenId;
	private int mNumTokenId;
	private final DATrie mTokens = new DATrie();
	private final DATrie mNgramsToKill = new DATrie();
	private int mMaxPrevWordCount;
	private boolean mEnabled;

	enum MatchResult {
		ANY, MATCHED, NONE
	}

	private ProfanityFilter() {
		mEnabled = false; //dummy one is initialized with filtering disabled
	}

	/**
	 * Filtering is on only when the config flag is set and the filter data is both found and
	 * loaded.
	 */
	private ProfanityFilter(Context context, String localeString) {
		mEnabled = context.getResources().getBoolean(R.bool.config_profanity_filtering_enabled);
		DictionaryFacilitator.DictInfo filterLocation = locateFilter(context, localeString);
		mEnabled = mEnabled && (filterLocation != null);

		if (mEnabled) {
			try {
				DataInputStream in = new DataInputStream(
						filterLocation.isFromAssets() ? context.getAssets()
								.open(filterLocation.assetName) : new FileInputStream(
								filterLocation.path));

				try {
					// The token table and the n-gram trie are read from one stream in this order.
					mTokens.load(in);
					mNgramsToKill.load(in);

					// Number of previous words kept, e.g. trie depth 3 gives 2. With the candidate
					// added, ids never exceed MAX_NUM_OF_GRAMS, so the length check in
					// endsWithProfanity holds.
					mMaxPrevWordCount = Math.min(mNgramsToKill.getMaxDepth(),
							MAX_NUM_OF_GRAMS) - 1;
					mAnyTokenId = mTokens.get("<ANY>", NOT_A_TOKEN_ID);
					mNumTokenId = mTokens.get("<NUM>", NOT_A_TOKEN_ID);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "Failed to load filter data", e);
				mEnabled = false;
			}
		}
	}

	/**
	 * Tries every suffix that ends at the candidate, shortest first; a nonzero trie value counts
	 * as a match.
	 */
	private MatchResult endsWithProfanity(final int[] ids) {
		if (ids.length > MAX_NUM_OF_GRAMS) {
			throw new AssertionError();
		}
		for (int i = ids.length - 1; i >= 0; i--) {
			if (mNgramsToKill.get(ids, i, 0) != 0) {
				return MatchResult.MATCHED;
			}
			int length = ids.length - i;
			// Position 0 is never a wildcard. A one-word suffix, or one starting with an unknown
			// token, can therefore only match exactly.
			if (length < 2 || ids[i] == NOT_A_TOKEN_ID
					|| mAnyTokenId == NOT_A_TOKEN_ID) {
				// can't possibly have <ANY> in here!
				continue;
			}
			// Each entry is one set of wildcard positions. For example, [a,b,c] gives [a,ANY,c],
			// [a,ANY,ANY] and [a,b,ANY]; a suffix of size n has 2^(n-1)-1 sets.
			for (int[] indexes : sCombinations[length - 2]) {
				// A fresh copy is made per set, because the replacements below overwrite entries.
				int[] anyCandidate = Arrays
						.copyOfRange(ids, i, ids.length);
				for (int toReplace : indexes) {
					anyCandidate[toReplace] = mAnyTokenId;
				}
				if (mNgramsToKill.get(anyCandidate, 0) != 0) {
					if (anyCandidate[anyCandidate.length - 1] == mAnyTokenId) {
						// last position is <ANY>. We have to destroy
						// everything at this point.
						return MatchResult.ANY;
					}
					return MatchResult.MATCHED;
				}
			}
		}
		return MatchResult.NONE;
	}

	/**
	 * Creates a filter
	 * 
	 * @param context
	 * @param locale
	 * @return an instance of a filter that will be disabled if no data is found
	 */
	public static ProfanityFilter getInstance(Context context,
			String locale) {
		return new ProfanityFilter(context, locale);
	}

	/**
	 * Retrieves at most n words before the cursor. Words at the beginning are
	 * likely to be incomplete so we ignore that. Words at the end are likely to
	 * be whole words.
	 * 
	 * @param text
	 * @param n
	 * @param skipLast
	 */
	private static List<String> getNgramContextForFiltering(CharSequence text,
			int n, SpacingAndPunctuations settings, boolean skipLast) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}

		// Limit -1 keeps trailing empty strings, so text ending in a newline leaves an empty last
		// line and no context.
		String[] split = NEWLINE_REGEX.split(text, -1);
		if (split.length == 0) {
			return null;
		}

		// Only the last line before the cursor is used.
		ArrayList<String> contextSplit = TextSplitter.splitWords(split[split.length - 1]);
		ListIterator<String> descendingIterator = contextSplit
				.listIterator(contextSplit.size());

		// skip the word being currently typed
		if (skipLast && descendingIterator.hasPrevious()) {
			descendingIterator.previous();
		}

		ArrayList<String> result = new ArrayList<String>(n);
		for (int i = 0; i < n; i++) {
			if (!descendingIterator.hasPrevious()) {
				break;
			}
			result.add(descendingIterator.previous());
		}
		Collections.reverse(result);
		return result;
	}

	/**
	 * Initialize the {@link ProfanityFilter} with the given context.
	 * 
	 * @param context
	 *            the context to load resources from.
	 */
	public static void init(Context context) {
		// The map is built once. If the asset folder is empty it stays empty, and later calls try
		// again.
		synchronized (ASSET_FILTER_MAP) {
			if (ASSET_FILTER_MAP.size() > 0) {
				return;
			}
			String[] folders = null;
			try {
				folders = context.getAssets().list(FILTER_ASSET_DIR);
			} catch (IOException e) {
				Log.e(TAG, "Failed to list asset files!", e);
				return;
			}
			for (String folder : folders) {
				// An asset manager that lists the files below the folder ("en/filter", as
				// Robolectric's does) gives the folder as the first part.
				folder = folder.split("/")[0];
				// Each asset folder name maps to profanity/<folder>/filter.
				ASSET_FILTER_MAP
						.put(folder, FILTER_ASSET_DIR + File.separatorChar
								+ folder + File.separatorChar + "filter");
			}
		}
	}

	private DictionaryFacilitator.DictInfo locateFilter(Context context, String langCodeAndCountry) {
		ILangPackage pack = DictionaryFacilitator.getLssPackage(context, FILTER_LSS_PKG_VENDOR,
				langCodeAndCountry);
		// A download is requested when an update exists; this load still uses whatever locate
		// returns now.
		if (DictionaryFacilitator.hasUpdateAvailable(pack)) {
			pack.requestDownload(false);
		}
		return DictionaryFacilitator.locate(context, ASSET_FILTER_MAP, langCodeAndCountry,
				FILTER_LSS_PKG_VENDOR, false);
	}

	private int tokenToId(final String word) {
		if (TextUtils.isEmpty(word)) {
			return NOT_A_TOKEN_ID;
		}
		// Every all-digit word maps to <NUM> when the data defines it.
		if (mNumTokenId != NOT_A_TOKEN_ID && NUM_REGEX.matcher(word).matches()) {
			return mNumTokenId;
		}
		int tokenId = mTokens.get(word, NOT_A_TOKEN_ID);
		// A capitalised word falls back to its lowercase form only when the exact form is unknown,
		// e.g. "Hello" then "hello".
		if (tokenId == NOT_A_TOKEN_ID && Character.isUpperCase(word.charAt(0))) {
			tokenId = mTokens.get(word.toLowerCase(), NOT_A_TOKEN_ID);
		}
		return tokenId;
	}

	private void tokensToIds(final List<String> previousWords, final int[] ids) {
		if (ids.length < previousWords.size()) {
			throw new AssertionError();
		}
		int idIndex = 0;
		for (Iterator<String> iterator = previousWords.iterator(); iterator
				.hasNext(); idIndex++) {
			ids[idIndex] = tokenToId(iterator.next());
		}
	}

	/**
	 * Hide profanity from candidates.
	 * 
	 * @param proxy
	 *            the input connection
	 * @param settingsValues
	 *            the settings in use
	 * @param typedWord
	 *            True if the last word of the text before the cursor is to be
	 *            skipped. Otherwise false.
	 * @param candidates
	 *            the candidates to filter
	 * @return a filtered list
	 */
	public ArrayList<ILanguageEngine.Candidate> filterCandidates(RichInputConnection proxy,
			SpacingAndPunctuations settingsValues, boolean typedWord,
			ArrayList<ILanguageEngine.Candidate> candidates) {
		if (!mEnabled) {
			return candidates;
		}
		SystemClock.uptimeMillis();

		List<String> previousWords = getNgramContextForFiltering(
				proxy.getTextBeforeCursor(NUM_CHARS_TO_GET_BEFORE_CURSOR, 0),
				mMaxPrevWordCount, settingsValues, typedWord);
		if (previousWords == null || previousWords.isEmpty()) {
			return candidates;
		}

		// The last slot is reserved for the candidate and is overwritten for each one.
		int[] ids = new int[previousWords.size() + 1];
		tokensToIds(previousWords, ids);

		Iterator<ILanguageEngine.Candidate> candidateIter = candidates.iterator();
		while (candidateIter.hasNext()) {
			ILanguageEngine.Candidate candidate = candidateIter.next();
			// Words the user typed are never removed.
			if (candidate.isUserTyped()) {
				continue;
			}
			ids[ids.length - 1] = tokenToId(candidate.mWord);
			MatchResult matched = endsWithProfanity(ids);
			// MATCHED drops only this candidate. ANY means every candidate would match, so the
			// whole list is emptied.
			if (matched == MatchResult.MATCHED) {
				candidateIter.remove();
			} else if (matched == MatchResult.ANY) {
				// the current word must be killed!
				candidates.clear();
				break;
			}
		}

		// The caller's list is changed in place and returned.
		return candidates;
	}

}
