/*
 * Checks that a form of three lcdui controls on a cone page draws, takes Enter keys and taps, and
 * that a background image is refreshed through the graphics origin. FormPage builds the edit, list
 * and choice group in onInitPage and adds them to one Form, lays that form over the whole page in
 * onSizeChanged, and passes keys, stylus events and painting straight to it. HostActivity
 * registers the page with MisPageContainer and switches to it, so a test reaches the page through
 * the activity. MisPageContainer is held process-wide, so it is released after each test.
 */
package com.zalteno.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalteno.cone.ApplicationEvent;
import com.zalteno.cone.IApplicationProcessor;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.MisAndroidActivity;
import com.zalteno.cone.MisConePage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;
import com.zalteno.util.MisTextBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Job: a lcdui form (edit, list, choice group) on a cone page draws and takes keys and touches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConeFormJobTest {

	/**
	 * Besides the controls, the page listens to its own list and keeps the last item the list
	 * reports as selected, which the tap check compares against.
	 */
	static class FormPage extends MisConePage implements IListListener {
		Form form = new Form();
		Edit edit;
		List list;
		ChoiceGroup meals;
		ListItem selected;

		FormPage() {
			// The 5 given here is the same number HostActivity passes to switchToPage.
			super(5);
		}

		public void onInitPage() {
			// The edit is bound to text box 0 of the display; the test later fetches that same box
			// with getTextBox(0) and expects text set on it to reach the edit.
			edit = new Edit("Name", "", "Your name", 1, 20, EditConstraint.ANY, MisPageDisplay.instance().getTextBox(0));
			GeneralListModel model = new GeneralListModel();
			// Two items are needed because the tap check targets the item at index 1.
			for (String city : new String[] { "Taipei", "Tainan" }) {
				GenericListItem item = new GenericListItem();
				item.addTextLineInMiddle(city, true, new ColorInfo(0, 0, 0), new ColorInfo(255, 255, 255), null);
				model.addListItem(item);
			}
			list = new List(model, "No cities");
			list.setRow(2);
			list.setListListener(this);
			// Both choices start unchecked, so after one Enter exactly one checked item is
			// expected.
			meals = new ChoiceGroup("Meal", new ChoiceItem[] { new ChoiceItem("Vegetarian", "VGML", false), new ChoiceItem("Child", "CHML", false) },
					Integer.MIN_VALUE, Integer.MIN_VALUE);
			// The order of addControl fixes the indices focusControl uses later: 0 is the edit, 1
			// the list, 2 the choice group.
			form.addControl(edit);
			form.addControl(list);
			form.addControl(meals);
		}
		public void onRefreshPage() { }
		public void onRestorePage() { }
		/**
		 * The form always covers the page from its top-left corner, which is why the test expects
		 * the form's width to equal the display's width.
		 */
		public void onSizeChanged(int aWidth, int aHeight) {
			form.setPosition(new Point(0, 0));
			form.setSize(new Size(aWidth, aHeight));
		}
		public KeyResult onKeyEvent(KeyCode aKeyCode, KeyState aKeyState) { return form.onKeyEvent(aKeyCode, aKeyState); }
		public void onStylusEvent(StylusEvent aStylusEvent) { form.onStylusEvent(aStylusEvent); }
		public void onPaint(UiGraphics aGraphics) { form.paint(aGraphics); }
		public void onListItemSelected(ListItem aItem) { selected = aItem; }
		public void onListRowChanged(int aRow) { }
	}

	public static class HostActivity extends MisAndroidActivity implements IApplicationProcessor {
		FormPage page = new FormPage();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// construct must run before switchToPage, because switchToPage is reached through the
			// container that construct creates.
			MisPageContainer.construct(this, this, new IMisPage[] { page });
			MisPageContainer.instance().switchToPage(5, true);
		}
		public void handleEvent(ApplicationEvent aEvent, int aMssage, Object aParamA, Object aParamB) { }
	}

	@After
	public void release() {
		MisPageContainer.release();
	}

	private static void touch(int aAction, int aX, int aY) {
		// Down time and event time are the same instant and meta state is 0; the event goes
		// directly to the display's onTouchEvent rather than through the activity.
		long now = SystemClock.uptimeMillis();
		MisPageDisplay.instance().onTouchEvent(MotionEvent.obtain(now, now, aAction, aX, aY, 0));
	}

	@Test
	public void formDrawsAndTakesKeysAndTouches() {
		// setupActivity takes the activity through create, start and resume; idling the main
		// looper then runs posted layout work so the display has a size.
		HostActivity activity = Robolectric.setupActivity(HostActivity.class);
		ShadowLooper.idleMainLooper();
		FormPage page = activity.page;
		MisPageDisplay display = MisPageDisplay.instance();
		assertTrue(display.getWidth() > 0);
		assertEquals(display.getWidth(), page.form.getSize().getWidth());

		// Drawing paints the controls over the background.
		Bitmap screen = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
		display.draw(new Canvas(screen));
		// The bottom-right pixel is taken as the background colour, on the assumption that no
		// control reaches that corner.
		int background = screen.getPixel(screen.getWidth() - 1, screen.getHeight() - 1);
		int painted = 0;
		// Walks column x = 10 from the top down to the choice group's top edge, across the edit
		// and list, counting every pixel that differs from the background.
		for (int y = 0; y < page.meals.getPosition().getYAxis(); y++)
			if (screen.getPixel(10, y) != background)
				painted++;
		assertTrue(painted > 0);

		// Enter on the focused edit opens the platform editor; what is typed lands in the edit.
		page.form.focusControl(0);
		// Enter goes in through the activity's onKeyDown, so it travels the platform key path down
		// to the page's onKeyEvent.
		activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		MisTextBox box = display.getTextBox(0);
		assertTrue(box.isVisible());
		// The page layout puts the platform editor where the edit asked for it.
		ShadowLooper.idleMainLooper();
		// Only after the looper has idled does the box carry the left, top and width that the edit
		// asked for.
		assertEquals(box.getEditorPosition().getXAxis(), box.getLeft());
		assertEquals(box.getEditorPosition().getYAxis(), box.getTop());
		assertEquals(box.getEditorSize().getWidth(), box.getWidth());
		box.setText("Mei");
		assertEquals("Mei", page.edit.getText());

		// Enter on the focused choice group checks its focused choice.
		page.form.focusControl(2);
		activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// One Enter leaves exactly one checked choice, and it is item 0, so focus inside the group
		// starts on its first choice.
		assertEquals(1, page.meals.getCheckedItems().size());
		assertNotEquals(false, page.meals.getItem(0).isChecked());

		// A tap on the second city selects it.
		ListItem tainan = page.list.getListItemAtIndex(1);
		// Item positions are relative to the list, so the list's position is added; the extra 5
		// puts the tap inside the item rather than on its edge.
		int x = page.list.getPosition().getXAxis() + tainan.getPosition().getXAxis() + 5;
		int y = page.list.getPosition().getYAxis() + tainan.getPosition().getYAxis() + 5;
		// A down followed by an up at the same point counts as a tap.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		assertSame(tainan, page.selected);
	}

	@Test
	public void aBackgroundImageIsRefreshedWhereTheOriginPutsTheRect() {
		Robolectric.setupActivity(HostActivity.class);
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// The background is static, so the finally block clears it and later tests do not draw
		// over a red picture.
		UiGraphics.setBackground(new UiImage(picture));
		try {
			UiGraphics graphics = new UiGraphics(new Size(40, 40));
			// With origin (20, 20), a rect at (0, 0) sized 10 by 10 lands on pixels 20 to 29, so
			// (25, 25) turns red; the second rect of the next call, (0, 10), lands on rows 30 to
			// 39, so (25, 35) turns red.
			graphics.setOrigin(new Point(20, 20));
			graphics.refreshBackground(new Rect(0, 0, 10, 10));
			graphics.refreshBackground(new Rect(0, 0, 40, 40), new Rect(0, 10, 10, 10));
			Bitmap drawn = graphics.getDrawingContext();
			assertEquals(Color.RED, drawn.getPixel(25, 25));
			assertEquals(Color.RED, drawn.getPixel(25, 35));
			// Pixels left of the origin are never refreshed and keep the new bitmap's value 0,
			// which is transparent in ARGB.
			assertEquals(0, drawn.getPixel(5, 5));
			assertEquals(0, drawn.getPixel(5, 15));
		} finally {
			UiGraphics.setBackground(null);
		}
	}
}
