/*
 * The stand-in backend's state: collections of JSON objects loaded from the seed data
 * (stubs/server/seed/seed.json) at start, changed by every write, kept in memory only.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class State {

    final JSONObject data;
    final Random random = new Random(7);
    long clock;

    private State(JSONObject data) {
        this.data = data;
        // Time here starts at the seed's fixed "now" value and moves only when now() is called, so
        // it never follows the wall clock the way a live server's timestamps would; each run
        // therefore gives the same times in the same order.
        this.clock = data.getLongValue("now");
    }

    /** The seed files: seed.json, then one of each area, whose collections add to its. */
    static final String[] SEEDS = {"seed.json", "seed-account.json", "seed-house.json", "seed-community.json",
            "seed-site.json", "seed-people.json", "seed-shop.json", "seed-message.json", "seed-web.json"};

    static State load() {
        JSONObject data = new JSONObject(true);
        for (String name : SEEDS) {
            try (InputStream in = State.class.getResourceAsStream("/" + name)) {
                if (in == null) {
                    continue;
                }
                JSONObject seed = JSON.parseObject(new String(Backend.readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
                for (String key : seed.keySet()) {
                    if (seed.get(key) instanceof JSONArray && data.get(key) instanceof JSONArray) {
                        merge(data.getJSONArray(key), seed.getJSONArray(key));
                    } else {
                        data.put(key, seed.get(key));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(name, e);
            }
        }
        return new State(data);
    }

    /** Adds the items; one with the id of an item already there adds its fields to that item. */
    private static void merge(JSONArray into, JSONArray items) {
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            JSONObject same = null;
            for (Object old : into) {
                if (item.get("id") != null && item.get("id").equals(((JSONObject) old).get("id"))) {
                    same = (JSONObject) old;
                }
            }
            if (same != null) {
                same.putAll(item);
            } else {
                into.add(item);
            }
        }
    }

    /** A time that grows with every write, so new things sort after the seed's. */
    public long now() {
        clock += 60000;
        return clock;
    }

    public JSONArray list(String name) {
        JSONArray list = data.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    public JSONObject first(String name, String key, Object value) {
        for (Object o : list(name)) {
            JSONObject item = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(String.valueOf(item.get(key)))) {
                return item;
            }
        }
        return null;
    }

    public List<JSONObject> all(String name, String key, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : list(name)) {
            JSONObject item = (JSONObject) o;
            if (value == null || String.valueOf(value).equals(String.valueOf(item.get(key)))) {
                found.add(item);
            }
        }
        return found;
    }

    public JSONObject byId(String name, Object id) {
        JSONObject item = first(name, "id", id);
        if (item == null) {
            throw new Backend.Fail(406, "内容不存在");
        }
        return item;
    }

    public int nextId(String name) {
        int max = 0;
        for (Object o : list(name)) {
            max = Math.max(max, ((JSONObject) o).getIntValue("id"));
        }
        return max + 1;
    }

    public JSONObject add(String name, JSONObject item) {
        if (!item.containsKey("id")) {
            item.put("id", nextId(name));
        }
        list(name).add(item);
        return item;
    }
}
