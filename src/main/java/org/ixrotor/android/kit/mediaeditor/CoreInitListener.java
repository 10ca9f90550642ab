/*
 * Empty marker type accepted by MediaEditor.initCore; it declares no callbacks.
 */
package org.ixrotor.android.kit.mediaeditor;

public interface CoreInitListener {

}
