package info.pelnono.master.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the app: temp and saved pictures.
 */
public class FileUtils {

    public static boolean fileIsExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * The app's cache folder (external when mounted).
     */
    public static String getTempDirectoryPath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A new file path for a picture the app compressed itself; the "pelnono" folder tells
     * UploadImgUtil it needs no further compression.
     */
    public static String getSaveImagePath(Context context) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "pelnono");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public static void saveImage(byte[] data, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
