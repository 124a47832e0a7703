/*
 * Keeps one connection to the game server and frames every message as a command byte, an int
 * length and the payload. connect closes any earlier link and starts a reader thread. That thread
 * opens the connection, sends the first message and then reads messages in a loop, passing each to
 * ServerHandler.onMessage. close and connect both bump a session counter, so a thread that
 * outlives its connection exits without touching the new one. A failed send, or an error on the
 * current reader, closes the link and reports the loss to ServerHandler.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

// The one connection to the game server; its reader thread hands each message to ServerHandler.
public final class NetSession implements Runnable {
    private static NetSession instance;
    public boolean connected;
    public String version = "";
    private StreamConnection connection;
    private DataOutputStream output;
    private Message first;
    // Bumped by every connect and close, so a stale reader thread knows it is no longer current.
    private int session;

    public static NetSession getInstance() {
        if (instance == null) {
            instance = new NetSession();
        }
        return instance;
    }

    // Opens a new connection on the reader thread, which sends first once connected.
    public synchronized void connect(Message first) {
        close();
        this.first = first;
        new Thread(this).start();
    }

    public synchronized void close() {
        session++;
        connected = false;
        output = null;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
        connection = null;
    }

    public synchronized boolean send(Message m) {
        if (!connected) {
            return false;
        }
        try {
            byte[] data = m.getPayload();
            output.writeByte(m.command);
            output.writeInt(data.length);
            output.write(data);
            output.flush();
            return true;
        } catch (Exception e) {
            close();
            ServerHandler.getInstance().onDisconnected(true);
            return false;
        }
    }

    public void run() {
        int id;
        Message m;
        // The id and first message are taken under the lock, so a later connect cannot swap them
        // while they are read.
        synchronized (this) {
            id = session;
            m = first;
            first = null;
        }
        boolean opened = false;
        try {
            StreamConnection c = (StreamConnection) Connector.open(GameMidlet.server);
            DataInputStream in = c.openDataInputStream();
            synchronized (this) {
                // If close or another connect ran while Connector.open was blocking, this
                // connection is stale and is closed without touching shared state.
                if (id != session) {
                    c.close();
                    return;
                }
                connection = c;
                output = c.openDataOutputStream();
                connected = true;
            }
            opened = true;
            if (m != null) {
                send(m);
            }
            while (true) {
                byte command = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                // A message read after the session changed is dropped instead of dispatched.
                if (id != session) {
                    return;
                }
                ServerHandler.getInstance().onMessage(new Message(command, data));
            }
        } catch (Exception e) {
            synchronized (this) {
                if (id != session) {
                    return;
                }
                // close runs only for the current session, so a stale thread never closes its
                // replacement.
                close();
            }
            // opened tells ServerHandler whether a working link was lost or never made; the call
            // happens outside the lock.
            ServerHandler.getInstance().onDisconnected(opened);
        }
    }
}
