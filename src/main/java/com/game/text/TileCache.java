package com.game.text;

import com.app.GameApp;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.g.entity.Platform;
import com.g.entity.Util;
import com.g.screen.Entity;
import com.elrarel.keyboard.PixmapUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Static caches for sheet images and the frames cut from them, keyed by Short id. Each kind
 * (client, tree, char) has one table of whole sheets keyed by sheet id and one table of cut frames
 * keyed by item id.
 */
public final class TileCache
{
	// trạng thái nhấp nháy của hiệu ứng 713
	private static boolean wobbleDown;
	/**
	 * Moves in steps of 4 between 0 and 40, so the bounds checks in drawEffect hit exactly 0 and
	 * 40.
	 */
	private static int wobbleOffset;
	/**
	 * A 1x1 placeholder. It marks an id that was requested or has no image, and the draw methods
	 * skip any image no larger than 1x1.
	 */
	public static com.app.graphics.ImageBuffer emptyImage = com.app.graphics.ImageBuffer.create(1, 1); // không có
	private static Hashtable clientSourceCache = new Hashtable(); // key=sheetId, value=full sheet Image
	private static Hashtable treeSourceCache = new Hashtable(); // key=sheetId, value=full sheet Image
	private static Hashtable charSourceCache = new Hashtable(); // key=sheetId, value=full sheet Image
	public static Hashtable clientImages = new Hashtable(); // key=clientId, value=object cropped ảnh đã cắt
	public static Hashtable treeImages = new Hashtable(); // key=treeId, value=tree cropped ảnh đã cắt
	public static Hashtable charImages = new Hashtable(); // key=charId, value=char cropped ảnh đã cắt
	// id sheet nhân vật chờ giải phóng
	public static Vector pendingKeys = new Vector();
	/**
	 * Width in scale units; a null image gives 0.
	 */
	public static int tileWidth(com.app.graphics.ImageBuffer imageBuffer)
	{
		if (imageBuffer == null) return 0;
		return imageBuffer.getWidth() / GameApp.getInstance().scale;
	}
	public static com.app.graphics.ImageBuffer getTreeImage(int treeId, int width, int height)
	{
		try
		{
			com.app.graphics.ImageBuffer buffer = TileCache.loadImage(treeId, "tree", treeImages, treeSourceCache, GameApp.getInstance().treeData);
			if (buffer != null)
			{
				// Any exception while loading or scaling makes this method return null.
				buffer = PixmapUtils.scalePixmap(buffer, width, height);
			}
			return buffer;
		}
		catch (Exception ex)
		{
		}
		return null;
	}
	
	/** Phương thức tải ảnh client item, object, char ... cắt đúng khung ảnh theo objData hoặc charData
	 * @param sourceCache key = sheetId
	 * @param targetCache key = cacheKey, value = cropped image
	 * @param metaMap hashmap of objData, charData
	 * */
	private static com.app.graphics.ImageBuffer loadImage(int id, String imageType, 
			Hashtable targetCache, Hashtable sourceCache, Hashtable metaMap)
	{
		// Ids of 0 or below never load. This method does not store its result; cacheImage puts it
		// in the target table.
		if (id <= 0) return null; // không có id tương ứng, không có dữ liệu tương ứng, ko tải
		// Keys are Shorts, so ids beyond the short range wrap, e.g. 70000 becomes 4464.
		Short targetKey = new Short((short)id);
		// lấy ra đã cắt ảnh cho nội dung chứa trong đối tượng id, ví dụ CharId, TreeId, ClientId
		Object oTarget = targetCache.get(targetKey);
		// nếu giá trị ảnh đã cắt cache tồn tại, thì
		if (oTarget != null && !oTarget.equals(emptyImage))
		{
			// tạo đối tượng target lưu giá trị đã cắt ảnh
			com.app.graphics.ImageBuffer target = (com.app.graphics.ImageBuffer) oTarget;
			// trả về sau cắt bằng kích thước chiều rộng và cao của đối tượng
			return com.app.graphics.ImageBuffer.crop(target, 0, 0, target.getWidth(), target.getHeight());
		}
		// nếu thông tin lớp đối tượng cần tải, tồn tại, thì
		if (metaMap != null)
		{
			// lấy ra thông tin khung của đối tượng cần tải theo key id
			Object oMeta = metaMap.get(targetKey);
			// nếu thông tin khung tồn tại, thì
			if (oMeta != null)
			{
				// lấy sheet nguồn chứa đối tượng theo id sheet
				com.app.graphics.ImageBuffer image = loadSprite(imageType, sourceCache, (com.g.entity.SpriteInfo)oMeta);

				// nếu loại id ảnh cần tải là pic của nhân vật, thì
				if (imageType.equals("char"))
				{
					// The char sheet scale depends on flagQ and setting 2. flagQ values outside
					// 1..6 are used as the ratio directly. Example: flagQ 3 gives 3 when setting 2
					// is 2, otherwise 2.
					int ratio = GameApp.getInstance().baseScale;
					switch (GameApp.getInstance().baseScale)
					{
						case 1: ratio = 1; break;
						case 2: ratio = (Platform.getInstance().getInt(2) == 1)? 2: 1; break;
						case 3: ratio = (Platform.getInstance().getInt(2) == 2)? 3: 2; break;
						case 4:
						case 5:
						case 6: ratio = (Platform.getInstance().getInt(2) == 2)? 4: 3; 
							break;
					}
					// With scale 4 and ratio 3, charScale is about 1.33.
					GameApp.getInstance().charScale = (float) GameApp.getInstance().scale / ratio;
					// Frame coordinates are multiplied by the ratio and cast to short, so products
					// above 32767 wrap.
					image = com.app.graphics.ImageBuffer.crop(image, 
							(short)(((com.g.entity.SpriteInfo)oMeta).x * ratio), 
							(short)(((com.g.entity.SpriteInfo)oMeta).y * ratio), 
							(short)(((com.g.entity.SpriteInfo)oMeta).width * ratio), 
							(short)(((com.g.entity.SpriteInfo)oMeta).height * ratio));
				}
				else
				{
					// cắt khung sprite từ sheet theo toạ độ x, y, chiều rộng, chiều cao
					image = com.app.graphics.ImageBuffer.crop(image, 
							(short)(((com.g.entity.SpriteInfo)oMeta).x * GameApp.getInstance().scale), 
							(short)(((com.g.entity.SpriteInfo)oMeta).y * GameApp.getInstance().scale), 
							(short)(((com.g.entity.SpriteInfo)oMeta).width * GameApp.getInstance().scale), 
							(short)(((com.g.entity.SpriteInfo)oMeta).height * GameApp.getInstance().scale));
				}
				return image;
			}
		}
		// kết quả trả về trường hợp không xử lý gì cả ảnh được trả về là null
		return null;
	}

	// lấy sheet nguồn theo id sheet, tải và lưu cache nếu chưa có
	private static com.app.graphics.ImageBuffer loadSprite(String type_, Hashtable cache, com.g.entity.SpriteInfo spInfo)
	{
		// A sheet is loaded once as "<type>_<sheetId>" and kept. A failed load is not cached, so
		// it is retried on the next call.
		com.app.graphics.ImageBuffer image_ = null;
		Short id_ = new Short(spInfo.sheetId);
		Object obj = cache.get(id_);
		
		if (obj == null)
		{
			image_ = Canvas.loadImage(type_ + "_" + spInfo.sheetId);
			if (image_ != null)
			{
				cache.put(id_, image_);
				return image_;
			}
		}
		else
		{
			image_ = (com.app.graphics.ImageBuffer)obj;
			return image_;
		}
		return null;
	}
	public static short toClientKey(int treeId)
	{
		// Maps an id into a separate key range, e.g. 496 becomes 5496, so scaled copies do not
		// overwrite the originals.
		return (short)(treeId + 5000);
	}
	/**
	 * Releases only the client tables.
	 */
	public static void clearCaches()
	{
		PixmapUtils.releaseCache(clientSourceCache);
		PixmapUtils.releaseCache(clientImages);
	}
	/**
	 * Body is the command byte from newPacketF followed by charId as a short.
	 */
	public static void sendCommand(int charId, byte packetType) throws IOException
	{
		Packet packet = Packet.newPacketF(packetType);
		packet.writeShort(charId);
		packet.send();
	}
	/**
	 * A saved icon is used first. Otherwise the whole sheet holding this char is released, which
	 * writes icons for every char on it, and the load is tried again. If that also fails, the icon
	 * is requested from the server with command 2. Send errors are ignored.
	 */
	public static void loadCharIcon(short charId)
	{
		com.app.graphics.ImageBuffer image_ = Canvas.loadImage("char_icon_" + charId);
		if (image_ == null)
		{
			com.g.entity.SpriteInfo spriteInfo_ = (com.g.entity.SpriteInfo)GameApp.getInstance().gridX.get(charId);
			if (spriteInfo_ != null)
			{
				// giải phóng sheet của nhân vật
				TileCache.releaseChar(spriteInfo_.sheetId);
				// tải về char_iconCharId
				if ((image_ = Canvas.loadImage("char_icon_" + charId)) != null)
				{
					charImages.put(charId, image_);
					return;
				}
			}
			try
			{
				// gửi yêu cầu theo charId
				sendCommand(charId, (byte)2);
			}
			catch (Exception ex)
			{
			}
		}
		else
		{
			charImages.put(charId, image_);
		}
	}
	public static short[] drawEffect(com.app.graphics.CanvasRenderer canvas, int effectId, int x, int y, int w, int h)
	{
		switch (effectId)
		{
			case 713:
			{
				// Every 7th tick the offset steps 4 toward 40, then back to 0.
				if (GameApp.getInstance().frameCount % 7 == 0)
				{
					if (!wobbleDown)
					{
						wobbleOffset += 4;
					}
					else
					{
						wobbleOffset -= 4;
					}
					if (wobbleOffset == 0)
					{
						wobbleDown = false;
					}
					else if (wobbleOffset == 40)
					{
						wobbleDown = true;
					}
				}
				// Alpha stays between 100 and 80 as the offset runs from 0 to 40.
				canvas.setAlpha(100 - wobbleOffset / 2);
				PixmapUtils.drawGlyphStyled(canvas, effectId, x, y + 4, w + 4, 100 - wobbleOffset, (byte)3);
				canvas.resetAlpha();
				return new short[]{0, 0};
			}
		} 
		// Special ids have no image. A keyed rectangle is drawn instead and reported as 20x20.
		if (isSpecialId(effectId))
		{
			canvas.fillRectForKey(effectId, y, w, 20 * GameApp.getInstance().scale, 20 * GameApp.getInstance().scale);
			return new short[]{20, 20};
		}
		return TileCache.drawByKind(canvas, effectId, x, y, w, 0, 0, h, "client", clientImages, GameApp.getInstance().spriteInfos);
	}
	
	/** Vẽ cây thông qua ảnh tải về được, neo giữa cạnh dưới tại x, y
	 * */
	public static short[] drawTree(com.app.graphics.CanvasRenderer canvas, int treeId, int angle, int x, int y, int w, int h)
	{
		// Anchored at the bottom centre (x - w/2, y - h). Returns {0, 0} when no tree image is
		// cached.
		try
		{
			// khoá theo treeId
			Object obj = new Short((short)treeId);
			// lấy ra treeImage tương ứng treeId
			com.app.graphics.ImageBuffer image_ = (com.app.graphics.ImageBuffer)treeImages.get(obj);
			
			if (image_ != null)
			{
				// vẽ cây dựa theo chiều rộng và cao của treeImage
				canvas.drawTextureRotated(image_, 0, 0, 
						image_.getWidth(), image_.getHeight(), 
						angle, x - w / 2, y - h, 
						w * GameApp.getInstance().scale, h * GameApp.getInstance().scale, 20);
			}

			return new short[] { (short)image_.getWidth(), (short)image_.getHeight()};
		}
		catch (Exception ex)
		{
		}
		return new short[] {0, 0};
	}

	public static short[] drawChar(com.app.graphics.CanvasRenderer canvas, int charId, int angle, int x, int y, int w, int h, int layer)
	{
		return TileCache.drawByKind(canvas, charId, angle, x, y, 51, h, 33, "char", charImages, GameApp.getInstance().gridX);
	}
	public static short[] drawClientImage(com.app.graphics.CanvasRenderer canvas, int clientId, int angle, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight, int layer)
	{
		// Special ids are drawn as a keyed rectangle and reported as 20x20.
		if (isSpecialId(clientId))
		{
			canvas.fillRectForKey(clientId, x, y, width, height);
			return new short[] { 20, 20};
		}
		Hashtable hashtable = clientImages;
		Hashtable dstTable = GameApp.getInstance().spriteInfos;
		return TileCache.drawImageFrom(canvas, clientId, angle, x, y, width, height, srcX, srcY, srcWidth, srcHeight, layer, hashtable);
	}
	// vẽ một vùng của ảnh client lên khung đích
	private static short[] drawImageFrom(com.app.graphics.CanvasRenderer canvas, int clientId, int angle, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight, int layer,
			Hashtable hashtable)
	{
		// A source size of 0 means the whole image in scale units, except for ids 101 and 102,
		// which pass 0 through. Returns the image size in pixels, or {0, 0}.
		try
		{
			Object object = hashtable.get(new Short((short)clientId));
			if (object != null)
			{
				com.app.graphics.ImageBuffer image_ = (com.app.graphics.ImageBuffer)object;
				if (clientId != 101 && clientId != 102)
				{
					// Example: a 128px image at scale 2 gives srcWidth 64.
					if (srcWidth == 0) srcWidth = image_.getWidth() / GameApp.getInstance().scale;
					if (srcHeight == 0) srcHeight = image_.getHeight() / GameApp.getInstance().scale;
				}
				PixmapUtils.drawTextureScaled(canvas, image_, srcX, srcY, srcWidth, srcHeight, 0, 0, angle, x, y, width, height, layer);
				return new short[] { (short)image_.getWidth(), (short)image_.getHeight()};
			}
		}
		catch (Exception exception)
		{
			// empty catch block
		}
		return new short[] { 0, 0};
	}
	// vẽ ảnh đã cắt theo loại tree, char hoặc client
	private static short[] drawByKind(com.app.graphics.CanvasRenderer canvas, int itemId, int dstX, int dstY, int angle, int width, int height, int layer,
			String kind, Hashtable targetCache, Hashtable srcCache)
	{
		// Returns the drawn image size in pixels. It returns {0, 0} when nothing was drawn,
		// including while the placeholder is still in place.
		try
		{
			Short id_ = new Short((short)itemId);
			com.app.graphics.ImageBuffer image = (com.app.graphics.ImageBuffer)targetCache.get(id_);
			// ảnh nhân vật chưa có: giữ chỗ bằng ảnh rỗng và đưa vào hàng chờ tải
			if (image == null && kind.equals("char"))
			{
				image = TileCache.emptyImage;
				// Storing the placeholder means the next frame finds an entry, so the id is queued
				// only once.
				targetCache.put(id_, image);
				Entity.pendingIds.add(id_);
				Entity.wakeRenderThread();
			}
			if (canvas != null && image != null && (image.getWidth() > 1 || image.getHeight() > 1))
			{
				switch (kind)
				{
					case "tree":
					{
						canvas.drawTextureSized(image, 0, 0, image.getWidth(), image.getHeight(), dstX, dstY, angle, 20);
						break;
					}
					case "char":
					{
						com.g.entity.SpriteInfo spriteInfo;
						int factor;
						spriteInfo = (com.g.entity.SpriteInfo)srcCache.get(id_);
						if (spriteInfo == null)
						{
							// Falls back to gridY when srcCache has no frame data.
							spriteInfo = (com.g.entity.SpriteInfo)GameApp.getInstance().gridY.get(id_);
						}
						factor = spriteInfo.width * GameApp.getInstance().scale;	
						int factorY = (spriteInfo.height * GameApp.getInstance().scale);
						// khung nhỏ hơn sprite: chỉ vẽ phần dưới của ảnh
						if (width > 0 || height > 0)
						{
							if (width > spriteInfo.width || height > spriteInfo.height)
							{
								canvas.drawTextureRotated(image, 0, 0, image.getWidth(), image.getHeight(), dstX, dstY, angle, factor, factorY, layer);
							}
							else
							{
								factor = width * GameApp.getInstance().scale;
								factorY = height * GameApp.getInstance().scale;
								// Example: for a sprite 40 high drawn with height 10, the source
								// starts at row 30.
								canvas.drawTextureRotated(image, 0, spriteInfo.height - height, image.getWidth(), factorY, dstX, dstY, angle, factor, factorY, layer);
							}
						} 
						else
						{
							canvas.drawTextureRotated(image, 0, 0, image.getWidth(), image.getHeight(), dstX, dstY, angle, factor, factorY, layer);
						} 
						break;
					}
					case "client":
					{
						// Client frames are drawn unscaled; the flag must be switched back after
						// the draw.
						canvas.setUnscaled(true);
						canvas.drawTextureSized(image, 0, 0, image.getWidth(), image.getHeight(), dstX, dstY, angle, layer);
						canvas.setUnscaled(false);
						break;
					}
				}
				return new short[] { (short)image.getWidth(), (short)image.getHeight()};
			} 
		}
		catch (Exception exception)
		{
			// empty catch block
		}
		return new short[] { 0, 0};
	}
	/**
	 * scaleX is a percentage applied to both axes, and scaleY goes to the last draw argument.
	 * Example: a 64px image at scaleX 50 is drawn 32px wide.
	 */
	private static short[] drawScaledImage(com.app.graphics.CanvasRenderer canvas, int itemId, int dstX, int dstY, int angle, int scaleX, int scaleY, Hashtable hashtable)
	{
		try
		{
			Object object = hashtable.get(new Short((short)itemId));
			if (object != null)
			{
				com.app.graphics.ImageBuffer image_ = (com.app.graphics.ImageBuffer)object;
				canvas.setDirect(true);
				PixmapUtils.drawTextureScaled(canvas, image_, 0, 0, image_.getWidth() / GameApp.getInstance().scale, image_.getHeight() / GameApp.getInstance().scale, 0, 0, dstX, dstY, angle, image_.getWidth() * scaleX / 100, image_.getHeight() * scaleX / 100, scaleY);
				canvas.setDirect(false);
				return new short[] {(short) image_.getWidth(), (short) image_.getHeight()};
			}
		}
		catch (Exception exception)
		{
			// empty catch block
		}
		return new short[] {0, 0};
	}
	/**
	 * Works like drawByKind, but char frames are drawn flipped, and alpha is passed as the last
	 * draw argument for char and client images.
	 */
	private static short[] drawKindImage(com.app.graphics.CanvasRenderer canvas, int itemId, int dstX, int dstY, int angle, int alpha, String kind, Hashtable targetCache, Hashtable srcCache)
	{
		try
		{
			com.app.graphics.ImageBuffer image_;
			com.g.entity.SpriteInfo spriteInfo;
			Short id_;
			id_ = new Short((short)itemId);
			image_ = (com.app.graphics.ImageBuffer)targetCache.get(id_);
			
			if (kind.equals("char") && image_ == null)
			{
				image_ = TileCache.emptyImage;
				targetCache.put(id_, image_);
				Entity.pendingIds.add(id_);
				Entity.wakeRenderThread();
			}

			if (canvas != null)
			{
				if (image_ != null && (image_.getWidth() > 1 || image_.getHeight() > 1))
				{
					if (kind.equals("tree"))
					{
						canvas.drawTextureSized(image_, 0, 0, image_.getWidth(), image_.getHeight(), dstX, dstY, angle, 20);
					}
					else if (kind.equals("char"))
					{
						spriteInfo = (com.g.entity.SpriteInfo)srcCache.get(id_);
						int n9 = spriteInfo.width * GameApp.getInstance().scale;
						int n10 = spriteInfo.height * GameApp.getInstance().scale;
						canvas.drawTextureFlipped(image_, 0, 0, image_.getWidth(), image_.getHeight(), dstX, dstY, angle, n9, n10, alpha);
					} 
					else
					{
						canvas.setUnscaled(true);
						canvas.drawTextureSized(image_, 0, 0, image_.getWidth(), image_.getHeight(), dstX, dstY, angle, alpha);
						canvas.setUnscaled(false);
					} 
					return new short[] { (short)image_.getWidth(), (short)image_.getHeight()};
				}
			} 
		}
		catch (Exception ex)
		{
		}
		return new short[] {0, 0};
	}
	public static int tileHeight(com.app.graphics.ImageBuffer imageBuffer)
	{
		if (imageBuffer == null) return 0;
		return imageBuffer.getHeight() / GameApp.getInstance().scale;
	}
	public static com.app.graphics.ImageBuffer getClientImage(int clientId)
	{
		// The cast to short autoboxes to Short so the key matches the stored ones.
		return (com.app.graphics.ImageBuffer)TileCache.clientImages.get((short)clientId);
	}
	/**
	 * Releases only the char tables.
	 */
	public static void clearTreeAndChar()
	{
		PixmapUtils.releaseCache(charSourceCache);
		PixmapUtils.releaseCache(charImages);
	}
	/**
	 * On a miss nothing is stored, so the next call tries the load again.
	 */
	public static void loadClientIcon(short clientId)
	{
		com.app.graphics.ImageBuffer image_ = Canvas.loadImage("client_icon_" + clientId);
		if (image_ != null)
		{
			clientImages.put(clientId, image_);
		}
	}
	public static short[] drawCharIcon(com.app.graphics.CanvasRenderer canvas, int charId, int dstX, int dstY, int angle, int scaleX)
	{
		return TileCache.drawByKind(canvas, charId, dstX, dstY, angle, 0, 0, scaleX, "char", charImages, GameApp.getInstance().gridX);
	}
	public static short[] drawClientItem(com.app.graphics.CanvasRenderer canvas, int itemId, int dstX, int dstY, int angle, int scaleX, int scaleY)
	{
		Hashtable src = TileCache.clientImages;
		Hashtable dst = GameApp.getInstance().spriteInfos;
		return TileCache.drawScaledImage(canvas, itemId, dstX, dstY, angle, scaleX, scaleY, src);
	}
	public static void clearTreeCaches()
	{
		PixmapUtils.releaseCache(treeSourceCache);
		PixmapUtils.releaseCache(treeImages);
	}
	/**
	 * Two edge pieces 4 wide, the second at angle -360, with the middle covering the rest.
	 * Example: length 100 gives a middle of 92 starting at x + 4.
	 */
	public static void drawBar(com.app.graphics.CanvasRenderer canvas, int edgeEffectId, int midEffectId, int x, int y, int length, int style)
	{
		TileCache.drawEffect(canvas, edgeEffectId, 0, x, y, 20); // this one is the border
		TileCache.drawEffect(canvas, edgeEffectId, -360, x + length - 4, y, 20);
		PixmapUtils.drawScaledGlyph(canvas, midEffectId, 0, x + 4, y, length - 8, style); // this one is the middle part
	}
	
	/** Kiểm tra id item truyền vào có thuộc loại đặc biệt không
	 * <p id="desc">Return if this item id belongs to special group</p>
	 * */
	private static boolean isSpecialId(int itemId)
	{
		// Special ids are 3, 4, 24, 80 and -1999 through -2.
		return itemId == 3 || itemId == 4 || itemId == 24 || itemId == 80 || (itemId <= -2 && itemId > -2000);
	}
	
	// draw small character linked to NPC, item ...
	public static short[] drawCharSmall(com.app.graphics.CanvasRenderer canvas, int charId, int dstX, int dstY, int angle, int scaleX)
	{
		// Always drawn with alpha 3.
		Hashtable src = TileCache.charImages;
		Hashtable dst = GameApp.getInstance().gridX;
		return TileCache.drawKindImage(canvas, charId, dstX, dstY, angle, 3, "char", src, dst);
	}
	/**
	 * The client frames are cut again while their sheets are still loaded, and only then are the
	 * sheets disposed. Ids 496 to 503 are stored again at 76% under 5496 to 5503. Entries with
	 * sheetId 1 or below are saved as icons. An exception at any step silently skips the steps
	 * after it.
	 */
	public static void reloadCaches()
	{
		try
		{
			PixmapUtils.disposeCache(clientImages);
			Iterator iter = GameApp.getInstance().spriteInfos.keySet().iterator();
			while (iter.hasNext())
			{
				final short key = (Short)iter.next();
				// cắt lại ảnh client theo id
				cacheImage(key, key, 0, (byte)-1, (byte)0);
			}
			PixmapUtils.disposeCache(clientSourceCache);
			for (int i = 0; i < 8; i++)
			{
				final short key = (short)(496 + i);
				cacheImage(key, TileCache.toClientKey(key), 76, (byte)5, (byte)0);
			}
			Iterator iterator = GameApp.getInstance().spriteInfos.keySet().iterator();
			while (iterator.hasNext())
			{
				Short key = (Short)iterator.next();
				if (((com.g.entity.SpriteInfo)GameApp.getInstance().spriteInfos.get(key)).sheetId <= 1)
				{
					com.app.graphics.ImageBuffer imageBuffer = (com.app.graphics.ImageBuffer)clientImages.get(key);
					if (imageBuffer != TileCache.emptyImage) Util.saveImage("client_icon_" + key, imageBuffer);
				}
			}
			TileCache.drawMiniMap();
		}
		catch (Exception exception)
		{
			// empty catch block
		}
	}
	/**
	 * Draws each entry's icon, centred at x*scale and y*scale, onto mapmini_0 and saves the result
	 * as "mapmini". iconType indexes the two images, so it must be 0 or 1. Entries whose mapIndex
	 * is outside the active array are skipped.
	 */
	private static void drawMiniMap()
	{
		try
		{
			com.app.graphics.ImageBuffer imageBuffer = Canvas.loadImage("mapmini_0");
			com.app.graphics.ImageBuffer[] miniMaps = new com.app.graphics.ImageBuffer[]{imageBuffer, Canvas.loadImage("mapmini_1")};
			for (int i = 0; i < GameApp.getInstance().mails.length; ++i)
			{
				if (GameApp.getInstance().mails[i].mapId >= 0 && GameApp.getInstance().mails[i].mapId < GameApp.getInstance().maps.length)
				{
					PixmapUtils.drawWhole(miniMaps[0].getPixmap(), miniMaps[GameApp.getInstance().mails[i].iconType].getPixmap(), GameApp.getInstance().mails[i].x * GameApp.getInstance().scale - miniMaps[GameApp.getInstance().mails[i].iconType].getWidth() / 2, GameApp.getInstance().mails[i].y * GameApp.getInstance().scale - miniMaps[GameApp.getInstance().mails[i].iconType].getHeight() / 2, Blending.SourceOver);
				}
			}
			Util.saveImage("mapmini", miniMaps[0]);
			for (int i = 0; i < miniMaps.length; ++i)
			{
				miniMaps[i].dispose();
			}
		}
		catch (Exception exception)
		{
			// empty catch block
		}
	}
	
	/** Phương thức ảnh đệm client
	 * @param imageId id đối tượng cần tải
	 * @param aImageId khoá lưu ảnh đã xử lý
	 * @param effect tham số của hiệu ứng
	 * @param effectType loại hiệu ứng áp lên ảnh
	 * @param kind 0 client, 1 tree, 2 char
	 * */
	private static void cacheImage(int imageId, int aImageId, int effect, byte effectType, byte kind)
	{
		// nếu không có dữ liệu đối tượng itemId cần vẽ thì dừng
		if (imageId < 0) return;
		// kind must be 0, 1 or 2; any other value leaves the tables null, and the error is only
		// logged. Id 0 passes this check but gets no image, so it is stored as the placeholder.
		com.app.graphics.ImageBuffer image_;
		Hashtable seeSrc = null;
		try
		{
			Hashtable targetCache = null;
			Hashtable srcCache =  null;
			Hashtable metaMap =  null;
			String imageType =  null;
			switch (kind)
			{
				case 0:
				{
					targetCache = clientImages;
					srcCache = clientSourceCache;
					// metaMap chứa thông tin khung (id sheet, x, y, chiều rộng, cao) theo id
					metaMap = GameApp.getInstance().spriteInfos;
					
					imageType = "client";
					
					// id đặc biệt không có ảnh
					if (isSpecialId(imageId)) return;
					break;
				}
				case 1:
				{
					targetCache = treeImages;
					srcCache = treeSourceCache;
					metaMap = GameApp.getInstance().treeData;
					
					imageType = "tree";
					break;
				}
				case 2:
				{
					targetCache = charImages;
					srcCache = charSourceCache;
					metaMap = GameApp.getInstance().gridX;
					
					imageType = "char";
					break;
				}
			}
			Short id_ = new Short((short)aImageId);
			Object objTarget_ = targetCache.get(id_);
			// nếu giá trị ảnh đã cắt cache tồn tại, thì
			if (objTarget_ != null && !objTarget_.equals(TileCache.emptyImage)) return;
			
			image_ = TileCache.loadImage(imageId, imageType, targetCache, srcCache, metaMap);
			if (image_ != null)
			{
				// chỉ có một pixel thì đánh dấu là ảnh rỗng
				if (image_.getWidth() == 1 && image_.getHeight() == 1)
				{
					targetCache.put(new Short((short)imageId), TileCache.emptyImage);
					return;
				}
				// Effect types other than 1 to 5 and 7, such as -1, leave the image unchanged.
				switch (effectType)
				{
					case 1:
					{
						image_ = PixmapUtils.adjustRgb(image_, effect);
						break;
					}
					case 2:
					{
						image_ = PixmapUtils.adjustSaturation(image_, effect);
						break;
					}
					case 3:
					{
						// đổi màu sắc
						image_ = PixmapUtils.adjustHue(image_, effect);
						break;
					}
					case 4:
					{
						image_ = PixmapUtils.adjustBrightness(image_, effect);
						break;
					}
					// Example: a 200px image with effect 76 becomes 152px.
					case 5:
					{
						// thu phóng theo phần trăm
						image_ = PixmapUtils.scalePixmap(image_, image_.getWidth() * effect / 100, image_.getHeight() * effect / 100);
						break;
					}
					// Example: scale 2 and effect 10 give a 20x20 image.
					case 7:
					{
						// thu phóng theo số ô
						image_ = PixmapUtils.scalePixmap(image_, GameApp.getInstance().scale * effect, effect * GameApp.getInstance().scale);
						break;
					}
					
				}
				targetCache.put(id_, image_);
				return;
			}
			targetCache.put(new Short((short)imageId), TileCache.emptyImage);
		}
		catch (Exception exception)
		{
			Util.logError();
		}
	}
	
	/**
	 * charId is compared with each sprite's sheetId. Every char on that sheet is cut, saved as an
	 * icon (or requested from the server if saving fails), and removed from charImages. After that
	 * the sheet itself is disposed and removed.
	 */
	private static void releaseChar(int charId)
	{
		com.g.entity.SpriteInfo spriteInfo = null;
		Iterator iterator;
		try
		{
			iterator = GameApp.getInstance().gridX.keySet().iterator();
		}
		catch (Exception exception)
		{
			return;
		}
		try
		{
			while (iterator.hasNext())
			{
				Object key = iterator.next();
				short oId;
				com.g.entity.SpriteInfo aux_;
				try
				{
					oId = (Short)key;
					aux_ = (com.g.entity.SpriteInfo)GameApp.getInstance().gridX.get(key);
					// Keys or values of the wrong type are skipped.
					if (aux_.sheetId != charId) continue;
				}
				catch (Exception exception)
				{
					continue;
				}
				// lỗi của một nhân vật không dừng việc giải phóng các nhân vật còn lại
				try
				{
					TileCache.cacheImage(oId, oId, 0, (byte)-1, (byte)2);
					com.app.graphics.ImageBuffer imageBuffer = (com.app.graphics.ImageBuffer)charImages.get((short)oId);
					charImages.remove(Short.valueOf(oId));
					if (imageBuffer == TileCache.emptyImage || !Util.saveImage("char_icon_" + oId, imageBuffer))
					{
						TileCache.sendCommand(oId, (byte)2);
					}
					if (imageBuffer != TileCache.emptyImage) imageBuffer.dispose();
				}
				catch (Exception exception)
				{
				}
				spriteInfo = aux_;
			}
			// If no char matched, spriteInfo is still null. The catch then ends the call and the
			// sheet stays in the cache.
			com.app.graphics.ImageBuffer imageBuffer = TileCache.loadSprite("char", charSourceCache, spriteInfo);
			imageBuffer.dispose();
			charSourceCache.remove(Short.valueOf((short)charId));
		}
		catch (Exception exception)
		{
			// empty catch block
		}
	}
	/**
	 * Works from the end so each removal leaves the remaining indexes valid. Every entry is a
	 * sheet id.
	 */
	public static void releasePending()
	{
		for (int i = pendingKeys.size() - 1; i >= 0; --i)
		{
			TileCache.releaseChar(((Short)pendingKeys.remove((int)i)).shortValue());
		}
		PixmapUtils.disposeCache(charImages);
		PixmapUtils.disposeCache(charSourceCache);
	}
}
