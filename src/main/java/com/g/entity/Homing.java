/*
 * Steers a projectile toward a target object and records a trail of past positions, which draw2
 * renders as a sprite chain behind a rotated head sprite. The projectile record, fetched by index,
 * supplies speed, movement mode and frames. Modes 1 and 2 first curve through a waypoint 100
 * pixels above or below the start, turning at most 15 degrees per step; other modes chase straight
 * along both axes. step must run once per tick, while draw2 calls hasReachedTarget, so drawing is
 * what detects hits, switches from waypoint to target and queues the impact effect.
 */
package com.g.entity;

import com.app.graphics.CanvasRenderer;
import com.g.screen.GameObject;
import com.app.GameApp;
import com.game.text.TileCache;
import com.game.screen.GameScreen;
import java.util.Vector;

public final class Homing extends GameObject {

  /**
   * moveMode is the type's offsetX; the value 4 picks one of modes 0, 1 and 2 at random for each
   * projectile.
   */
  public Homing(int typeIndex, int x, int y, GameObject target, int lifetime,
      int targetMode) {
    this.typeIndex = (short) typeIndex;
    this.target = target;
    this.lifetime = lifetime;
    this.targetMode = targetMode;
    this.moveMode = currentTileData().offsetX;
    if (currentTileData().offsetX == 4) {
      this.moveMode = Util.pickRandom(new int[] { 0, 1, 2 });
    }
    this.setPosition(x, y);

    int dx = target.posX - x;
    int dy = target.posY - y;

    // modes 1 and 2 first fly to a waypoint 100 above or below the start
    if (this.moveMode == 1 || this.moveMode == 2) {
      // backAngle, the bearing with dx mirrored, falls in [90, 270) mainly when the target lies to
      // the right; for example dx 50, dy 0 gives 180. Mode 1 then takes the lower waypoint and
      // mode 2 the upper one, with the starting heading flipped to match.
      int backAngle = calculateAngle(-dx, dy);
      this.usingSecondary = true;
      this.angle = dx > dy ? calculateAngle(dx, -dy) : calculateAngle(-dx, dy);
      // A bare Hero serves here only as a positioned waypoint whose bounds hasReachedTarget tests
      // against.
      this.secondaryTarget = new Hero();

      if (this.moveMode == 1) {
        this.secondaryTarget.setPosition(target.posX, y - 100);
        if (backAngle >= 90 && backAngle < 270) {
          this.angle = dx > dy ? calculateAngle(-dx, dy)
              : calculateAngle(dx, -dy);
          this.secondaryTarget.setPosition(target.posX, y + 100);
          return;
        }
      } else if (this.moveMode == 2) {
        this.secondaryTarget.setPosition(target.posX, y + 100);
        if (backAngle >= 90 && backAngle < 270) {
          this.angle = dx > dy ? calculateAngle(-dx, dy)
              : calculateAngle(dx, -dy);
          this.secondaryTarget.setPosition(target.posX, y - 100);
        }
      }
    }
  }

  /**
   * Once true, the result stays true. For the waypoint, a hit or a distance over 800 only switches
   * the aim to the real target and returns false. For the real target, a null target, a hit or a
   * distance over 800 ends the flight, and a hit also queues an impact effect when lifetime is
   * positive.
   */
  public final boolean hasReachedTarget() {
    if (this.finished)
      return this.finished;

    GameObject target = this.target;
    if (this.usingSecondary) {
      target = this.secondaryTarget;
    }

    if (target == null) {
      this.finished = true;
      return this.finished;
    } else {
      // The hit test uses a fixed 20 by 20 box around the projectile's position against the
      // target's bounds.
      if (Util.intersects(this.posX - 10, this.posY - 10, this.posX + 10,
          this.posY + 10, target.getLeft(), target.getTop(), target
              .getRight(), target.getBottom())) {
        if (this.lifetime > 0 && !this.usingSecondary) {
          Effect effect1 = new Effect(this.lifetime, target.posX,
              target.posY);
          Effect effect2;

          // With targetMode 1 the effect is placed at the target's center instead of its position;
          // only effect2 is added to buffList2.
          if (this.targetMode == 1)
            effect2 = new Effect(this.lifetime, target.getCenterX(), target
                .getCenterY());
          else
            effect2 = effect1;

          GameScreen.getInstance().buffList2.add(effect2);
        }

        this.finished = true;
      } else {
        // Distance is measured to the target's top-left corner, so 800 works as a give-up range
        // rather than a hit radius.
        int distance = Util.distance(this.posX, this.posY, target
            .getLeft(), target.getTop());

        if (distance > 800) {
          this.finished = true;
        }
      }
    }

    // Reaching the waypoint does not end the flight: the flag is cleared so the next checks aim at
    // the real target.
    if (this.finished && this.usingSecondary) {
      this.usingSecondary = false;
      this.finished = false;
    }

    return this.finished;
  }

  private SpriteInfo2 currentTileData() {
    return GameApp.getInstance().projectiles[this.typeIndex];
  }

  /**
   * Moves one tick and appends the new position to path. Call it once per update, since trail
   * spacing, spin and frame cycling all count calls.
   */
  public final void step() {
    this.tickCount++;

    GameObject target = this.target;
    if (this.usingSecondary)
      target = this.secondaryTarget;

    if (target != null) {

      if (moveMode == 1 || moveMode == 2) {

        // Bearing from here to the current aim point, computed the same way as calculateAngle.
        int dx = target.posX - this.posX;
        int dy = target.posY - this.posY;

        int currentAngle = angle;

        int delta;

        if (dx != 0) {
          int ratio = Math.abs((dy << 10) / dx);
          delta = angleIndex(ratio);

          if (dy >= 0 && dx < 0)
            delta = 180 - delta;

          if (dy < 0 && dx < 0)
            delta = delta + 180;

          if (dy < 0 && dx >= 0)
            delta = 360 - delta;

        } else if (dy > 0)
          delta = 90;
        else
          delta = 270;

        int diff = delta - currentAngle;
        int targetAngle;

        // turn at most 15 degrees per step unless close and behind
        if ((Math.abs(diff) < 90 || ((dx * dx + dy * dy) > 4096))
            && Math.abs(diff) >= 15) {
          // Turns the short way round. Going from heading 350 to bearing 10 gives diff -340, which
          // is below -180, so the heading rises to 365 and normalizes to 5. Within 64 pixels (4096
          // squared) and 90 or more degrees off, the heading snaps straight to the bearing
          // instead.
          if ((diff >= 0 && diff < 180) || diff < -180)
            targetAngle = currentAngle + 15;
          else
            targetAngle = currentAngle - 15;

          targetAngle = normalizeAngle(targetAngle);
        } else {
          targetAngle = delta;
        }

        this.angle = targetAngle;

        // Speed is the type's width. The trig tables peak at 1000 but the shift divides by 1024,
        // so width 10 at angle 0 moves 10*1000>>10 = 9 pixels.
        int xMove = (currentTileData().width
            * rotatePoint(cosTable, this.angle, -1)) >> 10;
        int yMove = (currentTileData().width
            * rotatePoint(sinTable, this.angle, 1)) >> 10;

        this.posX = (short) (this.posX + xMove);
        this.posY = (short) (this.posY + yMove);

      } else {

        // Straight chase: the longer axis moves by width and the shorter one in proportion. For
        // example, dx 30, dy 100 and width 10 give xMove 3 and yMove 10.
        int dx = Util.abs(target.getCenterX() - this.posX);
        int dy = Util.abs(target.getCenterY() - this.posY);

        int multiplier = currentTileData().width;
        int xMove, yMove;

        try {
          if (dy > dx) {
            xMove = dx / (dy / multiplier);
            yMove = multiplier;
          } else {
            xMove = multiplier;
            yMove = dy / (dx / multiplier);
          }
        } catch (Exception e) {
          // When the longer distance is below width, the divisor above is 0, and the
          // ArithmeticException falls back to width on both axes.
          xMove = multiplier;
          yMove = multiplier;
        }

        // Each axis moves at least one pixel; an axis already level with the target's center is
        // left alone by the checks below.
        if (xMove <= 0)
          xMove = 1;
        if (yMove <= 0)
          yMove = 1;

        if (this.posX > target.getCenterX()) {
          this.posX = (short) (this.posX - xMove);
        } else if (this.posX < target.getCenterX()) {
          this.posX = (short) (this.posX + xMove);
        }

        if (this.posY > target.getCenterY()) {
          this.posY = (short) (this.posY - yMove);
        } else if (this.posY < target.getCenterY()) {
          this.posY = (short) (this.posY + yMove);
        }

      }
    }

    // Each tick adds one {x, y} point, and draw2 walks these newest first to lay out the trail.
    this.path.addElement(new int[] { this.posX, this.posY });
    // heading spins 20 degrees per tick and wraps to 0 at 360. It replaces the bearing for flipped
    // trail frames and mirrored head frames.
    this.heading = this.heading + 20;

    if (this.heading >= 360)
      this.heading = 0;

    if (currentTileData().frameIds != null) {
      int size = currentTileData().frameIds.length;

      // frame4 starts at -1, so the first step shows frame 0, and later steps cycle through
      // frameIds.
      this.frame4++;
      if (this.frame4 >= size)
        this.frame4 = 0;
    }
  }

  /**
   * Draws nothing once hasReachedTarget is true. That call also spawns impact effects and swaps
   * the waypoint, so draw2 must run every frame for hits to register.
   */
  public final void draw2(CanvasRenderer renderer) {
    if (this.hasReachedTarget())
      return;

    if (!Util.isPaused()) {

      if (Platform.getInstance().getBoolean(11)) {
        return;
      }

      if (currentTileData().frameTable != null
          && currentTileData().frameTable.length > 0) {

        // Trail layout: path points are skipped, subtracting width for each one, until offsetY +
        // height is used up; then one trail frame is drawn and the budget resets to offsetY. With
        // offsetY 20, height 10 and width 10, the three newest points are skipped, the fourth is
        // drawn, and then every third point after it.
        int reverseOffset = currentTileData().offsetY
            + currentTileData().height;

        int iMove = 0;

        for (int i = this.path.size() - 1; i >= 0; i--) {

          if (reverseOffset > 0) {
            reverseOffset -= currentTileData().width;
          } else {
            // At most one point per frameTable row is drawn, so the row count caps the trail
            // length.
            if (iMove >= currentTileData().frameTable.length)
              break;

            int point[] = (int[]) this.path.elementAt(i);
            int angle = calculateAngle(target.getCenterX() - point[0],
                target.getCenterY() - point[1]);

            if (currentTileData().flipped)
              angle = this.heading;

            renderer.setDirect(true);

            // Column 0 is the fallback when frame4 is out of range for this row, including -1
            // before the first step.
            int frameId = currentTileData().frameTable[iMove][0];

            try {
              frameId = currentTileData().frameTable[iMove][this.frame4];
            } catch (Exception e) {
            }

            // In mode 3, leftward angles from 91 to 269 go through drawCharSmall with the angle
            // shifted by -360.
            if (moveMode == 3 && (angle >= 91 && angle <= 269))
              TileCache.drawCharSmall(renderer, (short) frameId, -(360 - angle), point[0],
                  point[1], 3);
            else
              TileCache.drawCharIcon(renderer, (short) frameId, angle, point[0], point[1],
                  3);
            renderer.setDirect(false);

            iMove++;

            if (reverseOffset <= 0)
              reverseOffset = currentTileData().offsetY;
          }
        }
      }

      if (currentTileData().frameIds != null
          && currentTileData().frameIds.length > 0) {
        // The head frame is indexed by frame4, so step must have run at least once before this
        // index is valid.
        int frameId = currentTileData().frameIds[this.frame4];

        int dx = target.getCenterX() - this.posX;
        int dy = target.getCenterY() - this.posY;

        renderer.setDirect(true);

        int angle = calculateAngle(dx, dy);

        if (currentTileData().mirrored)
          angle = this.heading;

        short scaledSize[];

        if (moveMode == 3 && (angle >= 91 && angle <= 269))
          scaledSize = TileCache.drawCharSmall(renderer, (short) frameId, -(360 - angle), this.posX,
              this.posY, 3);
        else
          scaledSize = TileCache.drawCharIcon(renderer, (short) frameId, angle, this.posX, this.posY,
              3);

        renderer.setDirect(false);

        // The drawn size becomes this object's width and height, which the bound getters below
        // use.
        this.setSize(scaledSize[0], scaledSize[1]);
      }
    }
  }

  public final void paint(CanvasRenderer renderer) {
  }

  public final int getLeft() {
    return posX - width / 2;
  }

  public final int getRight() {
    return posX + width / 2;
  }

  public final int getTop() {
    return posY - height / 2;
  }

  public final int getBottom() {
    return posY + height / 2;
  }

  public final int getZ() {
    return 2;
  }

  public final String getName() {
    return null;
  }

  public final String getLabel() {
    return null;
  }

  public final String getTexturePath() {
    return null;
  }

  /**
   * Returns a whole-degree bearing from 0 to 360: |dy/dx| scaled by 1024 is matched against
   * tanTable, then reflected into its quadrant. dx 100, dy 100 gives ratio 1024 and 46 degrees. dx
   * 0 gives 90 for positive dy and 270 otherwise, including the zero vector.
   */
  public static int calculateAngle(int dx, int dy) {

    int delta;

    if (dx != 0) {
      delta = (dy << 10) / dx;

      int ratio = Math.abs(delta);
      delta = angleIndex(ratio);

      if (dy >= 0 && dx < 0)
        delta = 180 - delta;

      if (dy < 0 && dx < 0)
        delta = delta + 180;

      if (dy < 0 && dx >= 0)
        delta = 360 - delta;

    } else if (dy > 0)
      delta = 90;
    else
      delta = 270;

    return delta;
  }

  // the sign only applies in the second and fourth quadrants
  private int rotatePoint(int[] trig, int angle, int sign) {
    // Reflects the angle into 0..90 for the quarter-wave tables. Pass cosTable with -1 and
    // sinTable with 1 to get the signed cosine and sine, both scaled by 1000.
    int ang = normalizeAngle(angle);
    if (ang >= 0 && ang < 90)
      return trig[ang];
    if (ang >= 90 && ang < 180)
      return sign * trig[180 - ang];
    if (ang >= 180 && ang < 270)
      return -trig[ang - 180];
    return sign * -trig[360 - ang];
  }

  /**
   * Corrects by one turn only, so inputs must lie between -360 and 719; the 15-degree turns in
   * step stay well inside that range.
   */
  private static int normalizeAngle(int angle) {
    if (angle >= 360)
      angle -= 360;
    if (angle < 0)
      angle += 360;
    return angle;
  }

  /**
   * Returns the first index from 0 to 90 whose table entry reaches the ratio. The
   * Integer.MAX_VALUE last entry guarantees a match at 90 for any non-negative input.
   */
  private static int angleIndex(int tanValue) {
    for (int i = 0; i <= 90; i++) {
      if (tanTable[i] >= tanValue)
        return i;
    }
    return 0;
  }

  private int tickCount;
  private boolean finished;
  private int lifetime;
  private short typeIndex;
  private byte frame4 = -1;
  private GameObject target;
  /**
   * Modes 1 and 2 steer through a waypoint, 3 switches leftward sprites to drawCharSmall, and any
   * other value chases straight.
   */
  private int moveMode;
  private int heading = 0;
  private Vector path = new Vector();

  private int angle;
  private int targetMode;
  private GameObject secondaryTarget;
  /**
   * True while flying to secondaryTarget; hasReachedTarget clears it on arrival.
   */
  private boolean usingSecondary;

  /**
   * Ascending thresholds searched by angleIndex; the index found is the angle in degrees.
   */
  private static int[] tanTable = new int[] { 0, 17, 34, 52, 69, 87, 105, 122,
      140, 158, 176, 194, 212, 230, 249, 267, 286, 305, 324, 344, 363, 383,
      404, 424, 445, 466, 487, 509, 531, 554, 577, 600, 624, 649, 674, 700,
      726, 753, 781, 809, 839, 869, 900, 932, 965, 999, 1035, 1072, 1110, 1150,
      1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600, 1664, 1732, 1804,
      1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077, 3270,
      3487, 3732, 4010, 4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514, 11430,
      14300, 19081, 28636, 57289, Integer.MAX_VALUE };
  /**
   * Quarter-wave tables read by rotatePoint for 0 to 90 degrees, each peaking at 1000.
   */
  public static int[] sinTable = new int[] { 0, 17, 34, 52, 69, 87, 104, 121,
      139, 156, 173, 190, 207, 224, 241, 258, 275, 292, 309, 325, 342, 358,
      374, 390, 406, 422, 438, 453, 469, 484, 499, 515, 529, 544, 559, 573,
      587, 601, 615, 629, 642, 656, 669, 681, 694, 707, 719, 731, 743, 754,
      766, 777, 788, 798, 809, 819, 829, 838, 848, 857, 866, 874, 882, 891,
      898, 906, 913, 920, 927, 933, 939, 945, 951, 956, 961, 965, 970, 974,
      978, 981, 984, 987, 990, 992, 994, 996, 997, 998, 999, 999, 1000 };
  public static int[] cosTable = new int[] { 1000, 999, 999, 998, 997, 996,
      994, 992, 990, 987, 984, 981, 978, 974, 970, 965, 961, 956, 951, 945,
      939, 933, 927, 920, 913, 906, 898, 891, 882, 874, 866, 857, 848, 838,
      829, 819, 809, 798, 788, 777, 766, 754, 743, 731, 719, 707, 694, 681,
      669, 656, 642, 629, 615, 601, 587, 573, 559, 544, 529, 515, 500, 484,
      469, 453, 438, 422, 406, 390, 374, 358, 342, 325, 309, 292, 275, 258,
      241, 224, 207, 190, 173, 156, 139, 121, 104, 87, 69, 52, 34, 17, 0 };

  static {
    byte[] frameCycle = { 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0,
        1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1 };
    int[] frameOffsets = { 0, 15, 37, 52, 75, 105, 127, 142, 165, 195, 217,
        232, 255, 285, 307, 322, 345, 370 };
    int[] frameOrder = { 0, 0, 0, 7, 6, 6, 6, 2, 2, 3, 3, 4, 5, 5, 5, 1 };
  }

}
