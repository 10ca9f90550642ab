/*
 * Records one exception as suppressed by another, choosing a path by platform level.
 */
package app.compat;

import app.throwable.ThrowableSuppressor;

import com.bumptech.glide.Utils;

public class ThrowableCompat extends ThrowableSuppressor {
	@Override
	public final void addSuppressed(Throwable cause, Throwable exception)
	{
		Utils.checkParameterNotNull(cause, "cause");
		Utils.checkParameterNotNull(exception, "exception");
		// Throwable.addSuppressed exists only from API 19, so earlier levels use the inherited
		// routine instead.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) super.addSuppressed(cause, exception);
		else{
			cause.addSuppressed(exception);
		}
	}
}
