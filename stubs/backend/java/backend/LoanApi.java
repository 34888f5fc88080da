package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static backend.Backend.obj;
import static backend.Backend.text;

/**
 * Loans and advances (/api/financing/..., any host): the masters (interest slabs, document types,
 * payment and repayment modes, states) from seed-loan.json, the requests with their state trail,
 * and the repayment schedule computed from a request. Engine entity 1 is a loan, 2 an advance.
 * A request's requester may edit it and move it on while its state lists "requesterNext"; an Admin
 * opening the list as APPROVER acts on the states that list "approverNext". Uploaded documents are
 * those of POST /api/hrm_master/files (ExpenseApi).
 */
final class LoanApi {
    private static final String BASE = "/api/financing/";

    private LoanApi() {
    }

    static void register() {
        Backend.route("GET", BASE + "loan_document_master/v1/getAll/*", r -> list("loanDocumentTypes"));
        Backend.route("GET", BASE + "advance_interest/v1/get/all/*", r -> list("loanInterestSlabs"));
        Backend.route("GET", BASE + "advance_payment_mode/v1/get/*", r -> list("loanPaymentModes"));
        Backend.route("GET", BASE + "advance_repayment_type/v1/get/*", r -> list("loanRepaymentTypes"));
        Backend.route("POST", BASE + "loan/initial_state", LoanApi::initialStates);
        Backend.route("POST", BASE + "loan/v1/interest/calculateInterest", LoanApi::calculate);
        Backend.route("POST", BASE + "loan/v1/get/all", LoanApi::all);
        Backend.route("POST", BASE + "loan/v2/getById", LoanApi::byId);
        Backend.route("POST", BASE + "loan/v1/add", LoanApi::add);
        Backend.route("PUT", BASE + "loan/v1/update", LoanApi::update);
        Backend.route("PUT", BASE + "loan/v1/document/deactivate", LoanApi::deactivate);
        Backend.route("GET", BASE + "loan/v1/getRepaymentById/*", LoanApi::repayments);
        Backend.route("GET", BASE + "loan/v1/getLoanStateTransition/*", LoanApi::trail);
    }

    private static Backend.Reply ok(String message, JsonElement data) {
        return Backend.ok(obj("status", 200, "message", message, "data", data));
    }

    /** A refusal in the answer's status; the screens show its message. */
    private static Backend.Reply refuse(int status, String message) {
        return Backend.ok(obj("status", status, "message", message));
    }

    /** A refused change: an HTTP error, which the form shows as failed. */
    private static Backend.Reply fail(int status, String message) {
        return Backend.reply(status, obj("status", status, "message", message));
    }

    private static Backend.Reply list(String name) {
        return ok("OK", Backend.state().list(name));
    }

    private static State state() {
        return Backend.state();
    }

    private static int userId(Backend.Request request) {
        return request.employee.get("userId").getAsInt();
    }

    private static boolean isAdmin(Backend.Request request) {
        for (JsonElement role : request.employee.getAsJsonArray("roles")) {
            if ("Admin".equals(text(role.getAsJsonObject(), "roleName"))) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String field) {
        String value = text(o, field);
        return value == null ? "" : value;
    }

    private static double number(JsonObject o, String field) {
        String value = text(o, field);
        try {
            return value == null ? 0 : Double.parseDouble(value.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonPrimitive amount(double value) {
        return new JsonPrimitive(new BigDecimal(BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()));
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** A stored date as the app reads it back: ISO with milliseconds and a numeric zone. */
    private static String date(String stored) {
        return stored == null ? "" : stored.endsWith("Z") ? stored.substring(0, stored.length() - 1) + "+0000" : stored;
    }

    private static String now() {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date());
    }

    private static JsonObject loan(String id) {
        return state().find("loans", "id", id);
    }

    private static JsonObject loanState(JsonObject loan) {
        return state().find("loanStates", "id", text(loan, "stateId"));
    }

    private static JsonObject name(String list, String id) {
        JsonObject item = state().find(list, "id", id);
        return obj("id", id, "name", item == null ? "" : text(item, "name"));
    }

    private static JsonObject person(int userId) {
        JsonObject e = state().employee(userId);
        return obj("id", userId, "name", text(e, "firstName") + " " + text(e, "lastName"), "code", text(e, "employeeCode"),
                "designation", obj("id", 0, "name", text(e, "designation")), "department", obj("id", 0, "name", text(e, "department")));
    }

    /** The states the caller may move the request to: none unless it is theirs to act on. */
    private static List<JsonObject> nextStates(JsonObject loan, Backend.Request request, String userType) {
        JsonObject current = loanState(loan);
        boolean approver = "APPROVER".equalsIgnoreCase(userType);
        JsonArray ids = current.getAsJsonArray(approver ? "approverNext" : "requesterNext");
        List<JsonObject> next = new ArrayList<>();
        boolean mine = approver ? isAdmin(request) : loan.get("requestedForId").getAsInt() == userId(request);
        if (ids != null && mine) {
            for (JsonElement id : ids) {
                next.add(state().find("loanStates", "id", id.getAsString()));
            }
        }
        return next;
    }

    private static double principal(JsonObject loan) {
        double approved = number(loan, "approveAmount");
        return approved > 0 ? approved : number(loan, "requestAmount");
    }

    /**
     * The repayment plan: equal installments on the reducing balance at the yearly rate (an
     * advance carries none), each with its principal and interest parts.
     */
    private static List<double[]> plan(double amount, int installments, double yearlyRate) {
        double rate = yearlyRate / 12 / 100;
        double installment = rate == 0 ? amount / installments
                : amount * rate * Math.pow(1 + rate, installments) / (Math.pow(1 + rate, installments) - 1);
        List<double[]> rows = new ArrayList<>();
        double balance = amount;
        for (int i = 0; i < installments; i++) {
            double interest = balance * rate;
            balance -= installment - interest;
            rows.add(new double[]{installment - interest, interest, installment, Math.max(balance, 0)});
        }
        return rows;
    }

    private static List<double[]> plan(JsonObject loan) {
        boolean isLoan = "1".equals(text(loan, "engineEntityId"));
        return plan(principal(loan), Math.max((int) number(loan, "noOfInstallment"), 1), isLoan ? number(loan, "interestRate") : 0);
    }

    private static Backend.Reply initialStates(Backend.Request request) {
        JsonArray states = new JsonArray();
        for (JsonElement s : state().list("loanStates")) {
            if (s.getAsJsonObject().has("initial")) {
                states.add(s);
            }
        }
        return ok("OK", states);
    }

    private static Backend.Reply calculate(Backend.Request request) {
        double amount = number(request.body, "amount");
        int installments = (int) number(request.body, "noOfInstallments");
        if (amount <= 0 || installments < 1) {
            return refuse(400, "Amount and installments are required");
        }
        double rate = number(request.body, "rateOfInterest");
        JsonArray details = new JsonArray();
        int month = 1;
        for (double[] row : plan(amount, installments, rate)) {
            details.add(obj("month", month++, "interestRate", rate, "loanBalance", amount(row[3]), "monthlyInstallment", amount(row[2]),
                    "paidToInterest", amount(row[1]), "paidToPrinciple", amount(row[0])));
        }
        return ok("OK", obj("installmentDetails", details));
    }

    private static JsonObject summary(JsonObject loan, Backend.Request request, String userType) {
        JsonObject current = loanState(loan);
        JsonArray next = new JsonArray();
        for (JsonObject s : nextStates(loan, request, userType)) {
            next.add(obj("id", s.get("id"), "name", s.get("name"), "rgbColorCode", s.get("rgbColorCode"),
                    "buttonText", s.get("buttonText"), "alias", s.get("alias"), "isActive", true));
        }
        return obj("id", loan.get("id"), "requestNumber", loan.get("requestNumber"),
                "amountRequiredOn", date(text(loan, "amountRequiredOn")), "requestAmount", amount(number(loan, "requestAmount")),
                "approveAmount", number(loan, "approveAmount") > 0 ? amount(number(loan, "approveAmount")) : new JsonPrimitive(""),
                "interestRate", str(loan, "interestRate"), "purpose", str(loan, "purpose"),
                "repaymentStartDate", date(text(loan, "repaymentStartDate")), "repaymentEndDate", date(text(loan, "repaymentEndDate")),
                "noOfInstallment", loan.get("noOfInstallment"), "createdOn", date(text(loan, "createdOn")),
                "isEditable", next.size() > 0, "state", obj("id", current.get("id"), "name", current.get("name"), "rgbColorCode", current.get("rgbColorCode")),
                "nextStates", next, "interestType", interestType(loan), "paymentMode", name("loanPaymentModes", text(loan, "paymentModeId")),
                "repaymentType", name("loanRepaymentTypes", text(loan, "repaymentTypeId")));
    }

    private static JsonObject interestType(JsonObject loan) {
        JsonObject slab = state().find("loanInterestSlabs", "typeId", text(loan, "interestTypeId"));
        return obj("id", text(loan, "interestTypeId"), "name", slab == null ? "" : text(slab, "typeName"));
    }

    private static Backend.Reply all(Backend.Request request) {
        String userType = text(request.body, "userType");
        boolean approver = "APPROVER".equalsIgnoreCase(userType);
        if (approver && !isAdmin(request)) {
            return refuse(403, "Only an approver can see these requests");
        }
        String entity = text(request.body, "engineEntityId");
        String search = text(request.body, "search");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : state().list("loans")) {
            JsonObject loan = e.getAsJsonObject();
            boolean visible = approver ? !loanState(loan).has("requesterNext") || loan.get("requestedForId").getAsInt() == userId(request)
                    : loan.get("requestedForId").getAsInt() == userId(request);
            if (visible && text(loan, "engineEntityId").equals(entity)
                    && (search == null || (text(loan, "purpose") + text(loan, "requestNumber")).toLowerCase().contains(search.toLowerCase()))) {
                found.add(0, loan);
            }
        }
        int size = Math.max((int) number(request.body, "pageSize"), 1);
        int from = Math.max((int) number(request.body, "pageNo") - 1, 0) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + size, found.size()); i++) {
            page.add(summary(found.get(i), request, userType));
        }
        return ok("OK", obj("dataList", page, "count", found.size()));
    }

    private static Backend.Reply byId(Backend.Request request) {
        JsonObject loan = loan(text(request.body, "loanId"));
        if (loan == null) {
            return refuse(404, "Request not found");
        }
        String userType = text(request.body, "userType");
        JsonObject data = summary(loan, request, userType);
        JsonArray next = new JsonArray();
        for (JsonObject s : nextStates(loan, request, userType)) {
            next.add(obj("nextState", obj("id", s.get("id"), "name", s.get("name"), "rgbColorCode", s.get("rgbColorCode"),
                    "buttonText", s.get("buttonText"), "isButtonRequired", true, "isActive", true)));
        }
        data.add("nextStates", next);
        data.add("isNextStateIsInitial", new JsonPrimitive(!"APPROVER".equalsIgnoreCase(userType) && loanState(loan).has("initial") && next.size() > 0));
        data.add("loanInterestRate", obj("id", text(loan, "loanInterestRateId")));
        JsonArray files = new JsonArray();
        for (JsonElement f : loan.getAsJsonArray("files")) {
            JsonObject file = f.getAsJsonObject();
            if (file.get("isActive").getAsBoolean()) {
                files.add(obj("loanDocumentType", name("loanDocumentTypes", text(file, "loanDocumentTypeId")),
                        "file", obj("id", file.get("id"), "name", file.get("name"), "path", file.get("path"))));
            }
        }
        data.add("files", files);
        double interest = 0;
        double paid = 0;
        List<double[]> rows = plan(loan);
        for (int i = 0; i < rows.size(); i++) {
            interest += rows.get(i)[1];
            paid += i < number(loan, "paidInstallments") ? rows.get(i)[2] : 0;
        }
        boolean isLoan = "1".equals(text(loan, "engineEntityId"));
        data.add("installmentAmount", isLoan ? amount(rows.get(0)[2]) : amount(number(loan, "installmentAmount")));
        data.add("principalAmount", amount(principal(loan)));
        data.add("interestOnPrincipleAmount", amount(interest));
        data.add("totalAmountRepaidByRequester", amount(paid));
        JsonObject answer = obj("status", 200, "message", "OK", "data", data, "requestedFor", person(loan.get("requestedForId").getAsInt()),
                "createdBy", person(loan.get("createdBy").getAsInt()));
        if (loan.has("modifiedBy")) {
            answer.add("modifiedBy", person(loan.get("modifiedBy").getAsInt()));
        }
        return Backend.ok(answer);
    }

    /** Why the request's fields cannot be taken as posted, or null. */
    private static String invalid(JsonObject body) {
        double amount = number(body, "requestAmount");
        int installments = (int) number(body, "noOfInstallment");
        if (amount <= 0) {
            return "Please enter the amount";
        } else if (installments < 1) {
            return "Please enter the number of installments";
        } else if ("1".equals(text(body, "engineEntityId"))) {
            JsonObject slab = state().find("loanInterestSlabs", "id", text(body, "loanInterestRateId"));
            if (slab == null || amount < number(slab, "fromAmount") || amount > number(slab, "toAmount")) {
                return "No interest slab covers this amount";
            } else if (installments < number(slab, "minInstallment") || installments > number(slab, "maxInstallment")) {
                return "Installments must be between " + text(slab, "minInstallment") + " and " + text(slab, "maxInstallment");
            }
        }
        return null;
    }

    /** Takes the posted fields of a request the requester fills in. */
    private static void fill(JsonObject loan, JsonObject body) {
        for (String field : new String[]{"requestAmount", "purpose", "noOfInstallment", "amountRequiredOn", "repaymentStartDate",
                "repaymentEndDate", "paymentModeId", "repaymentTypeId", "interestRate", "interestTypeId", "loanInterestRateId", "installmentAmount"}) {
            if (body.has(field)) {
                loan.add(field, body.get(field));
            }
        }
        loan.addProperty("requestAmount", number(body, "requestAmount"));
    }

    private static void addFiles(JsonObject loan, JsonObject body) {
        JsonArray posted = body.getAsJsonArray("files");
        for (int i = 0; posted != null && i < posted.size(); i++) {
            JsonObject f = posted.get(i).getAsJsonObject();
            JsonObject uploaded = state().find("uploadedFiles", "id", text(f, "fileId"));
            if (uploaded != null) {
                loan.getAsJsonArray("files").add(obj("id", uploaded.get("id"), "name", uploaded.get("name"), "path", uploaded.get("path"),
                        "loanDocumentTypeId", text(f, "loanDocumentTypeId"), "isActive", true));
            }
        }
    }

    private static void moveTo(JsonObject loan, String stateId, Backend.Request request) {
        loan.addProperty("stateId", stateId);
        JsonArray trail = state().list("loanTransitions");
        trail.add(obj("id", trail.size() + 1, "loanRequestId", loan.get("id"), "stateId", stateId, "createdBy", userId(request), "createdOn", now()));
    }

    private static Backend.Reply add(Backend.Request request) {
        JsonObject body = request.body;
        JsonObject target = state().find("loanStates", "id", text(body, "stateId"));
        if (target == null || !target.has("initial")) {
            return fail(400, "A new request cannot take this state");
        }
        String invalid = invalid(body);
        if (invalid != null) {
            return fail(400, invalid);
        }
        JsonArray loans = state().list("loans");
        String entity = text(body, "engineEntityId");
        JsonObject loan = obj("id", loans.size() + 1, "engineEntityId", entity, "requestedForId", userId(request),
                "createdBy", userId(request), "siteId", text(body, "siteId"), "createdOn", now(), "files", new JsonArray());
        loan.addProperty("requestNumber", ("1".equals(entity) ? "LN-" : "ADV-") + String.format("%04d", loans.size() + 1));
        fill(loan, body);
        addFiles(loan, body);
        loans.add(loan);
        moveTo(loan, text(body, "stateId"), request);
        return Backend.ok(obj("status", 200, "message", "1".equals(entity) ? "Loan Applied" : "Advance Applied"));
    }

    private static Backend.Reply update(Backend.Request request) {
        JsonObject body = request.body;
        JsonObject loan = loan(text(body, "id"));
        if (loan == null) {
            return fail(404, "Request not found");
        }
        boolean approver = body.has("approveAmount");
        boolean allowed = false;
        for (JsonObject next : nextStates(loan, request, approver ? "APPROVER" : "USER")) {
            allowed |= text(next, "id").equals(text(body, "stateId"));
        }
        if (!allowed) {
            return fail(403, "This request cannot be moved to that state by you");
        }
        if (approver) {
            double approved = number(body, "approveAmount");
            if (approved <= 0 || approved > number(loan, "requestAmount")) {
                return fail(400, "The approved amount must be above 0 and at most the requested amount");
            }
            loan.add("approveAmount", amount(approved));
        } else {
            String invalid = invalid(body);
            if (invalid != null) {
                return fail(400, invalid);
            }
            fill(loan, body);
        }
        addFiles(loan, body);
        loan.addProperty("modifiedBy", userId(request));
        moveTo(loan, text(body, "stateId"), request);
        return Backend.ok(obj("status", 200, "message", "Request Updated"));
    }

    private static Backend.Reply deactivate(Backend.Request request) {
        int removed = 0;
        for (JsonElement id : request.body.getAsJsonArray("id")) {
            for (JsonElement e : state().list("loans")) {
                JsonObject loan = e.getAsJsonObject();
                for (JsonElement f : loan.getAsJsonArray("files")) {
                    JsonObject file = f.getAsJsonObject();
                    if (file.get("id").getAsString().equals(id.getAsString()) && loan.get("requestedForId").getAsInt() == userId(request)) {
                        file.addProperty("isActive", false);
                        removed++;
                    }
                }
            }
        }
        return removed == 0 ? fail(404, "Document not found") : Backend.ok(obj("status", 200, "message", "Document removed"));
    }

    private static Backend.Reply repayments(Backend.Request request) {
        JsonObject loan = loan(request.tail);
        if (loan == null) {
            return refuse(404, "Request not found");
        }
        Calendar due = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        try {
            due.setTime(format("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(text(loan, "repaymentStartDate")));
        } catch (java.text.ParseException e) {
            return refuse(500, "Bad repayment start date");
        }
        SimpleDateFormat iso = format("yyyy-MM-dd'T'HH:mm:ss.SSS+0000");
        JsonArray installments = new JsonArray();
        List<double[]> rows = plan(loan);
        for (int i = 0; i < rows.size(); i++) {
            boolean paid = i < number(loan, "paidInstallments");
            installments.add(obj("id", i + 1, "approveLoanID", loan.get("id"), "dueDate", iso.format(due.getTime()),
                    "paymentDate", paid ? iso.format(due.getTime()) : "", "dueAmount", amount(rows.get(i)[0]),
                    "interestAmount", amount(rows.get(i)[1]), "paidAmount", paid ? amount(rows.get(i)[2]) : new JsonPrimitive(""),
                    "userID", loan.get("requestedForId"), "companyID", 1, "siteID", loan.get("siteId"), "isActive", true,
                    "createdBy", loan.get("createdBy"), "createdOn", date(text(loan, "createdOn"))));
            due.add(Calendar.MONTH, 1);
        }
        return ok("OK", obj("installments", installments));
    }

    private static Backend.Reply trail(Backend.Request request) {
        JsonArray steps = new JsonArray();
        for (JsonElement e : state().list("loanTransitions")) {
            JsonObject step = e.getAsJsonObject();
            if (text(step, "loanRequestId").equals(request.tail)) {
                JsonObject s = state().find("loanStates", "id", text(step, "stateId"));
                steps.add(obj("id", step.get("id"), "loanRequestId", step.get("loanRequestId"), "createdOn", date(text(step, "createdOn")),
                        "stateId", obj("name", s.get("name"), "rgbColorCode", s.get("rgbColorCode"), "buttonText", s.get("buttonText")),
                        "createdBy", person(step.get("createdBy").getAsInt())));
            }
        }
        return ok("OK", steps);
    }
}
