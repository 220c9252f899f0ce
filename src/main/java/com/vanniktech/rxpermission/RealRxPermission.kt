package com.vanniktech.rxpermission

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.vanniktech.ui.asActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runtime permissions over Android's permission API. A request is asked through the activity
 * behind the given context and emits the permission's state once the user answered.
 */
class RealRxPermission private constructor(private val context: Context) {
  fun request(permission: String): Observable<Permission> = Observable.defer {
    when {
      isGranted(permission) -> Observable.just(permissionOf(permission, Permission.State.GRANTED))
      isRevokedByPolicy(permission) -> Observable.just(permissionOf(permission, Permission.State.REVOKED_BY_POLICY))
      else -> ask(permission)
    }
  }

  private fun ask(permission: String) = Observable.create<Permission> { emitter ->
    val activity = context.asActivity() as ComponentActivity
    lateinit var launcher: ActivityResultLauncher<String>
    launcher = activity.activityResultRegistry.register("rx-permission-${keys.incrementAndGet()}", ActivityResultContracts.RequestPermission()) { granted ->
      val state = when {
        granted -> Permission.State.GRANTED
        // Without a rationale to show, the system dialog is not shown again.
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> Permission.State.DENIED
        else -> Permission.State.DENIED_NOT_SHOWN
      }
      emitter.onNext(permissionOf(permission, state))
      emitter.onComplete()
    }
    // Also runs once the answer was emitted, so the registry forgets the request.
    emitter.setCancellable { launcher.unregister() }
    launcher.launch(permission)
  }

  private fun isGranted(permission: String) = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

  private fun isRevokedByPolicy(permission: String) = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
    context.packageManager.isPermissionRevokedByPolicy(permission, context.packageName)

  private fun permissionOf(name: String, state: Permission.State) = object : Permission {
    override fun state() = state
    override fun toString() = "$name: $state"
  }

  companion object {
    private val keys = AtomicInteger()

    fun getInstance(context: Context) = RealRxPermission(context)
  }
}
