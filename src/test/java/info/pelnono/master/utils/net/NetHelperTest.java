/*
 * Runs NetHelper against an HTTP server on the loopback interface that records each request line
 * with its session-hash and platform headers and its body. The path chooses the status: /refused
 * gives 406 with a JSON message, /broken gives 500, and anything else gives 200 with "ok". A
 * NetInterface recorder turns every callback into a string, and the tests poll until enough
 * answers have arrived before comparing them in order.
 */
package info.pelnono.master.utils.net;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import info.pelnono.master.AppConfig;
import info.pelnono.master.AppContext;
import info.pelnono.master.bean.AccountBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.utils.UserUtil;
import stubstart.AppHost;

import static org.junit.Assert.assertEquals;

/**
 * NetHelper through the request layer against a small HTTP endpoint: the headers it sends, and
 * which callback each kind of answer reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class NetHelperTest {

    HttpServer server;
    /**
     * Written on the server's handler thread and guarded by a lock on itself.
     */
    final List<String> seen = new ArrayList<>();
    final List<String> answers = new ArrayList<>();

    /**
     * Errors are recorded by status code only, so their messages do not take part in the
     * comparisons.
     */
    final NetInterface recorder = new NetInterface() {
        @Override
        public void doSuccess(int what, String result) {
            answers.add("success " + what + " " + result);
        }

        @Override
        public void doError(int what, int code, String message) {
            answers.add("error " + what + " " + code);
        }

        @Override
        public void do406Code(int what, String message) {
            answers.add("406 " + what + " " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the chosen one is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // the push registration of the app's start is not ours
            if (!path.equals("/account/device")) {
                synchronized (seen) {
                    seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " session="
                            + exchange.getRequestHeaders().getFirst("H-SESSION-HASH") + " platform="
                            + exchange.getRequestHeaders().getFirst("platform") + " body=" + body);
                }
            }
            int code = path.equals("/refused") ? 406 : path.equals("/broken") ? 500 : 200;
            byte[] out = (code == 406 ? "{\"MESSAGE\":\"不行\"}" : "ok").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        // Points the request layer at this server, so the tests can use bare paths.
        AppConfig.URL_Base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls until at least this many callbacks have arrived, whichever kind they are.
     */
    private void waitFor(int count) throws Exception {
        AppHost.waitUntil(() -> answers.size() >= count);
    }

    @Test
    public void sendsTheSessionHashOnlyOnceLoggedIn() throws Exception {
        NetHelper netHelper = new NetHelper(AppContext.getInstance(), recorder);
        // Sent before any account is saved, so the session-hash header is absent and getFirst
        // records null.
        netHelper.getRequest("/home?cityId=1", 1020);
        waitFor(1);

        AccountBean account = new AccountBean();
        account.setUser(new UserBean());
        account.setSessionHash("abc");
        // Once an account with a session hash is saved, the next request carries it in the
        // H-SESSION-HASH header.
        UserUtil.saveAccount(AppContext.getInstance(), account);
        netHelper.putRequestPutHeader("/account", "{\"regionId\":2}", 1061);
        waitFor(2);

        assertEquals("GET /home?cityId=1 session=null platform=0 body=", seen.get(0));
        assertEquals("PUT /account session=abc platform=0 body={\"regionId\":2}", seen.get(1));
        assertEquals("success 1020 ok", answers.get(0));
        assertEquals("success 1061 ok", answers.get(1));
    }

    @Test
    public void a406ReachesDo406CodeAndOtherFailuresDoError() throws Exception {
        NetHelper netHelper = new NetHelper(AppContext.getInstance(), recorder);
        netHelper.postRequest("/refused", "{}", 7);
        netHelper.deleteRequestPutHeader("/broken", 8);
        waitFor(2);
        // A 406 reaches do406Code with the raw response body as its message. A 500 reaches doError
        // with the status code.
        assertEquals("406 7 {\"MESSAGE\":\"不行\"}", answers.get(0));
        assertEquals("error 8 500", answers.get(1));
    }

    @Test
    public void aClosedHelperHearsNoAnswer() throws Exception {
        NetHelper netHelper = new NetHelper(AppContext.getInstance(), recorder);
        netHelper.getRequest("/home", 1);
        // Closing right after sending means the first answer must not reach the recorder, even if
        // the server handles the request.
        netHelper.closeRequest();
        new NetHelper(AppContext.getInstance(), recorder).getRequest("/other", 2);
        waitFor(1);
        // Settling after the second answer gives a late answer to the closed helper time to show
        // up. The count of 1 confirms none came.
        AppHost.settle();
        assertEquals(1, answers.size());
        assertEquals("success 2 ok", answers.get(0));
    }
}
