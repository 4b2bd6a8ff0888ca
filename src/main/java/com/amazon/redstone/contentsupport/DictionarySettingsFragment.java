/*
 * Builds and shows a list of keyboard dictionaries, one row per language, and lets the user
 * download or delete the downloadable ones. Each reload merges three sources in order: system
 * dictionary assets, dictionary packages from the language package manager filtered by the input
 * method's subtypes, and the per-locale engine vendor map. A tap requests a download for the row's
 * package, and a long press on an installed or downloaded row offers a delete behind a
 * confirmation dialog. Both gestures store the row in mSelectedItem, which the dialog reads later.
 * The package listener is registered in onResume right after the list is reloaded and unregistered
 * in onPause, and between those calls it refreshes single rows as package events arrive.
 */
package com.amazon.redstone.contentsupport;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amazon.providers.langpackage.client.ILangPackage;
import com.amazon.providers.langpackage.client.ILangPackageBundle;
import com.amazon.providers.langpackage.client.ILangPackageListener;
import com.amazon.providers.langpackage.client.ILangPackageManager;
import com.amazon.providers.langpackage.client.LangPackageContract;
import com.amazon.providers.langpackage.client.LangPackageManagerProvider;
import com.amazon.providers.langpackage.client.ProviderUnavailableException;
import com.amazon.redstone.R;
import com.amazon.textinput.engine.LanguageEngineManager;
import com.amazon.textinput.engine.xt9.LdbManager;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DictionarySettingsFragment extends ListFragment {
    private static String TAG = "DictionarySettings";

    private ILangPackageManager mPkgMgrInstance = null;
    private PackageAdapter mPkgAdapter;
    private ILangPackageListener mPkgListener;

    private DictionaryListItem mSelectedItem = null;

    /**
     * Clears the given list and refills it. System dictionaries go in first, so later package rows
     * for the same language tag attach to the existing item instead of adding a second row. The
     * list is sorted by display name at the end, even when the provider fails partway.
     */
    private static void getDictionaryList(final Context context,
                                          final ILangPackageManager manager,
                                          ArrayList<DictionaryListItem> list) {
        list.clear();

        // Keyed by BCP 47 language tag. Only system dictionary items are stored here, so rows
        // added later from packages are never looked up through it.
        HashMap<String, DictionaryListItem> addedLanguageSet = new HashMap<>();

        // Add system dictionaries
        LdbManager.init(context);
        List<String> systemDictionaryList = LdbManager.getDictionaryLocalesFromAssets();

        for (String systemLanguage : systemDictionaryList) {
            // The asset locale string becomes a Locale, and toLanguageTag gives the key that
            // package manifest tags are compared against.
            Locale locale = LocaleUtils.toLocale(systemLanguage);
            DictionaryListItem item = new DictionaryListItem.Builder()
                .setName(locale.getDisplayName())
                .setHasSysDict(true)
                .setLanguage(locale.toLanguageTag())
                .build();
            addedLanguageSet.put(item.getLanguage(), item);
            list.add(item);
        }

        // Get Supported input method list
        RichInputMethodManager.init(context);
        RichInputMethodManager mInputMethodManager = RichInputMethodManager.getInstance();
        InputMethodInfo inputMethodInfo = mInputMethodManager.getInputMethodInfo();
        int subtypeCount = inputMethodInfo.getSubtypeCount();
        // Holds the raw subtype locale strings. The check below compares them with
        // Locale.toString(), which uses the underscore form such as "fr_FR", not the hyphenated
        // tag form.
        HashSet<String> supportedInputMethodSet = new HashSet<>();
        for (int i = 0; i < subtypeCount; ++i) {
            InputMethodSubtype subtype = inputMethodInfo.getSubtypeAt(i);
            String locale = subtype.getLocale();
            supportedInputMethodSet.add(locale);
        }

        // Get the language engine vendor of each supported locale.
        Map<String, LanguageEngineManager.LanguageEngineVendor> sipylEngineMap =
                LanguageEngineManager.getLanguageEngineVendorMap(context);

        // Add Packages
        ILangPackageManager.Query pkgMgrQuery = new ILangPackageManager.Query();
        pkgMgrQuery.setFilterByType(LangPackageContract.PackageType.DICTIONARY);

        Map<String, ILangPackage> sibylPackageMap = new HashMap<>();

        try {
            List<ILangPackage> pkg_list = manager != null
                    ? manager.getPackages(pkgMgrQuery) : new ArrayList<ILangPackage>();
            for (ILangPackage pkg : pkg_list) {
                // Each package is expected to have at least one bundle. Only the first bundle's
                // vendor property decides which of the two branches below applies.
                ILangPackageBundle bundle = pkg.getBundles(LangPackageContract.Source.ANY).get(0);

                // For this vendor, a package yields at most one row: the first manifest language
                // that an input method subtype supports. For example, manifest languages "fr-CA"
                // then "fr-FR" with only a fr_FR subtype skip fr-CA and build the fr-FR row, and
                // the break then ignores any later languages.
                if ("nuance".equals(bundle.getProperties().getString("vendor"))) {
                    // Adding packages from Nuance, only for the first language supported by IME.
                    boolean didAdded = false;
                    List<String> list_of_languages =
                        pkg.getLanguages(LangPackageContract.Source.MANIFEST);
                    for (String language_tag : list_of_languages) {
                        Locale locale = Locale.forLanguageTag(language_tag);

                        // Ignore installed packages which are not supported by IME.
                        if (!supportedInputMethodSet.contains(locale.toString())) {
                            continue;
                        }

                        // Build a list item for this language
                        DictionaryListItem item = new DictionaryListItem.Builder()
                            .setPackage(pkg)
                            .setName(locale.getDisplayName())
                            .setLanguage(language_tag)
                            .build();

                        // When a system dictionary already covers this tag, the package is
                        // attached to that item. The row then reports the package status while
                        // keeping its system dictionary flag.
                        if (addedLanguageSet.containsKey(item.getLanguage())) {
                            addedLanguageSet.get(item.getLanguage()).setPackage(pkg);
                        } else {
                            list.add(item);
                        }
                        didAdded = true;
                        break;
                    }

                    if (!didAdded) {
                        Log.i(TAG, "Ignore the package [ " + pkg.getName()
                            + " ] which is not supported by IME");
                    }
                }

                // For this vendor, every manifest language maps to the package. If two packages
                // list the same tag, the later one in the query results wins.
                if ("amazon".equals(bundle.getProperties().getString("vendor"))) {
                    // Remember the Amazon package of each of its languages.
                    List<String> list_of_languages = pkg.getLanguages(
                        LangPackageContract.Source.MANIFEST);
                    for (String language_tag: list_of_languages) {
                        sibylPackageMap.put(language_tag, pkg);
                    }
                }
            }

            // Match the languages handled by the Amazon engine with the Amazon packages.
            // Languages without such a package are marked as unavailable.
            for (Map.Entry<String, LanguageEngineManager.LanguageEngineVendor> pair :
                    sipylEngineMap.entrySet()) {
                // Engine map keys are converted to language tags so they can match the keys of
                // sibylPackageMap.
                Locale locale = LocaleUtils.toLocale(pair.getKey());
                String language_tag = locale.toLanguageTag();
                // Only languages that the map assigns to this engine vendor constant are matched
                // against the packages remembered above. Languages with any other vendor are
                // skipped here.
                if (pair.getValue().equals(LanguageEngineManager.LanguageEngineVendor.AMAZON)) {
                    if (sibylPackageMap.containsKey(language_tag)) {
                        ILangPackage associatedPackage = sibylPackageMap.get(language_tag);
                        // Build a list item for this language
                        DictionaryListItem item = new DictionaryListItem.Builder()
                                .setPackage(associatedPackage)
                                .setName(Locale.forLanguageTag(language_tag).getDisplayName())
                                .setLanguage(language_tag)
                                .build();

                        if (addedLanguageSet.containsKey(item.getLanguage())) {
                            addedLanguageSet.get(item.getLanguage()).setPackage(associatedPackage);
                        } else {
                            list.add(item);
                        }
                    } else if (addedLanguageSet.containsKey(language_tag)) {
                        // A system dictionary row with no matching package is flagged. getView
                        // then shows the system status for it, and onListItemClick ignores taps on
                        // it.
                        addedLanguageSet.get(language_tag).setIsUnavailableSibylPackage(true);
                    }
                }
            }
        } catch (ProviderUnavailableException e) {
            // The exception ends the loops early. Rows gathered before the failure are kept and
            // still sorted below.
            Log.w(TAG, "Internal error occurred in ContentSupportProvider, "
                + "skip the rest of iterations.");
        }

        // Sorts case-insensitively by display name, so "english" and "English" compare equal.
        // Names come from getDisplayName or the Builder default of "", so they are not null.
        Collections.sort(list, new Comparator<DictionaryListItem>() {
            @Override
            public int compare(DictionaryListItem o1, DictionaryListItem o2) {
                return o1.mName.compareToIgnoreCase(o2.mName);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, not in onCreate, because the list view exists only once the fragment's view
        // has been created.
        getListView().setOnItemLongClickListener(mLongClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getActivity();

        // A null manager is tolerated. The listener is then never registered, and
        // getDictionaryList treats the package list as empty, so only system dictionaries and
        // engine data are shown.
        mPkgMgrInstance = LangPackageManagerProvider.getPackageManager(context);

        mPkgAdapter = new PackageAdapter(context);
        setListAdapter(mPkgAdapter);

        // Progress callbacks are ignored. Only discrete events refresh a row, and only for
        // dictionary packages with a known event.
        mPkgListener = new ILangPackageListener() {
            @Override
            public void onProgressChanged(int packageId, LangPackageContract.PackageEvent event,
                                          long bytesDownloaded, long bytesTotal) {
            }

            @Override
            public void onEvent(int packageId, LangPackageContract.PackageEvent event) {
                try {
                    // The manager is non-null here because the listener is registered only when
                    // mPkgMgrInstance is non-null.
                    ILangPackage pkg = mPkgMgrInstance.getPackage(packageId);
                    if (pkg != null
                            && pkg.getType() == LangPackageContract.PackageType.DICTIONARY
                            && event != LangPackageContract.PackageEvent.UNKNOWN) {
                        // Replaces the package object on the row whose package has the same ID.
                        // Packages that are not already on a row are ignored until the next
                        // reload.
                        mPkgAdapter.update(pkg);
                    }
                } catch (ProviderUnavailableException e) {
                    Log.w(TAG, "Internal error occurred in ContentSupportProvider, "
                            + "ignore this event.");
                }
            }
        };
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dictionary_preference_list_fragment,
                container, false /* no attachToRoot */);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position,
                                final long id) {
        super.onListItemClick(l, v, position, id);
        // Stored for both taps and long presses, so the delete dialog acts on whichever row was
        // touched last.
        mSelectedItem = mPkgAdapter.getItem(position);

        // Rows flagged as having no matching package do nothing when tapped.
        if (mSelectedItem != null && mSelectedItem.isUnavailableSibylPackage()) {
            return;
        }

        ILangPackage pkg = mSelectedItem != null ? mSelectedItem.getPackage() : null;
        if (pkg != null) {
            pkg.requestDownload(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPkgMgrInstance != null) {
            // Paired with registerListener in onResume, so events are delivered only while the
            // fragment is resumed.
            mPkgMgrInstance.unregisterListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt before the listener is registered, so incoming events find the
        // current rows when they match by package ID.
        mPkgAdapter.reload();

        if (mPkgMgrInstance != null) {
            mPkgMgrInstance.registerListener(mPkgListener);
        }
    }

    private final PopupMenu.OnMenuItemClickListener mPopupMenuItemClickListener
            = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            switch (item.getItemId()) {
                // Item ID 1 is the delete entry that the long-click listener adds to the popup
                // menu.
                case 1: showConfirmDialog(); break;
            }

            return true;
        }
    };

    private final AdapterView.OnItemLongClickListener mLongClickListener
            = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
            mSelectedItem = mPkgAdapter.getItem(position);

            // Only rows whose package is INSTALLED or DOWNLOADED get the delete menu. A row with
            // no package reports UNKNOWN and is excluded too. Returning false reports the long
            // press as not handled.
            if (mSelectedItem == null || (mSelectedItem.getStatus()
                    != LangPackageContract.PackageStatus.INSTALLED && mSelectedItem.getStatus()
                    != LangPackageContract.PackageStatus.DOWNLOADED)) {
                return false;
            }

            final PopupMenu menu = new PopupMenu(getActivity(), view /* anchor */);
            menu.getMenu().add(0 /* groupId */, 1 /* itemId */, 0 /* order */,
                    R.string.delete_dict);
            menu.setOnMenuItemClickListener(mPopupMenuItemClickListener);
            menu.show();

            return true;
        }
    };

    /**
     * Keeps its own mDictList alongside the ArrayAdapter's internal list. Both lists hold the same
     * item objects, so changing an item in update() shows up after notifyDataSetChanged.
     */
    private class PackageAdapter extends ArrayAdapter<DictionaryListItem> {
        private final ArrayList<DictionaryListItem> mDictList = new ArrayList<>();
        /**
         * Scratch state for one row: getView resets it, fills it from the status, and then reads
         * it again to choose the icon.
         */
        private String mSummary = "";

        public PackageAdapter(final Context ctx) {
            super(ctx, R.layout.dictionary_preference_list_item);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;

            // Inflate view if not created
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The list view is passed as parent only for layout parameters. attachToRoot is
                // false because the adapter returns the view and the list attaches it.
                view = inflater.inflate(R.layout.dictionary_preference_list_item,
                    getListView(), false /* no attachToRoot */);
            }

            // Set values for view widgets
            DictionaryListItem item = getItem(position);
            if (item != null) {
                TextView mTextView;

                // Set name
                mTextView = view.findViewById(android.R.id.text1);
                if (mTextView != null) {
                    mTextView.setText(item.getName());
                }

                // Set summary
                mTextView = view.findViewById(android.R.id.text2);
                if (mTextView != null) {
                    mSummary = "";
                    // Maps the package status to summary text. For UPDATE_AVAILABLE and
                    // NOT_YET_REQUESTED, updateSummary may then replace that text with the last
                    // download event: a not-yet-requested row whose last event is DOWNLOAD_STARTED
                    // shows the in-progress text.
                    switch (item.getStatus()) {
                        case DOWNLOADED:
                            mSummary = getString(R.string.status_downloaded);
                            break;
                        case INSTALLED:
                            mSummary = getString(R.string.status_installed);
                            break;
                        case UPDATE_AVAILABLE:
                            mSummary = getString(R.string.status_update_available);
                            updateSummary(item);
                            break;
                        case NOT_YET_REQUESTED:
                            mSummary = item.hasSystemDictionary()
                                ? getString(R.string.status_system_not_requested)
                                : getString(R.string.status_not_yet_requested);
                            updateSummary(item);
                            break;
                        case UNKNOWN:
                            if (item.hasSystemDictionary()) {
                                mSummary = getString(R.string.status_system);
                            }
                            break;
                    }

                    // The unavailable flag overrides whatever the status produced.
                    if (item.isUnavailableSibylPackage()) {
                        mSummary = getString(R.string.status_system);
                    }

                    mTextView.setText(mSummary);
                }

                // Show or hide icon.
                ImageView mImageView = view.findViewById(R.id.right_icon);
                if (mImageView != null) {
                    // INSTALLED shows the on-device icon. The sync icon appears only while the
                    // summary is still the update-available text, so a download event that
                    // replaced it hides the icon.
                    if (item.getStatus() == LangPackageContract.PackageStatus.INSTALLED) {
                        mImageView.setImageResource(
                            R.drawable.ic_settings_ondevice_amazon_dark);
                        mImageView.setVisibility(View.VISIBLE);
                    } else if (mSummary.equals(getString(R.string.status_update_available))) {
                        mImageView.setImageResource(R.drawable.ic_settings_sync_amazon_dark);
                        mImageView.setVisibility(View.VISIBLE);
                    } else {
                        mImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            return view;
        }

        /**
         * Only the started, suspended and failed download events change the summary. Any other
         * event, or a row without a package, leaves the status text as it was.
         */
        private void updateSummary(final DictionaryListItem item) {
            ILangPackage pkg = item.getPackage();
            if (pkg == null) {
                return;
            }

            switch (pkg.getLastEvent()) {
                case DOWNLOAD_STARTED:
                    mSummary = getString(R.string.status_download_in_progress);
                    break;
                case DOWNLOAD_SUSPENDED:
                    mSummary = getString(R.string.status_download_suspended);
                    break;
                case DOWNLOAD_FAILED:
                    mSummary = getString(R.string.status_download_failed);
                    break;
                default:
                    break;
            }
        }

        public void reload() {
            // Turns off automatic notification so clear() and addAll() do not each redraw the
            // list. The single notifyDataSetChanged at the end refreshes it once.
            setNotifyOnChange(false);

            clear();
            // getDictionaryList clears mDictList itself before refilling it, so the list does not
            // grow across reloads.
            getDictionaryList(getContext(), mPkgMgrInstance, mDictList);
            addAll(mDictList);
            notifyDataSetChanged();
        }

        /**
         * Matches by package ID and updates only the first row that matches. Rows without a
         * package are skipped.
         */
        public void update(ILangPackage pkg) {
            for (DictionaryListItem item : mDictList) {
                ILangPackage curPkg = item.getPackage();
                if (curPkg != null && curPkg.getID() == pkg.getID()) {
                    item.setPackage(pkg);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Does nothing if no row has been selected. The title and message use the selected row's name
     * at the time the dialog is shown.
     */
    public void showConfirmDialog() {
        if (mSelectedItem == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.remove_dict_dialog_title));
        builder.setMessage(getString(R.string.remove_dict_confirmation_message,
            mSelectedItem.getName()));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mSelectedItem is read when Yes is pressed, not when the dialog opened, so a
                // selection made in between is the row that gets deleted.
                ILangPackage pkg = mSelectedItem.getPackage();
                if (pkg != null) {
                    pkg.remove();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    /**
     * One list row. Name, language and the system dictionary flag are fixed when the item is
     * built. The package and the unavailable flag stay mutable so rows can be merged while the
     * list is built and refreshed by later events.
     */
    private static class DictionaryListItem {
        private ILangPackage mPkg;
        private final String mName;
        private final String mLanguage;
        private final boolean mHasSysDict;
        private boolean mIsUnavailableSibylPackage;

        private DictionaryListItem(Builder builder) {
            mPkg = builder.mPkg;
            mName = builder.mName;
            mLanguage = builder.mLanguage;
            mHasSysDict = builder.mHasSysDict;
            mIsUnavailableSibylPackage = false;
        }

        public String getLanguage() {
            return mLanguage;
        }

        public String getName() {
            return mName;
        }

        public ILangPackage getPackage() {
            return mPkg;
        }

        /**
         * A row without a package reports UNKNOWN. getView shows the system text for that status
         * when the row has a system dictionary, and an empty summary otherwise.
         */
        public LangPackageContract.PackageStatus getStatus() {
            return mPkg == null ? LangPackageContract.PackageStatus.UNKNOWN : mPkg.getStatus();
        }

        public boolean hasSystemDictionary() {
            return mHasSysDict;
        }

        public boolean isUnavailableSibylPackage() {
            return mIsUnavailableSibylPackage;
        }

        public void setIsUnavailableSibylPackage(boolean isUnavailableSibylPackage) {
            mIsUnavailableSibylPackage = isUnavailableSibylPackage;
        }

        public void setPackage(ILangPackage pkg) {
            mPkg = pkg;
        }

        @Override
        public String toString() {
            return "DictionaryListItem{" +
                    "mPkg=" + mPkg +
                    ", mName='" + mName + '\'' +
                    ", mLanguage='" + mLanguage + '\'' +
                    ", mHasSysDict=" + mHasSysDict +
                    '}';
        }

        /**
         * Defaults are no package, an empty name and language, and no system dictionary, so each
         * caller sets only the fields its source provides.
         */
        public static class Builder {
            private ILangPackage mPkg = null;
            private String mName = "";
            private String mLanguage = "";
            private boolean mHasSysDict = false;

            public Builder() {}

            public DictionaryListItem build() {
                return new DictionaryListItem(this);
            }

            public Builder setHasSysDict(boolean hasSysDict) {
                mHasSysDict = hasSysDict;
                return this;
            }

            public Builder setLanguage(String language) {
                mLanguage = language;
                return this;
            }

            public Builder setName(String name) {
                mName = name;
                return this;
            }

            public Builder setPackage(ILangPackage pkg) {
                mPkg = pkg;
                return this;
            }
        }
    }
}
