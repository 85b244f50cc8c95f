/*
 * Wraps the item_lyric layout, whose root is itself a single TextView, so bind needs no child
 * lookup and only casts the root.
 */
package com.cybezo.carmusic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.cybezo.carmusic.R;

public final class ItemLyricBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView tvLyricLine;

    private ItemLyricBinding(@NonNull TextView rootView, @NonNull TextView tvLyricLine) {
        this.rootView = rootView;
        this.tvLyricLine = tvLyricLine;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemLyricBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemLyricBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_lyric, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemLyricBinding bind(@NonNull View rootView) {
        // With no child lookups there is nothing else to fail, so a null root is rejected here
        // with the parameter's name as the message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // tvLyricLine and rootView end up as the same object. A root of any other view type makes
        // this cast throw ClassCastException.
        TextView tvLyricLine = (TextView) rootView;

        return new ItemLyricBinding((TextView) rootView, tvLyricLine);
    }
}
