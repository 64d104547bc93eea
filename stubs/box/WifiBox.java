// Stands in for the box's Wi-Fi side: a small TCP server on loopback that logs each frame in hex and answers status polls.
package box;

import com.clj.fastble.utils.HexUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One connection at a time: a frame is what one read gets (the app writes each frame at once).
 * A frame from 0x2A to 0x23 gets 16 status bytes (engine speed in bytes 5-6, high byte first);
 * any other frame gets no reply. Then the box closes the connection.
 */
public class WifiBox {

    private final ServerSocket server;
    private final int engineSpeed;
    private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Thread thread;

    public WifiBox(int port, int engineSpeed) throws IOException {
        this.engineSpeed = engineSpeed;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "WifiBox");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[1024];
        while (!server.isClosed()) {
            Socket socket = null;
            try {
                socket = server.accept();
                socket.setSoTimeout(2000);
                int n = socket.getInputStream().read(buffer);
                if (n > 0) {
                    byte[] frame = Arrays.copyOf(buffer, n);
                    frames.add(frame);
                    System.out.println("WifiBox got " + HexUtil.formatHexString(frame, false).toUpperCase());
                    if (frame[0] == 0x2A && frame[n - 1] == 0x23) {
                        byte[] status = new byte[16];
                        status[5] = (byte) (engineSpeed >> 8);
                        status[6] = (byte) engineSpeed;
                        socket.getOutputStream().write(status);
                    }
                }
            } catch (IOException e) {
                if (!server.isClosed()) System.out.println("WifiBox: " + e);
            } finally {
                try {
                    if (socket != null) socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The frames received so far. */
    public List<byte[]> frames() {
        synchronized (frames) {
            return new ArrayList<byte[]>(frames);
        }
    }

    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** Arguments: port, engine speed. Serves until killed. */
    public static void main(String[] args) throws Exception {
        WifiBox box = new WifiBox(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("WifiBox on 127.0.0.1:" + args[0]);
        box.thread.join();
    }
}
