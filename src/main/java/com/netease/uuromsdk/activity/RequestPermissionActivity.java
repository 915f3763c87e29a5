/*
 * Hosts a one-shot runtime permission request. The static start method launches the activity with
 * the permission names as an Intent extra and parks the caller's callback in a static field, which
 * onCreate then claims. onCreate splits the permissions into already granted and still denied. It
 * reports all of them granted at once when nothing is missing or the platform is below API 23, and
 * otherwise asks the system for the missing ones with request code 0. onRequestPermissionsResult
 * merges the system's answer with the earlier grants, emits a status per permission, records
 * denials, delivers one result map and finishes.
 */
package com.netease.uuromsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ps.framework.utils.VersionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 用于申请权限的 Activity */
public class RequestPermissionActivity extends Activity {

  /**
   * Taken from pendingCallback in onCreate, or replaced by a do-nothing callback when none was
   * waiting, so it is never null after onCreate.
   */
  private ResultCallback callback;

  /** 申请的权限集合 */
  private List<String> permissions;
  /** 已经获取了的权限 */
  private List<String> alreadyGranted;
  /** 等待下一个启动的 Activity 接收的回调 */
  private @Nullable static ResultCallback pendingCallback;

  /**
   * The static field is the hand-off to the new instance, which reads and clears it in onCreate;
   * calling start again before that happens overwrites the earlier callback.
   */
  public static void start(
      Context context, String[] permissions, ResultCallback callback) {
    Intent intent = new Intent(context, RequestPermissionActivity.class);
    intent.putExtra("permissions", permissions);
    context.startActivity(intent);
    // 抑制动画
    if (context instanceof Activity) {
      ((Activity) context).overridePendingTransition(0, 0);
    }
    pendingCallback = callback;
  }

  @Override
  public void finish() {
    super.finish();
    // 抑制动画
    overridePendingTransition(0, 0);
  }

  public interface PermissionsResultListener {
    void onResult(Map<String, Integer> result);
  }

  /**
   * Adapts a result-only listener to ResultCallback and drops every status event.
   */
  public static void launch(Activity activity, String[] permissions, PermissionsResultListener listener) {
    start(activity, permissions, new ResultCallback() {
      @Override
      public void onStatus(int status, @Nullable String permission) {
      }

      @Override
      public void onResult(Map<String, Integer> result) {
        listener.onResult(result);
      }
    });
  }

  /**
   * onStatus gets 3 with a null permission just before the system dialog, then 4 (granted), 5
   * (denied) or 6 (denied permanently) per permission; onResult gets a map from each requested
   * permission to its grant code.
   */
  public interface ResultCallback {
    void onStatus(int status, @Nullable String permission);
    void onResult(Map<String, Integer> result);
  }

  /**
   * 权限是否永久拒绝
   *
   * @param permission 权限
   * @return {@code true} 永久拒绝，{@code false} 拒绝/同意
   */
  boolean isPermanentlyDenied(@NonNull String permission) {
    // 权限永久拒绝机制仅在 v23 之后添加
    if (!VersionUtils.v23AndAbove()) {
      return false;
    }
    // Used in this class only after a denial, where a false rationale flag is read as a permanent
    // denial.
    return !ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
  }

  /** 全部允许 */
  private void reportAllGranted() {
    // Every requested permission is reported as granted, including those never checked when
    // running below API 23.
    Map<String, Integer> result = new HashMap<>();
    for (String aPermission : permissions) {
      result.put(aPermission, PackageManager.PERMISSION_GRANTED);
    }
    callback.onResult(result);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 透明状态栏
    if (VersionUtils.v21AndAbove()) {
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    // 未经 start 启动时(如进程被重建), 此处可能会为空
    if (pendingCallback != null) {
      // Cleared once claimed so a later launch without start does not reuse this caller's
      // callback.
      callback = pendingCallback;
      pendingCallback = null;
    } else {
      callback = new ResultCallback() {
        @Override
        public void onStatus(int status, @Nullable String permission) {
          // ignore
        }

        @Override
        public void onResult(Map<String, Integer> result) {
          // ignore
        }
      };
    }

    // A missing extra yields an empty list, which falls through to reportAllGranted with an empty
    // map.
    permissions = getIntent().getStringArrayExtra("permissions") == null ? new ArrayList<>() :
        Arrays.asList(getIntent().getStringArrayExtra("permissions"));
    // 如果是以下版本则全部默认允许
    if (!VersionUtils.v23AndAbove()) {
      reportAllGranted();
      return;
    }

    List<String> deniedPermissions = new ArrayList<>();
    // Kept so onRequestPermissionsResult can report these as granted, since only the denied ones
    // are sent to the system.
    alreadyGranted = new ArrayList<>();
    for (String permission : permissions) {
      // 未获取的权限需要申请
      if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
        deniedPermissions.add(permission);
      } else {
        alreadyGranted.add(permission);
      }
    }
    // 如果全部获取到了，则直接返回成功
    if (deniedPermissions.size() == 0) {
      reportAllGranted();
      return;
    }
    // 状态 3: 正在申请权限
    callback.onStatus(3, null);
    // 否则去申请权限
    ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[0]), 0);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 申请的权限结果
    if (requestCode == 0) {
      Map<String, Integer> result = new HashMap<>();
      // Walks the originally requested list, not the returned array, so the map gets one entry per
      // requested permission even when the system returns fewer or none, as on an interrupted
      // request.
      for (String permission : this.permissions) {
        boolean permissionParsed = false;
        // 遍历申请的权限结果解析
        for (int i = 0; i < permissions.length; i++) {
          // 申请的权限结果包含此权限
          if (permissions[i].equals(permission)) {
            // Example: with CAMERA already granted and LOCATION requested, a denied LOCATION maps
            // to its denied code here, while CAMERA is filled in below from alreadyGranted.
            result.put(permission, grantResults[i]);
            // 权限被允许
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
              callback.onStatus(4, permission);
            } else {
              // 解析权限是否永久拒绝
              boolean permanent = isPermanentlyDenied(permission);
              // 永久拒绝
              if (permanent) {
                callback.onStatus(6, permission);
              } else {
                // 单次拒绝
                callback.onStatus(5, permission);
              }
              // Each denial is persisted together with whether it was judged permanent.
              PermissionRecorder.recordDenied(this, permission, permanent);
            }
            permissionParsed = true;
            break;
          }
        }
        // Reached for a permission absent from the returned array: it was either granted before
        // the request or left out of the answer, and is then counted as denied.
        if (!permissionParsed) {
          // 原本已经获取到了权限
          if (alreadyGranted.contains(permission)) {
            callback.onStatus(4, permission);
            result.put(permission, PackageManager.PERMISSION_GRANTED);
          } else {
            // 申请结果中没有此权限
            boolean permanent = isPermanentlyDenied(permission);
            callback.onStatus(permanent ? 6 : 5, permission);
            result.put(permission, PackageManager.PERMISSION_DENIED);
            PermissionRecorder.recordDenied(this, permission, permanent);
          }
        }
      }
      // finish runs only inside the code-0 branch, the only request code this class sends.
      callback.onResult(result);
      finish();
    }
  }
}
