/*
 * Stand-in backend routes for the web pages: /home/url tells the app what a link names, from the
 * link's form on the H5 host (the backend's /h5, not served: WebView does not render here), and
 * /home/encrypt hands a page the logged-in user's data. The H5 page that would read that data is
 * not here, so the stand-in encodes it (Base64 of its JSON) rather than encrypting it with a key.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WebRoutes {

    /** A page of the H5 host: #/index/{kind}/{id}, with more after it for some kinds. */
    private static final Pattern PAGE = Pattern.compile("/#/index/(\\w+)/(\\d+)(/.*)?");

    static void register(final Backend b) {
        final State s = b.state;

        b.on("POST", "/home/url", call -> {
            String url = call.body().getString("url");
            if (url == null || url.trim().isEmpty()) {
                throw new Backend.Fail(406, "链接不能为空");
            }
            String h5 = b.url() + "/h5";
            if (url.startsWith("/")) {
                url = h5 + url;
            }
            JSONObject answer = new JSONObject();
            answer.put("url", url);
            answer.put("newPage", false);
            answer.put("nativePage", false);
            Matcher m = PAGE.matcher(url.startsWith(h5) ? url.substring(h5.length()) : "");
            if (!m.matches()) {
                return answer;
            }
            String kind = m.group(1);
            long oid = Long.parseLong(m.group(2));
            String[] found = kind(kind, m.group(3));
            if (found == null) {
                return answer;
            }
            answer.put("newPage", true);
            answer.put("nativePage", "native".equals(found[1]));
            answer.put("type", found[0]);
            answer.put("oid", oid);
            JSONObject item = found[2] == null ? null : s.first(found[2], "id", oid);
            answer.put("title", item == null ? null : item.get(found[3]));
            return answer;
        });

        // The user's data for a page that asked for it (the bridge's requestMobile / requestUser).
        b.on("POST", "/home/encrypt", call -> {
            JSONObject user = call.needUser();
            if (user.getString("mobile") == null) {
                throw new Backend.Fail(406, "请先绑定手机号");
            }
            JSONObject data = AccountRoutes.user(user);
            data.remove("hasMobile");
            JSONObject answer = new JSONObject();
            answer.put("content", Base64.getEncoder().encodeToString(data.toJSONString().getBytes(StandardCharsets.UTF_8)));
            return answer;
        });
    }

    /** A kind of page: its type, whether the app shows it natively, and where its title is. */
    private static String[] kind(String kind, String rest) {
        switch (kind) {
            case "houseCase":
                return new String[]{"HOUSE_CASE", "native", "houseCases", "title"};
            case "houseCaseImage":
                return new String[]{"HOUSE_CASE_IMAGE", "native", null, null};
            case "decoProduct":
                return new String[]{"DECO_PRODUCT", "native", "templateProjects", "name"};
            case "discuss":
                return new String[]{"DISCUSS", "native", "discussions", "content"};
            case "jcProduct":
                return new String[]{"JC_PRODUCT", "native", "products", "name"};
            case "subject":
                return new String[]{"SUBJECT", "web", "subjects", "title"};
            case "decoProcess":
                return new String[]{"DECO_PROCESS", "web", "projects", "community"};
            case "checkPoint":
                return "/report".equals(rest) ? new String[]{"CHECK_POINT", "web", "checkPoints", "name"} : null;
            default:
                return null;
        }
    }
}
