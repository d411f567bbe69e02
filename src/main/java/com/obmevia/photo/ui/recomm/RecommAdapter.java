/*
 * Shows one checkable row per entry in the list and records which rows are ticked as decimal
 * position strings in a set. Only the list's size is used, never its text. Binding restores each
 * recycled row's checkbox from that set. A row click flips its checkbox and its set entry, then
 * tells the registered listener whether any row is still selected.
 */
package com.obmevia.photo.ui.recomm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obmevia.photo.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecommAdapter extends RecyclerView.Adapter<RecommAdapter.RecommHolder>{

    private final LayoutInflater inflater;
    private      Context         context;
    private      List<String>    list;
    /**
     * Holds positions, not labels: ticking row 3 stores "3".
     */
    private      Set<String>     pubList;    //选中的标签
    OnRecommListener listener;

    public RecommAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        pubList = new HashSet<String>();
    }

    @Override
    public RecommHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.item_recomm, parent, false);
        return new RecommHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final RecommHolder holder, final int position) {
        // Holders are reused, so the box is reset from the set on every bind rather than keeping a
        // previous row's state.
        holder.mChex.setChecked(pubList.contains(position+""));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = holder.mChex.isChecked();
                if (checked) {
                    holder.mChex.setChecked(false);
                    pubList.remove(position+"");
                } else {
                    holder.mChex.setChecked(true);
                    pubList.add(position+"");
                }
                Log.e("11223344", "onClick: "+pubList.size());
                // The listener gets true while at least one row stays ticked and false once the
                // last one is unticked; with no listener set, the click only updates the box and
                // the set.
                if (pubList.size() > 0) {
                    if (listener != null) {
                        listener.onitemChangeListener(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onitemChangeListener(false);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return list != null ? list.size() : 0;
    }

    public void setOnRecommListener(OnRecommListener listener){
        this.listener = listener;
    }

    public interface OnRecommListener{
        void onitemChangeListener(boolean isSeleted);
    }

    class RecommHolder extends RecyclerView.ViewHolder {
        private CheckBox mChex;

        public RecommHolder(View itemView) {
            super(itemView);
            // The checkbox is the view with id R.id.tv in item_recomm.
            mChex = (CheckBox) itemView.findViewById(R.id.tv);
        }
    }
}
