// Replacement for the railway web API, which can't be reached here: a small JDK HTTP server on
// this machine that serves the endpoints JSONParser calls and computes each reply from data.json.
package railapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves pnr_status, check_seat, fare, route, between, live and name_number. Every path is
 * "endpoint/key/value/key/value...". A known request answers response_code 200; an unknown PNR,
 * train, station, class or run answers 404.
 */
public class RailApi implements HttpHandler {

    static final String[] DAY_CODES = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
    /** The order in which the trains-between-stations rows paint their classes. */
    static final String[] BETWEEN_CLASSES = {"3A", "2S", "3E", "CC", "2A", "FC", "1A", "SL"};
    static final DateTimeFormatter SEAT_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /** Days of availability returned from the requested date on. */
    static final int SEAT_DAYS = 3;

    final JSONObject data;

    RailApi(JSONObject data) {
        this.data = data;
    }

    /** Starts the server on localhost; port 0 picks a free one. */
    public static HttpServer start(int port) throws Exception {
        InputStream in = RailApi.class.getResourceAsStream("data.json");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new RailApi(new JSONObject(bytes.toString("UTF-8"))));
        server.start();
        return server;
    }

    /** Runs the replacement alone: java railapi.RailApi [port], 8080 by default. */
    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("railway API replacement on http://localhost:" + server.getAddress().getPort() + "/");
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
            Map<String, String> params = new HashMap<>();
            for (int i = 1; i + 1 < parts.length; i += 2) {
                params.put(parts[i], parts[i + 1]);
            }
            JSONObject reply;
            try {
                reply = answer(parts[0], params);
            } catch (Exception e) {
                reply = null;
            }
            if (reply == null) {
                reply = new JSONObject().put("response_code", 404).put("error", true);
            } else {
                reply.put("response_code", 200);
            }
            byte[] body = reply.toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    JSONObject answer(String endpoint, Map<String, String> p) throws Exception {
        switch (endpoint) {
            case "pnr_status":
                return pnr(p.get("pnr"));
            case "check_seat":
                return seats(p.get("train"), p.get("source"), p.get("dest"), p.get("date"), p.get("class"));
            case "fare":
                return fare(p.get("train"), p.get("source"), p.get("dest"), p.get("quota"));
            case "route":
                return route(p.get("train"));
            case "between":
                return between(p.get("source"), p.get("dest"));
            case "live":
                return live(p.get("train"), p.get("doj"));
            case "name_number":
                JSONObject train = train(p.get("train"));
                return train == null ? null : new JSONObject().put("train", nameNumber(train));
            default:
                return null;
        }
    }

    JSONObject pnr(String pnr) throws Exception {
        JSONArray bookings = data.getJSONArray("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject b = bookings.getJSONObject(i);
            if (b.getString("pnr").equals(pnr)) {
                JSONObject train = train(b.getString("train"));
                return new JSONObject().put("error", false)
                        .put("train_num", train.getString("number")).put("train_name", train.getString("name"))
                        .put("doj", b.getString("doj")).put("class", b.getString("class"))
                        .put("chart_prepared", b.getString("chart_prepared"))
                        .put("total_passengers", b.getJSONArray("passengers").length())
                        .put("from_station", station(b.getString("from")))
                        .put("to_station", station(b.getString("to")))
                        .put("passengers", b.getJSONArray("passengers"));
            }
        }
        return null;
    }

    /** Free seats are the class's seats less the passengers booked on that train, date and class. */
    JSONObject seats(String number, String from, String to, String date, String cls) throws Exception {
        JSONObject train = train(number);
        if (train == null || stop(train, from) < 0 || stop(train, to) <= stop(train, from)
                || !train.getJSONObject("seats").has(cls)) {
            return null;
        }
        JSONArray availability = new JSONArray();
        LocalDate day = LocalDate.parse(date, SEAT_DATE);
        for (int d = 0; d < SEAT_DAYS; d++, day = day.plusDays(1)) {
            String doj = day.format(SEAT_DATE);
            int free = train.getJSONObject("seats").getInt(cls);
            JSONArray bookings = data.getJSONArray("bookings");
            for (int i = 0; i < bookings.length(); i++) {
                JSONObject b = bookings.getJSONObject(i);
                if (b.getString("train").equals(number) && b.getString("doj").equals(doj)
                        && b.getString("class").equals(cls)) {
                    free -= b.getJSONArray("passengers").length();
                }
            }
            availability.put(new JSONObject().put("date", doj)
                    .put("status", free > 0 ? "AVAILABLE " + free : "WL " + (1 - free)));
        }
        return new JSONObject().put("train_name", train.getString("name")).put("availability", availability);
    }

    /** One fare per class of the train: the class's rate times the distance between the stops. */
    JSONObject fare(String number, String from, String to, String quota) throws Exception {
        JSONObject train = train(number);
        JSONObject quotas = data.getJSONObject("quotas");
        if (train == null || stop(train, from) < 0 || stop(train, to) <= stop(train, from) || !quotas.has(quota)) {
            return null;
        }
        JSONArray route = train.getJSONArray("route");
        int km = route.getJSONObject(stop(train, to)).getInt("km") - route.getJSONObject(stop(train, from)).getInt("km");
        JSONArray fares = new JSONArray();
        for (String cls : BETWEEN_CLASSES) {
            if (train.getJSONObject("seats").has(cls)) {
                JSONObject c = data.getJSONObject("classes").getJSONObject(cls);
                fares.put(new JSONObject().put("code", cls).put("name", c.getString("name"))
                        .put("fare", Math.round(c.getDouble("rate") * km)));
            }
        }
        return new JSONObject().put("train", nameNumber(train))
                .put("quota", new JSONObject().put("code", quota).put("name", quotas.getString(quota)))
                .put("from", station(from)).put("to", station(to)).put("fare", fares);
    }

    JSONObject route(String number) throws Exception {
        JSONObject train = train(number);
        if (train == null) {
            return null;
        }
        JSONArray route = train.getJSONArray("route");
        JSONArray stops = new JSONArray();
        for (int i = 0; i < route.length(); i++) {
            JSONObject s = route.getJSONObject(i);
            boolean first = i == 0, last = i == route.length() - 1;
            stops.put(new JSONObject().put("no", i + 1)
                    .put("fullname", data.getJSONObject("stations").getString(s.getString("code")))
                    .put("scharr", first ? "Source" : s.getString("arr"))
                    .put("schdep", last ? "Destination" : s.getString("dep"))
                    .put("day", s.getInt("day")).put("distance", s.getInt("km"))
                    .put("halt", first || last ? 0 : minutes(s.getString("dep")) - minutes(s.getString("arr"))));
        }
        return new JSONObject().put("train", nameNumber(train).put("days", days(train))).put("route", stops);
    }

    /** Every train whose route reaches the source before the destination. */
    JSONObject between(String from, String to) throws Exception {
        JSONObject stations = data.getJSONObject("stations");
        if (!stations.has(from) || !stations.has(to)) {
            return null;
        }
        JSONArray trains = data.getJSONArray("trains");
        JSONArray found = new JSONArray();
        for (int t = 0; t < trains.length(); t++) {
            JSONObject train = trains.getJSONObject(t);
            int a = stop(train, from), b = stop(train, to);
            if (a < 0 || b <= a) {
                continue;
            }
            JSONObject src = train.getJSONArray("route").getJSONObject(a);
            JSONObject dest = train.getJSONArray("route").getJSONObject(b);
            int travel = (dest.getInt("day") - src.getInt("day")) * 1440
                    + minutes(dest.getString("arr")) - minutes(src.getString("dep"));
            JSONArray classes = new JSONArray();
            for (String cls : BETWEEN_CLASSES) {
                classes.put(new JSONObject().put("class-code", cls)
                        .put("available", train.getJSONObject("seats").has(cls) ? "Y" : "N"));
            }
            found.put(nameNumber(train).put("src_departure_time", src.getString("dep"))
                    .put("dest_arrival_time", dest.getString("arr"))
                    .put("travel_time", String.format("%02d:%02d", travel / 60, travel % 60))
                    .put("from", station(from)).put("to", station(to)).put("days", days(train)).put("classes", classes));
        }
        return new JSONObject().put("train", found);
    }

    /**
     * Actual times are the scheduled ones plus the run's recorded delay at each stop; stops past
     * the last recorded one are not yet departed and carry the last delay forward. With no recorded
     * run, a train that runs on that day of the week answers its schedule, with no stop departed.
     */
    JSONObject live(String number, String doj) throws Exception {
        JSONArray runs = data.getJSONArray("runs");
        JSONArray delays = null;
        for (int i = 0; i < runs.length(); i++) {
            JSONObject run = runs.getJSONObject(i);
            if (run.getString("train").equals(number) && run.getString("doj").equals(doj)) {
                delays = run.getJSONArray("delays");
            }
        }
        JSONObject train = train(number);
        if (delays == null && (train == null || train.getString("days").charAt(
                LocalDate.parse(doj, DateTimeFormatter.BASIC_ISO_DATE).getDayOfWeek().getValue() - 1) != '1')) {
            return null;
        }
        JSONArray route = train.getJSONArray("route");
        JSONArray stops = new JSONArray();
        String position = "";
        for (int i = 0; i < route.length(); i++) {
            JSONObject s = route.getJSONObject(i);
            boolean first = i == 0, last = i == route.length() - 1, departed = delays != null && i < delays.length();
            int late = delays == null ? 0 : delays.getInt(Math.min(i, delays.length() - 1));
            String name = data.getJSONObject("stations").getString(s.getString("code"));
            String actdep = last ? "Destination" : shift(s.getString("dep"), late);
            String actarr = first ? "Source" : shift(s.getString("arr"), late);
            stops.put(new JSONObject().put("no", i + 1).put("station", s.getString("code"))
                    .put("station_", new JSONObject().put("name", name))
                    .put("scharr", first ? "Source" : s.getString("arr"))
                    .put("schdep", last ? "Destination" : s.getString("dep"))
                    .put("actarr", actarr).put("actdep", actdep).put("latemin", late).put("has_departed", departed));
            if (departed) {
                String lateness = late > 0 ? late + " min late" : late < 0 ? -late + " min early" : "on time";
                position = last ? "Train has reached " + name + " at " + actarr + ", " + lateness + "."
                        : "Train departed from " + name + " at " + actdep + ", " + lateness + ".";
            }
        }
        if (delays == null) {
            JSONObject source = route.getJSONObject(0);
            position = "No report has come in yet; the train is due to leave "
                    + data.getJSONObject("stations").getString(source.getString("code"))
                    + " at " + source.getString("dep") + ".";
        }
        return new JSONObject().put("position", position).put("route", stops);
    }

    JSONObject train(String number) throws Exception {
        JSONArray trains = data.getJSONArray("trains");
        for (int i = 0; i < trains.length(); i++) {
            if (trains.getJSONObject(i).getString("number").equals(number)) {
                return trains.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject nameNumber(JSONObject train) throws Exception {
        return new JSONObject().put("name", train.getString("name")).put("number", train.getString("number"));
    }

    JSONObject station(String code) throws Exception {
        return new JSONObject().put("code", code).put("name", data.getJSONObject("stations").getString(code));
    }

    /** Index of the station in the train's route, or -1. */
    static int stop(JSONObject train, String code) throws Exception {
        JSONArray route = train.getJSONArray("route");
        for (int i = 0; i < route.length(); i++) {
            if (route.getJSONObject(i).getString("code").equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /** The seven running days, Monday first. */
    static JSONArray days(JSONObject train) throws Exception {
        JSONArray days = new JSONArray();
        for (int d = 0; d < 7; d++) {
            days.put(new JSONObject().put("day-code", DAY_CODES[d])
                    .put("runs", train.getString("days").charAt(d) == '1' ? "Y" : "N"));
        }
        return days;
    }

    static int minutes(String time) {
        String[] hm = time.split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    static String shift(String time, int late) {
        int m = ((minutes(time) + late) % 1440 + 1440) % 1440;
        return String.format("%02d:%02d", m / 60, m % 60);
    }
}
