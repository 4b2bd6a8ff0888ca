/*
 * Draws a horizontal row of word candidates, turns taps, long presses, scrolls and flings into
 * listener calls, and exposes each candidate as a virtual accessibility node. setCandidates resets
 * state, copies up to 512 candidates and calls layoutCandidates, which fills the shared width and
 * offset arrays that onDraw, candidateIndexAt and the accessibility provider all read. In scroll
 * mode every candidate is laid out and the view scrolls across contentWidth. In paging mode only
 * the candidates that fit the measured width are laid out, and earlier pages are restored from a
 * stack of saved ranges. layoutCandidates calls the listener without a null check, so setListener
 * must come before candidates are set or the view is measured in paging mode.
 */
package com.amazon.inputmethod.suggestions;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.TextView;

import com.amazon.textinput.R;
import com.amazon.textinput.engine.ILanguageEngine.Candidate;
import com.android.inputmethod.accessibility.ScreenReaderManager;
import com.android.inputmethod.keyboard.KeyboardManager;
import com.android.inputmethod.latin.utils.ImeStartup;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CandidateView extends View {
    private static final String TAG = "CandidateView";

    private CandidateListener listener;

    /**
     * Caps the list and sizes the fixed arrays below; setCandidates stops adding at this count, so
     * every candidate index stays inside the arrays.
     */
    private static final int     MAX_CANDIDATES      = 512;

    private final List<Candidate> candidates         = new ArrayList<Candidate>(MAX_CANDIDATES);
    /**
     * Indexed like candidates. Widths include horizontal padding on both sides, plus the centering
     * padding in paging mode.
     */
    private final int[]          candidateWidths     = new int[MAX_CANDIDATES];
    /**
     * Left-to-right start positions measured from the content start; in paging mode they are
     * relative to the current page's first candidate. For RTL they are mirrored at draw and
     * hit-test time.
     */
    private final int[]          candidateOffsets     = new int[MAX_CANDIDATES];
    /**
     * -1 means no active candidate; the active one gets its own background and the suggested
     * colour.
     */
    private int                  activeIndex         = -1;
    /**
     * Set by touch down, hover and accessibility focus; -1 means none. Tap, long press and the
     * accessibility scroll actions act on it.
     */
    private int                  pressedIndex        = -1;
    private final Rect           backgroundPadding    = new Rect(0, 0, 0, 0);
    private final Rect           measuredPadding     = new Rect();
    private       int            contentWidth;

    private boolean        pagingMode         = false;
    /**
     * Each entry is {firstVisibleIndex, lastVisibleIndex, textOffset}, pushed by showNextPage and
     * popped by showPreviousPage.
     */
    private final Stack<int[]>   scrollHistory      = new Stack<int[]>();
    /**
     * Visible range is half-open: first inclusive, last exclusive.
     */
    private int            firstVisibleIndex    = 0;
    private int            lastVisibleIndex    = 0;
    /**
     * Extra padding per side added by centerCandidates in paging mode; layoutCandidates resets it
     * to zero.
     */
    private int            textOffset          = 0;

    private final int            suggestedColor;
    private final int            typedWordColor;

    private final Drawable       activeBackground;
    private Drawable             pressedBackground;

    private final GestureDetector gestureDetector;

    private final Paint          paint;
    private final float          baselineRatio;
    private final int            horizontalPadding;
    private final int            verticalPadding;
    /**
     * When true, a candidate counts as off-screen for accessibility once its left edge plus half
     * its width reaches the right edge.
     */
    private       boolean        visibilityAdjustment;
    /**
     * When false, the text of candidate 0 is drawn without its left padding, though its width
     * still includes that padding.
     */
    private final boolean        paddingFirstWord;
    private final Typeface       typeface            = Typeface.create("Amazon Regular", Typeface.NORMAL);

    public interface CandidateListener {
        void onCandidatePressed(Candidate candidate);
        void onCandidateLongPressed(Candidate candidate);
        void onVisibleCandidatesChanged();
    }

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAccessibilityDelegate(new CandidateAccessibilityDelegate(this));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuggestionStripView);
        suggestedColor = a.getColor(R.styleable.SuggestionStripView_colorSuggested, 0);
        typedWordColor = a.getColor(R.styleable.SuggestionStripView_colorTypedWord, 0);

        String typefaceName = a.getString(R.styleable.SuggestionStripView_typefaceName);
        // A typeface name from the attributes overrides the default field; this local shadows the
        // field.
        Typeface typeface = (typefaceName != null) ? Typeface.create(typefaceName, Typeface.NORMAL) : this.typeface;
        a.recycle();

        // The pressed highlight is the background of a TextView styled as a suggestion word,
        // forced into its pressed state so it always draws pressed.
        pressedBackground = new TextView(context, null, R.attr.suggestionWordStyle).getBackground();
        pressedBackground.setState(new int[] { android.R.attr.state_enabled,
            android.R.attr.state_focused, android.R.attr.state_window_focused,
            android.R.attr.state_pressed });

        final Resources res = context.getResources();
        verticalPadding = res.getDimensionPixelSize(R.dimen.candidate_bar_vertical_padding);
        horizontalPadding = res.getDimensionPixelSize(R.dimen.candidate_horizontal_padding);
        activeBackground = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.active_candidate_background);
        visibilityAdjustment = res.getBoolean(R.bool.config_candidate_visibility_adjustment);
        paddingFirstWord = res.getBoolean(R.bool.config_candidate_padding_first_word);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(ImeStartup.scaleTextSize(
                res.getDimensionPixelSize(R.dimen.config_suggestion_text_size),
                res.getConfiguration().fontScale, false));
        paint.setTypeface(typeface);
        paint.setStrokeWidth(0);
        // Fraction of the view height at which the text baseline sits
        baselineRatio = 1f - paint.descent() / -paint.ascent();

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                // Reports the long-pressed candidate, then clears both highlights but keeps the
                // list, unlike a tap.
                if (candidates.size() > 0 && pressedIndex >= 0) {
                    listener.onCandidateLongPressed(candidates.get(pressedIndex));
                }
                pressedIndex = -1;
                activeIndex = -1;
                invalidate();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (candidates.size() > 0 && pressedIndex >= 0) {
                    // A tap hands the candidate to the listener and empties the list, so nothing
                    // draws until setCandidates is called again.
                    listener.onCandidatePressed(candidates.get(pressedIndex));
                    resetCandidates();
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // -1 if the press lands outside every candidate, which makes a later tap or long
                // press do nothing.
                pressedIndex = candidateIndexAt(e);
                invalidate();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Content only scrolls in scroll mode and only when it is wider than the view; in
                // paging mode contentWidth equals the page width.
                final int width = getWidth();
                if (pagingMode == false && contentWidth > width) {
                    int scrollX = (int) (getScrollX() + distanceX);
                    // RTL content extends to the left, so scrollX runs from width - contentWidth
                    // up to 0. Example: contentWidth 900, width 600 gives -300..0 for RTL and
                    // 0..300 for LTR.
                    if (isRtl()) {
                        if (scrollX > 0) scrollX = 0;
                        if (scrollX - width < -contentWidth) scrollX = -contentWidth + width;
                    } else {
                        if (scrollX < 0) scrollX = 0;
                        if (scrollX + width > contentWidth) scrollX = contentWidth - width;
                    }
                    scrollTo(scrollX, getScrollY());
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (pagingMode) {
                    // Flings slower than 500 px/s are ignored. A leftward swipe (start x greater
                    // than end x) goes to the next page.
                    if (Math.abs(velocityX) < 500) return true;
                    if (e1.getX() - e2.getX() > 0) {
                        showNextPage();
                    } else {
                        showPreviousPage();
                    }
                }
                return true;
            }
        });
        // pagingMode is still false here and this is the only place the fading edge is set, so it
        // stays enabled in both modes.
        setHorizontalFadingEdgeEnabled(!pagingMode);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    private int candidateXAt(int offset, int index) {
        // Mirrors an LTR offset for RTL: width 600, offset 100 and candidate width 80 give x =
        // 420, spanning 420..500.
        return getWidth() - offset - candidateWidths[index];
    }

    private int candidateIndexAt(MotionEvent event) {
        // Converts the touch to content coordinates by adding the scroll. Paging mode searches
        // only the visible page; scroll mode searches all candidates.
        final int x = (int)event.getX() + getScrollX();
        final int startIndex = pagingMode ? firstVisibleIndex : 0;
        final int endIndex = pagingMode ? lastVisibleIndex : candidates.size();
        final int width = getWidth();

        for (int i = startIndex; i < endIndex; i++) {
            if (isRtl()) {
                // Same mirrored span that candidateXAt produces, expressed in content coordinates.
                if (x >= -candidateOffsets[i] - candidateWidths[i] + width && x < -candidateOffsets[i] + width) return i;
            } else {
                if (x >= candidateOffsets[i] && x < candidateOffsets[i] + candidateWidths[i]) return i;
            }
        }
        return -1;
    }

    // Measures candidates starting at offset; in paging mode stops once the view width is filled
    private void layoutCandidates(int offset) {
        // The range starts empty at the requested index and grows one candidate per pass of the
        // loop.
        firstVisibleIndex = offset;
        lastVisibleIndex = offset;

        int totalWidth = 0;
        textOffset = 0;
        final int candidateCount = candidates.size();

        // An empty list notifies the listener and returns, leaving the visible range empty.
        if (candidateCount == 0) {
            listener.onVisibleCandidatesChanged();
            return;
        }

        Paint paint = this.paint;
        while (lastVisibleIndex < candidateCount) {
            Candidate candidate = candidates.get(lastVisibleIndex);
            // Width and offset are stored before the fit check, so the candidate that overflows a
            // page is measured too.
            int width = ((int)paint.measureText(candidate.mWord) + horizontalPadding * 2);
            candidateWidths[lastVisibleIndex] = width;
            candidateOffsets[lastVisibleIndex] = totalWidth;

            // A page holds only candidates whose running total fits the measured width. If the
            // first one is already too wide, the range stays empty until centerCandidates widens
            // it.
            if (pagingMode && totalWidth + width > getMeasuredWidth()) break;
            totalWidth += width;
            lastVisibleIndex++;
        }

        // In paging mode contentWidth is the page width, so onScroll never scrolls and the scroll
        // range matches one page.
        contentWidth = pagingMode ? getMeasuredWidth() : totalWidth;
        if (pagingMode) {
            centerCandidates(totalWidth);
        }
        listener.onVisibleCandidatesChanged();
    }

    private static boolean sendHoverAccessibilityEvent(View virtualView, int virtualViewId, int eventType) {
        // Returns false without sending when accessibility is off, which lets onHoverEvent fall
        // back to default handling.
        if (!ScreenReaderManager.getInstance().isAccessibilityEnabled()) return false;

        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        virtualView.onInitializeAccessibilityEvent(event);

        // An id of -1 makes the host view itself the event source.
        if (virtualViewId != -1) {
            event.setSource(virtualView, virtualViewId);
        }

        event.setClassName(virtualView.getClass().getName());
        ViewParent parent = virtualView.getParent();
        return parent != null && parent.requestSendAccessibilityEvent(virtualView, event);
    }

    // Spreads the remaining page width evenly across the visible candidates
    private void centerCandidates(int width) {
        if (width > getMeasuredWidth()) return;
        final int firstVisibleIndex = this.firstVisibleIndex;
        // When nothing fit because the first candidate is wider than the page, the range is forced
        // to hold that one candidate so paging can still advance. textOffset stays 0.
        if (lastVisibleIndex <= firstVisibleIndex) {
            lastVisibleIndex = firstVisibleIndex + 1;
            return;
        }
        // Example: page 600, total 480, 3 candidates gives 120 / 3 / 2 = 20 per side. Each width
        // grows by 40, and 3 × 40 fills the 120 px gap; any remainder from integer division stays
        // unused.
        textOffset = (getMeasuredWidth() - width) / (lastVisibleIndex - firstVisibleIndex) / 2;
        for (int i = firstVisibleIndex; i < lastVisibleIndex; i++) {
            if (i > firstVisibleIndex) {
                // Offsets are rebuilt from the widened widths, so each candidate starts where the
                // previous widened one ends. The first keeps offset 0.
                candidateOffsets[i] = candidateOffsets[i - 1] + candidateWidths[i - 1];
            }
            candidateWidths[i] += textOffset * 2;
        }
    }
    private boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private void resetCandidates() {
        // Leaves activeIndex and scroll position unchanged; setCandidates resets those itself.
        // Accessibility focus is cleared while pressedIndex still names the candidate.
        candidates.clear();
        if (pressedIndex != -1) {
            sendHoverAccessibilityEvent(this, pressedIndex, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
        }
        pressedIndex = -1;
        scrollHistory.clear();
        firstVisibleIndex = 0;
        lastVisibleIndex = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the background's top padding is used, so highlights start below it and run to the
        // bottom.
        if (getBackground() != null) {
            getBackground().getPadding(backgroundPadding);
        }
        int height = getHeight();
        final Rect bgPadding = backgroundPadding;
        final Paint paint = this.paint;
        final int paddingF = horizontalPadding;
        final int startIndex = pagingMode ? firstVisibleIndex : 0;
        final int endIndex =  pagingMode ? lastVisibleIndex : candidates.size();

        for (int i = startIndex; i < endIndex; i++) {
            int x = isRtl() ? candidateXAt(candidateOffsets[i], i) : candidateOffsets[i];
            int width = candidateWidths[i];

            // Inactive candidates use the typed-word colour. The canvas is translated so highlight
            // bounds can start at 0, then translated back before the next candidate.
            paint.setColor(typedWordColor);
            if (activeIndex == i) {
                paint.setColor(suggestedColor);
                canvas.translate(x, 0);
                activeBackground.setBounds(0, bgPadding.top, width, height);
                activeBackground.draw(canvas);
                canvas.translate(-x, 0);
            }
            if (pressedIndex == i) {
                canvas.translate(x, 0);
                pressedBackground.setBounds(0, bgPadding.top, width, height);
                pressedBackground.draw(canvas);
                canvas.translate(-x, 0);
            }
            // Text starts after the left padding and any centering offset. Only index 0 can skip
            // the padding, so this applies only on the first page in paging mode.
            int offsetF = (i == 0 && !paddingFirstWord) ? 0 : paddingF;
            canvas.drawText(candidates.get(i).mWord, x + offsetF + textOffset,
                    Math.round(baselineRatio * height), paint);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Prefers width 50 and height of text size plus vertical padding plus the pressed
        // background's top and bottom padding, each limited by the parent's spec.
        final int width = resolveSize(50, widthSpec);
        pressedBackground.getPadding(measuredPadding);
        final int height = resolveSize((int)paint.getTextSize() +
                verticalPadding + measuredPadding.top + measuredPadding.bottom, heightSpec);
        setMeasuredDimension(width, height);

        // Page contents depend on the measured width, so every measure recomputes the current page
        // from its first index.
        if (pagingMode) {
            layoutCandidates(firstVisibleIndex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumed so the detector sees the whole gesture, including up events after a
        // down.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Hovers in the bottom fifth are consumed and ignored; with height 100, any y above 80.
        if (event.getY() > getHeight() * 0.8f) return true;

        pressedIndex = candidateIndexAt(event);

        final int action = event.getActionMasked();
        // Hover enter and move are consumed only when the accessibility event was actually sent.
        if ((action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE) &&
                sendHoverAccessibilityEvent(this, pressedIndex, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)) {
            return true;
        }
        return super.onHoverEvent(event);
    }

    @Override
    public int computeHorizontalScrollRange() {
        // Reported to the framework as the horizontal scroll range.
        return contentWidth;
    }

    public void setCandidates(List<Candidate> suggestions, boolean isCompletions) {
        activeIndex = -1;
        // Mode must be set before layoutCandidates runs, since it decides whether layout stops at
        // the page width.
        pagingMode = isCompletions;

        resetCandidates();
        if (suggestions != null) {
            for (Candidate currentSuggestion : suggestions) {
                candidates.add(currentSuggestion);
                // If several candidates are active, the last one wins.
                if (currentSuggestion.isActive()) {
                    activeIndex = candidates.size() - 1;
                }
                // Stops right after the 512th candidate is added.
                if (candidates.size() >= MAX_CANDIDATES) break;
            }
        }

        layoutCandidates(0);
        // A new list always starts at the content start.
        scrollTo(0, 0);

        invalidate();
    }

    boolean hasNextPage() {
        return pagingMode && lastVisibleIndex < candidates.size();
    }

    boolean hasPreviousPage() {
        return pagingMode && firstVisibleIndex > 0;
    }

    void showNextPage() {
        if (lastVisibleIndex < candidates.size()) {
            // The current range is saved before the next page is laid out. The next page writes
            // array entries only from lastVisibleIndex onward, so the saved page's widths and
            // offsets stay valid for showPreviousPage.
            scrollHistory.push(new int[] { firstVisibleIndex, lastVisibleIndex, textOffset });
            layoutCandidates(lastVisibleIndex);
            invalidate();
        }
    }

    void showPreviousPage() {
        if (!scrollHistory.empty()) {
            int[] state = scrollHistory.pop();
            firstVisibleIndex = state[0];
            lastVisibleIndex = state[1];
            textOffset = state[2];
            // Restoring skips layoutCandidates, so the listener is notified here directly.
            listener.onVisibleCandidatesChanged();
            invalidate();
        }
    }

    void selectCandidate(int index) throws Exception {
        if (pagingMode) {
            throw new Exception("not handled in paging mode");
        }
        // An empty list, an out-of-range index or the already active index changes nothing and
        // sends no accessibility event.
        if (candidates.isEmpty() || index == activeIndex ||
                index < 0 || index >= candidates.size()) return;
        activeIndex = index;
        // Scroll is turned into a positive distance from the content start so the LTR offset
        // comparisons also work for RTL.
        final int scroll = isRtl() ? -getScrollX() : getScrollX();
        if (index == 0) {
            scrollTo(0, 0);
        } else if (candidateOffsets[index] + candidateWidths[index] > scroll + getWidth()) {
            // A candidate past the right edge is centred: offset 700, width 100, view 600 gives
            // 700 + 50 - 300 = 450, showing 450..1050.
            final int target = candidateOffsets[index] + candidateWidths[index] /  2 - getWidth() / 2;
            scrollTo(isRtl() ? -target : target, 0);
        } else if (candidateOffsets[index] < scroll) {
            // A candidate before the left edge is aligned to the view's start.
            scrollTo(isRtl() ? -candidateOffsets[index] : candidateOffsets[index], 0);
        }
        invalidate();
        sendHoverAccessibilityEvent(this, activeIndex, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    public void setListener(CandidateListener listener) {
        this.listener = listener;
    }

    /**
     * Virtual view ids are candidate indexes; View.NO_ID means the host view itself.
     */
    private class CandidateAccessibilityProvider extends AccessibilityNodeProvider {
        private final View  view;
        private       int   focusedCandidate    = -1;

        public CandidateAccessibilityProvider(View view) {
            this.view = view;
        }

        private AccessibilityNodeInfo createHostNodeInfo() {
            AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
            view.onInitializeAccessibilityNodeInfo(info);
            info.setSource(view);
            info.setClassName(view.getClass().getName());

            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
            info.setScrollable(true);

            // Every candidate becomes a child node, including off-screen ones; visibility is
            // reported per node.
            final int count = candidates.size();
            for (int i = 0; i < count; i++) {
                info.addChild(view, i);
            }

            info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(1, count, false));
            info.setVisibleToUser(!KeyboardManager.getInstance().isKeyboardHidden());
            return info;
        }

        private AccessibilityNodeInfo createCandidateNodeInfo(int virtualViewId) {
            // Ids outside the current list yield null, which covers a list emptied by a tap.
            if (virtualViewId < 0 || virtualViewId > candidates.size() - 1) return null;

            AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
            info.setSource(view, virtualViewId);
            info.setClassName(View.class.getName());
            info.setParent(view);
            info.setPackageName(view.getContext().getPackageName());
            info.setText(candidates.get(virtualViewId).mWord);
            info.setContentDescription(candidates.get(virtualViewId).mDescription);
            info.setEnabled(true);
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            info.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(0, 1, virtualViewId, 1, false));

            // Bounds match the drawn highlight: the same mirrored x for RTL, full width including
            // padding, full height.
            final int bX = isRtl() ? candidateXAt(candidateOffsets[virtualViewId], virtualViewId)
                    : candidateOffsets[virtualViewId];
            final int tY = 0;
            final int rX = bX + candidateWidths[virtualViewId];
            final int lY = view.getHeight();
            Rect rectInParent = new Rect(bX, tY, rX, lY);
            info.setBoundsInParent(rectInParent);

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int view_scrollX = view.getScrollX();
            // Screen bounds subtract the current scroll, then shift by the view's position on
            // screen.
            Rect boundsInScreen = new Rect(rectInParent.left - view_scrollX, rectInParent.top,
                    rectInParent.right - view_scrollX, rectInParent.bottom);
            boundsInScreen.offset(location[0], location[1]);
            info.setBoundsInScreen(boundsInScreen);

            final int offsetX = rectInParent.left - view_scrollX;
            final int offset = visibilityAdjustment ? (candidateWidths[virtualViewId] / 2) : 0;
            // Example with view width 600, candidate at 560, width 80: without adjustment 560 <
            // 600 is visible; with adjustment 560 + 40 = 600 is not.
            info.setVisibleToUser(offsetX < 0 || offsetX + offset >= view.getWidth() ||
                    KeyboardManager.getInstance().isKeyboardHidden() ? false : true);
            return info;
        }

        @Override
        public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            if (virtualViewId != View.NO_ID) {
                return createCandidateNodeInfo(virtualViewId);
            } else {
                return createHostNodeInfo();
            }
        }

        @Override
        public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
            // A view detached from its parent refuses every action.
            if (view.getParent() == null) return false;

            switch(action) {
                case AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS:
                    // Refocusing the focused id returns false. Focus also sets pressedIndex, which
                    // the scroll actions and drawing then use.
                    if (virtualViewId == focusedCandidate) return false;
                    focusedCandidate = virtualViewId;
                    sendHoverAccessibilityEvent(view, virtualViewId,
                            AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    pressedIndex = virtualViewId;
                    return true;
                case AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS:
                    if (virtualViewId == focusedCandidate) {
                        focusedCandidate = -1;
                        return true;
                    }
                    return false;
                case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                    if (virtualViewId == focusedCandidate) return false;
                    focusedCandidate = -1;
                    // Needs a pressed candidate with neighbours on both sides. Scrolls so the next
                    // candidate's right edge meets the view's right edge: offset 700, width 100,
                    // view 600 gives scroll 200.
                    if (pressedIndex <= 0 || pressedIndex >= candidates.size() - 1) return false;
                    scrollTo(candidateOffsets[pressedIndex + 1] +
                            candidateWidths[pressedIndex + 1] - view.getWidth(), getScrollY());
                    return true;
                case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                    if (virtualViewId == focusedCandidate) return false;
                    focusedCandidate = -1;
                    // Scrolls so the previous candidate starts at the view's left edge.
                    if (pressedIndex <= 0 || pressedIndex >= candidates.size()) return false;
                    scrollTo(candidateOffsets[pressedIndex - 1], getScrollY());
                    return true;
                case AccessibilityNodeInfo.ACTION_CLICK:
                    if (virtualViewId < 0 || virtualViewId >= candidates.size()) return false;
                    // Same effect as a tap: report the candidate, then clear the list.
                    listener.onCandidatePressed(candidates.get(virtualViewId));
                    resetCandidates();
                    invalidate();
                    return true;
                default:
                    return false;
            }
        }
    }

    private class CandidateAccessibilityDelegate extends AccessibilityDelegate {
        private final View view;
        private AccessibilityNodeProvider nodeProvider;

        public CandidateAccessibilityDelegate(View view) {
            this.view = view;
        }

        @Override
        public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
            // The provider is created on first request and reused, and only for the view given at
            // construction.
            if (host == view) {
                if (nodeProvider == null) {
                    nodeProvider = new CandidateAccessibilityProvider(view);
                }
                return nodeProvider;
            }
            return null;
        }
    }
}
