/*
 * A marker interface with no methods; the recorder screen implements it.
 */
package org.ixrotor.android.kit.srs.ui.dialog;

public interface SelectListener {
}
