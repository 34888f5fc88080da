/*
 * Binds a list of reimbursement bills into rows that show each bill's type, number, amount and
 * limit, with optional edit, delete, photo, select and approved-amount controls. The constructor
 * flags decide which controls the holder shows in its init and which ones onBindViewHolder wires
 * up. Both read the same billList the caller passed in, so changes to a bill's selected flag or
 * approved amount are made on the caller's objects. Each change to a selection or an approved
 * amount calls computeTotal, which reports the new sum through the BillChangeListener.
 */
package com.gardavik.adapters2

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.gardavik.ViewIds
import com.gardavik.cleardekho.R
import com.gardavik.models.AttachedFile
import com.gardavik.models.reimbursement.BillModel
import com.gardavik.util.StringUtils

/**
 * Mode 1 turns on the edit and delete controls. approvalEnabled wires the checkbox and the
 * approved-amount field, while approveAmountVisible only helps decide whether that area is shown.
 */
open class BillAdapter(private val mode: Int,
                  private val approvalEnabled : Boolean,
                  private val approveAmountVisible : Boolean,
                  val billList: ArrayList<BillModel>,
                  private val editAction: (BillModel, Int) -> Unit,
                  private val deleteAction: (Int) -> Unit,
                  private val billPhotoViewAction: (ArrayList<AttachedFile>) -> Unit,
                  private var onItemChangeListener: BillChangeListener):
    RecyclerView.Adapter<BillAdapter.BillViewHolder>() {

    // Sums the approved amounts of the selected bills
    private fun computeTotal(){
        // The sum starts at zero, so with no selected bills the listener still receives 0.0. For
        // example, a selected bill approved at 100.0 plus an unselected one at 50.0 gives 100.0.
        var total = 0.0
        billList.forEach{ bill ->
            if (bill.approvedAmount != null && bill.selected == 1){
                bill.approvedAmount?.let { total += it }
            }
        }
        // The listener is called on every recompute, even when the sum has not changed.
        onItemChangeListener.onTotalChanged(total)
    }

    override fun onBindViewHolder(holder: BillViewHolder, position: Int) {
        // This keeps the holder out of the recycle pool, so the listeners attached below,
        // including a TextWatcher that is never removed, are not carried over to another bill's
        // row.
        holder.setIsRecyclable(false)
        // Any exception during binding is printed and ends the bind, leaving in place the views
        // that were already set.
        try {
            // Every read goes through holder.adapterPosition rather than the position argument.
            // Inside the click and text callbacks, this gives the row's position at the moment of
            // the event.
            holder.type.text = billList[holder.adapterPosition].typeName
            holder.billNumber.text = StringUtils.format(billList[holder.adapterPosition].number)
            holder.amount.text = billList[holder.adapterPosition].amount.toString()
            // A NaN limit is shown as 0.0 instead of the text NaN.
            if (!billList[holder.adapterPosition].maxAmount!!.isNaN())
                holder.maxAmount.text = billList[holder.adapterPosition].maxAmount.toString()
            else
                holder.maxAmount.text = "0.0"
            // Edit and delete are wired only in mode 1, the same mode in which the holder shows
            // the action layout.
            if (mode == 1) {
                holder.editButton.setOnClickListener { view: View? ->
                    val bill = billList[holder.adapterPosition]
                    editAction(bill, holder.adapterPosition)
                }
                holder.deleteButton.setOnClickListener { view: View? ->
                    deleteAction(holder.adapterPosition)
                }
            }
            // When attachments is null, the photo icon keeps its inflated visibility and neither
            // the photo nor the action icon gets a listener. An empty list hides the photo icon
            // but still wires both.
            if (billList[holder.adapterPosition].attachments != null) {
                if (billList[holder.adapterPosition].attachments!!.size > 0) holder.photo.visibility =
                    View.VISIBLE else holder.photo.visibility = View.GONE
                holder.photo.setOnClickListener { view: View? ->
                    if (billList[holder.adapterPosition].attachments!!.size > 0) billPhotoViewAction(
                        billList[holder.adapterPosition].attachments!!
                    )
                }
                // The action icon is looked up by a ViewIds id on every bind instead of being held
                // in the holder.
                val actionIcon = holder.itemView.findViewById<ImageView>(ViewIds.billActionIcon)
                actionIcon.setOnClickListener { view: View? ->
                    val bill = billList[holder.adapterPosition]
                    onItemChangeListener.onBillChanged(bill, holder.adapterPosition)
                }
            }
            if (approvalEnabled){
                // The field is filled before the watcher is added, so this initial text does not
                // go through the check below.
                holder.approvedAmountEdit.setText(billList[holder.adapterPosition].approvedAmount.toString())
                holder.approvedAmountEdit.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(text: Editable?) {
                    }

                    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                        // This runs on every text change. An approved amount up to the bill amount
                        // is stored and the total is recomputed. For example, with an amount of
                        // 500.0, typing 600 resets the field to 500.0 and shows the toast; that
                        // setText fires the watcher again, which then stores 500.0 and recomputes
                        // the total.
                        val approveAmount = StringUtils.parseAmount(text.toString())
                        if (billList[holder.adapterPosition].amount?.compareTo(approveAmount)!! >= 0){
                            billList[holder.adapterPosition].approvedAmount = approveAmount
                            computeTotal()
                        }else{
                            holder.approvedAmountEdit.setText(billList[holder.adapterPosition].amount.toString())
                            Toast.makeText(holder.approvedAmountEdit.context, "Approve amount can't be greater than bill amount!", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
                holder.selectBox.isChecked = billList[holder.adapterPosition].selected == 1
                holder.selectBox.setOnClickListener { view ->
                    billList[holder.adapterPosition].selected = if (holder.selectBox.isChecked) 1 else 0
                    computeTotal()
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.row_reimbursement_bill, parent, false
        )
        return BillViewHolder(view, mode, approvalEnabled, approveAmountVisible)
    }

    override fun getItemCount(): Int {
        return billList.size
    }

    class BillViewHolder(
        itemView: View,
        mode: Int,
        approvalEnabled: Boolean,
        approveAmountVisible: Boolean
    ) :
        RecyclerView.ViewHolder(itemView) {
        private val actionLayout: LinearLayout = itemView.findViewById(R.id.ll_action)
        private val divider: View = itemView.findViewById(R.id.view_divider)
        val type: TextView = itemView.findViewById(R.id.tv_bill_type)
        val photo = itemView.findViewById<ImageView>(R.id.bill_photo)
        val billNumber: TextView = itemView.findViewById(R.id.tv_bill_number)
        val amount: TextView = itemView.findViewById(R.id.tv_bill_amount)
        val deleteButton = itemView.findViewById<TextView>(R.id.tv_delete)
        val editButton = itemView.findViewById<TextView>(R.id.tv_edit)
        val selectBox = itemView.findViewById<CheckBox>(R.id.cb_select)
        val approvedAmountEdit: EditText = itemView.findViewById(R.id.et_approved_amount)
        private val approveLayout = itemView.findViewById<RelativeLayout>(R.id.ll_approve)
        val maxAmount = itemView.findViewById<TextView>(R.id.tv_max_amount)
        /**
         * Visibility is fixed once per inflated view from the constructor flags. The approval area
         * needs both approvalEnabled and approveAmountVisible.
         */
        init {
            if (mode == 1) {
                actionLayout.visibility = View.VISIBLE
                divider.visibility = View.VISIBLE
            } else {
                actionLayout.visibility = View.GONE
                divider.visibility = View.GONE
            }
            if (approvalEnabled && approveAmountVisible){
                approveLayout.visibility = View.VISIBLE
            }else{
                approveLayout.visibility = View.GONE
            }
        }
    }

    /**
     * onBillChanged is called when the action icon is tapped, with the bill and its current
     * position. onTotalChanged receives the sum from computeTotal.
     */
    interface BillChangeListener{
        fun onBillChanged(bill: BillModel, pos: Int)
        fun onTotalChanged(totalAmount: Double)
    }

}
