// Writes the map geometry assets assets/arr_map_<id> in the layout GameScreen.loadMap reads
// (through Canvas.openReader). Run once from the repository root: java tools/MakeMaps.java
// Map 0 (A) and map 1 (B) are 800 x 600, joined by the gateway in assets/data.txt; map 0 has one
// rock (a square obstacle); both have a floor (an obstacle whose top at y 300 the standing units
// snap to, solid past the map's sides and bottom, so the free point nearest a tap on the ground
// below it, where the walk ends, is on its top), and neither has regions or paths. Map objects are
// drawn from their tile's image, the record tree_<tile> that the client unzips from
// assets/iconTree.zip (the stand-in server names it when a client connects): tile 0 the rock,
// tile 1 the ground below the floor. The zip is written here from the placeholder PNGs
// assets/iconTree/<tile>.png, and each map's header gives their sizes.

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MakeMaps {
    public static void main(String[] args) throws IOException {
        // id, width, height, then the obstacles' corner lists (x, y, x, y, ...)
        short[][][] maps = {
            {{0, 800, 600}, {500, 150, 560, 150, 560, 200, 500, 200}, {-800, 300, 1600, 300, 1600, 1200, -800, 1200}},
            {{1, 800, 600}, {-800, 300, 1600, 300, 1600, 1200, -800, 1200}},
        };
        // tiles (index = tree code): width, height, layer (draw depth: 5 behind the units), effect id
        short[][] tiles = {{60, 50, 5, -1}, {800, 300, 5, -1}};
        // map objects per map: tile, x, y (the image's bottom centre)
        short[][][] objects = {
            {{1, 400, 600}, {0, 530, 200}},
            {{1, 400, 600}},
        };
        byte[][] images = new byte[tiles.length][];
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("assets/iconTree.zip"));
        for (int t = 0; t < tiles.length; t++) {
            images[t] = Files.readAllBytes(Paths.get("assets/iconTree/" + t + ".png"));
            zip.putNextEntry(new ZipEntry(t + ".png"));
            zip.write(images[t]);
            zip.closeEntry();
        }
        zip.close();
        for (int m = 0; m < maps.length; m++) {
            short[][] map = maps[m];
            DataOutputStream out = new DataOutputStream(new FileOutputStream("assets/arr_map_" + map[0][0]));
            out.writeShort(tiles.length);           // tree count
            for (int t = 0; t < tiles.length; t++) {
                out.writeShort(t);                  // tree code
                out.writeInt(images[t].length);     // its image's length
            }
            out.writeShort(tiles.length);           // tile cells (unsigned short count)
            for (short[] tile : tiles) {
                out.writeShort(tile[0]);
                out.writeShort(tile[1]);
                out.writeByte(tile[2]);
                out.writeShort(tile[3]);
                out.writeByte(0);                   // outline groups
            }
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
            out.writeShort(objects[m].length);      // map objects, each in a run of its own
            for (short[] o : objects[m]) {
                out.writeShort(o[0]);               // tile
                out.writeShort(1);                  // run length
                out.writeShort(o[1]);
                out.writeShort(o[2]);
                out.writeByte(0);                   // variant
            }
            out.close();
        }
    }
}
