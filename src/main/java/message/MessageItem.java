package message;

/**
 * One message received for the game, as stored in the local message table.
 */
public class MessageItem {
    private final String name;
    private final String time;
    private final String data;

    public MessageItem(String name, String time, String data) {
        this.name = name;
        this.time = time;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getData() {
        return data;
    }
}
