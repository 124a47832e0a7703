import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

// One protocol message: a command byte and a payload. On the wire: command, int length, payload.
public final class Message {
    public byte command;
    private byte[] payload;
    private DataInputStream in;
    private ByteArrayOutputStream buffer;
    private DataOutputStream out;

    public Message(int command) {
        // Only the low 8 bits are kept; 300 becomes 44.
        this.command = (byte) command;
    }

    public Message(int command, byte[] payload) {
        this.command = (byte) command;
        this.payload = payload;
    }

    // The same stream on every call, so consecutive reads walk through the payload.
    public DataInputStream reader() {
        if (in == null) {
            in = new DataInputStream(new ByteArrayInputStream(payload == null ? new byte[0] : payload));
        }
        return in;
    }

    /**
     * The first call starts a fresh buffer. Once anything was written, getPayload returns the
     * buffer, not a payload passed to the constructor.
     */
    public DataOutputStream writer() {
        if (out == null) {
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
        }
        return out;
    }

    public byte[] getPayload() {
        return buffer != null ? buffer.toByteArray() : (payload == null ? new byte[0] : payload);
    }
}
