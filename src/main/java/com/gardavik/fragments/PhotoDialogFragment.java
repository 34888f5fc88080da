/*
 * Shows one image full screen in a frameless, translucent dialog. newInstance packs a type and a
 * path into the arguments, and onCreateView reads them back. For type "1" the path is loaded
 * through a shared Picasso instance with a placeholder; for type "2" it is treated as a local
 * file. Any other type, or a null or empty path, leaves the image view empty, and the back button
 * dismisses the dialog.
 */
package com.gardavik.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.gardavik.cleardekho.R;
import com.gardavik.util.SessionManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class PhotoDialogFragment extends DialogFragment {

    public static PhotoDialogFragment newInstance(String type, String path) {
        PhotoDialogFragment fragment = new PhotoDialogFragment();

        Bundle bundle = new Bundle();

        bundle.putString("TYPE", type);

        bundle.putString("PATH", path);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Built lazily on first use from the application context and then reused by every dialog; the
     * synchronized getter means concurrent first calls still build only one instance.
     */
    private static Picasso sPicasso;

    private static synchronized Picasso getPicasso() {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(SessionManager.getAppContext())
                    .build();
        }
        return sPicasso;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NO_FRAME with a translucent theme lets the layout cover the screen without a
        // dialog frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_photo_image, container, false);

        ImageView ivImage = v.findViewById(R.id.iv_dialog);

        Bundle bundle = getArguments();

        String type = bundle.getString("TYPE");

        String path = bundle.getString("PATH");

        try {
            // A null type makes equals throw here; the outer catch absorbs it and the image stays
            // empty.
            if (type.equals("1") && path != null && !path.isEmpty()) {
                String uri = path;

                Picasso picasso = getPicasso();

                picasso.setIndicatorsEnabled(false);

                RequestCreator requestCreator = picasso.load(uri);

                // The placeholder stays visible until the load finishes.
                requestCreator.placeholder(R.drawable.profile_pic);

                requestCreator.into(ivImage);
            } else if (type.equals("2") && path != null && !path.isEmpty()) {
                try {
                    // Uri.fromFile builds a file URI from the local path; a failure here is logged
                    // and leaves the view blank.
                    ivImage.setImageURI(Uri.fromFile(new File(path)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
