/*
 * Wraps an RGBA8888 libGDX Pixmap and, once requested, a Texture built from it. The static
 * factories make a buffer by allocating, copying a region, decoding bytes or re-orienting pixels,
 * and each sets the cached width and height through updateSize. getTexture and uploadTexture build
 * the texture on first use. uploadTexture then frees the pixmap, so later pixel reads through
 * getPixmap see null. dispose and disposeAll both free the pixmap and differ in whether the
 * texture is queued on BaseScreen.texturesToDispose or released at once.
 */
package com.app.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.g.entity.Util;
import com.elrarel.keyboard.BaseScreen;
import com.elrarel.keyboard.PixmapUtils;

/**
 * Instances come only from the static factories, which fill pixmap before returning.
 */
public final class ImageBuffer {
    /**
     * Built lazily from pixmap; null until getTexture or uploadTexture runs.
     */
    private Texture texture;
    /**
     * Null after uploadTexture, dispose or disposeAll.
     */
    private Pixmap pixmap;
    /**
     * Cached from the pixmap by updateSize and left unchanged when the pixmap is later freed.
     */
    private int width;
    private int height;

    /**
     * Returns null, after reporting through Util.logError, if the pixmap cannot be allocated.
     */
    public static ImageBuffer create(int width, int height) {
        try {
            ImageBuffer buf = new ImageBuffer();
            buf.pixmap = new Pixmap(width, height, Format.RGBA8888);
            // width and height are only ever set here, so every factory must call this once the
            // pixmap exists.
            buf.updateSize();
            return buf;
        } catch (Exception e) {
            Util.logError();
            return null;
        }
    }

    public static ImageBuffer copyRegion(ImageBuffer src, int srcX, int srcY, int srcW, int srcH) {
        try {
            ImageBuffer buf = new ImageBuffer();
            buf.pixmap = new Pixmap(srcW, srcH, Format.RGBA8888);
            buf.updateSize();
            // Copies the srcW x srcH block starting at (srcX, srcY) of src to the new buffer's
            // origin.
            PixmapUtils.drawRect(buf.pixmap, src.pixmap, 0, 0, srcX, srcY, srcW, srcH, Blending.None);
            return buf;
        } catch (Exception e) {
            Util.logError();
            return null;
        }
    }

    /**
     * Same result as copyRegion, but a failure returns null without calling Util.logError.
     */
    public static ImageBuffer crop(ImageBuffer src, int srcX, int srcY, int srcW, int srcH) {
        try {
            ImageBuffer buf = new ImageBuffer();
            buf.pixmap = new Pixmap(srcW, srcH, Format.RGBA8888);
            // updateSize runs after the copy here, but a failure in either step still returns
            // null, so callers see the same result.
            PixmapUtils.drawRect(buf.pixmap, src.pixmap, 0, 0, srcX, srcY, srcW, srcH, Blending.None);
            buf.updateSize();
            return buf;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the srcW x srcH block at the top-left corner of src, flipped or
     * rotated by the given angle. srcX and srcY are not used. Returns null for
     * an unsupported angle.
     */
    public static ImageBuffer rotate(ImageBuffer src, int srcX, int srcY, int srcW, int srcH, int angle) {
        ImageBuffer buf = null;
        int xx;
        int yy;
        int i;
        int k;
        // Plain copy of the top-left block with no change of orientation.
        if (angle == 0) {
            buf = ImageBuffer.create(srcW, srcH);
            PixmapUtils.drawRect(buf.pixmap, src.pixmap, 0, 0, 0, 0, srcW, srcH, Blending.None);
        } else if (angle == -360) {
            buf = ImageBuffer.create(srcW, srcH);
            yy = 0;
            for (i = 0; i < srcH; i++) {
                xx = 0;
                for (k = srcW - 1; k >= 0; --k) {
                    PixmapUtils.setPixel(buf, xx, yy, src.pixmap.getPixel(k, i));
                    xx++;
                }
                yy++;
            }
        } else if (angle == -180) {
            buf = ImageBuffer.create(srcW, srcH);
            yy = 0;
            for (i = 0; i < srcH; i++) {
                xx = 0;
                for (k = 0; k < srcW; ++k) {
                    PixmapUtils.setPixel(buf, xx, yy, src.pixmap.getPixel(k, srcH - 1 - i));
                    xx++;
                }
                yy++;
            }
        } else if (angle == 180) {
            buf = ImageBuffer.create(srcW, srcH);
            yy = 0;
            for (i = 0; i < srcH; i++) {
                xx = 0;
                for (k = 0; k < srcW; ++k) {
                    PixmapUtils.setPixel(buf, xx, yy, src.pixmap.getPixel(srcW - 1 - k, srcH - 1 - i));
                    xx++;
                }
                yy++;
            }
        } else if (angle == 270) {
            buf = ImageBuffer.create(srcH, srcW);
            yy = 0;
            for (i = 0; i < srcW; i++) {
                xx = 0;
                for (k = 0; k < srcH; ++k) {
                    PixmapUtils.setPixel(buf, xx, yy, src.pixmap.getPixel(srcW - 1 - i, k));
                    xx++;
                }
                yy++;
            }
        } else if (angle == -270) {
            buf = ImageBuffer.create(srcH, srcW);
            yy = 0;
            for (i = 0; i < srcW; i++) {
                xx = 0;
                for (k = 0; k < srcH; ++k) {
                    PixmapUtils.setPixel(buf, xx, yy, src.pixmap.getPixel(srcW - 1 - i, srcH - 1 - k));
                    xx++;
                }
                yy++;
            }
        } else if (angle == 90) {
            buf = ImageBuffer.create(srcH, srcW);
            yy = 0;
            for (i = 0; i < srcW; i++) {
                xx = 0;
                for (k = 0; k < srcH; ++k) {
                    PixmapUtils.setPixel(buf, xx, yy, src.pixmap.getPixel(i, srcH - 1 - k));
                    xx++;
                }
                yy++;
            }
        } else if (angle == -270) {
            buf = ImageBuffer.create(srcH, srcW);
            yy = 0;
            for (i = 0; i < srcW; i++) {
                xx = 0;
                for (k = 0; k < srcH; ++k) {
                    PixmapUtils.setPixel(buf, xx, yy, src.pixmap.getPixel(i, srcH - 1 - k));
                    xx++;
                }
                yy++;
            }
        } else if (angle == -90) {
            buf = ImageBuffer.create(srcH, srcW);
            yy = 0;
            for (i = 0; i < srcW; i++) {
                xx = 0;
                for (k = 0; k < srcH; ++k) {
                    PixmapUtils.setPixel(buf, xx, yy, src.pixmap.getPixel(i, k));
                    xx++;
                }
                yy++;
            }
        }
        return buf;
    }

    /**
     * Decodes an encoded image file from the whole array. Returns null after Util.logError when
     * decoding fails.
     */
    public static ImageBuffer fromBytes(final byte[] buff) {
        try {
            ImageBuffer buffer = new ImageBuffer();
            // Decodes the whole array as an encoded image file; the decoded size, not any caller
            // value, sets width and height.
            buffer.pixmap = new Pixmap(buff, 0, buff.length);
            buffer.updateSize();
            return buffer;
        } catch (Exception e) {
            Util.logError();
            return null;
        }
    }

    private void updateSize() {
        width = pixmap.getWidth();
        height = pixmap.getHeight();
    }

    /**
     * Frees the pixmap now; the texture is queued for later disposal.
     */
    public final void dispose() {
        // Exceptions are swallowed without logging, unlike disposeAll.
        try {
            if (pixmap != null) {
                pixmap.dispose();
                pixmap = null;
            }
            if (texture != null) {
                BaseScreen.texturesToDispose.addElement(texture);
                texture = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the cached texture once built, so later edits to the pixmap do not reach it through
     * this method.
     */
    public final Texture getTexture() {
        try {
            if (texture == null) {
                texture = new Texture(pixmap);
            }
            return texture;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Releases the texture immediately instead of queueing it, and reports failures through
     * Util.logError.
     */
    public final void disposeAll() {
        try {
            if (pixmap != null) {
                pixmap.dispose();
                pixmap = null;
            }
            if (texture != null) {
                texture.dispose();
                texture = null;
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * Frees the pixmap even when a texture already existed; afterwards getTexture still returns
     * the texture while getPixmap returns null.
     */
    public final void uploadTexture() {
        try {
            if (pixmap != null) {
                if (texture == null) {
                    texture = new Texture(pixmap);
                }
                pixmap.dispose();
                pixmap = null;
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * Null once uploadTexture, dispose or disposeAll has run.
     */
    public final Pixmap getPixmap() {
        return pixmap;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

}
