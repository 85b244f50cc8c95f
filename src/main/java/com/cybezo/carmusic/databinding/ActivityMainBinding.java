/*
 * Binds the activity_main layout to typed fields. inflate builds the view tree, and bind looks up
 * eight child views by id and casts the root to LinearLayout. Callers get either a binding whose
 * public view fields are all non-null or an exception naming the first id that was not found. The
 * only state is the final view references captured at construction.
 */
package com.cybezo.carmusic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cybezo.carmusic.R;

/**
 * Public final fields let callers read the eight id-tagged views directly instead of calling
 * findViewById.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnRescan;

    @NonNull
    public final TextView btnSettings;

    @NonNull
    public final RecyclerView rvFolders;

    @NonNull
    public final RecyclerView rvSongs;

    @NonNull
    public final TextView tvCount;

    @NonNull
    public final TextView tvEmpty;

    @NonNull
    public final TextView tvListTitle;

    @NonNull
    public final TextView tvServerInfo;

    /**
     * Private, so instances come only from bind, which has already null-checked every view.
     */
    private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull TextView btnRescan,
            @NonNull TextView btnSettings, @NonNull RecyclerView rvFolders,
            @NonNull RecyclerView rvSongs, @NonNull TextView tvCount, @NonNull TextView tvEmpty,
            @NonNull TextView tvListTitle, @NonNull TextView tvServerInfo) {
        this.rootView = rootView;
        this.btnRescan = btnRescan;
        this.btnSettings = btnSettings;
        this.rvFolders = rvFolders;
        this.rvSongs = rvSongs;
        this.tvCount = tvCount;
        this.tvEmpty = tvEmpty;
        this.tvListTitle = tvListTitle;
        this.tvServerInfo = tvServerInfo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root's layout_* attributes get no LayoutParams from a container
        // and the view stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching, so the inflater returns the layout's own root
        // rather than the parent. A non-null parent still supplies LayoutParams for the root, and
        // the addView below does the attaching.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so the code after the labeled block knows which
        // lookup failed.
        int id;
        // Each null lookup breaks out of this block, and reaching the return means all eight views
        // were found. The checks run in a fixed order, so a layout missing both tvCount and
        // tvEmpty reports tvCount.
        missingId: {
            id = R.id.btnRescan;
            TextView btnRescan = ViewBindings.findChildViewById(rootView, id);
            if (btnRescan == null) {
                break missingId;
            }

            id = R.id.btnSettings;
            TextView btnSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnSettings == null) {
                break missingId;
            }

            id = R.id.rvFolders;
            RecyclerView rvFolders = ViewBindings.findChildViewById(rootView, id);
            if (rvFolders == null) {
                break missingId;
            }

            id = R.id.rvSongs;
            RecyclerView rvSongs = ViewBindings.findChildViewById(rootView, id);
            if (rvSongs == null) {
                break missingId;
            }

            id = R.id.tvCount;
            TextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            id = R.id.tvEmpty;
            TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
            if (tvEmpty == null) {
                break missingId;
            }

            id = R.id.tvListTitle;
            TextView tvListTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvListTitle == null) {
                break missingId;
            }

            id = R.id.tvServerInfo;
            TextView tvServerInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvServerInfo == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root being bound is not a LinearLayout.
            return new ActivityMainBinding((LinearLayout) rootView, btnRescan, btnSettings,
                    rvFolders, rvSongs, tvCount, tvEmpty, tvListTitle, tvServerInfo);
        }
        // Every failed lookup ends here. The message names only the first absent id, such as
        // com.cybezo.carmusic:id/rvSongs when rvSongs alone is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
