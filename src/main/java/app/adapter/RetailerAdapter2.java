/*
 * Lists RetailerEntry records in a RecyclerView with a search filter. allItems keeps the full
 * list, and filteredItems is the subset now shown, which item counts, binding and clicks all read.
 * The Filter from getFilter matches the query against each entry's bank name, ignoring case, or
 * against its mobile number as a substring. publishResults then swaps in the matches and redraws.
 * Each row's background color reflects whether the entry's district field says "Complete".
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;
import java.util.List;

public class RetailerAdapter2 extends RecyclerView.Adapter<RetailerAdapter2.RetailerViewHolder> implements Filterable {

    public interface RetailerClickListener {
        public void onRetailerClick(RetailerEntry retailerEntry);
    }

    /**
     * Both start as the same list object. filteredItems is replaced, never edited, when a filter
     * result is published.
     */
    private List<RetailerEntry> allItems, filteredItems;
    private Context context;
    private RetailerClickListener listener;

    public RetailerAdapter2(Context c, List<RetailerEntry> all, RetailerClickListener retailerClickListener, String name) {
        context = c;
        listener = retailerClickListener;
        allItems = all;
        filteredItems = allItems;
    }

    public class RetailerViewHolder extends RecyclerView.ViewHolder {

        public TextView retailerNameView, cropView, locationView, mobileView, operationTypeView;
        public LinearLayout backgroundLayout;

        public RetailerViewHolder(View view) {
            super(view);
            retailerNameView = (TextView) view.findViewById(R.id.textbname);
            cropView = (TextView) view.findViewById(R.id.textcname);
            locationView = (TextView) view.findViewById(R.id.textloc);
            mobileView = (TextView) view.findViewById(R.id.textmobile);
            operationTypeView = (TextView) view.findViewById(R.id.textoprtype);
            backgroundLayout = view.findViewById(R.id.retlist_background);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This returns early when the holder has no adapter position, such as during
                    // removal, instead of indexing with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Clicks index filteredItems, so the entry reported is the one visible at that
                    // row under the current filter.
                    listener.onRetailerClick(filteredItems.get(getAdapterPosition()));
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
                String charString = constraint.toString();
                List<RetailerEntry> result;
                // An empty query restores the full list by reusing the allItems object itself.
                if (charString.isEmpty()) {
                    result = allItems;
                } else {
                    List<RetailerEntry> filteredList = new ArrayList<>();
                    for (RetailerEntry row : allItems) {
                        // Name matching lowercases both sides, but the mobile check is
                        // case-sensitive against the raw constraint. For example, query "ab"
                        // matches bank name "Abc" and any mobile containing "ab".
                        if (row.getBankName().toLowerCase().contains(charString.toLowerCase())
                                || row.getMobile().contains(constraint)) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }
                // The filtered list goes back in FilterResults.values only, so nothing shown
                // changes until publishResults runs.
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread, so the shown list is swapped only here, on the UI thread.
                filteredItems = (ArrayList<RetailerEntry>) results.values;
                // Every row is redrawn because the new list carries no per-item change
                // information.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(RetailerViewHolder holder, int position) {
        RetailerEntry n = filteredItems.get(position);
        holder.retailerNameView.setText(n.getBankName());
        holder.cropView.setText(n.getCompanyName());
        holder.locationView.setText(n.getLocation());
        holder.mobileView.setText(n.getMobile());
        holder.operationTypeView.setText(n.getOperatorType());
        // Entries whose district equals "Complete" in any case get the primary color, and all
        // other entries get the light green color. Because both branches set a color, a recycled
        // row never keeps the wrong one.
        if (n.getDistrict().equalsIgnoreCase("Complete")) {
            holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.primary));
        } else {
            holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.colorLightGreen));
        }

    }

    @Override
    public RetailerViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_retlist, parent, false);

        return new RetailerViewHolder(itemView);
    }
}
