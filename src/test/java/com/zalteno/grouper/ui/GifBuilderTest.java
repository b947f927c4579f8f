/*
 * Writes animated GIFs in memory with the JDK's ImageIO GIF writer and feeds them to
 * GifBuilder.buildDrawable. The resulting AnimationDrawable is checked for frame count, per-frame
 * durations, loop flag and the pixels of the composed frames. The first frame is a many-coloured
 * pattern and the second is a small blue patch placed over it, so a correct second frame must
 * combine the two. The same writer without the loop block, a stream that is no GIF, and a
 * truncated GIF cover the edge cases. NATIVE graphics mode gives bitmaps real pixels for getPixel.
 */
package com.zalteno.grouper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** GIF frames, delays, loop count and the frame composition that GifBuilder turns into an animation; a cut GIF. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifBuilderTest {

	/** First frame: a 40x30 pattern of many colours, so the LZW codes outgrow 9 bits. */
	private static final BufferedImage PATTERN = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_INDEXED);
	static {
		// Red grows by 6 per column (up to 234), green by 8 per row (up to 232), and blue is x*y
		// mod 256, giving many distinct colours. The indexed image maps them onto its palette,
		// which is why the checks compare against PATTERN.getRGB rather than these computed
		// values.
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				PATTERN.setRGB(x, y, (x * 6) << 16 | (y * 8) << 8 | ((x * y) % 256));
	}

	/** An animated GIF written by the JDK: the pattern, then a 10x10 blue patch over it at (20,20). */
	private static byte[] animatedGif(boolean aLoopForever) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.prepareWriteSequence(null);
		// Each row is width, height, colour (0 means use PATTERN), offset (used for both left and
		// top), and delay in hundredths of a second. So 25 becomes 250 ms and 50 becomes 500 ms.
		int[][] frames = { { 40, 30, 0, 0, 25 }, { 10, 10, 0x0000FF, 20, 50 } };
		for (int[] frame : frames) {
			BufferedImage image = PATTERN;
			if (frame[2] != 0) {
				image = new BufferedImage(frame[0], frame[1], BufferedImage.TYPE_BYTE_INDEXED);
				for (int y = 0; y < frame[1]; y++)
					for (int x = 0; x < frame[0]; x++)
						image.setRGB(x, y, frame[2]);
			}
			IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
			String format = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
			IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
			// Disposal "none" leaves the previous frame in place, which the composed second frame
			// depends on.
			control.setAttribute("disposalMethod", "none");
			control.setAttribute("userInputFlag", "FALSE");
			control.setAttribute("transparentColorFlag", "FALSE");
			control.setAttribute("delayTime", Integer.toString(frame[4]));
			control.setAttribute("transparentColorIndex", "0");
			root.appendChild(control);
			IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
			descriptor.setAttribute("imageLeftPosition", Integer.toString(frame[3]));
			descriptor.setAttribute("imageTopPosition", Integer.toString(frame[3]));
			// Only when this extension block is added does the decoded animation loop; isOneShot
			// is expected false with it and true without it.
			if (aLoopForever) {
				IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
				IIOMetadataNode netscape = new IIOMetadataNode("ApplicationExtension");
				netscape.setAttribute("applicationID", "NETSCAPE");
				netscape.setAttribute("authenticationCode", "2.0");
				netscape.setUserObject(new byte[] { 1, 0, 0 });
				extensions.appendChild(netscape);
				root.appendChild(extensions);
			}
			// The edited tree must be set back into the metadata, otherwise the control extension
			// and positions would not be written.
			meta.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(image, null, meta), null);
		}
		writer.endWriteSequence();
		ios.close();
		return out.toByteArray();
	}

	@Test
	public void framesAreComposedWithTheirDelaysAndLoop() throws Exception {
		AnimationDrawable animation = (AnimationDrawable) GifBuilder.buildDrawable(new ByteArrayInputStream(animatedGif(true)));
		assertEquals(2, animation.getNumberOfFrames());
		assertEquals(250, animation.getDuration(0));
		assertEquals(500, animation.getDuration(1));
		assertFalse(animation.isOneShot());

		android.graphics.Bitmap first = ((BitmapDrawable) animation.getFrame(0)).getBitmap();
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				assertEquals(PATTERN.getRGB(x, y), first.getPixel(x, y));
		// The second frame is the full picture: the blue patch over the first frame.
		android.graphics.Bitmap second = ((BitmapDrawable) animation.getFrame(1)).getBitmap();
		assertEquals(40, second.getWidth());
		// Pixel (5,5) lies outside the patch, which covers 20 to 29 on both axes, so the pattern
		// shows through there; pixel (25,25) lies inside the patch and is blue.
		assertEquals(PATTERN.getRGB(5, 5), second.getPixel(5, 5));
		assertEquals(Color.BLUE, second.getPixel(25, 25));

		// Without the NETSCAPE block the GIF plays once; a stream that is no GIF gives no drawable.
		assertEquals(true, ((AnimationDrawable) GifBuilder.buildDrawable(new ByteArrayInputStream(animatedGif(false)))).isOneShot());
		// A stream without a GIF header yields null rather than an exception.
		assertNull(GifBuilder.buildDrawable(new ByteArrayInputStream("not a gif".getBytes())));
		// A GIF cut short in its second image keeps the frame decoded before the cut.
		byte[] gif = animatedGif(true);
		// Dropping the last five bytes leaves only the first image complete, so exactly one frame
		// is expected.
		assertEquals(1, ((AnimationDrawable) GifBuilder.buildDrawable(new ByteArrayInputStream(Arrays.copyOf(gif, gif.length - 5)))).getNumberOfFrames());
	}
}
