/*
 * Feeds the creations grid from a list it shares with the caller, one image tile per entry. Each
 * tile shows the decoded bitmap stored on its Creation. A tap first shows an ad, and when that ad
 * is dismissed it opens ShareActivity for a result with code 54, passing the file path and its
 * image type.
 */
package com.velradex.make.me.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.activity.ShareActivity;
import com.velradex.make.me.smart.ads.AdManager;
import com.velradex.make.me.smart.model.Creation;

import java.util.ArrayList;

public class CreationAdapter extends BaseAdapter {
    /**
     * The caller's own list is kept, not a copy, so the caller must call notifyDataSetChanged
     * after changing it.
     */
    private final ArrayList<Creation> creations;
    private Context context;

    public CreationAdapter(final Context context,
                           final ArrayList<Creation> creations) {
        this.context = context;
        this.creations = creations;
    }

    @Override
    public int getCount() {
        return this.creations.size();
    }

    public Creation getCreation(int position) {
        return this.creations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getCreation(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CreationViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.creations_view, parent, false);
            holder = new CreationViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.image.setBackgroundResource(R.drawable.custom_border1);
            holder.image.setPadding(10, 10, 10, 10);
            convertView.setTag(holder);
        } else {
            holder = (CreationViewHolder) convertView.getTag();
        }
        final Creation creation = getCreation(position);
        Bitmap bitmap = creation.getBitmap();
        holder.image.setImageBitmap(bitmap);
        // The listener is set again on every bind, so a recycled row always opens the creation now
        // at this position.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShareActivity starts only from onDismissed, so the share screen opens after the
                // ad has closed.
                AdManager.showAd(context, new AdManager.AdCallback() {
                    @Override
                    public void onDismissed() {
                        Intent intent = new Intent(context, ShareActivity.class);
                        intent.putExtra("isFrom", true);

                        // isPng is the inverse of isJpeg, so both .gif and .png files are sent as
                        // true; the cast below requires the context to be an Activity.
                        intent.putExtra("share_path", creation.getPath());
                        intent.putExtra("isPng", !creation.isJpeg());
                        ((Activity) context).startActivityForResult(intent, 54);
                    }
                }, 1);

            }
        });

        return convertView;
    }

    static class CreationViewHolder {
        ImageView image;
    }
}
