/*
 * Shows a list of MessageItem records in a RecyclerView, with each row showing a name, a time and
 * a data text. onCreateViewHolder inflates the message_history_item layout and wraps it in a
 * MessageHistoryHolder, which looks up its three text views once. onBindViewHolder then copies the
 * item at the given position into those views. The list is kept by reference, so the adapter must
 * be notified after the list changes.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.R;

import message.MessageItem;

import java.util.List;

public class MessageHistoryAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<MessageItem> messages;
    public MessageHistoryAdapter(Context context, List<MessageItem> list){
        this.context = context;
        this.messages = list;
    }
    @Override
    public int getItemCount(){
        // A null list shows no rows instead of throwing.
        return messages == null ? 0 : messages.size();
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates MessageHistoryHolder.
        MessageHistoryHolder messageHistoryHolder = (MessageHistoryHolder) holder;
        messageHistoryHolder.nameView.setText(messages.get(position).getName());
        messageHistoryHolder.timeView.setText(messages.get(position).getTime());
        messageHistoryHolder.dataView.setText(messages.get(position).getData());
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No parent is passed here, so the layout_ attributes on the row's root element in XML are
        // not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.message_history_item, null);
        return new MessageHistoryHolder(view);
    }
    public class MessageHistoryHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public TextView timeView;
        public TextView dataView;
        public MessageHistoryHolder(@NonNull View itemView) {
            super(itemView);
            // The layout must contain these three ids, otherwise the fields stay null and binding
            // throws.
            nameView = itemView.findViewById(R.id.point_name);
            timeView = itemView.findViewById(R.id.point_time);
            dataView = itemView.findViewById(R.id.point_data);
        }
    }

}
