/*
 * Stand-in for the platform's server, for running on Robolectric: accounts, login, registration,
 * SMS codes (kept in memory, no gateway), password reset, account recovery, real-name
 * authentication and phone binding.
 */
package com.jalvaza.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * In-memory accounts. The token handed out at login identifies the user in later calls.
 */
public class StubAccounts {

    /** One account of the platform. */
    public static class Account {
        public final String uid;
        public final String shortUid;
        public final String username;
        String password;
        String mobile;
        final String token;
        /** LeCoin balance */
        float amount;
        int hasAuthentication;
        String lastVisit;

        Account(String uid, String shortUid, String username, String password, String mobile) {
            this.uid = uid;
            this.shortUid = shortUid;
            this.username = username;
            this.password = password;
            this.mobile = mobile;
            this.token = UUID.randomUUID().toString().replace("-", "");
            this.lastVisit = StubServer.now();
        }

        /** The UserInfo the client parses. */
        Map<String, Object> toUserInfo() {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("uid", uid);
            info.put("short_uid", shortUid);
            info.put("username", username);
            info.put("mobile", mobile == null ? "" : mobile);
            info.put("token", token);
            info.put("amount", amount);
            info.put("has_authentication", hasAuthentication);
            info.put("avatar_url", "");
            info.put("email", "");
            return info;
        }
    }

    private final List<Account> all = new ArrayList<>();
    /** mobile -> last code sent */
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** mobiles whose code was verified, allowed one password reset */
    private final List<String> verifiedMobiles = new ArrayList<>();
    private final Random random = new Random();

    StubAccounts(StubServer server) {
        server.route("user/login", this::login);
        server.route("user/random_account", this::randomAccount);
        server.route("user/register", this::register);
        server.route("user/info", call -> user(call).toUserInfo());
        server.route("user/sms", this::sendRecoveryCode);
        server.route("user/phone/sms", this::sendPhoneCode);
        server.route("user/sms/verify", this::verifyCode);
        server.route("user/reset_password/mobile", this::resetByMobile);
        server.route("user/reset_password/uid", this::resetByUid);
        server.route("user/find_account/mobile", this::findByMobile);
        server.route("user/find_account/recharge", call -> found(server.pay.accountOfRecharge(call)));
        server.route("user/authentication", this::authenticate);
        server.route("user/phone/bind", this::bindPhone);
        server.route("user/phone/unbind", this::unbindPhone);
    }

    Account create(String username, String password, String mobile) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new StubServer.Refusal("用户名和密码不能为空");
        }
        if (find(username) != null) {
            throw new StubServer.Refusal("用户名已存在");
        }
        int n = all.size() + 1;
        Account account = new Account(String.valueOf(20000000 + n), String.valueOf(100000 + n), username, password, mobile);
        all.add(account);
        return account;
    }

    /** The account with this username or mobile, or null. */
    Account find(String name) {
        for (Account account : all) {
            if (account.username.equals(name) || name.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    /** The account this mobile is bound to, or null. */
    Account byMobile(String mobile) {
        for (Account account : all) {
            if (!mobile.isEmpty() && mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    Account byName(String username) {
        Account account = find(username);
        if (account == null) {
            throw new IllegalArgumentException("no account " + username);
        }
        return account;
    }

    /** The user the call's token names (form field first, then the interceptor's query). */
    Account user(StubServer.Call call) {
        Account account = userOrNull(call);
        if (account == null) {
            throw new StubServer.Refusal("登录已失效，请重新登录");
        }
        return account;
    }

    Account userOrNull(StubServer.Call call) {
        String token = call.param("token");
        for (Account account : all) {
            if (account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }

    String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private Object login(StubServer.Call call) {
        String name = call.param("username").isEmpty() ? call.param("mobile") : call.param("username");
        Account account = find(name);
        if (account == null) {
            throw new StubServer.Refusal("账号不存在");
        }
        if (!account.password.equals(call.param("password"))) {
            throw new StubServer.Refusal("密码错误");
        }
        account.lastVisit = StubServer.now();
        return account.toUserInfo();
    }

    private Object randomAccount(StubServer.Call call) {
        String name;
        do {
            name = "lw" + (100000 + random.nextInt(900000));
        } while (find(name) != null);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("username", name);
        return info;
    }

    private Object register(StubServer.Call call) {
        return create(call.param("username"), call.param("password"), null).toUserInfo();
    }

    /** type 4: password recovery, the mobile must belong to an account */
    private Object sendRecoveryCode(StubServer.Call call) {
        String mobile = call.param("mobile");
        if (!"4".equals(call.param("type"))) {
            throw new StubServer.Refusal("短信类型错误");
        }
        if (byMobile(mobile) == null) {
            throw new StubServer.Refusal("该手机号未绑定账号");
        }
        return sendCode(mobile);
    }

    /** type 2: bind a mobile no account has; type 3: unbind the user's own mobile */
    private Object sendPhoneCode(StubServer.Call call) {
        String mobile = call.param("mobile");
        Account user = user(call);
        if ("2".equals(call.param("type"))) {
            if (mobile.isEmpty() || byMobile(mobile) != null) {
                throw new StubServer.Refusal("该手机号已绑定其他账号");
            }
        } else if ("3".equals(call.param("type"))) {
            if (!mobile.equals(user.mobile)) {
                throw new StubServer.Refusal("该手机号不是当前账号绑定的手机号");
            }
        } else {
            throw new StubServer.Refusal("短信类型错误");
        }
        return sendCode(mobile);
    }

    private Object sendCode(String mobile) {
        smsCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
        return "验证码已发送";
    }

    /** Uses up the code sent to mobile, or refuses. */
    private void checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            throw new StubServer.Refusal("验证码错误");
        }
        smsCodes.remove(mobile);
    }

    private Object verifyCode(StubServer.Call call) {
        String mobile = call.param("mobile");
        checkCode(mobile, call.param("code"));
        verifiedMobiles.add(mobile);
        return null;
    }

    private Object resetByMobile(StubServer.Call call) {
        String mobile = call.param("mobile");
        Account account = byMobile(mobile);
        if (account == null) {
            throw new StubServer.Refusal("该手机号未绑定账号");
        }
        if (!verifiedMobiles.remove(mobile)) {
            throw new StubServer.Refusal("请先验证手机号");
        }
        return setPassword(account, call.param("password"));
    }

    private Object resetByUid(StubServer.Call call) {
        return setPassword(user(call), call.param("password"));
    }

    private Object setPassword(Account account, String password) {
        if (password.isEmpty()) {
            throw new StubServer.Refusal("密码不能为空");
        }
        account.password = password;
        return account.toUserInfo();
    }

    private Object findByMobile(StubServer.Call call) {
        String mobile = call.param("mobile");
        Account account = byMobile(mobile);
        if (account == null) {
            throw new StubServer.Refusal("未找到该手机号绑定的账号");
        }
        return found(account);
    }

    /** FindAccountResult: uid holds the account name shown to the user. */
    private Object found(Account account) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("uid", account.username);
        result.put("last_visit", account.lastVisit);
        return result;
    }

    private Object authenticate(StubServer.Call call) {
        Account user = user(call);
        if (call.param("name").isEmpty()) {
            throw new StubServer.Refusal("请输入真实姓名");
        }
        if (!call.param("identity_code").matches("\\d{17}[\\dXx]")) {
            throw new StubServer.Refusal("身份证号码格式错误");
        }
        user.hasAuthentication = 1;
        return null;
    }

    private Object bindPhone(StubServer.Call call) {
        Account user = user(call);
        String mobile = call.param("mobile");
        if (mobile.isEmpty() || byMobile(mobile) != null) {
            throw new StubServer.Refusal("该手机号已绑定其他账号");
        }
        checkCode(mobile, call.param("code"));
        user.mobile = mobile;
        return null;
    }

    private Object unbindPhone(StubServer.Call call) {
        Account user = user(call);
        String mobile = call.param("mobile");
        if (!mobile.equals(user.mobile)) {
            throw new StubServer.Refusal("该手机号不是当前账号绑定的手机号");
        }
        checkCode(mobile, call.param("code"));
        user.mobile = null;
        return null;
    }
}
