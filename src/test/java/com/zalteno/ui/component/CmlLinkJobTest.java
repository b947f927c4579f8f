/*
 * Checks that CmlTextView turns well-formed link tags into plain text with clickable spans, and
 * that GeneralLinkResolver, set as the link listener, turns a click into a started intent or a
 * dialog. Each test sets up the host activity and points the view at a temporary resource folder.
 * It then reads the stripped text back from getText(), or measures the view so that a Layout
 * exists and the ClickableSpans can be taken from its text. MisPageContainer is released after
 * every test, so its static state does not carry over to the next test.
 */
package com.zalteno.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.PageContainerJobTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Job: CML text shows its link tags as clickable text, and a click opens the link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CmlLinkJobTest {
	/**
	 * Each test gets a new folder, deleted afterwards, which serves as the CML resource folder
	 * that image and file links resolve against.
	 */
	@Rule
	public TemporaryFolder resources = new TemporaryFolder();

	@After
	public void release() {
		MisPageContainer.release();
	}

	@Test
	public void linksAreStrippedClickableAndOpened() throws Exception {
		PageContainerJobTest.HostActivity activity = Robolectric.setupActivity(PageContainerJobTest.HostActivity.class);
		File map = resources.newFile("map.png");
		CmlTextView view = new CmlTextView(activity);
		view.setCmlResourceFolder(resources.getRoot().getPath());
		view.setLinkListener(GeneralLinkResolver.instance());
		view.setCmlMessage("Call <link type=\"tel\" uri=\"0800123\">us</link> or see <link type=\"image\" uri=\"map.png\">the map</link>.");

		assertEquals("Call us or see the map.", view.getText());
		// Measuring at an exact width of 480 pixels builds the Layout; getLayout() is read only
		// after this, and its text is what carries the spans.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		Spanned shown = (Spanned) view.getLayout().getText();
		ClickableSpan[] spans = shown.getSpans(0, shown.length(), ClickableSpan.class);
		// The assertions that follow rely on index 0 being the "us" span and index 1 being the
		// "the map" span.
		assertEquals(2, spans.length);
		assertEquals("us", shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
		assertEquals("the map", shown.subSequence(shown.getSpanStart(spans[1]), shown.getSpanEnd(spans[1])).toString());

		// The tel link becomes an ACTION_CALL intent whose data is "tel:" followed by the uri
		// attribute; the shadow records the intent instead of starting anything.
		spans[0].onClick(view);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0800123", call.getDataString());

		// Only the end of the data string is compared, because a scheme comes before the file's
		// path.
		spans[1].onClick(view);
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, image.getAction());
		assertEquals("image/*", image.getType());
		assertTrue(image.getDataString().endsWith(map.getPath()));
	}

	@Test
	public void aFileWhoseNameHasAHashIsOpened() throws Exception {
		PageContainerJobTest.HostActivity activity = Robolectric.setupActivity(PageContainerJobTest.HostActivity.class);
		File map = resources.newFile("map#2.png");
		CmlTextView view = new CmlTextView(activity);
		view.setCmlResourceFolder(resources.getRoot().getPath());
		view.setLinkListener(GeneralLinkResolver.instance());
		view.setCmlMessage("See <link type=\"image\" uri=\"map#2.png\">the map</link>.");
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		Spanned shown = (Spanned) view.getLayout().getText();
		shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(view);
		// Comparing getData().getPath() with the file's path shows that the '#' stayed in the path
		// rather than starting a URI fragment.
		assertEquals(map.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void aLinkAfterASelfClosingLinkIsStrippedToo() throws Exception {
		PageContainerJobTest.HostActivity activity = Robolectric.setupActivity(PageContainerJobTest.HostActivity.class);
		CmlTextView view = new CmlTextView(activity);
		view.setCmlResourceFolder(resources.getRoot().getPath());
		view.setLinkListener(GeneralLinkResolver.instance());
		// Removing the leading self-closing tag does not end the scan, so the paired tel link
		// after it still comes down to "us".
		view.setCmlMessage("<link type=\"image\" uri=\"map.png\"/>Call <link type=\"tel\" uri=\"0800123\">us</link>.");

		assertEquals("Call us.", view.getText());
	}

	@Test
	public void badTagsStayTextAndFilesOutsideTheFolderAreNotOpened() throws Exception {
		PageContainerJobTest.HostActivity activity = Robolectric.setupActivity(PageContainerJobTest.HostActivity.class);
		// secret.txt is created in the temporary root, one level above the message folder, so
		// "../secret.txt" names a real file outside that folder.
		File folder = resources.newFolder("message");
		resources.newFile("secret.txt");
		CmlTextView view = new CmlTextView(activity);
		view.setCmlResourceFolder(folder.getPath());
		view.setLinkListener(GeneralLinkResolver.instance());
		// Single quotes and a missing closing tag leave the text as it is; a self-closing link is removed.
		view.setCmlMessage("<link type='tel' uri='1'>a</link> <link type=\"http\" uri=\"x\">b <link type=\"file\" uri=\"../secret.txt\"/>end");
		// Only the double-quoted self-closing file link disappears; the space before it stays,
		// which turns "b <link .../>end" into "b end".
		assertEquals("<link type='tel' uri='1'>a</link> <link type=\"http\" uri=\"x\">b end", view.getText());

		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		Spanned shown = (Spanned) view.getLayout().getText();
		ClickableSpan[] spans = shown.getSpans(0, shown.length(), ClickableSpan.class);
		// The single span belongs to the self-closing file link, the only tag that was parsed
		// here.
		assertEquals(1, spans.length);
		// The file exists, but outside the message's folder: a warning instead of a viewer.
		spans[0].onClick(view);
		// The looper is idled here so the warning is showing before it is checked, and again after
		// cancel() so the dismissal completes before the test ends.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void styledTextIsParsedToo() throws Exception {
		PageContainerJobTest.HostActivity activity = Robolectric.setupActivity(PageContainerJobTest.HostActivity.class);
		CmlTextView view = new CmlTextView(activity);
		// The markup arrives through setText with a SpannableStringBuilder rather than
		// setCmlMessage, and no folder or listener is set, yet the tag is still stripped.
		view.setText(new SpannableStringBuilder("Call <link type=\"tel\" uri=\"0800123\">us</link>."));

		assertEquals("Call us.", view.getText());
	}
}
