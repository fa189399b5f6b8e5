/*
 * Shows a list of strings in a RecyclerView, with one text view per row inflated from the
 * list_setting_item layout. onCreateViewHolder builds a StringItemHolder, which finds the text
 * view once, and onBindViewHolder fills it with the string at that position.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter {

    public List<String> items;
    public Context context;
    public StringListAdapter(Context context,List<String> items){
        this.context = context;
        this.items = items;
    }
    @Override
    public int getItemCount(){
        // A null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StringItemHolder itemHolder = (StringItemHolder)holder;
        // A null or empty entry shows the placeholder "kong" instead of a blank row.
        itemHolder.textView.setText(TextUtils.isEmpty(items.get(position)) ? "kong" : items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent without being attached to it, so its XML layout
        // params are kept and RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_setting_item,parent,false);

        return new StringItemHolder(itemView);
    }

    public class StringItemHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public StringItemHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.list_item);
        }
    }
}
