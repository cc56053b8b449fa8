/*
 * Turns application messages into length-framed byte packets for a WebRTC data channel and turns
 * received channel buffers back into message objects. Incoming buffers are appended to a growing
 * byte store, then cut into complete frames, and each frame is handed by its type byte to a
 * decoder that pushes the result onto a shared queue. The caller drains that queue with
 * nextMessage(). Outgoing messages go through encode(), which uses MessageWriter to write the
 * fields after a two-byte placeholder and then fills in the length. Only queue access is
 * synchronized; the receive buffer and its counters have no lock around them.
 */
package com.evtetec.hrp2p;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.webrtc.DataChannel;

// Every message is framed by a 2-byte big-endian length (not including
// these 2 bytes), followed by a 1-byte message type (MessageType ordinal).
// Strings and byte arrays carry their own 2-byte length prefix.
//
// system:
//
// byte: system message type code
//
// for get file request & put file inquiry:
// string: file name
//
// for file answers:
// no parameters
//
// for file progress:
// 4 bytes: file size
// 4 bytes: offset
// string: file name
//
//
// user:
//
// string: message text
//
//
// chunk:
//
// 4 bytes: chunk serial
// bytes: data
//
//
// chunk ack:
//
// 4 bytes: ack serial

public class MessageCodec
{
    /**
     * Base of every message kind; the type field selects the wire type byte and the encoder.
     */
    public static class Message
    {
        /**
         * encode() picks the cast from this field, so a Message built directly with a type other
         * than its subclass's fails with ClassCastException.
         */
        MessageType type;

        public Message(MessageType type)
        {
            this.type = type;
        }

        @Override
        public String toString()
        {
            return "Message{" +
                    "type=" + type +
                    '}';
        }
    }

    /**
     * Control message whose payload depends on systemType, and which is encoded with a one-byte
     * system code.
     */
    public static class SystemMessage extends Message
    {
        public SystemType systemType;
        /**
         * Layout depends on systemType: file put/get requests hold {fileName}, progress holds
         * {fileName, total, offset} with Integer values, and the other file events hold nothing.
         */
        public Object[] args;

        /**
         * Arguments are stored as given, in the order encodeSystem reads them back.
         */
        public SystemMessage(SystemType systemType, Object... args)
        {
            super(MessageType.system);
            this.systemType = systemType;
            this.args = args;
        }

        @Override
        public String toString()
        {
            return "SystemMessage{" +
                    "systemType=" + systemType +
                    ", args=" + Arrays.toString(args) +
                    '}';
        }
    }

    /**
     * Free-text message, carried on the wire as one length-prefixed string.
     */
    public static class UserMessage extends Message
    {
        String text;

        public UserMessage(String message)
        {
            super(MessageType.user);
            this.text = message;
        }

        @Override
        public String toString()
        {
            return "UserMessage{" +
                    "message='" + text + '\'' +
                    '}';
        }
    }

    /**
     * One numbered block of raw data; toString leaves the data out and shows only the serial.
     */
    public static class ChunkMessage extends Message
    {
        byte[] data;
        int serial;

        public ChunkMessage(int serial, byte[] data)
        {
            super(MessageType.chunk);
            this.data = data;
            this.serial = serial;
        }

        @Override
        public String toString()
        {
            return "ChunkMessage{" +
                    "serial=" + serial +
                    '}';
        }
    }

    /**
     * Carries only the serial of a chunk being acknowledged.
     */
    public static class ChunkAckMessage extends Message
    {
        int serial;

        public ChunkAckMessage(int serial)
        {
            super(MessageType.chunk_ack);
            this.serial = serial;
        }

        @Override
        public String toString()
        {
            return "ChunkAckMessage{" +
                    "serial=" + serial +
                    '}';
        }
    }

    /**
     * System codes are written as one byte, so every code here (the largest is 0x36) fits. The
     * constructor maps them back through typesByCode.
     */
    public enum SystemType
    {
        LIVE_EVENT_NULL(0),
        LIVE_EVENT_MESSAGE(1),
        LIVE_EVENT_RENDER_JOIN(2),
        LIVE_EVENT_RENDER_LEAVE(3),
        LIVE_EVENT_VIDEO_STATUS(4),
        LIVE_EVENT_CAMERA_FILE(5),

        LIVE_EVENT_SVR_LOGIN(0x10),
        LIVE_EVENT_SVR_LOGOUT(0x11),
        LIVE_EVENT_SVR_REPLY(0x12),
        LIVE_EVENT_SVR_NOTIFY(0x13),

        LIVE_EVENT_FORWARD_ALLOC_REPLY(0x20),
        LIVE_EVENT_FORWARD_FREE_REPLY(0x21),

        LIVE_EVENT_FILE_PUT_REQUEST(0x30),
        LIVE_EVENT_FILE_GET_REQUEST(0x31),

        LIVE_EVENT_FILE_ACCEPT(0x32),
        LIVE_EVENT_FILE_REJECT(0x33),
        LIVE_EVENT_FILE_PROGRESS(0x34),
        LIVE_EVENT_FILE_FINISH(0x35),
        LIVE_EVENT_FILE_ABORT(0x36),
        ;
        /**
         * Wire value of this system type; the codes are not contiguous.
         */
        int code;

		SystemType(int code)
        {
            this.code = code;
        }
    }

    /**
     * A message's wire type byte is this enum's ordinal, so reordering the constants changes the
     * protocol.
     */
    public enum MessageType
    {
        user,
        system,
        chunk,
        chunk_ack,
    }

    /**
     * Offset in buffer up to which whole frames have already been parsed; it is reset to 0 by
     * compact().
     */
    private int consumed;
    private byte[] buffer;
    /**
     * Number of valid bytes in buffer; buffer.length is only capacity.
     */
    private int bufferSize;
    /**
     * Reverse lookup from wire code to SystemType, filled once in the constructor.
     */
    private Map<Integer, SystemType> typesByCode = new HashMap<>();

    /**
     * Frames may be split across or packed into channel buffers, so the bytes are always appended
     * first. Every complete frame is then decoded. compact() must run last so that the next call's
     * parse starts again at offset 0 with only the leftover partial frame.
     */
    public void receive(DataChannel.Buffer buffer)
    {
        append(buffer.data);

        parseMessages();
        compact();
    }

    /**
     * Drops the parsed prefix; when nothing was parsed, a partial frame stays where it is.
     */
    private void compact()
    {
        if(consumed != 0)
        {
            if(consumed == bufferSize)
            {
                consumed = 0;
                bufferSize = 0;
            }
            else
            {
                // Moves the unparsed tail, such as the first 3 bytes of a 7-byte frame, to the
                // front.
                System.arraycopy(buffer, consumed, buffer, 0, bufferSize - consumed);
                bufferSize -= consumed;
                consumed = 0;
            }
        }
    }

    /**
     * Walks frames from offset 0 and stops at the first incomplete one. consumed ends at the last
     * complete frame's end, so a frame whose header arrived but whose body did not is parsed again
     * in full next time.
     */
    private void parseMessages()
    {
        byte[] msg;
        consumed = 0;
        boolean parsed;
        int pos = 0;

        do
        {
            parsed = true;

            // Fewer than 2 bytes left means even the length header is incomplete.
            if(bufferSize - pos < 2)
            {
                parsed = false;
            }
            else
            {
                // The 2-byte length counts the bytes after itself, from 0 to 65535. With bytes 00
                // 05 the frame holds 5 more bytes, so it spans 7 bytes in total.
                int length = readBigEndian(buffer, pos, 2);
                pos += 2;

                // Body not fully arrived. pos has moved past the header, but consumed has not, so
                // these bytes are kept.
                if(bufferSize - pos < length)
                {
                    parsed = false;
                }
                else
                {
                    msg = new byte[length];
                    System.arraycopy(buffer, pos, msg, 0, length);
                    pos += length;
                    // consumed advances before the type check, so empty or unknown-type frames are
                    // skipped rather than retried forever.
                    consumed = pos;

                    MessageType[] types = MessageType.values();
                    // A zero-length frame has no type byte and gets -1, which is rejected below.
                    int typeIndex = length > 0 ? (msg[0] & 0xFF) : -1;

                    // continue jumps to the loop condition, which moves on to the next frame.
                    if(typeIndex < 0 || typeIndex >= types.length)
                    {
                        continue;
                    }

                    MessageType type = types[typeIndex];

                    switch (type)
                    {
                        case user:
                            handleUserMessage(msg);
                            break;
                        case system:
                            handleSystemMessage(msg);
                            break;
                        case chunk:
                            handleChunk(msg);
                            break;
                        case chunk_ack:
                            handleChunkAck(msg);
                            break;
                    }
                }
            }
        }
        while(parsed && consumed < bufferSize);
    }

    /**
     * The payload after the type byte is a 4-byte serial; a shorter one is dropped after printing
     * the stack trace.
     */
    private void handleChunkAck(byte[] msg)
    {
        MessageReader reader = new MessageReader(msg, 1);

        try
        {
            int serial = reader.readInt(4);
            enqueue(new ChunkAckMessage(serial));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the serial and then the length-prefixed data; if either is truncated, nothing is
     * queued.
     */
    private void handleChunk(byte[] msg)
    {
        MessageReader reader = new MessageReader(msg, 1);

        try
        {
            int serial = reader.readInt(4);
            byte[] data = reader.readBytes();

            enqueue(new ChunkMessage(serial, data));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void handleUserMessage(byte[] msg)
    {
        MessageReader reader = new MessageReader(msg, 1);

        try
        {
            String message = reader.readString();
            enqueue(new UserMessage(message));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the one-byte system code and only the arguments its type carries, then queues the
     * message. Codes that are known but not in a file group, such as the login or server codes,
     * match no case and are not queued.
     */
    private void handleSystemMessage(byte[] msg)
    {
        MessageReader reader = new MessageReader(msg, 1);

        try
        {
            int code = reader.readInt(1);
            // The code was read as an unsigned byte, so values range from 0 to 255. Any value that
            // is not a SystemType code gives null.
            SystemType systemType = typesByCode.get(code);

            if(systemType == null)
            {
                // Unknown codes are dropped silently; the frame has already been consumed.
                return;
            }

            switch (systemType)
            {
                case LIVE_EVENT_FILE_PUT_REQUEST:
                case LIVE_EVENT_FILE_GET_REQUEST:
                {
                    String fileName = reader.readString();
                    enqueue(new SystemMessage(systemType, fileName));
                    break;
                }

                case LIVE_EVENT_FILE_ACCEPT:
                case LIVE_EVENT_FILE_REJECT:
                case LIVE_EVENT_FILE_ABORT:
                case LIVE_EVENT_FILE_FINISH:
                {
                    enqueue(new SystemMessage(systemType));
                    break;
                }
                // The wire order is total, then offset, then name. The queued args order is name,
                // total, offset, the layout encodeSystem expects.
                case LIVE_EVENT_FILE_PROGRESS:
                {
                    int total = reader.readInt(4);
                    int offset = reader.readInt(4);
                    String fileName = reader.readString();

                    enqueue(new SystemMessage(SystemType.LIVE_EVENT_FILE_PROGRESS, fileName,
                            total,
                            offset));
                    break;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cursor over one frame's payload. Once any read fails, failed stays set and every later read
     * throws.
     */
    class MessageReader
    {
        byte[] data;
        int position;
        /**
         * Sticky error flag, so that a truncated field cannot let later reads go on at a wrong
         * offset.
         */
        boolean failed = false;

        public MessageReader(byte[] data, int position)
        {
            this.data = data;
            this.position = position;
        }

        /**
         * Reads length bytes as an unsigned big-endian number. With 4 bytes the top bit wraps into
         * the sign, so FF FF FF FF gives -1.
         */
        int readInt(int length) throws IOException
        {
            if(failed || remaining() < length)
            {
                failed = true;
                throw new IOException("FAILED");
            }

            int v = 0;

            for (int i = 0; i < length; ++i)
            {
                // Shifts in one byte at a time; masking with 0xFF stops a byte's sign from being
                // extended.
                v = (v << 8) + (data[position + i] & 0xFF);
            }

            position += length;

            return v;
        }

        /**
         * Reads a 2-byte length and then that many bytes. If the length header or the body runs
         * past the end, the reader fails.
         */
        String readString() throws IOException
        {
            if(failed)
                throw new IOException("FAILED");

            try
            {
                int length = readInt(2);

                if(remaining() < length)
                {
                    failed = true;
                    throw new IOException("FAILED");
                }
                else
                {
                    // Uses the platform default charset, the same one that writeString's
                    // getBytes() uses.
                    String text = new String(data, position, length);
                    position += length;
                    return text;
                }
            }
            catch (IOException e)
            {
                failed = true;
                throw e;
            }
        }

        /**
         * Same framing as readString, but it returns a fresh copy of the bytes.
         */
        byte[] readBytes() throws IOException
        {
            if(failed)
                throw new IOException("FAILED");

            try
            {
                int length = readInt(2);

                if(remaining() < length)
                {
                    failed = true;
                    throw new IOException("FAILED");
                }
                else
                {
                    byte[] result = new byte[length];
                    System.arraycopy(data, position, result, 0, length);
                    position += length;
                    return result;
                }
            }
            catch (IOException e)
            {
                failed = true;
                throw e;
            }
        }

        /**
         * Counts from the current position to the end of the frame.
         */
        int remaining()
        {
            return data.length - position;
        }
    }

    /**
     * Collects one outgoing frame. Fields are written in order after two reserved length bytes,
     * and build() must be called last to fill them in.
     */
    static class MessageWriter
    {
        boolean failed;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        public MessageWriter()
        {
            reset();
        }

        /**
         * Two zero bytes reserve the frame-length slot that build() overwrites.
         */
        void reset()
        {
            failed = false;
            out.write(0);
            out.write(0);
        }

        /**
         * Writes the low size bytes of value, big-endian, and always returns 0.
         */
        int writeNumber(int value, int size) throws IOException
        {
            byte[] b = new byte[size];
            putBigEndian(value, b, 0, size);
            out.write(b);
            return 0;
        }

        /**
         * Fills from the last byte backwards. 300 with length 2 gives 0x01 0x2C, and larger values
         * keep only their low bytes.
         */
        void putBigEndian(int value, byte[] b, int index, int length)
        {
            for (int i = 0; i < length; i++)
            {
                b[index + length - 1 - i] = (byte) (value & 0xff);
                value = value >> 8;
            }
        }

        /**
         * Writes a 2-byte byte count and then the bytes, the layout that readString expects.
         */
        int writeString(String text) throws IOException
        {
            if(failed)
            {
                return -1;
            }

            // getBytes() without a charset uses the platform default; the prefix counts bytes, not
            // characters.
            byte[] bytes = text.getBytes();

            if(writeNumber(bytes.length, 2) == -1)
            {
                failed = true;
                return -1;
            }

            out.write(bytes);
            return 0;
        }

        int writeBytes(byte[] data) throws IOException
        {
            if(failed)
            {
                return -1;
            }

            if(writeNumber(data.length, 2) == -1)
            {
                failed = true;
                return -1;
            }

            out.write(data);
            return 0;
        }

        /**
         * Patches the first two bytes with the size after the header. For a user message "hi" the
         * writer holds 7 bytes: 2 reserved, 1 type, a 2-byte string length, then 2 text bytes. The
         * header therefore becomes 5.
         */
        byte[] build()
        {
            byte[] buffer = out.toByteArray();
            putBigEndian(buffer.length - 2, buffer, 0, 2);
            return buffer;
        }
    }

    /**
     * Builds the code lookup table and starts with a 2048-byte receive buffer that append()
     * enlarges as needed.
     */
    public MessageCodec()
    {
        for (SystemType type : SystemType.values())
        {
            typesByCode.put(type.code, type);
        }

        buffer = new byte[2048];
        bufferSize = 0;
    }

    /**
     * Unsigned big-endian read used for frame headers, the same arithmetic as
     * MessageReader.readInt.
     */
    private int readBigEndian(byte[] msg, int pos, int size)
    {
        int v = 0;

        for (int i = 0; i < size; ++i)
        {
            v = (v << 8) + (msg[pos + i] & 0xFF);
        }

        return v;
    }

    /**
     * Decoded messages in arrival order. Access is locked on the deque so that another thread can
     * poll while frames are queued.
     */
    final Deque<Message> messageQueue = new ArrayDeque<>();

    private void enqueue(Message message)
    {
        synchronized (messageQueue)
        {
            messageQueue.addLast(message);
        }
    }

    /**
     * Returns the oldest decoded message, or null if none is waiting.
     */
    public Message nextMessage()
    {
        synchronized (messageQueue)
        {
            return messageQueue.pollFirst();
        }
    }

    /**
     * Returns the full frame, length header included, ready to send. The result is null if an
     * encoder caught an IOException.
     */
    public byte[] encode(Message message)
    {
        byte[] data = null;

        switch (message.type)
        {
            case chunk:
                data = encodeChunk((ChunkMessage) message);
                break;
            case chunk_ack:
                data = encodeChunkAck((ChunkAckMessage) message);
                break;
            case system:
                data = encodeSystem((SystemMessage) message);
                break;
            case user:
                data = encodeUser((UserMessage) message);
                break;
            default:
                data = new byte[0];
                break;
        }

        return data;
    }

    private byte[] encodeChunkAck(ChunkAckMessage chunk)
    {
        byte[] data = null;

        try
        {
            MessageWriter writer = new MessageWriter();

            writer.writeNumber(MessageType.chunk_ack.ordinal(), 1);
            writer.writeNumber(chunk.serial, 4);

            data = writer.build();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Writes the type byte, the 4-byte serial and then the length-prefixed data, the order
     * handleChunk reads.
     */
    private byte[] encodeChunk(ChunkMessage chunk)
    {
        byte[] data = null;

        try
        {
            MessageWriter writer = new MessageWriter();

            writer.writeNumber(MessageType.chunk.ordinal(), 1);
            writer.writeNumber(chunk.serial, 4);
            writer.writeBytes(chunk.data);

            data = writer.build();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Writes the type byte and the system code, then only the fields this code carries. Types
     * outside the file cases produce a frame with just those two bytes.
     */
    private byte[] encodeSystem(SystemMessage sys)
    {
        byte[] data = null;

        try
        {
            MessageWriter writer = new MessageWriter();

            writer.writeNumber(MessageType.system.ordinal(), 1);
            // The code takes one byte, which works because every SystemType code is below 256.
            writer.writeNumber(sys.systemType.code, 1);

            switch (sys.systemType)
            {
                case LIVE_EVENT_FILE_PUT_REQUEST:
                case LIVE_EVENT_FILE_GET_REQUEST:
                {
                    String fileName = (String) sys.args[0];

                    writer.writeString(fileName);
                    break;
                }
                case LIVE_EVENT_FILE_ACCEPT:
                case LIVE_EVENT_FILE_REJECT:
                case LIVE_EVENT_FILE_ABORT:
                case LIVE_EVENT_FILE_FINISH:
                {
                    break;
                }
                // args must be {String, Integer, Integer}. The int casts unbox, so any other boxed
                // type throws ClassCastException.
                case LIVE_EVENT_FILE_PROGRESS:
                {
                    String fileName = (String) sys.args[0];
                    int total = (int)sys.args[1];
                    int offset = (int)sys.args[2];

                    writer.writeNumber(total, 4);
                    writer.writeNumber(offset, 4);
                    writer.writeString(fileName);
                    break;
                }
            }

            data = writer.build();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Writes the type byte and the text as one length-prefixed string.
     */
    private byte[] encodeUser(UserMessage user)
    {
        byte[] data = null;

        try
        {
            MessageWriter writer = new MessageWriter();

            writer.writeNumber(MessageType.user.ordinal(), 1);
            writer.writeString(user.text);

            data = writer.build();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Copies all remaining bytes of the channel buffer after the unparsed data.
     */
    private void append(ByteBuffer data)
    {
        int length = data.remaining();

        // When the data does not fit, the buffer grows to exactly the size needed and keeps the
        // existing bytes.
        if(bufferSize + length > buffer.length)
        {
            byte[] newBuffer = new byte[bufferSize + length];
            System.arraycopy(buffer, 0, newBuffer, 0, bufferSize);
            buffer = newBuffer;
        }

        // The bulk get moves the ByteBuffer's position to its limit.
        data.get(buffer, bufferSize, length);
        bufferSize += length;
    }
}
