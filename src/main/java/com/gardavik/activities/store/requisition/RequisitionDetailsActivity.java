package com.gardavik.activities.store.requisition;

import android.os.Bundle;
import android.widget.TextView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.data.store.requisition.RequisitionStore;
import com.gardavik.helpers.AttachmentHelper;
import com.gardavik.models.store.requisition.ValidationResult;
import com.gardavik.util.StringUtils;

import java.util.ArrayList;

/** Shows the requisition held by RequisitionStore. */
public class RequisitionDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requisition_details);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitleWithSubtitle("Requisition", RequisitionStore.getInstance().getRequisition().getRequisitionNo());
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void setListeners() {
    }

    @Override
    public void loadData() {
        ValidationResult requisition = RequisitionStore.getInstance().getRequisition();
        show(R.id.tv_department, requisition.getDepartmentName());
        show(R.id.tv_site, requisition.getSiteName());
        show(R.id.tv_status, requisition.getStatus());
        show(R.id.tv_created_on, requisition.getCreatedOn());
        show(R.id.tv_created_by, requisition.getCreatedBy());
        show(R.id.tv_item_name, requisition.getItemName());
        show(R.id.tv_quantity, StringUtils.formatDouble(requisition.getQuantity()));
        show(R.id.tv_priority, requisition.getPriority());
        show(R.id.tv_purpose, requisition.getPurpose());
        show(R.id.tv_remarks, requisition.getRemarks());
        AttachmentHelper attachments = new AttachmentHelper(this, "REQUISITION");
        attachments.attachTo(findViewById(R.id.root), false);
        attachments.setAttachments(false, requisition.getAttachments() == null ? new ArrayList<>() : requisition.getAttachments());
    }

    private void show(int viewId, String value) {
        StringUtils.setText((TextView) findViewById(viewId), value, "-");
    }
}
