/*
 * Backs the navigation drawer's RecyclerView, with one row per NavDrawerItem showing its title and
 * a background icon. onCreateViewHolder always inflates nav_drawer_row into a NavViewHolder and
 * ignores viewType. onBindViewHolder casts back to that holder and fills it from the item at that
 * position.
 */
package com.velradex.make.me.smart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.make.me.smart.R;
import com.velradex.make.me.smart.model.NavDrawerItem;

import java.util.Collections;
import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter {

    /**
     * The empty default is always replaced by the list passed to the constructor.
     */
    List<NavDrawerItem> navItems = Collections.emptyList();
    private LayoutInflater inflater;

    public NavDrawerAdapter(Context context, List<NavDrawerItem> navItems) {
        inflater = LayoutInflater.from(context);
        this.navItems = navItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because inflateViewHolder creates every holder this adapter uses.
        bindNavItem((NavViewHolder) holder, position);
    }

    public NavViewHolder inflateViewHolder(final ViewGroup parent, final int viewType) {
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        return new NavViewHolder(view);
    }


    public void bindNavItem(final NavViewHolder holder, final int position) {
        NavDrawerItem current = navItems.get(position);
        holder.title.setText(current.getTitle());
        // The icon resource is set as the view's background, not as its image source.
        holder.icon.setBackgroundResource(current.getIcon());
    }

    @Override
    public int getItemCount() {
        return navItems.size();
    }

    /**
     * Looks up the title and icon views once per inflated row so later binds do not search again.
     */
    class NavViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public NavViewHolder(final View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.imaged);

        }
    }
}
