/*
 * Shows the documents attached to a task, each with its name, a summary of who can see it, a
 * button that reports the document to a DocumentClickListener, and a delete button. The visibility
 * summary is built as HTML and rendered through HtmlCompat, so the count of extra people can be
 * coloured. Deletion edits the shared list in place and rebinds every row, so the caller's list
 * reflects removals without any callback.
 */
package com.gardavik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gardavik.cleardekho.R;
import com.gardavik.model.employee.Employee;
import com.gardavik.model.ProjectModels.TaskDocument;

import java.util.ArrayList;

public final class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
    private final ArrayList<TaskDocument> documents;
    private final DocumentClickListener documentClickListener;

    public static final class DocumentViewHolder extends RecyclerView.ViewHolder {
        private final MaterialButton deleteButton;
        private final TextView documentNameView;
        private final MaterialButton requiredFileButton;
        private final TextView visibleToView;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            this.documentNameView = (TextView) itemView.findViewById(R.id.tv_document_name);
            this.visibleToView = (TextView) itemView.findViewById(R.id.tv_auto_complete_visible_to);
            this.requiredFileButton = (MaterialButton) itemView.findViewById(R.id.btn_required_file);
            this.deleteButton = (MaterialButton) itemView.findViewById(R.id.btn_delete);
        }

        public final MaterialButton getDeleteButton() {
            return this.deleteButton;
        }

        public final MaterialButton getRequiredFileButton() {
            return this.requiredFileButton;
        }

        public final TextView getDocumentNameView() {
            return this.documentNameView;
        }

        public final TextView getVisibleToView() {
            return this.visibleToView;
        }
    }

    public interface DocumentClickListener {
        void onDocumentSelected(TaskDocument taskDocument);
    }

    public DocumentAdapter(ArrayList<TaskDocument> documentList, DocumentClickListener onDocumentClick) {
        this.documents = documentList;
        this.documentClickListener = onDocumentClick;
    }

    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_task_document, parent, false);
        return new DocumentViewHolder(view);
    }

    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        TaskDocument documentModel = this.documents.get(position);
        holder.getDocumentNameView().setText(documentModel.getDocumentName());
        // The visibility text has three cases: no employees clears the text, one shows that name,
        // and more show the first name plus a count of the rest.
        ArrayList<Employee> employees = documentModel.getVisibleTo();
        String customTxt = "";
        if (employees.size() > 0) {
            if (employees.size() == 1) {
                holder.getVisibleToView().setText(employees.get(0).getName());
            } else {
                // first name followed by a highlighted count of the others
                String employeeName = employees.get(0).getName();
                StringBuilder txt = new StringBuilder();
                txt.append(employeeName);
                // The count sits inside a font tag, which FROM_HTML_MODE_LEGACY renders as
                // coloured text.
                txt.append("<font color='#0A8BFA'> +");
                txt.append(employees.size() - 1);
                txt.append(" more</font>");
                // For three people this reads as the first name then a blue "+2 more".
                holder.getVisibleToView().setText(HtmlCompat.fromHtml(txt.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
        } else {
            // The text is set even when empty, so a recycled row does not keep a previous
            // document's names.
            holder.getVisibleToView().setText(customTxt);
        }
        // The file button carries the document name and hands the bound document to the listener.
        holder.getRequiredFileButton().setText(documentModel.getDocumentName());
        holder.getRequiredFileButton().setOnClickListener(view -> DocumentAdapter.onDocumentClicked(this, documentModel, view));
        // The lambda keeps the position from this bind, and the full rebind after a removal gives
        // every remaining row a fresh position.
        holder.getDeleteButton().setOnClickListener(view -> DocumentAdapter.onDeleteDocumentClicked(this, position, view));
    }

    /**
     * The listener is called without a null check, so the adapter must be built with a non-null
     * one.
     */
    private static final void onDocumentClicked(DocumentAdapter adapter, TaskDocument documentModel, View view) {
        adapter.documentClickListener.onDocumentSelected(documentModel);
    }

    private static final void onDeleteDocumentClicked(DocumentAdapter adapter, int position, View view) {
        // Removes the item from the same list the caller passed in, since the adapter holds that
        // list by reference.
        adapter.documents.remove(position);
        adapter.notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.documents.size();
    }
}
