package nl.rendavik.mobile.aed.bt;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message between the training and its remote controller. On the wire: the category byte,
 * the message byte, then the detail as modified UTF-8 with its length in front ("" when none).
 */
public class BluetoothMessages {

    private final byte category;
    private final byte message;
    private final String detail;

    public BluetoothMessages(byte category, byte message) {
        this(category, message, "");
    }

    public BluetoothMessages(byte category, byte message, String detail) {
        this.category = category;
        this.message = message;
        this.detail = detail == null ? "" : detail;
    }

    public byte getCategory() {
        return category;
    }

    public byte getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(category);
            out.writeByte(message);
            out.writeUTF(detail);
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw.
        }
        return bytes.toByteArray();
    }

    /**
     * Reads the next message; throws EOFException when the stream ends.
     */
    public static BluetoothMessages read(DataInputStream in) throws IOException {
        return new BluetoothMessages(in.readByte(), in.readByte(), in.readUTF());
    }
}
