/*
 * Stand-in backend routes for the start of the app and its home tab: version, configuration,
 * regions and cities, the home page of a city, the image host, uploads and the update file.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class HomeRoutes {

    static void register(final Backend b) {
        final State s = b.state;

        b.on("GET", "/home/version", call -> {
            JSONObject version = (JSONObject) s.data.getJSONObject("version").clone();
            version.put("url", b.url() + "/files/" + version.remove("file"));
            return version;
        });

        b.on("GET", "/files/{name}", call -> {
            if (!call.params.get("name").equals(s.data.getJSONObject("version").getString("file"))) {
                throw new Backend.Fail(404, "no file");
            }
            return ("update package " + call.params.get("name")).getBytes(StandardCharsets.UTF_8);
        });

        b.on("GET", "/configuration", call -> {
            JSONObject configuration = (JSONObject) s.data.getJSONObject("configuration").clone();
            configuration.put("qiniuUrl", b.imageUrl());
            return configuration;
        });

        b.on("GET", "/region/city", call -> {
            JSONArray hot = new JSONArray();
            List<String> initials = new ArrayList<>();
            for (Object o : s.list("regions")) {
                JSONObject region = (JSONObject) o;
                if (region.getBooleanValue("hot")) {
                    hot.add(region(region));
                }
                if (!initials.contains(region.getString("initial"))) {
                    initials.add(region.getString("initial"));
                }
            }
            initials.sort(null);
            JSONArray all = new JSONArray();
            for (String initial : initials) {
                JSONArray regions = new JSONArray();
                for (JSONObject region : s.all("regions", "initial", initial)) {
                    regions.add(region(region));
                }
                JSONObject group = new JSONObject();
                group.put("initial", initial);
                group.put("regions", regions);
                all.add(group);
            }
            JSONObject answer = new JSONObject();
            answer.put("hotRegions", hot);
            answer.put("allRegions", all);
            return answer;
        });

        // The nearest city to the position.
        b.on("GET", "/region/location", call -> {
            double lat = Double.parseDouble(call.q("latitude"));
            double lng = Double.parseDouble(call.q("longitude"));
            JSONObject nearest = null;
            double best = Double.MAX_VALUE;
            for (Object o : s.list("regions")) {
                JSONObject region = (JSONObject) o;
                double d = Math.pow(region.getDoubleValue("latitude") - lat, 2) + Math.pow(region.getDoubleValue("longitude") - lng, 2);
                if (d < best) {
                    best = d;
                    nearest = region;
                }
            }
            return region(nearest);
        });

        b.on("GET", "/home", call -> home(s, call.qInt("cityId", 0)));

        b.on("GET", "/img/{name}", call -> image(b, call.params.get("name")));

        b.on("POST", "/qiniu/upload", call -> {
            Multipart form = new Multipart(call);
            // Only the token field's presence is checked here; the stub never verifies the token,
            // whereas Qiniu rejects an upload whose token it cannot verify.
            if (form.file == null || form.field("token") == null) {
                throw new Backend.Fail(400, "{\"error\":\"no file or token\"}");
            }
            String key = form.field("key");
            if (key == null) {
                key = "upload" + (b.images.size() + 1) + ".png";
            }
            b.images.put(key, form.file);
            JSONObject answer = new JSONObject();
            answer.put("key", key);
            // The returned hash is the hex of Java's array hash code rather than Qiniu's content
            // hash, so it will not match the hash Qiniu would report for the same bytes.
            answer.put("hash", Integer.toHexString(java.util.Arrays.hashCode(form.file)));
            return answer;
        });
    }

    static JSONObject region(JSONObject region) {
        JSONObject answer = new JSONObject();
        answer.put("id", region.get("id"));
        answer.put("name", region.get("name"));
        answer.put("initial", region.get("initial"));
        return answer;
    }

    /** The home tab of a city: ads, cases in the order of sort.list, live counts, packages. */
    static JSONObject home(State s, int cityId) {
        JSONArray ads = new JSONArray();
        JSONArray rolling = new JSONArray();
        List<JSONObject> listAds = new ArrayList<>();
        for (Object o : s.list("ads")) {
            JSONObject ad = (JSONObject) o;
            if (ad.getIntValue("cityId") == 0 || ad.getIntValue("cityId") == cityId) {
                ads.add(ad);
                if (ad.getBooleanValue("rolling")) {
                    rolling.add(entry(ad.get("id"), "ad"));
                } else {
                    listAds.add(ad);
                }
            }
        }
        JSONArray cases = new JSONArray();
        JSONArray list = new JSONArray();
        for (JSONObject houseCase : s.all("houseCases", "cityId", cityId)) {
            if ("ON".equals(houseCase.getString("status"))) {
                cases.add(HouseRoutes.houseCase(s, houseCase));
                list.add(entry(houseCase.get("id"), "houseCase"));
            }
        }
        for (JSONObject ad : listAds) {
            list.add(Math.min(ad.getIntValue("position"), list.size()), entry(ad.get("id"), "ad"));
        }
        JSONObject sort = new JSONObject();
        sort.put("list", list);
        sort.put("rolling", rolling);

        JSONObject decoLive = new JSONObject();
        int projects = 0, reports = 0;
        JSONArray images = new JSONArray();
        for (JSONObject project : s.all("projects", "cityId", cityId)) {
            projects++;
            for (JSONObject report : s.all("liveReports", "projectId", project.get("id"))) {
                reports++;
                for (Object image : report.getJSONArray("images")) {
                    if (images.size() < 3) {
                        images.add(image);
                    }
                }
            }
        }
        decoLive.put("projectCount", projects);
        decoLive.put("liveReportCount", reports);
        decoLive.put("liveReportImages", images);
        decoLive.put("backgroundImage", images.isEmpty() ? null : images.get(0));

        JSONObject home = new JSONObject();
        home.put("ads", ads);
        home.put("houseCases", cases);
        home.put("sort", sort);
        home.put("decoLive", decoLive);
        home.put("decoProject", s.all("templateProjects", "cityId", cityId));
        return home;
    }

    private static JSONObject entry(Object id, String type) {
        JSONObject entry = new JSONObject();
        entry.put("id", id);
        entry.put("type", type);
        return entry;
    }

    /** An uploaded or seed image, by its key with any style suffix after it. */
    static byte[] image(Backend b, String name) throws Exception {
        for (java.util.Map.Entry<String, byte[]> upload : b.images.entrySet()) {
            // A name is matched by prefix, so any style suffix after the key is ignored and the
            // stored bytes come back unchanged, whereas an image host would apply the named style.
            if (name.startsWith(upload.getKey())) {
                return upload.getValue();
            }
        }
        int png = name.indexOf(".png");
        InputStream in = png < 0 ? null : HomeRoutes.class.getResourceAsStream("/img/" + name.substring(0, png + 4));
        if (in == null) {
            throw new Backend.Fail(404, "no image " + name);
        }
        try {
            return Backend.readAll(in);
        } finally {
            in.close();
        }
    }

    /** A multipart/form-data body: its text fields and its one file. */
    static class Multipart {
        final java.util.Map<String, String> fields = new java.util.HashMap<>();
        byte[] file;

        Multipart(Backend.Call call) {
            String type = call.contentType == null ? "" : call.contentType;
            int at = type.indexOf("boundary=");
            if (at < 0) {
                return;
            }
            byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] raw = call.raw;
            int start = indexOf(raw, boundary, 0);
            while (start >= 0) {
                int headerStart = start + boundary.length + 2;
                int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                int next = indexOf(raw, boundary, headerStart);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(raw, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                byte[] value = java.util.Arrays.copyOfRange(raw, headerEnd + 4, next - 2);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (headers.contains("filename=")) {
                        file = value;
                    } else {
                        fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                    }
                }
                start = next;
            }
        }

        String field(String name) {
            return fields.get(name);
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
