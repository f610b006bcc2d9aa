package info.pelnono.master.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Sizes of files and folders. sizeType: 1 bytes, 2 KB, 3 MB, 4 GB.
 */
public class FileSizeUtil {

    private static final int SIZETYPE_B = 1;
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    /**
     * Size of the file, or of everything under the folder, in sizeType units; 0 when missing.
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        return FormetFileSize(size(new File(filePath)), sizeType);
    }

    private static long size(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    /**
     * bytes in sizeType units, rounded to two decimals.
     */
    public static double FormetFileSize(long bytes, int sizeType) {
        double value;
        switch (sizeType) {
            case SIZETYPE_KB:
                value = bytes / 1024d;
                break;
            case SIZETYPE_MB:
                value = bytes / 1048576d;
                break;
            case SIZETYPE_GB:
                value = bytes / 1073741824d;
                break;
            default:
                value = bytes;
        }
        return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
