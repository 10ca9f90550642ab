/*
 * Fragment that inflates R.layout.fragment_test and leaves every BaseFragment hook empty, so it
 * shows that layout with no views bound and no data loaded.
 */
package org.ixrotor.android.kit.srs.ui.fragment.main;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.fragment.BaseFragment;

public class TestFragment extends BaseFragment {
  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_test;
  }

  @Override
  protected void initViews() {

  }

  @Override
  protected void initData(@Nullable Bundle savedInstanceState) {

  }

  @Override
  public void bindViews(Bundle savedInstanceState, View contentView) {

  }
}
