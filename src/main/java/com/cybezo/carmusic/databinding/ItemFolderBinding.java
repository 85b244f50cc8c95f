/*
 * Wraps the item_folder layout, a LinearLayout root holding two text views. inflate builds the
 * tree and hands it to bind, which finds tvFolderCount and tvFolderName by id or throws naming the
 * first one that is absent.
 */
package com.cybezo.carmusic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cybezo.carmusic.R;

public final class ItemFolderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvFolderCount;

    @NonNull
    public final TextView tvFolderName;

    private ItemFolderBinding(@NonNull LinearLayout rootView, @NonNull TextView tvFolderCount,
            @NonNull TextView tvFolderName) {
        this.rootView = rootView;
        this.tvFolderCount = tvFolderCount;
        this.tvFolderName = tvFolderName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the item root even when a parent is
        // given, and the parent still supplies its LayoutParams. Attaching, when asked, happens in
        // the next step.
        View root = inflater.inflate(R.layout.item_folder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFolderBinding bind(@NonNull View rootView) {
        int id;
        // tvFolderCount is checked before tvFolderName, so if both are missing only tvFolderCount
        // appears in the message, as the full resource name from getResourceName.
        missingId: {
            id = R.id.tvFolderCount;
            TextView tvFolderCount = ViewBindings.findChildViewById(rootView, id);
            if (tvFolderCount == null) {
                break missingId;
            }

            id = R.id.tvFolderName;
            TextView tvFolderName = ViewBindings.findChildViewById(rootView, id);
            if (tvFolderName == null) {
                break missingId;
            }

            // Throws ClassCastException when the given root is not a LinearLayout.
            return new ItemFolderBinding((LinearLayout) rootView, tvFolderCount, tvFolderName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
