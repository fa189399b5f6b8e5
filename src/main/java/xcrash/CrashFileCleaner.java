package xcrash;

import java.io.File;

/**
 * Crash file housekeeping: removes a crash file once the report client has handed it to the
 * server.
 */
public class CrashFileCleaner {

    private CrashFileCleaner() {
    }

    /**
     * Deletes the uploaded crash file. A null or empty path, a missing file or a directory is left
     * alone.
     */
    public static void delete(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        File file = new File(filePath);
        if (file.isFile()) {
            file.delete();
        }
    }
}
