/*
 * Stand-in for the app's server, which can't be had here: a small working replacement on the JDK's
 * HTTP server, with in-memory state seeded at start (alliances, companies, two members, versions).
 * Every call of the app is answered from that state and from what the app sends; nothing is canned.
 * Its "SMS" texts are printed as one line each and the last code per number is kept for tests.
 * Tests and the start run it in-process on 127.0.0.1 and point the app at it through the server
 * setting (the system property callbelldrive.server, read by Const).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiStandIn {

    /** The app's own alliance code (its R.string.app_code) and one other. */
    public static final String APP_CODE = "callbell";
    public static final String OTHER_CODE = "dasan";
    /** The seeded members: one in the app's alliance, one in the other alliance's company. */
    public static final String MEMBER_MOBILE = "01011112222";
    public static final String OUTSIDER_MOBILE = "01099998888";

    private static final List<String> BANKS = Arrays.asList("004", "039", "034", "003", "011", "031", "032",
            "007", "088", "027", "020", "071", "081", "023");
    private static final long DAY = 24L * 60 * 60 * 1000;

    public static class Alliance {
        public String name, defaultCompany, recommendMsg;
        public boolean hideSkip;
    }

    static class Company {
        String id, alliance, depName, depPr, otherName, depLogo, phone;
        String[] tel;
        int earnCashT, earnCardT, rcmmCashT, rcmmCardT;
        float earnCashV, earnCardV, rcmmCashV, rcmmCardV;
        int mileJoin, mileFirst, mileRcmm, minWithdraw;
        boolean taxWithdraw;
    }

    static class Member {
        String userId, mobile, uuid;
        Company company;
        Member recommender;
        boolean assigned;
        int mileage;
        final List<Map<String, Object>> trans = new ArrayList<>();
        final List<Long> dials = new ArrayList<>();
        Map<String, String> heldWithdraw;
    }

    /** Required and optional app versions; a test may change them. */
    public volatile String verMan = "3.0.0";
    public volatile String verOpt = "3.4.0";
    /** Alliances by app_code; a test may change a flag. */
    public final Map<String, Alliance> alliances = new ConcurrentHashMap<>();

    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final List<Member> members = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final File dir;
    private HttpServer server;
    private int nextUserId = 1001;

    public ApiStandIn(File dir) {
        this.dir = dir;
        alliance(APP_CODE, "콜벨", "C200", false);
        alliance(OTHER_CODE, "다산", "C900", false);
        company("C100", APP_CODE, "한빛대리", "안전하고 빠른 대리운전", "세차", "logo_a.png", "0212345678",
                new float[] {1, 3.5f, 0, 1500, 1, 1, 0, 500}, new int[] {10000, 3000, 5000, 0}, true);
        company("C200", APP_CODE, "콜벨대리", "언제 어디서나 콜벨", "탁송", "", "0313334444",
                new float[] {0, 1000, 1, 2, 0, 300, 1, 0.5f}, new int[] {0, 2000, 3000, 3}, false);
        company("C900", OTHER_CODE, "다산대리", "다산의 대리운전", "주차", "", "0515556666",
                new float[] {1, 2, 1, 2, 1, 1, 1, 1}, new int[] {3000, 1000, 1000, 1}, false);
        member(MEMBER_MOBILE, "C100");
        member(OUTSIDER_MOBILE, "C900");
    }

    private void alliance(String code, String name, String defaultCompany, boolean hideSkip) {
        Alliance a = new Alliance();
        a.name = name;
        a.defaultCompany = defaultCompany;
        a.hideSkip = hideSkip;
        a.recommendMsg = name + " 대리 앱을 설치하고 추천인에 [PHONE]입력하면 가입 축하 적립금을 드립니다.";
        alliances.put(code, a);
    }

    /** rates: T and V of earn cash, earn card, recommend cash, recommend card; miles: join, first, recommend, min withdraw. */
    private void company(String id, String alliance, String name, String pr, String other, String logo, String phone,
                         float[] rates, int[] miles, boolean tax) {
        Company c = new Company();
        c.id = id;
        c.alliance = alliance;
        c.depName = name;
        c.depPr = pr;
        c.otherName = other;
        c.depLogo = logo;
        c.phone = phone;
        c.tel = new String[5];
        for (int i = 0; i < 5; i++) c.tel[i] = phone.substring(0, 3) + "700" + id.substring(1) + i;
        c.earnCashT = (int) rates[0]; c.earnCashV = rates[1];
        c.earnCardT = (int) rates[2]; c.earnCardV = rates[3];
        c.rcmmCashT = (int) rates[4]; c.rcmmCashV = rates[5];
        c.rcmmCardT = (int) rates[6]; c.rcmmCardV = rates[7];
        c.mileJoin = miles[0]; c.mileFirst = miles[1]; c.mileRcmm = miles[2]; c.minWithdraw = miles[3];
        c.taxWithdraw = tax;
        companies.put(id, c);
    }

    private Member member(String mobile, String companyId) {
        Member m = new Member();
        m.userId = "U" + nextUserId++;
        m.mobile = mobile;
        m.uuid = UUID.randomUUID().toString();
        m.company = companies.get(companyId);
        m.assigned = m.company != null;
        members.add(m);
        return m;
    }

    // ------------------------------------------------------------------------------------------
    // Start, stop and the SMS texts
    // ------------------------------------------------------------------------------------------
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code texted to that mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private String text(String mobile) {
        String code = String.format("%05d", random.nextInt(100000));
        smsCodes.put(mobile, code);
        System.out.println("[SMS " + mobile + "] 인증번호 [" + code + "]를 입력하세요.");
        return code;
    }

    // ------------------------------------------------------------------------------------------
    // Requests
    // ------------------------------------------------------------------------------------------
    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/logo/")) {
            File file = new File(dir, new File(path.substring(6)).getName());
            byte[] data = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            send(ex, data == null ? 404 : 200, "image/png", data == null ? new byte[0] : data);
            return;
        }
        Map<String, String> in = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8),
                new TypeToken<Map<String, String>>() {}.getType());
        if (in == null) in = new HashMap<>();
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            if (!answer(path, in, out)) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
        }
        catch (Refusal r) {
            out.clear();
            out.put("ErrMsg", r.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    private boolean answer(String path, Map<String, String> in, Map<String, Object> out) {
        switch (path) {
            case "/etc/getVersion": {
                String os = in.getOrDefault("os_type", "");
                if (!os.startsWith("android_drive_") || !alliances.containsKey(os.substring(14)))
                    throw new Refusal("지원하지 않는 앱입니다.");
                out.put("VerMan", verMan);
                out.put("VerOpt", verOpt);
                return true;
            }
            case "/etc/mobileAuth":
                mobileAuth(in, out);
                return true;
            case "/staff/loginBtnApp": {
                Member m = byUuid(in.get("uuid"));
                Alliance a = alliance(in.get("app_code"));
                out.put("UserId", m.userId);
                out.put("AloneId", m.company == null ? "" : m.company.id);
                out.put("OutOfApp", m.company != null && !m.company.alliance.equals(in.get("app_code")));
                out.put("HideSkip", a.hideSkip);
                return true;
            }
            case "/staff/getUserBtnInfo":
                userInfo(common(in), out);
                return true;
            case "/staff/assignRecomm":
                assignRecomm(common(in), in, out);
                return true;
            case "/staff/getRcmmList": {
                Member m = common(in);
                List<Map<String, Object>> items = new ArrayList<>();
                long now = System.currentTimeMillis();
                for (Member r : members) {
                    if (r.recommender != m) continue;
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("Mobile", r.mobile);
                    item.put("TotalCall", r.dials.size());
                    item.put("RecentCall", r.dials.stream().filter(t -> now - t <= 30 * DAY).count());
                    items.add(item);
                }
                out.put("Items", items);
                return true;
            }
            case "/call/appDialButton": {
                Member m = common(in);
                String ctype = in.getOrDefault("ctype", "");
                if (m.company == null) throw new Refusal("소속 대리회사가 없습니다.");
                if (!ctype.matches("[0-4]")) throw new Refusal("알 수 없는 호출 종류입니다.");
                m.dials.add(System.currentTimeMillis());
                out.put("Tel", m.company.tel[Integer.parseInt(ctype)]);
                return true;
            }
            case "/trans/getTransList": {
                Member m = common(in);
                String from = in.getOrDefault("date_s", ""), to = in.getOrDefault("date_e", "");
                List<Map<String, Object>> items = new ArrayList<>();
                for (Map<String, Object> t : m.trans) {
                    String day = (String) t.get("DayTrans");
                    if (day.compareTo(from) >= 0 && day.compareTo(to) < 0) items.add(0, t);
                }
                out.put("Mileage", m.mileage);
                out.put("Items", items);
                return true;
            }
            case "/trans/withdrawFund":
                withdraw(common(in), in);
                return true;
            case "/etc/getRecommMsg":
                common(in);
                out.put("RcmmMsg", alliance(in.get("app_code")).recommendMsg);
                return true;
            case "/staff/unregBtnApp":
                members.remove(common(in));
                return true;
            default:
                return false;
        }
    }

    private void mobileAuth(Map<String, String> in, Map<String, Object> out) {
        String mobile = in.getOrDefault("mobile", "");
        if (!mobile.matches("[0-9]{10,11}")) throw new Refusal("휴대폰 번호가 올바르지 않습니다.");
        String auth = in.getOrDefault("auth_no", "");
        if (auth.isEmpty()) {
            text(mobile);
            return;
        }
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(auth)) throw new Refusal("인증번호가 일치하지 않습니다.");
        smsCodes.remove(mobile);
        Member m = byMobile(mobile);
        if (m == null) m = member(mobile, null);
        m.uuid = UUID.randomUUID().toString();
        out.put("Uuid", m.uuid);
    }

    private void userInfo(Member m, Map<String, Object> out) {
        Company c = m.company;
        if (c != null) {
            out.put("DepName", c.depName);
            out.put("OtherName", c.otherName);
            out.put("DepLogo", c.depLogo);
            out.put("DepPr", c.depPr);
            out.put("EarnCashT", c.earnCashT);
            out.put("EarnCashV", c.earnCashV);
            out.put("EarnCardT", c.earnCardT);
            out.put("EarnCardV", c.earnCardV);
            out.put("RcmmCashT", c.rcmmCashT);
            out.put("RcmmCashV", c.rcmmCashV);
            out.put("RcmmCardT", c.rcmmCardT);
            out.put("RcmmCardV", c.rcmmCardV);
            out.put("MileFirst", c.mileFirst);
            out.put("MileJoin", c.mileJoin);
            out.put("MileRcmm", c.mileRcmm);
            out.put("MinWithdraw", c.minWithdraw);
            out.put("TaxWithdraw", c.taxWithdraw);
        }
        out.put("Mileage", m.mileage);
        out.put("CntRcmm", members.stream().filter(r -> r.recommender == m).count());
    }

    private void assignRecomm(Member m, Map<String, String> in, Map<String, Object> out) {
        Alliance a = alliance(in.get("app_code"));
        String phone = in.getOrDefault("phone", "");
        Company company = null;
        Member recommender = null;
        if (phone.equals("global")) {
            company = companies.get(a.defaultCompany);
        }
        else {
            String digits = digits(phone);
            if (digits.equals(m.mobile)) throw new Refusal("본인 번호는 추천인으로 등록할 수 없습니다.");
            recommender = byMobile(digits);
            if (recommender != null && recommender.company != null) company = recommender.company;
            for (Company c : companies.values())
                if (company == null && digits.equals(digits(c.phone))) company = c;
            if (company == null) throw new Refusal("등록되지 않은 번호입니다.");
            if (recommender != null && recommender.company == null) recommender = null;
        }
        out.put("Change", m.company != company);
        m.company = company;
        if (recommender != null) m.recommender = recommender;
        if (!m.assigned) {
            m.assigned = true;
            credit(m, company.mileJoin, "가입축하", "가입 축하 적립금", m.mobile);
            if (recommender != null)
                credit(recommender, company.mileRcmm, "추천", "추천 회원 가입 적립금", m.mobile);
        }
    }

    private void withdraw(Member m, Map<String, String> in) {
        Map<String, String> req = new HashMap<>();
        for (String key : new String[] {"amount", "bank_cd", "acct_no"}) req.put(key, in.getOrDefault(key, ""));
        if (in.containsKey("auth_no")) {
            String code = smsCodes.get(m.mobile);
            if (m.heldWithdraw == null || !m.heldWithdraw.equals(req)) throw new Refusal("출금 요청 내역이 없습니다.");
            if (code == null || !code.equals(in.get("auth_no"))) throw new Refusal("인증번호가 일치하지 않습니다.");
            int amount = Integer.parseInt(req.get("amount"));
            if (amount > m.mileage) throw new Refusal("적립금이 부족합니다.");
            m.heldWithdraw = null;
            smsCodes.remove(m.mobile);
            m.mileage -= amount;
            Map<String, Object> t = trans(m, "출금", req.get("bank_cd") + " " + req.get("acct_no"), m.mobile);
            t.put("AmntOut", amount);
            return;
        }
        String amountText = req.get("amount");
        int amount = amountText.matches("[0-9]{1,9}") ? Integer.parseInt(amountText) : 0;
        int min = m.company == null ? 1 : Math.max(1, m.company.minWithdraw);
        if (amount <= 0 || amount % 10000 != 0) throw new Refusal("출금 금액은 만원 단위로 입력하세요.");
        if (amount < min * 10000) throw new Refusal("최소 출금 금액은 " + min + " 만원입니다.");
        if (amount > m.mileage) throw new Refusal("적립금이 부족합니다.");
        if (!BANKS.contains(req.get("bank_cd"))) throw new Refusal("은행을 선택하세요.");
        if (!req.get("acct_no").matches("[0-9]+")) throw new Refusal("계좌번호가 올바르지 않습니다.");
        m.heldWithdraw = req;
        text(m.mobile);
    }

    private void credit(Member m, int amount, String subject, String memo, String memName) {
        if (amount <= 0) return;
        m.mileage += amount;
        trans(m, subject, memo, memName).put("AmntIn", amount);
    }

    /** Adds a transaction of now; the caller sets its AmntIn or AmntOut after the balance changed. */
    private Map<String, Object> trans(Member m, String subject, String memo, String memName) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("DayTrans", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        t.put("Subject", subject);
        t.put("Memo", memo);
        t.put("MemName", memName);
        t.put("State", "완료");
        t.put("AmntIn", 0);
        t.put("AmntOut", 0);
        t.put("Mileage", m.mileage);
        m.trans.add(t);
        return t;
    }

    // ------------------------------------------------------------------------------------------
    // Look-ups
    // ------------------------------------------------------------------------------------------
    private Member common(Map<String, String> in) {
        Member m = byUuid(in.get("uuid"));
        if (!m.userId.equals(in.get("user_id"))) throw new Refusal("로그인 정보가 올바르지 않습니다.");
        return m;
    }

    private Member byUuid(String uuid) {
        for (Member m : members) if (m.uuid.equals(uuid)) return m;
        throw new Refusal("로그인 정보가 올바르지 않습니다.");
    }

    private Member byMobile(String mobile) {
        for (Member m : members) if (m.mobile.equals(mobile)) return m;
        return null;
    }

    private Alliance alliance(String appCode) {
        Alliance a = alliances.get(appCode);
        if (a == null) throw new Refusal("지원하지 않는 앱입니다.");
        return a;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }
}
