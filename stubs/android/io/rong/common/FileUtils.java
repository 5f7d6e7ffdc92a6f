// Stand-in for the Rong Cloud IM SDK (io.rong.common.FileUtils): the two file helpers the app uses,
// working on the local file system.
package io.rong.common;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /** Size in bytes, 0 for a missing file. */
    public static long getFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0L;
    }

    /** Writes the bytes to dirPath/fileName (creating the folder) and returns that file. */
    public static File byte2File(byte[] bytes, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "byte2File: cannot create " + dirPath);
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bytes != null) {
                out.write(bytes);
            }
        } catch (IOException e) {
            Log.e(TAG, "byte2File: " + e);
        }
        return file;
    }
}
