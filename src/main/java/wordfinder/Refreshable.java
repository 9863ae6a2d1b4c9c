package wordfinder;

/**
 * Registered with WordFinder through addListener. Each implementation re-reads its data from
 * WordFinder.getInstance() when notified.
 */
public interface Refreshable
{
    /**
     * Invoked when the state of the underlying data source changes.
     */
    public abstract void refresh();
}
