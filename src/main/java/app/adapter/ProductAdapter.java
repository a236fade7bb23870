/*
 * Shows Product2 items in a RecyclerView, each with an image, a name, points and a marker telling
 * whether the product is already in the order store. onCreateViewHolder inflates the layout id
 * given to the constructor, so one adapter can serve different row layouts, as long as each has
 * the four view ids the holder looks up. onBindViewHolder reads the "companycode" preference to
 * choose the image base URL, loads the image with Glide, and checks the product ids held by
 * OrderDbHelper to show or hide the marker.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.renmeza.renmeza_retail.R;

import app.db.OrderDbHelper;
import app.network.ApiEndpoints;
import app.session.UserPrefs;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private ArrayList<Product2> products;
    private Context context;
    /**
     * Created once per adapter and queried again on every bind.
     */
    private final OrderDbHelper cartStore;
    private int layoutId;
    private UserPrefs preferences;

    public ProductAdapter(Context context, ArrayList<Product2> products, int resource) {
        this.products = products;
        this.layoutId=resource;
        this.context = context;
        this.cartStore = new OrderDbHelper(context);
        this.preferences = new UserPrefs(context);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(ProductViewHolder vh, int position) {
        Product2 p = products.get(position);
        // getStoredString must return a non-null value here, because equalsIgnoreCase is called on
        // it.
        String companycode = preferences.getStoredString("companycode");

        // The image base URL depends on the company
        if (companycode.equalsIgnoreCase("V")) {

            Glide.with(context).load(ApiEndpoints.giftImagesBaseUrl + p.getImageCode() + ".png").placeholder(R.drawable
                    .no_preview).optionalCenterCrop().into(vh.productImage);

        } else if (companycode.equalsIgnoreCase("PS")) {

            Glide.with(context).load(ApiEndpoints.panGiftImagesBaseUrl + p.getImageCode() + ".png").placeholder(R.drawable
                    .no_preview).optionalCenterCrop().into(vh.productImage);

        }

        vh.productName.setText(p.getProductName());
        vh.productPoints.setText(String.valueOf(p.getPoints()));

        // The stored ids are compared as text, so the int id is turned into a string first, e.g.
        // product 42 is marked when the list contains "42"; the store is read again for each bound
        // row.
        if (cartStore.getProductIds().contains(String.valueOf(p.getProductId()))) {
            vh.addedIcon.setVisibility(View.VISIBLE);
            vh.addedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_checkbox1));
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
            // they are marked.
            vh.addedIcon.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new ProductViewHolder(itemView);
    }


    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView productName, productPoints;
        public ImageView productImage, addedIcon;

        public ProductViewHolder(View view) {
            super(view);
            productName = (TextView) view.findViewById(R.id.tv_productname);
            productPoints = (TextView) view.findViewById(R.id.tv_productpoints);
            productImage = (ImageView) view.findViewById(R.id.imageViewProduct);
            addedIcon = (ImageView) view.findViewById(R.id.img_productadded);

        }
    }
}
