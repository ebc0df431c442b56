// Stand-in for the SDK's pay, pay gateway, coupon, cash page, real-name and anti-addiction server paths.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The pay and real-name paths. Every order is unpaid (the player closed the pay page) until a test
 * marks it paid through {@code server.state}:
 * <ul>
 * <li>"pay.paid" = Boolean.TRUE: every order from then on is paid; "pay.paid.&lt;out_trade_no&gt;" =
 * Boolean.TRUE: that order is paid;</li>
 * <li>"pay.limit.&lt;game_id&gt;" = "uncertified" | "alert": the pay limit check answers so;</li>
 * <li>"coupon.list" = a JSONArray of coupons served as the usable coupons (none by default);</li>
 * <li>"addiction.anonymous.&lt;game_id&gt;" = Boolean.TRUE: the user is a visitor;</li>
 * <li>"addiction.played.&lt;game_id&gt;" = Integer minutes already played today;</li>
 * <li>"addiction.gameId" = the user a heartbeat without a game_id cookie (the action task's, on
 * either channel) is for.</li>
 * </ul>
 * A real name is stored by a successful certificate verify ("cert.&lt;game_id&gt;") and read back by
 * user_info and the heartbeat; an ID number must pass its check digit.
 */
final class PayRoutes {

    /** Minutes a visitor may play without a real name, and a minor a day. */
    static final int VISITOR_MINUTES = 60;
    static final int MINOR_MINUTES = 90;
    /** Minutes left from which the heartbeat reminds. */
    static final int REMIND_MINUTES = 15;
    /** A minor's largest single payment, in fen. */
    static final long MINOR_SINGLE_PAY = 5000;

    private static final AtomicLong ORDER_NO = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000L);

    private PayRoutes() {
    }

    static void register(final StubServer server) {
        // the game server order
        server.route("/api/order", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                Map<String, String> form = call.form();
                // the user comes as headers or as cookies
                String gameId = call.headers.containsKey("game_id") ? call.headers.get("game_id")
                        : call.cookies.get("game_id");
                String gameToken = call.headers.containsKey("game_token") ? call.headers.get("game_token")
                        : call.cookies.get("game_token");
                if (isEmpty(gameId) || isEmpty(gameToken)) {
                    return StubServer.Reply.json(new JSONObject().put("code", 109).put("message", "user not login"));
                }
                String[] required = {"app_id", "role_id", "server_id", "product_id", "product_name", "money"};
                for (String key : required) {
                    if (isEmpty(form.get(key))) {
                        return StubServer.Reply.json(new JSONObject().put("code", 3004).put("message", "params lose:" + key));
                    }
                }
                int money;
                try {
                    money = Integer.parseInt(form.get("money"));
                } catch (NumberFormatException e) {
                    money = 0;
                }
                if (money <= 0) {
                    return StubServer.Reply.json(new JSONObject().put("code", 3004).put("message", "bad money"));
                }
                String outTradeNo = "T" + ORDER_NO.incrementAndGet();
                Map<String, Object> order = new ConcurrentHashMap<>();
                order.put("out_trade_no", outTradeNo);
                order.put("game_id", gameId);
                order.put("app_id", form.get("app_id"));
                order.put("product_id", form.get("product_id"));
                order.put("money", money);
                int amount = money;
                if (!isEmpty(form.get("coupon_id"))) {
                    order.put("coupon_id", form.get("coupon_id"));
                    // the coupon's value comes off what is paid
                    JSONArray coupons = coupons(server);
                    for (int i = 0; i < coupons.length(); i++) {
                        if (form.get("coupon_id").equals(coupons.getJSONObject(i).optString("id"))) {
                            amount -= coupons.getJSONObject(i).optInt("value");
                        }
                    }
                }
                server.state.put("pay.order." + outTradeNo, order);
                JSONObject biz = new JSONObject();
                biz.put("out_trade_no", outTradeNo);
                biz.put("total_amount", amount);
                biz.put("subject", form.get("product_name"));
                biz.put("product_id", form.get("product_id"));
                long timestamp = System.currentTimeMillis();
                String merchantId = "M" + form.get("app_id");
                JSONObject data = new JSONObject();
                data.put("biz_content", biz.toString());
                data.put("merchant_id", merchantId);
                data.put("timestamp", String.valueOf(timestamp));
                data.put("version", "1.0");
                data.put("format", "JSON");
                data.put("sign", sign(merchantId + timestamp + biz));
                return StubServer.Reply.json(new JSONObject().put("code", 1).put("message", "ok")
                        .put("isAlert", false).put("data", data.toString()));
            }
        });

        // the game server's order state, asked when the pay client could not tell
        server.route("/api/order/query", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String no = call.param("out_trade_no");
                Map<String, Object> order = order(server, no);
                if (order == null) {
                    return StubServer.Reply.json(new JSONObject().put("code", 3013).put("message", "order not found"));
                }
                JSONObject data = new JSONObject().put("out_trade_no", no)
                        .put("status", isPaid(server, no) ? "PAID" : "UNPAID");
                return StubServer.Reply.json(new JSONObject().put("code", 1).put("message", "ok").put("data", data));
            }
        });

        // the pay gateway
        server.route("/pay/trade/config", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String merchantId = call.param("merchant_id");
                if (isEmpty(merchantId)) {
                    return StubServer.Reply.json(gatewayFail("merchant_id required"));
                }
                JSONObject providers = new JSONObject();
                providers.put("alipay", "{\"type\":\"H5\"}");
                providers.put("wechat", "{\"type\":\"H5\"}");
                // "code" for the gateway screen, "result" for the mock channel
                return StubServer.Reply.json(new JSONObject().put("code", "SUCCESS").put("result", 1).put("msg", "")
                        .put("provider_config", providers.toString()));
            }
        });

        server.route("/pay/trade/prepay/*", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String merchantId = call.param("merchant_id");
                String bizContent = call.param("biz_content");
                if (isEmpty(merchantId) || isEmpty(bizContent)) {
                    return StubServer.Reply.json(gatewayFail("merchant_id and biz_content required"));
                }
                String no = new JSONObject(bizContent).optString("out_trade_no");
                if (order(server, no) == null) {
                    return StubServer.Reply.json(gatewayFail("trade not found"));
                }
                String page = server.url() + "/pay/h5/page?out_trade_no=" + no;
                return StubServer.Reply.json(new JSONObject().put("code", "SUCCESS").put("result", 1).put("msg", "")
                        .put("out_trade_no", no).put("gateway_trade_no", "G" + no)
                        .put("referer", server.url() + "/pay/h5/")
                        .put("provider_config", page));
            }
        });

        server.route("/pay/trade/query", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String no = call.param("out_trade_no");
                if (order(server, no) == null) {
                    return StubServer.Reply.json(gatewayFail("trade not found"));
                }
                return StubServer.Reply.json(new JSONObject().put("code", "SUCCESS").put("msg", "")
                        .put("out_trade_no", no).put("trade_state", isPaid(server, no) ? "PAID" : "UNPAID"));
            }
        });

        server.route("/pay/h5/page", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String no = call.param("out_trade_no");
                Map<String, Object> order = order(server, no);
                String text = order == null ? "trade not found"
                        : "order " + no + ", amount " + order.get("money") + ", " + (isPaid(server, no) ? "paid" : "waiting for payment");
                return html("<html><body><p>" + text + "</p></body></html>");
            }
        });

        // auto-renewal agreements
        server.route("/api/agreement/apply", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String productId = call.param("product_id");
                if (isEmpty(productId)) {
                    return StubServer.Reply.json(new JSONObject().put("result", 3004).put("error_msg", "product_id required"));
                }
                String agreement = server.url() + "/pay/agreement/page?product_id=" + productId
                        + "&provider=" + call.param("provider");
                return StubServer.Reply.json(new JSONObject().put("result", 1).put("agreement_info", agreement));
            }
        });

        server.route("/api/agreement/config", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                return StubServer.Reply.json(new JSONObject().put("result", 1).put("config", new JSONArray().put(1).put(2)));
            }
        });

        server.route("/pay/agreement/page", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                return html("<html><body><p>agreement for " + call.param("product_id") + " not signed</p></body></html>");
            }
        });

        // the withdraw pages (index and list are fragments of the same page)
        server.route("/kspay/account/withdraw/index.html", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                return html("<html><body><p>withdraw</p></body></html>");
            }
        });

        // coupons
        server.route("/api/coupon/summary", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                JSONArray coupons = coupons(server);
                long amount = 0;
                for (int i = 0; i < coupons.length(); i++) {
                    amount += coupons.getJSONObject(i).optLong("value");
                }
                return StubServer.Reply.json(new JSONObject().put("result", 1).put("count", coupons.length()).put("amount", amount));
            }
        });

        server.route("/api/coupon/usable", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                long price = parseLong(call.param("price"));
                JSONArray usable = new JSONArray();
                JSONArray coupons = coupons(server);
                long now = System.currentTimeMillis();
                for (int i = 0; i < coupons.length(); i++) {
                    JSONObject coupon = coupons.getJSONObject(i);
                    if (parseLong(coupon.optString("use_condition")) <= price && coupon.optLong("noneffective_time", Long.MAX_VALUE) > now) {
                        usable.put(coupon);
                    }
                }
                // code 1 opens the coupon desk; 0 places the order without one
                return StubServer.Reply.json(new JSONObject().put("code", usable.length() > 0 ? 1 : 0)
                        .put("coupons", usable));
            }
        });

        server.route("/api/coupon/cancel", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                Map<String, Object> order = order(server, call.param("order_id"));
                if (order == null) {
                    return StubServer.Reply.json(new JSONObject().put("code", 3013).put("msg", "order not found"));
                }
                order.remove("coupon_id");
                return StubServer.Reply.json(new JSONObject().put("code", 1).put("msg", "ok"));
            }
        });

        // pay limits: minors and unnamed users
        server.route("/api/pay/limit", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String gameId = call.param("game_id");
                if (isEmpty(gameId)) {
                    return StubServer.Reply.json(new JSONObject().put("result", 109).put("message", "user not login"));
                }
                Object forced = server.state.get("pay.limit." + gameId);
                Map<String, Object> cert = cert(server, gameId);
                boolean minor = cert != null && !Boolean.TRUE.equals(cert.get("adult"));
                JSONObject answer = new JSONObject().put("result", 1).put("message", "").put("isAlert", false);
                if ("uncertified".equals(forced)) {
                    // 119: real-name registration comes first
                    answer.put("result", 119).put("message", "请先完成实名认证");
                } else if ("alert".equals(forced) || (minor && parseLong(call.param("money")) > MINOR_SINGLE_PAY)) {
                    answer.put("result", 0).put("isAlert", true).put("message", "未成年人单次充值不能超过50元");
                }
                return StubServer.Reply.json(answer);
            }
        });

        // real name
        server.route("/game/certificate/verify", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String gameId = call.param("game_id");
                if (isEmpty(gameId) || isEmpty(call.param("game_token"))) {
                    return StubServer.Reply.json(new JSONObject().put("result", 109).put("error_msg", "token invalid"));
                }
                String name = call.param("real_name");
                String id = call.param("id_number");
                if (isEmpty(name) || isEmpty(id)) {
                    return StubServer.Reply.json(new JSONObject().put("result", 100110001).put("error_msg", "name and id required"));
                }
                int[] birth = birthOf(id);
                if (birth == null) {
                    return StubServer.Reply.json(new JSONObject().put("result", 100110002).put("error_msg", "身份证号码不正确"));
                }
                Map<String, Object> cert = new ConcurrentHashMap<>();
                cert.put("name", name);
                cert.put("id", id);
                cert.put("adult", ageOf(birth) >= 18);
                server.state.put("cert." + gameId, cert);
                return StubServer.Reply.json(new JSONObject().put("result", 1));
            }
        });
    }

    /**
     * The anti-addiction part of the user-status heartbeat (/game/user-status, registered by the
     * config routes): computed from the user's real name and minutes played. Both shapes the clients
     * read are served: actions.addiction, and the mock's canClose/anonymous/remind_way beside it.
     */
    static void addAddiction(StubServer server, StubServer.Call call, JSONObject actions) throws JSONException {
        String gameId = call.cookies.get("game_id");
        if (isEmpty(gameId) && server.state.get("addiction.gameId") instanceof String) {
            // the action task's heartbeat names no user (app, type, gid 0): a test says whose it is
            gameId = (String) server.state.get("addiction.gameId");
        }
        if (isEmpty(gameId) || actions.has("addiction")) {
            // no user, or a test set the addiction answer itself
            return;
        }
        Object playedSet = server.state.get("addiction.played." + gameId);
        int played = playedSet instanceof Number ? ((Number) playedSet).intValue() : 0;
        Map<String, Object> cert = cert(server, gameId);
        boolean anonymous = Boolean.TRUE.equals(server.state.get("addiction.anonymous." + gameId));
        boolean adult = cert != null && Boolean.TRUE.equals(cert.get("adult"));

        int status = 0;
        int remindStatus = 0;
        int remindWay = 0;
        boolean canClose = true;
        int left = -1;
        String message = "";
        if (!adult) {
            int allowed = cert == null ? VISITOR_MINUTES : MINOR_MINUTES;
            left = Math.max(0, allowed - played);
            if (left == 0) {
                status = 1;
                remindWay = 1;
                canClose = false;
                message = cert == null ? "体验时间已用完，请完成实名认证后继续游戏" : "今日游戏时间已用完，请注意休息";
            } else if (left <= REMIND_MINUTES) {
                // a reminder is a toast; the end of the time a dialog that logs out
                remindStatus = 1;
                remindWay = 2;
                message = "今日剩余游戏时间" + left + "分钟";
            }
        }
        JSONObject remind = new JSONObject().put("type", remindWay);
        JSONObject addiction = new JSONObject();
        addiction.put("status", status);
        addiction.put("remind_status", remindStatus);
        addiction.put("message", message);
        addiction.put("canClose", canClose);
        addiction.put("anonymous", anonymous);
        addiction.put("gameTimeLeft", left);
        addiction.put("certificated", cert != null);
        addiction.put("remind_way", remind);
        actions.put("addiction", addiction);
        actions.put("canClose", canClose);
        actions.put("anonymous", anonymous);
        actions.put("remind_way", remind);
    }

    /**
     * The birth date {year, month, day} of a valid ID number, else null: 18 characters with the
     * ISO 7064 MOD 11-2 check character, or the old 15 digits; the date must exist and be past.
     */
    static int[] birthOf(String id) {
        String year;
        String rest;
        if (id.length() == 18) {
            int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            String checks = "10X98765432";
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                char c = id.charAt(i);
                if (c < '0' || c > '9') {
                    return null;
                }
                sum += (c - '0') * weights[i];
            }
            if (Character.toUpperCase(id.charAt(17)) != checks.charAt(sum % 11)) {
                return null;
            }
            year = id.substring(6, 10);
            rest = id.substring(10, 14);
        } else if (id.length() == 15) {
            for (int i = 0; i < 15; i++) {
                if (id.charAt(i) < '0' || id.charAt(i) > '9') {
                    return null;
                }
            }
            year = "19" + id.substring(6, 8);
            rest = id.substring(8, 12);
        } else {
            return null;
        }
        int y = Integer.parseInt(year);
        int m = Integer.parseInt(rest.substring(0, 2));
        int d = Integer.parseInt(rest.substring(2, 4));
        Calendar date = Calendar.getInstance();
        date.setLenient(false);
        date.clear();
        try {
            date.set(y, m - 1, d);
            date.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (y < 1900 || date.after(Calendar.getInstance())) {
            return null;
        }
        return new int[]{y, m, d};
    }

    private static int ageOf(int[] birth) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth[0];
        int month = now.get(Calendar.MONTH) + 1;
        if (month < birth[1] || (month == birth[1] && now.get(Calendar.DAY_OF_MONTH) < birth[2])) {
            age--;
        }
        return age;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> order(StubServer server, String no) {
        Object order = isEmpty(no) ? null : server.state.get("pay.order." + no);
        return order instanceof Map ? (Map<String, Object>) order : null;
    }

    private static boolean isPaid(StubServer server, String no) {
        return Boolean.TRUE.equals(server.state.get("pay.paid")) || Boolean.TRUE.equals(server.state.get("pay.paid." + no));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cert(StubServer server, String gameId) {
        Object cert = server.state.get("cert." + gameId);
        return cert instanceof Map ? (Map<String, Object>) cert : null;
    }

    private static JSONArray coupons(StubServer server) throws JSONException {
        Object set = server.state.get("coupon.list");
        return set instanceof JSONArray ? new JSONArray(set.toString()) : new JSONArray();
    }

    private static JSONObject gatewayFail(String msg) throws JSONException {
        return new JSONObject().put("code", "FAILURE").put("msg", msg).put("result", 0);
    }

    private static StubServer.Reply html(String body) {
        return StubServer.Reply.bytes("text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String sign(String text) {
        return Integer.toHexString(text.hashCode());
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
