package app.resources;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;

import com.seltevex.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * JavaScript interface for registering the location and requesting the location permission
 *
 */
public class LocationInterface {

    Context context;
    /**
     * Same value as MapFragment's permissionRequestCode.
     */
    private final int requestCode = 124;

    public LocationInterface(Context c) {
        context = c;
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only if it is missing
     * and no rationale is to be shown: the first request, or after the user chose not to be asked
     * again. The context must be a MainActivity.
     */
    private boolean collectMissingPermission(List<String> requiredPermissions, String permissionName) {
        if (context.checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissions.add(permissionName);
            if (!((MainActivity) context).shouldShowRequestPermissionRationale(permissionName)) {
                return false;
            }
        }
        return true;
    }

    private void requestLocationPermission() {
        List<String> permissionDescList = new ArrayList<>();
        List<String> permReqs = new ArrayList<>();
        if (! collectMissingPermission(permReqs, Manifest.permission.ACCESS_FINE_LOCATION)) {
            String permDesc  = "Show Location";
            permissionDescList.add(permDesc);
        }

        // Nothing is requested when the permission is already granted. Both branches send the same
        // request.
        if (permReqs.size()>0) {
            if (permissionDescList.size()>0) {
                String permissionAlertMessage = "App need access to " + permissionDescList.get(0);
                for (int i = 1; i < permissionDescList.size(); i++) {
                    permissionAlertMessage += ", " + permissionDescList.get(i);
                }

                ((MainActivity) context).requestPermissions(permReqs.toArray(new String[permReqs.size()]), requestCode);
            } else {
                ((MainActivity) context).requestPermissions(permReqs.toArray(new String[permReqs.size()]), requestCode);
            }
        }
    }
    /**
     * Stores the coordinates exactly as the page passes them. A null value removes that key from
     * the preferences.
     */
    @JavascriptInterface
    public void registerlocation(String latval,String lonval) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lat", latval);
        editor.putString("lon", lonval);
        editor.commit();
    }
    @JavascriptInterface
    public void requestpermissions() {
        requestLocationPermission();
    }

}
