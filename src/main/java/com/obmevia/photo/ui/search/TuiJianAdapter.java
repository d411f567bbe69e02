/*
 * Shows at most four text suggestions as rows, each with an image whose visibility follows isSur,
 * and passes the tapped string to an OnTuiJianClickListener.
 */
package com.obmevia.photo.ui.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.R;

import java.util.List;

public class TuiJianAdapter extends RecyclerView.Adapter<TuiJianAdapter.TuiJianHolder> {
    private Context context;
    private List<String> list;
    LayoutInflater inflater;
    private boolean isSur;
    OnTuiJianClickListener listener;
    public TuiJianAdapter(Context context, List<String> list,boolean isSur) {
        this.context = context;
        this.list = list;
        this.isSur = isSur;
        inflater  = LayoutInflater.from(context);
    }

    @Override
    public TuiJianHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes of the item's root are not
        // applied against the RecyclerView.
        View view = inflater.inflate(R.layout.item_search_tuijian,null,false);
        return new TuiJianHolder(view);
    }

    @Override
    public void onBindViewHolder(TuiJianHolder holder, final int position) {
        holder.tv.setText(list.get(position));
        // isSur is fixed in the constructor, so the image is shown or hidden for every row alike.
        if (isSur) {
            holder.sur.setVisibility(View.VISIBLE);
        } else {
            holder.sur.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a listener is set; the text is read at the position
                // captured when the row was bound.
                if (listener!=null)
                    listener.OnTuiJianClick(list.get(position));
            }
        });
    }

    public void setOnTuiJianClickListener(OnTuiJianClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Caps the row count at four: 3 strings give 3, 4 give 4, 7 give 4, and a null list gives
        // 0.
        return list!=null ? list.size()<5 ? list.size() : 4 : 0;
    }

    class TuiJianHolder extends RecyclerView.ViewHolder{
        private ImageView sur;
        private TextView tv;

        public TuiJianHolder(View itemView) {
            super(itemView);
            sur = itemView.findViewById(R.id.item_search_sur);
            tv = itemView.findViewById(R.id.item_serach_tv);
        }
    }

    public interface OnTuiJianClickListener{
        void OnTuiJianClick(String txt);
    }
}
