/*
 * Probes a server with the Minecraft status handshake and reports only whether a well-formed
 * status reply starts to arrive. parse turns a configured address string into an unresolved socket
 * address, with 25565 as the default port. isUp connects within a three-second limit, sends a
 * handshake and then a status request, each framed by a VarInt length, and reads the first three
 * VarInts of the reply. writeVarInt and readVarInt encode and decode the seven-bits-per-byte
 * integers that frame every packet.
 */
package co.callavan.xlimbo.network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A bare-bones Minecraft Server List Ping probe that reports whether a server
 * answers a status request on the given address.
 */
final class StatusPing {

    /**
     * Used as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MILLIS = 3000;

    private StatusPing() {
    }

    /** Accepts {@code host:port}, a bare {@code host}, or {@code [v6]:port}. */
    static InetSocketAddress parse(String address) {
        String text = address.trim();
        if (text.startsWith("[")) {
            int close = text.indexOf(']');
            if (close < 0) {
                throw new IllegalArgumentException("\"" + address + "\" is missing a ]");
            }
            String host = text.substring(1, close);
            // For "[::1]:25566", close is 4, host is "::1" and rest is ":25566"; substring(1)
            // drops the separator, which gives port 25566. An empty rest means no port was given,
            // so 25565 is used.
            String rest = text.substring(close + 1);
            try {
                int port = rest.isEmpty() ? 25565 : Integer.parseInt(rest.substring(1));
                return InetSocketAddress.createUnresolved(host, port);
            } catch (NumberFormatException | StringIndexOutOfBoundsException cause) {
                throw new IllegalArgumentException("\"" + address + "\" has a port that isn't a number");
            }
        }
        // Input counts as host:port only when it has exactly one colon. "localhost:25577" splits
        // at index 9 into localhost and 25577. A bare IPv6 literal such as "::1" has different
        // first and last colons, so it falls through and becomes a host on 25565.
        int colon = text.lastIndexOf(':');
        if (colon > 0 && text.indexOf(':') == colon) {
            try {
                // createUnresolved rejects ports outside 0 to 65535 with its own
                // IllegalArgumentException, which passes through uncaught.
                return InetSocketAddress.createUnresolved(
                        text.substring(0, colon), Integer.parseInt(text.substring(colon + 1)));
            } catch (NumberFormatException cause) {
                throw new IllegalArgumentException("\"" + address + "\" has a port that isn't a number");
            }
        }
        // Empty input also reaches this check, because lastIndexOf returns -1 on an empty string.
        if (text.isEmpty()) {
            throw new IllegalArgumentException("server-check.address is blank");
        }
        return InetSocketAddress.createUnresolved(text, 25565);
    }

    static boolean isUp(InetSocketAddress target) {
        try (Socket socket = new Socket()) {
            // Building a new InetSocketAddress from the host string resolves the name here, so an
            // unknown host raises an IOException and the method returns false.
            socket.connect(new InetSocketAddress(target.getHostString(), target.getPort()),
                    TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);

            // The handshake carries the host string and port as written in the target, not the
            // resolved address.
            byte[] hostBytes = target.getHostString().getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream handshake = new ByteArrayOutputStream();
            DataOutputStream packet = new DataOutputStream(handshake);
            writeVarInt(packet, 0x00);                            // packet id: handshake
            // -1 is encoded as the five bytes FF FF FF FF 0F.
            writeVarInt(packet, -1);                              // protocol version
            writeVarInt(packet, hostBytes.length);
            packet.write(hostBytes);
            // writeShort sends the port as two big-endian bytes.
            packet.writeShort(target.getPort());
            writeVarInt(packet, 1);                               // next state: status

            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The handshake is built in memory first so that its byte length can be sent ahead of
            // it.
            writeVarInt(out, handshake.size());
            handshake.writeTo(out);
            writeVarInt(out, 1);                                  // length of the status request
            writeVarInt(out, 0x00);                               // packet id: status request
            out.flush();

            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Only the packet length, the packet id and the JSON string length are read; the JSON
            // body itself is never read before the socket closes.
            int length = readVarInt(in);
            int packetId = readVarInt(in);
            int jsonLength = readVarInt(in);
            return length > 0 && packetId == 0x00 && jsonLength > 0;
        } catch (IOException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Writes seven bits per byte, lowest first, and sets 0x80 on every byte except the last. For
     * 300, the low bits 0x2C plus the flag give 0xAC; then 300 >>> 7 is 2, written as 0x02. The
     * unsigned shift makes a negative value end after five bytes.
     */
    private static void writeVarInt(DataOutputStream out, int value) throws IOException {
        int remaining = value;
        while ((remaining & ~0x7F) != 0) {
            out.writeByte((remaining & 0x7F) | 0x80);
            remaining >>>= 7;
        }
        out.writeByte(remaining);
    }

    /**
     * Rebuilds the value by OR-ing in seven bits per byte, so AC 02 gives 0x2C | (2 << 7) = 300.
     * Shifts 0 through 28 allow at most five bytes; a sixth continuation byte throws, and so does
     * end of stream.
     */
    private static int readVarInt(InputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int current = in.read();
            if (current < 0) {
                throw new IOException("closed");
            }
            value |= (current & 0x7F) << shift;
            if ((current & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("varint too long");
    }
}
