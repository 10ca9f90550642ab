package collections;

import app.log.AppLog;

/**
 * Declares nothing; ListUtils reaches AppLog only through this class.
 */
public abstract class ListBase extends AppLog {
}
