/*
 * Parcelable view state that adds one string, the current fragment tag's name, after the state of
 * the View superclass. writeToParcel appends it and the Parcel constructor reads it back in the
 * same position, so the two must change together. CREATOR lets the framework rebuild instances
 * from a parcel.
 */
package app.fragment.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class FragmentLayoutSavedState extends View.BaseSavedState {

    public String fragmentTag;

    @Override
    public final String toString() {
        return "FragmentLayout.SavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " curFragmentTag=" + fragmentTag + "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fragmentTag);
    }

    public FragmentLayoutSavedState(Parcelable superState) {
        super(superState);
    }

    public FragmentLayoutSavedState(Parcel in) {
        super(in);
        fragmentTag = in.readString();
    }

    public static final Creator<FragmentLayoutSavedState> CREATOR = new Creator<FragmentLayoutSavedState>() {

        public FragmentLayoutSavedState createFromParcel(Parcel in) {
            return new FragmentLayoutSavedState(in);
        }

        public FragmentLayoutSavedState[] newArray(int size) {
            return new FragmentLayoutSavedState[size];
        }
    };

}
