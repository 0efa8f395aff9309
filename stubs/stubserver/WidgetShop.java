package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.json;
import static stubserver.StubServer.keep;
import static stubserver.StubServer.kept;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.table;

/**
 * The stub server's widget store (widgets.vendor, widget.calendarhost, calendarhost, widget.app,
 * widget.calendar, img and service-host hosts): the store list of items.txt with each item's paid
 * flag for the account asking, purchases registered after payment, the widget account (an email
 * confirmed through the link of the mail the registration sends, kept as "mails"), help pages of
 * help.txt, and the files: the .dc archive of a DC widget (its template database
 * dcwidget/TEMPLATE.wid as CODE.wid, with the fonts of dcwidget/), the .kwgt preset of a KWGT
 * widget, and the images under www/.
 */
class WidgetShop {
    private static final int ID = 0, PARENT = 1, CATEGORY = 2, CODE = 3, NAME = 4, AUTHOR = 5, TYPE = 6,
            WIDGET_TYPE = 7, DISPLAY = 8, IMAGE = 9, WALLPAPER = 10, PRICE = 11, FREE = 12, DISCOUNT = 13, TEMPLATE = 14;
    private static final String HELP_URL = "https://service-host.example/widget/help/";
    private static final String CONFIRM_URL = "https://service-host.example/widget/v2.11/widget_confirm.php?req_id=";

    static void routes(Map<String, StubServer.Route> routes) {
        routes.put("/widget/v2.11/list.php", WidgetShop::list);
        routes.put("/widget/v2.11/add.php", WidgetShop::add);
        routes.put("/widget/v2.11/widget_registration.php", WidgetShop::register);
        routes.put("/widget/v2.11/widget_confirm.php", WidgetShop::confirm);
        routes.put("/widget/v2.11/widget_verify_registration.php", WidgetShop::verify);
        routes.put("/widget/v2.11/widget_reg_complete.php", WidgetShop::complete);
        routes.put("/widget/v2.11/widget_help_items.php", WidgetShop::helpItems);
    }

    private static String[] item(String code, String widgetType) throws IOException {
        for (String[] row : table("items.txt")) {
            if (row[CODE].equals(code) && (widgetType == null || row[WIDGET_TYPE].equals(widgetType))) {
                return row;
            }
        }
        return null;
    }

    /* Whether a purchase of the item was registered for the account email. */
    private static boolean owns(String email, String code) throws IOException {
        for (Map<String, String> purchase : kept("purchases")) {
            if (!email.isEmpty() && email.equalsIgnoreCase(purchase.get("email")) && code.equals(purchase.get("code"))) {
                return true;
            }
        }
        return false;
    }

    /** The items of a category under parent_id (none: the top of the store), paid 1 when owned. */
    static StubServer.Reply list(StubServer.Req req) throws Exception {
        String parent = req.get("parent_id").isEmpty() ? "0" : req.get("parent_id");
        List<Object> items = new ArrayList<>();
        for (String[] row : table("items.txt")) {
            if (row[CATEGORY].equals(req.get("category")) && row[PARENT].equals(parent)) {
                items.add(obj("id", Integer.parseInt(row[ID]), "code", row[CODE], "name", row[NAME], "author", row[AUTHOR],
                        "type", row[TYPE], "widget_type", row[WIDGET_TYPE], "display_type", row[DISPLAY],
                        "img_path", row[IMAGE], "wallpaper", row[WALLPAPER], "price_code", row[PRICE],
                        "paid", owns(req.get("email"), row[CODE]) ? 1 : 0, "free", Integer.parseInt(row[FREE]),
                        "discount_rate", Integer.parseInt(row[DISCOUNT])));
            }
        }
        return json(items);
    }

    private static StubServer.Reply fail(String message) {
        return json(obj("code", "400", "status", "fail", "message", message));
    }

    private static StubServer.Reply success(Object... more) {
        Map<String, Object> reply = obj("code", "200", "status", "success");
        reply.putAll(obj(more));
        return json(reply);
    }

    /** Registers the paid purchase of an item (by its Play product) under its transaction id. */
    static StubServer.Reply add(StubServer.Req req) throws Exception {
        String[] item = item(req.get("code"), null);
        if (item == null || item[PRICE].isEmpty() || !item[PRICE].equals(req.get("productIdentifier"))
                || req.get("transactionID").isEmpty()) {
            return fail("unknown item, product or transaction");
        }
        keep("purchases", new HashMap<>(Map.of("id", req.get("transactionID"), "code", item[CODE],
                "product", item[PRICE], "email", req.get("email"))));
        return success();
    }

    /** Starts a widget account: keeps the request and the mail that carries its confirmation link. */
    static StubServer.Reply register(StubServer.Req req) throws Exception {
        String email = req.get("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+") || req.get("req_id").isEmpty()) {
            return fail("bad email or request");
        }
        keep("registrations", new HashMap<>(Map.of("id", req.get("req_id"), "email", email, "confirmed", "0")));
        keep("mails", new HashMap<>(Map.of("to", email, "link", CONFIRM_URL + req.get("req_id"))));
        return success();
    }

    /** The link of the confirmation mail. */
    static StubServer.Reply confirm(StubServer.Req req) throws Exception {
        Map<String, String> registration = kept("registrations", req.get("req_id"));
        if (registration == null) {
            return null;
        }
        registration.put("confirmed", "1");
        keep("registrations", registration);
        return StubServer.html("<html><body><p>" + registration.get("email") + " đã được xác nhận.</p></body></html>");
    }

    /* The confirmed registration of req_id for the request's email, or null. */
    private static Map<String, String> confirmed(StubServer.Req req) throws IOException {
        Map<String, String> registration = kept("registrations", req.get("req_id"));
        return registration != null && registration.get("email").equalsIgnoreCase(req.get("email"))
                && registration.get("confirmed").equals("1") ? registration : null;
    }

    /** Success once the mail's link was opened, with widget_code when the account owns it. */
    static StubServer.Reply verify(StubServer.Req req) throws Exception {
        if (confirmed(req) == null) {
            return json(obj("code", "200", "status", "waiting"));
        }
        String code = req.get("widget_code");
        return success("email", req.get("email"), "widget_code", owns(req.get("email"), code) ? code : "");
    }

    /** Puts the purchases of trans_list (transaction ids) under the confirmed account. */
    static StubServer.Reply complete(StubServer.Req req) throws Exception {
        if (confirmed(req) == null) {
            return fail("account not confirmed");
        }
        List<String> transactions = Arrays.asList(req.get("trans_list").split(","));
        int linked = 0;
        for (Map<String, String> purchase : kept("purchases")) {
            if (transactions.contains(purchase.get("id"))) {
                purchase.put("email", req.get("email"));
                keep("purchases", purchase);
                linked++;
            }
        }
        return success("linked", String.valueOf(linked));
    }

    /** The help pages of a widget type, with their addresses. */
    static StubServer.Reply helpItems(StubServer.Req req) throws Exception {
        List<Object> items = new ArrayList<>();
        List<String[]> rows = table("help.txt");
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (row[1].equals(req.get("type")) || row[1].equals("all")) {
                items.add(obj("id", (long) i + 1, "name", row[2], "contentUrl", HELP_URL + row[0] + ".html"));
            }
        }
        return json(items);
    }

    /** Paths no route names: help pages, widget downloads and the files under www/. */
    static StubServer.Reply file(StubServer.Req req) throws Exception {
        String path = req.path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/widget/help/") && name.endsWith(".html")) {
            for (String[] row : table("help.txt")) {
                if (name.equals(row[0] + ".html")) {
                    return StubServer.html("<html><body><h3>" + row[2] + "</h3>" + row[3] + "</body></html>");
                }
            }
            return null;
        }
        if (path.startsWith("/download/dcwidget/") && name.endsWith(".dc")) {
            String[] item = item(name.substring(0, name.length() - 3), "dcwidget");
            return item == null ? null : StubServer.bytes("application/zip", dcArchive(item));
        }
        if (path.startsWith("/download/kwgt/") && name.endsWith(".kwgt")) {
            String[] item = item(name.substring(0, name.length() - 5), "kwgt");
            return item == null ? null : StubServer.bytes("application/zip", zip(Map.of("preset.json",
                    StubServer.GSON.toJson(obj("title", item[NAME], "author", item[AUTHOR], "code", item[CODE])).getBytes("UTF-8"))));
        }
        File www = new File(StubServer.data, "www").getCanonicalFile();
        File file = new File(www, path).getCanonicalFile();
        if (!file.isFile()) {
            // A thumbnail is the image itself.
            file = new File(www, path.replace("/thumbnail/", "/")).getCanonicalFile();
        }
        if (!file.isFile() || !file.toPath().startsWith(www.toPath())) {
            return null;
        }
        return StubServer.bytes(name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /* The archive of a DC widget: CODE.wid and the template fonts, at its top. */
    private static byte[] dcArchive(String[] item) throws IOException {
        File folder = new File(StubServer.data, "dcwidget");
        Map<String, byte[]> entries = new HashMap<>();
        entries.put(item[CODE] + ".wid", Files.readAllBytes(new File(folder, item[TEMPLATE] + ".wid").toPath()));
        for (File font : folder.listFiles((dir, file) -> file.endsWith(".ttf"))) {
            entries.put(font.getName(), Files.readAllBytes(font.toPath()));
        }
        return zip(entries);
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
