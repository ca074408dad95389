/*
 * A Spinner whose setSelection calls do not skip the selection notification when the requested
 * position equals the current one. Before delegating to Spinner, both overrides use reflection to
 * reset AdapterView's stored previous position to INVALID_POSITION. As a result, the framework's
 * same-position check sees a change.
 */
package com.mitaria.callactions.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Spinner;

import java.lang.reflect.Field;

public class SpinnerReselect extends Spinner {

	public SpinnerReselect(Context context) {
		super(context);
	}

	public SpinnerReselect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpinnerReselect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelection(int position, boolean animate) {
		ignoreOldSelectionByReflection();
		super.setSelection(position, animate);
	}

	@Override
	public void setSelection(int position) {
		ignoreOldSelectionByReflection();
		super.setSelection(position);
	}

	/**
	 * Walking three superclasses from getClass() reaches AdapterView only when the instance is
	 * exactly SpinnerReselect. If the field cannot be found or set, the error is only logged and
	 * setSelection behaves like a plain Spinner.
	 */
	private void ignoreOldSelectionByReflection() {
		try {
			// The field lives in AdapterView, three levels above this class
			Field field = getClass().getSuperclass().getSuperclass().getSuperclass()
					.getDeclaredField("mOldSelectedPosition");
			field.setAccessible(true);
			// INVALID_POSITION (-1) never equals a real adapter position.
			field.setInt(this, INVALID_POSITION);
		} catch (Exception e) {
			Log.d("Exception Private", "ex", e);
		}
	}
}
