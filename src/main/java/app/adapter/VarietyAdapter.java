/*
 * Shows crop varieties in a searchable list with a checkbox per row, and reports row clicks and
 * checkbox toggles to a VarietyListener. allItems is the full list and visibleItems the filtered
 * one that binds and clicks read. The checked state lives on each VarietyItem, so it survives
 * filtering and view recycling, and onBindViewHolder restores it from there.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;
import java.util.List;

public class VarietyAdapter extends RecyclerView.Adapter<VarietyAdapter.VarietyViewHolder> implements Filterable {
    private List<VarietyItem> allItems;
    private List<VarietyItem> visibleItems; // initially, this is the same as allItems
    private VarietyListener listener;

    public VarietyAdapter(Context context, List<VarietyItem> allItems, VarietyListener listener) {
        this.listener = listener;
        this.allItems = allItems;
        this.visibleItems = allItems;
    }

    public interface VarietyListener {
        void onItemClick(VarietyItem item);
        void onCheckChanged(VarietyItem item, boolean checked);
    }

    @Override
    public VarietyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_cnfvarietylist, parent, false);
        return new VarietyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final VarietyViewHolder holder, int position) {
        VarietyItem item = visibleItems.get(position);
        // A quantity of 0 leaves the srNo cell blank; a quantity of 5 shows 5.
        String quantity=String.valueOf(item.getQuantity());
        if(quantity.equalsIgnoreCase("0"))
            holder.srNo.setText("");
        else
            holder.srNo.setText(quantity);
        holder.cropName.setText(item.getName());
        holder.variety.setText(item.getDetail());
        // Set before the click listener is attached; setChecked does not fire an OnClickListener,
        // so restoring state reports nothing.
        holder.checkBox.setChecked(item.checked);

        // A click listener, not a check-change listener, so only user taps reach onCheckChanged.
        // It writes the box state into the item first, so a later rebind shows the same state.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Reads the item at the holder's current position in visibleItems, which after
             // filtering may differ from the position given to this bind.
             VarietyItem currentItem = visibleItems.get(holder.getAdapterPosition());
               currentItem.setChecked(holder.checkBox.isChecked());
                listener.onCheckChanged(currentItem,holder.checkBox.isChecked());
            }
        });


    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    public class VarietyViewHolder extends RecyclerView.ViewHolder {
        public TextView srNo, cropName,variety;
        private final CheckBox checkBox;

        public VarietyViewHolder(View view) {
            super(view);
            srNo = (TextView) view.findViewById(R.id.txtsrno);
            cropName = (TextView) view.findViewById(R.id.txtcropname);
            variety=(TextView) view.findViewById(R.id.textvariety);
            checkBox=(CheckBox) view.findViewById(R.id.checkbox);

            // Row taps go to onItemClick with the item from visibleItems; taps are ignored while
            // the position is NO_POSITION.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onItemClick(visibleItems.get(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String searchString = charSequence.toString();
                List<VarietyItem> resultItems;

                if (searchString.isEmpty()) {
                    // The result is built here on the filter's worker thread; visibleItems is
                    // assigned only in publishResults on the main thread.
                    resultItems = allItems;
                } else {
                    List<VarietyItem> tempFilteredList = new ArrayList<>();

                    // The name matches in any case, the detail only as typed: query abc matches a
                    // name ABC-1, but a detail must contain abc exactly.
                    for (VarietyItem item : allItems) {

                        // match on name or detail
                        if (item.getName().toLowerCase().contains(searchString.toLowerCase()) || item.getDetail().contains(charSequence)) {
                            tempFilteredList.add(item);
                        }
                    }

                    // set the filtered list as the result
                    resultItems = tempFilteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultItems;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast needs allItems to be an ArrayList when the query is empty, since the
                // full list is passed through unchanged.
                visibleItems = (ArrayList<VarietyItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
