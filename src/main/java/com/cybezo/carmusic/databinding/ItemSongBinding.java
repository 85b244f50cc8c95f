/*
 * Wraps the item_song layout, a LinearLayout root with four text views, as one list row. inflate
 * builds the view tree and passes it to bind, which looks up tvArtist, tvBadge, tvIndex and
 * tvTitle by id. The result is either a binding with every field non-null or a
 * NullPointerException naming the first id not found.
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

public final class ItemSongBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvArtist;

    @NonNull
    public final TextView tvBadge;

    @NonNull
    public final TextView tvIndex;

    @NonNull
    public final TextView tvTitle;

    private ItemSongBinding(@NonNull LinearLayout rootView, @NonNull TextView tvArtist,
            @NonNull TextView tvBadge, @NonNull TextView tvIndex, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.tvArtist = tvArtist;
        this.tvBadge = tvBadge;
        this.tvIndex = tvIndex;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSongBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSongBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the row root, not the parent. The parent,
        // when given, still supplies the root's LayoutParams.
        View root = inflater.inflate(R.layout.item_song, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSongBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in alphabetical order of field name. Each failure breaks out of the block
        // with id still holding the id just tried, which the code below turns into a resource name
        // for the message.
        missingId: {
            id = R.id.tvArtist;
            TextView tvArtist = ViewBindings.findChildViewById(rootView, id);
            if (tvArtist == null) {
                break missingId;
            }

            id = R.id.tvBadge;
            TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
            if (tvBadge == null) {
                break missingId;
            }

            id = R.id.tvIndex;
            TextView tvIndex = ViewBindings.findChildViewById(rootView, id);
            if (tvIndex == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Casting rootView to LinearLayout throws ClassCastException if a view with a
            // different root type is passed in.
            return new ItemSongBinding((LinearLayout) rootView, tvArtist, tvBadge, tvIndex, tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
