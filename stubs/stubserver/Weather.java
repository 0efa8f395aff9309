package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.json;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.table;

/**
 * The stub server's weather and geo services (app-backend host, and api.bigdatacloud.net for
 * reverse geocoding): the provinces of a country, the current weather and a three-day forecast of
 * the place nearest to a latitude and longitude, weather icons and the place name of a point. The
 * places with their temperatures and conditions are the table places.txt (conditions.txt names
 * them); the current temperature follows the place's local hour between the day's minimum (5 am)
 * and maximum (2 pm), sunrise and sunset follow its latitude, longitude and date.
 */
class Weather {
    /* A point this close to a place bears its name; up to LOCALITY_KM it is the locality. */
    private static final double NAMED_KM = 50;
    private static final double LOCALITY_KM = 150;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static void routes(Map<String, StubServer.Route> routes) {
        routes.put("/geoplanet/location_data.php", Weather::provinces);
        routes.put("/app/weather/weather_info.php", Weather::current);
        routes.put("/api/weather/weather_forecast", Weather::forecast);
        routes.put("/api/weather/get_image_icon.php", Weather::icon);
        routes.put("/data/reverse-geocode-client", Weather::reverseGeocode);
    }

    /** The provinces of the country of country_woeid: name, lat, lon. */
    static StubServer.Reply provinces(StubServer.Req req) throws Exception {
        List<Object> provinces = new ArrayList<>();
        for (String[] row : table("places.txt")) {
            if (req.get("type").equals("province") && row[0].equals(req.get("country_woeid"))) {
                provinces.add(obj("name", row[2], "lat", Double.parseDouble(row[3]), "lon", Double.parseDouble(row[4])));
            }
        }
        return json(provinces);
    }

    /* The place nearest to a point, with its distance in km. */
    private static class Place {
        String[] row;
        double km = Double.MAX_VALUE;

        Place(double lat, double lon) throws Exception {
            for (String[] place : table("places.txt")) {
                double dLat = Math.toRadians(Double.parseDouble(place[3]) - lat);
                double dLon = Math.toRadians(Double.parseDouble(place[4]) - lon);
                double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                        * Math.cos(Math.toRadians(Double.parseDouble(place[3]))) * Math.pow(Math.sin(dLon / 2), 2);
                double km = 2 * 6371 * Math.asin(Math.sqrt(a));
                if (km < this.km) {
                    this.km = km;
                    row = place;
                }
            }
        }

        int zone() {
            return Integer.parseInt(row[5]);
        }

        /* {min, max, condition id} in °C of day n from today. */
        int[] day(int n) {
            String[] day = row[7].split(",")[n].split("-");
            return new int[]{Integer.parseInt(day[0]), Integer.parseInt(day[1]), Integer.parseInt(day[2])};
        }

        LocalDateTime localNow() {
            return LocalDateTime.ofInstant(Instant.now(), ZoneOffset.ofHours(zone()));
        }

        /* Sunrise and sunset of the local date in epoch seconds, from the sun's declination. */
        long[] sun(LocalDate date) {
            double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
            double cos = -Math.tan(Math.toRadians(Double.parseDouble(row[3]))) * Math.tan(declination);
            double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
            double noonUtc = 12 - Double.parseDouble(row[4]) / 15;
            long midnight = date.toEpochDay() * 86400;
            return new long[]{midnight + Math.round((noonUtc - halfDay) * 3600), midnight + Math.round((noonUtc + halfDay) * 3600)};
        }

        /* The temperature now, between the day's minimum at 5 am and maximum at 2 pm. */
        double tempNow() {
            LocalDateTime now = localNow();
            double hour = now.getHour() + now.getMinute() / 60.0;
            int[] today = day(0);
            double rise = hour >= 5 && hour < 14 ? (1 - Math.cos(Math.PI * (hour - 5) / 9)) / 2
                    : (1 + Math.cos(Math.PI * ((hour - 14 + 24) % 24) / 15)) / 2;
            return today[0] + (today[1] - today[0]) * rise;
        }
    }

    private static Place place(StubServer.Req req, String lat, String lon) {
        try {
            return new Place(req.getDouble(lat), req.getDouble(lon));
        } catch (Exception e) {
            return null;
        }
    }

    /* {icon, main, description} of a condition id in the language asked. */
    private static String[] condition(int id, String lang) throws Exception {
        for (String[] row : table("conditions.txt")) {
            if (row[0].equals(String.valueOf(id))) {
                return new String[]{row[1], row[2], lang.equals("vi") ? row[4] : row[3]};
            }
        }
        throw new IllegalArgumentException("no condition " + id);
    }

    /* A °C temperature in the unit asked: metric °C, imperial °F, otherwise kelvin. */
    private static double inUnit(double celsius, String unit) {
        double value = unit.equals("metric") ? celsius : unit.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
        return Math.round(value * 10) / 10.0;
    }

    /** The current weather at lat, lon; the name is empty farther than NAMED_KM from a place. */
    static StubServer.Reply current(StubServer.Req req) throws Exception {
        Place place = place(req, "lat", "lon");
        if (place == null) {
            return new StubServer.Reply(400, "application/json", "{\"cod\":\"400\",\"message\":\"wrong latitude\"}".getBytes());
        }
        String units = req.get("units");
        int[] today = place.day(0);
        String[] condition = condition(today[2], req.get("lang"));
        long[] sun = place.sun(place.localNow().toLocalDate());
        long now = Instant.now().getEpochSecond();
        String icon = condition[0] + (now >= sun[0] && now < sun[1] ? "d" : "n");
        return json(obj("coord", obj("lon", req.getDouble("lon"), "lat", req.getDouble("lat")),
                "weather", List.of(obj("id", String.valueOf(today[2]), "main", condition[1], "description", condition[2], "icon", icon)),
                "main", obj("temp", inUnit(place.tempNow(), units), "temp_min", inUnit(today[0], units),
                        "temp_max", inUnit(today[1], units), "humidity", place.row[6]),
                "sys", obj("country", place.row[1], "sunrise", sun[0], "sunset", sun[1]),
                "timezone", place.zone() * 3600,
                "name", place.km <= NAMED_KM ? place.row[2] : ""));
    }

    /** Three days from today at the place nearest to lat, lon. */
    static StubServer.Reply forecast(StubServer.Req req) throws Exception {
        Place place = place(req, "lat", "lon");
        if (place == null) {
            return null;
        }
        String unit = req.get("unit");
        LocalDate today = place.localNow().toLocalDate();
        List<Object> days = new ArrayList<>();
        for (int n = 0; n < 3; n++) {
            int[] day = place.day(n);
            String[] condition = condition(day[2], req.get("lang"));
            days.add(obj("dayTh", n, "date", today.plusDays(n).format(DAY),
                    "temp", inUnit(n == 0 ? place.tempNow() : (day[0] + day[1]) / 2.0, unit),
                    "minTemp", inUnit(day[0], unit), "maxTemp", inUnit(day[1], unit),
                    "description", condition[2], "code", condition[0] + "d-" + day[2]));
        }
        return json(obj("location", place.row[2], "infoDate", System.currentTimeMillis(), "weatherDays", days));
    }

    /** The PNG of a weather icon ("04d", "04n" and so on share one image). */
    static StubServer.Reply icon(StubServer.Req req) throws Exception {
        String icon = req.get("icon");
        File file = new File(StubServer.data, "www/weather/" + (icon.length() >= 2 ? icon.substring(0, 2) : icon) + ".png");
        return file.isFile() ? StubServer.bytes("image/png", Files.readAllBytes(file.toPath())) : null;
    }

    /** The place name of a point: city within NAMED_KM of a place, locality within LOCALITY_KM. */
    static StubServer.Reply reverseGeocode(StubServer.Req req) throws Exception {
        Place place = place(req, "latitude", "longitude");
        if (place == null) {
            return null;
        }
        return json(obj("latitude", req.getDouble("latitude"), "longitude", req.getDouble("longitude"),
                "countryName", place.row[1],
                "city", place.km <= NAMED_KM ? place.row[2] : "",
                "locality", place.km <= LOCALITY_KM ? place.row[2] : "",
                "localityLanguageRequested", req.get("localityLanguage")));
    }
}
