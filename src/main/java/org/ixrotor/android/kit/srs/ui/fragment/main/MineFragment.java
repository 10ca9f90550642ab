/*
 * A placeholder page that only inflates its layout and sets up no views or data.
 */
package org.ixrotor.android.kit.srs.ui.fragment.main;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.fragment.BaseFragment;

public class MineFragment extends BaseFragment {

	public MineFragment(){}

	@Override
	protected int getLayoutResId() {
		// bindViews, initData and initViews add nothing beyond this layout.
		return R.layout.fragment_test;
	}

	@Override
	public void bindViews(Bundle savedInstanceState, View rootView) {
	}

	@Override
	protected void initData(@Nullable Bundle bundle) {
	}

	@Override
	protected void initViews() {

	}

}
