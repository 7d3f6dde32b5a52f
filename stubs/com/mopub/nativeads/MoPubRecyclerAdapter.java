// Stand-in for com.mopub.nativeads.MoPubRecyclerAdapter (the MoPub ad SDK, not served here): wraps the
// app's adapter and passes its rows through unchanged; it places no ad rows.
package com.mopub.nativeads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final RecyclerView.Adapter originalAdapter;
    // Stored but never read, so the fixed and repeating positions have no effect here; the MoPub
    // adapter places its ads at them.
    private final MoPubNativeAdPositioning.MoPubClientPositioning adPositioning;
    private final List<MoPubAdRenderer> adRenderers = new ArrayList<>();
    private String adUnitId;
    private boolean destroyed;

    /** Forwards the wrapped adapter's change notifications to this adapter. */
    private final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter,
                                MoPubNativeAdPositioning.MoPubClientPositioning adPositioning) {
        this.activity = activity;
        this.originalAdapter = originalAdapter;
        this.adPositioning = adPositioning;
        originalAdapter.registerAdapterDataObserver(adapterDataObserver);
    }

    public void registerAdRenderer(MoPubAdRenderer adRenderer) {
        adRenderers.add(adRenderer);
    }

    /** Records the ad unit; no ad rows are placed. */
    public void loadAds(String adUnitId) {
        if (destroyed) {
            return;
        }
        this.adUnitId = adUnitId;
        Log.i("MoPub", "native ads " + adUnitId + " requested, " + adRenderers.size() + " renderers");
    }

    public void clearAds() {
        adUnitId = null;
        Log.i("MoPub", "native ads cleared");
    }

    public void destroy() {
        clearAds();
        originalAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        destroyed = true;
    }

    @Override
    public int getItemCount() {
        // Only the wrapped adapter's count, so positions match the wrapped adapter's one for one;
        // the MoPub adapter adds its ad rows, so there they differ.
        return originalAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return originalAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return originalAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        originalAdapter.onBindViewHolder(holder, position);
    }
}
