// A stand-in for the app's real backend, which cannot be had here. It is written from what the app
// sends (the Volley requests: paths, form bodies, query strings) and what its screens read back
// (the JSON keys they parse). It keeps everything in memory, starts from stubs/seed.json and
// computes every answer from the stored data and the request. It is not the real service.
package visitorbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    // Status words the app's screens compare with (AppointmentsAdapter, VisitorProfile).
    static final String OPEN = "Open", ACCEPT = "Accept", DENIED = "Denied", POSTPONED = "Postponed",
            COMPLETED = "Completed", CLOSED = "Closed";

    // Dates arrive as d-M-yyyy or dd-MM-yyyy, optionally with a time (H:mm, HH:mm:ss, h:mm AM).
    private static final Pattern WHEN = Pattern.compile(
            "\\s*(\\d{1,2})-(\\d{1,2})-(\\d{4})(?:\\s+(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s*([AaPp][Mm])?)?\\s*");
    // and are stored and answered in this form.
    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> visitors = new LinkedHashMap<>();
    private final Map<String, JSONObject> appointments = new LinkedHashMap<>();
    private final Map<String, JSONObject> guests = new LinkedHashMap<>();
    private final Map<String, JSONObject> notifications = new LinkedHashMap<>();

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at the given port (0: any free port) with the seed loaded. */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            final BackendServer backend = new BackendServer(http);
            backend.reset();
            http.createContext("/", exchange -> backend.serve(exchange));
            http.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Drops everything stored and loads the seed again. */
    public synchronized void reset() {
        users.clear();
        visitors.clear();
        appointments.clear();
        guests.clear();
        notifications.clear();
        String path = System.getProperty("visitor.seed", "stubs/seed.json");
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            fill(users, seed.getJSONArray("users"), "user_id");
            fill(visitors, seed.getJSONArray("visitors"), "visitor_id");
            fill(appointments, seed.getJSONArray("appointments"), "visitor_appointment_id");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("Unreadable seed " + path, e);
        }
    }

    /** The stored user record, password and device_code included; null for an unknown id. */
    public synchronized JSONObject user(String userId) {
        JSONObject u = users.get(userId);
        return u == null ? null : copy(u);
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseURL());
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Map<String, String> p = new HashMap<>();
            // The app sends GET parameters in the query string and POST/PUT ones as a form body.
            form(exchange.getRequestURI().getRawQuery(), p);
            form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
            answer = dispatch(exchange.getRequestURI().getPath().replaceFirst("^/+", ""), p);
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail(500, "Server error: " + e);
        }
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Answer dispatch(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "Auth/loginUsers": return login(p);
            case "Auth/updateDevicecode": return updateDeviceCode(p);
            case "Auth/recover_password": return recoverPassword(p);
            case "Users/getUserById": return getUser(p);
            case "Users/updateUser": return updateUser(p);
            case "Visitor_management/visitorDetailsmobileBased": return visitorByMobile(p);
            case "Visitor_management/create_visitor": return createVisitor(p);
            case "Visitor_management/visitor_details": return saveAppointment(p);
            case "Visitor_management/additional_user": return addGuest(p);
            case "Visitor_management/passcodeGenerate": return generatePasscode(p);
            case "Visitor_management/appointment_filter": return appointmentsOfDay(p);
            case "Visitor_management/today_appointment": return todayAppointments(p);
            case "Visitor_management/yesterday_postponed_list":
                return postponed(p, LocalDate.now().plusDays(1), LocalDate.now().plusDays(1));
            case "Visitor_management/nextweek_postponed_list":
                return postponed(p, LocalDate.now(), LocalDate.now().plusDays(8));
            case "Visitor_management/nextmonth_postponed_list":
                return postponed(p, LocalDate.now(), LocalDate.now().plusDays(8).plusMonths(1));
            case "Visitor_management/orderby_list": return orderedList(p);
            case "Visitor_management/visitorDetails": return visitorAppointments(p);
            case "Visitor_management/statusUpdate": return updateStatus(p);
            case "Visitor_management/change_complete_status": return complete(p);
            case "Visitor_management/visitor_upload_attachment": return uploadAttachment(p);
            case "Push_notification/notification_count": return notificationCount(p);
            case "Push_notification/get_notification": return notificationList(p);
            case "Push_notification/change_notification_ststus": return markViewed(p);
            default: return fail(404, "No such endpoint: " + path);
        }
    }

    // ---- Users ---------------------------------------------------------------------------------

    private Answer login(Map<String, String> p) throws JSONException {
        JSONObject u = find(users, "username", p.get("username"));
        if (u == null || !u.optString("password").equals(p.get("password"))) {
            return fail(401, "Invalid username or password");
        }
        return ok(publicUser(u));
    }

    private Answer updateDeviceCode(Map<String, String> p) throws JSONException {
        JSONObject u = users.get(p.get("user_id"));
        if (u == null) return fail(404, "User not found");
        u.put("device_code", value(p, "device_code"));
        return ok(new JSONObject().put("user_id", u.optString("user_id"))
                .put("device_code", u.optString("device_code")));
    }

    private Answer recoverPassword(Map<String, String> p) throws JSONException {
        for (JSONObject u : users.values()) {
            if (u.optString("email").equalsIgnoreCase(value(p, "email"))) {
                return ok(new JSONObject().put("message", "Password reset mail sent to " + u.optString("email")));
            }
        }
        return fail(404, "Email not registered");
    }

    private Answer getUser(Map<String, String> p) throws JSONException {
        JSONObject u = users.get(p.get("id"));
        return u == null ? fail(404, "User not found") : ok(publicUser(u));
    }

    private Answer updateUser(Map<String, String> p) throws JSONException {
        JSONObject u = users.get(p.get("user_id"));
        if (u == null) return fail(404, "User not found");
        for (String key : new String[]{"first_name", "last_name", "phone_number", "address"}) {
            if (p.containsKey(key)) u.put(key, p.get(key));
        }
        return ok(publicUser(u));
    }

    private static JSONObject publicUser(JSONObject u) {
        JSONObject copy = copy(u);
        copy.remove("password");
        copy.remove("device_code");
        return copy;
    }

    // ---- Visitors and appointments -------------------------------------------------------------

    private Answer visitorByMobile(Map<String, String> p) throws JSONException {
        JSONObject v = find(visitors, "mobile_number", p.get("mobile_no"));
        return v == null ? fail(404, "No visitor found") : ok(new JSONArray().put(copy(v)));
    }

    private Answer createVisitor(Map<String, String> p) throws JSONException {
        JSONObject owner = find(visitors, "mobile_number", p.get("mobile_number"));
        JSONObject v;
        if (!value(p, "visitor_id").isEmpty()) {
            v = visitors.get(p.get("visitor_id"));
            if (v == null) return fail(404, "Visitor not found");
            if (owner != null && owner != v) return fail(500, "Mobile number already exists");
        } else {
            if (owner != null) return fail(500, "Mobile number already exists");
            v = new JSONObject().put("visitor_id", nextId(visitors)).put("visitor_image", "");
            visitors.put(v.optString("visitor_id"), v);
        }
        for (String key : new String[]{"visitor_name", "mobile_number", "email", "address"}) {
            v.put(key, value(p, key));
        }
        return ok(JSONObject.quote(v.optString("visitor_id")));
    }

    private Answer saveAppointment(Map<String, String> p) throws JSONException {
        if (!visitors.containsKey(p.get("visitor_id"))) return fail(404, "Visitor not found");
        if (!users.containsKey(p.get("contact_name"))) return fail(404, "Contact person not found");
        LocalDateTime when = parse(p.get("appointment_date"));
        if (when == null) return fail(500, "Invalid appointment date");
        JSONObject a;
        if (!value(p, "visitor_appointment_id").isEmpty()) {
            a = appointments.get(p.get("visitor_appointment_id"));
            if (a == null) return fail(404, "Appointment not found");
        } else {
            a = new JSONObject().put("visitor_appointment_id", nextId(appointments))
                    .put("appointment_status", OPEN).put("passcode", "").put("tagno", "")
                    .put("material", "").put("remarks", "").put("attachment", "");
            appointments.put(a.optString("visitor_appointment_id"), a);
        }
        for (String key : new String[]{"visitor_id", "no_of_visitor", "contact_name", "purpose_of_the_visit",
                "department"}) {
            a.put(key, value(p, key));
        }
        a.put("appointment_date", when.format(STORED));
        return ok(JSONObject.quote(a.optString("visitor_appointment_id")));
    }

    private Answer addGuest(Map<String, String> p) throws JSONException {
        JSONObject a = appointments.get(p.get("visitor_appointment_id"));
        if (a == null) return fail(404, "Appointment not found");
        String mobile = value(p, "mobile_number");
        boolean used = mobile.equals(visitorOf(a).optString("mobile_number"));
        for (JSONObject g : guests.values()) {
            used |= g.optString("visitor_appointment_id").equals(a.optString("visitor_appointment_id"))
                    && g.optString("mobile_number").equals(mobile);
        }
        if (used) return fail(500, "Mobile already used in this appointment");
        JSONObject g = new JSONObject().put("guest_id", nextId(guests)).put("name", value(p, "name"))
                .put("mobile_number", mobile).put("visitor_appointment_id", a.optString("visitor_appointment_id"));
        guests.put(g.optString("guest_id"), g);
        return ok(JSONObject.quote(g.optString("guest_id")));
    }

    /** Gives the appointment a passcode (if it has none) and notifies its contact host. */
    private Answer generatePasscode(Map<String, String> p) throws JSONException {
        JSONObject a = appointments.get(p.get("visitor_appointment_id"));
        if (a == null) return fail(404, "Appointment not found");
        if (a.optString("passcode").isEmpty()) {
            String code;
            do {
                code = String.valueOf(100000 + random.nextInt(900000));
            } while (find(appointments, "passcode", code) != null);
            a.put("passcode", code);
        }
        JSONObject v = visitorOf(a);
        JSONObject n = new JSONObject().put("push_notification_id", nextId(notifications))
                .put("user_id", a.optString("contact_name"))
                .put("title", "New appointment")
                .put("message", v.optString("visitor_name") + " is visiting you for "
                        + a.optString("purpose_of_the_visit") + " on " + a.optString("appointment_date"))
                .put("passcode", a.optString("passcode")).put("is_viewed", "0")
                .put("visitor_appointment_id", a.optString("visitor_appointment_id"))
                .put("visitor_id", a.optString("visitor_id"));
        notifications.put(n.optString("push_notification_id"), n);
        // The screens store and show this body as it is, so it is plain text, not a JSON string.
        return text(a.optString("passcode"));
    }

    private Answer appointmentsOfDay(Map<String, String> p) throws JSONException {
        LocalDateTime day = parse(p.get("appointment_date"));
        if (day == null) return fail(500, "Invalid date");
        boolean closedOnly = "10".equals(p.get("status"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : hostAppointments(p.get("user_id"))) {
            if (dateOf(a).equals(day.toLocalDate()) && (!closedOnly || status(a).equals(CLOSED))) rows.add(a);
        }
        return rows(rows, "No appointments found");
    }

    private Answer todayAppointments(Map<String, String> p) throws JSONException {
        LocalDateTime day = parse(p.get("appointment_date"));
        if (day == null) return fail(500, "Invalid date");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : hostAppointments(p.get("user_id"))) {
            boolean closedOrDenied = status(a).equals(CLOSED) || status(a).equals(DENIED);
            if (dateOf(a).equals(day.toLocalDate()) && !closedOrDenied) rows.add(a);
        }
        return rows(rows, "No appointments today");
    }

    /** Postponed appointments of the host whose (new) date lies within [from, to]. */
    private Answer postponed(Map<String, String> p, LocalDate from, LocalDate to) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : hostAppointments(p.get("user_id"))) {
            if (status(a).equals(POSTPONED) && !dateOf(a).isBefore(from) && !dateOf(a).isAfter(to)) rows.add(a);
        }
        return rows(rows, "No postponed appointments");
    }

    /** order_by 1: by visitor name, 2: oldest first, 3: most recent first. */
    private Answer orderedList(Map<String, String> p) throws JSONException {
        List<JSONObject> rows = hostAppointments(p.get("user_id"));
        if ("1".equals(p.get("order_by"))) {
            rows.sort(Comparator.comparing(a -> visitorOf(a).optString("visitor_name").toLowerCase()));
        } else if ("3".equals(p.get("order_by"))) {
            rows.sort(Comparator.comparing((JSONObject a) -> parse(a.optString("appointment_date"))).reversed());
        }
        return rows(rows, "No visitors found");
    }

    private Answer visitorAppointments(Map<String, String> p) throws JSONException {
        if (!visitors.containsKey(p.get("visitor_id"))) return fail(404, "Visitor not found");
        String passcode = value(p, "passcode");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : appointments.values()) {
            if (a.optString("visitor_id").equals(p.get("visitor_id"))
                    && (passcode.isEmpty() || a.optString("passcode").equals(passcode))) rows.add(a);
        }
        return rows(rows, "No appointment found");
    }

    private Answer updateStatus(Map<String, String> p) throws JSONException {
        JSONObject a = appointments.get(p.get("visitor_appointment_id"));
        if (a == null) return fail(404, "Appointment not found");
        String status = value(p, "status");
        if (status.equals(POSTPONED)) {
            LocalDateTime day = parse(p.get("postpone_date"));
            if (day == null) return fail(500, "Invalid postpone date");
            // The new day takes the appointment's time.
            LocalDateTime old = parse(a.optString("appointment_date"));
            a.put("appointment_date", day.toLocalDate().atTime(old.toLocalTime()).format(STORED));
        } else if (!status.equals(ACCEPT) && !status.equals(DENIED)) {
            return fail(500, "Unknown status: " + status);
        }
        a.put("appointment_status", status);
        return ok(row(a));
    }

    private Answer complete(Map<String, String> p) throws JSONException {
        JSONObject a = appointments.get(p.get("visitor_appointment_id"));
        if (a == null) return fail(404, "Appointment not found");
        a.put("appointment_status", COMPLETED);
        return ok(row(a));
    }

    /** Stores the remarks and the attachment (as sent: the app's Base64 image text). */
    private Answer uploadAttachment(Map<String, String> p) throws JSONException {
        JSONObject a = appointments.get(p.get("visitor_appointment_id"));
        if (a == null) return fail(404, "Appointment not found");
        a.put("remarks", value(p, "remarks")).put("attachment", value(p, "attachment"));
        return ok(row(a));
    }

    /** The host's appointments, earliest first. */
    private List<JSONObject> hostAppointments(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : appointments.values()) {
            if (a.optString("contact_name").equals(userId)) list.add(a);
        }
        list.sort(Comparator.comparing((JSONObject a) -> parse(a.optString("appointment_date"))));
        return list;
    }

    private Answer rows(List<JSONObject> appointmentList, String emptyMessage) throws JSONException {
        if (appointmentList.isEmpty()) return fail(404, emptyMessage);
        JSONArray array = new JSONArray();
        for (JSONObject a : appointmentList) array.put(row(a));
        return ok(array);
    }

    /** One appointment with its visitor, host and department, under the keys the screens read. */
    private JSONObject row(JSONObject a) throws JSONException {
        JSONObject r = copy(a);
        JSONObject v = visitorOf(a);
        for (String key : new String[]{"visitor_name", "mobile_number", "email", "address", "visitor_image"}) {
            r.put(key, v.optString(key));
        }
        JSONObject host = users.get(a.optString("contact_name"));
        r.put("contact_person_name", host == null ? "" : host.optString("first_name") + " "
                + host.optString("last_name"));
        r.put("department_name", "");
        for (JSONObject u : users.values()) {
            if (u.optString("department_id").equals(a.optString("department"))) {
                r.put("department_name", u.optString("department_name"));
            }
        }
        return r;
    }

    private JSONObject visitorOf(JSONObject appointment) {
        return visitors.get(appointment.optString("visitor_id"));
    }

    private static String status(JSONObject a) {
        return a.optString("appointment_status");
    }

    private static LocalDate dateOf(JSONObject a) {
        return parse(a.optString("appointment_date")).toLocalDate();
    }

    // ---- Notifications -------------------------------------------------------------------------

    private Answer notificationCount(Map<String, String> p) throws JSONException {
        int unread = 0;
        for (JSONObject n : notifications.values()) {
            if (n.optString("user_id").equals(p.get("user_id")) && n.optString("is_viewed").equals("0")) unread++;
        }
        return unread == 0 ? fail(404, "No new notifications") : text(String.valueOf(unread));
    }

    /** The host's notifications, newest first, each with its appointment's current status. */
    private Answer notificationList(Map<String, String> p) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : notifications.values()) {
            if (n.optString("user_id").equals(p.get("user_id"))) list.add(0, notificationRow(n));
        }
        if (list.isEmpty()) return fail(404, "No notifications");
        JSONArray array = new JSONArray();
        for (JSONObject n : list) array.put(n);
        return ok(array);
    }

    private Answer markViewed(Map<String, String> p) throws JSONException {
        JSONObject n = notifications.get(p.get("push_notification_id"));
        if (n == null) return fail(404, "Notification not found");
        n.put("is_viewed", "1");
        return ok(notificationRow(n));
    }

    private JSONObject notificationRow(JSONObject n) throws JSONException {
        return copy(n).put("appointment_status", status(appointments.get(n.optString("visitor_appointment_id"))));
    }

    // ---- Helpers -------------------------------------------------------------------------------

    /** A date as the app sends it, with or without a time (midnight then); null if unreadable. */
    static LocalDateTime parse(String text) {
        Matcher m = WHEN.matcher(text == null ? "" : text);
        if (!m.matches()) return null;
        try {
            int hour = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
            if (m.group(7) != null) hour = hour % 12 + (m.group(7).equalsIgnoreCase("pm") ? 12 : 0);
            int minute = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
            int second = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
            return LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)))
                    .atTime(hour, minute, second);
        } catch (DateTimeException e) {
            return null;
        }
    }

    private static JSONObject find(Map<String, JSONObject> table, String key, String value) {
        for (JSONObject record : table.values()) {
            if (record.optString(key).equals(value)) return record;
        }
        return null;
    }

    private static String nextId(Map<String, JSONObject> table) {
        int max = 0;
        for (String id : table.keySet()) max = Math.max(max, Integer.parseInt(id));
        return String.valueOf(max + 1);
    }

    private static void fill(Map<String, JSONObject> table, JSONArray records, String idKey) throws JSONException {
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            table.put(record.optString(idKey), record);
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static void form(String encoded, Map<String, String> p) {
        if (encoded == null || encoded.isEmpty()) return;
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static final class Answer {
        final int code;
        final String body, type;

        Answer(int code, String body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private static Answer ok(Object json) {
        return new Answer(200, json.toString(), "application/json; charset=utf-8");
    }

    private static Answer text(String body) {
        return new Answer(200, body, "text/plain; charset=utf-8");
    }

    /** Error answers are JSON arrays whose last element's message the screens' trimMessage reads. */
    private static Answer fail(int code, String message) {
        return new Answer(code, "[{\"message\":" + JSONObject.quote(message) + "}]", "application/json; charset=utf-8");
    }
}
