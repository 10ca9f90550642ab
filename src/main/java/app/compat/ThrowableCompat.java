package app.compat;

import app.throwable.ThrowableSuppressor;

import com.bumptech.glide.e_2;

/**
 * Picks the suppressed-exception path by platform level.
 */
public class ThrowableCompat extends ThrowableSuppressor {
	@Override
	public final void addSuppressed(Throwable th, Throwable e)
	{
		e_2.d(th, "cause");
		e_2.d(e, "exception");
		Integer sdk = android.os.Build.VERSION.SDK_INT;
		// A null sdkInt goes the same way as level 19 and above, to Throwable.addSuppressed.
		if (sdk != null && sdk.intValue() < 19) super.addSuppressed(th, e);
		else{
			th.addSuppressed(e);
		}
	}
}
