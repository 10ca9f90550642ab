package contract;

/**
 * Marks the project's list adapters (IndexedListAdapter).
 */
public interface AdapterContract {
}
