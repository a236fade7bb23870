/*
 * Shows notifications as cards and handles both opening one and picking several. onBindViewHolder
 * fills each card from its NotificationItem and attaches three listeners that share selectionMode,
 * multiSelect and selectedCount across all rows. A long press starts selection mode and selects
 * its row. Checkbox taps then add or remove rows, and selection mode ends when the count drops to
 * zero. Outside multi-select, a card tap writes the item to UserPrefs under "notification_obj" and
 * swaps the current activity for NotificationDetailsActivity. Each selection change is reported
 * through SelectionListener.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.session.UserPrefs;
import in.renmeza.renmeza_retail.R;
import in.renmeza.renmeza_retail.notification.NotificationDetailsActivity;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * The caller's list itself is kept, not a copy, and each item's selected flag stores per-row
     * selection so that recycled holders can restore it.
     */
    private ArrayList<NotificationItem> items;
    private SelectionListener selectionListener;
    private Activity activity;
    /**
     * While true, plain card taps do nothing; it is set together with selectionMode and cleared
     * together with it.
     */
    private boolean multiSelect;

    private boolean selectionMode = false;
    /**
     * One count for the whole adapter, not per holder. For example, long-press A gives 1, ticking
     * B gives 2, and unticking A then B reaches 0, which ends selection mode.
     */
    private int selectedCount = 0;

    /**
     * Used only to pass the tapped item to the details screen.
     */
    private final UserPrefs preferences;

    public class NotificationViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView messageView;
        public TextView dateView;
        public CheckBox checkBox;
        public CardView cardView;

        public NotificationViewHolder(View v)
        {
            super(v);
            titleView=(TextView)v.findViewById(R.id.tv_title);
            messageView=(TextView)v.findViewById(R.id.tv_message);
            dateView=(TextView)v.findViewById(R.id.tv_date);
            checkBox=(CheckBox)v.findViewById(R.id.img_bell);
            cardView = (CardView) v.findViewById(R.id.cardview);
        }
    }


    public NotificationAdapter(Activity activity,ArrayList<NotificationItem> Items, SelectionListener selectionListener)
    {
        this.items=Items;
        this.activity=activity;
        this.selectionListener=selectionListener;
        preferences=new UserPrefs(activity);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Gives the card color for a selection state; the checkbox listener uses it so the color
     * follows the item's selected flag.
     */
    private String getRowColor(boolean selected){
        if(selected){
            return "#e6e6e6";
        }else{
            return "#ffffff";
    }}

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, int position)
    {
        // The row is read through the holder's current adapter position rather than the position
        // argument.
        NotificationItem item = items.get(holder.getAdapterPosition());

        // A status of "0" gets a distinct card color and any other status gets white; a null
        // status would throw here.
        if(item.getStatus().equalsIgnoreCase("0")){
            holder.cardView.setCardBackgroundColor(Color.parseColor("#f9e2cc"));
        }else {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
        }

        holder.titleView.setText(item.getTitle());
        holder.messageView.setText(item.getMessage());
        holder.dateView.setText(item.getDate());
        // Recycled holders keep old checkbox state, so it is reset from the item on every bind.
        holder.checkBox.setChecked(item.getSelected());

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // NO_POSITION means the row is being removed or is not yet laid out, so the event
                // is ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                selectionMode = true;
                multiSelect = true;
                NotificationItem item = items.get(holder.getAdapterPosition());
                // A row already selected is not counted twice.
                if (!item.getSelected()) selectedCount = selectedCount + 1;
                item.setSelected(true);
                holder.checkBox.setChecked(true);
                holder.cardView.setCardBackgroundColor(Color.parseColor("#e6e6e6"));
                // This fires on every long press, even when selection mode is already on.
                selectionListener.onSelectionModeChanged(true);
                selectionListener.onItemSelected(true,item.getNotificationId());

                // Returning false leaves the long press unconsumed, so the card's click listener
                // can still run on release; multiSelect is already true by then, so no details
                // screen opens.
                return false;
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (!multiSelect) {
                    NotificationItem item = items.get(holder.getAdapterPosition());
                    // The item must be stored before the details activity starts; finish() only
                    // schedules closing, so startActivity below still runs from this activity.
                    preferences.saveObject("notification_obj", item);
                    activity.finish();
                    Intent intent=new Intent(activity, NotificationDetailsActivity.class);
                    activity.startActivity(intent);
                }
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // When a CompoundButton's click listener runs, it has already toggled the box, so
                // isChecked() gives the new state.
                if (selectionMode) {
                    if (holder.checkBox.isChecked()) {
                        selectedCount = selectedCount + 1;
                        NotificationItem item = items.get(holder.getAdapterPosition());
                        item.setSelected(true);
                        holder.cardView.setCardBackgroundColor(Color.parseColor(getRowColor(item.getSelected())));
                        selectionListener.onItemSelected(true,item.getNotificationId());
                    } else {
                        NotificationItem item = items.get(holder.getAdapterPosition());
                        item.setSelected(false);
                        holder.cardView.setCardBackgroundColor(Color.parseColor(getRowColor(item.getSelected())));
                        selectionListener.onItemSelected(false,item.getNotificationId());
                        selectedCount = selectedCount - 1;
                        if (selectedCount == 0) {
                            selectionMode = false;
                            multiSelect = false;
                            selectionListener.onSelectionModeChanged(false);
                        }
                    }
                }else{
                    // Outside selection mode a tap on the box is undone, so checkboxes change only
                    // after a long press.
                    holder.checkBox.setChecked(false);
                }
            }
        });

    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.customrow_notification, parent, false);
        return new NotificationViewHolder(v);
    }

    public interface SelectionListener {
        void onSelectionModeChanged(boolean isSelectionMode);
        /**
         * The second argument carries the notification id, not a list position.
         */
        void onItemSelected(boolean selected,String position);
    }
}
