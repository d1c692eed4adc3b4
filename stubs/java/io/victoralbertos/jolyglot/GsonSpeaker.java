// Stand-in for jolyglot's io.victoralbertos.jolyglot.GsonSpeaker (library not served): turns the
// cached replies into JSON and back through Gson for the rx_cache2 stand-in.
package io.victoralbertos.jolyglot;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonSpeaker {
    private final Gson gson = new Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
