package xcrash;

import java.io.File;

/**
 * Crash file housekeeping: removes a crash file once the report client has handed it to the
 * server.
 */
public class j_2 {

    private j_2() {
    }

    /**
     * Deletes the uploaded crash file. A null or empty path, a missing file or a directory is left
     * alone.
     */
    public static void a(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        File file = new File(filePath);
        if (file.isFile()) {
            file.delete();
        }
    }
}
