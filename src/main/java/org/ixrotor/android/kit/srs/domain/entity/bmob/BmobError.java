/*
 * Gives an error entity whose code is always 0, whose description is null and whose getProperty
 * ignores defaultValue and returns null.
 */
package org.ixrotor.android.kit.srs.domain.entity.bmob;

import org.ixrotor.android.kit.srs.domain.entity.AError;

public class BmobError extends AError {
	@Override
	public int getCode() {
		return 0;
	}

	@Override
	public String getDescription() {
		return null;
	}

	public <T> T getProperty(String name, T defaultValue) {
		return null;
	}
}
