/*
 * Bridges to the native "AlphaInputWrapper" library, which is loaded when the class is first
 * initialized. Every engine operation is a static native method, and the native side reports
 * candidates, auto-cap changes and requests for text context through the ET9Callbacks object given
 * to init. Candidate, SpellCheckResult and Ref are plain data holders passed across this boundary.
 * requestAutoCapAndCandidateUpdates is the one Java-side helper and chains two native calls.
 */
package com.amazon.textinput.engine.xt9.alpha;

import java.io.FileDescriptor;
import java.util.ArrayList;

class  AlphaInputWrapper {

	// ----------------Callback Methods----------------//
	public static abstract interface ET9Callbacks {
		public abstract boolean onCandidateUpdated(ArrayList<Candidate> paramArrayList, int paramInt);
		public abstract boolean onAutoCapModeChanged(int mode);
		
		public abstract boolean requestAutoAccept(boolean auto);
		public abstract boolean requestExplicitLearningApproval(String string, int id);
		public abstract boolean requestExplicitLearningExpired();
		public abstract boolean requestFlushComposingString(String composingText, boolean addSpace, char trailingChar);
		/**
		 * The Ref argument lets the implementation hand a string back through its value field.
		 */
		public abstract boolean requestAutoCapContext(int model, AlphaInputWrapper.Ref<String> outString);
		public abstract boolean requestBufferContext(int numWordsNeeded, AlphaInputWrapper.Ref<String> outString);
	}

	/**
	 * Its fields are public and mutable; the constructor only copies its arguments in.
	 */
	public static class Candidate {
		public String mCandidateStr;
		public int mCompletionLen;
		public int mContextKillLen;

		public boolean mIsSpellCorrection;
		public String mSubstitutionStr;
		
		public Candidate(String candidateStr, boolean isSpellCorrection, String substitutionStr, int contextKillLen, int completionLen){
			mCandidateStr = candidateStr;
		    mIsSpellCorrection = isSpellCorrection;
		    mSubstitutionStr = substitutionStr;
		    mContextKillLen = contextKillLen;
		    mCompletionLen = completionLen;
		}
	};
		
	/**
	 * A mutable one-field holder that serves as an out-parameter for the callbacks.
	 */
	public static class Ref<T> {
	    public T value;
	  }
	// ----------------------------------------------------//

	static {
		// Runs once, on the first use of the class; if the library cannot be loaded, class
		// initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("AlphaInputWrapper");
	}
	
	public native static boolean init(ET9Callbacks paramET9Callbacks);
	public native static boolean close();
	public native static boolean reset();
	public native static boolean addUserWord(String paramString);
	public native static boolean removeUserWord(String paramString);
	public native static boolean reselect(String paramString);
	public native static boolean delete();
	public native static boolean clear();
	public native static boolean requestCandidates();
	public native static boolean cursorMoved();
	
	public native static boolean processTap(float x, float y);
	public native static boolean processTrace(int[] x, int[] y, int[] time);
	public native static boolean setLdb(FileDescriptor fd, long offset, long size);
	public native static boolean setDlm(FileDescriptor fd, long size);
	public native static boolean exportDlm(String destPath);
	public native static boolean importDlm(String destPath);
	public native static boolean approveDlmLearning(int approval);
	public native static boolean resetDlm();
	public native static boolean syncDlm();
	
	public native static boolean setKdb(byte[] paramArrayOfByte);
	public native static void candidateSelected(int paramInt, boolean correct);
	public native static boolean wordChanged(String word, int offset, int keyCode, String context);
	public native static boolean setShiftState(int shiftState);
	public native static int getShiftState();
	public native static int getMaxInputSize();
	public native static boolean setKdbRegionalMode(boolean b);
	public native static boolean setMultiWordInput(boolean multiword);
	public native static boolean setAutoCorrection(boolean b);
	public native static boolean setBackCorrection(boolean backCorrection);
	public native static boolean setNextWordPrediction(boolean enablePrediction);
	public native static boolean setEmojiPrediction(boolean paramBoolean);
	public native static boolean processKey(int i);
	
	 /**
	  * Calls cursorMoved before requestCandidates and ignores both boolean results.
	  */
	 public static void requestAutoCapAndCandidateUpdates(){
		 cursorMoved();
		 requestCandidates();
	 }
	
	 /**
	  * Has no constructor, so its fields are assigned directly wherever instances are built.
	  */
	 public static class SpellCheckResult {
		 public int mLength;
		 public int mOffset;
		 public ArrayList<String> mSuggestions;
	 };
	 
	 /**
	  * Returns a list of results, each with an offset, a length and a list of suggestions.
	  */
	 public native static ArrayList<SpellCheckResult> spellCheck(String paramString, int paramInt);
}
