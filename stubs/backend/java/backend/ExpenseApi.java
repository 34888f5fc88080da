package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uploaded files (api/hrm_master/files, for every area) and reimbursement claims at
 * api.example:81/api/payroll: expense types, a claim's writing (an OD's expense is a claim with its
 * odId), the user's and the approver's lists, one claim, its trail, and approval or rejection by
 * an Admin. Answers use {"status", "message", "data"}; refusals carry a status other than 200.
 * Also the visit details of the caller's own pending outdoor duty (stored on the OD request).
 */
final class ExpenseApi {
    private static final String STAMP = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String PENDING = "PENDING";
    private static Path fileDir;

    private ExpenseApi() {
    }

    static void register() {
        Backend.route("POST", "/api/hrm_master/files", ExpenseApi::upload);
        Backend.publicRoute("GET", "/api/hrm_master/files/*", ExpenseApi::download);
        Backend.route("POST", "/api/payroll/getExpenseTypes", r -> ok(Backend.state().list("expenseTypes")));
        Backend.route("POST", "/api/payroll/addReimbursement", r -> save(r, null));
        Backend.route("POST", "/api/payroll/updateReimbursement", r -> save(r, claim(r)));
        Backend.route("POST", "/api/payroll/getReimbursements", ExpenseApi::list);
        Backend.route("POST", "/api/payroll/getReimbursementDetails", ExpenseApi::details);
        Backend.route("POST", "/api/payroll/getReimbursementTrail", ExpenseApi::trail);
        Backend.route("POST", "/api/payroll/approveReimbursementV2", r -> decide(r, true));
        Backend.route("POST", "/api/payroll/approveReimbursementV3", r -> decide(r, true));
        Backend.route("POST", "/api/payroll/rejectReimbursement", r -> decide(r, false));
        Backend.route("POST", "/api/payroll/v1/addOdDetails", r -> odDetails(r, false));
        Backend.route("POST", "/api/payroll/v1/updateOdDetails", r -> odDetails(r, true));
    }

    private static Backend.Reply ok(JsonElement data) {
        return Backend.ok(Backend.obj("status", 200, "message", "Success", "data", data));
    }

    private static Backend.Reply refuse(int status, String message) {
        return Backend.ok(Backend.obj("status", status, "message", message));
    }

    private static String now() {
        return new SimpleDateFormat(STAMP, Locale.US).format(new Date());
    }

    static boolean isAdmin(JsonObject employee) {
        for (JsonElement role : employee.getAsJsonArray("roles")) {
            if ("Admin".equals(Backend.text(role.getAsJsonObject(), "roleName"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the multipart "file" part under uploadedFiles; answers its id (data) and where it is
     * served (path).
     */
    static Backend.Reply upload(Backend.Request request) throws IOException {
        String type = request.headers.getFirst("Content-Type");
        String boundary = type == null || !type.contains("boundary=") ? null : type.substring(type.indexOf("boundary=") + 9);
        String body = new String(request.raw, StandardCharsets.ISO_8859_1);
        for (String part : boundary == null ? new String[0] : body.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String fileName = part.substring(name + 10, part.indexOf('"', name + 10));
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (fileDir == null) {
                fileDir = Files.createTempDirectory("backend-files");
            }
            JsonArray files = Backend.state().list("uploadedFiles");
            int id = 900 + files.size() + 1;
            Path stored = Files.write(fileDir.resolve(id + "-" + fileName), content);
            String url = "http://api.example:81/api/hrm_master/files/" + id + "/" + fileName;
            files.add(Backend.obj("id", String.valueOf(id), "name", fileName, "path", url, "url", url,
                    "size", content.length, "stored", stored.toString()));
            return Backend.ok(Backend.obj("status", 200, "message", "File uploaded", "data", id, "path", url));
        }
        return refuse(400, "No file");
    }

    /** An uploaded file's bytes, at the path its upload answered (previews and downloads send no token). */
    private static Backend.Reply download(Backend.Request request) throws IOException {
        JsonObject file = Backend.state().find("uploadedFiles", "id", request.tail.split("/")[0]);
        return file == null || !file.has("stored") ? Backend.reply(404, Backend.obj("status", 404, "message", "File not found"))
                : Backend.file(Files.readAllBytes(Path.of(Backend.text(file, "stored"))));
    }

    private static JsonObject claim(Backend.Request request) {
        return Backend.state().find("reimbursements", "id", Backend.text(request.body, "id"));
    }

    /** The claim as the caller sees it: may they approve or reject it now. */
    private static JsonObject view(JsonObject claim, JsonObject caller) {
        JsonObject copy = claim.deepCopy();
        copy.addProperty("canApprove", isAdmin(caller) && PENDING.equals(Backend.text(claim, "status")));
        return copy;
    }

    /** The OD request with the expense claim filed for it (as "expenses"), as the caller sees it. */
    static JsonObject withClaim(JsonObject od, JsonObject caller) {
        JsonObject claim = Backend.state().find("reimbursements", "odId", Backend.text(od, "id"));
        if (claim == null) {
            return od;
        }
        JsonObject copy = od.deepCopy();
        copy.add("expenses", view(claim, caller));
        return copy;
    }

    private static String stamp(String day) throws ParseException {
        return new SimpleDateFormat(STAMP, Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day));
    }

    /** The posted files, with the name and URL of those uploaded here. */
    static JsonArray files(JsonArray posted) {
        JsonArray files = new JsonArray();
        for (JsonElement e : posted == null ? new JsonArray() : posted) {
            String id = Backend.text(e.getAsJsonObject(), "fileId");
            JsonObject stored = Backend.state().find("uploadedFiles", "id", id);
            files.add(stored == null ? e : Backend.obj("fileId", id, "fileName", stored.get("name"), "url", stored.get("path")));
        }
        return files;
    }

    private static Backend.Reply save(Backend.Request request, JsonObject existing) throws ParseException {
        JsonObject body = request.body;
        JsonObject caller = request.employee;
        JsonArray items = body.getAsJsonArray("items");
        if (items == null || items.size() == 0) {
            return refuse(400, "Please add Expense");
        }
        String odId = Backend.text(body, "odId");
        JsonArray claims = Backend.state().list("reimbursements");
        if (existing == null && odId != null && !odId.isEmpty()
                && Backend.state().find("reimbursements", "odId", odId) != null) {
            return refuse(409, "Expense of this OD is already added");
        }
        if (existing != null && (!existing.get("userId").equals(caller.get("userId"))
                || !PENDING.equals(Backend.text(existing, "status")))) {
            return refuse(400, "This expense can no longer be changed");
        }
        for (JsonElement e : items) {
            JsonElement amount = e.getAsJsonObject().get("amount");
            if (amount == null || amount.getAsDouble() <= 0) {
                return refuse(400, "Amount should be greater than 0");
            }
        }
        JsonObject claim = existing;
        if (claim == null) {
            int id = claims.size() + 1;
            claim = Backend.obj("id", String.valueOf(id), "code", String.format("RB-%04d", id),
                    "userId", caller.get("userId"), "siteId", caller.get("siteId"), "odId", odId,
                    "name", Backend.text(caller, "firstName") + " " + Backend.text(caller, "lastName"),
                    "employeeCode", caller.get("employeeCode"), "designation", caller.get("designation"),
                    "date", now(), "approveAmount", 0.0, "voucherNumber", null, "trail", new JsonArray());
            claims.add(claim);
        }
        JsonArray bills = new JsonArray();
        double total = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            double amount = item.get("amount").getAsDouble();
            total += amount;
            JsonObject type = Backend.state().find("expenseTypes", "code", Backend.text(item, "expenseType"));
            bills.add(Backend.obj("itemId", String.valueOf(claim.get("id").getAsInt() * 100 + bills.size() + 1),
                    "expenseType", item.get("expenseType"), "expenseTypeName", item.get("expenseTypeName"),
                    "billNumber", item.get("billNumber"), "billDate", item.get("billDate"), "amount", amount,
                    "maxAmount", type == null ? 0.0 : type.get("maxAmount"), "rate", item.get("rate"), "unit", item.get("unit"),
                    "isBillable", item.get("isBillable"), "isFlagged", type != null && type.get("isFlagged").getAsBoolean(),
                    "reason", item.get("reason"), "approveAmount", null, "approveStatus", 0,
                    "files", files(item.getAsJsonArray("fileDto"))));
        }
        claim.addProperty("status", PENDING);
        claim.addProperty("statusColor", "#FF9800");
        claim.addProperty("dateFrom", stamp(Backend.text(body, "dateFrom")));
        claim.addProperty("dateTo", stamp(Backend.text(body, "dateTo")));
        claim.addProperty("billAmount", total);
        claim.add("bills", bills);
        claim.getAsJsonArray("trail").add(Backend.obj("dateTime", now(), "state", existing == null ? "Applied" : "Updated",
                "remarks", "", "statusColor", "#FF9800"));
        return Backend.ok(Backend.obj("status", 200, "message", "Success", "data", claim.get("id")));
    }

    /** USER: the caller's claims; APPROVER (Admin only): everyone's, of one site if filterSiteId. */
    private static Backend.Reply list(Backend.Request request) throws ParseException {
        JsonObject body = request.body;
        JsonObject caller = request.employee;
        boolean approver = "APPROVER".equals(Backend.text(body, "role"));
        if (approver && !isAdmin(caller)) {
            return refuse(403, "You are not an approver");
        }
        boolean pending = body.has("isPending") && body.get("isPending").getAsBoolean();
        String site = Backend.text(body, "filterSiteId");
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(
                new SimpleDateFormat("MMM-yyyy", Locale.US).parse(Backend.text(body, "month")));
        JsonArray answer = new JsonArray();
        JsonArray claims = Backend.state().list("reimbursements");
        for (int i = claims.size() - 1; i >= 0; i--) {
            JsonObject claim = claims.get(i).getAsJsonObject();
            boolean visible = approver ? site == null || site.isEmpty() || site.equals(Backend.text(claim, "siteId"))
                    : claim.get("userId").equals(caller.get("userId"));
            boolean inList = pending ? PENDING.equals(Backend.text(claim, "status"))
                    : Backend.text(claim, "date").startsWith(month);
            if (visible && inList) {
                answer.add(view(claim, caller));
            }
        }
        return ok(answer);
    }

    private static Backend.Reply details(Backend.Request request) {
        JsonObject claim = claim(request);
        if (claim == null || !isAdmin(request.employee) && !claim.get("userId").equals(request.employee.get("userId"))) {
            return refuse(404, "Reimbursement not found");
        }
        return ok(view(claim, request.employee));
    }

    private static Backend.Reply trail(Backend.Request request) {
        JsonObject claim = claim(request);
        return claim == null ? refuse(404, "Reimbursement not found") : ok(claim.get("trail"));
    }

    /** Approves (with the approved amount of each bill) or rejects a pending claim. */
    private static Backend.Reply decide(Backend.Request request, boolean approve) {
        JsonObject body = request.body;
        JsonObject claim = claim(request);
        if (claim == null) {
            return refuse(404, "Reimbursement not found");
        }
        if (!isAdmin(request.employee)) {
            return refuse(403, "You are not allowed to decide this claim");
        }
        if (!PENDING.equals(Backend.text(claim, "status"))) {
            return refuse(400, "Reimbursement is not pending");
        }
        JsonArray decided = body.getAsJsonArray("itemApproveAmountDTO");
        for (JsonElement e : decided == null ? new JsonArray() : decided) {
            JsonObject item = e.getAsJsonObject();
            for (JsonElement b : claim.getAsJsonArray("bills")) {
                JsonObject bill = b.getAsJsonObject();
                if (bill.get("itemId").getAsString().equals(Backend.text(item, "itemId"))) {
                    boolean approved = approve && item.get("isApproved").getAsBoolean();
                    bill.addProperty("approveStatus", approved ? 1 : 0);
                    bill.addProperty("approveAmount", approved ? item.get("approveAmount").getAsDouble() : 0.0);
                    bill.add("files", files(item.getAsJsonArray("fileDto")));
                }
            }
        }
        String status = approve ? "APPROVED" : "REJECTED";
        String color = approve ? "#4CAF50" : "#F44336";
        claim.addProperty("status", status);
        claim.addProperty("statusColor", color);
        claim.addProperty("approveAmount", approve ? Double.parseDouble(Backend.text(body, "approveAmount")) : 0.0);
        claim.getAsJsonArray("trail").add(Backend.obj("dateTime", now(), "state", approve ? "Approved" : "Rejected",
                "remarks", Backend.text(body, "remarks"), "statusColor", color));
        return Backend.ok(Backend.obj("status", 200, "message", approve ? "Approved" : "Rejected"));
    }

    private static Backend.Reply odDetails(Backend.Request request, boolean update) {
        JsonObject body = request.body;
        JsonObject od = Backend.state().find("odRequests", "id", Backend.text(body, "odId"));
        if (od == null || od.get("empId").getAsInt() != request.employee.get("empId").getAsInt()) {
            return refuse(404, "OD request not found");
        }
        if (!"Pending".equals(Backend.text(od, "status"))) {
            return refuse(400, "OD request is no longer pending");
        }
        boolean exists = od.has("odDetails") && !od.get("odDetails").isJsonNull();
        if (update != exists) {
            return refuse(400, update ? "No details to update" : "Details are already added");
        }
        JsonObject details = Backend.obj("id", update ? od.getAsJsonObject("odDetails").get("id") : od.get("id"),
                "visitMode", body.get("modeOfComm"), "orderedAmount", body.get("orderedAmount"),
                "visitingFiles", files(body.getAsJsonArray("visitingFiles")),
                "requiredFiles", files(body.getAsJsonArray("requiredFiles")));
        for (String field : new String[]{"clientName", "contactNo", "contactPerson", "placeOfVisit", "reasonOfVisit",
                "disOfSumm", "remarks", "visitTimestamp"}) {
            details.add(field, body.get(field));
        }
        od.add("odDetails", details);
        return Backend.ok(Backend.obj("status", 200, "message", "Success"));
    }
}
