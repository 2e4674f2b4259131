/*
 * Builds the intent that opens ActionActivity for one action item.
 */
package cn.ralrotra.client716722;

import android.content.Context;
import android.content.Intent;

import cn.ralrotra.client716722.api.Model;

public class ActionHandle {
	/** The intent of the screen for one action item, carrying the item. */
	public static Intent GetIntent(Context context, Model.ActionItem item, String param) {
		Intent intent = new Intent(context, ActionActivity.class);
		// This key must match the one ActionActivity reads with getSerializableExtra, which is why
		// ActionItem is Serializable.
		intent.putExtra("actionitem", item);
		return intent;
	}
}
