/*
 * Restores a ViewPager's saved state after first overwriting the saved page position with the
 * current item, using jOOR reflection on the state's "position" field. As a result, restoring the
 * state leaves the pager on the page it already shows.
 */
package org.ixrotor.android.kit.srs.ui.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import org.joor.Reflect;

/**
 * extended viewpager
 */
public class ViewPagerExt extends ViewPager {

	public ViewPagerExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		if (SavedState.class.isInstance(state)) {
			SavedState svState = (SavedState) state;
			Reflect.on(svState).set("position", getCurrentItem());
		}
		super.onRestoreInstanceState(state);
	}

}
