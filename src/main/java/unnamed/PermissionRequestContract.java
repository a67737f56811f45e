/*
 * Subclass of e2 for permission requests. a wraps the requested names in an intent with the
 * REQUEST_PERMISSIONS action, b answers at once from current grants, and c turns the returned
 * grant arrays into a map from name to granted.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PermissionRequestContract extends e2<String[], Map<String, Boolean>> {
 static Intent createRequestIntent(String[] input) {
  return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
    .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
 }
 
 @Override
 public Intent a(Context context, String[] input) {
  return createRequestIntent(input);
 }
 
 @Override
 public e2.a<Map<String, Boolean>> b(Context context, String[] input) {
  // An empty or null request gets an immediate empty answer.
  if(input == null || input.length == 0) {
   return new e2.a<>(Collections.emptyMap());
  }
  Map<String, Boolean> resultMap = new t9<>();
  boolean allGranted = true;
  for(String permission : input) {
   boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
   resultMap.put(permission, granted);
   if(!granted) {
    allGranted = false;
   }
  }
  if(allGranted) {
   return new e2.a<>(resultMap);
  }
  // Any permission not yet granted makes this return null instead of a partial map.
  return null;
 }
 
 @Override
 public Map<String, Boolean> c(int resultCode, Intent intent) {
  // A non-OK result, or missing intent data, gives an empty map.
  if(resultCode != Activity.RESULT_OK) {
   return Collections.emptyMap();
  }
  if(intent == null) {
   return Collections.emptyMap();
  }
  String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
  int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
  if(grantResults == null || permissions == null) {
   return Collections.emptyMap();
  }
  Map<String, Boolean> resultMap = new HashMap<>();
  // Each permission is paired with the grant result at the same index.
  for(int i = 0, size = permissions.length; i < size; i++) {
   resultMap.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
  }
  return resultMap;
 }
}
