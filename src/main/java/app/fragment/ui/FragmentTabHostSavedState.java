/*
 * Parcelable view state that adds the current tab's name after the state of the View superclass.
 * writeToParcel writes the string last and the Parcel constructor reads it last, so their order
 * must match. CREATOR rebuilds instances from a parcel when the framework restores view state.
 */
package app.fragment.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class FragmentTabHostSavedState extends View.BaseSavedState {

    public String currentTab;

    @Override
    public final String toString() {
        return "FragmentTabHost.SavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " curTab=" + currentTab + "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(currentTab);
    }

    public FragmentTabHostSavedState(Parcelable superState) {
        super(superState);
    }

    public FragmentTabHostSavedState(Parcel in) {
        super(in);
        currentTab = in.readString();
    }

    public static final Creator<FragmentTabHostSavedState> CREATOR = new Creator<FragmentTabHostSavedState>() {

        public FragmentTabHostSavedState createFromParcel(Parcel in) {
            return new FragmentTabHostSavedState(in);
        }

        public FragmentTabHostSavedState[] newArray(int size) {
            return new FragmentTabHostSavedState[size];
        }
    };

}
