/*
 * Builds its whole layout in code: a tab row, a grid and a bottom row share the height 1:4:1
 * inside a view measured exactly to the main keyboard's height. Tapping a tab calls setCategory,
 * which recolours the tabs and gives the grid a fresh adapter over emojiOf's list; tapping a cell
 * sends that string through onTextInput, and each bottom key sends its code as press, input and
 * release. The adapter is set when the view becomes visible without one and dropped by a(), so the
 * emoji list is built only while the palette is in use.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.textinput.R;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.utils.KeyboardSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji keyboard, shown in place of the main keyboard: a row of category tabs, the emoji of
 * the chosen category (the code points of its Unicode blocks that the platform presents as
 * emoji), and a row with the key back to the letters (-14), space and delete.
 */
public class EmojiPalettesView extends LinearLayout {
    private static final int CODE_ALPHA_FROM_EMOJI = -14;
    private static final int CODE_DELETE = -5;
    private static final int CODE_SPACE = ' ';
    /** Each category's ranges of code points, first to last inclusive, in pairs. */
    private static final int[][] CATEGORIES = {
            {0x1F600, 0x1F64F, 0x1F910, 0x1F92F, 0x1F970, 0x1F97F},
            {0x1F400, 0x1F43F, 0x1F330, 0x1F344, 0x1F980, 0x1F9AF},
            {0x1F345, 0x1F37F, 0x1F950, 0x1F96F},
            {0x1F380, 0x1F3CF, 0x26BD, 0x26F9},
            {0x1F680, 0x1F6FF, 0x1F3D4, 0x1F3FF},
            {0x1F4A0, 0x1F4FF, 0x1F500, 0x1F53D},
            {0x2600, 0x27BF, 0x1F300, 0x1F32F},
    };

    private KeyboardActionListener mListener = KeyboardActionListener.EMPTY_LISTENER;
    private final LinearLayout mTabs;
    private final GridView mGrid;
    private final int mLabelColor;
    private final int mKeyColor;
    private final int mSelectedColor;
    private int mCategory;

    public EmojiPalettesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Colours come from the keyboard view's style, so the palette matches the main keyboard:
        // functional colour for the background, key colour for tabs and cells, action colour for
        // the chosen tab.
        final TypedArray a = context.obtainStyledAttributes(null, R.styleable.KeyboardView, R.attr.keyboardViewStyle, 0);
        setBackgroundColor(a.getColor(R.styleable.KeyboardView_functionalKeyColor, Color.GRAY));
        mKeyColor = a.getColor(R.styleable.KeyboardView_keyColor, Color.LTGRAY);
        mSelectedColor = a.getColor(R.styleable.KeyboardView_actionKeyColor, Color.BLUE);
        mLabelColor = a.getColor(R.styleable.KeyboardView_keyLabelColor, Color.BLACK);
        a.recycle();
        mTabs = new LinearLayout(context);
        for (int i = 0; i < CATEGORIES.length; i++) {
            final int category = i;
            // Each tab shows the first code point of its category's first range, so reordering a
            // category's ranges changes its tab.
            final TextView tab = button(new String(Character.toChars(CATEGORIES[i][0])), 1);
            tab.setOnClickListener(v -> setCategory(category));
            mTabs.addView(tab);
        }
        // Zero height with weights 1, 4 and 1 splits the measured height: 600 px gives 100 to the
        // tabs, 400 to the grid and 100 to the bottom row.
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mGrid = new GridView(context);
        mGrid.setNumColumns(GridView.AUTO_FIT);
        mGrid.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.config_emoji_key_size));
        mGrid.setOnItemClickListener((parent, view, position, id) ->
                mListener.onTextInput((String) parent.getItemAtPosition(position)));
        addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 4));
        final LinearLayout bottom = new LinearLayout(context);
        // Widths share 2:5:2, so a 900 px row gives ABC and delete 200 px each and space 500 px.
        bottom.addView(key("ABC", CODE_ALPHA_FROM_EMOJI, 2));
        bottom.addView(key(" ", CODE_SPACE, 5));
        bottom.addView(key("delete", CODE_DELETE, 2));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        mListener = listener == null ? KeyboardActionListener.EMPTY_LISTENER : listener;
    }

    /** The palette takes the main keyboard's height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is measured as usual; height is forced to exactly the keyboard height whatever the
        // parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                KeyboardSizeUtils.getKeyboardHeight(getResources()), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Refills the grid with the last chosen category only when it has no adapter, on first
        // show or after a() dropped it; before any choice the category is 0.
        if (changedView == this && visibility == VISIBLE && mGrid.getAdapter() == null) {
            setCategory(mCategory);
        }
    }

    /** Shows a category's emoji. */
    public void setCategory(int category) {
        mCategory = category;
        // Tabs are matched to categories by child index, as the constructor added them in category
        // order.
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setBackgroundColor(i == category ? mSelectedColor : mKeyColor);
        }
        // A new adapter each time; getView reuses a recycled TextView when given one, otherwise it
        // makes a grid cell.
        mGrid.setAdapter(new ArrayAdapter<String>(getContext(), 0, emojiOf(category)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final TextView view = convertView instanceof TextView ? (TextView) convertView : button("", 0);
                view.setText(getItem(position));
                return view;
            }
        });
    }

    public int getCategory() {
        return mCategory;
    }

    /** The emoji of a category: the code points of its ranges that are presented as emoji. */
    static List<String> emojiOf(int category) {
        final List<String> emoji = new ArrayList<>();
        final int[] ranges = CATEGORIES[category];
        // Ranges are read as pairs with both ends inclusive; category 2's first pair covers
        // 0x1F37F − 0x1F345 + 1 = 59 code points, of which only those with the Emoji_Presentation
        // property are kept, in code point order.
        for (int r = 0; r < ranges.length; r += 2) {
            for (int codePoint = ranges[r]; codePoint <= ranges[r + 1]; codePoint++) {
                if (UCharacter.hasBinaryProperty(codePoint, UProperty.EMOJI_PRESENTATION)) {
                    emoji.add(new String(Character.toChars(codePoint)));
                }
            }
        }
        return emoji;
    }

    /** Stops the palette: its emoji are dropped until it is shown again. */
    public void a() {
        mGrid.setAdapter(null);
    }

    private TextView key(String label, int code, float weight) {
        final TextView key = button(label, weight);
        key.setOnClickListener(v -> {
            // The listener sees press, code input, then release for the key's code, in that order.
            mListener.onPressKey(code, 0, true);
            mListener.onCodeInput(code, -1, -1, false);
            mListener.onReleaseKey(code, false);
        });
        return key;
    }

    private TextView button(String label, float weight) {
        final TextView view = new TextView(getContext());
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(mLabelColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setBackgroundColor(mKeyColor);
        // A positive weight gives a row item sized by weight inside a LinearLayout; weight 0 gives
        // a grid cell, full column width and one emoji key size high.
        view.setLayoutParams(weight > 0 ? new LayoutParams(0, LayoutParams.MATCH_PARENT, weight)
                : new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.config_emoji_key_size)));
        return view;
    }
}
