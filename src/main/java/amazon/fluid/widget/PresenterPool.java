package amazon.fluid.widget;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class used to manage a set of presenter objects. This class is responsible for
 * creation of presenters, creation of view objects, and managing the presenter pool.
 * <br/>
 * States that look the same are added to the same pool.
 *
 * @see StateGroupMap
 */
public abstract class PresenterPool
{
    /**
     * The host we are told to associate with on construction.
     */
    private final StateGroupMap host;
    /**
     * The styles to be shipped along with the created presenters. May be null.
     */
    private SparseArray<Integer> styleIds;

    /**
     * The presenter creators to be shipped along with the created presenters. May be null.
     */
    private SparseArray<Class<? extends ViewStatePresenter>> creators;

    /**
     * This pool of presenter objects.
     */
    private final SparseArray<Set<ViewStatePresenter>> pool = new SparseArray<Set<ViewStatePresenter>>();

    /**
     * @param host The state-group map that this factory is acting for.
     */
    PresenterPool(final StateGroupMap host)
    {
        this.host = host;
    }

    /**
     * Gets the next viewStatePresenter from the given set.
     * If the set is null, a null presenter will be returned.
     * 
     * @param set The set of presenters.
     * @return A viewStatePresenter if it should be possible, null otherwise.
     */
    private ViewStatePresenter pollPresenter(final Set<ViewStatePresenter> set)
    {
        // A set that was never created for a type counts as an empty pool.
        if (set == null)
        {
            return null;
        }
        else
        {
            Iterator<ViewStatePresenter> iterator = set.iterator();
            if (iterator.hasNext())
            {
                ViewStatePresenter presenter = iterator.next();
                // Removing the presenter through the iterator means a pooled presenter is handed
                // out only once. HashSet order is unspecified, so any member may come back.
                iterator.remove();
                return presenter;
            }
            else
            {
                return null;
            }
        }
    }

    private ViewStatePresenter instantiatePresenter(final Context context, final int type)
    {
        ViewStatePresenter presenter = null;
        if (creators != null)
        {
            final Class<? extends ViewStatePresenter> presenterClass = creators.get(type);
            if (presenterClass != null)
            {
                try
                {
                    // The creator class needs an accessible no-argument constructor. A failure
                    // surfaces as an IllegalStateException naming the type.
                    presenter = presenterClass.newInstance();
                }
                catch (InstantiationException | IllegalAccessException exception)
                {
                    throw new IllegalStateException(
                            "Exception occured using creator for type: " + type + ", " + presenterClass, exception);
                }
            }
        }
        // we didn't get a presenter from the creator, lets fall back to the factory method
        if (presenter == null)
        {
            presenter = createPresenter(context, type);
        }
        // The hook runs only for presenters that were actually created.
        if (presenter != null)
        {
            onPresenterCreated(context, presenter, type);
        }
        return presenter;
    }

    /**
     * Change this method to change what the presenter will look like.
     * You should implement this when extending this class.
     * @param context The application's environment.
     * @param type The presenter type.
     * @return a new presenter, or null if the type is not supported
     */
    protected abstract ViewStatePresenter createPresenter(final Context context, final int type);

    /**
     * Called directly after the presenter is created.
     *
     * @param context Current context.
     * @param presenter The created presenter.
     * @param type Type of presenter that was created.
     */
    protected void onPresenterCreated(final Context context, final ViewStatePresenter presenter, final int type)
    {
        // NO-OP, This is a hook for derived classes to change this.
    }

    /**
     * @param type The presenter type.
     * @return the appropriate style, or zero if none exists
     */
    public int getStyleResourceId(final int type)
    {
        if (styleIds != null)
        {
            final Integer id = styleIds.get(type);
            if (id != null)
            {
                return id;
            }
        }
        // A return of 0 means no style for this type.
        return 0;
    }

    /**
     * Attempt to take a presenter out of this pool.
     * @param context Application environment.
     * @param stateId State id for the presenter to create.
     * @return The presenter new-ish
     */
    public ViewStatePresenter acquirePresenter(final Context context, final int stateId)
    {
        // Get the list
        ViewStatePresenter badge = pollPresenter(pool.get(stateId));
        // The pool of the exact type is tried first, then the other types in the group in group
        // order, and the first non-empty pool wins. A new presenter is created only when all of
        // them are empty.
        int[] match = host.getGroup(stateId);
        
        if (badge == null && match != null)
        {
            // Search for an alternative
            for (int type : match)
            {
                if (type != stateId)
                {
                    if ((badge = pollPresenter(pool.get(type))) != null)
                    {
                        break;
                    }
                }
            }
        }
        if (badge == null)
        {
            // This may return null when neither a creator nor createPresenter supports the type.
            return instantiatePresenter(context, stateId); 
        }
        else 
        {
            return badge;
        }
    }

    public void releasePresenter(final int stateId, final ViewStatePresenter presenter)
    {
        // States are cleared before pooling so a reused presenter starts empty, while its view is
        // kept. The presenter is pooled under the given stateId, whatever type created it, and the
        // Set keeps a presenter added twice only once.
        presenter.clearStates();
        Set<ViewStatePresenter> list = pool.get(stateId);
        if (list == null)
        {
            list =  new HashSet<ViewStatePresenter>();
            pool.put(stateId, list);
        }
        list.add(presenter);
    }
}
