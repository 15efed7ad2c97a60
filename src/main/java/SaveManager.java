import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends one request at a time to the score server named by the app property Score-Server-URL
 * (online records, states 26 to 35). A request is a POST to url?cmd=command (and &slot=n when a
 * slot was set); its body holds the added fields in order, each a 2-byte big-endian length and the
 * bytes (Strings as UTF-8). The answer's first line is OK or FAIL, the rest is the message.
 */
public class SaveManager implements Runnable {
    private MainMidlet game;
    private String url;
    private ByteArrayOutputStream body;
    private int slot;
    private String request;
    private byte[] data;
    // Written by the request thread, read by the game loop.
    private volatile boolean done;
    private volatile boolean success;
    private volatile String message;

    public SaveManager(MainMidlet game) {
        this.game = game;
        url = game.getAppProperty("Score-Server-URL");
    }

    public boolean isEnabled() {
        return url != null && url.length() > 0;
    }

    public void begin() {
        body = new ByteArrayOutputStream();
        slot = -1;
        done = false;
        success = false;
        // The local failure text stays when the server cannot be reached or the wait times out.
        message = game.getText(590);
    }

    public void add(String text) {
        try {
            add(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // every MIDP device has UTF-8
        }
    }

    public void add(byte[] field) {
        body.write(field.length >> 8);
        body.write(field.length);
        body.write(field, 0, field.length);
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void send(int command) {
        request = url + "?cmd=" + command + (slot >= 0 ? "&slot=" + slot : "");
        data = body.toByteArray();
        new Thread(this).start();
    }

    public void run() {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(request);
            connection.setRequestMethod(HttpConnection.POST);
            OutputStream out = connection.openOutputStream();
            out.write(data);
            out.close();
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n;
            while ((n = in.read(buffer)) > 0) {
                answer.write(buffer, 0, n);
            }
            in.close();
            String text = new String(answer.toByteArray(), "UTF-8");
            message = text.substring(text.indexOf('\n') + 1);
            success = text.startsWith("OK\n");
        } catch (IOException e) {
            // Connection refused or broken: the local failure text from begin() is shown.
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
            }
        }
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void end() {
        // data stays: after a timeout the request thread may still be sending it.
        body = null;
    }
}
