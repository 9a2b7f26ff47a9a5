package com.game.itemmenu;

import com.app.graphics.CanvasRenderer;
import com.g.entity.Bounds;
import com.g.entity.Notice;
import com.g.screen.Panel;
import com.g.screen.PositionedSprite;
import com.game.text.FontSet;

import java.util.Vector;

/**
 * The message log: every chat and system line by channel (0 to 7, 7 is the system), kept for the
 * session, and the list widget that shows the newest lines of one view. View 0 shows the channels
 * switched on in slots; view k (1 to 4) shows one channel. Tapping a line makes it current and sends the
 * widget's code to its parent.
 */
public final class Logger extends PositionedSprite {
    // One line: the sender (or title), the text, and an attached item notice or extra text.
    public static final class Line {
        public byte channel;
        public int id;
        public String name;
        public String text;
        public Object extra;
        // Order of arrival over the session, to tell new lines from old.
        public int seq;
    }

    private static final int MAX = 100;
    /** The channel of views 1 to 4: the windows' slots, whose channel SaveLoadScreen.refreshSlots sets. */
    private static final byte[] VIEW_CHANNELS = {0, 6, 4, 5, 3};
    private static final Vector lines = new Vector();
    private static int total;
    /** Every channel: the eight chat filter boxes' channels, all on by default (ChannelScreen resets to these). */
    public static final byte[] CHANNELS = {0, 1, 2, 3, 4, 5, 6, 7};
    // Channel shown by each of the eight chat filter boxes, -1 when the box is off.
    public static byte[] slots = (byte[]) CHANNELS.clone();
    public static Line current;
    public static String net = "";
    public static String pendingName = "";
    public static String prefix = "";
    public static String replyTarget = "";
    public static String selectedName = "";
    public static String whisperTarget = "";
    public boolean inactive;
    private final byte view;
    private final int code;
    private final int rowHeight;
    private int seen;
    private Vector shown = new Vector();

    public Logger(int x, int y, int w, int h, Panel parent, byte view, int code, int rowHeight) {
        this.setPosition(x, y);
        this.setSize(w, h);
        this.parent = parent;
        this.view = view;
        this.code = code;
        this.rowHeight = rowHeight;
    }

    public static void log(int channel, String name, String text) {
        log(channel, name, text, null);
    }

    public static void log(int channel, String name, String text, Object extra) {
        Line l = new Line();
        l.channel = (byte) channel;
        l.name = name;
        l.text = text;
        l.extra = extra;
        // An attached item is addressed by the notice's number.
        l.id = extra instanceof Notice ? ((Notice) extra).width : lines.size();
        synchronized (lines) {
            l.seq = ++total;
            lines.addElement(l);
            if (lines.size() > MAX) {
                lines.removeElementAt(0);
            }
        }
    }

    public static void clear() {
        synchronized (lines) {
            lines.removeAllElements();
        }
        current = null;
    }

    private boolean shows(Line l) {
        if (this.view != 0) {
            return l.channel == VIEW_CHANNELS[this.view];
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == l.channel) {
                return true;
            }
        }
        return false;
    }

    private Vector collect() {
        Vector v = new Vector();
        synchronized (lines) {
            for (int i = 0; i < lines.size(); i++) {
                if (shows((Line) lines.elementAt(i))) {
                    v.addElement(lines.elementAt(i));
                }
            }
        }
        return v;
    }

    private static int lastSeq(Vector v) {
        return v.isEmpty() ? 0 : ((Line) v.lastElement()).seq;
    }

    // Lines of this view not yet seen.
    public final short getValue() {
        Vector all = collect();
        int n = 0;
        for (int i = 0; i < all.size(); i++) {
            if (((Line) all.elementAt(i)).seq > this.seen) {
                n++;
            }
        }
        return (short) n;
    }

    // Marks every line of this view as seen.
    public final void select() {
        this.seen = Math.max(this.seen, lastSeq(collect()));
    }

    @Override
    public final void update() {
        Vector all = collect();
        int rows = Math.max(1, this.height / this.rowHeight);
        this.shown = new Vector();
        for (int i = Math.max(0, all.size() - rows); i < all.size(); i++) {
            this.shown.addElement(all.elementAt(i));
        }
        if (!this.inactive) {
            this.seen = Math.max(this.seen, lastSeq(all));
        }
    }

    // Rebuilds the tap areas for the lines now shown.
    public final void refresh() {
        this.rebuildAreas();
    }

    @Override
    public final void paint(CanvasRenderer g) {
        // Only the view its window shows (not inactive) is drawn and tapped.
        for (int i = 0; !this.inactive && i < this.shown.size(); i++) {
            Line l = (Line) this.shown.elementAt(i);
            String s = l.name == null || l.name.length() == 0 ? l.text : l.name + ": " + l.text;
            FontSet.drawText(FontSet.first, g, s, 2, i * this.rowHeight + this.rowHeight / 2, 0, -1);
        }
    }

    @Override
    public final Vector buildAreas() {
        Vector v = new Vector();
        for (int i = 0; !this.inactive && i < this.shown.size(); i++) {
            v.addElement(new Bounds(i, 0, i * this.rowHeight, this.width, (i + 1) * this.rowHeight, null, this));
        }
        return v;
    }

    @Override
    public final void onAreaSelected(Bounds area, int x, int y) {
        if (area.type >= 0 && area.type < this.shown.size()) {
            current = (Line) this.shown.elementAt(area.type);
            this.parent.handleEvent(this.code, current, this);
        }
    }
}
