/*
 * Holds the image filters, pixmap drawing helpers, asset loading, glyph drawing and text-input
 * entry points that the keyboard code shares, plus the vowel and tone tables that
 * VietnameseInputListener reads. The filters (adjustRgb, adjustHue, adjustSaturation,
 * adjustBrightness, scalePixmap) each build a new ImageBuffer and dispose the one passed in, so
 * callers must switch to the returned buffer. Every pixmap write goes through drawClipped,
 * drawRect, tilePixmap, drawWhole or setPixel, which take the shared lock and set the blend mode
 * unless synchronizedDraw is true. loadImage registers each loaded image in the host's pending
 * list, which releasePixmaps later disposes and empties.
 */
package com.elrarel.keyboard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.g.entity.Platform;
import com.g.entity.Util;
import com.app.graphics.CanvasRenderer;
import com.app.graphics.ImageBuffer;
import com.g.screen.ScreenHost;
import com.game.text.Canvas;
import com.app.GameApp;
import com.game.text.PacketReader;
import com.game.text.TileCache;
import com.app.ui.Button2;

import java.util.Hashtable;
import java.util.Iterator;

public final class PixmapUtils {

	public static VietnameseKeyboard dialog;
	// when set, pixmap drawing skips the shared lock
	public static boolean synchronizedDraw;

	/**
	 * Combining tone codes; column j of toneTable is the vowel carrying the mark toneCodes[j], so
	 * 'a' followed by 769 becomes 'á'.
	 */
	static final int toneCodes[] = { 768, 769, 771, 777, 803 };

	/**
	 * Row order here must match the rows of toneTable, since the listener uses the index found
	 * here as the row.
	 */
	static final char vowels[] = { 'a', 'ă', 'â', 'e', 'ê', 'i', 'y', 'o',
			'ô', 'ơ', 'u', 'ư', };

	/**
	 * Precomposed toned vowels indexed as [vowel index][tone index].
	 */
	static final char toneTable[][] = {
			{ 'à', 'á', 'ã', 'ả', 'ạ' }, // a
			{ 'ằ', 'ắ', 'ẵ', 'ẳ', 'ặ' }, // ă
			{ 'ầ', 'ấ', 'ẫ', 'ẩ', 'ậ' }, // â
			{ 'è', 'é', 'ẽ', 'ẻ', 'ẹ' }, // e
			{ 'ề', 'ế', 'ễ', 'ể', 'ệ' }, // ê
			{ 'ì', 'í', 'ĩ', 'ỉ', 'ị' }, // i
			{ 'ỳ', 'ý', 'ỹ', 'ỷ', 'ỵ' }, // y
			{ 'ò', 'ó', 'õ', 'ỏ', 'ọ' }, // o
			{ 'ồ', 'ố', 'ỗ', 'ổ', 'ộ' }, // ô
			{ 'ờ', 'ớ', 'ỡ', 'ở', 'ợ' }, // ơ
			{ 'ù', 'ú', 'ũ', 'ủ', 'ụ' }, // u
			{ 'ừ', 'ứ', 'ữ', 'ử', 'ự' } // ư
	};

	/**
	 * Guards the blend-mode change and the draw together, so one thread's setBlending cannot
	 * change the mode another thread is drawing with.
	 */
	private static Object lock = new Object();

	/**
	 * Adds value to each colour channel of every non-transparent pixel and clamps it with
	 * Util.clamp; the input is always disposed, and an exception returns whatever was built so
	 * far, or null if creation failed.
	 */
	public static ImageBuffer adjustRgb(ImageBuffer img, int value) {
		ImageBuffer image = null;
		try {
			Pixmap source = img.getPixmap();
			image = ImageBuffer.create(img.getWidth(), img.getHeight());
			int rgb, r, g, b;
			Color color = new Color();
			for (int y = 0; y < image.getHeight(); ++y) {
				for (int x = 0; x < image.getWidth(); ++x) {
					Color.rgba8888ToColor(color, source.getPixel(x, y));
					// Fully transparent pixels are left unwritten in the new image.
					if (color.a <= 0)
					{
						continue;
					}
					// toIntBits packs ABGR, so r here holds blue and b holds red, which is why the
					// Color constructor below takes them in reverse order.
					rgb = color.toIntBits();
					r = (rgb >> 16) & 0xff;
					g = (rgb >> 8) & 0xff;
					b = rgb & 0xff;
					r = Util.clamp(r + value);
					g = Util.clamp(g + value);
					b = Util.clamp(b + value);
					color = new Color(b / 255f, g / 255f, r / 255f, color.a);
					PixmapUtils.setPixel(image, x, y, Color.rgba8888(color));
				}
			}
		} catch (Exception e) {
		} finally {
			// Runs even on failure, so the caller's buffer is never valid after this call.
			img.dispose();
		}
		return image;
	}

	/**
	 * Returns a new image holding the source tinted with color, ringed by a one-pixel border in
	 * outlineColor; outlineColor 0 means no border and keeps the original size.
	 */
	public static ImageBuffer addOutline(ImageBuffer image, int color,
			int outlineColor) {
		final ImageBuffer outlinedImage;
		// With no border the tinted copy is drawn onto a fresh buffer of the same size at 0,0.
		if (outlineColor == 0) {
			outlinedImage = ImageBuffer.create(image.getWidth(), image.getHeight());
			ImageBuffer colorImage = PixmapUtils.tintPixmap(image, color);
			PixmapUtils.drawWhole(outlinedImage.getPixmap(),
					colorImage.getPixmap(), 0, 0, Pixmap.Blending.SourceOver);
			colorImage.dispose();
		} else {
			// The border needs one extra pixel on every side, so a 10x8 image becomes 12x10 and
			// the fill is drawn at offset 1,1.
			outlinedImage = ImageBuffer.create(image.getWidth() + 2,
					image.getHeight() + 2);
			ImageBuffer outlineImage = PixmapUtils.tintPixmap(image,
					outlineColor);
			ImageBuffer colorImage = PixmapUtils.tintPixmap(image, color);
			Pixmap outlinedPixmap = outlinedImage.getPixmap();
			// The outline copy is stamped at the four offsets above, left, below and right of 1,1,
			// so each opaque edge pixel gains a neighbour on each side.
			PixmapUtils.drawWhole(outlinedPixmap, outlineImage.getPixmap(), 1,
					0, Pixmap.Blending.SourceOver);
			PixmapUtils.drawWhole(outlinedPixmap, outlineImage.getPixmap(), 0,
					1, Pixmap.Blending.SourceOver);
			PixmapUtils.drawWhole(outlinedPixmap, outlineImage.getPixmap(), 1,
					2, Pixmap.Blending.SourceOver);
			PixmapUtils.drawWhole(outlinedPixmap, outlineImage.getPixmap(), 2,
					1, Pixmap.Blending.SourceOver);
			// The fill goes last so it covers the interior of the outline copies.
			PixmapUtils.drawWhole(outlinedPixmap, colorImage.getPixmap(), 1,
					1, Pixmap.Blending.SourceOver);
			outlineImage.dispose();
			colorImage.dispose();
		}
		return outlinedImage;
	}

	/**
	 * Reads the file, decodes its bytes, builds an image, resizes it to the app scale and
	 * registers it with host for later release; returns null after logging if any step throws.
	 */
	public static ImageBuffer loadImage(String path, ScreenHost host) {
		PacketReader is = null;
		try {
			is = PixmapUtils.openFile("/" + path);
			// Bytes are decoded in place before ImageBuffer.fromBytes sees them.
			byte[] data = is.readRemaining();
			Util.decodeBytes(data);
			ImageBuffer image = ImageBuffer.fromBytes(data);
			// Resized by scale/4, so at scale 2 a 100x60 image becomes 50x30; scalePixmap disposes
			// the unscaled buffer.
			if (GameApp.getInstance().scale != 4) {
				image = PixmapUtils.scalePixmap(image, image.getWidth()
						* GameApp.getInstance().scale / 4, image.getHeight()
						* GameApp.getInstance().scale / 4);
			}
			// Without a host, the caller owns the image and must dispose it.
			if (host != null)
				host.pending.addElement(image);
			return image;
		} catch (Exception e) {
			new StringBuilder("not found: ").append(path);
			Util.logError();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {
				Util.logError();
			}
		}
		return null;
	}

	/**
	 * Example: name "map" gives Canvas.basePath + "map.bin".
	 */
	public static String getBinPath(String name) {
		return Canvas.basePath + name + ".bin";
	}

	/**
	 * Example: path "icons" and index 3 give "icons:3".
	 */
	public static String cacheKey(String path, int index) {
		return path + ":" + index;
	}

	public static String resolvePath(String path, String suffix) {
		return Canvas.basePath + path + "." + suffix;
	}

	/**
	 * Copies the source rectangle into the destination rectangle, stretching when the sizes
	 * differ; in unlocked mode the pixmap keeps whatever blend mode it already has.
	 */
	public static void drawClipped(Pixmap dest, Pixmap source, int srcX,
			int srcY, int srcW, int srcH, int destX, int destY, int destW,
			int destH, Pixmap.Blending blend) {
		if (!synchronizedDraw) {
			synchronized (lock) {
				dest.setBlending(blend);
				dest.drawPixmap(source, srcX, srcY, srcW, srcH, destX, destY,
						destW, destH);
			}
		} else {
			dest.drawPixmap(source, srcX, srcY, srcW, srcH, destX, destY, destW,
					destH);
		}
	}

	public static void drawRect(Pixmap dest, Pixmap source, int srcX, int srcY,
			int srcW, int srcH, int destX, int destY, Pixmap.Blending blend) {
		if (!synchronizedDraw) {
			synchronized (lock) {
				dest.setBlending(blend);
				dest.drawPixmap(source, srcX, srcY, srcW, srcH, destX, destY);
			}
		} else {
			dest.drawPixmap(source, srcX, srcY, srcW, srcH, destX, destY);
		}

	}

	/**
	 * Repeats source along one axis: vertically down from y over h pixels when w is 0, otherwise
	 * horizontally from x over w pixels.
	 */
	public static void tilePixmap(Pixmap dest, Pixmap source, int x, int y,
			int w, int h, Pixmap.Blending blend) {
		if (!synchronizedDraw) {
			synchronized (lock) {
				dest.setBlending(blend);
				// The last tile is pulled back so it ends exactly at y+h, overlapping the one
				// before; with y 0, h 25 and a 10-pixel source, tiles land at 0, 10 and 15.
				if (w == 0) {
					for (int j = y; j < y + h; j += source.getHeight()) {
						if (j + source.getHeight() >= y + h) {
							dest.drawPixmap(source, x, y + h
									- source.getHeight());
							return;
						}
						dest.drawPixmap(source, x, j);
					}
					return;
				}
				// A negative w draws nothing because the loop condition fails at once, just as h
				// of 0 does in the vertical branch.
				for (int i = x; i < x + w; i += source.getWidth()) {
					if (i + source.getWidth() >= x + w) {
						dest.drawPixmap(source, x + w - source.getWidth(), y);
						return;
					}
					dest.drawPixmap(source, i, y);
				}
			}
		} else {
			if (w == 0) {
				for (int j = y; j < y + h; j += source.getHeight()) {
					if (j + source.getHeight() >= y + h) {
						dest.drawPixmap(source, x, y + h - source.getHeight());
						return;
					}
					dest.drawPixmap(source, x, j);
				}
				return;
			}
			for (int i = x; i < x + w; i += source.getWidth()) {
				if (i + source.getWidth() >= x + w) {
					dest.drawPixmap(source, x + w - source.getWidth(), y);
					return;
				}
				dest.drawPixmap(source, i, y);
			}
		}
	}

	/**
	 * Copies the whole source with its top-left corner at x,y.
	 */
	public static void drawWhole(Pixmap dest, Pixmap source, int x, int y,
			Pixmap.Blending blend) {
		if (!synchronizedDraw) {
			synchronized (lock) {
				dest.setBlending(blend);
				dest.drawPixmap(source, x, y, 0, 0, source.getWidth(),
						source.getHeight());
			}
		} else {
			dest.drawPixmap(source, x, y, 0, 0, source.getWidth(),
					source.getHeight());
		}
	}

	/**
	 * Pushes a new VietnameseKeyboard onto the screen host and keeps it in dialog, replacing any
	 * earlier reference.
	 */
	public static void setupInput(Button2 input) {
		PixmapUtils.dialog = new VietnameseKeyboard(GameApp.getInstance().getScreenHost(), input,
				false, false);
		GameApp.getInstance().getScreenHost().pushScreen(PixmapUtils.dialog);
	}

	/**
	 * Offers either the platform text dialog or the in-game keyboard for input.
	 */
	public static void showTextInput(final Button2 input, final String title,
			final String message, final boolean secure) {
		// Option 9 set to 1, or any secure field, uses the platform text dialog. Option 0 uses the
		// in-game VietnameseKeyboard, and any other value shows nothing.
		if (Platform.getInstance().getInt(9) == 1 || secure) {
			// The listener receives the typed text, merges tone marks and writes it into input.
			android.support.c.a.g.a(new VietnameseInputListener(input), message, title, "");
		} else if (Platform.getInstance().getInt(9) == 0) {
			// Unlike setupInput, the last constructor flag is true here.
			PixmapUtils.dialog = new VietnameseKeyboard(GameApp.getInstance().getScreenHost(), input,
					false, true);
			GameApp.getInstance().getScreenHost().pushScreen(PixmapUtils.dialog);
		}
	}

	public static void drawGlyph(CanvasRenderer g, int x, int y, int charIndex,
			int fontId, int anchor) {
		// Style is fixed at 20; use drawGlyphStyled to choose another.
		TileCache.drawClientItem(g, x, y, charIndex, fontId, anchor, 20);
	}

	public static void drawGlyphStyled(CanvasRenderer g, int x, int y,
			int charIndex, int fontId, int anchor, byte style) {
		TileCache.drawClientItem(g, x, y, charIndex, fontId, anchor, style);
	}

	/**
	 * Width and height are given in unscaled units and multiplied by the app scale before drawing.
	 */
	public static void drawScaledGlyph(CanvasRenderer g, int x, int y,
			int charIndex, int fontId, int width, int height) {
		TileCache.drawClientImage(g, x, y, charIndex, fontId, width
				* GameApp.getInstance().scale, height * GameApp.getInstance().scale,
				0, 0, 0, 0, 20);
	}

	public static void drawTexture(CanvasRenderer g, ImageBuffer texture,
			int srcX, int srcY, int srcW, int srcH, int destX, int destY,
			int destW, int destH, int align, int anchor) {
		PixmapUtils.drawTextureScaled(g, texture, srcX, 0, srcW, srcH, 0, 0,
				0, destY, destW, destH, align, 20);
	}

	/**
	 * Only the source width and height are multiplied by the app scale; the other values pass
	 * through unchanged.
	 */
	public static void drawTextureScaled(CanvasRenderer g, ImageBuffer texture,
			int srcX, int srcY, int srcW, int srcH, int destX, int destY,
			int destW, int destH, int align, int rotate, int scaleX, int scaleY) {
		g.drawTextureRotated(texture, srcX, srcY, srcW
				* GameApp.getInstance().scale, srcH * GameApp.getInstance().scale,
				destW, destH, align, rotate, scaleX, scaleY);
	}

	/**
	 * Treats destX,destY as the bottom-centre of the placed image, shifting left by half srcW and
	 * up by srcH.
	 */
	public static void drawCentered(ImageBuffer dest, ImageBuffer source,
			int srcX, int srcY, int srcW, int srcH, int destX, int destY,
			int destW, int destH, int align) {
		// Each destination size is increased by its remainder modulo the scale, so width 13 at
		// scale 4 becomes 14.
		PixmapUtils.drawClipped(dest.getPixmap(), source.getPixmap(), srcX, srcY,
				srcW, srcH, destX - srcW / 2, destY - srcH, destW + destW
						% GameApp.getInstance().scale, destH + destH
						% GameApp.getInstance().scale, Pixmap.Blending.SourceOver);
	}

	/**
	 * Writes one pixel with blending off, so the colour replaces the existing pixel including its
	 * alpha rather than being blended over it.
	 */
	public static void setPixel(ImageBuffer dest, int x, int y, int color) {
		if (!synchronizedDraw) {
			synchronized (lock) {
				dest.getPixmap().setBlending(Pixmap.Blending.None);
				dest.getPixmap().drawPixel(x, y, color);
			}
		} else {
			dest.getPixmap().drawPixel(x, y, color);
		}
	}

	/**
	 * Disposes every image that loadImage registered with host and empties the list.
	 */
	public static void releasePixmaps(ScreenHost host) {
		if (host != null) {
			try {
				for (int i = 0; i < host.pending.size(); ++i) {
					((ImageBuffer) host.pending.elementAt(i)).dispose();
				}
				// An exception while disposing skips this clear, leaving the list intact.
				host.pending.removeAllElements();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Hands every cached image to Canvas.release, then empties the table; an exception stops the
	 * loop and skips the clear.
	 */
	public static void releaseCache(Hashtable cache) {
		try {
			for (Iterator iterator = cache.keySet().iterator(); iterator
					.hasNext();) {
				Object key = iterator.next();
				// disposeCache differs only in disposing each value directly instead of going
				// through Canvas.release.
				Canvas.release((ImageBuffer) cache.get(key));
			}
			cache.clear();
		} catch (Exception ex) {
		}
	}

	/**
	 * Shifts the hue of every non-transparent pixel by value hundredths; the input is always
	 * disposed.
	 */
	public static ImageBuffer adjustHue(ImageBuffer img, int value) {
		ImageBuffer image = null;
		try {
			Pixmap source = img.getPixmap();
			image = ImageBuffer.create(img.getWidth(), img.getHeight());
			int rgb;
			Color color = new Color();
			float[] hsv = new float[3];
			for (int y = 0; y < image.getHeight(); ++y) {
				for (int x = 0; x < image.getWidth(); ++x) {
					Color.rgba8888ToColor(color, source.getPixel(x, y));
					if (color.a <= 0)
					{
						continue;
					}
					// getPixel returns RGBA8888, so the top byte is red, then green, then blue.
					rgb = source.getPixel(x, y);
					hsv = Util.rgbToHsv(rgb >>> 24 & 0xFF, rgb >>> 16 & 0xFF,
							rgb >>> 8 & 0xFF, hsv);
					// value * 2.55 / 255 equals value / 100, so value 50 adds 0.5 to the hue
					// component.
					rgb = Util.hsvToRgb((float) (hsv[0] + (double) value * 2.55
							/ 255.0), hsv[1], hsv[2]);
					// The result of hsvToRgb is read as red, green and blue in its low three
					// bytes; the source alpha is kept.
					color = new Color((rgb >>> 16 & 0xff) / 255f,
							(rgb >>> 8 & 0xff) / 255f, (rgb & 0xff) / 255f,
							color.a);
					PixmapUtils.setPixel(image, x, y, Color.rgba8888(color));
				}
			}
		} catch (Exception e) {
		} finally {
			img.dispose();
		}
		return image;
	}

	/**
	 * Returns a stretched copy or null on failure, and disposes the input either way.
	 */
	public static ImageBuffer scalePixmap(ImageBuffer img, int width,
			int height) {
		try {
			ImageBuffer image = ImageBuffer.create(width, height);
			// Blending None copies alpha exactly instead of compositing over the empty buffer.
			PixmapUtils.drawClipped(image.getPixmap(), img.getPixmap(), 0, 0,
					img.getWidth(), img.getHeight(), 0, 0, width, height,
					Pixmap.Blending.None);
			return image;
		} catch (Exception e) {
		} finally {
			img.dispose();
		}
		return null;
	}

	/**
	 * Disposes each cached image and empties the table; an exception stops the loop and skips the
	 * clear.
	 */
	public static void disposeCache(Hashtable cache) {
		try {
			for (Iterator iterator = cache.keySet().iterator(); iterator
					.hasNext();) {
				Object key = iterator.next();
				ImageBuffer value = (ImageBuffer) cache.get(key);
				value.dispose();
			}
			cache.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * Callers pass a path with a leading "/", which is removed before Util.getFileHandle resolves
	 * it.
	 */
	public static PacketReader openFile(String path) {
		path = path.substring(1);
		return new PacketReader(Util.getFileHandle(path).read());
	}

	/**
	 * Adds value hundredths to the saturation of every non-transparent pixel, as adjustHue does
	 * for hue; the input is always disposed.
	 */
	public static ImageBuffer adjustSaturation(ImageBuffer img, int value) {
		ImageBuffer image = null;
		try {
			Pixmap source = img.getPixmap();
			image = ImageBuffer.create(img.getWidth(), img.getHeight());
			int rgb;
			Color color = new Color();
			float[] hsv = new float[3];
			for (int y = 0; y < image.getHeight(); ++y) {
				for (int x = 0; x < image.getWidth(); ++x) {
					Color.rgba8888ToColor(color, source.getPixel(x, y));
					if (color.a <= 0)
					{
						continue;
					}
					rgb = source.getPixel(x, y);
					hsv = Util.rgbToHsv(rgb >>> 24 & 0xFF, rgb >>> 16 & 0xFF,
							rgb >>> 8 & 0xFF, hsv);
					rgb = Util.hsvToRgb(hsv[0], (float) (hsv[1] + (double) value
							* 2.55 / 255.0), hsv[2]);
					color = new Color((rgb >>> 16 & 0xff) / 255f,
							(rgb >>> 8 & 0xff) / 255f, (rgb & 0xff) / 255f,
							color.a);
					PixmapUtils.setPixel(image, x, y, Color.rgba8888(color));
				}
			}
		} catch (Exception e) {
		} finally {
			img.dispose();
		}
		return image;
	}

	/**
	 * Skips drawing when the width is 0; the height is not checked.
	 */
	public static void drawGlyphIfNonZero(CanvasRenderer g, int x, int y,
			int charIndex, int fontId, int width, int height) {
		if (width == 0) {
			return;
		}
		PixmapUtils.drawScaledGlyph(g, x, y, charIndex, fontId, width, height);
	}

	/**
	 * Adds value hundredths to the brightness component of every non-transparent pixel; the input
	 * is always disposed.
	 */
	public static ImageBuffer adjustBrightness(ImageBuffer img, int value) {
		ImageBuffer image = null;
		try {
			Pixmap source = img.getPixmap();
			image = ImageBuffer.create(img.getWidth(), img.getHeight());
			int rgb;
			Color color = new Color();
			float[] hsv = new float[3];
			for (int y = 0; y < image.getHeight(); ++y) {
				for (int x = 0; x < image.getWidth(); ++x) {
					Color.rgba8888ToColor(color, source.getPixel(x, y));
					if (color.a <= 0)
					{
						continue;
					}
					rgb = source.getPixel(x, y);
					hsv = Util.rgbToHsv(rgb >>> 24 & 0xFF, rgb >>> 16 & 0xFF,
							rgb >>> 8 & 0xFF, hsv);
					rgb = Util.hsvToRgb(hsv[0], hsv[1], (float) (hsv[2] + (double) value
							* 2.55 / 255.0));
					color = new Color((rgb >>> 16 & 0xff) / 255f,
							(rgb >>> 8 & 0xff) / 255f, (rgb & 0xff) / 255f,
							color.a);
					PixmapUtils.setPixel(image, x, y, Color.rgba8888(color));
				}
			}
		} catch (Exception e) {
		} finally {
			img.dispose();
		}
		return image;
	}

	/**
	 * Returns a cropped full-size copy in which each non-transparent pixel takes the given ARGB
	 * colour but keeps its own alpha; color -1 returns the copy untinted.
	 */
	private static ImageBuffer tintPixmap(final ImageBuffer img, int color) {
		ImageBuffer tmp = ImageBuffer.crop(img, 0, 0, img.getWidth(), img.getHeight());
		if (color == -1) {
			return tmp;
		}
		Color cl1 = new Color();
		Color cl2 = new Color();
		// The colour is read as ARGB, while the pixels are RGBA8888.
		Color.argb8888ToColor(cl1, color);
		for (int y = 0; y < tmp.getHeight(); ++y) {
			for (int x = 0; x < tmp.getWidth(); ++x) {
				Color.rgba8888ToColor(cl2, tmp.getPixmap().getPixel(x, y));
				if (cl2.a <= 0)
				{
					continue;
				}
				// Carrying the source alpha over keeps anti-aliased edges soft after tinting.
				cl1.a = cl2.a;
				PixmapUtils.setPixel(tmp, x, y, Color.rgba8888(cl1));
			}
		}
		return tmp;
	}
}
