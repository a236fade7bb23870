/*
 * Shows a scrolling list of logo images, one per code string in logos. onCreateViewHolder inflates
 * the layout given to the constructor, which must contain an ImageView with id imageview_logo.
 * onBindViewHolder then asks Glide to load that code's image into it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiEndpoints;

import in.renmeza.renmeza_retail.R;

import java.util.ArrayList;

public class LogoAdapter extends RecyclerView.Adapter<LogoAdapter.LogoViewHolder> {
    private Context context;
    private ArrayList<String> logos;
    private int layoutResId;

    public LogoAdapter(Context context,ArrayList<String> items,int layoutResource) {
        logos=items;
        layoutResId = layoutResource;
        this.context = context;
    }

    public class LogoViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;


        public LogoViewHolder(View view) {
            super(view);
           this.logoView = (ImageView) view.findViewById(R.id.imageview_logo);
        }

    }

    @Override
    public int getItemCount() {
        return this.logos.size();
    }

    @Override
    public void onBindViewHolder(final LogoViewHolder holder, int position) {
       String logocode = logos.get(position);

        // The URL is the common images base plus the code and the suffix _logo.jpg, so a code abc
        // loads base + abc_logo.jpg; no_preview is the placeholder while it loads.
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> iRequest=com.bumptech.glide.Glide.with(context).load(ApiEndpoints.commonImagesBaseUrl+logocode+"_logo.jpg");
        iRequest.placeholder(R.drawable.no_preview);
        iRequest.optionalCenterCrop();
        iRequest.into(holder.logoView);

    }


    @Override
    public LogoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView can add the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        return new LogoViewHolder(v);
    }


}
