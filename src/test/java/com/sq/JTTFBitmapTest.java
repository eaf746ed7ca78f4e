/*
 * Builds JTTFBitmap the way each test needs it (init, an optional alignment, one or more pushed
 * text runs, then initRichTextBitmap) and checks the measured content size, the power-of-two
 * bitmap size and where coloured pixels land. A call with -1, -1 and true only measures, filling
 * getCtnWidth and getCtnHeight. A call with a width, a height and false returns the
 * four-bytes-per-pixel array that count and leftmost scan. Robolectric supplies the
 * android.graphics classes.
 */
package com.sq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text bitmaps that the engine asks for. */
@RunWith(RobolectricTestRunner.class)
public class JTTFBitmapTest {
	private static final String LONG = "Hello world this is a long text that will not fit";

	/**
	 * Gives a fresh bitmap holding one 12-pixel green run; the tests below treat align values 4, 8
	 * and 16 as left, centre and right.
	 */
	private static JTTFBitmap text(int align, String text) {
		JTTFBitmap bitmap = new JTTFBitmap();
		bitmap.init();
		bitmap.setTextAlign(align);
		bitmap.pushNewText(text, Color.GREEN, 12, 0);
		return bitmap;
	}

	/** How many pixels in [x0,x1) x [y0,y1) show this colour, or any (0); green and magenta read the same in RGBA and BGRA. */
	private static int count(JTTFBitmap bitmap, byte[] px, int rgb, int x0, int x1, int y0, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				// Rows are getBitmapWidth() pixels apart at four bytes each, so pixel (3,2) of a
				// 128-wide bitmap starts at (2*128+3)*4 = 1036.
				int i = (y * bitmap.getBitmapWidth() + x) * 4;
				// Snapping each channel to 0 or 255 lets anti-aliased edge pixels of a run still
				// equal its Color constant.
				int color = Color.rgb(px[i] == 0 ? 0 : 255, px[i + 1] == 0 ? 0 : 255, px[i + 2] == 0 ? 0 : 255);
				// Only alpha above 100 counts, so the transparent background and faint edges are
				// ignored.
				n += (px[i + 3] & 0xff) > 100 && (rgb == 0 || color == rgb) ? 1 : 0;
			}
		}
		return n;
	}

	private static int leftmost(JTTFBitmap bitmap, byte[] px) {
		// Precondition: the bitmap holds at least one counted pixel; columns are scanned from 0
		// and the first one containing such a pixel is returned.
		for (int x = 0; ; x++) {
			if (count(bitmap, px, 0, x, x + 1, 0, bitmap.getBitmapHeight()) > 0) {
				return x;
			}
		}
	}

	@Test
	public void runsOfColouredTextAreDrawnIntoAPowerOfTwoBitmap() throws Exception {
		JTTFBitmap bitmap = new JTTFBitmap();
		bitmap.init();
		bitmap.pushNewText("Hi", Color.GREEN, 12, 0);
		bitmap.pushGBKNewText("世界".getBytes("GBK"), Color.MAGENTA, 12, 1);
		// Measuring only gives no pixels, and two 12-pixel runs on one line give a content height
		// of 12.
		assertEquals(null, bitmap.initRichTextBitmap(-1, -1, true));
		assertEquals(12, bitmap.getCtnHeight());
		byte[] px = bitmap.initRichTextBitmap(100, 30, false);
		// The 100x30 request rounds up to 128x32, and 128*32*4 is 16384 bytes.
		assertEquals(128, bitmap.getBitmapWidth());
		assertEquals(32, bitmap.getBitmapHeight());
		assertEquals(16384, px.length);
		assertTrue(count(bitmap, px, Color.GREEN, 0, 128, 0, 32) > 20);
		assertTrue(count(bitmap, px, Color.MAGENTA, 0, 128, 0, 32) > 20);
		// The total width must not depend on the order in which the two run heights come.
		assertEquals(width(12, 24), width(24, 12));
	}

	/** The measured width of two runs of "Hi" in the default font at these heights. */
	private static int width(int first, int second) {
		JTTFBitmap bitmap = new JTTFBitmap();
		bitmap.init();
		bitmap.pushNewText("Hi", Color.GREEN, first, 0);
		bitmap.pushNewText("Hi", Color.GREEN, second, 0);
		bitmap.initRichTextBitmap(-1, -1, true);
		return bitmap.getCtnWidth();
	}

	@Test
	public void textWrapsAtTheWidthAndAtCarriageReturnsAndLineFeeds() {
		// At width 100 and 12 pixels a line: one line gives 12 (bitmap 16), two give 24 (32), and
		// "\n\n" leaves an empty line, so 36 (64); "\r\n" is one break, a lone "\r" is one, and
		// the 29-character slice wraps once.
		String[] texts = {"Hello", LONG.substring(0, 29), "ab\r\ncd", "ab\ncd", "a\rb", "ab\n\ncd"};
		int[] heights = {12, 24, 24, 24, 24, 36};
		int[] bitmapHeights = {16, 32, 32, 32, 32, 64};
		for (int i = 0; i < texts.length; i++) {
			JTTFBitmap bitmap = text(4, texts[i]);
			bitmap.initRichTextBitmap(100, -1, true);
			assertEquals(texts[i], heights[i], bitmap.getCtnHeight());
			assertEquals(texts[i], bitmapHeights[i], bitmap.getBitmapHeight());
		}
	}

	@Test
	public void theLastLineEndsWithDotsOnItsBaselineWhenTheHeightRunsOut() {
		JTTFBitmap bitmap = text(4, LONG);
		byte[] px = bitmap.initRichTextBitmap(100, 30, false);
		// Only two 12-pixel lines fit in 30; green in columns 93-103, rows 19-23, is the dots low
		// on the second line, while rows 10-14 there stay empty.
		assertTrue(count(bitmap, px, Color.GREEN, 93, 104, 19, 24) >= 3);
		assertEquals(0, count(bitmap, px, Color.GREEN, 93, 104, 10, 15));
		// Nothing below row 24 means no third line was drawn.
		assertEquals(0, count(bitmap, px, 0, 0, 128, 25, 32));
	}

	@Test
	public void alignmentPlacesTheText() {
		JTTFBitmap left = text(4, "Hi");
		JTTFBitmap center = text(8, "Hi");
		JTTFBitmap right = text(16, "Hi");
		int l = leftmost(left, left.initRichTextBitmap(100, 30, false));
		int c = leftmost(center, center.initRichTextBitmap(100, 30, false));
		int r = leftmost(right, right.initRichTextBitmap(100, 30, false));
		assertTrue(l < 3);
		// The centred offset must be half the right-aligned one, within 2 pixels: l=1 and r=85
		// need c near 43.
		assertTrue(Math.abs((c - l) * 2 - (r - l)) <= 2);
		assertTrue(r > 80);
		JTTFBitmap tall = text(8, "Hi");
		// At height 60 the one centred line also sits mid-height: nothing in rows 0-23, glyphs in
		// 24-39.
		byte[] px = tall.initRichTextBitmap(100, 60, false);
		assertEquals(0, count(tall, px, Color.GREEN, 0, 128, 0, 24));
		assertTrue(count(tall, px, Color.GREEN, 0, 128, 24, 40) > 20);
	}
}
