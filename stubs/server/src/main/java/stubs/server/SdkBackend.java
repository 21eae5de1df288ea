/*
 * Stand-in for the SDK's backend, for runs and tests here (not part of the SDK): the business side.
 * Keeps one game's accounts, SMS codes, orders, bank cards, gift bags, game servers/roles and share data in memory
 * and computes the answer of every API number the SDK calls from the request and that state.
 * SdkServer does the transport (envelope, LDes3, sign) and calls handle(); a refusal is thrown as Refused.
 * Test hooks are the public methods under "测试用".
 */
package stubs.server;

import com.CytaVio.config.AppConfig;
import com.CytaVio.utils.SecurityUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkBackend {

    /** 拒绝请求: SdkServer 以 {Code, Msg} 回复 */
    public static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final long SMS_VALID_MS = 5 * 60 * 1000L;
    static final int PAGE = 10;

    static class Account {
        String uid, name, nick, pwd, phone, token, realName, idCard;
        boolean oneKey, guest;
        long lastLogin;
        final Set<String> udids = new LinkedHashSet<>();
        final List<Card> cards = new ArrayList<>();
    }

    static class Sms {
        String code;
        long at;
        boolean used;
    }

    static class Goods {
        String subject;
        BigDecimal amount;
    }

    static class Order {
        String orderId, uid, billNo, goodsCode, subject, payType;
        Map<String, String> role = new LinkedHashMap<>();
        BigDecimal amount;
        long createdAt;
        boolean paid, firstPay;
    }

    static class Card {
        String card, mobile, name, idCard, expDate;
        int type;
    }

    static class GiftBag {
        String id, name, description, endTime;
        Map<String, String> summary;
        int total;
        final List<String> codes = new ArrayList<>();
        final Map<String, Claim> claims = new LinkedHashMap<>();
    }

    static class Claim {
        String code;
        long at;
    }

    static class Role {
        String roleId, roleName, serverId, serverName;
    }

    final String appId, appKey;
    static final String gameName = "示例游戏";
    private String base = "http://127.0.0.1:18080/";
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 100001, nextOrder = 1, nextShare = 1;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> uidByName = new HashMap<>();
    private final Map<String, String> guestByUdid = new HashMap<>();
    private final Map<String, String> uidByFuse = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();              // phone#type -> 最近发出的验证码
    private final Map<String, String> loginCodes = new HashMap<>();    // phone -> 上次登录成功的验证码(codeType 1)
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, GiftBag> giftBags = new LinkedHashMap<>();
    private final Map<String, String> servers = new LinkedHashMap<>();
    private final Map<String, Role> roles = new LinkedHashMap<>();     // uid#serverId#roleId
    private final Map<String, String> shares = new HashMap<>();        // shareId -> uid
    private final Map<String, String> kicks = new HashMap<>();
    private final Map<Integer, List<Map<String, String>>> requests = new HashMap<>();
    private final Map<Integer, String> refusals = new HashMap<>();     // api -> 下一次请求的拒绝消息

    private String updateMode = "0", updateContent;
    private boolean noticeOn, realNameRequired, openGdt, openJrtt;
    private String fuseAppId, fuseAppKey;
    private int initRefusalCode, patchVer;
    private String initRefusalMsg;
    private byte[] patch;

    public SdkBackend(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        addGoods("1", "60钻石", "6.00");
        addGoods("2", "300钻石", "30.00");
        addGoods("3", "680钻石", "68.00");
        addGoods("4", "1280钻石", "128.00");
        addGoods("5", "6480钻石", "648.00");
        servers.put("1", "一区 青龙");
        servers.put("2", "二区 白虎");
        Map<String, String> s1 = new LinkedHashMap<>();
        s1.put("钻石", "100");
        s1.put("金币", "5000");
        addGiftBag("新手礼包", "钻石x100、金币x5000", s1, 20, "2099-12-31 23:59");
        Map<String, String> s2 = new LinkedHashMap<>();
        s2.put("体力", "50");
        s2.put("金币", "1000");
        addGiftBag("每日礼包", "体力x50、金币x1000", s2, 5, "2099-12-31 23:59");
        Map<String, String> s3 = new LinkedHashMap<>();
        s3.put("坐骑", "1");
        s3.put("钻石", "888");
        addGiftBag("限量礼包", "坐骑x1、钻石x888（限量1份）", s3, 1, "2099-12-31 23:59");
    }

    void setBaseUrl(String base) {
        this.base = base;
    }

    synchronized String tokenOf(String uid) {
        Account a = accounts.get(uid);
        return a == null ? null : a.token;
    }

    synchronized boolean hasAccount(String uid) {
        return accounts.containsKey(uid);
    }

    synchronized Map<String, Object> handle(int api, Map<String, String> p, String envelopeUid) throws Refused {
        List<Map<String, String>> list = requests.get(api);
        if (list == null) {
            requests.put(api, list = new ArrayList<>());
        }
        list.add(new LinkedHashMap<>(p));
        String refusal = refusals.remove(api);
        if (refusal != null) {
            throw new Refused(1, refusal);
        }
        switch (api) {
            case 1: return init();
            case 2: return login(p);
            case 3: return fuseLogin(p);
            case 4: return register(p);
            case 6: return idCard(user(p, envelopeUid), p);
            case 7: return bindAccount(user(p, envelopeUid), p);
            case 8: return bindPhone(user(p, envelopeUid), p);
            case 9: return unbindPhone(user(p, envelopeUid), p);
            case 10: return verifyCode(p);
            case 11: return forgetPassword(p);
            case 12: return changePassword(user(p, envelopeUid), p);
            case 13: return order(user(p, envelopeUid), p);
            case 14: return orderLog(user(p, envelopeUid), p);
            case 15: return role(user(p, envelopeUid), p);
            case 16: return payUrl(user(p, envelopeUid), p, "alipay");
            case 17: return payUrl(user(p, envelopeUid), p, "wechat");
            case 18: return payUrl(user(p, envelopeUid), p, "spare");
            case 19: return unionInfo(user(p, envelopeUid));
            case 20: return unionCard(user(p, envelopeUid), p);
            case 22: return unionDelete(user(p, envelopeUid), p);
            case 23: return ok("日志已上报");
            case 24: user(p, envelopeUid); return ok("在线已上报");
            case 25: return codeLogin(p);
            case 26: return userReal(user(p, envelopeUid));
            case 27: return findAccount(p);
            case 28: return fastLogin(p);
            case 29: return giftBagList(user(p, envelopeUid), p);
            case 30: return myGiftBags(user(p, envelopeUid), p);
            case 31: return giftBagDetail(user(p, envelopeUid), p);
            case 32: return pickGiftBag(user(p, envelopeUid), p);
            case 33: return serverList();
            case 34: return roleList(user(p, envelopeUid), p);
            case 36: return checkOrder(user(p, envelopeUid), p);
            case 37: return share(user(p, envelopeUid));
            case 38: return data(ok("获取成功"), "PublicPic", base + "files/public.png");
            case 39: return shareLog(user(p, envelopeUid), p);
            case 40: return ok("上报成功");
            default: throw new Refused(1, "接口不存在: " + api);
        }
    }

    // ---------------------------------------------------------------- 初始化
    private Map<String, Object> init() throws Refused {
        if (initRefusalMsg != null) {
            Refused r = new Refused(initRefusalCode, initRefusalMsg);
            initRefusalMsg = null;
            throw r;
        }
        Map<String, Object> r = ok("初始化成功");
        r.put("Login", "true");
        r.put("SimulatorMsg", "暂不支持在模拟器上登录游戏");
        r.put("QQ", "800012345");
        r.put("Phone", "400-800-1234");
        r.put("QQGroup", "123456789");
        r.put("Agreement", base + "page/agreement");
        r.put("Privacy", base + "page/privacy");
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("Update", updateMode);
        update.put("Content", "0".equals(updateMode) ? "" : updateContent);
        update.put("Path", "0".equals(updateMode) ? "" : base + "files/update.apk");
        r.put("Update", update);
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("Notice", noticeOn ? "1" : "0");
        notice.put("Path", base + "page/notice");
        r.put("Notice", notice);
        if (patch != null) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("Path", base + "files/patch_dex.jar");
            p.put("Ver", patchVer);
            r.put("Patch", p);
        }
        if (fuseAppId != null) {
            Map<String, Object> fuse = new LinkedHashMap<>();
            fuse.put("AppId", fuseAppId);
            fuse.put("AppKey", fuseAppKey);
            r.put("FuseInit", fuse);
        }
        r.put("onlineTime", 60);
        r.put("AndOnlineTime", 60);
        r.put("RealRestriction", realNameRequired ? 1 : 0);
        r.put("IsOPenGift", 0);
        r.put("FastGameSuggestion", "游客账号只保存在本设备上，卸载游戏或更换设备后将无法找回，建议进入游戏后尽快绑定手机或账号。");
        r.put("HideChangeAccount", 0);
        r.put("OpenGdt", openGdt ? 1 : 0);
        r.put("OpenJrtt", openJrtt ? 1 : 0);
        r.put("FusionHideFloatView", 0);
        return r;
    }

    // ---------------------------------------------------------------- 登录注册
    private Map<String, Object> login(Map<String, String> p) throws Refused {
        String userName = p.get("userName");
        if (empty(userName)) {
            throw new Refused(1, "请输入账号");
        }
        Account a = accounts.get(uidByName.get(userName));
        if (a == null && isPhone(userName)) {
            a = byPhone(userName);
        }
        if (a == null) {
            throw new Refused(1, "账号不存在");
        }
        if (a.pwd == null || !a.pwd.equalsIgnoreCase(p.get("password"))) {
            throw new Refused(1, "密码错误");
        }
        seen(a, p);
        return session(a, userName, 0, "登录成功", false);
    }

    private Map<String, Object> register(Map<String, String> p) throws Refused {
        String name = checkNewName(p.get("userName"));
        Account a = newAccount();
        a.pwd = checkPwd(p.get("password"));
        setName(a, name);
        seen(a, p);
        return session(a, name, 2, "注册成功", false);
    }

    private Map<String, Object> fastLogin(Map<String, String> p) throws Refused {
        String udid = p.get("udid");
        if (empty(udid)) {
            throw new Refused(1, "无法识别设备，请使用账号登录");
        }
        Account a = accounts.get(guestByUdid.get(udid));
        boolean created = a == null;
        if (created) {
            a = newAccount();
            a.oneKey = true;
            a.guest = true;
            setName(a, "游客" + a.uid);
            guestByUdid.put(udid, a.uid);
        }
        seen(a, p);
        return session(a, accountName(a), created ? 5 : 0, "登录成功", false);
    }

    private Map<String, Object> codeLogin(Map<String, String> p) throws Refused {
        String phone = checkPhone(p.get("mobile"));
        String code = p.get("code");
        if ("1".equals(p.get("codeType"))) {
            if (empty(code) || !code.equals(loginCodes.get(phone))) {
                throw new Refused(1, "登录已过期，请重新获取验证码登录");
            }
        } else {
            useCode(phone, "5", code);
        }
        loginCodes.put(phone, code);
        Account a = byPhone(phone);
        boolean created = a == null;
        if (created) {
            a = newAccount();
            a.oneKey = true;
            a.phone = phone;
        }
        seen(a, p);
        return session(a, phone, created ? 4 : 0, "登录成功", false);
    }

    private Map<String, Object> fuseLogin(Map<String, String> p) throws Refused {
        String uid = p.get("uid"), token = p.get("token"), extra = p.get("extra");
        if (empty(uid) || empty(token)) {
            throw new Refused(1, "登录信息不完整");
        }
        if (empty(extra)) {
            // 融合层转发本平台的登录: uid/token 是本服务器发出的
            Account a = accounts.get(uid);
            if (a == null || !token.equals(a.token)) {
                throw new Refused(1, "登录已失效，请重新登录");
            }
            seen(a, p);
            return session(a, accountName(a), 0, "登录成功", true);
        }
        String key = extra + ":" + uid;
        Account a = accounts.get(uidByFuse.get(key));
        boolean created = a == null;
        if (created) {
            a = newAccount();
            uidByFuse.put(key, a.uid);
        }
        a.nick = empty(p.get("userName")) ? extra + "_" + uid : p.get("userName");
        seen(a, p);
        return session(a, a.nick, created ? 6 : 0, "登录成功", false);
    }

    private Map<String, Object> session(Account a, String loginName, int register, String msg, boolean keepToken) {
        if (!keepToken || a.token == null) {
            a.token = hex(16);
        }
        a.lastLogin = System.currentTimeMillis();
        boolean real = a.idCard != null;
        Map<String, Object> r = ok(msg);
        r.put("UserName", loginName);
        r.put("AccountName", accountName(a));
        r.put("Mobile", a.phone == null ? 1 : 0);
        r.put("MobileNum", a.phone == null ? "" : a.phone);
        r.put("LoginStatus", a.phone != null ? 1 : a.oneKey ? 0 : 2);
        r.put("UserCode", a.uid);
        r.put("Register", register);
        r.put("Token", a.token);
        r.put("OneKey", a.oneKey ? 0 : 1);
        r.put("IDCard", real ? 0 : 1);
        r.put("Adult", real && adult(a.idCard) ? 0 : 1);
        r.put("Visitor", visitor(a) ? 1 : 0);
        r.put("RealNameRegister", realNameRequired && !real ? 1 : 0);
        r.put("NoticeContentOfValidate", "根据国家防沉迷规定，游戏用户需使用有效身份证件进行实名认证，未实名认证的账号无法进入游戏。");
        return r;
    }

    private Map<String, Object> findAccount(Map<String, String> p) throws Refused {
        String udid = p.get("udid");
        if (empty(udid)) {
            throw new Refused(1, "无法识别设备");
        }
        List<Account> found = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.udids.contains(udid)) {
                found.add(a);
            }
        }
        found.sort((x, y) -> Long.compare(y.lastLogin, x.lastLogin));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Account a : found) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("UserCode", a.uid);
            m.put("Mobile", a.phone == null ? "未绑定" : maskPhone(a.phone));
            m.put("LastGame", gameName);
            m.put("UserName", accountName(a));
            m.put("LastTime", time(a.lastLogin));
            list.add(m);
        }
        return data(ok(list.isEmpty() ? "找不到账号" : "查询成功"), "Data", list);
    }

    // ---------------------------------------------------------------- 验证码、密码、绑定
    private Map<String, Object> verifyCode(Map<String, String> p) throws Refused {
        String phone = checkPhone(p.get("mobile"));
        String type = p.get("type");
        String use;
        if ("2".equals(type)) {
            if (byPhone(phone) != null) {
                throw new Refused(1, "该手机号已绑定其他账号");
            }
            use = "绑定手机";
        } else if ("3".equals(type) || "4".equals(type)) {
            if (byPhone(phone) == null) {
                throw new Refused(1, "该手机号未绑定账号");
            }
            use = "3".equals(type) ? "解绑手机" : "找回密码";
        } else if ("5".equals(type)) {
            use = "登录";
        } else {
            throw new Refused(1, "验证码类型错误");
        }
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.at = System.currentTimeMillis();
        sms.put(phone + "#" + type, s);
        // Unlike the real backend, which sends the code as a text message, this stub only prints
        // it to standard output; tests read the code back with lastSmsCode.
        System.out.println("[短信 -> " + phone + "] 【" + gameName + "】您的验证码是" + s.code + "，用于" + use + "，5分钟内有效。");
        return ok("验证码已发送至" + maskPhone(phone));
    }

    private Map<String, Object> forgetPassword(Map<String, String> p) throws Refused {
        String phone = checkPhone(p.get("mobile"));
        Account a = byPhone(phone);
        if (a == null) {
            throw new Refused(1, "该手机号未绑定账号");
        }
        String pwd = checkPwd(p.get("password"));
        useCode(phone, "4", p.get("code"));
        a.pwd = pwd;
        return ok("密码修改成功，请使用新密码登录");
    }

    private Map<String, Object> changePassword(Account a, Map<String, String> p) throws Refused {
        if (a.pwd == null || !a.pwd.equalsIgnoreCase(p.get("passwordOld"))) {
            throw new Refused(1, "原密码错误");
        }
        a.pwd = checkPwd(p.get("passwordNew"));
        return ok("密码修改成功");
    }

    private Map<String, Object> bindAccount(Account a, Map<String, String> p) throws Refused {
        if (!a.oneKey) {
            throw new Refused(1, "该账号已绑定过账号");
        }
        String name = checkNewName(p.get("userName"));
        a.pwd = checkPwd(p.get("password"));
        setName(a, name);
        a.oneKey = false;
        return data(ok("绑定成功"), "OneKey", 1);
    }

    private Map<String, Object> bindPhone(Account a, Map<String, String> p) throws Refused {
        String phone = checkPhone(p.get("mobile"));
        if (a.phone != null) {
            throw new Refused(1, "该账号已绑定手机号");
        }
        if (byPhone(phone) != null) {
            throw new Refused(1, "该手机号已绑定其他账号");
        }
        useCode(phone, "2", p.get("code"));
        a.phone = phone;
        if (a.pwd == null && isPwd(p.get("password"))) {
            a.pwd = p.get("password");      // 没有密码的账号以当前密码作为手机登录密码
        }
        return data(ok("绑定成功"), "Mobile", 0);
    }

    private Map<String, Object> unbindPhone(Account a, Map<String, String> p) throws Refused {
        String phone = checkPhone(p.get("mobile"));
        if (!phone.equals(a.phone)) {
            throw new Refused(1, "手机号与账号绑定的手机号不一致");
        }
        if (a.name == null && !a.guest) {
            throw new Refused(1, "该账号只能用手机登录，请先绑定账号再解绑手机");
        }
        useCode(phone, "3", p.get("code"));
        a.phone = null;
        loginCodes.remove(phone);
        Map<String, Object> r = data(ok("解绑成功"), "Mobile", 1);
        r.put("OneKey", a.oneKey ? 0 : 1);
        r.put("Name", accountName(a));
        return r;
    }

    // ---------------------------------------------------------------- 实名
    private Map<String, Object> idCard(Account a, Map<String, String> p) throws Refused {
        if (a.idCard != null) {
            throw new Refused(1, "该账号已完成实名认证");
        }
        String name = p.get("realName");
        if (empty(name) || !name.matches("[\\u4e00-\\u9fa5·]{2,20}")) {
            throw new Refused(1, "请输入正确的真实姓名");
        }
        String id = p.get("IDCard");
        if (!validIdCard(id)) {
            throw new Refused(1, "身份证号码有误");
        }
        a.realName = name;
        a.idCard = id.toUpperCase();
        Map<String, Object> r = data(ok("实名认证成功"), "IDCard", 0);
        r.put("Adult", adult(a.idCard) ? 0 : 1);
        return r;
    }

    private Map<String, Object> userReal(Account a) throws Refused {
        if (a.idCard == null) {
            throw new Refused(1, "该账号未实名认证");
        }
        StringBuilder name = new StringBuilder(a.realName.substring(0, 1));
        for (int i = 1; i < a.realName.length(); i++) {
            name.append('*');
        }
        Map<String, Object> r = data(ok("获取成功"), "Name", name.toString());
        r.put("Card", a.idCard.substring(0, 4) + "**********" + a.idCard.substring(14));
        return r;
    }

    /** real-name 轮询: {status, code, msg}; code 1 = 踢下线(测试调用 kick 之后) */
    synchronized Map<String, Object> tick(Map<String, String> f) {
        Map<String, Object> r = new LinkedHashMap<>();
        Account a = accounts.get(f.get("userCode"));
        if (a == null || !appId.equals(f.get("game_id"))) {
            r.put("status", 1);
            r.put("code", 0);
            r.put("msg", "参数错误");
            return r;
        }
        String kick = kicks.remove(a.uid);
        r.put("status", 0);
        r.put("code", kick == null ? 0 : 1);
        r.put("msg", kick == null ? "ok" : kick);
        return r;
    }

    // ---------------------------------------------------------------- 支付
    private Map<String, Object> order(Account a, Map<String, String> p) throws Refused {
        Goods g = goods.get(p.get("goodsCode"));
        if (g == null) {
            throw new Refused(1, "商品不存在");
        }
        String billNo = p.get("billNo");
        if (empty(billNo)) {
            throw new Refused(1, "缺少游戏订单号");
        }
        for (Order o : orders.values()) {
            if (o.billNo.equals(billNo)) {
                throw new Refused(1, "游戏订单号重复");
            }
        }
        Order o = new Order();
        o.orderId = "OK" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        o.uid = a.uid;
        o.billNo = billNo;
        o.goodsCode = p.get("goodsCode");
        o.subject = g.subject;
        o.amount = g.amount;
        o.createdAt = System.currentTimeMillis();
        for (String k : new String[]{"extraInfo", "serverId", "serverName", "roleId", "roleName", "level", "vip",
                "balance", "currency", "partyName"}) {
            o.role.put(k, empty(p.get(k)) ? "" : p.get(k));
        }
        orders.put(o.orderId, o);

        Map<String, Object> r = ok("下单成功");
        r.put("OrderId", o.orderId);
        r.put("Amount", o.amount.toPlainString());
        r.put("Subject", o.subject);
        List<Map<String, Object>> types = new ArrayList<>();
        String[] names = {"支付宝", "微信支付", "银联支付", "其他支付"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("Id", i + 1);
            t.put("Value", names[i]);
            t.put("Close", 1);
            types.add(t);
        }
        r.put("PayType", types);
        r.put("Change", false);
        r.put("BillNo", o.billNo);
        r.put("ProductId", o.goodsCode);
        for (Map.Entry<String, String> e : o.role.entrySet()) {
            r.put(Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1), e.getValue());
        }
        return r;
    }

    private Order myOrder(Account a, Map<String, String> p) throws Refused {
        Order o = orders.get(p.get("orderId"));
        if (o == null || !o.uid.equals(a.uid)) {
            throw new Refused(1, "订单不存在");
        }
        return o;
    }

    private Map<String, Object> payUrl(Account a, Map<String, String> p, String type) throws Refused {
        Order o = myOrder(a, p);
        if (o.paid) {
            throw new Refused(1, "订单已支付");
        }
        o.payType = type;
        Map<String, Object> r = data(ok("获取支付地址成功"), "CodeUrl", base + "pay/" + o.orderId + "?type=" + type);
        r.put("OrderId", o.orderId);
        return r;
    }

    private Map<String, Object> checkOrder(Account a, Map<String, String> p) throws Refused {
        Order o = myOrder(a, p);
        Map<String, Object> r = data(ok(o.paid ? "支付成功" : "订单未支付"), "Status", o.paid ? "0" : "1");
        r.put("BillNo", o.billNo);
        if (o.paid) {
            r.put("New", o.firstPay ? 1 : 0);
            r.put("Amount", o.amount.movePointRight(2).intValue());      // 分
            r.put("JrttAmount", o.amount.setScale(0, RoundingMode.DOWN).intValue());   // 元
        }
        return r;
    }

    private Map<String, Object> orderLog(Account a, Map<String, String> p) {
        int length = toInt(p.get("length"), 10);
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uid.equals(a.uid)) {
                mine.add(0, o);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : mine.subList(0, Math.min(length, mine.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Amount", o.amount.toPlainString());
            m.put("Status", o.paid ? 0 : 1);
            m.put("OrderId", o.orderId);
            m.put("Time", time(o.createdAt));
            list.add(m);
        }
        return data(ok("查询成功"), "Data", list);
    }

    /** GET /pay/<orderId> 的收银页面; 只显示订单, 支付结果只由测试调用 markPaid 决定 */
    synchronized String payPage(String orderId, String type) {
        Order o = orders.get(orderId);
        if (o == null) {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body style=\"font-size:18px\">"
                + "<h3>" + gameName + " 收银台</h3><p>订单号：" + o.orderId + "</p><p>商品：" + o.subject + "</p>"
                + "<p>金额：¥" + o.amount.toPlainString() + "</p><p>支付方式：" + (type == null ? o.payType : type) + "</p>"
                + "<p>状态：" + (o.paid ? "已支付" : "等待支付") + "</p></body></html>";
    }

    /** 用这个用户的一张银行卡支付订单的页面; 卡或订单不是这个用户的返回 null */
    synchronized String unionPayPage(String uid, String card, String orderId) {
        Account a = accounts.get(uid);
        Order o = orders.get(orderId);
        if (a == null || o == null || !o.uid.equals(uid)) {
            return null;
        }
        for (Card c : a.cards) {
            if (c.card.equals(card)) {
                o.payType = "union";
                return payPage(orderId, "银行卡 尾号" + card.substring(card.length() - 4));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 银行卡
    private Map<String, Object> unionInfo(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Card c : a.cards) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Card", c.card);
            m.put("Type", c.type);
            m.put("Mobile", c.mobile);
            m.put("Name", c.name);
            m.put("IDCard", c.idCard);
            m.put("ExpDate", c.expDate);
            list.add(m);
        }
        return data(ok("查询成功"), "Card", list);
    }

    private Map<String, Object> unionCard(Account a, Map<String, String> p) throws Refused {
        String card = p.get("card");
        if (empty(card) || !card.matches("\\d{12,19}")) {
            throw new Refused(1, "银行卡号有误");
        }
        if (empty(p.get("name"))) {
            throw new Refused(1, "持卡人姓名不能为空");
        }
        if (!validIdCard(p.get("IDCard"))) {
            throw new Refused(1, "身份证号码有误");
        }
        if (empty(p.get("expDate"))) {
            throw new Refused(1, "有效期不能为空");
        }
        checkPhone(p.get("mobile"));
        for (Card c : a.cards) {
            if (c.card.equals(card)) {
                throw new Refused(1, "该银行卡已添加");
            }
        }
        Card c = new Card();
        c.card = card;
        c.type = toInt(p.get("type"), 1);
        c.mobile = p.get("mobile");
        c.name = p.get("name");
        c.idCard = p.get("IDCard");
        c.expDate = p.get("expDate");
        a.cards.add(c);
        return ok("添加成功");
    }

    private Map<String, Object> unionDelete(Account a, Map<String, String> p) throws Refused {
        for (Card c : a.cards) {
            if (c.card.equals(p.get("card"))) {
                a.cards.remove(c);
                return ok("删除成功");
            }
        }
        throw new Refused(1, "银行卡不存在");
    }

    // ---------------------------------------------------------------- 角色、区服
    private Map<String, Object> role(Account a, Map<String, String> p) throws Refused {
        String serverId = p.get("serverId"), roleId = p.get("roleId");
        if (empty(serverId) || empty(roleId)) {
            throw new Refused(1, "缺少区服或角色信息");
        }
        Role r = new Role();
        r.roleId = roleId;
        r.roleName = p.get("roleName");
        r.serverId = serverId;
        r.serverName = p.get("serverName");
        roles.put(a.uid + "#" + serverId + "#" + roleId, r);
        if (!servers.containsKey(serverId)) {
            servers.put(serverId, empty(r.serverName) ? serverId + "区" : r.serverName);
        }
        return ok("角色已上报");
    }

    private Map<String, Object> serverList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : servers.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ServerId", e.getKey());
            m.put("ServerName", e.getValue());
            list.add(m);
        }
        return data(ok("查询成功"), "Data", list);
    }

    private Map<String, Object> roleList(Account a, Map<String, String> p) throws Refused {
        String serverId = p.get("serverId");
        if (empty(serverId)) {
            throw new Refused(1, "请选择区服");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Role> e : roles.entrySet()) {
            if (e.getKey().startsWith(a.uid + "#" + serverId + "#")) {
                list.add(roleJson(e.getValue().roleId, e.getValue().roleName));
            }
        }
        return data(ok("查询成功"), "Data", list);
    }

    private static Map<String, Object> roleJson(String id, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RoleId", id);
        m.put("RoleName", name);
        return m;
    }

    // ---------------------------------------------------------------- 礼包
    private Map<String, Object> giftBagList(Account a, Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<GiftBag> all = new ArrayList<>(giftBags.values());
        int from = Math.max(0, toInt(p.get("length"), 0));
        for (GiftBag g : all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Code", g.id);
            m.put("Name", g.name);
            m.put("Description", g.description);
            m.put("EndTime", g.endTime);
            m.put("Progress", leftPercent(g));
            m.put("Stock", g.codes.isEmpty() ? 1 : 0);
            list.add(m);
        }
        return data(ok("查询成功"), "Data", list);
    }

    private Map<String, Object> myGiftBags(Account a, Map<String, String> p) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (GiftBag g : giftBags.values()) {
            Claim c = g.claims.get(a.uid);
            if (c != null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Name", g.name);
                m.put("GiftBagCode", c.code);
                m.put("PickTime", time(c.at));
                m.put("at", c.at);
                all.add(m);
            }
        }
        all.sort((x, y) -> Long.compare((Long) y.get("at"), (Long) x.get("at")));
        int from = Math.max(0, toInt(p.get("length"), 0));
        List<Map<String, Object>> page = new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
        for (Map<String, Object> m : page) {
            m.remove("at");
        }
        return data(ok("查询成功"), "Data", page);
    }

    private Map<String, Object> giftBagDetail(Account a, Map<String, String> p) {
        GiftBag g = giftBags.get(p.get("giftId"));
        if (g == null) {
            Map<String, Object> r = ok("礼包不存在");
            r.put("Code", 1);
            return r;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("Name", g.name);
        d.put("LeaveCount", leftPercent(g));
        d.put("LeaveTime", "截止 " + g.endTime);
        d.put("GiftBagSummary", g.summary);
        return data(ok("查询成功"), "Data", d);
    }

    private Map<String, Object> pickGiftBag(Account a, Map<String, String> p) {
        GiftBag g = giftBags.get(p.get("giftId"));
        Map<String, Object> r = ok("");
        Claim had = g == null ? null : g.claims.get(a.uid);
        if (g == null) {
            r.put("Code", 4);
            r.put("Msg", "礼包不存在");
        } else if (had != null) {
            r.put("Code", 1);
            r.put("Msg", "您已领取过该礼包");
            r.put("Card", had.code);
        } else if (g.codes.isEmpty()) {
            r.put("Code", 3);
            r.put("Msg", "礼包已领取完");
        } else if (empty(p.get("serverId")) || empty(p.get("roleId"))) {
            r.put("Code", 4);
            r.put("Msg", "请选择区服和角色");
        } else {
            Claim c = new Claim();
            c.code = g.codes.remove(0);
            c.at = System.currentTimeMillis();
            g.claims.put(a.uid, c);
            r.put("Msg", "领取成功，请在游戏内使用礼包码兑换");
            r.put("Card", c.code);
        }
        return r;
    }

    private static int leftPercent(GiftBag g) {
        int left = g.codes.size() * 100 / g.total;
        return left == 0 && !g.codes.isEmpty() ? 1 : left;
    }

    // ---------------------------------------------------------------- 分享
    private Map<String, Object> share(Account a) {
        String id = String.valueOf(nextShare++);
        shares.put(id, a.uid);
        Map<String, Object> r = data(ok("获取成功"), "ShareId", id);
        r.put("ShareMsg", "我正在玩《" + gameName + "》，快来和我一起玩吧！");
        r.put("SharePic", base + "files/share.png");
        return r;
    }

    private Map<String, Object> shareLog(Account a, Map<String, String> p) throws Refused {
        if (!a.uid.equals(shares.get(p.get("shareId")))) {
            throw new Refused(1, "分享不存在");
        }
        return ok("分享已记录");
    }

    // ---------------------------------------------------------------- 工具
    private Account user(Map<String, String> p, String envelopeUid) throws Refused {
        String uid = empty(p.get("userCode")) ? envelopeUid : p.get("userCode");
        if (!empty(envelopeUid) && !envelopeUid.equals(uid)) {
            throw new Refused(1, "用户信息不一致");
        }
        Account a = empty(uid) ? null : accounts.get(uid);
        if (a == null) {
            throw new Refused(1, "用户不存在，请重新登录");
        }
        return a;
    }

    private Account newAccount() {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        accounts.put(a.uid, a);
        return a;
    }

    private void setName(Account a, String name) {
        if (a.name != null) {
            uidByName.remove(a.name);
        }
        a.name = name;
        uidByName.put(name, a.uid);
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private static String accountName(Account a) {
        return a.name != null ? a.name : a.nick != null ? a.nick : a.phone;
    }

    private static boolean visitor(Account a) {
        return a.guest && a.oneKey && a.phone == null;
    }

    private static void seen(Account a, Map<String, String> p) {
        if (!empty(p.get("udid"))) {
            a.udids.add(p.get("udid"));
        }
    }

    private String checkNewName(String name) throws Refused {
        if (empty(name) || !name.matches("[A-Za-z0-9_]{4,20}")) {
            throw new Refused(1, "账号须为4-20位字母、数字或下划线");
        }
        if (isPhone(name)) {
            throw new Refused(1, "账号不能使用手机号");
        }
        if (uidByName.containsKey(name)) {
            throw new Refused(1, "账号已存在");
        }
        return name;
    }

    private static boolean isPwd(String md5pw) {
        return md5pw != null && md5pw.matches("[0-9a-fA-F]{32}");
    }

    private static String checkPwd(String md5pw) throws Refused {
        if (!isPwd(md5pw)) {
            throw new Refused(1, "密码格式错误");
        }
        return md5pw;
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static String checkPhone(String s) throws Refused {
        if (!isPhone(s)) {
            throw new Refused(1, "手机号码格式有误");
        }
        return s;
    }

    private void useCode(String phone, String type, String code) throws Refused {
        Sms s = sms.get(phone + "#" + type);
        if (s == null || empty(code) || !s.code.equals(code)) {
            throw new Refused(1, "验证码错误");
        }
        if (s.used) {
            throw new Refused(1, "验证码已使用，请重新获取");
        }
        if (System.currentTimeMillis() - s.at > SMS_VALID_MS) {
            throw new Refused(1, "验证码已过期，请重新获取");
        }
        s.used = true;
    }

    /** 18 位身份证: 出生日期有效且校验位正确 */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(id.substring(6, 10)),
                    Integer.parseInt(id.substring(10, 12)), Integer.parseInt(id.substring(12, 14)));
            if (birth.getYear() < 1900 || birth.isAfter(LocalDate.now())) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        return idCardNumber(id.substring(0, 17)).equalsIgnoreCase(id);
    }

    private static boolean adult(String id) {
        LocalDate birth = LocalDate.of(Integer.parseInt(id.substring(6, 10)),
                Integer.parseInt(id.substring(10, 12)), Integer.parseInt(id.substring(12, 14)));
        return !birth.plusYears(18).isAfter(LocalDate.now());
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String maskPhone(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static String time(long ms) {
        return ms == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, Object> ok(String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Code", 0);
        r.put("Msg", msg);
        return r;
    }

    private static Map<String, Object> data(Map<String, Object> r, String key, Object value) {
        r.put(key, value);
        return r;
    }

    // ---------------------------------------------------------------- 测试用
    /** 这个手机号最近收到的验证码(任何类型), 没有则 null */
    public synchronized String lastSmsCode(String phone) {
        Sms last = null;
        for (Map.Entry<String, Sms> e : sms.entrySet()) {
            if (e.getKey().startsWith(phone + "#") && (last == null || e.getValue().at >= last.at)) {
                last = e.getValue();
            }
        }
        return last == null ? null : last.code;
    }

    /** 把订单标记为已支付(相当于支付渠道的回调); 订单不存在或已支付返回 false */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) {
            return false;
        }
        o.firstPay = true;
        for (Order other : orders.values()) {
            if (other.paid && other.uid.equals(o.uid)) {
                o.firstPay = false;
            }
        }
        o.paid = true;
        return true;
    }

    /** 最近创建的订单号, 没有则 null */
    public synchronized String lastOrderId() {
        String last = null;
        for (String id : orders.keySet()) {
            last = id;
        }
        return last;
    }

    /** 下一次 realname/tick 对这个 uid 回复 code 1 (踢下线) */
    public synchronized void kick(String uid, String msg) {
        kicks.put(uid, msg);
    }

    /** 初始化返回的更新: "0" 无, "1" 可选, "2" 强制 */
    public synchronized void setUpdate(String mode, String content) {
        updateMode = mode;
        updateContent = content == null ? "发现新版本，更新后可体验更多内容。" : content;
    }

    public synchronized void setNotice(boolean show) {
        noticeOn = show;
    }

    /** 下一次初始化以 Code code、Msg msg 拒绝(如 7: 模拟器), 只拒绝一次 */
    public synchronized void refuseNextInit(int code, String msg) {
        initRefusalCode = code;
        initRefusalMsg = msg;
    }

    /** 接口 api 的下一次请求以 Code 1、Msg msg 拒绝(如服务器繁忙), 只拒绝一次 */
    public synchronized void refuseNext(int api, String msg) {
        refusals.put(api, msg);
    }

    /** 初始化下发补丁 Patch{Path, Ver}, 文件 files/patch_dex.jar 的内容为 dex; dex 为 null 则不下发 */
    public synchronized void setPatch(int ver, byte[] dex) {
        patchVer = ver;
        patch = dex;
    }

    synchronized byte[] patchFile() {
        return patch;
    }

    /** 作废这个账号的会话密钥(如在别的设备上登录了), 之后用旧密钥的请求回复 Code 3 */
    public synchronized void expireSession(String uid) {
        accounts.get(uid).token = hex(16);
    }

    /** 要求实名: 初始化 RealRestriction 1, 未实名账号登录时 RealNameRegister 1 */
    public synchronized void setRealNameRequired(boolean required) {
        realNameRequired = required;
    }

    /** 广告上报: 初始化的 OpenGdt(广点通) / OpenJrtt(今日头条) 为 1 */
    public synchronized void setAdReport(boolean gdt, boolean jrtt) {
        openGdt = gdt;
        openJrtt = jrtt;
    }

    /** 融合模式: 初始化带 FuseInit{AppId, AppKey}; appId 为 null 则关闭 */
    public synchronized void setFuseInit(String appId, String appKey) {
        fuseAppId = appId;
        fuseAppKey = appKey;
    }

    private synchronized void addGoods(String code, String subject, String amount) {
        Goods g = new Goods();
        g.subject = subject;
        g.amount = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
        goods.put(code, g);
    }

    /** 新增礼包, 生成 count 个礼包码, 返回礼包 id; summary 为 null 则详情不带 GiftBagSummary */
    public synchronized String addGiftBag(String name, String description, Map<String, String> summary, int count, String endTime) {
        GiftBag g = new GiftBag();
        g.id = String.valueOf(giftBags.size() + 1);
        g.name = name;
        g.description = description;
        g.summary = summary == null ? null : new LinkedHashMap<>(summary);
        g.total = Math.max(1, count);
        g.endTime = endTime;
        for (int i = 0; i < count; i++) {
            g.codes.add("GB" + g.id + hex(4).toUpperCase());
        }
        giftBags.put(g.id, g);
        return g.id;
    }

    /** 新增账号(明文密码按客户端规则 MD5(pw + SECRETTOKEN + pw) 保存), 返回 uid */
    public synchronized String addAccount(String name, String password, String phone) {
        Account a = newAccount();
        setName(a, name);
        a.pwd = SecurityUtils.getMD5Str(password + AppConfig.SECRETTOKEN + password);
        a.phone = phone;
        return a.uid;
    }

    /** 接口 api 收到过的请求参数(已解密、验签, 不含 sign), 按时间先后 */
    public synchronized List<Map<String, String>> requests(int api) {
        List<Map<String, String>> list = requests.get(api);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** 前 17 位加上校验位, 得到一个有效的 18 位身份证号 */
    public static String idCardNumber(String first17) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        return first17 + "10X98765432".charAt(sum % 11);
    }
}
