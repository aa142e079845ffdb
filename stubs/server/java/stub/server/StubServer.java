// Stand-in for the app's backend server: the API of com/android/task/ApiService.kt answering the JSON of the beans
// in com/android/bean. Users, SMS codes (written to System.out instead of being sent), reports, shop-sign applications
// and their audits, messages, feedback, inspector locations and uploaded images live in memory; news, guides, help,
// the agreement, map types, places, operation types and the inspector account come from stubs/server/seed.json.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import fi.iki.elonen.NanoHTTPD;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer extends NanoHTTPD {
    static final String OK = "000000", ER = "000001";
    static final String USER = "userPid,userName,headImg,mobile,userSex,userResident,dateOfBirth,userType,userSignature";
    static final String NEWS = "coverImg,createTime,content,minTitle,newsPid,title";
    static final String MAP_TYPE = "iconImg,iconImg1,homeIconImg,homeIconImg1,name,title,tagImg,tagImg1,type";
    static final String BROKE = "brokePid,broketype,userName,content,img,imgCount,address,state,createDate,"
            + "resultContent,resultImg,resultImgCount,resultCreateDate";
    static final String PLAQUE = "address,auditState,catateDate,contactMobile,contactName,empowerImg,errorMsg,jgxkzImg,"
            + "leagueImg,leftPlaqueSize,leftXgtImg,lnglat,materialQuality,plaqueName,plaqueNum,plaquePid,plaqueSize,"
            + "preliminaryAudiDate,preliminaryAuditPerson,reviewAuditDate,reviewAuditPerson,rightPlaqueSize,rightXgtImg,"
            + "sgclImg,sjJImg,sjYImg,typeName,wsxkImg,wtsImg,xgtImg,yyzzImg,zlhtImg,sbzcImg,remarks";
    static final String SCENES = "sjJImg,sjYImg,leftXgtImg,rightXgtImg";
    static final String SEED = System.getProperty("stub.server.seed", "stubs/server/seed.json");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final String root;
    private final File dir = Files.createTempDirectory("stub-server").toFile();
    private final String agreement;
    private final List<Rec> mapTypes, places, operationTypes, news, guides, help;
    private final Map<String, Rec> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>();
    private final List<Rec> reports = new ArrayList<>(), plaques = new ArrayList<>(), messages = new ArrayList<>(),
            feedback = new ArrayList<>();
    private int seq = 1000;

    /** A server on 127.0.0.1:port (0 picks a free port) with the seed data of the given file; call start() to serve. */
    public StubServer(int port, File seed) throws IOException {
        this(seed, port != 0 ? port : freePort());
    }

    private StubServer(File seedFile, int port) throws IOException {
        super("127.0.0.1", port);
        root = "http://127.0.0.1:" + port + "/";
        dir.deleteOnExit();
        JsonObject seed;
        try (Reader r = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, JsonObject.class);
        }
        agreement = seed.get("agreement").getAsString();
        mapTypes = list(seed, "mapTypes");
        places = list(seed, "places");
        operationTypes = list(seed, "operationTypes");
        news = list(seed, "news");
        guides = list(seed, "guides");
        help = list(seed, "help");
        String[] icons = {"iconImg", "iconImg1", "homeIconImg", "homeIconImg1", "tagImg", "tagImg1"};
        int[] sizes = {48, 72, 64, 96, 32, 48};
        for (Rec t : mapTypes) {
            for (int i = 0; i < icons.length; i++) {
                t.put(icons[i], save(png(sizes[i], sizes[i], t.s("color")), "type" + t.s("type") + icons[i] + ".png"));
            }
        }
        for (List<Rec> l : Arrays.asList(news, guides)) {
            for (Rec n : l) n.put("coverImg", save(png(320, 180, n.s("color")), "cover" + n.s("newsPid") + ".png"));
        }
        news.sort((a, b) -> b.s("createTime").compareTo(a.s("createTime")));
        JsonObject in = seed.getAsJsonObject("inspector");
        addUser(in.get("mobile").getAsString(), in.get("password").getAsString(), "1")
                .put("userName", in.get("userName").getAsString());
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with stubs/server/seed.json (or -Dstub.server.seed). */
    public static StubServer launch(int port) throws IOException {
        StubServer s = new StubServer(port, new File(SEED));
        s.start(SOCKET_READ_TIMEOUT, true);
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
                new File(args.length > 1 ? args[1] : SEED));
        s.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("[stub server] API " + s.baseUrl() + "\n  -Dbeilin.endpoint=" + s.baseUrl()
                + "\n  -Dbeilin.share_url=" + s.shareUrl());
    }

    /** The API's base URL, http://127.0.0.1:port/service/ (the app's endpoint setting). */
    public String baseUrl() {
        return root + "service/";
    }

    /** The news page's address without the pid (the app's share URL setting). */
    public String shareUrl() {
        return root + "newsInfo/toSharInfo.do?pid=";
    }

    /** The SMS code last issued to this mobile (the one written to the log), or null. */
    public synchronized String smsCode(String mobile) {
        return sent.get(mobile);
    }

    @Override
    public Response serve(IHTTPSession s) {
        String uri = s.getUri();
        try {
            if (uri.startsWith("/service/img/")) return image(uri.substring(13));
            Rec p = new Rec();
            for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) p.put(e.getKey(), e.getValue().get(0));
            if (uri.equals("/newsInfo/toSharInfo.do")) return newsPage(p.s("pid"));
            Map<String, byte[]> f = new HashMap<>();
            if (s.getMethod() == Method.POST) multipart(s, p, f);
            Object r = uri.startsWith("/service/") ? api(uri.substring(9), p, f) : null;
            if (r == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + uri);
            return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", gson.toJson(r));
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    synchronized Object api(String path, Rec p, Map<String, byte[]> f) throws IOException {
        Rec me = users.get(p.s("userPid")), a, r;
        boolean inspector = me != null && "1".equals(me.s("userType"));
        List<Rec> l = new ArrayList<>();
        String err;
        switch (path) {
            case "user/userInfo/sendSMS": {
                String m = p.s("mobile"), code = String.format("%06d", random.nextInt(1000000));
                if (!m.matches("1\\d{10}")) return no("请输入正确的手机号码");
                if ("0".equals(p.s("type")) && byMobile(m) != null) return no("该手机号已注册");
                if ("1".equals(p.s("type")) && byMobile(m) == null) return no("该手机号未注册");
                codes.put(m, code);
                sent.put(m, code);
                System.out.println("[stub server] SMS code for " + m + ": " + code);
                return yes("验证码已发送");
            }
            case "user/userInfo/registerUser":
                if (byMobile(p.s("mobile")) != null) return no("该手机号已注册");
                if ((err = useCode(p)) != null) return no(err);
                addUser(p.s("mobile"), p.s("password"), p.s("userType").isEmpty() ? "0" : p.s("userType"));
                return yes("注册成功");
            case "user/userInfo/forgetPassword":
                if ((a = byMobile(p.s("mobile"))) == null) return no("该手机号未注册");
                if ((err = useCode(p)) != null) return no(err);
                a.put("password", p.s("password"));
                return yes("密码已重置，请重新登录");
            case "user/userInfo/login":
                if ((a = byMobile(p.s("mobile"))) == null) return no("该手机号未注册");
                if (!a.s("password").equals(p.s("password"))) return no("密码错误");
                return data("登录成功", "userInfo", a.pick(USER));
            case "user/userInfo/updatePassword":
                if (me == null) return no("用户不存在");
                if (!me.s("password").equals(p.s("password"))) return no("原密码错误");
                if (p.s("newPassword").length() < 6) return no("请输入6～12位新密码");
                me.put("password", p.s("newPassword"));
                return yes("修改成功");
            case "user/userInfo/updateUser":
                if (me == null) return no("用户不存在");
                for (String k : "userName,userResident,dateOfBirth,userSignature".split(",")) {
                    if (p.containsKey(k)) me.put(k, p.s(k));
                }
                if (p.containsKey("userSex")) me.put("userSex", "1".equals(p.s("userSex")) ? 1 : 0);
                if (f.containsKey("headImg")) me.put("headImg", save(f.get("headImg"), "head" + ++seq));
                return data("修改成功", "userInfo", me.pick(USER));
            case "user/userInfo/findMessageInfo":
                if (me == null) return no("用户不存在");
                for (Rec m : messages) if (m.s("toUserPid").equals(me.s("userPid"))) l.add(0, m);
                return data("成功", "messageList", l);
            case "user/userInfo/userFeedback":
                if (p.s("feedbackContent").isEmpty()) return no("请输入内容");
                if (p.s("mobile").isEmpty()) return no("请输入您的手机号码");
                feedback.add(p.pick("userPid,mobile,feedbackContent").with("createDate", now()));
                return yes("提交成功");
            case "user/userInfo/updateCGLnglat":
                if (!inspector) return no("只有执法人员可以上传位置");
                if (num(p.s("lat")) == null || num(p.s("lng")) == null) return no("位置信息有误");
                me.with("lat", num(p.s("lat")), "lng", num(p.s("lng")));
                return yes("上传成功");
            case "home/homeInfo/findCGLnglat":
                if (!inspector) return no("只有执法人员可以查看人员分布");
                if (num(p.s("lat")) == null || num(p.s("lng")) == null) return no("位置信息有误");
                for (Rec u : users.values()) if ("1".equals(u.s("userType")) && u.containsKey("lat")) l.add(u);
                l = byDistance(l, p, "headImg,lat,lng,userName,userPid,userSex");
                for (Rec u : l) u.put("userSex", u.s("userSex"));
                return data("成功", "lnglatList", l);
            case "home/homeInfo/findMapInfo":
            case "home/homeInfo/mapSearch": {
                if (num(p.s("lat")) == null || num(p.s("lng")) == null) return no("定位失败，请稍后再试");
                for (Rec pl : places) {
                    if ((p.s("type").isEmpty() || p.s("type").equals(pl.s("type")))
                            && (pl.s("localName") + pl.s("address") + pl.s("remarks") + mapType(pl.s("type")).s("name"))
                            .contains(p.s("searchName"))) l.add(pl);
                }
                if (l.isEmpty() && !p.s("searchName").isEmpty()) return no("未搜索到相关地点");
                l = byDistance(l, p, "localName,address,lat,lng,remarks,type");
                for (Rec o : l) {
                    Rec t = mapType(o.s("type"));
                    o.with("typeName", t.s("name"), "aTagImg", t.s("tagImg1"), "type", Integer.parseInt(o.s("type")));
                }
                return data("成功", "mapInfoList", l);
            }
            case "home/homeInfo/findMapTypeInfo":
                return data("成功", "typeList", picks(mapTypes, MAP_TYPE));
            case "home/homeInfo/findOperationType":
                return data("成功", "typeList", picks(operationTypes, "type,name"));
            case "home/homeInfo/findHomeInfo":
                for (Rec n : news.subList(0, Math.min(3, news.size()))) l.add(n.pick("coverImg,newsPid").with("type", 1));
                return yes("成功").with("data", new Rec().with("carouselList", l,
                        "typeList", picks(mapTypes.subList(0, Math.min(3, mapTypes.size())), MAP_TYPE),
                        "newsList", picks(news.subList(0, Math.min(5, news.size())), NEWS)));
            case "home/homeInfo/findNewsList":
                return data("成功", "newsList", picks(page(news, p), NEWS));
            case "home/homeInfo/findNewsInfo":
                if ((a = newsItem(p.s("newsPid"))) == null) return no("该新闻不存在");
                return data("成功", "newsInfo", a.pick(NEWS));
            case "home/homeInfo/findGuide":
                return data("成功", "guideList", picks(guides, NEWS));
            case "home/homeInfo/findHelp":
                return data("成功", "helpList", picks(help, "createDate,helpPid,content,title"));
            case "home/homeInfo/findAgreement":
                return yes("成功").with("content", agreement);
            case "user/userInfo/brokeTheNews": {
                if (me == null) return no("请先登录");
                if (p.s("content").isEmpty()) return no("请输入爆料内容");
                if (!f.containsKey("img1") || !f.containsKey("img2")) return no("请上传2张爆料图片");
                if (p.s("address").isEmpty()) return no("请定位当前位置");
                String pid = "B" + ++seq;
                save(f.get("img1"), pid + "_1");
                save(f.get("img2"), pid + "_2");
                reports.add(rec(BROKE).with("userPid", me.s("userPid"), "brokePid", pid, "userName", me.s("userName"),
                        "img", root + "service/img/" + pid + "_", "imgCount", "2", "state", "0", "createDate", now(),
                        "resultImgCount", "0").with(p.pick("broketype,content,address")));
                return yes("爆料成功");
            }
            case "user/userInfo/findBrokeTheNews":
                if (me == null) return no("请先登录");
                for (Rec b : reports) {
                    if (b.s("userPid").equals(me.s("userPid")) && b.s("state").equals(p.s("state"))) l.add(0, b);
                }
                return data("成功", "brokeNewsList", picks(page(l, p), BROKE));
            case "user/userInfo/delBrokeNews":
                if ((a = find(reports, "brokePid", p.s("brokeNewsPid"))) == null) return no("该爆料不存在");
                if (me == null || !a.s("userPid").equals(me.s("userPid"))) return no("只能删除自己的爆料");
                reports.remove(a);
                return yes("删除成功");
            case "home/homeInfo/plaqueExamineO":
                if (me == null) return no("请先登录");
                a = rec(PLAQUE + ",auditDate").with("plaquePid", "P" + ++seq, "userPid", me.s("userPid"));
                if ((err = stepOne(a, p, f)) != null) return no(err);
                plaques.add(a.with("plaqueNum", new SimpleDateFormat("yyyyMMdd").format(new Date()) + seq));
                return yes("提交成功").with("plaquePid", a.s("plaquePid"));
            case "home/homeInfo/plaqueExamineT":
            case "home/homeInfo/updPlaqueExamine": {
                if ((a = find(plaques, "plaquePid", p.s("plaquePid"))) == null || !a.s("userPid").equals(p.s("userPid"))) {
                    return no("申请不存在");
                }
                boolean update = path.endsWith("updPlaqueExamine");
                if (update == a.s("auditState").isEmpty()) return no(update ? "请先完成申请" : "该申请已提交");
                if ("2".equals(a.s("auditState"))) return no("已通过审核的申请不能修改");
                Rec b = new Rec().with(a);
                if ((err = update && !"1".equals(p.s("zy")) ? stepOne(b, p, f) : stepTwo(b, p, f)) != null) return no(err);
                a.with(b).with("auditState", "0", "auditDate", now(), "catateDate", update ? a.s("catateDate") : now());
                return yes("提交成功");
            }
            case "home/homeInfo/findWWCPlaqueInfo":
                if (me == null) return no("请先登录");
                r = yes("").with("plaquePid", "");
                for (Rec x : plaques) {
                    if (x.s("userPid").equals(me.s("userPid")) && x.s("auditState").isEmpty()) r.put("plaquePid", x.s("plaquePid"));
                }
                return r;
            case "user/userInfo/findPlaqueList":
                if (me == null) return no("请先登录");
                for (Rec x : plaques) {
                    if (x.s("userPid").equals(me.s("userPid")) && !x.s("auditState").isEmpty()) l.add(0, listItem(x));
                }
                return data("成功", "plaqueList", page(l, p));
            case "user/userInfo/findCGPlaqueList":
                if (!inspector) return no("只有执法人员可以审核");
                for (Rec x : plaques) {
                    if (!x.s("auditState").isEmpty() && x.s("auditState").equals(p.s("type"))) l.add(listItem(x));
                }
                return data("成功", "plaqueList", page(l, p));
            case "home/homeInfo/findPlaqueInfo":
                if ((a = find(plaques, "plaquePid", p.s("plaquePid"))) == null) return no("申请不存在");
                if (!inspector && !a.s("userPid").equals(p.s("userPid"))) return no("无权查看该申请");
                return data("成功", "plaqueExamineInfo", a.pick(PLAQUE));
            case "user/userInfo/auditPlaqueInfo": {
                if (!inspector) return no("只有执法人员可以审核");
                if ((a = find(plaques, "plaquePid", p.s("plaquePid"))) == null || !a.s("auditState").matches("[01]")) {
                    return no("该申请不在待审核状态");
                }
                if (!p.s("state").matches("[01]")) return no("审核结果有误");
                boolean first = "0".equals(a.s("auditState")), pass = "0".equals(p.s("state"));
                if (!pass && p.s("errorMsg").isEmpty()) return no("请输入拒绝原因");
                a.with(first ? "preliminaryAuditPerson" : "reviewAuditPerson", me.s("userName"),
                        first ? "preliminaryAudiDate" : "reviewAuditDate", now(), "auditDate", now(),
                        "auditState", pass ? (first ? "1" : "2") : (first ? "3" : "4"),
                        "errorMsg", pass ? a.s("errorMsg") : p.s("errorMsg"));
                messages.add(new Rec().with("content", "您的牌匾申请“" + a.s("plaqueName") + "”" + (first ? "初审" : "复审")
                        + (pass ? "已通过" : "未通过，原因：" + p.s("errorMsg")), "pid", "M" + ++seq, "plaquePid", a.s("plaquePid"),
                        "sendDate", now(), "toUserPid", a.s("userPid"), "type", p.s("state")));
                return yes(pass ? "审核通过" : "已拒绝");
            }
            default:
                return null;
        }
    }

    /** Step one of a shop-sign application (fields, type, licence photos) into a; returns the refusal or null. */
    private String stepOne(Rec a, Rec p, Map<String, byte[]> f) throws IOException {
        copy(a, p, "plaqueName,address,lnglat,contactName,contactMobile");
        if (!p.s("type").isEmpty()) {
            Rec t = find(operationTypes, "name", p.s("type"));
            if (t == null && (t = find(operationTypes, "type", p.s("type"))) == null) return "经营类型有误";
            a.put("typeName", t.s("name"));
        }
        upload(a, f, "yyzzImg,wsxkImg,wtsImg,zlhtImg,sbzcImg");
        if (blank(a, "plaqueName,typeName,address,contactName,contactMobile") || !a.s("lnglat").contains(",")) {
            return "请填写完整的申请信息";
        }
        if (blank(a, "yyzzImg,wtsImg,zlhtImg") || a.s("typeName").contains("餐饮类") && blank(a, "wsxkImg")) {
            return "请上传完整的证件照片";
        }
        return null;
    }

    /** Step two (sizes, material, sign photos, at least two scene photos) into a; returns the refusal or null. */
    private String stepTwo(Rec a, Rec p, Map<String, byte[]> f) throws IOException {
        copy(a, p, "plaqueSize,materialQuality,leftPlaqueSize,rightPlaqueSize,remarks");
        upload(a, f, "sgclImg,xgtImg,leagueImg,empowerImg," + SCENES);
        if (blank(a, "plaqueSize,materialQuality")) return "请填写牌匾尺寸和材质";
        if (blank(a, "sgclImg,xgtImg")) return "请上传施工承诺书和效果图";
        int n = 0;
        for (String k : SCENES.split(",")) if (!a.s(k).isEmpty()) n++;
        return n < 2 ? "请上传不少于两张的门头牌匾实景图" : null;
    }

    private Rec listItem(Rec x) {
        Rec u = users.get(x.s("userPid"));
        return x.pick("auditDate,address,auditState,errorMsg,plaqueName,plaqueNum,plaquePid,userPid,lnglat")
                .with("headImg", u.s("headImg"), "userName", u.s("userName"));
    }

    private Rec addUser(String mobile, String password, String type) {
        Rec u = rec(USER).with("userPid", "U" + ++seq, "userName", mobile, "mobile", mobile, "userSex", 0,
                "userType", type, "password", password);
        users.put(u.s("userPid"), u);
        return u;
    }

    private Rec byMobile(String mobile) {
        return find(new ArrayList<>(users.values()), "mobile", mobile);
    }

    /** Checks the SMS code issued to the mobile and the new password; a code serves once. */
    private String useCode(Rec p) {
        if (!p.s("smsCode").equals(codes.get(p.s("mobile")))) return "验证码错误";
        if (p.s("password").length() < 6) return "请输入6～12位密码";
        codes.remove(p.s("mobile"));
        return null;
    }

    private Rec mapType(String type) {
        Rec t = find(mapTypes, "type", type);
        return t != null ? t : new Rec();
    }

    private Rec newsItem(String pid) {
        Rec n = find(news, "newsPid", pid);
        return n != null ? n : find(guides, "newsPid", pid);
    }

    /** Copies of the records nearest first, with the given keys and their distance from the request's lat/lng. */
    private static List<Rec> byDistance(List<Rec> l, Rec p, String keys) {
        double lat = num(p.s("lat")), lng = num(p.s("lng"));
        List<Rec> out = new ArrayList<>();
        for (Rec r : l) {
            double m = meters(lat, lng, ((Number) r.get("lat")).doubleValue(), ((Number) r.get("lng")).doubleValue());
            out.add(r.pick(keys).with("meters", m,
                    "distance", m < 1000 ? Math.round(m) + "m" : String.format(Locale.ROOT, "%.1fkm", m / 1000)));
        }
        out.sort(Comparator.comparingDouble(o -> (Double) o.get("meters")));
        for (Rec o : out) o.remove("meters");
        return out;
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double rad = Math.PI / 180, a = Math.sin((lat2 - lat1) * rad / 2), b = Math.sin((lng2 - lng1) * rad / 2);
        return 2 * 6371004 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * b * b));
    }

    private Response image(String name) throws IOException {
        File file = new File(dir, name);
        if (!file.isFile() && name.endsWith("_SL")) file = new File(dir, name.substring(0, name.length() - 3));
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No image: " + name);
        }
        byte[] b = Files.readAllBytes(file.toPath());
        String mime = b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(b), b.length);
    }

    private Response newsPage(String pid) {
        Rec n = newsItem(pid);
        String body = n == null ? "<p>该新闻不存在</p>"
                : "<h3>" + n.s("title") + "</h3><p>" + n.s("createTime") + "</p>" + n.s("content");
        return newFixedLengthResponse(n == null ? Response.Status.NOT_FOUND : Response.Status.OK, "text/html; charset=UTF-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                        + "<title>" + (n == null ? "" : n.s("title")) + "</title></head><body>" + body + "</body></html>");
    }

    /** Reads a multipart/form-data body: every part's bytes into f, and its UTF-8 text into p. */
    private static void multipart(IHTTPSession s, Rec p, Map<String, byte[]> f) throws IOException {
        String type = s.getHeaders().get("content-type");
        byte[] body = new byte[Integer.parseInt(s.getHeaders().getOrDefault("content-length", "0"))];
        new DataInputStream(s.getInputStream()).readFully(body);
        if (type == null || !type.contains("boundary=")) return;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (h < 0 || !m.find() || m.start() > h) continue;
            byte[] b = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(StandardCharsets.ISO_8859_1);
            f.put(m.group(1), b);
            p.put(m.group(1), new String(b, StandardCharsets.UTF_8));
        }
    }

    /** Saves the uploaded images among keys under new names and keeps their URLs in a. */
    private void upload(Rec a, Map<String, byte[]> f, String keys) throws IOException {
        for (String k : keys.split(",")) {
            if (f.containsKey(k) && f.get(k).length > 0) a.put(k, save(f.get(k), a.s("plaquePid") + k + ++seq));
        }
    }

    private String save(byte[] b, String name) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), b);
        file.deleteOnExit();
        return root + "service/img/" + name;
    }

    /** A plain solid PNG of w x h in the colour RRGGBB (grey when none). */
    static byte[] png(int w, int h, String color) throws IOException {
        int rgb = Integer.parseInt(color.isEmpty() ? "999999" : color, 16);
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) z.write(row);
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    private List<Rec> list(JsonObject seed, String key) {
        return gson.fromJson(seed.get(key), new TypeToken<List<Rec>>() { }.getType());
    }

    private static List<Rec> page(List<Rec> l, Rec p) {
        int size = Math.max(1, (int) num(p.s("pageSize"), 10)), from = (Math.max(1, (int) num(p.s("page"), 1)) - 1) * size;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    private static List<Rec> picks(List<Rec> l, String keys) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : l) out.add(r.pick(keys));
        return out;
    }

    private static Rec find(List<Rec> l, String key, String value) {
        for (Rec r : l) if (r.s(key).equals(value)) return r;
        return null;
    }

    private static void copy(Rec a, Rec p, String keys) {
        for (String k : keys.split(",")) if (!p.s(k).isEmpty()) a.put(k, p.s(k));
    }

    private static boolean blank(Rec a, String keys) {
        for (String k : keys.split(",")) if (a.s(k).isEmpty()) return true;
        return false;
    }

    private static Double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double num(String s, double otherwise) {
        Double d = num(s);
        return d != null ? d : otherwise;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Rec rec(String keys) {
        return new Rec().pick(keys);
    }

    private static Rec yes(String msg) {
        return new Rec().with("resultCode", OK, "resultMsg", msg);
    }

    private static Rec no(String msg) {
        return yes(msg).with("resultCode", ER);
    }

    private static Rec data(String msg, String key, Object value) {
        return yes(msg).with("data", new Rec().with(key, value));
    }

    /** One record of the state or of a reply (JSON object); s() reads a value as text, "" when absent. */
    static final class Rec extends LinkedHashMap<String, Object> {
        String s(String key) {
            Object v = get(key);
            return v == null ? "" : v.toString();
        }

        Rec with(Map<String, Object> m) {
            putAll(m);
            return this;
        }

        Rec with(Object... keysAndValues) {
            for (int i = 0; i < keysAndValues.length; i += 2) put((String) keysAndValues[i], keysAndValues[i + 1]);
            return this;
        }

        Rec pick(String keys) {
            Rec r = new Rec();
            for (String k : keys.split(",")) r.put(k, containsKey(k) ? get(k) : "");
            return r;
        }
    }
}
