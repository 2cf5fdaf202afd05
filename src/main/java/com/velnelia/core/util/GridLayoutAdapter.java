/*
 * Binds a list of posts to RecyclerView cells. Each bind starts a thumbnail load through GetFile
 * into the cell's image and sets a tap handler. Both events go to the
 * MainActivity.OnEventListener, so setOnPostListener has to be called before the first cell binds
 * or taps. The list is kept as given, so the caller changes it and then notifies the adapter.
 */
package com.velnelia.core.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnelia.core.MainActivity;
import com.velnelia.core.R;
import com.velnelia.core.struct.E_Num;
import com.velnelia.core.struct.Post;

import java.util.ArrayList;

/**
 * The feed's cells: each shows its post's thumbnail, reports IMG_THUMB when tapped and DOWN_SUCESS
 * when its thumbnail has loaded.
 */
public class GridLayoutAdapter extends RecyclerView.Adapter<GridLayoutAdapter.ViewHolder> {

    private final ArrayList<Post> mPosts;
    private Context mContext;
    private MainActivity.OnEventListener mOnPost;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgThumb;

        ViewHolder(View view) {
            super(view);
            imgThumb = view.findViewById(R.id.imgThumb);
        }
    }

    public GridLayoutAdapter(ArrayList<Post> posts) {
        mPosts = posts;
    }

    public void setParant_Context(Context context) {
        // Passed to GetFile on every bind; null if this was never called.
        mContext = context;
    }

    public void setOnPostListener(MainActivity.OnEventListener listener) {
        mOnPost = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        GetFile getFile = new GetFile();
        getFile.setOnGetFile(new GetFile.GetFileListener() {
            @Override
            public void onGetFile(String result) {
                // Only the result "ResourceReady" is reported; any other result does nothing.
                if (result.equals("ResourceReady")) {
                    // The position is read when the callback runs, so it follows moves; it is
                    // RecyclerView.NO_POSITION (-1) if the cell was removed meanwhile.
                    mOnPost.onEvent(E_Num.Rv_ID.DOWN_SUCESS, holder.getAdapterPosition());
                }
            }
        });
        getFile.GetFile(mContext, mPosts.get(position).THUMB_URL, holder.imgThumb);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnPost.onEvent(E_Num.Rv_ID.IMG_THUMB, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }
}
