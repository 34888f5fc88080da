/*
 * Collects a comment and image attachments in a bottom sheet and hands both to the hosting
 * TaskDetailsActivity. The choose-file button first checks camera and storage permissions, then
 * shows a three-item dialog. Taking a photo creates a temp JPEG, records its path in
 * currentImagePath and gives the camera a FileProvider URI; choosing from the gallery launches a
 * pick intent. onActivityResult turns either result into an AttachedFile appended to the
 * attachments list backing the FileAdapter. setupRecycler, run from populateContent, must run
 * before any result arrives, since attachments and the adapter are null until then and the ?.
 * calls would silently skip the add.
 */
package com.gardavik.fragments.addtask

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.gardavik.activities.taskmanagement.user.TaskDetailsActivity
import com.gardavik.adapter.FileAdapter
import com.gardavik.cleardekho.R
import com.gardavik.fragments.BaseBottomSheetFragment
import com.gardavik.models.AttachedFile
import com.gardavik.util.DateUtils
import com.gardavik.util.FileUtils
import java.io.File
import java.io.IOException

class AddCommentFragment : BaseBottomSheetFragment() {
    private var closeImage: ImageView?= null
    private var attachmentRecycler: RecyclerView ? = null
    private var attachmentAdapter : FileAdapter ? = null
    private var attachments: ArrayList<AttachedFile>?= null
    /**
     * Set just before the camera launches, or from a gallery result; the camera branch of
     * onActivityResult reads only this field because the capture result carries no path.
     */
    private var currentImagePath: String? = null
    private var imageOptions : Array < CharSequence > ? = null
    private var commentField: EditText? = null
    private var chooseFileButton: MaterialButton? = null
    private var submitButton: MaterialButton? = null
    /**
     * Holds the FileProvider URI for a capture, or the picked content URI for a gallery result.
     */
    private var imageUri: Uri?= null


    @Throws(IOException::class)
    private fun createImageFile(): File?
    {
        // Create an image file name
        val timeStamp = System.currentTimeMillis().toString() + "_ta"
        // Get the path of external files directory file.
        val storageDir: File? = activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile inserts a generated string between prefix and suffix, so repeated
        // captures get distinct names; if storageDir is null it falls back to the system temp
        // directory.
        val image = File.createTempFile("PHOTO_" + timeStamp,  /* prefix */
                ".jpg",  /* suffix */
            storageDir /* directory */
        )
        // Recorded before returning so the path survives until onActivityResult.
        currentImagePath = image.absolutePath
        return image
    }

    private fun showImageOptions(selectImageOptions: Array<CharSequence>) {
        // setup the alert builder
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Add photo")

        // add a list
        builder.setItems(selectImageOptions) { dialogInterface, which ->
            handleImageOption(selectImageOptions, dialogInterface, which)
        }

        // create and show the alert dialog
        builder.show()
    }

    private fun handleImageOption(
        selectImageOptions: Array<CharSequence>,
        dialogInterface: DialogInterface?,
        which: Int
    ) {
        val intent: Intent?
        val requestCode: Int
        // Options are matched by label text, so these resources must be the same ones
        // buildImageOptions uses; an unmatched item returns without launching anything.
        if (selectImageOptions[which] == getString(R.string.takePhoto)) {
            intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }

            // An IOException above leaves photoFile null, so the camera is never started and the
            // user gets no message.
            if (photoFile == null) {
                return
            } else {
                imageUri = FileProvider.getUriForFile(
                    activity!!,
                    "com.gardavik.cleardekho.provider",
                    photoFile
                )
                // With EXTRA_OUTPUT the camera writes the full image into photoFile instead of
                // returning it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            }
            requestCode = REQUEST_IMAGE_CAPTURE
        } else if (selectImageOptions[which] == getString(R.string.chooseFromGalary)) {
            intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            intent.type = "image/*"
            requestCode = REQUEST_PICK_IMAGE
        } else if (selectImageOptions[which] == getString(R.string.cancelOnSelectingImage)) {
            // Only Cancel dismisses explicitly; setItems already closes the dialog after any item
            // click.
            dialogInterface!!.dismiss()
            return
        } else return


        // Launching from the fragment routes the result to this fragment's onActivityResult, keyed
        // by requestCode.
        startActivityForResult(intent, requestCode)
    }

    private fun buildImageOptions() {
        imageOptions = arrayOf(getString(R.string.takePhoto), getString(R.string.chooseFromGalary), getString(R.string.cancelOnSelectingImage))
        showImageOptions(imageOptions!!)
    }

    private fun setupRecycler(){
        // A fresh list each time, so earlier attachments are dropped whenever populateContent runs
        // again.
        attachments = ArrayList()
        attachmentRecycler?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // The list passed here is the one onActivityResult appends to before calling
        // notifyDataSetChanged.
        attachmentAdapter = FileAdapter(1, attachments, null)
        attachmentRecycler?.adapter = attachmentAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //--------------------- To capture image from Gallary ---------------------
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            imageUri = data.data
            // Resolves the content URI to a file path; the result is trimmed before a File is
            // built from it.
            currentImagePath =
                DateUtils.getFilePath(imageUri, activity!!)?.trim()
            val file = FileUtils.getFile(activity, currentImagePath)
            attachments?.add(AttachedFile(file.name, file.absolutePath, "1"))
            attachmentAdapter?.notifyDataSetChanged()

            println("Camera Image URI : $imageUri")
        }

        //--------------------- To capture image from Camera ---------------------
        else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            println("Alex Camera Image Path : $currentImagePath")
            val file = FileUtils.getFile(activity, currentImagePath)
            attachments?.add(AttachedFile(file.name, file.absolutePath, "1"))
            attachmentAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns true only when all three permissions are granted; otherwise it requests them and
     * returns false, so the user has to tap again after granting. The context must be an Activity
     * or the cast throws.
     */
    fun checkPermissions(context: Context): Boolean {
        if (
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            // Below API 23 permissions come with install, so this branch only returns false there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(context as Activity, arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 232)
            }
        }
        return false
    }

    companion object {
        /**
         * Request codes tell the camera and gallery results apart in onActivityResult.
         */
        private const val REQUEST_IMAGE_CAPTURE = 41
        private const val REQUEST_PICK_IMAGE = 42
        fun create(): AddCommentFragment {
            return AddCommentFragment()
        }
    }

    override fun bindViews(view: View) {
        closeImage = view?.findViewById(R.id.iv_cross)
        attachmentRecycler = view?.findViewById(R.id.file_recycler_view)
        chooseFileButton = view?.findViewById(R.id.btn_choose_file)
        submitButton = view?.findViewById(R.id.btn_submit)
        commentField = view?.findViewById(R.id.et_comment)
    }

    override fun setListeners(view: View) {
        closeImage?.setOnClickListener(this)
        chooseFileButton?.setOnClickListener(this)
        submitButton?.setOnClickListener(this)
    }

    override fun populateContent(view: View) {
        setupRecycler()
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_cross -> {
                dismiss()
            }

            R.id.btn_choose_file -> {
                // activity!! throws if the fragment is detached when the button is clicked.
                if (checkPermissions(activity!!)) {
                    buildImageOptions()
                }
            }

            R.id.btn_submit -> {
                // The blank check uses the trimmed text, but the activity receives the untrimmed
                // text; attachments may be empty. The cast below throws if the host is not
                // TaskDetailsActivity.
                if (commentField?.text.toString().trim().isEmpty()) {
                    Toast.makeText(activity, "Please enter comment!", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                (activity as TaskDetailsActivity).uploadFiles(
                    attachments,
                    commentField?.text.toString()
                )
                // Dismissed only after the comment and files are handed off.
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.add_task_comment_fragment, container, false)
    }
}
