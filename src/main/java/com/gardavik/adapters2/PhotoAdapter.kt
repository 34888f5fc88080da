/*
 * Shows attached image files as thumbnails, each with a remove button. The button deletes the
 * entry from the same list passed to the constructor and then redraws every row.
 */
package com.gardavik.adapters2

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.gardavik.cleardekho.R
import com.gardavik.models.AttachedFile
import java.io.File

class PhotoAdapter(private val photoFileList: ArrayList<AttachedFile>): RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {
    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        try {
            // Each path is loaded as a file URI. A failure is printed and leaves the image view as
            // it was.
            val imgFile = File(photoFileList.get(position).path)
            val imgUri = Uri.fromFile(imgFile)
            holder.image.setImageURI(imgUri)
        }catch (ex : Exception){
            ex.printStackTrace()
        }
        // The position is read from the holder on each tap. notifyDataSetChanged rebinds every row, so
        // the remaining rows pick up their shifted positions after a removal.
        holder.removeButton.setOnClickListener{view ->
            try {
                val current = holder.adapterPosition
                // NO_POSITION means the holder is no longer tied to a row, so the tap removes
                // nothing but still triggers the refresh.
                if (photoFileList != null && current != RecyclerView.NO_POSITION){
                    photoFileList.removeAt(current)
                }
                notifyDataSetChanged()
            }catch (ex : Exception){
                ex.printStackTrace()
            }
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = LayoutInflater.from(group.context).inflate(R.layout.row_photo, group, false)
        return PhotoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return photoFileList.size
    }

    class PhotoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val image: ImageView = itemView.findViewById(R.id.iv_photo)
        val removeButton: ImageView = itemView.findViewById(R.id.iv_cross)
    }
}
