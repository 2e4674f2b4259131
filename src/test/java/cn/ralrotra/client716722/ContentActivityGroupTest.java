/*
 * Drives ContentActivityGroup with a ZIDInfo named News holding three action items: the second is
 * marked default, and the first has an IMG pointing at a 7 by 5 PNG in a temp file. The tests
 * check that the shown tab's ActionActivity window is the container's only child with the group
 * name as title, that the pressed colour follows the selected tab after a tap, that the tab image
 * loads, and the column width on a 480 dp mdpi screen.
 */
package cn.ralrotra.client716722;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrotra.client716722.api.Model;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityGroupTest {
	File png;

	@Before
	public void hostFlags() {
		// The host's setting: with this flag on, LocalActivityManager dies in ActivityThread at sdk 35.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	ContentActivityGroup start() throws Exception {
		png = File.createTempFile("tab", ".png");
		png.deleteOnExit();
		// The width of 7 later tells this image apart from any other drawable.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		Model.ZIDInfo info = new Model.ZIDInfo();
		info.ZName = "News";
		for (int i = 0; i < 3; i++) {
			Model.ActionItem item = new Model.ActionItem();
			item.ActionID = i + 1;
			item.ActionName = "Action" + i;
			// Only item 1 is default, so index 1 is shown first.
			item.DefaultAction = i == 1;
			info.ActionItems.add(item);
		}
		// A file: URI that java.net.URL can open without a network.
		info.ActionItems.get(0).IMG = png.toURI().toString();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivityGroup.class).putExtra("zidinfo", info);
		return Robolectric.buildActivity(ContentActivityGroup.class, intent).setup().get();
	}

	void assertShown(ContentActivityGroup group, int index) {
		// Runs posted work first, so the views reflect the last change.
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout container = (LinearLayout) group.findViewById(R.id.Container);
		Activity shown = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(1, container.getChildCount());
		// The container must hold the shown child activity's decor view itself.
		assertSame(shown.getWindow().getDecorView(), container.getChildAt(0));
		assertEquals("News", ((TextView) shown.findViewById(R.id.title)).getText().toString());
		assertEquals("Action" + index, ((TextView) shown.findViewById(R.id.actionname)).getText().toString());
		GridView bar = (GridView) group.findViewById(R.id.TopBar);
		// Each tab cell's background is a ColorDrawable: the pressed colour for the shown index,
		// the unpressed colour for the others.
		for (int i = 0; i < 3; i++)
			assertEquals(group.getResources().getColor(i == index ? R.color.navitempressColor : R.color.navitemunpressColor),
					((ColorDrawable) bar.getChildAt(i).getBackground()).getColor());
	}

	@Test
	public void showsTheDefaultTabAndSwitchesOnTap() throws Exception {
		ContentActivityGroup group = start();
		assertShown(group, 1);

		((GridView) group.findViewById(R.id.TopBar)).getChildAt(2).performClick();
		// Tapping the third cell must swap in item 2's screen and move the pressed colour to it.
		assertShown(group, 2);
	}

	@Test
	public void tabWithImgShowsThatImage() throws Exception {
		ImageView icon = (ImageView) ((GridView) start().findViewById(R.id.TopBar)).getChildAt(0).findViewById(R.id.tabicon);
		// The image arrives through a post from a worker thread, so this polls for up to 10 s,
		// idling the main looper each time.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 7)
				return;
		}
		throw new AssertionError("the tab's IMG was not shown");
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void tabsOnA480PixelScreenAre110Wide() throws Exception {
		// At mdpi, 480 dp is 480 pixels across, and each tab column must then be 110 pixels wide.
		assertEquals(110, ((GridView) start().findViewById(R.id.TopBar)).getRequestedColumnWidth());
	}
}
