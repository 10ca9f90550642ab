/*
 * Static page navigation that always works on the activity currently on top of ActivityStack,
 * which must be a FragmentActivity or the cast throws. open adds the fragment to the back stack
 * with slide animations, and back pops the top entry off that same stack, reversing the animation.
 */
package navigation;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.client.ActivityStack;
import app.client.FragmentNavigator;
import app.client.FragmentParams;
import app.ui.TargetSpec;

import org.ixrotor.android.kit.srs.R;

/**
 * Opens a page (fragment) over the current one in the top activity's fragment container, and goes
 * back from it.
 */
public final class Navigator {

    private Navigator() {
    }

    public static void open(Context context, Class<? extends Fragment> fragmentClass) {
        FragmentActivity activity = (FragmentActivity) ActivityStack.getInstance().peekActivity();
        FragmentParams params = new FragmentParams();
        params.context = context;
        params.fragmentManager = activity.getSupportFragmentManager();
        params.containerId = R.id.fragment_container_view;
        params.enterAnim = R.anim.slide_right_in;
        params.exitAnim = R.anim.slide_left_out;
        params.popEnterAnim = R.anim.slide_left_in;
        params.popExitAnim = R.anim.slide_right_out;
        // This back-stack entry is what back() pops, playing popEnter and popExit.
        params.addToBackStack = true;
        params.target = new TargetSpec(fragmentClass, null);
        // A copy of the params is committed. The passed context travels only inside the params,
        // while the fragment manager always comes from the top activity.
        FragmentNavigator.commitFragment(params.copy());
    }

    public static void back() {
        FragmentActivity activity = (FragmentActivity) ActivityStack.getInstance().peekActivity();
        activity.getSupportFragmentManager().popBackStack();
    }
}
