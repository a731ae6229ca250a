/*
 * An activity-result contract that asks for several runtime permissions at once. createIntent puts
 * the permission array into a REQUEST_PERMISSIONS intent. getSynchronousResult returns the grant
 * map without launching only when input is empty or every permission is already held. parseResult
 * turns the returned name and grant arrays into a permission-to-granted map.
 */
package permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import collection.SimpleArrayMap;
import collection.SimpleMap;

import content.ContextColors;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RequestMultiplePermissions extends ActivityResultContract {
    @Override
    public Intent createIntent(Context context, Object rawInput) {
        // Input that is not a String[] throws ClassCastException.
        String[] input = (String[]) rawInput;
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object rawInput) {
        String[] input = (String[]) rawInput;
        if (input == null || input.length == 0) {
            // Empty or null input returns an empty map at once.
            return new SynchronousResult<>(Collections.emptyMap());
        }
        // The request is skipped only when every permission is already granted
        boolean allGranted = true;
        SimpleMap<String, Boolean> permissionsMap = new SimpleArrayMap<>();
        for (String permission : input) {
            int permissionCheck = ContextColors.checkSelfPermission(context, permission);
            // 0 equals PackageManager.PERMISSION_GRANTED.
            boolean isGranted = permissionCheck == 0;
            permissionsMap.put(permission, isGranted);
            if (!isGranted)
                allGranted = false;
        }
        // If any permission is missing, no synchronous result is given and null is returned.
        return allGranted ? new SynchronousResult<>(permissionsMap) : null;
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK; any other code or a null intent yields an empty map.
        if (resultCode != -1 || intent == null) {
            return Collections.emptyMap();
        }
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) {
            return Collections.emptyMap();
        }
        Map<String, Boolean> result = new HashMap<>();
        // grantResults must be at least as long as permissions. When a name repeats, the later
        // grant result overwrites the earlier one.
        for (int i = 0; i < permissions.length; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }
}
