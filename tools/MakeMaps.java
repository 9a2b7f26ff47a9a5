// Writes the map geometry assets assets/arr_map_<id> in the layout GameScreen.loadMap reads
// (through Canvas.openReader). Run once from the repository root: java tools/MakeMaps.java
// Map 0 (A) and map 1 (B) are 800 x 600, joined by the gateway in assets/data.txt; map 0 has one
// rock (a square obstacle); both have a floor (an obstacle whose top at y 300 the standing units
// snap to), and neither has trees, tile cells, regions, paths or map objects.

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MakeMaps {
    public static void main(String[] args) throws IOException {
        // id, width, height, then the obstacles' corner lists (x, y, x, y, ...)
        short[][][] maps = {
            {{0, 800, 600}, {500, 150, 560, 150, 560, 200, 500, 200}, {0, 300, 800, 300, 800, 330, 0, 330}},
            {{1, 800, 600}, {0, 300, 800, 300, 800, 330, 0, 330}},
        };
        for (short[][] map : maps) {
            DataOutputStream out = new DataOutputStream(new FileOutputStream("assets/arr_map_" + map[0][0]));
            out.writeShort(0);                      // tree count
            out.writeShort(0);                      // tile cells (unsigned short count)
            out.writeShort(0);                      // regions (unsigned short count)
            out.writeShort(map[0][1]);              // width
            out.writeShort(map[0][2]);              // height
            out.writeByte(map.length - 1);          // obstacles (unsigned byte count)
            for (int i = 1; i < map.length; i++) {
                out.writeByte(map[i].length / 2);   // points (unsigned byte count)
                for (short v : map[i]) {
                    out.writeShort(v);
                }
            }
            out.writeShort(0);                      // waypoint paths
            out.writeShort(0);                      // skipped region ids
            out.writeShort(0);                      // map objects
            out.close();
        }
    }
}
