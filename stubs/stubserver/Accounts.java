package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.json;
import static stubserver.StubServer.keep;
import static stubserver.StubServer.kept;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.table;

/**
 * The stub server's account services (api, calendar-api, calendar, regapp, calendar-host,
 * www.calendar-host, api.calendar-sync, calendar-sync and app-backend hosts): the account avatar
 * (the image uploaded last is the one served), shared quotations, joined events, the files
 * attached to events (attachments.txt, files under www/attachments), done-actions of events and
 * notes synchronised between the devices of an account, the new-version check (versions.properties)
 * and error reports. What is sent is kept (kinds avatars, quotations, joins, actions, notes,
 * errors).
 */
class Accounts {
    private static final String AVATAR_URL = "https://calendar-api.example/api/v1.0/account/get_image.php?email=";

    static void routes(Map<String, StubServer.Route> routes) {
        routes.put("/api/v1.0/account/upload_image.php", Accounts::uploadAvatar);
        routes.put("/api/v1.0/account/get_image.php", Accounts::avatar);
        routes.put("/regapp/get_account_img_path.php", Accounts::avatarAddress);
        routes.put("/regapp/get_google_account_img_path.php", Accounts::avatarAddress);
        routes.put("/regapp/post_quotation.php", Accounts::quotation);
        routes.put("/api/user_join_event.php", Accounts::joinEvent);
        routes.put("/api/get_joined_users.php", Accounts::joinedUsers);
        routes.put("/api/sync_event_file.php", Accounts::eventFiles);
        routes.put("/api/download_attached_file.php", Accounts::eventFile);
        routes.put("/api/sync_event_action.php", Accounts::eventAction);
        routes.put("/api/sync_updated_event_action.php", Accounts::updatedEventActions);
        routes.put("/api/note/sync_note.php", Accounts::note);
        routes.put("/api/note/get_update_notes.php", Accounts::updatedNotes);
        routes.put("/update/check_new_version.php", Accounts::checkVersion);
        routes.put("/api/sync_error_google_calendar_task.php", Accounts::errorReport);
    }

    private static StubServer.Reply fail(String message) {
        return json(obj("code", "400", "error", message));
    }

    private static File avatarFile(String email) {
        return StubServer.storeFile("avatar-" + HexFormat.of().formatHex(email.toLowerCase().getBytes(StandardCharsets.UTF_8)) + ".img");
    }

    /** Keeps the account's avatar, a JPEG or PNG sent in base64 as image_data. */
    static StubServer.Reply uploadAvatar(StubServer.Req req) throws Exception {
        byte[] image;
        try {
            image = Base64.getDecoder().decode(req.get("image_data"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        boolean jpeg = image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
        boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        if (req.get("email").isEmpty() || !(jpeg || png)) {
            return fail("no account or no image");
        }
        Files.write(avatarFile(req.get("email")).toPath(), image);
        keep("avatars", new HashMap<>(Map.of("id", req.get("email").toLowerCase(), "file_name", req.get("image_name"),
                "mac", req.get("mac"))));
        return json(obj("code", "200", "file_name", req.get("image_name")));
    }

    /** The avatar of the account email. */
    static StubServer.Reply avatar(StubServer.Req req) throws Exception {
        File file = avatarFile(req.get("email"));
        if (req.get("email").isEmpty() || !file.isFile()) {
            return null;
        }
        byte[] image = Files.readAllBytes(file.toPath());
        return StubServer.bytes(image[1] == 'P' ? "image/png" : "image/jpeg", image);
    }

    /** The address of the avatar of app_account, empty when it has none. */
    static StubServer.Reply avatarAddress(StubServer.Req req) throws Exception {
        String email = req.get("app_account");
        boolean has = !email.isEmpty() && avatarFile(email).isFile();
        return StubServer.text("text/plain; charset=utf-8", has ? AVATAR_URL + URLEncoder.encode(email, StandardCharsets.UTF_8) : "");
    }

    /** Keeps a shared quotation: "fail" without content. */
    static StubServer.Reply quotation(StubServer.Req req) throws Exception {
        if (req.get("content").isEmpty()) {
            return StubServer.text("text/plain", "fail");
        }
        keep("quotations", new HashMap<>(Map.of("content", req.get("content"), "author", req.get("author"),
                "user_name", req.get("user_name"), "equipment", req.get("equipment"))));
        return StubServer.text("text/plain", "success");
    }

    /** Keeps that the account joined the event, with the event's new key. */
    static StubServer.Reply joinEvent(StubServer.Req req) throws Exception {
        if (req.get("email").isEmpty() || req.get("event_id").isEmpty()) {
            return fail("no account or event");
        }
        keep("joins", new HashMap<>(Map.of("id", req.get("email").toLowerCase() + "/" + req.get("event_id"),
                "email", req.get("email"), "event_id", req.get("event_id"), "key_event", req.get("key_event"))));
        return json(obj("code", "100"));
    }

    /** The guests who joined the event through user_join_event.php: its accepted list. */
    static StubServer.Reply joinedUsers(StubServer.Req req) throws Exception {
        List<Object> users = new ArrayList<>();
        for (Map<String, String> join : kept("joins")) {
            if (join.get("event_id").equals(req.get("event_id"))) {
                users.add(obj("email", join.get("email")));
            }
        }
        return json(obj("code", "100", "list", users));
    }

    /** The files attached to the account's event, less the file ids the device has (file_ids). */
    static StubServer.Reply eventFiles(StubServer.Req req) throws Exception {
        if (req.get("email").isEmpty()) {
            return fail("no account");
        }
        List<String> known = Arrays.asList(req.get("file_ids").split(","));
        List<Object> files = new ArrayList<>();
        for (String[] row : table("attachments.txt")) {
            if (row[1].equalsIgnoreCase(req.get("email")) && row[2].equals(req.get("event_id")) && !known.contains(row[0])) {
                files.add(obj("file_id", row[0], "file_name", row[3], "server_name", row[4]));
            }
        }
        return json(obj("code", "100", "new_list", files));
    }

    /** An attached file of the account, by its server name. */
    static StubServer.Reply eventFile(StubServer.Req req) throws Exception {
        for (String[] row : table("attachments.txt")) {
            if (row[1].equalsIgnoreCase(req.get("email")) && row[4].equals(req.get("server_name"))) {
                File file = new File(StubServer.data, "www/attachments/" + row[4]);
                return StubServer.bytes("application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        }
        return null;
    }

    private static Map<String, String> findKept(String kind, String id, String email) throws Exception {
        Map<String, String> record = kept(kind, id);
        return record != null && record.get("email").equalsIgnoreCase(email) ? record : null;
    }

    /** Keeps a done-action of an event (user_event_action_id -1: a new one) and answers its id. */
    static StubServer.Reply eventAction(StubServer.Req req) throws Exception {
        Map<String, String> sent = StubServer.GSON.fromJson(req.get("action_event"), new TypeToken<Map<String, String>>() {}.getType());
        if (sent == null || req.get("email").isEmpty() || !sent.keySet().containsAll(
                List.of("user_event_action_id", "user_event_id", "action_date", "action"))) {
            return fail("no account or action");
        }
        Map<String, String> action = "-1".equals(sent.get("user_event_action_id")) ? new HashMap<>()
                : findKept("actions", sent.get("user_event_action_id"), req.get("email"));
        if (action == null) {
            return fail("unknown action");
        }
        action.putAll(Map.of("email", req.get("email"), "mac", req.get("mac"), "user_event_id", sent.get("user_event_id"),
                "action_date", sent.get("action_date"), "action", sent.get("action"),
                "time", String.valueOf(System.currentTimeMillis())));
        action = keep("actions", action);
        return json(obj("code", "100", "user_event_action_id", Integer.parseInt(action.get("id"))));
    }

    private static long millis(String time) {
        try {
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The account's done-actions the device lacks (ids it does not list), and those of its ids
     * another device changed since last_sync_time (milliseconds).
     */
    static StubServer.Reply updatedEventActions(StubServer.Req req) throws Exception {
        List<String> known = Arrays.asList(req.get("ids").split(","));
        List<Object> added = new ArrayList<>();
        List<Object> updated = new ArrayList<>();
        for (Map<String, String> action : kept("actions")) {
            if (!action.get("email").equalsIgnoreCase(req.get("email"))) {
                continue;
            }
            Map<String, Object> item = obj("user_event_action_id", Integer.parseInt(action.get("id")),
                    "user_event_id", Integer.parseInt(action.get("user_event_id")),
                    "action_date", action.get("action_date"), "action", Integer.parseInt(action.get("action")));
            if (!known.contains(action.get("id"))) {
                if (!action.get("action").equals("0")) {
                    added.add(item);
                }
            } else if (!action.get("mac").equals(req.get("mac")) && millis(action.get("time")) > millis(req.get("last_sync_time"))) {
                updated.add(item);
            }
        }
        return json(obj("code", "100", "new_list", added, "update_list", updated));
    }

    /** Keeps a note of the account: action 1 adds it, 2 changes it, 3 deletes it (by public id). */
    static StubServer.Reply note(StubServer.Req req) throws Exception {
        String action = req.get("action");
        Map<String, String> note = action.equals("1") ? new HashMap<>() : findKept("notes", req.get("id"), req.get("email"));
        if (note == null || req.get("email").isEmpty() || !List.of("1", "2", "3").contains(action)) {
            return fail("unknown note or action");
        }
        note.putAll(Map.of("email", req.get("email"), "device", req.get("device_id"), "uuid", req.get("uuid"),
                "status", action.equals("3") ? "0" : "1", "time", String.valueOf(System.currentTimeMillis())));
        if (!action.equals("3")) {
            note.put("content", req.get("content"));
        }
        note = keep("notes", note);
        return json(obj("code", "100", "req_id", req.get("req_id"), "public_note_id", Integer.parseInt(note.get("id")),
                "status", note.get("status")));
    }

    /** The account's notes another device changed since last_time (milliseconds; empty: all). */
    static StubServer.Reply updatedNotes(StubServer.Req req) throws Exception {
        long now = System.currentTimeMillis();
        List<Object> notes = new ArrayList<>();
        for (Map<String, String> note : kept("notes")) {
            if (note.get("email").equalsIgnoreCase(req.get("email")) && !note.get("device").equals(req.get("mac"))
                    && millis(note.get("time")) > millis(req.get("last_time"))) {
                notes.add(obj("publicNoteId", Integer.parseInt(note.get("id")), "uuid", note.get("uuid"),
                        "content", note.getOrDefault("content", ""), "status", note.get("status")));
            }
        }
        return json(obj("code", "100", "list", notes, "list_size", notes.size(), "last_sync_time", String.valueOf(now)));
    }

    /** require "1" when the version code sent is below the current one of its os. */
    static StubServer.Reply checkVersion(StubServer.Req req) throws Exception {
        String current = StubServer.props("versions.properties").getProperty(req.get("os"));
        int version = req.getInt("version", -1);
        if (current == null || version < 0) {
            return fail("unknown os or version");
        }
        return json(obj("code", "200", "require", version < Integer.parseInt(current) ? "1" : "0", "current", current));
    }

    /** Keeps an error report (with the host it was sent to). */
    static StubServer.Reply errorReport(StubServer.Req req) throws Exception {
        if (req.get("task_error").isEmpty()) {
            return fail("no report");
        }
        Map<String, String> report = new HashMap<>();
        for (String field : List.of("task_error", "email", "brand", "model", "sdk_version", "app_type")) {
            report.put(field, req.get(field));
        }
        report.put("host", req.host);
        keep("errors", report);
        return json(obj("code", "200"));
    }
}
