// Stand-in for the speaker audio API (iot.aliyun.com/device/audio): channels and the item to play next.
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

class AudioService {

    private static final String[][] CHANNELS = {{"6", "1", "我的订阅"}, {"5", "2", "音乐"}};
    private static final int ITEMS = 5;

    void register(HttpServer server) {
        server.createContext("/device/audio/", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        JsonObject result = new JsonObject();
        result.addProperty("code", 1000);
        if (ex.getRequestURI().getPath().endsWith("/getChannel")) {
            JsonArray list = new JsonArray();
            for (String[] c : CHANNELS) {
                JsonObject o = new JsonObject();
                o.addProperty("channelType", Integer.parseInt(c[0]));
                o.addProperty("id", Integer.parseInt(c[1]));
                o.addProperty("name", c[2]);
                list.add(o);
            }
            result.add("data", list);
        } else {
            int channel = Integer.parseInt(p.getOrDefault("channelId", "1").isEmpty() ? "1" : p.get("channelId"));
            String item = p.getOrDefault("itemId", "0");
            int index = item.isEmpty() ? 0 : Integer.parseInt(item) % 100;
            String type = p.getOrDefault("playType", "1");
            if (type.equals("3") || type.equals("4")) {
                index = index % ITEMS + 1;
            } else if (type.equals("5")) {
                index = index <= 1 ? ITEMS : index - 1;
            } else if (index == 0) {
                index = 1;
            }
            JsonObject data = new JsonObject();
            int id = channel * 100 + index;
            data.addProperty("id", id);
            data.addProperty("name", CHANNELS[(channel + 1) % 2][2] + " 第" + index + "首");
            data.addProperty("artist", "歌手" + index);
            data.addProperty("collectionName", CHANNELS[(channel + 1) % 2][2]);
            data.addProperty("playUrl", "http://3rd.ximalaya.com/files/song" + id + ".mp3");
            data.addProperty("ttsUrl", "");
            data.addProperty("logo", "http://3rd.ximalaya.com/files/song" + id + ".png");
            data.addProperty("playMode", 1);
            data.addProperty("duration", "03:0" + index);
            result.add("data", data);
        }
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        StubServer.send(ex, 200, reply.toString());
    }
}
