package com.zenrera.evropa.entity;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class JsonAdvertising {

    private Advertising advertising;

    public Advertising getAdvertising() {
        return advertising;
    }

    /**
     * Inner, non-static class, so each instance is tied to an enclosing JsonAdvertising; Gson
     * fills it during deserialization of the outer object.
     */
    public class Advertising {

        /**
         * The JSON key "schedule" maps to an object keyed by entry name; when the key is missing,
         * the getter returns an empty map and not null.
         */
        @SerializedName("schedule")
        private Map<String, Schedule> scheduleMap = new HashMap<>();
        private String client;

        public Map<String, Schedule> getScheduleMap() {
            if (scheduleMap == null) {
                scheduleMap = new HashMap<>();
            }
            return scheduleMap;
        }

        public String getClient() {
            return client;
        }

        public class Schedule {
            public String tag;
            public String adbreakid;
            public String offset;
            public String type;
            public int skipoffset;
        }
    }
}
