/*
 * Saved view state that adds eleven values after the base state. writeToParcel writes floats, ints
 * and booleans in a fixed order, each boolean as a single byte of 1 or 0.
 */
package app.ui.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class CustomViewSavedState extends View.BaseSavedState {
  public static final Parcelable.Creator<CustomViewSavedState> CREATOR =
      new androidx.activity.result.ParcelableCreator(22);

  public float offsetX;
  public float offsetY;
  public boolean enabled;

  public float scaleFactor;

  public int widthValue;
  public int heightValue;

  public int paddingLeft;
  public int paddingTop;
  public int selectedIndex;

  public boolean visible;
  public boolean locked;

  public CustomViewSavedState(Parcel parcel) {
    super(parcel);
  }

  public CustomViewSavedState(Parcelable parcelable) {
    super(parcelable);
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    // The base state goes first. A reader must take the values back in exactly this order and
    // type: two floats, a byte, a float, five ints, then two bytes. Reordering any line breaks
    // that layout.
    super.writeToParcel(out, flags);
    out.writeFloat(this.offsetX);
    out.writeFloat(this.offsetY);
    out.writeByte(this.enabled ? (byte) 1 : 0);
    out.writeFloat(this.scaleFactor);
    out.writeInt(this.widthValue);
    out.writeInt(this.heightValue);
    out.writeInt(this.paddingLeft);
    out.writeInt(this.paddingTop);
    out.writeInt(this.selectedIndex);
    out.writeByte(this.visible ? (byte) 1 : 0);
    out.writeByte(this.locked ? (byte) 1 : 0);
  }
}
