/*
 * Resolves a resource ID from its name and type in the app's own package through
 * Resources.getIdentifier, which returns 0 when there is no such resource. Each public method
 * fixes the type: getResourceLayoutID(context, "main") looks up layout/main.
 */
package com.zalrilin.qile.util;

import android.content.Context;

/**
 * Looks resources up by name, so code can name them without the generated R class.
 */
public class GetResource {
	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResourceLayoutID(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getResourceDrawableID(Context context, String name) {
		return get(context, name, "drawable");
	}

	public static int getResourceStyleID(Context context, String name) {
		return get(context, name, "style");
	}

	public static int getResourceID(Context context, String name) {
		return get(context, name, "id");
	}
}
