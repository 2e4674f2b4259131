/*
 * Shows one action item on a screen of its own, reading the serialized item and a title string
 * from the starting intent into the action layout's two text views.
 */
package cn.ralrotra.client716722;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.ralrotra.client716722.api.Model;

/** The screen of one action item: the title that the group hands on, and the item's name. */
public class ActionActivity extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.action);
		// The intent must carry a Model.ActionItem under "actionitem"; without it item is null and
		// reading ActionName throws.
		Model.ActionItem item = (Model.ActionItem) getIntent().getSerializableExtra("actionitem");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("innerBasicTitle"));
		((TextView) findViewById(R.id.actionname)).setText(item.ActionName);
	}
}
