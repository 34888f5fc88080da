/*
 * Shows one indent with its header fields, attachments and item list, and lets the user forward
 * it, send it to local purchase, reject it, force close it or one of its items, edit item
 * quantities and open its comments. The view model is created in onCreate and supplies every value
 * and permission shown. Each server action follows the same path: show loading, disable back and
 * both buttons, then call the view model. Its outcome arrives through the result LiveData observed
 * in setupViews, and handleResult either finishes with RESULT_OK or shows the error and re-enables
 * navigation.
 */
package com.gardavik.activities.store.indent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.activities.BaseActivity;
import com.gardavik.activities.CommentsActivity;
import com.gardavik.adapters.store.IndentItemsAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.EditTextDialogFragment;
import com.gardavik.fragments.store.ItemDetailFragment;
import com.gardavik.fragments.store.QuantityDialogFragment;
import com.gardavik.helpers.AttachmentHelper;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.store.indent.IndentItem;
import com.gardavik.viewmodels.store.indent.IndentDetailsViewModel;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class IndentDetailsActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * TAG is the fragment-manager tag for every dialog shown here and the prefix of the extra key
     * below.
     */
    private static final String TAG = IndentDetailsActivity.class.getCanonicalName();

    private static final String EXTRA_VIEW_MODEL = TAG + ".extra_view_model";

    private LoadingHelper loadingHelper;

    private AttachmentHelper actionBar;

    private MaterialButton forceCloseButton;
    private MaterialButton commentsButton;
    private IndentDetailsViewModel viewModel;

    /**
     * Labels handed to showActions. They are built in loadData only when the indent is open and
     * actions are allowed, and each label's position decides which callback a tap reaches.
     */
    private List<String> actionLabels;

    @Override
    public void bindViews() {
        // Switches the root view between loading, content, success and error states as the calls
        // below request.
        loadingHelper = new LoadingHelper(findViewById(R.id.root));

        // Attachment helper bound to the root view; its attachment list is filled later in
        // loadData.
        actionBar = new AttachmentHelper(this, "INDENT");
        actionBar.attachTo(
                findViewById(R.id.root),
                false);

        forceCloseButton = findViewById(R.id.btn_force_close);
        commentsButton = findViewById(R.id.btn_comments);
    }

    @Override
    public void loadData() {
        // A closed indent offers no actions, no force close and no comments button.
        if (viewModel.isClosed()) {
            setActionsVisible(false);
            ViewUtils.hideViews(forceCloseButton, commentsButton);
        } else {
            // The branch order here must stay the same as in onFirstAction: local purchase wins
            // over multiple levels, which wins over a single next level. The first label then maps
            // to onFirstAction and the level-1 label to onSecondAction.
            if (viewModel.canTakeAction()) {
                actionLabels = new ArrayList<>();

                if (viewModel.canSendToLocalPurchase()) {
                    actionLabels.add("Send To Local Purchase");
                    actionLabels.add("Reject");
                } else if (viewModel.hasMultipleLevels()) {
                    // With multiple levels, the first two entries of getLevels are both offered as
                    // forward targets, so that list must hold at least two IndentItem entries or
                    // this cast and lookup fail.
                    actionLabels.add(((IndentItem) viewModel.getLevels().get(0)).getName());
                    actionLabels.add(((IndentItem) viewModel.getLevels().get(1)).getName());
                    actionLabels.add("Reject");
                } else {
                    if (viewModel.hasNextLevel()) {
                        actionLabels.add(viewModel.getNextLevelName());
                        actionLabels.add("Reject");
                    } else {
                        // With no next level there is nothing to forward to, so the action bar is
                        // hidden.
                        setActionsVisible(false);
                    }
                }

                showActions(actionLabels, true);
            }
            // Force close depends only on the view model's permission, whatever actions are
            // offered above.
            ViewUtils.setVisible(viewModel.canForceClose(), forceCloseButton);
        }

        TextView tvDepartmentSite = findViewById(R.id.tv_dept_site);
        tvDepartmentSite.setText(viewModel.getIndent().getDeptSite());

        TextView tvStatusInfo = findViewById(R.id.tv_status_info);
        tvStatusInfo.setText(viewModel.getStatusInfo());

        // If date formatting throws, the created-on field falls back to a dash.
        try {
            StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_created_on),
                    DateUtils.formatDate(viewModel.getIndent().getCreatedOn(),
                            "yyyy-MM-dd hh:mm:ss"),
                    "N/A");
        } catch (Exception e) {
            e.printStackTrace();
            StringUtils.setText((TextView) findViewById(R.id.tv_created_on),
                    "-");
        }

        StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_prepared_by),
                viewModel.getIndent().getPreparedBy(),
                "-");

        StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_verified_by),
                viewModel.getIndent().getVerifiedBy(),
                "-");

        StringUtils.setTextOrDefault((TextView) findViewById(R.id.tv_approved_by),
                viewModel.getIndent().getApprovedBy(),
                "-");

        actionBar.setAttachments(
                false,
                viewModel.getAttachments());

        // Content is revealed only after every field and the attachments are filled.
        loadingHelper.showContent();
    }

    @Override
    public void setupAdapter() {
        RecyclerView rvIndentItems = findViewById(R.id.rv_items);
        rvIndentItems.setLayoutManager(new LinearLayoutManager(this));

        // Item editing follows the view model's permission, and the indent's item mode is passed
        // through to the adapter.
        IndentItemsAdapter adapter = new IndentItemsAdapter(
                this,
                false,
                viewModel.getIndent().getIndentId(),
                viewModel.canEditItems(),
                null,
                viewModel.getIndent().getItemMode());

        // Each item callback also receives the adapter, so it can read the tapped item or redraw
        // its row.
        adapter.setOnItemClickListener((row, position) ->
                openItemDetails(adapter, row, position));
        adapter.setOnQuantityClickListener(position -> showQuantityDialog(adapter, position));
        adapter.setOnForceCloseClickListener(position -> onItemForceClose(adapter, position));

        rvIndentItems.setAdapter(adapter);
        // Items are set after the adapter is attached to the list.
        adapter.setItems(
                viewModel.getItems());
    }

    /**
     * With more than one item, asks for confirmation before closing the item at this position.
     * With a single item it points to force closing the whole indent if that is allowed, and
     * otherwise shows a warning.
     */
    private void onItemForceClose(IndentItemsAdapter adapter, int position) {
        // The last remaining item cannot be closed on its own
        if (adapter.getItemCount() == 1) {
            if (viewModel.canForceClose()) {
                loadingHelper.showMessage("You can force close the indent.");
            } else {
                DialogUtils.showWarning(this, getString(
                        R.string.alert_force_close_not_permitted_at_last_item));
            }
        } else {
            DialogUtils.showConfirmation(this, () ->
                    forceCloseItem(position));
        }
    }

    /**
     * Back stays blocked until handleResult reports the outcome; it is re-enabled there only on
     * failure.
     */
    private void forceCloseItem(int position) {
        setBackEnabled(false);
        loadingHelper.showLoading();
        viewModel.forceCloseItem(position);
    }

    private void showQuantityDialog(IndentItemsAdapter adapter, int position) {
        QuantityDialogFragment quantityDialog = new QuantityDialogFragment();
        quantityDialog.setOnQuantityEnteredListener(
                quantity -> applyQuantity(position, adapter, quantity));

        quantityDialog.show(
                getSupportFragmentManager(),
                TAG);
    }

    /**
     * The row is redrawn only when the view model accepts the new quantity; a rejected value
     * leaves the list unchanged.
     */
    private void applyQuantity(int position, IndentItemsAdapter adapter, double quantity) {
        if (viewModel.updateQuantity(position, quantity)) {
            adapter.notifyItemChanged(position);
        }
    }

    private void openItemDetails(IndentItemsAdapter adapter, int row, int position) {
        ItemDetailFragment itemDetailFragment = new ItemDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(ItemDetailFragment.ARG_INDENT_ID, viewModel.getIndent().getIndentId());
        arguments.putInt(ItemDetailFragment.ARG_MODE, 2);
        arguments.putParcelable(ItemDetailFragment.ARG_ITEM, adapter.getItem(position));

        itemDetailFragment.setArguments(arguments);
        itemDetailFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void setupViews() {
        // Every action's outcome arrives through this one LiveData, so handleResult is the single
        // place where the loading state ends.
        viewModel.getResult().observe(this, this::handleResult);
    }

    /**
     * Declining the force-close confirmation re-enables back navigation and both buttons.
     */
    private void onForceCloseCancelled() {
        setBackEnabled(true);
    }

    /**
     * Reached after the force-close confirmation; the entered reason goes to forceCloseIndent.
     */
    private void showForceCloseDialog() {
        EditTextDialogFragment dialogFragment = new EditTextDialogFragment();
        dialogFragment.setValueListener(reason ->
                forceCloseIndent(reason));
        dialogFragment.show(
                getSupportFragmentManager(),
                TAG);
    }

    /**
     * Runs for the first action label. Because its branches mirror loadData, the label and the
     * request match: with multiple levels the first label is level 0's name and the forward goes
     * to level 0's id.
     */
    @Override
    public void onFirstAction(String remarks) {
        loadingHelper.showLoading();
        setBackEnabled(false);

        if (viewModel.canSendToLocalPurchase()) {
            viewModel.sendToLocalPurchase();
        } else if (viewModel.hasMultipleLevels()) {
            viewModel.forwardTo(
                    ((IndentItem) viewModel.getLevels().get(0)).getId());
        } else {
            // Single-level case: forwards to the next level, whose name was the only forward
            // label.
            viewModel.forwardTo(viewModel.getNextLevel().getId());
        }
    }

    private void onCloseCancelled() {
        setBackEnabled(true);
    }

    /**
     * Reached from the reject confirmation in onNegativeAction; the stated reason is sent as the
     * rejection.
     */
    private void showCloseReasonDialog() {
        EditTextDialogFragment dialogFragment = new EditTextDialogFragment();
        dialogFragment.setTitle("Why are you closing indent?");
        dialogFragment.setHint2("State Reason");
        dialogFragment.setValueListener(reason ->
                closeIndent(reason));
        dialogFragment.show(
                getSupportFragmentManager(),
                TAG);
    }

    private void closeIndent(String reason) {
        loadingHelper.showLoading();
        setBackEnabled(false);
        viewModel.rejectIndent(reason);
    }

    /**
     * Both buttons follow the same flag as back navigation, so no second request can start while
     * one is running.
     */
    @Override
    public void setBackEnabled(boolean enabled) {
        super.setBackEnabled(enabled);
        forceCloseButton.setEnabled(enabled);
        commentsButton.setEnabled(enabled);
    }

    @Override
    public void setupToolbar() {
        if (viewModel.hasSubtitle()) {
            setToolbarTitleWithSubtitle(
                    StringUtils.formatTitle(
                            "Indent",
                            viewModel.getIndent().getIndentNo()),
                    viewModel.getIndent().getSubtitle());
        } else {
            setToolbarTitle(
                    StringUtils.formatTitle(
                            "Indent",
                            viewModel.getIndent().getIndentNo()),
                    true);
        }
    }

    @Override
    public void setListeners() {
        forceCloseButton.setOnClickListener(this);
        commentsButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(IndentDetailsViewModel.class);
        setContentView(R.layout.activity_indent_details);
    }

    /**
     * Offered only in the multiple-levels case, where the second label is level 1's name; it
     * forwards to level 1's id.
     */
    @Override
    public void onSecondAction(String remarks) {
        loadingHelper.showLoading();
        setBackEnabled(false);
        viewModel.forwardTo(
                ((IndentItem) viewModel.getLevels().get(1)).getId());
    }

    @Override
    public void onClick(View view) {
        // Ids not handled here go to the base activity's click handling.
        switch (view.getId()) {
            case R.id.btn_force_close:
                // Confirming leads to the reason dialog; cancelling re-enables back navigation.
                DialogUtils.showConfirmDialog(this,
                        getString(R.string.alert_force_close_indent),
                        R.drawable.info_warning,
                        this::showForceCloseDialog,
                        this::onForceCloseCancelled);
                break;

            case R.id.btn_comments:
                openComments();
                break;

            default:
                super.onClick(view);
                break;
        }
    }

    private void openComments() {
        Intent intent = new Intent(this, CommentsActivity.class);
        // Comments are opened for the indent's reference id rather than its indent id.
        intent.putExtra(CommentsActivity.EXTRA_MODULE, 2);
        intent.putExtra(CommentsActivity.EXTRA_REFERENCE_ID, viewModel.getIndent().getReferenceId());
        startActivity(intent);
    }

    /**
     * Action for the Reject label: confirm first, then ask for a reason, then reject.
     */
    @Override
    public void onNegativeAction() {
        DialogUtils.showConfirmDialog(this,
                getString(R.string.alert_reject_indent),
                R.drawable.info_warning,
                IndentDetailsActivity.this::showCloseReasonDialog,
                IndentDetailsActivity.this::onCloseCancelled);
    }

    private void forceCloseIndent(String reason) {
        loadingHelper.showLoading();
        setBackEnabled(false);
        viewModel.forceCloseIndent(reason);
    }

    private void handleResult(ApiResponse apiResponse) {
        // Code 161 marks a successful action
        if (apiResponse.getCode() == 161) {
            loadingHelper.showSuccess();

            // The success dialog's callback finishes the screen with RESULT_OK.
            DialogUtils.showSuccess(
                    this,
                    true,
                    apiResponse.getMessage(),
                    this::finishWithResult);
        } else {
            loadingHelper.showError();

            DialogUtils.showError(
                    this,
                    apiResponse.getMessage());

            // Back navigation is restored only on failure; on success the screen closes instead.
            setBackEnabled(true);
        }
    }

    private void finishWithResult() {
        // The result is set before leaving, so the opening activity receives it.
        setResult(RESULT_OK);
        onBackPressed();
    }
}
