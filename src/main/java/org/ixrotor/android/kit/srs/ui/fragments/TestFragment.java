/*
 * Builds a test screen whose single button gets a ButtonListener made from this fragment and the
 * value 2. The fragment presents itself as a permission page with a fixed heading. Its lifecycle
 * hooks, state restore and item updates do nothing, and hasRunningChild always returns false.
 */
package org.ixrotor.android.kit.srs.ui.fragments;

import android.os.Bundle;
import android.view.View;

import listener.ButtonListener;

import java.util.LinkedList;

import app.permission.PermissionPage;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.framework.base.ui.fragments.BaseFragment;

public class TestFragment extends BaseFragment implements PermissionPage
{

    @Override
    public final int getLayoutId()
    {
        return R.layout.fragment_test;
    }

    @Override
    public final void restoreState(Bundle savedInstanceState)
    {
    }

    @Override
    public final void initView(View view, Bundle savedInstanceState)
    {
        view.findViewById(R.id.id_test_btn_1).setOnClickListener(new ButtonListener(this, 2));
    }

    @Override
    public final void onFinish()
    {

    }

    public final void onRelease()
    {

    }

    @Override
    public final boolean hasRunningChild()
    {
        return false;
    }

    @Override
    public final String getPermissionName()
    {
        // This fixed heading is returned on every call, and updateItems discards whatever list it
        // is given.
        return "《录屏精灵》需要以下权限：";
    }

    @Override
    public final void updateItems(LinkedList itemList)
    {
    }
}
