// Stand-in for the SDK's login, passport and account servers (login, SMS code, token refresh, passport and user info, tourist, logoff, bind/unbind, change phone, QR login).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Login answers computed from each request. A person is a passport user (uid) known by phone;
 * the SMS code for a phone is derived from the phone ({@link #smsCodeFor}) and is accepted only
 * after a code was sent to that phone; a wrong code is refused. Game accounts belong to an app
 * and are reached through the identities bound to them ("ks:uid", "passport:uid", "qq:...",
 * "visitor:..."). Tokens (service tokens, auth codes, game and refresh tokens, QR tokens) are
 * random and remembered here.
 */
public final class LoginRoutes {
    static final int OK = 1;
    static final int CODE_SMS_WRONG = 100110011;
    static final int CODE_SMS_NOT_SENT = 100110012;
    static final int CODE_TOKEN_INVALID = 100200109;
    static final int CODE_CODE_INVALID = 100200110;
    static final int CODE_ALREADY_BOUND = 100200120;
    static final int CODE_NOT_BOUND = 100200121;
    static final int CODE_CARRIER_TOKEN_INVALID = 100110040;
    static final int CODE_QR_INVALID = 100200130;
    static final int CODE_BAD_PARAM = 100200400;

    /** One game account of one app. */
    static final class Account {
        final String appId;
        final String gameId;
        final Map<String, String> channels = new LinkedHashMap<>();
        String userName;
        long uid;
        String cloudUser;
        String cloudPassword;

        Account(String appId, String gameId) {
            this.appId = appId;
            this.gameId = gameId;
        }
    }

    private static final AtomicLong NEXT_GAME_ID = new AtomicLong(880000);
    private static final AtomicLong NEXT_UID = new AtomicLong(20000000);
    /** phone -> uid; the uid's phone is the reverse. */
    private static final Map<String, Long> UID_BY_PHONE = new ConcurrentHashMap<>();
    private static final Map<Long, String> PHONE_BY_UID = new ConcurrentHashMap<>();
    /** phones (or "uid:" keys for the bound phone) an SMS code was sent to. */
    private static final Map<String, Boolean> SMS_SENT = new ConcurrentHashMap<>();
    /** service token / pass token / oauth st -> uid. */
    private static final Map<String, Long> PASSPORT_TOKENS = new ConcurrentHashMap<>();
    /** one-use OAuth auth code -> uid. */
    private static final Map<String, Long> AUTH_CODES = new ConcurrentHashMap<>();
    /** appId + "|" + identity -> game id. */
    private static final Map<String, String> GAME_ID_BY_IDENTITY = new ConcurrentHashMap<>();
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** game token -> game id; refresh token -> game id. */
    private static final Map<String, String> GAME_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String> REFRESH_TOKENS = new ConcurrentHashMap<>();
    /** QR token -> "waiting" or the game id that confirmed it. */
    private static final Map<String, String> QR_TOKENS = new ConcurrentHashMap<>();
    /** cloud visitor account user -> game id. */
    private static final Map<String, String> CLOUD_USERS = new ConcurrentHashMap<>();

    private LoginRoutes() {
    }

    /** The SMS code the stand-in sends to a phone: six digits derived from the phone. */
    public static String smsCodeFor(String phone) {
        long h = 1125899906842597L;
        String s = "sms:" + phone;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + s.charAt(i);
        }
        return String.format(java.util.Locale.ROOT, "%06d", Math.abs(h % 1000000L));
    }

    /** The passport uid of a phone, made on first use. */
    static long uidForPhone(String phone) {
        Long uid = UID_BY_PHONE.get(phone);
        if (uid == null) {
            synchronized (UID_BY_PHONE) {
                uid = UID_BY_PHONE.get(phone);
                if (uid == null) {
                    uid = NEXT_UID.incrementAndGet();
                    UID_BY_PHONE.put(phone, uid);
                    PHONE_BY_UID.put(uid, phone);
                }
            }
        }
        return uid;
    }

    /** A new QR token, as the device showing the QR code would get it. */
    public static String newQrToken() {
        String token = "qr" + UUID.randomUUID().toString().replace("-", "");
        QR_TOKENS.put(token, "waiting");
        return token;
    }

    /** The game id that confirmed a QR token, or null. */
    public static String qrConfirmedBy(String qrToken) {
        String state = QR_TOKENS.get(qrToken);
        return state == null || "waiting".equals(state) ? null : state;
    }

    static void register(final StubServer server) {
        // ---- passport: SMS code and phone login (partner passport and the SDK's own) ----
        StubServer.Handler sendSms = new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String phone = param(call, "phone");
                if (!validPhone(phone)) {
                    return fail(CODE_BAD_PARAM, "手机号格式错误");
                }
                SMS_SENT.put(phone, Boolean.TRUE);
                return ok();
            }
        };
        server.route("/pass/kuaishou/sms/requestMobileCode", sendSms);
        server.route("/pass/sixgame/sms/code", sendSms);
        server.route("/pass/sms/code", sendSms);

        server.route("/pass/kuaishou/login/mobileCode", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String phone = param(call, "phone");
                StubServer.Reply refused = checkSms(phone, param(call, "smsCode"));
                if (refused != null) {
                    return refused;
                }
                long uid = uidForPhone(phone);
                return StubServer.Reply.json(passportReply(uid, phone));
            }
        });
        server.route("/pass/login/sms", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String phone = param(call, "phone");
                StubServer.Reply refused = checkSms(phone, param(call, "smsCode"));
                if (refused != null) {
                    return refused;
                }
                return StubServer.Reply.json(passportReply(uidForPhone(phone), phone));
            }
        });
        StubServer.Handler multiUser = new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                // One phone is one user here, so there is never a multi-user token to redeem.
                return fail(CODE_TOKEN_INVALID, "multiUserToken invalid");
            }
        };
        server.route("/pass/kuaishou/login/multiUserToken", multiUser);
        server.route("/pass/login/multi-user", multiUser);

        server.route("/pass/sixgame/login/mobileCode", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String phone = param(call, "phone");
                StubServer.Reply refused = checkSms(phone, param(call, "smsCode"));
                if (refused != null) {
                    return refused;
                }
                long uid = uidForPhone(phone);
                String sid = param(call, "sid");
                String passToken = token("pt", uid);
                String st = token("st", uid);
                String at = token("at", uid);
                return StubServer.Reply.json(new JSONObject().put("result", OK).put("userId", uid)
                        .put("passToken", passToken).put("isNewUser", false)
                        .put(sid + "_st", st).put(sid + ".at", at)
                        .put("sixgame.api_st", st).put("sixgame.api.at", at));
            }
        });
        StubServer.Handler carrierLogin = new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                // Carrier one-click tokens come from the carriers' gateways, which are not here.
                return fail(CODE_CARRIER_TOKEN_INVALID, "carrier token invalid");
            }
        };
        server.route("/pass/kuaishou/login/quick", carrierLogin);
        server.route("/pass/sixgame/login/quick", carrierLogin);

        // ---- OAuth page: a logged-in passport cookie is authorized at once ----
        server.route("/oauth2/authorize", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String redirect = call.query.get("redirect_uri");
                String st = call.cookies.get("kuaishou.oauth_st");
                Long uid = st == null ? null : PASSPORT_TOKENS.get(st);
                if (redirect == null) {
                    return fail(CODE_BAD_PARAM, "redirect_uri missing");
                }
                String state = call.query.get("state") == null ? "" : call.query.get("state");
                if (uid == null) {
                    String page = "<html><body><p>请先登录</p><a href=\"" + redirect
                            + "?error_msg=login_required&state=" + state + "\">取消</a></body></html>";
                    return new StubServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
                String code = "c" + UUID.randomUUID().toString().replace("-", "");
                AUTH_CODES.put(code, uid);
                String location = redirect + "?code=" + code + "&state=" + state + "&STATE=" + state;
                String page = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + location
                        + "\"></head><body><a href=\"" + location + "\">继续</a></body></html>";
                return new StubServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        });

        // ---- game accounts ----
        server.route("/game/anonymous", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String appId = param(call, "app_id");
                if (isEmpty(appId)) {
                    return fail(CODE_BAD_PARAM, "app_id missing");
                }
                Account account = newAccount(appId, "visitor:" + UUID.randomUUID());
                account.cloudUser = "u" + account.gameId;
                account.cloudPassword = UUID.randomUUID().toString().substring(0, 8);
                CLOUD_USERS.put(account.cloudUser, account.gameId);
                JSONObject reply = loginReply(account, true);
                reply.put("game_cloud_user", new JSONObject().put("user", account.cloudUser)
                        .put("password", account.cloudPassword));
                return StubServer.Reply.json(reply);
            }
        });

        server.route("/game/login", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String appId = param(call, "app_id");
                String platform = param(call, "platform");
                if (isEmpty(appId) || isEmpty(platform)) {
                    return fail(CODE_BAD_PARAM, "app_id or platform missing");
                }
                if ("pack_token_conv".equals(platform)) {
                    // A token of the host game becomes a login of this app for the same person.
                    Account from = accountOfToken(param(call, "game_id"), param(call, "game_token"));
                    if (from == null) {
                        return fail(CODE_TOKEN_INVALID, "token invalid");
                    }
                    String identity = from.channels.isEmpty() ? "game:" + from.gameId
                            : from.channels.keySet().iterator().next() + ":" + from.channels.values().iterator().next();
                    boolean made = !GAME_ID_BY_IDENTITY.containsKey(appId + "|" + identity);
                    return StubServer.Reply.json(loginReply(accountFor(appId, identity), made));
                }
                String identity;
                if ("ks".equals(platform)) {
                    String code = param(call, "code");
                    Long uid = code == null ? null : AUTH_CODES.remove(code);
                    if (uid == null) {
                        return fail(CODE_CODE_INVALID, "code invalid");
                    }
                    identity = "ks:" + uid;
                } else if ("passport".equals(platform)) {
                    String st = param(call, "service_token");
                    Long uid = st == null ? null : PASSPORT_TOKENS.get(st);
                    if (uid == null) {
                        return fail(CODE_TOKEN_INVALID, "service token invalid");
                    }
                    identity = "passport:" + uid;
                } else if ("ks_game_cloud".equals(platform)) {
                    String gameId = CLOUD_USERS.get(String.valueOf(param(call, "user")));
                    Account account = gameId == null ? null : ACCOUNTS.get(gameId);
                    if (account == null) {
                        return fail(201113, "user not exists");
                    }
                    if (!account.cloudPassword.equals(param(call, "password"))) {
                        return fail(201114, "password not correct");
                    }
                    return StubServer.Reply.json(loginReply(account, false));
                } else {
                    String code = param(call, "code");
                    if (isEmpty(code)) {
                        return fail(CODE_CODE_INVALID, "code invalid");
                    }
                    identity = platform + ":" + code;
                }
                boolean made = !GAME_ID_BY_IDENTITY.containsKey(appId + "|" + identity);
                return StubServer.Reply.json(loginReply(accountFor(appId, identity), made));
            }
        });

        StubServer.Handler refresh = new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String gameId = param(call, "game_id");
                String refreshToken = param(call, "refresh_token");
                if (isEmpty(gameId) || refreshToken == null || !gameId.equals(REFRESH_TOKENS.get(refreshToken))) {
                    return fail(CODE_TOKEN_INVALID, "refresh token invalid");
                }
                Account account = ACCOUNTS.get(gameId);
                String gameToken = newGameToken(gameId);
                return StubServer.Reply.json(new JSONObject().put("result", OK).put("game_id", gameId)
                        .put("game_token", gameToken).put("token_sign", sign(gameId, gameToken))
                        .put("refresh_token", refreshToken).put("ts", System.currentTimeMillis())
                        .put("new_user", false).put("uid", account == null ? 0 : account.uid));
            }
        };
        server.route("/game/refresh_token", refresh);
        server.route("/game/refresh-token", refresh);

        server.route("/game/logout", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String gameId = param(call, "game_id");
                String gameToken = param(call, "game_token");
                if (gameToken == null || gameId == null || !gameId.equals(GAME_TOKENS.get(gameToken))) {
                    return fail(CODE_TOKEN_INVALID, "token invalid");
                }
                GAME_TOKENS.remove(gameToken);
                return ok();
            }
        });

        // One path serves the user info and the real-name state (read from the server state
        // PayRoutes' certificate/verify writes), with the account's own for a token this class gave out.
        server.route("/game/user_info", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String gameId = param(call, "game_id");
                String gameToken = param(call, "game_token");
                if (isEmpty(gameId) || isEmpty(gameToken)) {
                    return fail(109, "token invalid");
                }
                Account account = accountOfToken(gameId, gameToken);
                JSONObject reply = account == null ? new JSONObject().put("result", OK).put("game_id", gameId)
                        : userInfo(account);
                Object cert = server.state.get("cert." + gameId);
                boolean adult = cert instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) cert).get("adult"));
                reply.put("certificated", cert instanceof Map).put("adult", adult);
                return StubServer.Reply.json(reply);
            }
        });

        server.route("/game/passport-info", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                // Proved by the account's refresh token (mock channel) or its game token.
                String gameId = param(call, "game_id");
                String refreshToken = param(call, "refresh_token");
                Account account = accountOfToken(gameId, param(call, "game_token"));
                if (account == null && gameId != null && refreshToken != null
                        && gameId.equals(REFRESH_TOKENS.get(refreshToken))) {
                    account = ACCOUNTS.get(gameId);
                }
                if (account == null || account.uid == 0) {
                    return fail(CODE_TOKEN_INVALID, "token invalid");
                }
                return StubServer.Reply.json(new JSONObject().put("result", OK)
                        .put("service_token", token("st", account.uid)).put("sid", "kuaishou.oauth")
                        .put("uid", String.valueOf(account.uid)));
            }
        });

        // ---- bind / unbind ----
        StubServer.Handler bind = new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                Account account = accountOfToken(param(call, "game_id"), param(call, "game_token"));
                if (account == null) {
                    return fail(CODE_TOKEN_INVALID, "token invalid");
                }
                String platform = param(call, "platform");
                String code = param(call, "code");
                String serviceToken = param(call, "service_token");
                String channelKey;
                long uid = 0;
                if ("ks".equals(platform)) {
                    Long found = code == null ? null : AUTH_CODES.remove(code);
                    if (found == null) {
                        return fail(CODE_CODE_INVALID, "code invalid");
                    }
                    uid = found;
                    channelKey = String.valueOf(uid);
                } else if ("passport".equals(platform)) {
                    String st = isEmpty(serviceToken) ? code : serviceToken;
                    Long found = st == null ? null : PASSPORT_TOKENS.get(st);
                    if (found == null) {
                        return fail(CODE_TOKEN_INVALID, "service token invalid");
                    }
                    uid = found;
                    channelKey = String.valueOf(uid);
                } else if (!isEmpty(platform) && !isEmpty(code)) {
                    channelKey = code;
                } else {
                    return fail(CODE_BAD_PARAM, "platform or code missing");
                }
                String identityKey = account.appId + "|" + platform + ":" + channelKey;
                String owner = GAME_ID_BY_IDENTITY.get(identityKey);
                if (owner != null && !owner.equals(account.gameId)) {
                    return fail(CODE_ALREADY_BOUND, "该账号已绑定其他游戏账号");
                }
                if (account.channels.containsKey(platform)) {
                    return fail(CODE_ALREADY_BOUND, "已绑定过该类型账号");
                }
                GAME_ID_BY_IDENTITY.put(identityKey, account.gameId);
                account.channels.put(platform, channelKey);
                if (uid != 0) {
                    account.uid = uid;
                }
                JSONObject reply = new JSONObject().put("result", OK).put("error_msg", "")
                        .put("platform_account", platformAccounts(account));
                return StubServer.Reply.json(reply);
            }
        };
        server.route("/game/bind", bind);
        server.route("/game/account/bind", bind);

        server.route("/game/account/unbind", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                Account account = accountOfToken(param(call, "game_id"), param(call, "game_token"));
                if (account == null) {
                    return fail(CODE_TOKEN_INVALID, "token invalid");
                }
                String platform = param(call, "platform");
                String key = platform == null ? null : account.channels.get(platform);
                if (key == null) {
                    return fail(CODE_NOT_BOUND, "未绑定该账号");
                }
                account.channels.remove(platform);
                GAME_ID_BY_IDENTITY.remove(account.appId + "|" + platform + ":" + key);
                return ok();
            }
        });

        // ---- change the passport phone ----
        server.route("/pass/sixgame/phone/bound/sms", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                Long uid = passportUser(call);
                if (uid == null || PHONE_BY_UID.get(uid) == null) {
                    return fail(CODE_TOKEN_INVALID, "passToken invalid");
                }
                SMS_SENT.put(PHONE_BY_UID.get(uid), Boolean.TRUE);
                return ok();
            }
        });
        server.route("/pass/sixgame/phone/bound/verify", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                Long uid = passportUser(call);
                if (uid == null || PHONE_BY_UID.get(uid) == null) {
                    return fail(CODE_TOKEN_INVALID, "passToken invalid");
                }
                StubServer.Reply refused = checkSms(PHONE_BY_UID.get(uid), param(call, "smsCode"));
                return refused != null ? refused : ok();
            }
        });
        server.route("/pass/sixgame/phone/change", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                Long uid = passportUser(call);
                if (uid == null || PHONE_BY_UID.get(uid) == null) {
                    return fail(CODE_TOKEN_INVALID, "passToken invalid");
                }
                String oldPhone = PHONE_BY_UID.get(uid);
                String original = param(call, "originalSmsCode");
                if (original == null || !original.equals(smsCodeFor(oldPhone))) {
                    return fail(CODE_SMS_WRONG, "原手机验证码错误");
                }
                String newPhone = param(call, "phone");
                StubServer.Reply refused = checkSms(newPhone, param(call, "smsCode"));
                if (refused != null) {
                    return refused;
                }
                if (UID_BY_PHONE.containsKey(newPhone)) {
                    return fail(CODE_ALREADY_BOUND, "该手机号已被使用");
                }
                synchronized (UID_BY_PHONE) {
                    UID_BY_PHONE.remove(oldPhone);
                    UID_BY_PHONE.put(newPhone, uid);
                    PHONE_BY_UID.put(uid, newPhone);
                }
                return StubServer.Reply.json(new JSONObject().put("result", OK).put("userId", uid));
            }
        });

        // ---- QR-code login ----
        server.route("/game/qrcode/create", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                String token = newQrToken();
                return StubServer.Reply.json(new JSONObject().put("result", OK).put("qr_token", token)
                        .put("qr_content", "qr_token=" + token));
            }
        });
        server.route("/game/qrcode/login", new StubServer.Handler() {
            @Override
            public StubServer.Reply handle(StubServer.Call call) throws Exception {
                Account account = accountOfToken(param(call, "game_id"), param(call, "game_token"));
                if (account == null) {
                    return fail(CODE_TOKEN_INVALID, "token invalid");
                }
                String qrToken = param(call, "qr_token");
                if (qrToken == null || !"waiting".equals(QR_TOKENS.get(qrToken))) {
                    return fail(CODE_QR_INVALID, "二维码已失效");
                }
                QR_TOKENS.put(qrToken, account.gameId);
                return ok();
            }
        });
    }

    // ---- helpers ----

    private static StubServer.Reply checkSms(String phone, String smsCode) throws Exception {
        if (!validPhone(phone)) {
            return fail(CODE_BAD_PARAM, "手机号格式错误");
        }
        if (!Boolean.TRUE.equals(SMS_SENT.get(phone))) {
            return fail(CODE_SMS_NOT_SENT, "请先获取验证码");
        }
        if (smsCode == null || !smsCode.equals(smsCodeFor(phone))) {
            return fail(CODE_SMS_WRONG, "验证码错误");
        }
        return null;
    }

    private static JSONObject passportReply(long uid, String phone) throws Exception {
        String st = token("st", uid);
        return new JSONObject().put("result", OK).put("userId", String.valueOf(uid))
                .put("phone", phone).put("countryCode", "+86").put("isNewUser", false)
                .put("passToken", token("pt", uid)).put("kuaishou.oauth_st", st);
    }

    private static Long passportUser(StubServer.Call call) {
        String passToken = param(call, "passToken");
        Long uid = passToken == null ? null : PASSPORT_TOKENS.get(passToken);
        String userId = param(call, "userId");
        if (uid == null || userId == null || !userId.equals(String.valueOf(uid))) {
            return null;
        }
        return uid;
    }

    private static String token(String kind, long uid) {
        String token = kind + UUID.randomUUID().toString().replace("-", "");
        PASSPORT_TOKENS.put(token, uid);
        return token;
    }

    private static Account newAccount(String appId, String identity) {
        Account account = new Account(appId, String.valueOf(NEXT_GAME_ID.incrementAndGet()));
        ACCOUNTS.put(account.gameId, account);
        GAME_ID_BY_IDENTITY.put(appId + "|" + identity, account.gameId);
        int colon = identity.indexOf(':');
        String platform = identity.substring(0, colon);
        String key = identity.substring(colon + 1);
        if (!"visitor".equals(platform) && !"game".equals(platform)) {
            account.channels.put(platform, key);
        }
        if (("ks".equals(platform) || "passport".equals(platform))) {
            account.uid = Long.parseLong(key);
            String phone = PHONE_BY_UID.get(account.uid);
            account.userName = phone == null ? "user" + key
                    : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        } else {
            account.userName = "游客" + account.gameId;
        }
        return account;
    }

    private static Account accountFor(String appId, String identity) {
        String gameId = GAME_ID_BY_IDENTITY.get(appId + "|" + identity);
        Account account = gameId == null ? null : ACCOUNTS.get(gameId);
        return account != null ? account : newAccount(appId, identity);
    }

    private static Account accountOfToken(String gameId, String gameToken) {
        if (gameId == null || gameToken == null || !gameId.equals(GAME_TOKENS.get(gameToken))) {
            return null;
        }
        return ACCOUNTS.get(gameId);
    }

    private static String newGameToken(String gameId) {
        String token = "gt" + UUID.randomUUID().toString().replace("-", "");
        GAME_TOKENS.put(token, gameId);
        return token;
    }

    private static String sign(String gameId, String gameToken) {
        return Integer.toHexString((gameId + "|" + gameToken).hashCode());
    }

    private static JSONObject loginReply(Account account, boolean newUser) throws Exception {
        String gameToken = newGameToken(account.gameId);
        String refreshToken = "rt" + UUID.randomUUID().toString().replace("-", "");
        REFRESH_TOKENS.put(refreshToken, account.gameId);
        return new JSONObject().put("result", OK).put("error_msg", "")
                .put("game_id", account.gameId).put("game_token", gameToken)
                .put("token_sign", sign(account.gameId, gameToken)).put("refresh_token", refreshToken)
                .put("ts", System.currentTimeMillis()).put("new_user", newUser)
                .put("open_id", "o" + account.gameId).put("uid", account.uid);
    }

    private static JSONObject userInfo(Account account) throws Exception {
        JSONArray channels = new JSONArray();
        for (String channel : account.channels.keySet()) {
            channels.put(channel);
        }
        return new JSONObject().put("result", OK).put("game_id", account.gameId).put("uid", account.uid)
                .put("user_name", account.userName).put("bind_channel", channels)
                .put("platform_account", platformAccounts(account));
    }

    private static JSONArray platformAccounts(Account account) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> entry : account.channels.entrySet()) {
            String nickname = entry.getKey() + entry.getValue();
            if ("passport".equals(entry.getKey()) || "ks".equals(entry.getKey())) {
                String phone = PHONE_BY_UID.get(Long.parseLong(entry.getValue()));
                if (phone != null) {
                    nickname = phone;
                }
            }
            list.put(new JSONObject().put("channel", entry.getKey()).put("nickname", nickname));
        }
        return list;
    }

    /** A query parameter, form field, JSON body field or cookie, in that order. */
    static String param(StubServer.Call call, String name) {
        String value = call.param(name);
        if (value != null) {
            return value;
        }
        String type = call.headers.get("content-type");
        if (type != null && type.contains("json") && call.body.length > 0) {
            try {
                JSONObject json = new JSONObject(call.bodyText());
                if (json.has(name) && !json.isNull(name)) {
                    return json.optString(name);
                }
            } catch (Exception ignored) {
                // not a JSON object: no such field
            }
        }
        return null;
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static StubServer.Reply ok() throws Exception {
        return StubServer.Reply.json(new JSONObject().put("result", OK).put("error_msg", ""));
    }

    private static StubServer.Reply fail(int code, String msg) throws Exception {
        return StubServer.Reply.json(new JSONObject().put("result", code).put("error_msg", msg));
    }
}
