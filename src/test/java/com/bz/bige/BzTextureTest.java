/*
 * Checks the sizes and GL names bzTexture produces, running every GL call on the activity's GL
 * thread through Started.onGLThread, which waits for the work and rethrows its failures. Plain
 * textures are expected to round each image side up to a power of two: a 3×5 image gets a 4×8
 * texture and 100×30 gets 128×32. newTextureName makes a throwaway texture first, so a test can
 * check that the next name handed out is higher.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

@RunWith(RobolectricTestRunner.class)
public class BzTextureTest {

	private BigeMain main;
	/**
	 * JUnit makes a new test-class instance for each test, so this texture always starts unused.
	 */
	private final bzTexture texture = new bzTexture();

	@Before
	public void start() {
		main = Started.main();
	}

	private void onGL(Runnable work) {
		Started.onGLThread(main, work);
	}

	private int newTextureName() {
		bzTexture other = new bzTexture();
		// A 1×1 empty texture is the smallest way to get a name handed out.
		onGL(() -> other.createEmptyTexture(1, 1));
		return other.getTextureId();
	}

	private void assertSizes(int imageWidth, int imageHeight, int width, int height) {
		assertEquals(imageWidth, texture.getImageWidth());
		assertEquals(imageHeight, texture.getImageHeight());
		assertEquals(width, texture.getWidth());
		assertEquals(height, texture.getHeight());
	}

	@Test
	public void imageFileFromAssetsAndFromTheFilesDirectory() throws Exception {
		int before = newTextureName();
		onGL(() -> texture.createFromImageFile("test3x5.png", false, true));
		assertTrue(texture.getTextureId() > before);
		assertSizes(3, 5, 4, 8);

		try (InputStream png = main.getAssets().open("test3x5.png")) {
			Files.copy(png, new File(main.getFilesDir(), "saved.png").toPath());
		}
		bzTexture saved = new bzTexture();
		// The copy just written to the files directory is loaded with the flags swapped, and must
		// give the same 3-pixel image width and 8-pixel texture height.
		onGL(() -> saved.createFromImageFile("saved.png", true, false));
		assertTrue(saved.getTextureId() > texture.getTextureId());
		assertEquals(3, saved.getImageWidth());
		assertEquals(8, saved.getHeight());

		bzTexture missing = new bzTexture();
		onGL(() -> missing.createFromImageFile("missing.png", false, true));
		// An image that cannot be found is expected to leave the texture name at 0 rather than
		// throw.
		assertEquals(0, missing.getTextureId());
	}

	@Test
	public void emptyTexture() {
		int before = newTextureName();
		onGL(() -> texture.createEmptyTexture(100, 30));
		assertTrue(texture.getTextureId() > before);
		assertSizes(100, 30, 128, 32);
	}

	@Test
	public void fontCellTable() {
		int before = newTextureName();
		// An empty font name at size 24; the metrics below come from a bold default typeface, so
		// that is the face the texture is expected to draw with.
		onGL(() -> texture.createFont("", 24));
		assertTrue(texture.getTextureId() > before);

		Paint paint = new Paint();
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		paint.setTextSize(24);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		assertEquals(metrics.ascent, texture.getAlignHeight());
		assertTrue(texture.getAlignHeight() < 0);
		int cellWidth = texture.getMaxTextSizeX();
		int cellHeight = texture.getMaxTextSizeY();
		// A cell is one line plus one pixel: leading minus the negative ascent plus descent plus
		// 1, e.g. leading 0, ascent -22 and descent 6 give 29.
		assertEquals(metrics.leading - metrics.ascent + metrics.descent + 1, cellHeight);

		assertEquals(0, texture.getFontPosX(0, 0));
		// The arguments (1, 4) are expected to land one cell width across and four cell heights
		// down. The glyph height there leaves out the extra pixel, and the sheet must hold at
		// least 16 by 8 cells.
		assertEquals(cellWidth, texture.getFontPosX(1, 4));
		assertEquals(cellHeight * 4, texture.getFontPosY(1, 4));
		assertEquals(cellHeight - 1, texture.getFontSizeY(1, 4));
		assertTrue(texture.getWidth() >= cellWidth * 16);
		assertTrue(texture.getHeight() >= cellHeight * 8);
	}

	@Test
	public void textTextureForEachAlignment() {
		for (int align = 0; align <= 2; align++) {
			bzTexture text = new bzTexture();
			final int a = align;
			// Each alignment 0 to 2 must give a 100×30 image on a 128×32 texture; where the text
			// lands is not checked.
			onGL(() -> text.initText("", 16, "Hello\nbige", 100, 30, a));
			assertTrue(text.getTextureId() > 0);
			assertEquals(100, text.getImageWidth());
			assertEquals(30, text.getImageHeight());
			assertEquals(128, text.getWidth());
			assertEquals(32, text.getHeight());
		}
	}

	@Test
	public void renderTextureRestoresTheFramebufferBinding() {
		GL11ExtensionPack gl = (GL11ExtensionPack) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
		int before = newTextureName();
		onGL(() -> {
			// Binding framebuffer 7 first lets the test see that initRenderTexture puts the
			// caller's binding back.
			gl.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 7);
			texture.initRenderTexture(100, 30);
		});
		assertTrue(texture.getTextureId() > before);
		// A 100×30 render texture is expected as a 128×128 square, and a 3×2 one as 8 wide, so
		// render textures are not sized like plain image textures.
		assertSizes(128, 128, 128, 128);
		int[] bound = new int[1];
		gl.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, bound, 0);
		assertEquals(7, bound[0]);
		assertTrue(texture.getFrameBufferId() > 0);

		bzTexture small = new bzTexture();
		onGL(() -> small.initRenderTexture(3, 2));
		assertEquals(8, small.getWidth());
		// Each render texture gets its own, higher framebuffer name.
		assertTrue(small.getFrameBufferId() > texture.getFrameBufferId());
	}
}
