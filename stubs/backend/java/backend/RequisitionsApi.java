package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Store requisitions, stock transfers and gatepasses (services endpoint operations), plant &amp;
 * machinery, job services and the filter lookups (erp.example/api), and daily progress reports
 * (erp.example:8080/planning/v1/planning). Lists come in pages of 10.
 */
final class RequisitionsApi {
    private static final int PAGE_SIZE = 10;
    private static final String PLANNING = "/planning/v1/planning/";

    private RequisitionsApi() {
    }

    static void register() {
        ServicesV1Api.type("GET_REQUISITION_LIST", RequisitionsApi::requisitions);
        ServicesV1Api.type("GET_REQUISITION_DETAILS", RequisitionsApi::requisition);
        ServicesV1Api.type("ADD_REQUISITION", RequisitionsApi::addRequisition);
        ServicesV1Api.type("SEARCH_REQUISITION_ITEMS", RequisitionsApi::searchItems);
        ServicesV1Api.type("GET_STOCK_TRANSFERS", r -> storeList(r, "stockTransfers", "transferNo", t -> true));
        ServicesV1Api.type("GET_STOCK_TRANSFER", r -> storeRecord(r, "stockTransfers", "Transfer"));
        ServicesV1Api.type("GET_GATEPASSES", r -> storeList(r, "gatepasses", "gatepassNo",
                g -> g.get("permitted").getAsBoolean() == (num(r.body, "type") == 0)));
        ServicesV1Api.type("GET_GATEPASS", r -> storeRecord(r, "gatepasses", "Gatepass"));

        Backend.route("GET", "/api/site/v1/active_site_list", r -> data(StartApi.sites(r.employee)));
        Backend.route("GET", "/api/plant/v1/get_plant_states", r -> data(Backend.state().list("plantStates")));
        Backend.route("GET", "/api/equipmentstate/v1/active_equipment_state_list", r -> data(Backend.state().list("equipmentStates")));
        Backend.route("GET", "/api/servicetype/v1/active_servicetypelist", r -> data(Backend.state().list("serviceTypes")));
        Backend.route("GET", "/api/planForService/v1/service_state_list", r -> data(Backend.state().list("serviceStates")));
        Backend.route("GET", "/api/equipmentcategory/v1/active_machinery_categories/*", RequisitionsApi::categories);
        Backend.route("POST", "/api/plant/v1/plant_machinery_list", RequisitionsApi::pnmItems);
        Backend.route("POST", "/api/plant/v1/plant_machinery_details", r -> record("pnmItems", num(r.body, "id"), "Item"));
        Backend.route("POST", "/api/plant/v1/change_state", RequisitionsApi::changeState);
        Backend.route("POST", "/api/planForService/v1/service_list", RequisitionsApi::services);
        Backend.route("POST", "/api/planForService/v1/service_details", r -> record("pnmServices", num(r.body, "id"), "Service"));
        Backend.route("POST", "/api/planForService/v1/service_chat", RequisitionsApi::chat);
        Backend.route("POST", "/api/planForService/v1/add_service_chat", RequisitionsApi::addChat);

        Backend.route("POST", PLANNING + "fetchSitesByUserLoginId", r -> planning(Backend.state().list("dprSites")));
        Backend.route("POST", PLANNING + "fetchSiteBoqDprsBySiteId", r -> planning(filter("dprs", d -> num(d, "siteId") == num(r.body, "id"))));
        Backend.route("POST", PLANNING + "fetchSiteAndSiteChainageBySiteId", RequisitionsApi::chainages);
        Backend.route("POST", PLANNING + "fetchBoqsByChainageAndSite", RequisitionsApi::boqs);
        Backend.route("POST", PLANNING + "findBoqResourcesForSite", RequisitionsApi::boqResources);
        Backend.route("POST", PLANNING + "saveSiteBoqDpr", RequisitionsApi::saveDpr);
    }

    //region helpers

    static int num(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    private static long millis(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? 0 : v.getAsLong();
    }

    private static String name(JsonObject employee) {
        return employee.get("firstName").getAsString() + " " + employee.get("lastName").getAsString();
    }

    private static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }

    private static Backend.Reply data(JsonElement data) {
        return Backend.ok(Backend.obj("status", 200, "message", "OK", "data", data));
    }

    private static Backend.Reply refused(int status, String message) {
        return Backend.ok(Backend.obj("status", status, "statusCode", status, "message", message));
    }

    private static Backend.Reply planning(JsonElement data) {
        return Backend.ok(Backend.obj("statusCode", 200, "message", "OK", "data", data));
    }

    private static List<JsonObject> filter(String list, Predicate<JsonObject> keep) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonElement e : Backend.state().list(list)) {
            if (keep.test(e.getAsJsonObject())) {
                kept.add(e.getAsJsonObject());
            }
        }
        return kept;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static Backend.Reply planning(List<JsonObject> items) {
        return planning(array(items));
    }

    /** The page asked for; first is the number of the first page (0 or 1). */
    private static Backend.Reply page(List<JsonObject> items, int page, int first) {
        int from = Math.max(0, page - first) * PAGE_SIZE;
        return data(array(items.subList(Math.min(from, items.size()), Math.min(from + PAGE_SIZE, items.size()))));
    }

    private static boolean matches(JsonObject item, String search, String... fields) {
        if (search == null || search.isEmpty()) {
            return true;
        }
        for (String field : fields) {
            String value = Backend.text(item, field);
            if (value != null && value.toLowerCase(Locale.US).contains(search.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    private static Backend.Reply record(String list, int id, String what) {
        JsonObject item = Backend.state().find(list, "id", id);
        return item == null ? refused(404, what + " not found") : data(item);
    }

    private static JsonObject nextRecord(String list) {
        int id = 1;
        for (JsonElement e : Backend.state().list(list)) {
            id = Math.max(id, num(e.getAsJsonObject(), "id") + 1);
        }
        JsonObject item = Backend.obj("id", id);
        Backend.state().list(list).add(item);
        return item;
    }

    //endregion

    //region store

    /** Store lists keep to the filter sent: site, department and the created date range. */
    private static boolean inFilter(JsonObject item, JsonObject query) {
        if (!query.has("filtered") || !query.get("filtered").getAsBoolean()) {
            return true;
        }
        long created = millis(item, "createdAt");
        return (num(query, "site_id") == 0 || num(query, "site_id") == num(item, "siteId"))
                && (num(query, "department_id") == 0 || num(query, "department_id") == num(item, "departmentId"))
                && (millis(query, "from_date") == 0 || created >= millis(query, "from_date"))
                && (millis(query, "to_date") == 0 || created <= millis(query, "to_date"));
    }

    private static Backend.Reply storeList(Backend.Request request, String list, String numberField, Predicate<JsonObject> keep) {
        String search = Backend.text(request.body, "search");
        List<JsonObject> items = filter(list, item -> keep.test(item) && inFilter(item, request.body)
                && matches(item, search, numberField, "itemName", "fromStore", "toStore"));
        items.sort((a, b) -> Long.compare(millis(b, "createdAt"), millis(a, "createdAt")));
        return page(items, num(request.body, "page"), 0);
    }

    private static Backend.Reply storeRecord(Backend.Request request, String list, String what) {
        return record(list, num(request.body, "id"), what);
    }

    private static Backend.Reply requisitions(Backend.Request request) {
        return storeList(request, "storeRequisitions", "requisitionNo", r -> true);
    }

    private static Backend.Reply requisition(Backend.Request request) {
        return record("storeRequisitions", num(request.body, "requisition_id"), "Requisition");
    }

    private static Backend.Reply searchItems(Backend.Request request) {
        int code = num(request.body, "search_code");
        return data(array(filter("requisitionItems", item -> num(item, "code") == code)));
    }

    /** The name of the item a form picked: material, asset, lubricant, part, equipment or category. */
    private static String itemName(JsonObject content) {
        for (String field : new String[]{"material", "asset", "lubricant", "part", "equipment", "category"}) {
            if (content.has(field) && content.get(field).isJsonObject()) {
                return Backend.text(content.getAsJsonObject(field), "name");
            }
        }
        return null;
    }

    private static Backend.Reply addRequisition(Backend.Request request) {
        JsonObject body = request.body;
        JsonObject requisition = body.getAsJsonObject("requisition");
        JsonObject content = requisition == null ? null : requisition.getAsJsonObject("content");
        JsonObject department = Backend.state().find("storeDepartments", "id", num(body, "department_id"));
        if (department == null) {
            return refused(400, "Please select a valid department");
        }
        String item = content == null ? null : itemName(content);
        if (item == null || content.get("quantity").getAsDouble() <= 0) {
            return refused(400, "An item and its quantity are required");
        }
        JsonObject site = Backend.state().find("sites", "id", num(body, "site_id"));
        JsonObject record = nextRecord("storeRequisitions");
        record.addProperty("requisitionNo", "REQ-" + record.get("id").getAsInt());
        record.addProperty("departmentId", department.get("id").getAsInt());
        record.add("departmentName", department.get("name"));
        record.addProperty("siteId", num(body, "site_id"));
        record.addProperty("siteName", site == null ? null : Backend.text(site, "name"));
        record.addProperty("status", "Open");
        record.addProperty("createdOn", today());
        record.addProperty("createdAt", System.currentTimeMillis());
        record.addProperty("createdBy", name(request.employee));
        record.addProperty("itemName", item);
        record.add("quantity", content.get("quantity"));
        record.addProperty("priority", content.has("priority") ? Backend.text(content.getAsJsonObject("priority"), "name") : null);
        record.addProperty("purpose", content.has("purpose") ? Backend.text(content.getAsJsonObject("purpose"), "label") : null);
        record.add("remarks", content.get("remarks"));
        record.add("existingItem", body.get("existing_item"));
        record.add("nonMechanical", body.get("non_mechanical"));
        record.add("attachments", requisition.get("attachments"));
        return Backend.ok(Backend.obj("status", 200, "message", "Requisition " + Backend.text(record, "requisitionNo") + " raised successfully",
                "data", record));
    }

    //endregion

    //region plant & machinery, job services

    private static Backend.Reply categories(Backend.Request request) {
        boolean plant = "1".equals(request.tail);
        return data(array(filter("machineryCategories", c -> c.get("plant").getAsBoolean() == plant)));
    }

    private static Backend.Reply pnmItems(Backend.Request request) {
        JsonObject q = request.body;
        boolean filtered = q.has("filtered") && q.get("filtered").getAsBoolean();
        List<JsonObject> items = filter("pnmItems", item -> item.get("plant").getAsBoolean() == q.get("plant").getAsBoolean()
                && matches(item, Backend.text(q, "search"), "name", "code")
                && (!filtered || (num(q, "site_id") == 0 || num(q, "site_id") == num(item, "siteId"))
                && (num(q, "state_id") == 0 || num(q, "state_id") == num(item, "stateId"))
                && (num(q, "category_id") == 0 || num(q, "category_id") == num(item, "categoryId"))));
        return page(items, num(q, "page"), 1);
    }

    private static Backend.Reply changeState(Backend.Request request) {
        JsonObject item = Backend.state().find("pnmItems", "id", num(request.body, "id"));
        if (item == null) {
            return refused(404, "Item not found");
        }
        JsonObject state = Backend.state().find(item.get("plant").getAsBoolean() ? "plantStates" : "equipmentStates",
                item.get("plant").getAsBoolean() ? "plantStateId" : "equipmentStateId", num(request.body, "state_id"));
        if (state == null) {
            return refused(400, "Please select a valid state");
        }
        if (state.get(item.get("plant").getAsBoolean() ? "plantStateId" : "equipmentStateId").getAsInt() == num(item, "stateId")) {
            return refused(400, "The item is already in this state");
        }
        item.addProperty("stateId", num(request.body, "state_id"));
        item.add("stateName", state.get(item.get("plant").getAsBoolean() ? "plantStateName" : "equipmentStateName"));
        item.addProperty("stateChangedBy", name(request.employee));
        item.add("stateChangeRemark", request.body.get("remark"));
        item.add("lastRemark", request.body.get("remark"));
        return Backend.ok(Backend.obj("status", 200, "message", "State changed to " + Backend.text(item, "stateName"), "data", item));
    }

    private static Backend.Reply services(Backend.Request request) {
        JsonObject q = request.body;
        boolean filtered = q.has("filtered") && q.get("filtered").getAsBoolean();
        List<JsonObject> items = filter("pnmServices", s -> s.get("completed").getAsBoolean() == q.get("completed").getAsBoolean()
                && matches(s, Backend.text(q, "search"), "name", "code", "jobcardNo")
                && (!filtered || (num(q, "service_request_id") == 0 || num(q, "service_request_id") == num(s, "id"))
                && (num(q, "service_type_id") == 0 || num(q, "service_type_id") == num(s, "serviceTypeId"))
                && (num(q, "service_state_id") == 0 || num(q, "service_state_id") == num(s, "serviceStateId"))
                && (num(q, "pnm_state_id") == 0 || num(q, "pnm_state_id") == num(s, "stateId"))));
        return page(items, num(q, "page"), 1);
    }

    private static Backend.Reply chat(Backend.Request request) {
        return data(array(filter("serviceChats", m -> num(m, "serviceId") == num(request.body, "service_id"))));
    }

    private static Backend.Reply addChat(Backend.Request request) {
        JsonObject service = Backend.state().find("pnmServices", "id", num(request.body, "service_id"));
        String text = Backend.text(request.body, "message");
        if (service == null || service.get("completed").getAsBoolean()) {
            return refused(400, "The service is closed for messages");
        }
        if (text == null || text.trim().isEmpty()) {
            return refused(400, "Please type a message");
        }
        JsonObject message = nextRecord("serviceChats");
        message.add("serviceId", service.get("id"));
        message.addProperty("message", text.trim());
        message.addProperty("sender", name(request.employee));
        message.addProperty("sentOn", today());
        service.addProperty("lastRemark", text.trim());
        return Backend.ok(Backend.obj("status", 200, "message", "Message sent", "data", message));
    }

    //endregion

    //region daily progress reports

    private static Backend.Reply chainages(Backend.Request request) {
        JsonObject site = Backend.state().find("dprSites", "id", num(request.body, "id"));
        if (site == null) {
            return refused(404, "Site not found");
        }
        JsonObject data = site.deepCopy();
        data.add("siteChainages", array(filter("dprChainages", c -> num(c, "siteId") == num(site, "id"))));
        return planning(data);
    }

    private static List<JsonObject> chainageBoqs(JsonObject query) {
        return filter("dprChainageBoqs", cb -> num(cb, "chainageId") == num(query, "chainageId")
                && (!query.has("boqId") || num(cb, "boqId") == num(query, "boqId")));
    }

    private static Backend.Reply boqs(Backend.Request request) {
        List<JsonObject> boqs = new ArrayList<>();
        for (JsonObject cb : chainageBoqs(request.body)) {
            boqs.add(Backend.state().find("dprBoqs", "id", num(cb, "boqId")));
        }
        return planning(boqs);
    }

    private static Backend.Reply boqResources(Backend.Request request) {
        List<JsonObject> found = chainageBoqs(request.body);
        if (found.isEmpty()) {
            return refused(404, "No BoQ at this chainage");
        }
        JsonObject cb = found.get(0);
        JsonObject boq = Backend.state().find("dprBoqs", "id", num(cb, "boqId"));
        JsonObject data = Backend.obj("boqName", boq.get("name"), "unit", boq.get("unit"),
                "totalWork", cb.get("totalWork"), "totalWorkDone", cb.get("totalWorkDone"),
                "totalWorkApproved", cb.get("totalWorkApproved"),
                "chainageBoqs", array(found),
                "resources", array(filter("dprResources", res -> true)));
        return planning(data);
    }

    private static Backend.Reply saveDpr(Backend.Request request) {
        JsonArray dprs = request.body.getAsJsonArray("siteBoqDprs");
        if (dprs == null || dprs.size() == 0) {
            return refused(400, "Nothing to save");
        }
        for (JsonElement e : dprs) {
            JsonObject dpr = e.getAsJsonObject();
            JsonObject cb = Backend.state().find("dprChainageBoqs", "id", num(dpr, "siteChainageBoqId"));
            double quantity = Double.parseDouble(dpr.get("quantity").getAsString());
            if (cb == null) {
                return refused(404, "BoQ of the chainage not found");
            }
            if (quantity <= 0 || quantity > cb.get("totalWork").getAsDouble() - cb.get("totalWorkDone").getAsDouble()) {
                return refused(400, "Work done exceeds the remaining work");
            }
            if (dpr.getAsJsonArray("siteBoqDprResources").size() == 0) {
                return refused(400, "Add the resources used");
            }
            cb.addProperty("totalWorkDone", cb.get("totalWorkDone").getAsDouble() + quantity);
            JsonObject saved = nextRecord("dprs");
            saved.addProperty("siteId", num(request.body, "id"));
            saved.add("userLoginId", request.body.get("userLoginId"));
            saved.add("siteChainageBoqId", dpr.get("siteChainageBoqId"));
            saved.add("boqName", Backend.state().find("dprBoqs", "id", num(dpr, "boqId")).get("name"));
            saved.add("chainageName", Backend.state().find("dprChainages", "id", num(cb, "chainageId")).get("name"));
            saved.addProperty("quantity", quantity);
            saved.add("dprFilingDate", dpr.get("dprFilingDate"));
            saved.add("description", dpr.get("description"));
            saved.add("resources", dpr.get("siteBoqDprResources"));
        }
        return Backend.ok(Backend.obj("statusCode", 200, "message", "DPR saved successfully"));
    }

    //endregion
}
