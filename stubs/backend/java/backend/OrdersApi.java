package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The store's purchase orders, indents, supplier trips with their material receipts (MRN), and
 * diesel, as REQUEST_TYPE_SENT operations of /Services/V1 (seed-orders.json). Employees with the
 * Admin role approve, reject, forward and close; everyone signed in reads, sends trips, records
 * receipts and issues diesel.
 */
final class OrdersApi {
    private static final int PAGE = 10;

    private OrdersApi() {
    }

    static void register() {
        ServicesV1Api.type("GET_PO_LIST", OrdersApi::poList);
        ServicesV1Api.type("GET_PO_DETAILS", r -> withPo(r, po -> ok("Purchase order", poView(po, r.employee))));
        ServicesV1Api.type("APPROVE_PO", OrdersApi::approvePo);
        ServicesV1Api.type("CLOSE_PO", r -> closePo(r, "Rejected", "Purchase order rejected"));
        ServicesV1Api.type("FORCE_CLOSE_PO", r -> closePo(r, "Force closed", "Purchase order force closed"));
        ServicesV1Api.type("UPDATE_PO", OrdersApi::updatePo);
        ServicesV1Api.type("GET_FREIGHT_TYPES", r -> ok("Freight types", Backend.state().list("freightTypes")));
        ServicesV1Api.type("GET_MRN_SUPPLIERS", OrdersApi::mrnSuppliers);
        ServicesV1Api.type("ADD_SUPPLIER_TRIP", OrdersApi::addTrip);
        ServicesV1Api.type("GET_TRIP", OrdersApi::trip);
        ServicesV1Api.type("ADD_MATERIAL_RECEIPT", OrdersApi::addMrn);
        ServicesV1Api.type("MRN_FILES", r -> addFiles(r, find("mrns", "id", text(r, "mrn_id"))));
        ServicesV1Api.type("GET_DIESEL_STOCK", OrdersApi::dieselStock);
        ServicesV1Api.type("GET_DIESEL_REQUISITIONS", r -> ok("Requisitions", openRequisitions()));
        ServicesV1Api.type("GET_EQUIPMENT_GPS_DATA", OrdersApi::gpsData);
        ServicesV1Api.type("DAILY_ISSUE_SLIP", OrdersApi::issueSlips);
        ServicesV1Api.type("DAILY_ISSUE_SLIP_FILES", r -> addFiles(r, find("dieselSlips", "id", text(r, "issue_slip_id"))));
        ServicesV1Api.type("GET_INDENT_LIST", OrdersApi::indentList);
        ServicesV1Api.type("GET_INDENT_DETAILS", r -> withIndent(r, indent -> ok("Indent", indentView(indent, r.employee))));
        ServicesV1Api.type("FORWARD_INDENT", OrdersApi::forwardIndent);
        ServicesV1Api.type("SEND_TO_LOCAL_PURCHASE", OrdersApi::localPurchase);
        ServicesV1Api.type("REJECT_INDENT", r -> closeIndent(r, "Rejected", "Indent rejected"));
        ServicesV1Api.type("FORCE_CLOSE_INDENT", r -> closeIndent(r, "Force closed", "Indent force closed"));
        ServicesV1Api.type("FORCE_CLOSE_INDENT_ITEM", OrdersApi::closeIndentItem);
        ServicesV1Api.type("UPDATE_INDENT_ITEM_QUANTITY", OrdersApi::indentItemQuantity);
        ServicesV1Api.type("GET_COMMENTS", r -> ok("Comments", comments(r)));
        ServicesV1Api.type("ADD_COMMENT", OrdersApi::addComment);
    }

    private interface Action {
        Backend.Reply on(JsonObject record) throws Exception;
    }

    //region helpers

    private static Backend.Reply ok(String message, JsonElement data) {
        return ServicesV1Api.ok(message, data);
    }

    private static Backend.Reply refuse(String message) {
        return ServicesV1Api.error(400, message);
    }

    private static String text(Backend.Request request, String field) {
        return Backend.text(request.body, field);
    }

    private static double number(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() || v.getAsString().isEmpty() ? 0 : v.getAsDouble();
    }

    private static boolean flag(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v != null && !v.isJsonNull() && v.getAsBoolean();
    }

    private static JsonObject find(String list, String field, Object value) {
        return Backend.state().find(list, field, value);
    }

    private static boolean isAdmin(JsonObject employee) {
        for (JsonElement role : employee.getAsJsonArray("roles")) {
            if ("Admin".equals(Backend.text(role.getAsJsonObject(), "roleName")))
                return true;
        }
        return false;
    }

    private static String name(JsonObject employee) {
        return Backend.text(employee, "firstName") + " " + Backend.text(employee, "lastName");
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static boolean matches(JsonObject query, String... values) {
        String keyword = Backend.text(query, "search");
        if (keyword == null || keyword.isEmpty())
            return true;
        for (String value : values) {
            if (value != null && value.toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US)))
                return true;
        }
        return false;
    }

    /** The filter screen's site and department, when a filter is applied. */
    private static boolean filtered(JsonObject query, JsonObject record) {
        if (!flag(query, "filtered"))
            return true;
        int site = (int) number(query, "site_id");
        int department = (int) number(query, "department_id");
        return (site == 0 || site == number(record, "siteId")) && (department == 0 || department == number(record, "departmentId"));
    }

    /** The rows from start on, a page of them. */
    private static JsonArray page(List<JsonObject> rows, int start) {
        JsonArray page = new JsonArray();
        for (int i = start; i < rows.size() && i < start + PAGE; i++)
            page.add(rows.get(i));
        return page;
    }

    /** The names of the files of a multipart body are kept with the record. */
    private static Backend.Reply addFiles(Backend.Request request, JsonObject record) {
        if (record == null)
            return refuse("Unknown record");
        if (!record.has("files"))
            record.add("files", new JsonArray());
        String body = new String(request.raw, StandardCharsets.UTF_8);
        for (int at = body.indexOf("filename=\""); at >= 0; at = body.indexOf("filename=\"", at + 10))
            record.getAsJsonArray("files").add(body.substring(at + 10, body.indexOf('"', at + 10)));
        return ok("Files uploaded", null);
    }

    //endregion

    //region purchase orders

    private static Backend.Reply withPo(Backend.Request request, Action action) throws Exception {
        JsonObject po = find("purchaseOrders", "id", text(request, "po_id"));
        return po == null ? refuse("No such purchase order") : action.on(po);
    }

    private static double itemAmount(JsonObject item) {
        double value = number(item, "quantity") * number(item, "price") * (1 - number(item, "discount") / 100) + number(item, "pf");
        return value * (1 + number(item, "gst") / 100);
    }

    private static double poAmount(JsonObject po) {
        double amount = number(po, "tcsAmount") + number(po, "freight");
        for (JsonElement item : po.getAsJsonArray("items"))
            amount += itemAmount(item.getAsJsonObject());
        for (JsonElement tax : po.getAsJsonArray("customTaxes")) {
            JsonObject t = tax.getAsJsonObject();
            amount += ("-".equals(Backend.text(t, "operator")) ? -1 : 1) * number(t, "value");
        }
        return amount;
    }

    private static Backend.Reply poList(Backend.Request request) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : Backend.state().list("purchaseOrders")) {
            JsonObject po = e.getAsJsonObject();
            JsonObject supplier = find("suppliers", "id", po.get("supplierId"));
            if (number(po, "type") == number(request.body, "type") && filtered(request.body, po)
                    && matches(request.body, Backend.text(po, "poNumber"), Backend.text(supplier, "name"))) {
                rows.add(Backend.obj("id", po.get("id"), "code", po.get("departmentId"), "poNumber", po.get("poNumber"),
                        "supplier", supplier.get("name"), "statusInfo", po.get("status")));
            }
        }
        for (JsonObject row : rows)
            row.addProperty("count", rows.size());
        return ok("Purchase orders", page(rows, (int) number(request.body, "page") * PAGE));
    }

    private static JsonObject poView(JsonObject po, JsonObject caller) {
        JsonObject supplier = find("suppliers", "id", po.get("supplierId"));
        JsonObject freightType = find("freightTypes", "id", po.get("taxTypeId"));
        boolean open = !flag(po, "closed");
        JsonObject view = Backend.obj("id", po.get("id"), "type", po.get("type"), "poNumber", po.get("poNumber"),
                "deptSite", po.get("deptSite"), "statusInfo", po.get("status"), "createdOn", po.get("createdOn"),
                "amounts", Backend.obj("tcsAmount", po.get("tcsAmount"), "taxTypeId", po.get("taxTypeId"),
                        "freightType", freightType.get("name"), "freight", po.get("freight"), "freightGst", po.get("freightGst"),
                        "gstCess", po.get("gstCess"), "amount", poAmount(po)),
                "supplier", supplier.get("name"), "supplierAddress", supplier.get("address"),
                "supplierVendorCode", supplier.get("vendorCode"), "supplierGst", supplier.get("gst"),
                "actionState", Backend.obj("actionName", flag(po, "approved") ? "Add Trip" : "Approve", "actionAllowed", open),
                "canApprove", open && isAdmin(caller), "canForceClose", open && isAdmin(caller));
        for (String field : new String[]{"preparedBy", "store", "storeKeeper", "storeIncharge", "storeInchargePhone",
                "contactPersonPhone", "expectedDeliveryDate", "cin", "owner", "modeOfDispatch", "deliveryAddress",
                "billingAddress", "termsAndConditions", "locked", "closed", "items", "customTaxes"})
            view.add(field, po.get(field));
        return view;
    }

    private static Backend.Reply approvePo(Backend.Request request) throws Exception {
        return withPo(request, po -> {
            if (!isAdmin(request.employee))
                return refuse("You can't approve this purchase order.");
            if (flag(po, "closed") || flag(po, "approved"))
                return refuse("This purchase order is already " + Backend.text(po, "status").toLowerCase(Locale.US) + ".");
            po.addProperty("approved", true);
            po.addProperty("locked", true);
            po.addProperty("status", "Approved");
            po.addProperty("approvedBy", name(request.employee));
            return ok("Purchase order approved", null);
        });
    }

    private static Backend.Reply closePo(Backend.Request request, String status, String message) throws Exception {
        return withPo(request, po -> {
            if (!isAdmin(request.employee))
                return refuse("You can't close this purchase order.");
            if (flag(po, "closed"))
                return refuse("This purchase order is already closed.");
            if (text(request, "remark") == null || text(request, "remark").trim().isEmpty())
                return refuse("Please give a reason.");
            po.addProperty("closed", true);
            po.addProperty("status", status);
            po.addProperty("remark", text(request, "remark"));
            return ok(message, null);
        });
    }

    /** Items are changed by id; freight comes without its GST and is kept with it. */
    private static Backend.Reply updatePo(Backend.Request request) throws Exception {
        return withPo(request, po -> {
            if (flag(po, "closed") || flag(po, "locked"))
                return refuse("This purchase order can't be edited.");
            for (JsonElement e : request.body.getAsJsonArray("items")) {
                JsonObject changed = e.getAsJsonObject();
                for (JsonElement item : po.getAsJsonArray("items")) {
                    if (item.getAsJsonObject().get("id").equals(changed.get("id"))) {
                        for (String field : new String[]{"quantity", "price", "discount", "pf", "gst"})
                            item.getAsJsonObject().add(field, changed.get(field));
                    }
                }
            }
            po.add("customTaxes", request.body.get("custom_taxes"));
            double gst = number(request.body, "freight_gst");
            po.addProperty("tcsAmount", number(request.body, "tcs_amount"));
            po.addProperty("taxTypeId", (int) number(request.body, "freight_type_id"));
            po.addProperty("freightGst", gst);
            po.addProperty("freight", number(request.body, "freight_amount") * (1 + gst / 100));
            return ok("Purchase order updated", null);
        });
    }

    //endregion

    //region supplier trips and MRN

    /** An approved order as trips and receipts see it. */
    private static JsonObject mrnPo(JsonObject po) {
        JsonObject supplier = find("suppliers", "id", po.get("supplierId"));
        JsonArray items = new JsonArray();
        double tax = 0;
        for (JsonElement e : po.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            tax += itemAmount(item) - itemAmount(Backend.obj("quantity", item.get("quantity"), "price", item.get("price"),
                    "discount", item.get("discount"), "pf", item.get("pf")));
            items.add(Backend.obj("materialId", item.get("materialId"), "indentId", item.get("indentId"), "name", item.get("name"),
                    "price", item.get("price"), "discount", item.get("discount"), "gst", item.get("gst"), "quantity", item.get("quantity")));
        }
        JsonArray chainages = new JsonArray();
        for (JsonElement chainage : Backend.state().list("chainages")) {
            if (chainage.getAsJsonObject().get("siteId").equals(po.get("siteId")))
                chainages.add(chainage);
        }
        return Backend.obj("poId", po.get("id"), "poNo", po.get("poNumber"),
                "poDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(po.get("createdOn").getAsLong())),
                "poFreight", po.get("freight"), "departmentId", po.get("departmentId"), "poValue", poAmount(po), "poTax", tax,
                "supplierId", supplier.get("id"), "supplierName", supplier.get("name"), "supplierAddress", supplier.get("address"),
                "storeKeeper", po.get("storeKeeper"), "storeIncharge", po.get("storeIncharge"), "storeName", po.get("store"),
                "items", items, "chainages", chainages);
    }

    private static Backend.Reply mrnSuppliers(Backend.Request request) {
        JsonArray suppliers = new JsonArray();
        for (JsonElement e : Backend.state().list("suppliers")) {
            JsonObject supplier = e.getAsJsonObject();
            JsonArray pos = new JsonArray();
            for (JsonElement p : Backend.state().list("purchaseOrders")) {
                JsonObject po = p.getAsJsonObject();
                if (po.get("supplierId").equals(supplier.get("id")) && flag(po, "approved") && !flag(po, "closed"))
                    pos.add(mrnPo(po));
            }
            if (pos.size() > 0 && matches(request.body, Backend.text(supplier, "name")))
                suppliers.add(Backend.obj("id", supplier.get("id"), "name", supplier.get("name"), "pos", pos));
        }
        return ok("Suppliers", suppliers);
    }

    private static JsonObject tripView(JsonObject trip) {
        JsonObject po = find("purchaseOrders", "id", trip.get("poId"));
        JsonObject view = mrnPo(po);
        JsonObject item = null;
        for (JsonElement e : view.getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("materialId").equals(trip.get("materialId")))
                item = e.getAsJsonObject().deepCopy();
        }
        item.add("receivedQuantity", trip.get("quantity"));
        return Backend.obj("id", trip.get("id"), "code", trip.get("code"), "vehicleNo", trip.get("vehicleNo"),
                "driverName", trip.get("driverName"), "chainage", find("chainages", "id", trip.get("chainageId")).get("name"),
                "mrnNo", trip.get("mrnNo"), "po", view, "item", item);
    }

    private static Backend.Reply addTrip(Backend.Request request) {
        JsonObject po = find("purchaseOrders", "id", text(request, "po_id"));
        if (po == null || !flag(po, "approved") || flag(po, "closed"))
            return refuse("This purchase order is not open for deliveries.");
        boolean known = false;
        for (JsonElement item : po.getAsJsonArray("items"))
            known |= Backend.text(item.getAsJsonObject(), "materialId").equals(text(request, "material_id"));
        if (!known || number(request.body, "quantity") <= 0 || find("chainages", "id", text(request, "chainage_id")) == null)
            return refuse("Please give the material, its quantity and the chainage.");
        JsonArray trips = Backend.state().list("trips");
        int id = trips.size() + 1;
        JsonObject trip = Backend.obj("id", id, "code", "TRIP-" + id, "poId", po.get("id"),
                "supplierId", po.get("supplierId"), "chainageId", (int) number(request.body, "chainage_id"),
                "materialId", (int) number(request.body, "material_id"), "quantity", number(request.body, "quantity"),
                "vehicleNo", text(request, "vehicle_no"), "driverName", text(request, "driver_name"), "mrnNo", null,
                "createdBy", request.employee.get("empId"));
        trips.add(trip);
        return ok("Trip created", tripView(trip));
    }

    private static Backend.Reply trip(Backend.Request request) {
        JsonObject trip = find("trips", "code", text(request, "code"));
        return trip == null ? ServicesV1Api.error(404, "No trip found for this QR code.") : ok("Trip", tripView(trip));
    }

    private static Backend.Reply addMrn(Backend.Request request) {
        JsonObject data = request.body.getAsJsonObject("data");
        JsonObject trip = find("trips", "id", Backend.text(data, "trip_id"));
        if (trip == null)
            return refuse("Unknown trip");
        if (trip.has("mrnNo") && !trip.get("mrnNo").isJsonNull())
            return refuse("The material of this trip is already received (" + Backend.text(trip, "mrnNo") + ").");
        if (Backend.text(data, "bill_no") == null || Backend.text(data, "bill_no").isEmpty())
            return refuse("Please add the bill number.");
        JsonArray mrns = Backend.state().list("mrns");
        int id = mrns.size() + 1;
        String mrnNo = "MRN-" + id;
        mrns.add(Backend.obj("id", id, "mrnNo", mrnNo, "tripId", trip.get("id"), "poId", trip.get("poId"),
                "createdBy", request.employee.get("empId"), "data", data));
        trip.addProperty("mrnNo", mrnNo);
        return ok(mrnNo + " created", Backend.obj("mrn_id", id));
    }

    //endregion

    //region diesel

    private static List<JsonObject> openList() {
        List<JsonObject> open = new ArrayList<>();
        for (JsonElement e : Backend.state().list("dieselRequisitions")) {
            if ("open".equals(Backend.text(e.getAsJsonObject(), "status")))
                open.add(e.getAsJsonObject());
        }
        return open;
    }

    private static JsonArray openRequisitions() {
        JsonArray open = new JsonArray();
        openList().forEach(open::add);
        return open;
    }

    private static Backend.Reply dieselStock(Backend.Request request) {
        return ok("Diesel stock", Backend.obj("stock", Backend.state().list("dieselStock"),
                "requisition_count", openList().size()));
    }

    private static Backend.Reply gpsData(Backend.Request request) {
        JsonObject report = find("gpsReports", "equipmentId", text(request, "equipment_id"));
        return report == null ? ServicesV1Api.error(404, "No GPS data for this equipment.") : ok("GPS data", report);
    }

    /**
     * Each slip ends its requisition, issued (the stock goes down) or rejected. A slip sent again
     * for the same requisition answers the slip already kept.
     */
    private static Backend.Reply issueSlips(Backend.Request request) {
        JsonArray saved = new JsonArray();
        String refused = null;
        JsonArray slips = Backend.state().list("dieselSlips");
        for (JsonElement e : request.body.getAsJsonArray("data")) {
            JsonObject slip = e.getAsJsonObject();
            JsonObject requisition = find("dieselRequisitions", "id", Backend.text(slip, "requisition_id"));
            JsonObject kept = find("dieselSlips", "requisition_id", Backend.text(slip, "requisition_id"));
            boolean rejected = number(slip, "is_rejected") == 1;
            if (kept == null && (requisition == null || !"open".equals(Backend.text(requisition, "status")))) {
                refused = "Requisition " + Backend.text(slip, "requisition_id") + " is not open.";
                continue;
            }
            if (kept == null && !rejected && number(slip, "issue_quantity") > number(requisition, "requestedQty")) {
                refused = "Issue quantity cannot exceed the requested quantity.";
                continue;
            }
            if (kept == null) {
                kept = slip.deepCopy();
                kept.addProperty("id", slips.size() + 1);
                kept.addProperty("date_on", today());
                kept.add("issued_by_emp", request.employee.get("empId"));
                slips.add(kept);
                requisition.addProperty("status", rejected ? "rejected" : "issued");
                if (!rejected)
                    takeStock((int) number(slip, "stock_id"), number(slip, "issue_quantity"));
            }
            saved.add(Backend.obj("issue_slip_id", kept.get("id"), "requisition_id", kept.get("requisition_id"),
                    "equipment_id", kept.get("equipment_id"), "issue_to", kept.get("issue_to"),
                    "is_diesel_requisition_for_contractor", kept.get("is_diesel_requisition_for_contractor"),
                    "is_diesel_requisition_for_employee", kept.get("is_diesel_requisition_for_employee"),
                    "date_on", kept.get("date_on")));
        }
        return Backend.ok(Backend.obj("status", 200, "res_code", refused == null ? 200 : 400,
                "message", refused == null ? saved.size() + " slip(s) saved" : refused, "data", saved));
    }

    /** Stock id 0 is the site's first stock. */
    private static void takeStock(int stockId, double quantity) {
        JsonArray stock = Backend.state().list("dieselStock");
        JsonObject tank = stockId == 0 ? stock.get(0).getAsJsonObject() : find("dieselStock", "stockId", stockId);
        tank.addProperty("quantity", number(tank, "quantity") - quantity);
    }

    //endregion

    //region indents

    private static Backend.Reply withIndent(Backend.Request request, Action action) throws Exception {
        JsonObject indent = find("indents", "indentId", text(request, "indent_id"));
        return indent == null ? refuse("No such indent") : action.on(indent);
    }

    /** The levels after the indent's stage. */
    private static List<JsonObject> remainingLevels(JsonObject indent) {
        List<JsonObject> levels = new ArrayList<>();
        for (JsonElement level : Backend.state().list("indentLevels")) {
            if (number(level.getAsJsonObject(), "id") > number(indent, "stage"))
                levels.add(level.getAsJsonObject());
        }
        return levels;
    }

    private static JsonArray openItems(JsonObject indent) {
        JsonArray items = new JsonArray();
        for (JsonElement item : indent.getAsJsonArray("items")) {
            if (!flag(item.getAsJsonObject(), "closed"))
                items.add(item);
        }
        return items;
    }

    private static Backend.Reply indentList(Backend.Request request) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : Backend.state().list("indents")) {
            JsonObject indent = e.getAsJsonObject();
            if (flag(indent, "closed") == (number(request.body, "type") == 1) && filtered(request.body, indent)
                    && matches(request.body, Backend.text(indent, "indentNo"), Backend.text(indent, "deptSite"))) {
                rows.add(Backend.obj("id", indent.get("indentId"), "indentNo", indent.get("indentNo"),
                        "deptSite", indent.get("deptSite"), "statusInfo", indent.get("status"),
                        "permissions", indent.get("departmentId")));
            }
        }
        for (JsonObject row : rows)
            row.addProperty("badgeCount", rows.size());
        int offset = (int) number(request.body, "page");
        return ok("Indents", page(rows, offset == 0 ? 0 : offset + 1));
    }

    private static JsonObject indentView(JsonObject indent, JsonObject caller) {
        boolean acts = isAdmin(caller) && !flag(indent, "closed");
        List<JsonObject> remaining = remainingLevels(indent);
        JsonObject view = Backend.obj("statusInfo", indent.get("status"), "items", openItems(indent),
                "canTakeAction", acts && (flag(indent, "localPurchase") || !remaining.isEmpty()),
                "canSendToLocalPurchase", flag(indent, "localPurchase"), "canForceClose", acts, "canEditItems", acts);
        if (remaining.size() > 1) {
            JsonArray levels = new JsonArray();
            levels.add(remaining.get(0));
            levels.add(remaining.get(1));
            view.add("levels", levels);
        } else if (remaining.size() == 1) {
            view.add("nextLevel", remaining.get(0));
        }
        for (String field : new String[]{"indentId", "indentNo", "subtitle", "deptSite", "createdOn", "preparedBy",
                "verifiedBy", "approvedBy", "itemMode", "referenceId", "closed", "attachments"})
            view.add(field, indent.get(field));
        return view;
    }

    private static Backend.Reply actOnIndent(Backend.Request request, Action action) throws Exception {
        return withIndent(request, indent -> {
            if (!isAdmin(request.employee))
                return refuse("You can't act on this indent.");
            if (flag(indent, "closed"))
                return refuse("This indent is closed.");
            return action.on(indent);
        });
    }

    private static Backend.Reply forwardIndent(Backend.Request request) throws Exception {
        return actOnIndent(request, indent -> {
            JsonObject level = null;
            for (JsonObject remaining : remainingLevels(indent)) {
                if (Backend.text(remaining, "id").equals(text(request, "level_id")))
                    level = remaining;
            }
            if (level == null)
                return refuse("The indent can't go to that level.");
            indent.add("stage", level.get("id"));
            indent.addProperty("status", Backend.text(level, "name").replace("Send To", "Sent to"));
            indent.addProperty(remainingLevels(indent).isEmpty() ? "approvedBy" : "verifiedBy", name(request.employee));
            return ok("Indent forwarded", null);
        });
    }

    private static Backend.Reply localPurchase(Backend.Request request) throws Exception {
        return actOnIndent(request, indent -> {
            if (!flag(indent, "localPurchase"))
                return refuse("This indent can't go to local purchase.");
            indent.addProperty("closed", true);
            indent.addProperty("status", "Sent to local purchase");
            indent.addProperty("approvedBy", name(request.employee));
            return ok("Indent sent to local purchase", null);
        });
    }

    private static Backend.Reply closeIndent(Backend.Request request, String status, String message) throws Exception {
        return actOnIndent(request, indent -> {
            if (text(request, "remark") == null || text(request, "remark").trim().isEmpty())
                return refuse("Please give a reason.");
            indent.addProperty("closed", true);
            indent.addProperty("status", status);
            indent.addProperty("remark", text(request, "remark"));
            return ok(message, null);
        });
    }

    private static JsonObject indentItem(JsonObject indent, Backend.Request request) {
        for (JsonElement item : openItems(indent)) {
            if (Backend.text(item.getAsJsonObject(), "id").equals(text(request, "item_id")))
                return item.getAsJsonObject();
        }
        return null;
    }

    private static Backend.Reply closeIndentItem(Backend.Request request) throws Exception {
        return actOnIndent(request, indent -> {
            JsonObject item = indentItem(indent, request);
            if (item == null)
                return refuse("No such item");
            if (openItems(indent).size() == 1)
                return refuse("The last item cannot be force closed; force close the indent.");
            item.addProperty("closed", true);
            item.addProperty("status", "Force closed");
            return ok("Item force closed", null);
        });
    }

    private static Backend.Reply indentItemQuantity(Backend.Request request) throws Exception {
        return actOnIndent(request, indent -> {
            JsonObject item = indentItem(indent, request);
            if (item == null || number(request.body, "quantity") <= 0)
                return refuse("Please give a quantity above zero.");
            item.addProperty("quantity", number(request.body, "quantity"));
            return ok("Quantity updated", null);
        });
    }

    //endregion

    //region comments

    private static JsonArray comments(Backend.Request request) {
        JsonArray comments = new JsonArray();
        for (JsonElement e : Backend.state().list("comments")) {
            JsonObject comment = e.getAsJsonObject();
            if (Backend.text(comment, "module").equals(text(request, "module"))
                    && Backend.text(comment, "referenceId").equals(text(request, "reference_id")))
                comments.add(comment);
        }
        return comments;
    }

    private static Backend.Reply addComment(Backend.Request request) {
        String comment = text(request, "comment");
        if (comment == null || comment.trim().isEmpty())
            return refuse("Please write a comment.");
        Backend.state().list("comments").add(Backend.obj("module", (int) number(request.body, "module"),
                "referenceId", (int) number(request.body, "reference_id"), "comment", comment,
                "by", name(request.employee), "on", today()));
        return ok("Comment added", comments(request));
    }

    //endregion
}
