/*
 * Loops without end as the background painter for Entity windows. Each pass waits on
 * Entity.waitLock while both queues are empty, loads every queued icon id through
 * TileCache.loadCharIcon, then paints each queued entity's frame and title into a pixmap. It sets
 * the entity's state to 2 so that Entity.updateAndDraw copies the pixmap into the texture on the
 * drawing thread. Painting holds the entity's own lock, which Entity.releaseTexture also takes. An
 * Exception ends only the current pass; it is logged and the loop starts again.
 */
package com.g.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.g.entity.Util;
import com.app.graphics.ImageBuffer;
import com.game.text.Canvas;
import com.game.text.FontSet;
import com.app.GameApp;
import com.game.text.TileCache;
import com.elrarel.keyboard.PixmapUtils;

final class RenderThread implements Runnable {
   @Override
   public final void run() {

      while(true) {
         try {
            while(true) {
               // Sleep until work is queued, or at most an hour
               synchronized(Entity.waitLock) {
                  try {
                     // Waits only while both queues are empty. Wakes on wakeRenderThread or after
                     // an hour, then drains both queues.
                     if(Entity.pendingIds.size() == 0 && Entity.pendingEntities.size() == 0) {
                        Entity.waitLock.wait(3600000L);
                     }
                  } catch (Exception e) {
                     // An interrupted or failed wait is logged and the queues are checked anyway.
                     Util.logError();
                  }
               }

               // Ids are drained before entities in each pass; each element must be a Short or the
               // cast throws and the pass ends.
               while(Entity.pendingIds.size() > 0) {
                  short id = ((Short)Entity.pendingIds.remove(0)).shortValue();
                  TileCache.loadCharIcon(id);
               }

               while(Entity.pendingEntities.size() > 0) {
                  // Removing from index 0 paints entities in the order updateAndDraw queued them.
                  Entity entity = (Entity)Entity.pendingEntities.remove(0);
                  // The paint holds the entity's lock, so a window closed meanwhile (releaseTexture,
                  // on any thread) has its pixmap disposed after the paint, not during it.
                  synchronized(entity) {
                  // Most entities paint into the one shared isLoaded buffer; BaseScreen layers 3
                  // and 4 get a buffer of their own, 200 by 140 units times scale.
                  entity.texture = GameApp.getInstance().isLoaded;
                  if(entity instanceof BaseScreen && (((BaseScreen)entity).layer == 4 || ((BaseScreen)entity).layer == 3)) {
                     entity.texture = ImageBuffer.create(GameApp.getInstance().scale * 200, GameApp.getInstance().scale * 140);
                  }

                  // Stays true for the whole paint, including the fallback, and is cleared before
                  // state becomes 2.
                  PixmapUtils.synchronizedDraw = true;
                  Pixmap pixmap = entity.texture.getPixmap();
                  pixmap.setBlending(Blending.SourceOver);
                  // Filling with fully transparent black first leaves pixels outside the frame
                  // see-through and wipes anything an earlier entity left in the shared buffer.
                  pixmap.setColor(new Color(0.0F, 0.0F, 0.0F, 0.0F));
                  pixmap.fill();

                  try {
                     pixmap.setColor(Util.toColor(-1283620739L));
                     pixmap.setBlending(Blending.SourceOver);
                     Pixmap background = TileCache.getClientImage(643).getPixmap();
                     // Pixmap coordinates are logical units multiplied by scale, as the pixmap is
                     // addressed in pixels.
                     PixmapUtils.drawClipped(pixmap, background, GameApp.getInstance().scale * 20, GameApp.getInstance().scale * 5, GameApp.getInstance().scale * (entity.width - 6), GameApp.getInstance().scale * (entity.height - 6), GameApp.getInstance().scale * 3, GameApp.getInstance().scale * 3, (entity.width - 6) * GameApp.getInstance().scale, (entity.height - 6) * GameApp.getInstance().scale, Blending.SourceOver);

                     // Bottom edge
                     ImageBuffer bottomSource = TileCache.getClientImage(646);
                     ImageBuffer bottomEdge = ImageBuffer.rotate(bottomSource, 0, 0, bottomSource.getWidth(), bottomSource.getHeight(), 180);
                     // Tiles 20-unit pieces from x 20 up to width - 40, the last clamped to width
                     // - 40 so the strip ends where the corner begins: width 100 draws at 20, 40,
                     // 60 and again at 60, then k jumps to 60 and the loop ends. Widths of 41 or
                     // less draw no pieces.
                     for(int k = 1; k < entity.width - 40; ++k) {
                        int offset = k * 20;
                        if(offset > entity.width - 40) {
                           offset = entity.width - 40;
                           k = entity.width - 40;
                        }

                        PixmapUtils.drawWhole(pixmap, bottomEdge.getPixmap(), offset * GameApp.getInstance().scale, (entity.height - 20) * GameApp.getInstance().scale, Blending.SourceOver);
                     }
                     // Rotated copies are disposed once drawn.
                     bottomEdge.dispose();

                     // Top edge
                     ImageBuffer topEdge = TileCache.getClientImage(646);
                     // Same tiling without rotation, along y 0.
                     for(int k = 1; k < entity.width - 40; ++k) {
                        int offset = k * 20;
                        if(offset > entity.width - 40) {
                           offset = entity.width - 40;
                           k = entity.width - 40;
                        }

                        PixmapUtils.drawWhole(pixmap, topEdge.getPixmap(), offset * GameApp.getInstance().scale, 0, Blending.SourceOver);
                     }

                     // Left edge
                     ImageBuffer leftEdge = TileCache.getClientImage(645);
                     // Vertical strips use the same scheme on entity.height, at x 0 here and at
                     // width - 20 for the rotated right strip.
                     for(int k = 1; k < entity.height - 40; ++k) {
                        int offset = k * 20;
                        if(offset > entity.height - 40) {
                           offset = entity.height - 40;
                           k = entity.height - 40;
                        }

                        PixmapUtils.drawWhole(pixmap, leftEdge.getPixmap(), 0, offset * GameApp.getInstance().scale, Blending.SourceOver);
                     }

                     // Right edge
                     ImageBuffer rightSource = TileCache.getClientImage(645);
                     ImageBuffer rightEdge = ImageBuffer.rotate(rightSource, 0, 0, rightSource.getWidth(), rightSource.getHeight(), 180);
                     for(int k = 1; k < entity.height - 40; ++k) {
                        int offset = k * 20;
                        if(offset > entity.height - 40) {
                           offset = entity.height - 40;
                           k = entity.height - 40;
                        }

                        PixmapUtils.drawWhole(pixmap, rightEdge.getPixmap(), (entity.width - 20) * GameApp.getInstance().scale, offset * GameApp.getInstance().scale, Blending.SourceOver);
                     }
                     rightEdge.dispose();

                     // Corners
                     ImageBuffer cornerSource = TileCache.getClientImage(644);
                     // Corner tile 644 is drawn rotated -180 at bottom-left, 180 at bottom-right,
                     // -360 at top-right and unrotated at top-left.
                     ImageBuffer corner = ImageBuffer.rotate(cornerSource, 0, 0, cornerSource.getWidth(), cornerSource.getHeight(), -180);
                     PixmapUtils.drawWhole(pixmap, corner.getPixmap(), 0, (entity.height - 20) * GameApp.getInstance().scale, Blending.SourceOver);
                     corner.dispose();
                     cornerSource = TileCache.getClientImage(644);
                     corner = ImageBuffer.rotate(cornerSource, 0, 0, cornerSource.getWidth(), cornerSource.getHeight(), 180);
                     PixmapUtils.drawWhole(pixmap, corner.getPixmap(), (entity.width - 20) * GameApp.getInstance().scale, (entity.height - 20) * GameApp.getInstance().scale, Blending.SourceOver);
                     corner.dispose();
                     cornerSource = TileCache.getClientImage(644);
                     corner = ImageBuffer.rotate(cornerSource, 0, 0, cornerSource.getWidth(), cornerSource.getHeight(), -360);
                     PixmapUtils.drawWhole(pixmap, corner.getPixmap(), (entity.width - 20) * GameApp.getInstance().scale, GameApp.getInstance().scale * 0, Blending.SourceOver);
                     corner.dispose();
                     PixmapUtils.drawWhole(pixmap, TileCache.getClientImage(644).getPixmap(), GameApp.getInstance().scale * 0, GameApp.getInstance().scale * 0, Blending.SourceOver);
                     // Style 2 draws the label at half the width and style 0 at x 10, both at y
                     // 15; other styles paint no title.
                     if(entity.style == 2) {
                        FontSet.drawBatchText(FontSet.third, entity.texture, entity.label, entity.width / 2, 15, 2, -2560, 0);
                     } else if(entity.style == 0) {
                        FontSet.drawBatchText(FontSet.third, entity.texture, entity.label, 10, 15, 0, -2560, 0);
                     }
                  } catch (Exception e) {
                     // Fall back to a plain frame drawn with filled rectangles
                     pixmap.setBlending(Blending.SourceOver);
                     // Nested fills: the full area, then 1 and 2 units in, then a 25-unit band
                     // from y 2 with a 1-unit line at y 26; the label uses FontSet.fourth instead
                     // of FontSet.third.
                     pixmap.setColor(Util.toColor(-8044263L));
                     pixmap.fillRectangle(0, 0, entity.width * GameApp.getInstance().scale, entity.height * GameApp.getInstance().scale);
                     pixmap.setColor(Util.toColor(-10275328L));
                     pixmap.fillRectangle(GameApp.getInstance().scale * 1, GameApp.getInstance().scale * 1, (entity.width - 2) * GameApp.getInstance().scale, (entity.height - 2) * GameApp.getInstance().scale);
                     pixmap.setColor(Util.toColor(-4101081L));
                     pixmap.fillRectangle(GameApp.getInstance().scale * 2, GameApp.getInstance().scale * 2, (entity.width - 4) * GameApp.getInstance().scale, (entity.height - 4) * GameApp.getInstance().scale);
                     pixmap.setColor(Util.toColor(-2200046L));
                     pixmap.fillRectangle(GameApp.getInstance().scale * 2, GameApp.getInstance().scale * 2, (entity.width - 4) * GameApp.getInstance().scale, GameApp.getInstance().scale * 25);
                     pixmap.setColor(Util.toColor(-199529L));
                     pixmap.fillRectangle(GameApp.getInstance().scale * 2, GameApp.getInstance().scale * 26, (entity.width - 4) * GameApp.getInstance().scale, GameApp.getInstance().scale * 1);
                     if(entity.style == 2) {
                        FontSet.drawBatchText(FontSet.fourth, entity.texture, entity.label, entity.width / 2, 15, 2, -1, -16777216);
                     } else if(entity.style == 0) {
                        FontSet.drawBatchText(FontSet.fourth, entity.texture, entity.label, 10, 15, 0, -1, -16777216);
                     }
                  }

                  PixmapUtils.synchronizedDraw = false;
                  // The volatile write publishes the finished pixmap: the drawing thread sees
                  // state 2 only after every write above.
                  entity.state = 2;
                  } // synchronized(entity)
                  // When the app is no longer active, the rest of the queue is dropped and the
                  // thread goes back to waiting.
                  if(!GameApp.getInstance().active) {
                     Entity.pendingEntities.clear();
                     break;
                  }
               }
            }
         } catch (Exception e) {
            // Logs and restarts the outer loop, so an Exception in one pass does not stop the
            // thread.
            Util.logError();
         }
      }
   }
}
