package com.game.text;

import com.app.GameApp;
import com.g.entity.PacketHandler;
import com.g.entity.Util;
import com.game.screen.GameScreen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The socket to the game server, at the host and port the app object holds: the chosen entry of
 * the server list setting (its detail and level, see Canvas.loadServerList). A frame is the type
 * byte and a 2-byte body length, or -128, the type and a 4-byte length for longer bodies (see
 * Packet.encode). The first frame the server sends holds the session key as its body; every later
 * body byte, both ways, is shifted by the key length minus 1.
 * Each received message goes to PacketHandler on the reading thread.
 */
public final class Network implements Runnable {
    private static Network instance;
    public int downloadedBytes;
    boolean downloading;
    private volatile boolean connected;
    private volatile boolean connecting;
    private Socket socket;
    private DataOutputStream out;

    public static Network getInstance() {
        if (instance == null) {
            instance = new Network();
        }
        return instance;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final boolean isConnecting() {
        return this.connecting;
    }

    // Connected and holding the session key.
    public final boolean isReady() {
        return this.connected && GameScreen.keyBuffer != null;
    }

    public final boolean isDownloading() {
        return this.downloading;
    }

    public final synchronized void connect() {
        if (this.connected || this.connecting) {
            return;
        }
        this.connecting = true;
        Thread t = new Thread(this, "network");
        t.setDaemon(true);
        t.start();
    }

    private static String key() {
        return GameScreen.keyBuffer == null ? " " : new String(GameScreen.keyBuffer, java.nio.charset.Charset.forName("ISO-8859-1"));
    }

    public final void send(Packet packet) {
        DataOutputStream o = this.out;
        if (!this.connected || o == null) {
            return;
        }
        byte[] data = packet.encode(key());
        if (data == null) {
            return;
        }
        try {
            synchronized (o) {
                o.write(data);
                o.flush();
            }
        } catch (IOException e) {
            disconnect();
        }
    }

    // Closes the socket; the reading thread then reports the end of the connection.
    public final void disconnect() {
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
            Util.logError();
        }
    }

    // Forgets the session key and the download count.
    public final void reset() {
        disconnect();
        GameScreen.keyBuffer = null;
        this.downloadedBytes = 0;
        this.downloading = false;
    }

    public final void run() {
        DataInputStream in;
        try {
            GameApp app = GameApp.getInstance();
            // Before a server is picked, the chosen entry of the server list setting is used.
            if (app.slots == null && app.currentServer != null) {
                app.slots = app.currentServer.detail;
                app.net = app.currentServer.level;
            }
            Socket s = new Socket();
            s.connect(new InetSocketAddress(app.slots, app.net), 15000);
            s.setTcpNoDelay(true);
            this.socket = s;
            in = new DataInputStream(s.getInputStream());
            this.out = new DataOutputStream(s.getOutputStream());
            GameScreen.keyBuffer = null;
            this.connected = true;
        } catch (Exception e) {
            // A refused connection fails at once; the pause keeps the retries a second apart.
            Util.sleep(1000L);
            this.connecting = false;
            PacketHandler.getInstance().onExit();
            return;
        }
        this.connecting = false;
        try {
            while (true) {
                byte type = in.readByte();
                int length;
                if (type == -128) {
                    type = in.readByte();
                    length = in.readInt();
                } else {
                    length = in.readUnsignedShort();
                }
                if (length < 0) {
                    throw new EOFException();
                }
                byte[] body = new byte[length];
                in.readFully(body);
                if (GameScreen.keyBuffer == null) {
                    GameScreen.keyBuffer = body;
                    PacketHandler.getInstance().onEnter();
                    continue;
                }
                int shift = GameScreen.keyBuffer.length - 1;
                for (int i = 0; i < length; i++) {
                    body[i] += shift;
                }
                PacketHandler.getInstance().onEvent(new Packet(type, body));
            }
        } catch (Exception e) {
            // end of the connection
        }
        this.connected = false;
        this.out = null;
        try {
            this.socket.close();
        } catch (IOException e) {
        }
        PacketHandler.getInstance().onTick();
    }
}
