package com.gardavik.attendance2.sync.slips;

import com.gardavik.dao.IssueSlipDao;
import com.gardavik.dao.StockDao;
import com.gardavik.data.store.StoreRequest;
import com.gardavik.network.FileUploader;
import com.gardavik.util.AppExecutors;
import com.gardavik.util.FileUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.venue.Diesel;
import com.gardavik.venue.FileEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the diesel slips issued or rejected on the device that the server does not have yet
 * (DAILY_ISSUE_SLIP), records the slip ids it answers, and uploads the slips' photos
 * (DAILY_ISSUE_SLIP_FILES), retrying photos whose upload failed.
 */
public class DailySyncManager {
    private static final String FILES_URL = "http://erp-services.example/Services/V1";
    private static final DailySyncManager INSTANCE = new DailySyncManager();

    public static DailySyncManager getInstance() {
        return INSTANCE;
    }

    public void syncNow() {
        syncNow(null);
    }

    /** The callback, if any, hears how the slips went; it is not called when none wait. */
    public void syncNow(StoreRequest.Callback callback) {
        IssueSlipDao dao = SessionManager.getDatabase().getIssueSlipDao();
        List<FileEntity> claimed = new ArrayList<>();
        SessionManager.executeInTransaction(() -> {
            for (FileEntity files : dao.getUnsyncedFiles()) {
                dao.setPending(files.getIssueSlipId(), true);
                claimed.add(files);
            }
        });
        for (FileEntity files : claimed)
            upload(files);
        List<Diesel> slips = dao.getUnsyncedSlips();
        if (slips.isEmpty())
            return;
        JSONArray data = new JSONArray();
        for (Diesel slip : slips)
            data.put(slip.isContract() ? DieselJsonBuilder.getInstance().buildContractJson(slip)
                    : DieselJsonBuilder.getInstance().buildVehicleJson(slip));
        StoreRequest.send("DAILY_ISSUE_SLIP", StoreRequest.params("data", data), (success, message, answer) -> {
            if (success)
                AppExecutors.getInstance().getIoExecutor().execute(() -> saveSlipIds(answer.optJSONArray("data"), slips));
            if (callback != null)
                callback.onResult(success, message, answer);
        });
    }

    /**
     * Marks each slip the server took with its id and date, then sends its photos, unless a sync
     * running beside this one already does.
     */
    private void saveSlipIds(JSONArray saved, List<Diesel> slips) {
        IssueSlipDao slipDao = SessionManager.getDatabase().getIssueSlipDao();
        StockDao stockDao = SessionManager.getDatabase().getStockDao();
        for (int i = 0; i < saved.length(); i++) {
            JSONObject data = saved.optJSONObject(i);
            int slipId = data.optInt("issue_slip_id");
            int issueTo = data.optInt("issue_to");
            String date = data.optString("date_on");
            SessionManager.executeInTransaction(() -> {
                if (data.optInt("is_diesel_requisition_for_contractor") == 1) {
                    stockDao.updateContractStock(issueTo, date);
                    slipDao.updateContractSlip(slipId, issueTo, date);
                } else if (data.optInt("is_diesel_requisition_for_employee") == 1) {
                    stockDao.updateEmployeeStock(issueTo, date);
                    slipDao.updateEmployeeSlip(slipId, issueTo, date);
                } else {
                    stockDao.updateVehicleStock(data.optInt("equipment_id"), date);
                    slipDao.updateVehicleSlip(slipId, data.optInt("equipment_id"), date);
                }
            });
            for (Diesel slip : slips) {
                if (slip.id == data.optInt("requisition_id") && !slip.getFiles().isEmpty()) {
                    FileEntity files = slip.createFileEntity();
                    files.setIssueSlipId(slipId);
                    files.pending = true;
                    boolean[] added = new boolean[1];
                    SessionManager.executeInTransaction(() -> {
                        added[0] = slipDao.countBySlipId(slipId) == 0;
                        if (added[0])
                            slipDao.insertSlip(files);
                    });
                    if (added[0])
                        upload(files);
                }
            }
        }
    }

    /** The files must be marked pending (an upload under way) before. */
    private void upload(FileEntity entity) {
        IssueSlipDao dao = SessionManager.getDatabase().getIssueSlipDao();
        List<File> files = new ArrayList<>();
        JSONArray paths;
        try {
            paths = new JSONArray(entity.getPaths());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < paths.length(); i++)
            files.add(FileUtils.getFile(SessionManager.getAppContext(), paths.optJSONObject(i).optString("path")));
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_TYPE_SENT", "DAILY_ISSUE_SLIP_FILES");
        params.put("issue_slip_id", String.valueOf(entity.getIssueSlipId()));
        SessionManager.getApiClient().add(new FileUploader.ImageUploadRequest(
                error -> dao.setPending(entity.getIssueSlipId(), false),
                response -> {
                    dao.markSynced(entity.getIssueSlipId());
                    FileUtils.deleteFiles(files);
                },
                files, FILES_URL, 0, params));
    }
}
