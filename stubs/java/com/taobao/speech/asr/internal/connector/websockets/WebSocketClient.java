// Stand-in for the speech SDK's websocket client, handed on to Java-WebSocket.
package com.taobao.speech.asr.internal.connector.websockets;

import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebSocketClient extends org.java_websocket.client.WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    // Java-WebSocket closes a refused handshake with this text
    private static final Pattern HANDSHAKE_STATUS = Pattern.compile("Invalid status code received: (\\d+)");
    private final Listener mListener;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
        super(uri);
        mListener = listener;
        if (extraHeaders != null) {
            for (BasicNameValuePair header : extraHeaders) {
                addHeader(header.getName(), header.getValue());
            }
        }
    }

    public void disconnect() {
        close();
    }

    public boolean isConnected() {
        return isOpen();
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        mListener.onConnect();
    }

    @Override
    public void onMessage(String message) {
        mListener.onMessage(message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        byte[] data = new byte[bytes.remaining()];
        bytes.get(data);
        mListener.onMessage(data);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Matcher m = HANDSHAKE_STATUS.matcher(String.valueOf(reason));
        if (m.find()) {
            mListener.onError(new HttpResponseException(Integer.parseInt(m.group(1)), reason));
        } else {
            mListener.onDisconnect(code, reason);
        }
    }

    @Override
    public void onError(Exception ex) {
        mListener.onError(ex);
    }
}
