package amazon.fluid.preference;

import amazon.fluid.AppResources;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Base preference fragment that gives the ListView a top padding from resources and no padding
 * on the other sides.
 */
public abstract class PaddedPreferenceFragment extends PreferenceFragment {

    /**
     * Create a content view for the preferences and set the list padding.
     *
     * @param inflater  The LayoutInflater to use to inflate the preference views
     * @param container The ViewGroup containing the preference views
     * @param savedInstanceState The Bundle instance arguments
     * @return The inflated preference view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is looked up after the superclass has built the view, because only that view
        // holds android.R.id.list.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);

        // setPadding replaces all four sides, so any left, right or bottom padding from the layout
        // becomes 0. The cast truncates the dimension, so 12.7px gives 12.
        listView.setPadding(
                0,
                (int) getResources().getDimension(AppResources.DimenResources.f_preferenceListPaddingTop),
                0, 0);

        return view;
    }
}
