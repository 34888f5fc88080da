package com.gardavik.viewmodels.store.indent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gardavik.data.store.StoreRequest;
import com.gardavik.data.store.indent.IndentSession;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.store.indent.IndentEntity;
import com.gardavik.models.store.indent.IndentItem;
import com.gardavik.models.store.indent.IndentMaterial;
import com.gardavik.repository.store.indent.IndentRepository;
import com.gardavik.util.SessionManager;

import org.json.JSONObject;

import java.util.List;

/**
 * The indent in the IndentSession and its actions. Every action ends in one result: 161 done,
 * 165 refused or the server out of reach.
 */
public class IndentDetailsViewModel extends ViewModel {
    private final IndentRepository repository = new IndentRepository(SessionManager.getAppContext());
    private final IndentEntity indent = IndentSession.getInstance().getIndent();
    private final MutableLiveData<ApiResponse> result = new MutableLiveData<>();

    public IndentEntity getIndent() {
        return indent;
    }

    public boolean isClosed() {
        return indent.isClosed();
    }

    public boolean canTakeAction() {
        return indent.canTakeAction();
    }

    public boolean canSendToLocalPurchase() {
        return indent.canSendToLocalPurchase();
    }

    public boolean hasMultipleLevels() {
        return indent.getLevels() != null && indent.getLevels().size() > 1;
    }

    public List<IndentItem> getLevels() {
        return indent.getLevels();
    }

    public boolean hasNextLevel() {
        return indent.getNextLevel() != null;
    }

    public IndentItem getNextLevel() {
        return indent.getNextLevel();
    }

    public String getNextLevelName() {
        return indent.getNextLevel().getName();
    }

    public boolean canForceClose() {
        return indent.canForceClose();
    }

    public boolean canEditItems() {
        return indent.canEditItems();
    }

    public boolean hasSubtitle() {
        return indent.getSubtitle() != null && !indent.getSubtitle().isEmpty();
    }

    public String getStatusInfo() {
        return indent.getStatusInfo();
    }

    public List<AttachedFile> getAttachments() {
        return indent.getAttachments();
    }

    public List<IndentMaterial> getItems() {
        return indent.getItems();
    }

    /** Only a quantity above zero is taken; it is changed here and sent. */
    public boolean updateQuantity(int position, double quantity) {
        if (quantity <= 0)
            return false;
        IndentMaterial item = indent.getItems().get(position);
        item.setQuantity(quantity);
        act("UPDATE_INDENT_ITEM_QUANTITY", StoreRequest.params("item_id", item.getId(), "quantity", quantity));
        return true;
    }

    public void forceCloseItem(int position) {
        act("FORCE_CLOSE_INDENT_ITEM", StoreRequest.params("item_id", indent.getItems().get(position).getId()));
    }

    public void sendToLocalPurchase() {
        act("SEND_TO_LOCAL_PURCHASE", new JSONObject());
    }

    public void forwardTo(int levelId) {
        act("FORWARD_INDENT", StoreRequest.params("level_id", levelId));
    }

    public void rejectIndent(String reason) {
        act("REJECT_INDENT", StoreRequest.params("remark", reason));
    }

    public void forceCloseIndent(String reason) {
        act("FORCE_CLOSE_INDENT", StoreRequest.params("remark", reason));
    }

    private void act(String requestType, JSONObject params) {
        repository.act(requestType, indent.getIndentId(), params,
                (success, message, answer) -> result.setValue(new ApiResponse(success ? 161 : 165, message)));
    }

    public LiveData<ApiResponse> getResult() {
        return result;
    }
}
