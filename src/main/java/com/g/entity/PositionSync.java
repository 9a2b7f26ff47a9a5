/*
 * Reports the local Hero's position to the server, sending only the coordinates that changed since
 * the last report, which lastX and lastY record. sendPosition is meant to be called repeatedly. It
 * sends nothing while the screen is closing, within 500 ms of GameScreen.lastTimestamp, or when
 * the hero has moved 60 or less and force is false.
 */
package com.g.entity;

import com.game.text.Packet;
import com.game.screen.GameScreen;

public final class PositionSync
{

    public static void sendPosition(boolean force)
    {
        try
        {
            // y is clamped to at least 30 before anything else, even on calls that send nothing.
            if(Hero.getInstance().posY < 30)
            {
                Hero.getInstance().posY = 30;
            }
            // While the screen is busy the position is marked as already sent, so the next report
            // measures movement only from here.
            if(GameScreen.busy)
            {
                PositionSync.lastX = Hero.getInstance().posX;
                PositionSync.lastY = Hero.getInstance().posY;
                return;
            }

            if(GameScreen.getInstance().closing)
                return;
            if(Util.now() - GameScreen.lastTimestamp < 500L)
                return;
            boolean horizontalMoveOnly = Hero.getInstance().posX - PositionSync.lastX != 0;
            boolean verticalMoveOnly = Hero.getInstance().posY - PositionSync.lastY != 0;

            // force skips only the distance test; a forced call with no change on either axis
            // still sends nothing.
            if(force || Util.distance(Hero.getInstance().posX, Hero.getInstance().posY, PositionSync.lastX, PositionSync.lastY) > 60)
            {
                // Packet 123 carries x and y, 125 only x, and 124 only y; lastX and lastY are
                // updated before each send.
                if(horizontalMoveOnly && verticalMoveOnly)
                {
                    PositionSync.lastX = Hero.getInstance().posX;
                    PositionSync.lastY = Hero.getInstance().posY;
                    PositionSync.packet = new Packet((byte)123);
                    PositionSync.packet.writeShort(PositionSync.lastX);
                    PositionSync.packet.writeShort(PositionSync.lastY);
                    PositionSync.packet.send();
                }else if(horizontalMoveOnly)
                {
                    PositionSync.lastX = Hero.getInstance().posX;
                    PositionSync.lastY = Hero.getInstance().posY;
                    PositionSync.packet = new Packet((byte)125);
                    PositionSync.packet.writeShort(PositionSync.lastX);
                    PositionSync.packet.send();
                } else if(verticalMoveOnly)
                {
                    PositionSync.lastX = Hero.getInstance().posX;
                    PositionSync.lastY = Hero.getInstance().posY;
                    PositionSync.packet = new Packet((byte)124);
                    PositionSync.packet.writeShort(PositionSync.lastY);
                    PositionSync.packet.send();
                }
            }
        }
        catch(Exception e)
        {
            Util.logError();
        }
    }

    public static short lastX = 0;
    public static short lastY = 0;
    private static Packet packet;
}
