/*
 * Runs an HTTP CONNECT proxy on the loopback address for tests. A daemon thread accepts
 * connections and gives each its own thread, which reads request heads, records every one in
 * requestHeads, and answers 407 with a Basic challenge until a head carries a Basic
 * Proxy-Authorization header. An authorized CONNECT opens a socket to the host:port in the request
 * line, replies 200 and copies bytes both ways until each direction ends. Any other method gets
 * 405 and the connection closes. close() closes only the listening socket.
 */
package com.palantir.foundry.sql.driver.auth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small HTTP CONNECT proxy on 127.0.0.1 for tests. It asks for Basic credentials (407) when the
 * request has none, then tunnels to the target. Keeps the request heads it receives.
 */
final class ConnectProxy implements AutoCloseable {
    /**
     * Holds every head read, including those answered 405 or 407. Connection threads append while
     * the test thread reads, hence a copy-on-write list.
     */
    final List<String> requestHeads = new CopyOnWriteArrayList<>();
    private final ServerSocket serverSocket;

    ConnectProxy() throws IOException {
        // Port 0 lets the system pick a free port, which port() reads back. Binding to loopback
        // keeps the proxy reachable from this machine only.
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "connect-proxy");
        // As a daemon, the acceptor cannot keep the test JVM alive if the proxy is never closed.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        // Any accept failure, including the one close() causes, returns and ends this loop for
        // good.
        while (!serverSocket.isClosed()) {
            try {
                Socket client = serverSocket.accept();
                // Each client gets its own thread so a long tunnel does not block accepting the
                // next connection.
                new Thread(() -> handle(client), "connect-proxy-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket client) {
        // Closing the client socket on every exit path, including after the tunnel ends.
        try (client) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            // Loops so a client can resend its CONNECT with credentials on the same connection
            // after a 407.
            while (true) {
                String head = readHead(in);
                // readHead returns an empty string only when the stream ends before any byte
                // arrives; a head cut short by end of stream still goes through the checks below.
                if (head.isEmpty()) {
                    return;
                }
                requestHeads.add(head);
                // "CONNECT host:8443 HTTP/1.1" splits into ["CONNECT", "host:8443", "HTTP/1.1"].
                String[] requestLine = head.split("\r\n")[0].split(" ");
                if (!requestLine[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                // The search is on the lowercased head, and the leading CRLF anchors it to the
                // start of a header line. Only the scheme is checked, so any credentials pass.
                if (!head.toLowerCase().contains("\r\nproxy-authorization: basic ")) {
                    out.write(("HTTP/1.1 407 Proxy Authentication Required\r\n"
                                    + "Proxy-Authenticate: Basic realm=\"test\"\r\nContent-Length: 0\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    continue;
                }
                // "host:8443" yields host "host" and port 8443.
                String[] target = requestLine[1].split(":");
                // Upstream opens before the 200 goes out. If it refuses, the IOException ends the
                // client connection with no reply.
                try (Socket upstream = new Socket(target[0], Integer.parseInt(target[1]))) {
                    out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    // The pump copies upstream to client while this thread copies client to
                    // upstream. join waits for both directions before upstream, then the client,
                    // is closed.
                    Thread pump = new Thread(() -> copy(upstream, client));
                    pump.start();
                    copy(client, upstream);
                    pump.join();
                }
                return;
            }
        } catch (IOException | InterruptedException e) {
            // connection ends
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            // Half-closes, so the receiver sees end of stream while its own direction keeps
            // flowing.
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    /**
     * Reads one byte at a time so nothing past the blank line is consumed. The bytes after a
     * CONNECT head belong to the tunnel. ISO-8859-1 maps each byte to one char.
     */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            byte[] bytes = head.toByteArray();
            int n = bytes.length;
            if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') {
                break;
            }
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
