/*
 * Stand-in for the HRMS SOAP web service the app calls (SOAP 1.1, ASP.NET style, namespace
 * http://tempuri.org/), for local runs and tests; not the real service. JDK 17 only.
 *
 * Start from the repository root:
 *   java stubs/service/hrmsservice/HrmsService.java [port] [seedfile]
 * (defaults: 8085 and stubs/service/seed.txt). It listens on 127.0.0.1, answers on any path
 * (the app uses http://127.0.0.1:8085/HRMSService.asmx) and keeps its data in memory, loaded
 * fresh from the seed at every start. Every reply is computed from that data and the request.
 *
 * Tests: HrmsService s = HrmsService.start(0, Path.of("stubs/service/seed.txt")); s.url(); ...
 * s.stop(). Public lists users/attendance/checkins/trips/calls and requestCount(method) show
 * what the app did; synchronize on the service object while reading if a call may be running.
 */
package hrmsservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HrmsService {
    public static final String UNAUTHORIZED = "UnAuthorized User";
    public static final String BAD_LOGIN = "Invalid User Name or Password";
    public static final String ALREADY_MARKED_IN = "You have already marked in for today.";

    // ---- data records (public fields, so tests can assert on them) ----
    public static class User {
        public int id; public String login, password, name;
        public List<Integer> supervises = new ArrayList<>();
        public String token, machineCode;           // current token and the machine it was issued for
    }
    public static class Attendance {
        public int id, userId;
        public LocalDate attendanceDate;
        public LocalDateTime inTime, outTime;
        public String inLocation, inLocationName, outLocation, outLocationName;
        public String totalWorkingHrs;               // "HH:mm", set at mark out
        public String approvalStatus = "Pending";    // Pending, Approved, DisApproved
        public String approvalRemarks;
    }
    public static class Checkin {
        public int id, userId;
        public LocalDateTime checkInTime, checkOutTime;
        public String totalTimeSpend;                // "H.mm", as the app writes it
        public String customerName, ticketNo, address, contactPersonName, checkinRemarks, checkoutRemarks;
        public String checkOutLocation, checkOutLocationName;
        public boolean active = true;                // false = cancelled
    }
    public static class Trip {
        public int id, userId;
        public LocalDateTime tripInTime, tripOutTime;
        public String vehicleType, sourceLocation, sourceName, totalKm;
        public String destinationLocation, destinationName, actualKm, fair, totalTripTime; // "HH:mm"
        public boolean active = true;
    }
    /** One received SOAP call: method and its parameters as sent. */
    public static class Call {
        public final String method; public final Map<String, String> params;
        Call(String method, Map<String, String> params) { this.method = method; this.params = params; }
        public String toString() { return method + params; }
    }

    public volatile int mobileVersion;
    public final List<User> users = Collections.synchronizedList(new ArrayList<>());
    public final List<Attendance> attendance = Collections.synchronizedList(new ArrayList<>());
    public final List<Checkin> checkins = Collections.synchronizedList(new ArrayList<>());
    public final List<Trip> trips = Collections.synchronizedList(new ArrayList<>());
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final LocalDateTime started = LocalDateTime.now().withSecond(0).withNano(0);
    private HttpServer server;

    // ---- public API ----
    public static HrmsService start(int port, Path seed) {
        HrmsService s = new HrmsService();
        try {
            s.load(seed);
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port() + "/HRMSService.asmx"; }
    public void stop() { server.stop(0); }
    public int requestCount(String method) { return counts.getOrDefault(method, 0); }

    public synchronized User user(String login) {
        for (User u : users) if (u.login.equalsIgnoreCase(login)) return u;
        return null;
    }
    public synchronized Attendance attendance(int id) { for (Attendance a : attendance) if (a.id == id) return a; return null; }
    public synchronized Checkin checkin(int id) { for (Checkin c : checkins) if (c.id == id) return c; return null; }
    public synchronized Trip trip(int id) { for (Trip t : trips) if (t.id == id) return t; return null; }

    /** Issues a new token for a user bound to machineCode, as Login does (older token stops working). */
    public synchronized String issueToken(String login, String machineCode) {
        User u = user(login);
        if (u == null) throw new IllegalArgumentException("no user " + login);
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        u.token = sb.toString();
        u.machineCode = machineCode == null ? "" : machineCode;
        return u.token;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/service/seed.txt");
        HrmsService s = start(port, seed);
        System.out.println("HRMS stand-in service listening on " + s.url() + " (seed " + seed + ")");
    }

    // ---- seed ----
    private void load(Path seed) throws IOException {
        LocalDate today = LocalDate.now();
        int n = 0;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            n++;
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            try {
                switch (f[0]) {
                    case "version" -> mobileVersion = Integer.parseInt(f[1]);
                    case "user" -> {
                        User u = new User();
                        u.id = Integer.parseInt(f[1]); u.login = f[2]; u.password = f[3]; u.name = f[4];
                        for (String s : f[5].split(",")) if (!s.isBlank()) u.supervises.add(Integer.parseInt(s.trim()));
                        users.add(u);
                    }
                    case "attendance" -> {
                        Attendance a = new Attendance();
                        a.id = Integer.parseInt(f[1]); a.userId = Integer.parseInt(f[2]);
                        a.attendanceDate = today.plusDays(Integer.parseInt(f[3]));
                        a.inTime = at(a.attendanceDate, f[4]); a.outTime = at(a.attendanceDate, f[5]);
                        a.approvalStatus = f[6];
                        a.inLocation = nv(f[7]); a.inLocationName = nv(f[8]);
                        a.outLocation = nv(f[9]); a.outLocationName = nv(f[10]);
                        if (a.outTime != null) a.totalWorkingHrs = hhmm(a.inTime, a.outTime);
                        attendance.add(a);
                    }
                    case "checkin" -> {
                        Checkin c = new Checkin();
                        c.id = Integer.parseInt(f[1]); c.userId = Integer.parseInt(f[2]);
                        LocalDate d = today.plusDays(Integer.parseInt(f[3]));
                        c.checkInTime = at(d, f[4]); c.checkOutTime = at(d, f[5]);
                        c.active = Boolean.parseBoolean(f[6]);
                        c.customerName = nv(f[7]); c.ticketNo = nv(f[8]); c.address = nv(f[9]);
                        c.contactPersonName = nv(f[10]); c.checkinRemarks = nv(f[11]); c.checkoutRemarks = nv(f[12]);
                        if (c.checkOutTime != null) c.totalTimeSpend = hdotmm(c.checkInTime, c.checkOutTime);
                        checkins.add(c);
                    }
                    case "trip" -> {
                        Trip t = new Trip();
                        t.id = Integer.parseInt(f[1]); t.userId = Integer.parseInt(f[2]);
                        LocalDate d = today.plusDays(Integer.parseInt(f[3]));
                        t.tripInTime = at(d, f[4]); t.tripOutTime = at(d, f[5]);
                        t.active = Boolean.parseBoolean(f[6]); t.vehicleType = nv(f[7]);
                        t.sourceLocation = nv(f[8]); t.sourceName = nv(f[9]); t.totalKm = nv(f[10]);
                        t.destinationLocation = nv(f[11]); t.destinationName = nv(f[12]);
                        t.actualKm = nv(f[13]); t.fair = nv(f[14]);
                        if (t.tripOutTime != null) t.totalTripTime = hhmm(t.tripInTime, t.tripOutTime);
                        trips.add(t);
                    }
                    default -> throw new IllegalArgumentException("unknown record kind " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(seed + " line " + n + ": " + e.getMessage() + ": " + line, e);
            }
        }
    }

    // A seeded time still to come today becomes the time the service started, so that no record
    // starts in the future and each record's out time stays at or after its in time.
    private LocalDateTime at(LocalDate d, String hhmm) {
        if (hhmm.isEmpty()) return null;
        LocalDateTime t = d.atTime(LocalTime.parse(hhmm));
        return t.isAfter(started) ? started : t;
    }
    private static String nv(String s) { return s == null || s.isEmpty() ? null : s; }

    // ---- HTTP / SOAP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method;
            Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            try {
                method = parseRequest(body, params);
            } catch (Exception e) {
                send(ex, 500, "text/xml; charset=utf-8", fault("Bad SOAP request: " + e.getMessage()));
                return;
            }
            String reply;
            synchronized (this) {
                counts.merge(method, 1, Integer::sum);
                calls.add(new Call(method, Collections.unmodifiableMap(new LinkedHashMap<>(params))));
                Reply r;
                try {
                    r = dispatch(method, params);
                } catch (IllegalArgumentException e) {
                    r = fail(e.getMessage());
                }
                reply = envelope(method, r);
            }
            send(ex, 200, "text/xml; charset=utf-8", reply);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** Fills params from the Body's first element and returns its local name (the method). */
    private static String parseRequest(byte[] body, Map<String, String> params) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element bodyEl = null;
        for (Element e : children(env)) if ("Body".equals(local(e))) bodyEl = e;
        if (bodyEl == null) throw new IllegalArgumentException("no soap Body");
        List<Element> calls = children(bodyEl);
        if (calls.isEmpty()) throw new IllegalArgumentException("no method");
        Element call = calls.get(0);
        for (Element p : children(call)) {
            boolean nil = "true".equals(p.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
            params.put(local(p), nil ? "" : p.getTextContent());
        }
        return local(call);
    }

    private static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) l.add((Element) n);
        return l;
    }
    private static String local(Element e) { return e.getLocalName() != null ? e.getLocalName() : e.getTagName(); }

    /** A method's outcome: IsSucceed, the DataSet rows and ErrorMessage. */
    private static class Reply {
        final boolean ok; final List<Map<String, String>> rows; final String error;
        Reply(boolean ok, List<Map<String, String>> rows, String error) { this.ok = ok; this.rows = rows; this.error = error; }
    }
    private static Reply ok(List<Map<String, String>> rows) { return new Reply(true, rows, ""); }
    private static Reply ok(Map<String, String> row) { return ok(List.of(row)); }
    private static Reply okEmpty() { return ok(List.of()); }
    private static Reply fail(String msg) { return new Reply(false, List.of(), msg); }

    private static String envelope(String method, Reply r) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">")
                .append("<soap:Body><").append(method).append("Response xmlns=\"http://tempuri.org/\"><")
                .append(method).append("Result><IsSucceed>").append(r.ok).append("</IsSucceed><Data>")
                .append("<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">")
                .append("<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\"/></xs:schema>")
                .append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"")
                .append(" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
        if (!r.rows.isEmpty()) {
            sb.append("<NewDataSet xmlns=\"\">");
            for (Map<String, String> row : r.rows) {
                sb.append("<Table>");
                row.forEach((k, v) -> {
                    if (v != null && !v.isEmpty()) sb.append('<').append(k).append('>').append(esc(v)).append("</").append(k).append('>');
                });
                sb.append("</Table>");
            }
            sb.append("</NewDataSet>");
        }
        sb.append("</diffgr:diffgram></Data><ErrorMessage>").append(esc(r.error)).append("</ErrorMessage></")
                .append(method).append("Result></").append(method).append("Response></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private static String fault(String msg) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(msg)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static String esc(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                default -> { if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') sb.append(c); }
            }
        }
        return sb.toString();
    }

    // ---- methods ----
    private static final Set<String> AUTHED = Set.of("Logout", "ChangePassword", "CheckDailyAttendance",
            "InsertStartTime", "GetDailyAttendanceByUserID", "GetDailyAttendanceByID", "InsertEndTime",
            "GetPendingApproval", "ChangeApprovalStatus", "GetCheckinByUserID", "GetCheckinByID",
            "UpdateCheckinCheckout", "CancelCheckinCheckout", "GetTripInOutByUserID", "EndTrip");

    private Reply dispatch(String m, Map<String, String> p) {
        if (m.equals("GetMobileVersion")) return ok(row("VersionNo", String.valueOf(mobileVersion)));
        if (m.equals("Login")) return login(p);
        if (!AUTHED.contains(m)) return fail("Unknown method: " + m);
        User u = auth(p);
        if (u == null) return fail(UNAUTHORIZED);
        if (m.equals("Logout")) {
            u.token = null; u.machineCode = null;
            return okEmpty();
        }
        switch (m) {
            case "ChangePassword": {
                String pw = p.getOrDefault("newPassword", "");
                if (pw.isBlank()) return fail("New password cannot be empty.");
                u.password = pw;
                return okEmpty();
            }
            case "CheckDailyAttendance": {
                LocalDate d = date(req(p, "date"));
                return findDay(u.id, d) == null ? okEmpty() : fail(ALREADY_MARKED_IN);
            }
            case "InsertStartTime": return insertStartTime(u, json(p));
            case "GetDailyAttendanceByUserID": {
                LocalDate from = date(req(p, "FromDate")), to = date(req(p, "ToDate"));
                List<Map<String, String>> rows = new ArrayList<>();
                attendance.stream().filter(a -> a.userId == u.id && in(a.attendanceDate, from, to))
                        .sorted(Comparator.comparing((Attendance a) -> a.inTime).reversed())
                        .forEach(a -> rows.add(row("ID", "" + a.id, "AttendanceDate", dt(a.attendanceDate.atStartOfDay()),
                                "InTime", dt(a.inTime), "OutTime", dt(a.outTime), "TotalWorkingHrs", a.totalWorkingHrs,
                                "ApprovalStatus", a.approvalStatus)));
                return ok(rows);
            }
            case "GetDailyAttendanceByID": {
                Attendance a = attendance(id(req(p, "id")));
                if (a == null || a.userId != u.id) return fail("Record not found");
                return ok(row("ID", "" + a.id, "AttendanceDate", dt(a.attendanceDate.atStartOfDay()), "InTime", dt(a.inTime),
                        "OutTime", dt(a.outTime), "TotalWorkingHrs", a.totalWorkingHrs, "InLocation", a.inLocation,
                        "OutLocation", a.outLocation, "UserName", nameOf(a.userId)));
            }
            case "InsertEndTime": return insertEndTime(u, json(p));
            case "GetPendingApproval": {
                List<Map<String, String>> rows = new ArrayList<>();
                attendance.stream().filter(a -> u.supervises.contains(a.userId) && "Pending".equals(a.approvalStatus))
                        .sorted(Comparator.comparing((Attendance a) -> a.inTime))
                        .forEach(a -> rows.add(row("ID", "" + a.id, "UserName", nameOf(a.userId),
                                "AttendanceDate", dt(a.attendanceDate.atStartOfDay()), "InTime", dt(a.inTime),
                                "OutTime", dt(a.outTime), "TotalWorkingHrs", a.totalWorkingHrs)));
                return ok(rows);
            }
            case "ChangeApprovalStatus": {
                Attendance a = attendance(id(req(p, "id")));
                if (a == null || !u.supervises.contains(a.userId)) return fail("Record not found");
                if (!"Pending".equals(a.approvalStatus)) return fail("This mark-in is no longer pending.");
                String st = req(p, "approvalStatusID").trim(), remarks = p.getOrDefault("remarks", "");
                if (st.equals("3")) a.approvalStatus = "Approved";
                else if (st.equals("4")) {
                    if (remarks.isBlank()) return fail("Remarks are required to disapprove.");
                    a.approvalStatus = "DisApproved";
                } else return fail("Invalid approval status: " + st);
                a.approvalRemarks = remarks;
                return okEmpty();
            }
            case "GetCheckinByUserID": {
                LocalDate from = date(req(p, "FromDate")), to = date(req(p, "ToDate"));
                List<Map<String, String>> rows = new ArrayList<>();
                checkins.stream().filter(c -> c.userId == u.id && in(c.checkInTime.toLocalDate(), from, to))
                        .sorted(Comparator.comparing((Checkin c) -> c.checkInTime).reversed())
                        .forEach(c -> rows.add(row("ID", "" + c.id, "CheckinDate", dt(c.checkInTime.toLocalDate().atStartOfDay()),
                                "CheckInTime", dt(c.checkInTime), "CheckOutTime", dt(c.checkOutTime),
                                "TotalTimeSpend", c.totalTimeSpend, "CustomerName", c.customerName,
                                "TicketNo", c.ticketNo, "IsActive", "" + c.active)));
                return ok(rows);
            }
            case "GetCheckinByID": {
                Checkin c = checkin(id(req(p, "id")));
                if (c == null || c.userId != u.id) return fail("Check-in not found");
                return ok(row("ID", "" + c.id, "CheckinDate", dt(c.checkInTime.toLocalDate().atStartOfDay()),
                        "CheckInTime", dt(c.checkInTime), "CheckOutTime", dt(c.checkOutTime), "TotalTimeSpend", c.totalTimeSpend,
                        "CustomerName", c.customerName, "TicketNo", c.ticketNo, "Address", c.address,
                        "ContactPersonName", c.contactPersonName, "CheckinRemarks", c.checkinRemarks,
                        "CheckoutRemarks", c.checkoutRemarks));
            }
            case "UpdateCheckinCheckout": {
                Map<String, String> j = json(p);
                Checkin c = checkin(id(req(j, "ID")));
                if (c == null || c.userId != u.id) return fail("Check-in not found");
                if (!c.active || c.checkOutTime != null) return fail("This check-in is already closed.");
                LocalDateTime out = time(req(j, "CheckOutTime"));
                if (out.isBefore(c.checkInTime.withSecond(0).withNano(0))) return fail("Check out time cannot be before check in time.");
                if (j.getOrDefault("CheckOutRemarks", "").isBlank()) return fail("Check out remarks are required.");
                c.checkOutTime = out;
                String spent = j.getOrDefault("TotalTimeSpend", "").trim();
                c.totalTimeSpend = spent.isEmpty() ? hdotmm(c.checkInTime, out) : spent;
                c.checkoutRemarks = j.get("CheckOutRemarks");
                c.checkOutLocation = j.get("CheckOutLocation");
                c.checkOutLocationName = j.get("CheckOutLocationName");
                return ok(row("ID", "" + c.id));
            }
            case "CancelCheckinCheckout": {
                Checkin c = checkin(id(req(p, "id")));
                if (c == null || c.userId != u.id) return fail("Check-in not found");
                if (!c.active || c.checkOutTime != null) return fail("This check-in is already closed.");
                c.active = false;
                return okEmpty();
            }
            case "GetTripInOutByUserID": {
                LocalDate from = date(req(p, "FromDate")), to = date(req(p, "ToDate"));
                List<Map<String, String>> rows = new ArrayList<>();
                trips.stream().filter(t -> t.userId == u.id && in(t.tripInTime.toLocalDate(), from, to))
                        .sorted(Comparator.comparing((Trip t) -> t.tripInTime).reversed())
                        .forEach(t -> rows.add(row("ID", "" + t.id, "SourceLocation", t.sourceLocation,
                                "SourceName", t.sourceName, "DestinationLocation", t.destinationLocation,
                                "DestinationName", t.destinationName, "TotalKM", t.totalKm,
                                "TripDate", dt(t.tripInTime.toLocalDate().atStartOfDay()), "TripInTime", dt(t.tripInTime),
                                "VehicleType", t.vehicleType, "TripOutTime", dt(t.tripOutTime), "ActualKM", t.actualKm,
                                "Fair", t.fair, "TotalTripTime", t.totalTripTime, "IsActive", "" + t.active)));
                return ok(rows);
            }
            case "EndTrip": {
                Map<String, String> j = json(p);
                Trip t = trip(id(req(j, "ID")));
                if (t == null || t.userId != u.id) return fail("Trip not found");
                if (!t.active || t.tripOutTime != null) return fail("This trip has already ended.");
                LocalDateTime out = time(req(j, "TripOutTime"));
                if (out.isBefore(t.tripInTime.withSecond(0).withNano(0))) return fail("Trip end time cannot be before trip start time.");
                t.tripOutTime = out;
                t.destinationLocation = j.get("DestinationLocation");
                t.destinationName = j.get("DestinationName");
                t.actualKm = j.get("ActualKM");
                t.fair = j.get("Fair");
                t.totalTripTime = hhmm(t.tripInTime, out);
                return ok(row("ID", "" + t.id));
            }
            default: return fail("Unknown method: " + m);
        }
    }

    private Reply login(Map<String, String> p) {
        User u = user(p.getOrDefault("UserName", "").trim());
        if (u == null || !u.password.equals(p.getOrDefault("Password", ""))) return fail(BAD_LOGIN);
        String token = issueToken(u.login, p.getOrDefault("MachineCode", ""));
        return ok(row("UserID", "" + u.id, "Name", u.name, "Token", token));
    }

    private Reply insertStartTime(User u, Map<String, String> j) {
        LocalDateTime in = time(req(j, "InTime"));
        String ad = j.getOrDefault("AttendanceDate", "");
        LocalDate day = ad.isBlank() ? in.toLocalDate() : time(ad).toLocalDate();
        if (findDay(u.id, day) != null) return fail(ALREADY_MARKED_IN);
        Attendance a = new Attendance();
        a.id = attendance.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        a.userId = u.id; a.attendanceDate = day; a.inTime = in;
        a.inLocation = j.get("InLocation"); a.inLocationName = j.get("InLocationName");
        attendance.add(a);
        return ok(row("ID", "" + a.id));
    }

    private Reply insertEndTime(User u, Map<String, String> j) {
        Attendance a = attendance(id(req(j, "ID")));
        if (a == null || a.userId != u.id) return fail("Record not found");
        if (a.outTime != null) return fail("You have already marked out for this day.");
        LocalDateTime out = time(req(j, "OutTime"));
        if (out.isBefore(a.inTime.withSecond(0).withNano(0))) return fail("Mark out time cannot be before mark in time.");
        a.outTime = out;
        a.outLocation = j.get("OutLocation");
        a.outLocationName = j.get("OutLocationName");
        a.totalWorkingHrs = hhmm(a.inTime, out);
        return ok(row("ID", "" + a.id));
    }

    // ---- helpers ----
    private User auth(Map<String, String> p) {
        String tok = p.getOrDefault("Token", ""), mc = p.getOrDefault("MachineCode", "");
        if (tok.isEmpty()) return null;
        for (User u : users) if (tok.equals(u.token) && mc.equals(u.machineCode)) return u;
        return null;
    }
    private Attendance findDay(int userId, LocalDate d) {
        for (Attendance a : attendance) if (a.userId == userId && a.attendanceDate.equals(d)) return a;
        return null;
    }
    private String nameOf(int userId) {
        for (User u : users) if (u.id == userId) return u.name;
        return "";
    }
    private static boolean in(LocalDate d, LocalDate from, LocalDate to) { return !d.isBefore(from) && !d.isAfter(to); }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
    private static String req(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isBlank()) throw new IllegalArgumentException("Invalid or missing parameter: " + name);
        return v;
    }
    private static int id(String s) {
        try { return Integer.parseInt(s.trim()); }
        catch (NumberFormatException e) { throw new IllegalArgumentException("Invalid ID: " + s); }
    }

    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static String dt(LocalDateTime t) { return t == null ? null : t.format(DT); }

    /** "HH:mm" between two times, counted in whole minutes (seconds dropped). */
    static String hhmm(LocalDateTime from, LocalDateTime to) {
        long min = minutes(from, to);
        return String.format("%02d:%02d", min / 60, min % 60);
    }
    /** "H.mm" hours-dot-minutes, the form ApplyCheckOutActivity writes for TotalTimeSpend. */
    static String hdotmm(LocalDateTime from, LocalDateTime to) {
        long min = minutes(from, to);
        return String.format("%d.%02d", min / 60, min % 60);
    }
    private static long minutes(LocalDateTime from, LocalDateTime to) {
        return Math.max(0, Duration.between(from.withSecond(0).withNano(0), to.withSecond(0).withNano(0)).toMinutes());
    }

    /** Date "yyyy-MM-dd"; any time part is ignored. */
    static LocalDate date(String s) { return time(s).toLocalDate(); }

    /** "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss", the forms the app sends. */
    static LocalDateTime time(String s) {
        try {
            String t = s.trim();
            return t.length() == 10 ? LocalDate.parse(t).atStartOfDay() : LocalDateTime.parse(t.replace(' ', 'T'));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid date/time: " + s);
        }
    }

    /** paramList: a flat JSON object of string / number / boolean / null values. */
    private static Map<String, String> json(Map<String, String> p) {
        String s = req(p, "paramList");
        try {
            return new Json(s).object();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid or missing parameter: paramList");
        }
    }

    private static class Json {
        final String s; int i;
        Json(String s) { this.s = s; }
        Map<String, String> object() {
            Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            expect('{');
            if (peek() == '}') { i++; return m; }
            while (true) {
                String k = string();
                expect(':');
                String v;
                if (peek() == '"') v = string();
                else {
                    int st = i;
                    while (i < s.length() && s.charAt(i) != ',' && s.charAt(i) != '}') i++;
                    v = s.substring(st, i).trim();
                    if (v.isEmpty() || v.startsWith("{") || v.startsWith("[")) throw new IllegalArgumentException();
                    if (v.equals("null")) v = null;
                }
                if (v != null) m.put(k, v);
                char c = peek(); i++;
                if (c == '}') return m;
                if (c != ',') throw new IllegalArgumentException();
            }
        }
        char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }
        void expect(char c) { if (peek() != c) throw new IllegalArgumentException(); i++; }
        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'r' -> sb.append('\r');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 'u' -> { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> sb.append(e);   // \" \\ \/
                }
            }
        }
    }
}
