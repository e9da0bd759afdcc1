/*
 * The rows of SettingsActivity: a header row for a section title and a row for each setting, with
 * its current value under the title. Each row carries its position as its tag and hands its
 * clicks to the screen, which finds the setting by that position.
 */
package com.welravo.ivchannels.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.pojo.SettingItem;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.RowHolder> {

    /**
     * Header rows and setting rows use separate layouts; the type comes from each item's isHeader
     * flag.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public ArrayList<SettingItem> settingItems;
    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;

    public SettingsAdapter(Context context, ArrayList<SettingItem> settingItems, View.OnClickListener clickListener) {
        this.inflater = LayoutInflater.from(context);
        this.settingItems = settingItems;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return settingItems.get(position).isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(viewType == TYPE_HEADER ? R.layout.item_setting_header
                : R.layout.item_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        SettingItem item = settingItems.get(position);
        holder.title.setText(item.getTitle());
        // Subject is null when the inflated layout has no tv_setting_subject, as with a header
        // layout that lacks it; such rows only get a title.
        if (holder.subject != null) {
            holder.subject.setText(item.getSubject());
            // Set on every bind because holders are recycled between rows; a setting with a null
            // or empty subject shows only its title.
            holder.subject.setVisibility(TextUtils.isEmpty(item.getSubject()) ? View.GONE : View.VISIBLE);
        }
        // The tag is the position at bind time, which the screen uses as an index into
        // settingItems to find the clicked setting.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind or view-type lookup reads it.
        return settingItems == null ? 0 : settingItems.size();
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subject;

        RowHolder(View row) {
            super(row);
            TextView titleView = row.findViewById(R.id.tv_setting_title);
            // A layout without tv_setting_title must itself be a TextView as its root view, or the
            // cast throws.
            title = titleView != null ? titleView : (TextView) row;
            subject = row.findViewById(R.id.tv_setting_subject);
        }
    }
}
