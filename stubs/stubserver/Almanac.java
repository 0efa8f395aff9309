package stubserver;

import com.bralevex.calendardc.vietnam.CalConverterVN;
import com.bralevex.calendardc.vietnam.CalUtil;
import com.bralevex.calendardc.vietnam.LunarDate;
import com.bralevex.calendardc.vietnam.MonthModel;
import com.bralevex.calendardc.vietnam.astro.Location;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static stubserver.StubServer.html;
import static stubserver.StubServer.json;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.props;
import static stubserver.StubServer.table;

/**
 * The stub server's almanac services (calendar-api, app-host, zodiac-service and calendar-service
 * hosts): horoscope readings by gender and lunar birth year, the zodiac sign of a birth date,
 * prayer texts, dream meanings, the almanac of a day, the good days of a month and the events in
 * history of a day. Lunar dates and can-chi come from the app's own converter (vietnam package);
 * texts from almanac.properties, zodiac.txt, vankhan.txt, dreams.txt and history.txt. JSON replies
 * carry "code" "200", or "400" for a request they cannot answer.
 */
class Almanac {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DAY_MONTH = DateTimeFormatter.ofPattern("dd/MM");

    static void routes(Map<String, StubServer.Route> routes) {
        routes.put("/api/tuvi/getInfoByYear", Almanac::yearReading);
        routes.put("/api/tuvi/getInfo", Almanac::lifeReading);
        routes.put("/api/tuvi/getInfoByDate", Almanac::dayInfo);
        routes.put("/api/tuvi/getGoodDayInMonth", Almanac::goodDays);
        routes.put("/api/zodiac/getInfo", Almanac::zodiac);
        routes.put("/api/vankhan/getCategory", Almanac::prayerCategories);
        routes.put("/api/vankhan/getVanKhanList", Almanac::prayers);
        routes.put("/api/vankhan/getVanKhan", Almanac::prayer);
        routes.put("/api/dream/getList", Almanac::dreams);
        routes.put("/api/dream/getInfo", Almanac::dream);
        routes.put("/business/calendar/event_his.php", Almanac::history);
    }

    private static StubServer.Reply fail() {
        return json(obj("code", "400"));
    }

    private static StubServer.Reply ok(String key, Object value, Object... more) {
        Map<String, Object> reply = obj(more);
        reply.put("code", "200");
        reply.put(key, value);
        return json(reply);
    }

    private static LocalDate parse(String text, DateTimeFormatter format) {
        try {
            return LocalDate.parse(text, format);
        } catch (Exception e) {
            return null;
        }
    }

    private static LunarDate lunar(LocalDate date) {
        return new CalConverterVN().computeLunarDate(date.getDayOfMonth(), date.getMonthValue(), date.getYear());
    }

    /* The reading of one person: gender 0 man, 1 woman; birth year as the lunar year. */
    private static class Person {
        final Properties p;
        final int gender;
        final int year;
        final String napAm;
        final int element;

        Person(Properties p, int gender, int year) {
            this.p = p;
            this.gender = gender;
            this.year = year;
            napAm = napAm(p, year);
            element = element(p, year);
        }

        String title() {
            return "<b>Tuổi " + LunarDate.getCanChiYear(year) + "</b> (" + year + "), "
                    + list(p, "genders").get(gender) + "<br>Mệnh: " + napAm;
        }
    }

    private static String napAm(Properties p, int year) {
        return list(p, "nap_am").get(Math.floorMod(year - 4, 60) / 2);
    }

    private static int element(Properties p, int year) {
        String napAm = napAm(p, year);
        return list(p, "elements").indexOf(napAm.substring(napAm.lastIndexOf(' ') + 1));
    }

    private static Person person(StubServer.Req req) throws Exception {
        int gender = req.getInt("gender", -1);
        int year = req.getInt("namsinh", 0);
        return gender == 0 || gender == 1 ? new Person(props("almanac.properties"), gender, year) : null;
    }

    /** J19: the reading of the current lunar year for a gender and birth year. */
    static StubServer.Reply yearReading(StubServer.Req req) throws Exception {
        Person person = person(req);
        int thisYear = lunar(LocalDate.now(ZoneOffset.ofHours(7))).getYear();
        if (person == null || person.year < 1 || person.year > thisYear) {
            return fail();
        }
        Properties p = person.p;
        int age = thisYear - person.year + 1;
        int star = Integer.parseInt(list(p, person.gender == 0 ? "stars.man" : "stars.woman").get(Math.floorMod(age - 10, 9)));
        int yearElement = element(p, thisYear);
        String relation;
        if (yearElement == person.element) {
            relation = "same";
        } else if (yearElement == (person.element + 1) % 5) {
            relation = "gives";
        } else if (person.element == (yearElement + 1) % 5) {
            relation = "receives";
        } else if (yearElement == (person.element + 2) % 5) {
            relation = "beats";
        } else {
            relation = "beaten";
        }
        String reading = "<b>Năm " + LunarDate.getCanChiYear(thisYear) + " " + thisYear + "</b>, mệnh năm: "
                + napAm(p, thisYear) + "<br>Tuổi âm: " + age
                + "<br><b>Sao chiếu mệnh: " + list(p, "stars").get(star) + "</b><br>" + p.getProperty("star." + star)
                + "<br><b>Ngũ hành:</b> " + p.getProperty("relation." + relation);
        return ok("data", reading, "year_desc", person.title());
    }

    /** J20: the life reading of a gender and birth year. */
    static StubServer.Reply lifeReading(StubServer.Req req) throws Exception {
        Person person = person(req);
        if (person == null || person.year < 1) {
            return fail();
        }
        int chi = Math.floorMod(person.year - 4, 12);
        StringBuilder allies = new StringBuilder();
        for (int i = chi % 4; i < 12; i += 4) {
            allies.append(allies.length() > 0 ? ", " : "").append(LunarDate.CHI[i]);
        }
        String reading = person.title() + "<br>" + person.p.getProperty("element." + person.element)
                + "<br><b>Tính cách:</b> " + person.p.getProperty("chi." + chi)
                + "<br><b>Tam hợp:</b> " + allies
                + "<br><b>Xung khắc:</b> " + LunarDate.CHI[(chi + 6) % 12];
        return ok("data", reading);
    }

    /* Position of the day among the twelve spirits: Thanh Long falls on Tý in months 1 and 7, and
       two chi further each next month. */
    private static int spirit(LunarDate lunar) {
        int chiDay = (lunar.getJd() + 1) % 12;
        return Math.floorMod(chiDay - (lunar.getMonth() - 1) % 6 * 2, 12);
    }

    private static String lunarText(LunarDate lunar) {
        return lunar.getDay() + "/" + lunar.getMonth() + (lunar.iLeap == 1 ? " (nhuận)" : "") + "/" + lunar.getYear();
    }

    /** J21: the almanac of a day "dd/MM/yyyy". */
    static StubServer.Reply dayInfo(StubServer.Req req) throws Exception {
        LocalDate date = parse(req.get("ngay"), DAY);
        if (date == null) {
            return fail();
        }
        Properties p = props("almanac.properties");
        LunarDate lunar = lunar(date);
        String[] canChi = lunar.getCanChi();
        String[] dos = lunar.getTotXau(canChi[0], lunar.getMonth());
        int spirit = spirit(lunar);
        boolean good = list(p, "spirits.good").contains(String.valueOf(spirit));
        String info = "<b>" + list(p, "weekdays").get(date.getDayOfWeek().getValue() % 7) + ", " + date.format(DAY) + "</b>"
                + "<br>Âm lịch: " + lunarText(lunar)
                + "<br>Ngày " + canChi[0] + ", tháng " + canChi[1] + ", năm " + canChi[2]
                + "<br>Tiết khí: " + MonthModel.TIETKHI[CalUtil.getTiet(lunar.getJd() + 1, Location.HANOI)]
                + "<br>Ngày " + list(p, "spirits").get(spirit) + (good ? " (hoàng đạo)" : " (hắc đạo)")
                + "<br>Giờ hoàng đạo: " + CalUtil.getGioHoangDao(lunar.getJd(), " ")
                + "<br><b>Nên làm:</b> " + dos[0] + "<br><b>Không nên:</b> " + dos[1];
        return ok("data", info);
    }

    /** J22: the good (hoàng đạo) days of a month "MM/yyyy", as an HTML table. */
    static StubServer.Reply goodDays(StubServer.Req req) throws Exception {
        LocalDate first = parse("01/" + req.get("month"), DAY);
        if (first == null) {
            return fail();
        }
        Properties p = props("almanac.properties");
        StringBuilder html = new StringBuilder("<html><body><h3>Ngày hoàng đạo tháng " + first.getMonthValue() + "/"
                + first.getYear() + "</h3><table border='1' cellpadding='4'>"
                + "<tr><th>Dương lịch</th><th>Âm lịch</th><th>Can chi</th><th>Sao</th></tr>");
        for (int day = 1; day <= YearMonth.from(first).lengthOfMonth(); day++) {
            LocalDate date = first.withDayOfMonth(day);
            LunarDate lunar = lunar(date);
            int spirit = spirit(lunar);
            if (list(p, "spirits.good").contains(String.valueOf(spirit))) {
                html.append("<tr><td>").append(list(p, "weekdays").get(date.getDayOfWeek().getValue() % 7)).append(", ")
                        .append(date.format(DAY_MONTH)).append("</td><td>").append(lunarText(lunar))
                        .append("</td><td>").append(lunar.getCanChi()[0]).append("</td><td>")
                        .append(list(p, "spirits").get(spirit)).append("</td></tr>");
            }
        }
        return ok("data", html.append("</table></body></html>").toString());
    }

    /** J26: the zodiac sign of a birth date "dd/MM/yyyy" and its texts. */
    static StubServer.Reply zodiac(StubServer.Req req) throws Exception {
        LocalDate birth = parse(req.get("ngaysinh"), DAY);
        if (birth == null) {
            return fail();
        }
        List<String[]> signs = table("zodiac.txt");
        int key = birth.getMonthValue() * 100 + birth.getDayOfMonth();
        int found = -1;
        int latest = 0;
        for (int i = 0; i < signs.size(); i++) {
            int start = startOf(signs.get(i));
            if (start > startOf(signs.get(latest))) {
                latest = i;
            }
            if (start <= key && (found < 0 || start > startOf(signs.get(found)))) {
                found = i;
            }
        }
        // Before the earliest start in the year, the sign that began in December runs on.
        if (found < 0) {
            found = latest;
        }
        String[] sign = signs.get(found);
        String[] next = signs.get((found + 1) % signs.size());
        String end = LocalDate.parse(next[0] + "/2000", DAY).minusDays(1).format(DAY_MONTH);
        List<String> texts = new ArrayList<>(List.of(sign).subList(3, sign.length));
        texts.add(0, "Nguyên tố: " + sign[2]);
        return ok("data", texts, "zodiac", "<b>" + sign[1] + "</b> (" + sign[0] + " - " + end + ")");
    }

    /* The first day "dd/MM" of a sign as MMdd. */
    private static int startOf(String[] sign) {
        return Integer.parseInt(sign[0].substring(3)) * 100 + Integer.parseInt(sign[0].substring(0, 2));
    }

    /** J23: the prayer categories. */
    static StubServer.Reply prayerCategories(StubServer.Req req) throws Exception {
        List<Object> categories = new ArrayList<>();
        for (String[] row : table("vankhan.txt")) {
            if (row[0].equals("C")) {
                categories.add(obj("id", Long.parseLong(row[1]), "name", row[2]));
            }
        }
        return ok("data", categories);
    }

    /** J23: the prayers of category cateId. */
    static StubServer.Reply prayers(StubServer.Req req) throws Exception {
        List<Object> prayers = new ArrayList<>();
        for (String[] row : table("vankhan.txt")) {
            if (row[0].equals("P") && row[2].equals(req.get("cateId"))) {
                prayers.add(obj("id", Long.parseLong(row[1]), "tieuDe", row[3], "cateId", Integer.parseInt(row[2]), "free", "1"));
            }
        }
        return prayers.isEmpty() ? fail() : ok("data", prayers);
    }

    /** J23: the prayer of the given id. */
    static StubServer.Reply prayer(StubServer.Req req) throws Exception {
        for (String[] row : table("vankhan.txt")) {
            if (row[0].equals("P") && row[1].equals(req.get("id"))) {
                return ok("data", obj("id", Long.parseLong(row[1]), "tieuDe", row[3], "yNghia", row[4], "samLe", row[5],
                        "baiKhan", "<h3>" + row[3] + "</h3><p><i>" + row[4] + "</i></p><p><b>Sắm lễ:</b> " + row[5] + "</p>" + row[6],
                        "cateId", Integer.parseInt(row[2]), "free", "1"));
            }
        }
        return fail();
    }

    /** J24: the dreams that have a meaning. */
    static StubServer.Reply dreams(StubServer.Req req) throws Exception {
        List<Object> dreams = new ArrayList<>();
        for (String[] row : table("dreams.txt")) {
            dreams.add(obj("id", Long.parseLong(row[0]), "name", row[1]));
        }
        return ok("data", dreams);
    }

    /** J24: the meaning of the dream of the given id. */
    static StubServer.Reply dream(StubServer.Req req) throws Exception {
        for (String[] row : table("dreams.txt")) {
            if (row[0].equals(req.get("id"))) {
                return ok("data", "<h3>" + row[1] + "</h3>" + row[2] + "<p><b>Con số may mắn:</b> " + row[3] + "</p>");
            }
        }
        return fail();
    }

    /**
     * J42: events in history on the solar day and festivals on the lunar day sent in the JSON of
     * form_data (solar_month counts from 0); with none, the next event of the year. An HTML page.
     */
    static StubServer.Reply history(StubServer.Req req) throws Exception {
        Map<String, String> form;
        LocalDate date;
        String lunarKey;
        try {
            form = StubServer.GSON.fromJson(req.get("form_data"), new TypeToken<Map<String, String>>() {}.getType());
            date = LocalDate.of(Integer.parseInt(form.get("solar_year")), Integer.parseInt(form.get("solar_month")) + 1,
                    Integer.parseInt(form.get("solar_date")));
            lunarKey = String.format("%02d/%02d", Integer.parseInt(form.get("lunar_date")), Integer.parseInt(form.get("lunar_month")));
        } catch (Exception e) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><body><h3>Ngày " + date.format(DAY) + " (âm lịch "
                + form.get("lunar_date") + "/" + form.get("lunar_month") + ")</h3>");
        int found = 0;
        String[] next = null;
        long nextIn = Long.MAX_VALUE;
        for (String[] row : table("history.txt")) {
            if (row[0].equals("L") && row[1].equals(lunarKey)) {
                html.append("<p><b>Âm lịch:</b> ").append(row[2]).append("</p>");
                found++;
            } else if (row[0].equals("S")) {
                LocalDate day = LocalDate.parse(row[1] + "/" + date.getYear(), DAY);
                if (day.equals(date)) {
                    html.append("<p><b>").append(row[2]).append("</b> (").append(date.getYear() - Integer.parseInt(row[2]))
                            .append(" năm trước): ").append(row[3]).append("</p>");
                    found++;
                } else {
                    long in = (day.isAfter(date) ? day : day.plusYears(1)).toEpochDay() - date.toEpochDay();
                    if (in < nextIn) {
                        nextIn = in;
                        next = row;
                    }
                }
            }
        }
        if (found == 0) {
            html.append("<p>Không có sự kiện nào trong ngày này.</p>");
            if (next != null) {
                html.append("<p>Sắp tới (").append(next[1]).append(", còn ").append(nextIn).append(" ngày): ")
                        .append(next[3]).append("</p>");
            }
        }
        return html(html.append("</body></html>").toString());
    }
}
