/*
 * Keeps one shared instance that, after init, queries the media store for every picture, newest
 * first. It skips rows whose file no longer exists and groups the rest into album buckets, ordered
 * by where each album's newest picture appears. The list is cached and handed out as is until a
 * refresh reads it again.
 */
package info.pelnono.master.utils.uploadphoto;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from the media store, grouped by album folder.
 */
public class AlbumHelper {

    private static AlbumHelper instance;
    private Context context;
    private List<ImageBucket> buckets;

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /**
     * Must run before the first getImagesBucketList, whose query needs this context; the
     * application context keeps no screen alive.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The albums that hold existing pictures; refresh reads the media store again instead of
     * returning the last list.
     */
    public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || buckets == null) {
            buckets = readBuckets();
        }
        // Callers get the same list object until the next refresh replaces it.
        return buckets;
    }

    private List<ImageBucket> readBuckets() {
        Map<String, ImageBucket> map = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column indexes 0, 1 and 2 follow the order of columns: id, file path, album
                    // name.
                    String path = cursor.getString(1);
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    String name = cursor.getString(2);
                    // Keys are album names, so two folders with the same display name share one
                    // bucket; a null name is also a valid key.
                    ImageBucket bucket = map.get(name);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = name;
                        bucket.imageList = new ArrayList<>();
                        map.put(name, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.imageId = cursor.getString(0);
                    item.imagePath = path;
                    bucket.imageList.add(item);
                    // count stays equal to the size of imageList.
                    bucket.count++;
                }
            } finally {
                cursor.close();
            }
        }
        // An empty list when the query gives no cursor or no pictures.
        return new ArrayList<>(map.values());
    }
}
