/*
 * Shows a list of ProductDetail entries in a RecyclerView, one custom_cropvarietylist row per
 * entry, and passes a tapped row's entry to the listener given at construction. onCreateViewHolder
 * inflates a row, and the holder looks up its five text views once. onBindViewHolder then copies
 * five fields of the entry at that position into those views. Click handling, counts and binding
 * all read the same list, which the adapter holds by reference.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.renmeza.renmeza_retail.R;

import java.util.List;

public class CropVarietyAdapter extends RecyclerView.Adapter<CropVarietyAdapter.CropVarietyViewHolder> {

    public interface CropVarietyClickListener {
        public void onCropVarietyClick(ProductDetail productDetail);
    }

    /**
     * This is the caller's list object, not a copy, so the caller's later edits reach counts and
     * binds once the adapter is notified.
     */
    private List<ProductDetail> items;
    private CropVarietyClickListener listener;

    public CropVarietyAdapter(Context c, List<ProductDetail> all, CropVarietyClickListener cropVarietyClickListener) {
        listener = cropVarietyClickListener;
        items = all;
    }

    public class CropVarietyViewHolder extends RecyclerView.ViewHolder {

        public TextView cropView, varietyView, lotNoView, bagsView, qtyView;

        public CropVarietyViewHolder(View view) {
            super(view);
            cropView = view.findViewById(R.id.textcrop);
            varietyView = view.findViewById(R.id.textvariety);
            lotNoView = view.findViewById(R.id.textlotno);
            bagsView = view.findViewById(R.id.textbags);
            qtyView = view.findViewById(R.id.textqty);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while the holder's item is being
                    // removed or a layout is pending, so the check keeps items.get from being
                    // called with -1.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onCropVarietyClick(items.get(position));
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CropVarietyViewHolder holder, int position) {
        // Field-to-view mapping: category goes to crop, code to variety, unit to lot number,
        // amount to bags and label to quantity.
        ProductDetail n = items.get(position);
        holder.cropView.setText(n.getCategory());
        holder.varietyView.setText(n.getCode());
        holder.lotNoView.setText(n.getUnit());
        holder.bagsView.setText(n.getAmount());
        holder.qtyView.setText(n.getLabel());

    }

    @Override
    public CropVarietyViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        // attachToRoot is false because RecyclerView attaches the row itself, but the parent is
        // still passed so the row's layout params resolve against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_cropvarietylist, parent, false);

        return new CropVarietyViewHolder(itemView);
    }
}
