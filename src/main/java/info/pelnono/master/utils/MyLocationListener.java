package info.pelnono.master.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * Hands each fix of the location client on to the screen registered through
 * AppContext.registLocation.
 */
public class MyLocationListener implements BDLocationListener {

    /**
     * locType is the client's result code (61, 65, 68 and 161 are fixes).
     */
    public interface LocationListener {
        void newlocation(double latitude, double longitude, int locType);
    }

    private LocationListener locationListener;

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null && locationListener != null) {
            locationListener.newlocation(location.getLatitude(), location.getLongitude(), location.getLocType());
        }
    }
}
