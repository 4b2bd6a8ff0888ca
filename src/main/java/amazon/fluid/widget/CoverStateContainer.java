/*
 * Builds cover state containers that share one presenter factory per Context. The overridden
 * factory method returns the StyledItemFactory cached for the given Context while it is still
 * reachable; otherwise it builds a new one from stateRelations and caches it.
 */
package amazon.fluid.widget;

import amazon.fluid.AppResources;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * State container for covers. Its presenter factory is cached per context.
 *
 * @see amazon.fluid.widget.RowStateContainer
 */
public class CoverStateContainer extends CoverStateContainer2 {
    private static final Map<Context, WeakReference<StyledItemFactory>> coverStateCache =
            new WeakHashMap<Context, WeakReference<StyledItemFactory>>();

    public CoverStateContainer(final Context context) {
        this(context, null);
    }

    public CoverStateContainer(final Context context, AttributeSet attrs) {
        this(context, attrs, AppResources.PresentationStyles.f_coverStateContainerStyle);
    }

    public CoverStateContainer(final Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected PresenterPool createStatePresenterFactory(final Context context) {
        // The WeakHashMap holds its Context keys weakly and each value is behind a WeakReference,
        // so the cache never keeps a Context or its factory alive. A collected factory reads back
        // as null and is rebuilt on the next call.
        WeakReference<StyledItemFactory> cachedFactory = coverStateCache.get(context);
        StyledItemFactory cachedManager = cachedFactory == null ? null : cachedFactory.get();

        if (cachedManager == null) {
            StyledItemFactory presenterManager = new StyledItemFactory(stateRelations);

            coverStateCache.put(context, new WeakReference<StyledItemFactory>(presenterManager));

            return presenterManager;
        } else {
            return cachedManager;
        }
    }
}
