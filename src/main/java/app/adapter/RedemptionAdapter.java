/*
 * Shows retailers in a searchable list and passes row clicks to a RetailerClickListener. allItems
 * is the full list and visibleItems the one being shown. getFilter builds a new visibleItems from
 * allItems on each query, and every bind and click reads visibleItems, so positions refer to the
 * filtered list.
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

public class RedemptionAdapter  extends RecyclerView.Adapter<RedemptionAdapter.RedemptionViewHolder> implements Filterable {
    /**
     * The adapter never changes this list; filtering only reads it.
     */
    private List<RedemptionRetailer> allItems;
    private List<RedemptionRetailer> visibleItems; // initially, this is the same as allItems
    private RetailerClickListener listener;


    /**
     * The list is kept by reference, not copied; until a filter runs, visibleItems and allItems
     * are the same object.
     */
    public RedemptionAdapter(Context context, List<RedemptionRetailer> allItems, RetailerClickListener listener) {
        this.listener = listener;
        this.allItems = allItems;
        this.visibleItems = allItems;
    }

    public interface RetailerClickListener {
        void onRetailerClick(RedemptionRetailer item);

    }

    @Override
    public RedemptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_redemption_retlist, parent, false);
        return new RedemptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RedemptionViewHolder holder, int position) {
        RedemptionRetailer item = visibleItems.get(position);
        holder.name.setText(item.getName());
        holder.location.setText(item.getLocation());
        holder.mobile.setText(item.getMobile());
        // redemption holds a string flag: exactly 1 shows Yes, and any other value, including 0,
        // shows No.
        if(item.getRedemption().equalsIgnoreCase("1")) {
            holder.redemption.setText("Yes");
        }
        else {
            holder.redemption.setText("No");
        }
        holder.carry.setText(item.getCarry());

    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    public class RedemptionViewHolder extends RecyclerView.ViewHolder {
        public TextView name,location,mobile,redemption,carry;


        public RedemptionViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.textbname);
            location = (TextView) view.findViewById(R.id.textloc);
            mobile=(TextView) view.findViewById(R.id.textmobile);
            redemption=(TextView) view.findViewById(R.id.textredemption);
            carry=(TextView) view.findViewById(R.id.textcarry);


           // One click listener per holder; it reads the adapter position at click time and
           // ignores clicks while the position is NO_POSITION, as during a pending layout change.
           view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onRetailerClick(visibleItems.get(getAdapterPosition()));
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
                List<RedemptionRetailer> filtered;

                // An empty query returns the full list itself rather than a copy.
                if (searchString.isEmpty()) {
                    filtered = allItems;
                } else {
                    List<RedemptionRetailer> tempFilteredList = new ArrayList<>();

                    // Name matching ignores case, but the mobile number is matched as typed: query
                    // ra matches Ravi Traders, and 876 matches 98765.
                    for (RedemptionRetailer item : allItems) {

                        // match on name or mobile number
                        if (item.getName().toLowerCase().contains(searchString.toLowerCase()) || item.getMobile().contains(charSequence)) {
                            tempFilteredList.add(item);
                        }
                    }

                    // set the filtered list as the result
                    filtered = tempFilteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast to ArrayList means allItems, which is returned as-is for an empty
                // query, has to be an ArrayList; notifyDataSetChanged then rebinds every row.
                visibleItems = (ArrayList<RedemptionRetailer>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
