/*
 * Lists TargetSettingItem records in a RecyclerView with a filter on retailer name. allItems holds
 * the full list, and filteredItems holds what is shown. Binding, counts and clicks read only
 * filteredItems. The Filter's worker step collects the entries whose retailer name contains the
 * query, ignoring case. publishResults then replaces filteredItems on the UI thread and redraws
 * all rows. A tapped row's item goes to the listener given at construction.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;
import java.util.List;

public class TargetSettingAdapter extends RecyclerView.Adapter<TargetSettingAdapter.TargetSettingViewHolder>
        implements Filterable {

    public interface TargetSettingClickListener {
        public void onTargetSettingClick(TargetSettingItem targetSettingItem);
    }

    /**
     * Both refer to the caller's list at first. Filtering replaces filteredItems with a new list,
     * and an empty query points it back at allItems.
     */
    private List<TargetSettingItem> allItems, filteredItems;
    private String title;
    private TargetSettingClickListener listener;

    public TargetSettingAdapter(Context c, List<TargetSettingItem> allItems, TargetSettingClickListener targetSettingClickListener) {
        listener = targetSettingClickListener;
        this.allItems = allItems;
        this.title = title;
        this.filteredItems = allItems;
    }

    public class TargetSettingViewHolder extends RecyclerView.ViewHolder {

        public TextView retailerNameView, cropView, mobileView, retailerBagsView, retailerQtyView, wholesaleBagsView, wholesaleQtyView;

        public TargetSettingViewHolder(View view) {
            super(view);
            retailerNameView = (TextView) view.findViewById(R.id.textretailer);
            cropView = (TextView) view.findViewById(R.id.textcrop);
            mobileView = (TextView) view.findViewById(R.id.textmobileno);
            retailerBagsView = view.findViewById(R.id.textrbags);
            retailerQtyView = view.findViewById(R.id.textrqty);
            wholesaleBagsView = view.findViewById(R.id.textwbags);
            wholesaleQtyView = view.findViewById(R.id.textwqty);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This skips clicks that arrive while the holder has no adapter position, so
                    // filteredItems is never indexed with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onTargetSettingClick(filteredItems.get(getAdapterPosition()));
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter(){
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint would throw here, so callers clear the filter with an empty
                // string.
                String charString = constraint.toString();
                List<TargetSettingItem> matches;
                if (charString.isEmpty()) {
                    matches = allItems;
                } else {
                    List<TargetSettingItem> filteredList = new ArrayList<>();
                    for (TargetSettingItem row : allItems) {
                        // Only the retailer name is searched, ignoring case. For example, query
                        // "SHA" matches "Sharma Traders" and "Akshay Agro" but not an entry whose
                        // crop or mobile alone contains it.
                        if (row.getRetailerName().toLowerCase().contains(
                                charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    matches = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result is published on the UI thread, and items then bind against this new
                // list.
                filteredItems = (ArrayList<TargetSettingItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(TargetSettingViewHolder holder, int position) {
        // Binding reads filteredItems, so positions refer to the filtered order, not the full
        // list.
        TargetSettingItem n = filteredItems.get(position);
        holder.retailerNameView.setText(n.getRetailerName());
        holder.cropView.setText(n.getCrop());
        holder.mobileView.setText(n.getMobileNo());
        holder.retailerBagsView.setText(n.getRetailerBags());
        holder.retailerQtyView.setText(n.getRetailerQty());
        holder.wholesaleBagsView.setText(n.getWholesaleBags());
        holder.wholesaleQtyView.setText(n.getWholesaleQty());
    }

    @Override
    public TargetSettingViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_targetsetting, parent, false);

        return new TargetSettingViewHolder(itemView);
    }
}
