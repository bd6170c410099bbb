// Stand-in for the app's backend: what it keeps in memory (users, sessions, codes, photos, gifts, lamps,
// visits, posts, orders, images) from its seed data on, and the answer each host and path gives, in the
// envelope GsonRequest reads ({"status":"success","data":...} or {"status":"error","message":...}).
package stub.backend;

import stub.backend.BackendServer.Raw;
import stub.backend.BackendServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Backend {

    static final class User {
        long uid;
        String nick, sex, pw, headPic, mobile = "", city = "", work = "", eduLevel = "",
                constellation = "", lovePart = "", emot = "", sexOppion = "", skill = "", sign = "";
        int age, height, weight, score;
        boolean vip;
        Double lat, lng;
        long lastOnline;
        final Map<String, String> emotions = new LinkedHashMap<>();
    }

    /** A lamp lit, a profile visited or a gift given: who, to whom, when (and which gift). */
    static final class Act {
        final long from, to, time, giftId;

        Act(long from, long to, long time, long giftId) {
            this.from = from;
            this.to = to;
            this.time = time;
            this.giftId = giftId;
        }
    }

    static final class Post {
        String communityId, content;
        long categoryId, author, time;
        int thumbs, comments;
        List<String> images = new ArrayList<>();
        final Set<Long> likers = new HashSet<>();
    }

    static final class Order {
        String amount;
        long uid;
        int rechargeId, payStatus;
    }

    private static final String[] QUESTIONS = {"你理想中的另一半是什么样的？", "你最喜欢的旅行地是哪里？", "周末你通常怎么度过？",
            "你能接受异地恋吗？", "你最看重对方的哪一点？", "你相信一见钟情吗？"};
    private static final String[] CITIES = {"北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "重庆", "武汉", "西安",
            "天津", "苏州", "长沙", "厦门", "青岛", "大连", "哈尔滨", "沈阳", "郑州", "昆明"};
    private static final double[][] PLACES = {{39.9042, 116.4074}, {31.2304, 121.4737}, {23.1291, 113.2644}, {22.5431, 114.0579}, {30.2741, 120.1551}};
    private static final String[][] NICKS = {{"甜甜", "安静", "可爱", "微笑", "温柔"}, {"小猫", "女孩", "公主", "兔子", "姑娘"},
            {"阳光", "沉默", "快乐", "奔跑", "温暖"}, {"少年", "大叔", "骑士", "小哥", "船长"}};
    private static final String SIGN_KEY = "backend-stand-in-sign-key";

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> checkedMobiles = new HashSet<>();
    private final List<Map<String, Object>> photos = new ArrayList<>();
    private final Map<Long, Map<String, Object>> gifts = new LinkedHashMap<>();
    private final List<Act> lamps = new ArrayList<>();
    private final List<Act> visits = new ArrayList<>();
    private final List<Act> given = new ArrayList<>();
    private final List<Map<String, Object>> categories = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> packs = new LinkedHashMap<>();
    private final Map<Integer, Boolean> vipPacks = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<String> notices = new ArrayList<>(List.of("新用户注册即可免费聊天", "开通VIP会员可无限畅聊", "VIP会员每天可爆灯三次"));
    private final Map<String, List<String>> sysParams = new LinkedHashMap<>();
    private final Map<String, Raw> images = new HashMap<>();
    private final Random random = new Random();
    private String version = "1.0";
    private String lastOrderId;
    private long nextUid = 100001;
    private long nextPhotoId = 1;
    private int nextImage = 1;

    Backend() {
        long now = System.currentTimeMillis();
        long yesterday = now - 86400000L;
        String[][] seed = {
                // nick, sex, age, city, mobile, height, weight, work, eduLevel, constellation, emot, sexOppion, lovePart, skill, sign
                // (no one is VIP or holds coins, as after a sign-up: those come only from a paid order)
                {"小雨", "女", "24", "北京", "13800000001", "165", "50", "教师", "本科", "双鱼座", "单身", "看感觉", "眼睛", "唱歌/读书", "喜欢安静的午后"},
                {"阿杰", "男", "27", "上海", "13800000002", "178", "70", "IT", "硕士", "狮子座", "单身", "开放", "腹肌", "健身/摄影", "认真生活"},
                {"晴天", "女", "22", "北京", "13800000003", "160", "46", "学生", "本科", "白羊座", "恋爱中", "保守", "头发", "跳舞", "阳光总在风雨后"},
                {"大海", "男", "31", "广州", "", "172", "68", "销售", "大专", "摩羯座", "离异", "不告诉你", "手", "做饭/旅行", ""},
                {"安妮", "女", "35", "深圳", "13800000005", "168", "55", "医生", "博士", "天秤座", "单身", "看感觉", "腿", "旅行", ""}};
        String[] more = {"子墨", "小鹿", "阿文", "糖糖", "老张", "木木", "星河", "可乐", "北北", "一一", "南风"};
        for (int i = 0; i < seed.length + more.length; i++) {
            String[] s = i < seed.length ? seed[i] : new String[]{more[i - seed.length], i % 2 == 1 ? "男" : "女",
                    String.valueOf(19 + (i - seed.length) * 2), CITIES[i % 5], "", "0", "0", "", "", "", "", "", "", "", ""};
            User u = newUser(s[0], s[1], "123456");
            u.age = Integer.parseInt(s[2]);
            u.city = s[3];
            u.mobile = s[4];
            u.height = Integer.parseInt(s[5]);
            u.weight = Integer.parseInt(s[6]);
            u.work = s[7];
            u.eduLevel = s[8];
            u.constellation = s[9];
            u.emot = s[10];
            u.sexOppion = s[11];
            u.lovePart = s[12];
            u.skill = s[13];
            u.sign = s[14];
            u.headPic = "http://app.example/img/head" + u.uid + ".png";
            u.lat = PLACES[i % 5][0] + i * 0.01;
            u.lng = PLACES[i % 5][1] + i * 0.01;
            u.lastOnline = now - i * 7 * 60000L;
        }
        int[] photoCounts = {3, 4, 2, 0, 1};
        for (int i = 0; i < photoCounts.length; i++) {
            for (int k = 1; k <= photoCounts[i]; k++) {
                addPhoto(100001 + i, "http://app.photoshare.example/img/photo" + (100001 + i) + "-" + k + ".png");
            }
        }
        user(100001).emotions.put(QUESTIONS[0], "温柔体贴，有责任心");
        user(100001).emotions.put(QUESTIONS[2], "看书、逛展");
        user(100002).emotions.put(QUESTIONS[1], "大理");
        user(100003).emotions.put(QUESTIONS[5], "相信");
        Object[][] giftSeed = {{"玫瑰", 10.0}, {"巧克力", 20.0}, {"棒棒糖", 5.0}, {"香水", 99.0}, {"钻戒", 520.0}, {"跑车", 1314.0}, {"啤酒", 8.0}, {"蛋糕", 50.0}};
        for (int i = 0; i < giftSeed.length; i++) {
            gifts.put(i + 1L, obj("giftId", i + 1L, "name", giftSeed[i][0], "icon", "http://app.example/img/gift" + (i + 1) + ".png", "price", giftSeed[i][1]));
        }
        for (long[] g : new long[][]{{100002, 100001, 1}, {100002, 100001, 1}, {100002, 100001, 1}, {100002, 100001, 2}, {100003, 100002, 8}}) {
            given.add(new Act(g[0], g[1], yesterday, g[2]));
        }
        for (long[] l : new long[][]{{100002, 100001}, {100003, 100001}, {100002, 100003}}) {
            lamps.add(new Act(l[0], l[1], yesterday, 0));
        }
        for (long[] v : new long[][]{{100004, 100001}, {100005, 100001}, {100003, 100002}}) {
            visits.add(new Act(v[0], v[1], yesterday, 0));
        }
        String[][] categorySeed = {{"内涵段子", "每天一笑，烦恼全跑"}, {"情感树洞", "说出你的心事"}, {"旅行日记", "分享沿途的风景"}};
        for (int i = 0; i < categorySeed.length; i++) {
            categories.add(obj("categoryId", i + 1L, "name", categorySeed[i][0], "memo", categorySeed[i][1], "icon", "http://app.example/img/category" + (i + 1) + ".png"));
        }
        String[] jokes = {"老板说今天不加班，我激动得把电脑都关了，然后发现是在做梦。", "我减肥最成功的一次，是把体重秤的电池拿掉了。",
                "朋友问我为什么总是单身，我说缘分还在路上，可能堵车了。", "早上闹钟响了五次，我按了五次，它终于放弃了我。"};
        for (int i = 0; i < 17; i++) {
            Post p = new Post();
            p.communityId = "c" + (1001 + i);
            p.categoryId = i < 14 ? 1 : 2;
            p.author = 100001 + i % 5;
            p.content = i < 14 ? "第" + (i + 1) + "个段子：" + jokes[i % 4] : "树洞" + (i - 13) + "：有些话只想说给陌生人听。";
            p.time = now - i * 3600000L;
            p.thumbs = i % 5;
            p.comments = i % 3;
            for (int k = 1; k <= i % 4; k++) {
                p.images.add("http://app.example/img/post" + p.communityId + "-" + k + ".png");
            }
            posts.add(p);
        }
        Object[][] packSeed = {{"100金币", "10", "充值100金币", 100, false}, {"VIP会员一个月", "19.9", "开通VIP会员一个月，送200金币", 200, true},
                {"VIP会员三个月", "49.9", "开通VIP会员三个月，送600金币", 600, true}, {"500金币", "45", "充值500金币", 500, false}};
        for (int i = 0; i < packSeed.length; i++) {
            packs.put(i + 1, obj("rechargeId", i + 1, "name", packSeed[i][0], "price", packSeed[i][1], "description", packSeed[i][2],
                    "icon", "http://app.example/img/pack" + (i + 1) + ".png", "sendQuality", packSeed[i][3]));
            vipPacks.put(i + 1, (Boolean) packSeed[i][4]);
        }
        sysParams.put("user.emot", List.of("单身", "恋爱中", "已婚", "离异", "保密"));
        sysParams.put("user.eduLevel", List.of("高中及以下", "大专", "本科", "硕士", "博士"));
        sysParams.put("user.sexOppion", List.of("保守", "开放", "看感觉", "不告诉你"));
        sysParams.put("user.lovePart.boy", List.of("眼睛", "手", "胸肌", "腹肌", "腿"));
        sysParams.put("user.lovePart.girl", List.of("眼睛", "头发", "锁骨", "腰", "腿"));
        sysParams.put("user.work", List.of("学生", "IT", "金融", "教师", "医生", "销售", "自由职业", "其他"));
        sysParams.put("user.skill", List.of("唱歌", "跳舞", "做饭", "摄影", "健身", "旅行", "游戏", "读书"));
        sysParams.put("user.constellation", List.of("白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"));
    }

    synchronized Object answer(Req r) {
        try {
            switch (r.host + r.path) {
                case "app.example/user/getNick.do": return getNick(r);
                case "app.example/signup.do": return signup(r);
                case "app.example/login.do": return login(r);
                case "app.example/user/sendBindMobileValidCode.do": return sendBindCode(r);
                case "app.service-host.example/user/sendForgotPassValidCode.do": return sendForgotCode(r);
                case "app.example/user/checkForgotPassValidCode.do": return checkForgotCode(r);
                case "app.example/user/bindMobile.do": return bindMobile(r);
                case "app.example/user/resetPass.do": return resetPass(r);
                case "app.example/rong/getToken.do": return rongToken(r);
                case "app.example/refresh.do": return refresh(r);
                case "app.example/user/get.do": return getUser(r);
                case "app.example/user/uploadHeadPic.do": return uploadHeadPic(r);
                case "app.service-host.example/html/service.html": return page("用户协议", "<h3>用户协议</h3><p>欢迎使用本应用。注册即表示您同意遵守本协议。</p>"
                        + "<p>1. 请使用真实信息注册，妥善保管账号和密码。</p><p>2. 请文明交友，不得发布违法、骚扰或侵犯他人权益的内容。</p>"
                        + "<p>3. 充值的金币和会员服务仅限本账号使用，购买后不予退还。</p><p>4. 我们依法保护您的个人信息，未经允许不会向第三方提供。</p>");
                case "server.example/user/get.do": return myProfile(r);
                case "server.example/sysParam/listAll.do": return sysParams(r);
                case "server.example/user/update.do": return update(r);
                case "server.example/lamp/listInLamp.do": return people(r, lamps, true);
                case "server.example/lamp/listOutLamp.do": return people(r, lamps, false);
                case "server.example/visit/list.do": return people(r, visits, true);
                case "server.example/question/list.do": return questions(r);
                case "server.example/emotion/add.do": return emotion(r, true);
                case "server.example/emotion/update.do": return emotion(r, false);
                case "server.example/logout.do": return ok();
                case "server.example/share/get.do": return share(r);
                case "server.example/category/list.do": return caller(r) == null ? expired() : ok(categories);
                case "server.example/community/list.do": return communityList(r);
                case "server.example/community/addThumbUpNum.do": return thumbUp(r);
                case "api.service.example/user/listByOnline.do": return online(r);
                case "api.service.example/user/getByUid.do": return profile(r);
                case "api.service.example/give/receivedGiftByUid.do": return receivedGifts(r);
                case "api.service.example/gift/list.do": return caller(r) == null ? expired() : ok(obj("list", new ArrayList<>(gifts.values()), "nextPage", false));
                case "api.service.example/lamp/add.do": return addLamp(r);
                case "api.service.example/give/giveGift.do": return giveGift(r);
                case "api.service.example/city/listAll.do": return ok(CITIES);
                case "api.service.example/photo/listByUid.do": return photos(r, false);
                case "api.service.example/photo/list.do": return photos(r, true);
                case "api.service.example/photo/delete.do": return deletePhoto(r);
                case "api.service.example/version/get.do": return ok(obj("version", version, "url", "http://app.example/download/app.apk", "updateMessage", "1.修复已知问题\n2.优化聊天体验"));
                case "api.service.example/recharge/list.do": return ok(new ArrayList<>(packs.values()));
                case "api.service.example/user/getMobile.do": return ok(notices);
                case "api.service.example/recharge/get.do": return rechargePack(r);
                case "api.service.example/order/get.do": return order(r);
                case "app.photoshare.example/photo/uploadPhotos.do": return uploadPhotos(r);
                case "app.shop-host.example/ipayNow/sign.do":
                case "api.datingapp.example/ipayNow/sign.do":
                case "app.chatsite.example/ipayNow/sign.do": return sign(r);
                case "api.datingapp.example/pay/list.do": return payPage(r);
                case "app.chatsite.example/html/bbs/index.html": return postPage();
                case "app.chatsite.example/community/get.do": return post(r);
                default: return image(r.path);
            }
        } catch (NumberFormatException e) {
            return fail("参数错误");
        }
    }

    // ---- envelope and helpers

    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static Map<String, Object> ok() {
        return obj("status", "success");
    }

    static Map<String, Object> ok(Object data) {
        return obj("status", "success", "data", data);
    }

    static Map<String, Object> fail(String message) {
        return obj("status", "error", "message", message);
    }

    private static Map<String, Object> expired() {
        return fail("登录已失效");
    }

    private User caller(Req r) {
        Long uid = sessions.get(r.p("token"));
        return uid == null ? null : users.get(uid);
    }

    private User user(long uid) {
        return users.get(uid);
    }

    private User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private static int num(Req r, String name, int fallback) {
        return r.p(name).isEmpty() ? fallback : Integer.parseInt(r.p(name));
    }

    /** pageId counts from 1; nextPage tells whether rows follow this page. */
    private static Map<String, Object> page(List<?> all, int size, int pageId) {
        int from = Math.max(pageId - 1, 0) * Math.max(size, 1);
        int to = Math.min(all.size(), from + Math.max(size, 1));
        return obj("list", from < to ? new ArrayList<>(all.subList(from, to)) : List.of(), "nextPage", to < all.size());
    }

    private User newUser(String nick, String sex, String pw) {
        User u = new User();
        u.uid = nextUid++;
        u.nick = nick;
        u.sex = sex;
        u.pw = pw;
        u.headPic = "";
        u.lastOnline = System.currentTimeMillis();
        users.put(u.uid, u);
        return u;
    }

    private Map<String, Object> session(User u) {
        String token = openSession(u.uid);
        return obj("sessionId", UUID.randomUUID().toString(), "token", token, "user", obj("uid", u.uid, "nick", u.nick,
                "pw", u.pw, "headPic", u.headPic, "mobile", u.mobile, "score", u.score, "vipType", u.vip));
    }

    private static String ago(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        return minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前" : minutes < 1440 ? minutes / 60 + "小时前" : minutes / 1440 + "天前";
    }

    private static String cityName(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    // ---- accounts (app.example)

    private Object getNick(Req r) {
        int row = r.p("sex").equals("1") ? 2 : 0;
        return ok(NICKS[row][random.nextInt(5)] + NICKS[row + 1][random.nextInt(5)]);
    }

    private Object signup(Req r) {
        if (r.p("username").isEmpty()) {
            return fail("昵称不能为空");
        }
        if (!r.p("sex").equals("男") && !r.p("sex").equals("女")) {
            return fail("请选择性别");
        }
        User u = newUser(r.p("username"), r.p("sex"), String.format("%06d", random.nextInt(1000000)));
        return ok(session(u));
    }

    private Object login(Req r) {
        User u = r.p("username").matches("\\d{1,12}") ? user(Long.parseLong(r.p("username"))) : null;
        u = u != null ? u : userByMobile(r.p("username"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (!u.pw.equals(r.p("password"))) {
            return fail("密码错误");
        }
        u.lastOnline = System.currentTimeMillis();
        return ok(session(u));
    }

    private Object sendBindCode(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        if (!r.p("mobile").matches("1\\d{10}")) {
            return fail("手机号格式不正确");
        }
        User owner = userByMobile(r.p("mobile"));
        if (owner != null && owner != me) {
            return fail("该手机号已被绑定");
        }
        codes.put(r.p("mobile"), String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    private Object sendForgotCode(Req r) {
        if (userByMobile(r.p("mobile")) == null) {
            return fail("该手机号未注册");
        }
        codes.put(r.p("mobile"), String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    private boolean takeCode(Req r) {
        return !r.p("code").isEmpty() && r.p("code").equals(codes.get(r.p("mobile"))) && codes.remove(r.p("mobile")) != null;
    }

    private Object checkForgotCode(Req r) {
        if (userByMobile(r.p("mobile")) == null) {
            return fail("该手机号未注册");
        }
        if (!takeCode(r)) {
            return fail("验证码错误");
        }
        checkedMobiles.add(r.p("mobile"));
        return ok();
    }

    private Object bindMobile(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        User owner = userByMobile(r.p("mobile"));
        if (owner != null && owner != me) {
            return fail("该手机号已被绑定");
        }
        if (!takeCode(r)) {
            return fail("验证码错误");
        }
        me.mobile = r.p("mobile");
        return ok();
    }

    private Object resetPass(Req r) {
        User u = userByMobile(r.p("mobile"));
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (r.p("newPass").isEmpty()) {
            return fail("密码不能为空");
        }
        if (!checkedMobiles.remove(r.p("mobile"))) {
            return fail("请先验证手机号");
        }
        u.pw = r.p("newPass");
        return ok();
    }

    private Object rongToken(Req r) {
        User me = caller(r);
        return me == null ? expired() : ok(String.valueOf(me.uid));
    }

    private Object refresh(Req r) {
        User me = caller(r);
        if (me == null) {
            return ok(false);
        }
        me.city = r.p("city");
        me.lastOnline = System.currentTimeMillis();
        return ok(true);
    }

    private Object getUser(Req r) {
        User u = user(Long.parseLong(r.p("uid")));
        if (u == null) {
            return fail("用户不存在");
        }
        return ok(obj("uid", u.uid, "nick", u.nick, "headPic", u.headPic, "mobile", u == caller(r) ? u.mobile : "",
                "score", u.score, "vipType", u.vip));
    }

    private Object uploadHeadPic(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        if (r.files.isEmpty()) {
            return fail("请选择图片");
        }
        me.headPic = storeImage("app.example", r.files.get(0));
        return ok(me.headPic);
    }

    // ---- own data, lamps, visits, questions (server.example)

    private List<String> picList(long uid) {
        return photosOf(uid).stream().map(p -> (String) p.get("imgUrl")).collect(Collectors.toList());
    }

    private List<Map<String, Object>> emotionList(User u) {
        return u.emotions.entrySet().stream().map(e -> obj("question", e.getKey(), "answer", e.getValue())).collect(Collectors.toList());
    }

    private Object myProfile(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        return ok(obj("uid", me.uid, "nick", me.nick, "sex", me.sex, "age", me.age, "height", me.height, "weight", me.weight, "work", me.work,
                "eduLevel", me.eduLevel, "constellation", me.constellation, "lovePart", me.lovePart, "emot", me.emot, "sexOppion", me.sexOppion,
                "skill", me.skill, "sign", me.sign, "picList", picList(me.uid), "emotionList", emotionList(me)));
    }

    private Object sysParams(Req r) {
        if (caller(r) == null) {
            return expired();
        }
        List<Object> groups = new ArrayList<>();
        sysParams.forEach((category, names) -> groups.add(obj("category", category,
                "params", names.stream().map(name -> obj("name", name)).collect(Collectors.toList()))));
        return ok(groups);
    }

    /** Sets one field of the caller; option fields take only the values sysParam/listAll.do offers. */
    private Object update(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        if (!r.p("uid").equals(String.valueOf(me.uid))) {
            return fail("无权修改他人资料");
        }
        List<String> keys = r.params.keySet().stream().filter(k -> !k.equals("token") && !k.equals("uid")).collect(Collectors.toList());
        if (keys.size() != 1) {
            return fail("参数错误");
        }
        String key = keys.get(0);
        String value = r.p(key);
        String category = key.equals("lovePart") ? (me.sex.equals("男") ? "user.lovePart.boy" : "user.lovePart.girl") : "user." + key;
        switch (key) {
            case "nick":
                if (value.isEmpty()) {
                    return fail("昵称不能为空");
                }
                break;
            case "sign":
                break;
            case "skill":
                if (!value.isEmpty() && !sysParams.get(category).containsAll(Arrays.asList(value.split("/")))) {
                    return fail("没有这个技能");
                }
                break;
            case "age":
            case "height":
            case "weight":
                if (Integer.parseInt(value) <= 0) {
                    return fail("参数错误");
                }
                break;
            case "work":
            case "eduLevel":
            case "constellation":
            case "emot":
            case "sexOppion":
            case "lovePart":
                if (!sysParams.get(category).contains(value)) {
                    return fail("没有这个选项");
                }
                break;
            default:
                return fail("未知的字段：" + key);
        }
        try {
            java.lang.reflect.Field field = User.class.getDeclaredField(key);
            if (field.getType() == int.class) {
                field.setInt(me, Integer.parseInt(value));
            } else {
                field.set(me, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return ok();
    }

    /** The distinct people behind the caller's lamps or visits, latest first: who came to me (in) or whom I went to. */
    private Object people(Req r, List<Act> acts, boolean in) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        Set<Long> uids = new LinkedHashSet<>();
        for (int i = acts.size() - 1; i >= 0; i--) {
            Act a = acts.get(i);
            if ((in ? a.to : a.from) == me.uid) {
                uids.add(in ? a.from : a.to);
            }
        }
        List<Object> list = new ArrayList<>();
        for (long uid : uids) {
            User u = user(uid);
            list.add(obj("uid", u.uid, "nick", u.nick, "age", u.age, "city", u.city, "headPic", u.headPic));
        }
        return ok(page(list, num(r, "size", 15), num(r, "pageId", 1)));
    }

    private Object questions(Req r) {
        if (caller(r) == null) {
            return expired();
        }
        return ok(Arrays.stream(QUESTIONS).map(q -> obj("question", q)).collect(Collectors.toList()));
    }

    private Object emotion(Req r, boolean add) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        if (!Arrays.asList(QUESTIONS).contains(r.p("question"))) {
            return fail("没有这个问题");
        }
        if (!add && !me.emotions.containsKey(r.p("question"))) {
            return fail("还没有回答这个问题");
        }
        if (r.p("answer").isEmpty()) {
            return fail("回答不能为空");
        }
        me.emotions.put(r.p("question"), r.p("answer"));
        return ok();
    }

    private Object share(Req r) {
        if (caller(r) == null) {
            return expired();
        }
        return ok(obj("title", "心动交友", "content", "来这里遇见有趣的人", "picUrl", "http://app.example/img/share.png",
                "downUrl", "http://app.example/download/app.apk"));
    }

    // ---- community (server.example; the post page on app.chatsite.example)

    private Map<String, Object> post(Post p, User me) {
        User author = user(p.author);
        return obj("communityId", p.communityId, "userName", author.nick, "headPic", author.headPic, "sex", author.sex, "content", p.content,
                "imgList", p.images.stream().map(url -> obj("imgUrl", url)).collect(Collectors.toList()), "commentsNum", p.comments,
                "thumbUpNum", p.thumbs + p.likers.size(), "posttime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(p.time)),
                "thumbUp", p.likers.contains(me.uid));
    }

    private Post findPost(String communityId) {
        return posts.stream().filter(p -> p.communityId.equals(communityId)).findFirst().orElse(null);
    }

    private Object communityList(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        long categoryId = Long.parseLong(r.p("categoryId"));
        if (categories.stream().noneMatch(c -> c.get("categoryId").equals(categoryId))) {
            return fail("没有这个分类");
        }
        List<Object> list = posts.stream().filter(p -> p.categoryId == categoryId).map(p -> post(p, me)).collect(Collectors.toList());
        return ok(page(list, num(r, "size", 12), num(r, "pageId", 1)));
    }

    private Object thumbUp(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        Post p = findPost(r.p("communityId"));
        if (p == null) {
            return fail("帖子不存在");
        }
        if (!p.likers.add(me.uid)) {
            return obj("status", "success", "data", false, "message", "您已经赞过了");
        }
        return ok(true);
    }

    private Object post(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        Post p = findPost(r.p("communityId"));
        return p == null ? fail("帖子不存在") : ok(post(p, me));
    }

    private static Raw page(String title, String body) {
        return new Raw(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head><body>" + body + "</body></html>");
    }

    /** The page SatinWebViwe opens: #/community/<communityId>/<token>/0; it asks community/get.do for the post. */
    private static Raw postPage() {
        return page("帖子", "<h3 id=\"author\"></h3><p id=\"content\"></p><div id=\"photos\"></div>"
                + "<p><button onclick=\"Android.startPay('1', JSON.stringify({rechargeId: 2}))\">开通VIP会员</button></p>"
                + "<script>var part = location.hash.split('/'); var photos = [];"
                + "var xhr = new XMLHttpRequest(); xhr.open('GET', '/community/get.do?communityId=' + encodeURIComponent(part[2]) + '&token=' + encodeURIComponent(part[3]));"
                + "xhr.onload = function () { var r = JSON.parse(xhr.responseText);"
                + " if (r.status != 'success') { document.getElementById('content').textContent = r.message; return; }"
                + " document.getElementById('author').textContent = r.data.userName; document.getElementById('content').textContent = r.data.content;"
                + " if (Android.setTitle) { Android.setTitle(r.data.userName); }"
                + " r.data.imgList.forEach(function (img, i) { photos.push(img.imgUrl); var e = document.createElement('img'); e.src = img.imgUrl; e.width = 96;"
                + "  e.onclick = function () { Android.getList(i, photos); }; document.getElementById('photos').appendChild(e); }); };"
                + "xhr.send();</script>");
    }

    // ---- people, gifts, lamps, photos, version (api.service.example)

    private Object online(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        if (!r.p("lat").isEmpty() && !r.p("lng").isEmpty()) {
            me.lat = Double.parseDouble(r.p("lat"));
            me.lng = Double.parseDouble(r.p("lng"));
        }
        me.lastOnline = System.currentTimeMillis();
        int startAge = num(r, "startAge", 0);
        int endAge = num(r, "endAge", 0);
        List<Object> list = users.values().stream()
                .filter(u -> u != me && (r.p("sex").isEmpty() || r.p("sex").equals(u.sex))
                        && (r.p("city").isEmpty() || cityName(r.p("city")).equals(cityName(u.city)))
                        && (startAge == 0 || u.age >= startAge) && (endAge == 0 || u.age <= endAge))
                .sorted((a, b) -> Long.compare(b.lastOnline, a.lastOnline))
                .map(u -> obj("uid", u.uid, "nick", u.nick, "headPic", u.headPic, "lastOnlineTime", ago(u.lastOnline), "vipType", u.vip))
                .collect(Collectors.toList());
        return ok(page(list, num(r, "size", 12), num(r, "pageId", 1)));
    }

    /** Metres between two users whose places are known, else 0. */
    private static double distance(User a, User b) {
        if (a.lat == null || b.lat == null) {
            return 0;
        }
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat), dl = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /** The gifts a user received, one row a gift with quality = how many. */
    private List<Object> receivedGifts(long uid) {
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (int i = given.size() - 1; i >= 0; i--) {
            if (given.get(i).to == uid) {
                counts.merge(given.get(i).giftId, 1, Integer::sum);
            }
        }
        List<Object> list = new ArrayList<>();
        counts.forEach((giftId, count) -> {
            Map<String, Object> row = new LinkedHashMap<>(gifts.get(giftId));
            row.put("quality", count);
            list.add(row);
        });
        return list;
    }

    /** A user's profile as another sees it; the visit is recorded. */
    private Object profile(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        User u = user(Long.parseLong(r.p("uid")));
        if (u == null) {
            return fail("用户不存在");
        }
        if (u != me) {
            visits.add(new Act(me.uid, u.uid, System.currentTimeMillis(), 0));
        }
        return ok(obj("headPic", u.headPic, "nick", u.nick, "usercp", (int) lamps.stream().filter(a -> a.to == u.uid).count(),
                "distance", distance(me, u), "sex", u.sex, "age", u.age, "constellation", u.constellation, "sign", u.sign, "picList", picList(u.uid),
                "city", u.city, "work", u.work, "height", u.height, "weight", u.weight, "eduLevel", u.eduLevel, "emot", u.emot,
                "sexOppion", u.sexOppion, "lovePart", u.lovePart, "skill", u.skill, "giftList", receivedGifts(u.uid), "emotionList", emotionList(u)));
    }

    private Object receivedGifts(Req r) {
        if (caller(r) == null) {
            return expired();
        }
        long uid = Long.parseLong(r.p("uid"));
        if (user(uid) == null) {
            return fail("用户不存在");
        }
        return ok(page(receivedGifts(uid), num(r, "size", 15), num(r, "pageId", 1)));
    }

    /** VIPs only, three a day, never to oneself. */
    private Object addLamp(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        User u = user(Long.parseLong(r.p("uid")));
        if (u == null) {
            return fail("用户不存在");
        }
        if (!me.vip) {
            return fail("开通VIP会员后才能爆灯");
        }
        if (u == me) {
            return fail("不能给自己爆灯");
        }
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (lamps.stream().filter(a -> a.from == me.uid && a.time >= day.getTimeInMillis()).count() >= 3) {
            return fail("今天的爆灯次数已用完");
        }
        lamps.add(new Act(me.uid, u.uid, System.currentTimeMillis(), 0));
        return ok();
    }

    /** The price comes off the giver's score; too little score is refused. */
    private Object giveGift(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        User u = user(Long.parseLong(r.p("uid")));
        Map<String, Object> gift = gifts.get(Long.parseLong(r.p("giftId")));
        if (u == null || gift == null) {
            return fail(u == null ? "用户不存在" : "没有这个礼物");
        }
        if (u == me) {
            return fail("不能给自己送礼物");
        }
        int price = (int) (double) (Double) gift.get("price");
        if (me.score < price) {
            return fail("金币不足");
        }
        me.score -= price;
        given.add(new Act(me.uid, u.uid, System.currentTimeMillis(), (Long) gift.get("giftId")));
        return ok(String.valueOf(me.score));
    }

    private Map<String, Object> addPhoto(long uid, String url) {
        Map<String, Object> photo = obj("photoId", nextPhotoId++, "imgUrl", url, "uid", uid);
        photos.add(photo);
        return photo;
    }

    /** A user's photos, newest first, as {photoId, imgUrl}. */
    private List<Map<String, Object>> photosOf(long uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = photos.size() - 1; i >= 0; i--) {
            if ((Long) photos.get(i).get("uid") == uid) {
                list.add(obj("photoId", photos.get(i).get("photoId"), "imgUrl", photos.get(i).get("imgUrl")));
            }
        }
        return list;
    }

    private Object photos(Req r, boolean own) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        long uid = own ? me.uid : Long.parseLong(r.p("uid"));
        if (user(uid) == null) {
            return fail("用户不存在");
        }
        return ok(page(photosOf(uid), own ? num(r, "size", 15) : 15, num(r, "pageId", 1)));
    }

    private Object deletePhoto(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        long photoId = Long.parseLong(r.p("photoId"));
        Map<String, Object> photo = photos.stream().filter(p -> (Long) p.get("photoId") == photoId).findFirst().orElse(null);
        if (photo == null) {
            return fail("照片不存在");
        }
        if ((Long) photo.get("uid") != me.uid) {
            return fail("不能删除别人的照片");
        }
        photos.remove(photo);
        return ok();
    }

    private Object uploadPhotos(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        if (r.files.isEmpty()) {
            return fail("请选择图片");
        }
        List<Object> added = new ArrayList<>();
        for (Raw file : r.files) {
            Map<String, Object> photo = addPhoto(me.uid, storeImage("app.photoshare.example", file));
            added.add(obj("photoId", photo.get("photoId"), "imgUrl", photo.get("imgUrl")));
        }
        return ok(obj("list", added, "nextPage", false));
    }

    // ---- billing: packs, notices, signing, orders

    private Object rechargePack(Req r) {
        if (caller(r) == null) {
            return expired();
        }
        Map<String, Object> pack = packs.get(Integer.parseInt(r.p("rechargeId")));
        return pack == null ? fail("没有这个套餐") : ok(pack);
    }

    /** Signs the posted paydata and records its order, unpaid, for the buyer and pack it names. */
    private Object sign(Req r) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : r.p("paydata").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String orderNo = fields.getOrDefault("mhtOrderNo", "");
        String error = orderNo.isEmpty() ? "缺少订单号"
                : !fields.getOrDefault("consumerId", "").matches("\\d{1,12}") || user(Long.parseLong(fields.get("consumerId"))) == null ? "用户不存在"
                : !fields.getOrDefault("mhtReserved", "").matches("\\d{1,9}") || !packs.containsKey(Integer.parseInt(fields.get("mhtReserved"))) ? "没有这个套餐"
                : orders.containsKey(orderNo) ? "订单号重复" : null;
        boolean json = r.host.equals("app.shop-host.example");
        if (error != null) {
            return json ? fail(error) : new Raw(400, "text/plain; charset=UTF-8", error);
        }
        Order order = new Order();
        order.uid = Long.parseLong(fields.get("consumerId"));
        order.rechargeId = Integer.parseInt(fields.get("mhtReserved"));
        order.amount = fields.getOrDefault("mhtOrderAmt", "");
        orders.put(orderNo, order);
        lastOrderId = orderNo;
        String signature;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((r.p("paydata") + "&" + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
            signature = "mhtSignType=MD5&mhtSignature=" + String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json ? ok(signature) : new Raw(200, "text/plain; charset=UTF-8", signature);
    }

    private Object order(Req r) {
        User me = caller(r);
        if (me == null) {
            return expired();
        }
        Order order = orders.get(r.p("orderId"));
        if (order == null || order.uid != me.uid) {
            return fail("订单不存在");
        }
        return ok(obj("uid", order.uid, "rechargeId", order.rechargeId, "payStatus", order.payStatus));
    }

    private Object payPage(Req r) {
        if (caller(r) == null) {
            return page("购买服务", "<p>登录已失效，请重新登录</p>");
        }
        StringBuilder list = new StringBuilder("<h3>购买服务</h3><ul>");
        String[][] channels = {{"1", "支付宝"}, {"2", "微信"}, {"3", "银联"}};
        for (Map<String, Object> pack : packs.values()) {
            list.append("<li><p><b>").append(pack.get("name")).append("</b> ").append(pack.get("price")).append("元</p><p>")
                    .append(pack.get("description")).append("</p><p>");
            for (String[] channel : channels) {
                list.append("<button onclick=\"Android.startPay('").append(channel[0]).append("','").append(pack.get("rechargeId"))
                        .append("')\">").append(channel[1]).append("</button> ");
            }
            list.append("</p></li>");
        }
        return page("购买服务", list.append("</ul>").toString());
    }

    // ---- images: uploads kept as sent, seeded /img/*.png made on the fly

    private String storeImage(String host, Raw file) {
        String path = "/upload/" + nextImage++ + (file.type.contains("png") ? ".png" : ".jpg");
        images.put(path, file);
        return "http://" + host + path;
    }

    private Object image(String path) {
        Raw stored = images.get(path);
        if (stored != null) {
            return stored;
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new Raw(200, "image/png", png(0x808080 | (path.hashCode() & 0x7f7f7f)));
        }
        return new Raw(404, "application/json; charset=UTF-8", fail("没有这个地址"));
    }

    /** A 48x48 PNG of one colour. */
    private static byte[] png(int rgb) {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < 48; y++) {
            rows.write(0);
            for (int x = 0; x < 48; x++) {
                rows.write(rgb >> 16);
                rows.write(rgb >> 8);
                rows.write(rgb);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(rows.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(48).putInt(48).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        png.writeBytes(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- test hooks (through BackendServer)

    synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    synchronized String lastOrderId() {
        return lastOrderId;
    }

    synchronized String orderAmount(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.amount;
    }

    synchronized boolean markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.payStatus == 1) {
            return false;
        }
        order.payStatus = 1;
        User u = user(order.uid);
        Map<String, Object> pack = packs.get(order.rechargeId);
        u.score += (Integer) pack.get("sendQuality");
        u.vip |= vipPacks.get(order.rechargeId);
        notices.add(0, "用户" + u.nick + "购买了" + pack.get("name"));
        return true;
    }

    synchronized String openSession(long uid) {
        if (user(uid) == null) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    synchronized void setVersion(String version) {
        this.version = version;
    }
}
