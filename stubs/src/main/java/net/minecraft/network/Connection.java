// Stand-in for the game's class: the TCP loopback between the stand-in client and server.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * One TCP link. A frame is an int (big-endian) counting the bytes after it, the channel id as a
 * string (VarInt length, UTF-8), then the payload bytes. Payload channels carry the bytes of the
 * codec registered for them; the stand-in's own frames use the namespace {@value #STAND_IN}:
 * <ul>
 * <li>{@code standin:login} (client to server): name, uuid (two longs), then the clientbound channels
 * the client registered (VarInt count, strings);</li>
 * <li>{@code standin:welcome} (server to client): the serverbound channels the server registered, as above;</li>
 * <li>{@code standin:players} (server to client, on every join, leave and move): VarInt count, then
 * each player's uuid, name and x, y, z (doubles).</li>
 * </ul>
 */
public final class Connection {

    public static final String STAND_IN = "standin";
    public static final Identifier LOGIN = Identifier.fromNamespaceAndPath(STAND_IN, "login");
    public static final Identifier WELCOME = Identifier.fromNamespaceAndPath(STAND_IN, "welcome");
    public static final Identifier PLAYERS = Identifier.fromNamespaceAndPath(STAND_IN, "players");
    public static final StreamCodec<ByteBuf, String> STRING = ByteBufCodecs.stringUtf8(32767);

    private static final int MAX_FRAME = 1 << 21;

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    public Connection(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    /** Sends a frame; a broken link is closed and the frame dropped. */
    public synchronized void send(Identifier channel, byte[] body) {
        ByteBuf head = Unpooled.buffer();
        STRING.encode(head, channel.toString());
        try {
            out.writeInt(head.readableBytes() + body.length);
            out.write(ByteBufUtil.getBytes(head));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    /** Hands each frame to {@code handler} on this thread until the link closes. */
    public void read(BiConsumer<Identifier, byte[]> handler) {
        try {
            while (true) {
                int length = in.readInt();
                if (length < 0 || length > MAX_FRAME) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                ByteBuf buf = Unpooled.wrappedBuffer(frame);
                Identifier channel = Identifier.parse(STRING.decode(buf));
                handler.accept(channel, ByteBufUtil.getBytes(buf));
            }
        } catch (EOFException e) {
            // closed by the other side
        } catch (IOException | RuntimeException e) {
            if (!socket.isClosed()) {
                System.err.println("Connection lost: " + e);
            }
        } finally {
            close();
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already gone
        }
    }

    /** A VarInt count, then the ids as strings. */
    public static void writeIds(ByteBuf buf, Collection<Identifier> ids) {
        VarInt.write(buf, ids.size());
        ids.forEach(id -> STRING.encode(buf, id.toString()));
    }

    public static List<Identifier> readIds(ByteBuf buf) {
        int count = VarInt.read(buf);
        List<Identifier> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add(Identifier.parse(STRING.decode(buf)));
        }
        return ids;
    }
}
