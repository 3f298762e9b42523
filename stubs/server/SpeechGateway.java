// Stand-in for the speech gateway (mlabs.taobao.com/websocket): checks the header, reads the audio frames and, at
// the first audio frame when the header asks for cloud VAD or else at the terminator, answers the reply a run
// queued for the next utterance, or "nothing recognised"; a queued "down" refuses the next connection instead (the
// gateway is down); getTts answers the URL of a clip the content stand-in serves.
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLContext;

class SpeechGateway extends WebSocketServer {

    private final ConcurrentLinkedQueue<String> replies = new ConcurrentLinkedQueue<>();

    SpeechGateway(InetSocketAddress address, SSLContext ssl) {
        super(address);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        setReuseAddr(true);
    }

    void queue(String reply) {
        replies.add(reply);
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
            ClientHandshake request) throws InvalidDataException {
        if (replies.remove("down")) {
            throw new InvalidDataException(CloseFrame.TRY_AGAIN_LATER, "gateway down");
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject header = JsonParser.parseString(message).getAsJsonObject();
        boolean signed = has(header, "app_key") && has(header, "sign") && has(header, "uuid");
        if (has(header, "gw_service")) {
            String service = header.get("gw_service").getAsString();
            JsonObject reply = new JsonObject();
            reply.addProperty("status_code", signed ? 200 : 403);
            reply.add("context", header.get("context"));
            if (service.startsWith("getTts?text=")) {
                String url = "http://3rd.ximalaya.com/files/tts" + Math.abs(service.hashCode()) + ".mp3";
                reply.add("data", JsonParser.parseString("{\"result\":{\"data\":{\"data\":\"" + url + "\"}}}"));
            }
            conn.send(reply.toString());
        } else {
            // with cloud VAD on, this server hears the end of speech; otherwise the terminator marks it
            conn.setAttachment(has(header, "cloud_vad") && header.get("cloud_vad").getAsBoolean());
            conn.send("{\"status_code\":" + (signed ? 200 : 0) + "}");
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer frame) {
        boolean terminator = frame.remaining() == 4 && frame.getInt(frame.position()) == 0;
        Boolean cloudVad = conn.getAttachment();
        if (cloudVad != null && (terminator || cloudVad)) {
            conn.setAttachment(null);
            String queued = replies.poll();
            JsonObject reply = queued == null
                    ? JsonParser.parseString("{\"biz_code\":\"8015\",\"asr_ret\":\"\"}").getAsJsonObject()
                    : JsonParser.parseString(queued).getAsJsonObject();
            reply.addProperty("finish", "1");
            if (!reply.has("status_code")) {
                reply.addProperty("status_code", "200");
            }
            conn.send(reply.toString());
        }
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).getAsString().isEmpty();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }
}
