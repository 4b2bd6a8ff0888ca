/*
 * Shows only the most recent answer. addAnswer replaces the one-item list behind the adapter,
 * refreshes the rows and keeps the original response object so getResponse can return it. The list
 * and the adapter are created once in the constructor and share the same ArrayList.
 */
package com.amazon.redstone.magicwrite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.amazon.redstone.R;
import com.android.inputmethod.keyboard.KeyboardLayoutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer list view that shows the latest answer as a single list item.
 */
public class AnswerListView extends ListView {
    private boolean resized = false;
    private AnswerListAdapter mAdapter;
    private List<AnswerItem> mItems;
    private KeyboardLayoutInfo mResponse = null;

    public AnswerListView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.keyboardViewStyle);
    }

    public AnswerListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mItems = new ArrayList<AnswerItem>();
        mAdapter = new AnswerListAdapter(getContext(), R.layout.ai_answer_item, mItems);
        setAdapter(mAdapter);
    }

    /**
     * Clearing before adding keeps the list at exactly one item, so getCount() - 1 is 0 and the
     * selection lands on that item; response must be non-null because toString is called on it.
     */
    public void addAnswer(KeyboardLayoutInfo response) {
        AnswerItem item = new AnswerItem(response.toString());
        mItems.clear();
        mItems.add(item);
        mAdapter.notifyDataSetChanged();
        invalidateViews();
        setSelection(mAdapter.getCount() - 1);
        mResponse = response;
    }

    public KeyboardLayoutInfo getResponse() {
        return mResponse;
    }
}
