/*
 * Binds AnswerItem objects to rows built from one layout resource, writing each item's answer into
 * the row's answer_text TextView. The adapter keeps the same list object it was given, so a caller
 * that changes that list and then calls notifyDataSetChanged sees the change in the next getView.
 */
package com.amazon.redstone.magicwrite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.amazon.redstone.R;

import java.util.List;

/**
 * Answer list adapter for {@link com.amazon.redstone.magicwrite.AnswerListView}.
 */
public class AnswerListAdapter extends ArrayAdapter<AnswerItem> {
    private List<AnswerItem> mItems;
    private int mResource;
    private LayoutInflater mInflater;

    public AnswerListAdapter(Context context, int textViewResourceId, List<AnswerItem> data) {
        super(context, textViewResourceId, data);
        mResource = textViewResourceId;
        mItems = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Reuses a recycled row when the ListView offers one and inflates only when it does not;
        // the layout must contain answer_text, or findViewById returns null and setText throws.
        if (convertView == null) {
            // Inflated without a parent, so the layout params on the layout's root are not applied
            // from the ListView.
            view = mInflater.inflate(mResource, null);
        } else {
            view = convertView;
        }

        AnswerItem item = mItems.get(position);

        TextView response = (TextView) view.findViewById(R.id.answer_text);
        response.setText(item.getAnswer());

        return view;
    }
}
