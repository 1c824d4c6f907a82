/*
 * Static functions that each wrap one platform API call, so callers can reach them directly: a job
 * content-trigger URI, a tracing configuration builder, a delegate-last class loader and a
 * window's display cutout mode. Two functions have empty bodies.
 */
package androidx.work.impl.utils

import android.app.job.JobInfo
import android.net.Uri
import android.view.WindowManager
import android.webkit.TracingConfig
import dalvik.system.DelegateLastClassLoader

class `NetworkApi23$$ExternalSyntheticApiModelOutline0` {
    companion object {
        @JvmStatic
        fun createTriggerContentUri(uri: Uri?, flags: Int): JobInfo.TriggerContentUri {
            // The URI and flags go to the platform constructor unchanged, and a null URI is not
            // checked here.
            return JobInfo.TriggerContentUri(uri, flags)
        }

        @JvmStatic
        fun createTracingConfigBuilder(): TracingConfig.Builder {
            return TracingConfig.Builder()
        }

        @JvmStatic
        fun createDelegateLastClassLoader(combined: String?, system: ClassLoader?): DelegateLastClassLoader {
            return DelegateLastClassLoader(combined, system)
        }

        @JvmStatic
        fun noOp() {
        }

        @JvmStatic
        fun setLayoutInDisplayCutoutMode(params: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
            // Changes the caller's params object in place and returns nothing.
            params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
        }

        @JvmStatic
        fun noOpSecondary() {
        }
    }
}
