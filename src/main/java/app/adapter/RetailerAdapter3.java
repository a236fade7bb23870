/*
 * Shows RetailerEntry rows in a RecyclerView using the custom_retlist layout and lets the user
 * narrow them with a text search through getFilter. items keeps the full list and filteredItems
 * the rows now shown; both start as the same list. performFiltering builds the matching list, and
 * publishResults swaps it in and refreshes the view. A tap on a row passes the entry at the
 * holder's current adapter position in filteredItems to RetailerSelectionListener.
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

public class RetailerAdapter3 extends
        RecyclerView.Adapter<RetailerAdapter3.RetailerViewHolder> implements Filterable {
    private RetailerSelectionListener listener;
    private List<RetailerEntry> items;
    /**
     * Read by the count, the binding and the click handler, so all three always see the same list.
     */
    private List<RetailerEntry> filteredItems;
    private String query;

    public interface RetailerSelectionListener {
        public void onRetailerSelected(RetailerEntry item);
    }

    public RetailerAdapter3(Context context, List<RetailerEntry> items, RetailerSelectionListener listener) {
        this.listener = listener;
        this.items = items;
        this.filteredItems = items;
        this.query = query;
    }

    @Override
    public int getItemCount() {

        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // constraint must not be null; an empty constraint gives back the full list object
                // itself, not a copy.
                String charString = constraint.toString();
                List<RetailerEntry> result;
                if (charString.isEmpty()) {
                    result = items;
                } else {
                    // Match on the name (case-insensitive) or the mobile number
                    List<RetailerEntry> fItems = new ArrayList<>();
                    for (RetailerEntry bran : items) {
                        // The name match lowercases both sides, while the mobile match is
                        // case-sensitive against the raw constraint, e.g. "ram" matches the name
                        // "Ramesh" and "98" matches the mobile "9876543210"; getBankName and
                        // getMobile must be non-null for every entry.
                        if (bran.getBankName().toLowerCase().contains(charString.toLowerCase()) || bran.getMobile().contains(constraint)) {
                            fItems.add(bran);
                        }
                    }
                    // filteredItems is assigned only in publishResults, on the UI thread.
                    result = fItems;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast needs an ArrayList: fItems is one, and for an empty query the caller's
                // own list must be an ArrayList too, or the cast throws.
                filteredItems = (ArrayList<RetailerEntry>) results.values;
                notifyDataSetChanged();

            }
        };
    }

    @Override
    public void onBindViewHolder(RetailerViewHolder holder, int position) {
        RetailerEntry item = filteredItems.get(position);
        holder.bankName.setText(item.getBankName());
        holder.companyName.setText(item.getCompanyName());
        holder.location.setText(item.getLocation());
        holder.mobile.setText(item.getMobile());
        holder.operatorType.setText(item.getOperatorType());

    }

    @Override
    public RetailerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_retlist, parent, false);
        return new RetailerViewHolder(itemView);
    }

    public class RetailerViewHolder extends RecyclerView.ViewHolder {
        public TextView bankName, companyName, location, mobile, operatorType;


        public RetailerViewHolder(final View view) {
            super(view);

            bankName = (TextView) view.findViewById(R.id.textbname);
            companyName = (TextView) view.findViewById(R.id.textcname);
            location = (TextView) view.findViewById(R.id.textloc);
            mobile = view.findViewById(R.id.textmobile);
            operatorType = view.findViewById(R.id.textoprtype);

            // Set once per holder, and it reads the position at tap time, so it follows the row
            // through filtering and rebinding.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps on a holder that is no longer bound to a position, for example
                    // while it is being removed.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onRetailerSelected(filteredItems.get(getAdapterPosition()));
                }
            });
        }
    }

}
