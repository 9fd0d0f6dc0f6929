/*
 * Runs four callback paths once and prints what each yields: registering an instance over the
 * channel, turning a weights file into a model, committing an image from the keyboard and waiting
 * for 3A to settle.
 */
package app.webview

import android.content.ClipDescription
import android.hardware.camera2.CaptureResult
import android.net.Uri
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputContentInfo
import camera2.CaptureControl
import camera2.StillCaptureTask
import channel.PendingReply
import com.google.common.util.concurrent.MoreExecutors
import instances.InstanceManager
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.TotalCaptureResultBuilder
import webviewflutter.ProxyApi
import webviewflutter.ProxyApiRegistrar
import widgets.ContentEditText

// Plays the channel, the finished download, the keyboard and the camera; run by mvn -B test -Dtest=Example
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val api = ProxyApi(ProxyApiRegistrar(InstanceManager()))
        CallbackDispatcher(api, 2).onMessage(listOf(1L), PendingReply { println("register instance 1: " + it) })

        // The file holds a four-byte little-endian JSON length, then the JSON mapping tensor names
        // to shapes, then the floats. Here bias has shape [2], so 2 floats take 8 bytes, and 12 +
        // json.size bytes covers it all.
        val json = "{\"bias\":[2]}".toByteArray()
        val weights = File.createTempFile("weights", ".bin")
        weights.writeBytes(ByteBuffer.allocate(12 + json.size).order(ByteOrder.LITTLE_ENDIAN).putInt(json.size).put(json).putFloat(0.5f).putFloat(1.5f).array())
        val task = ModelTask("classifier", 1, null)
        // The dispatcher over the task list acts as the download callback that builds the model
        // and hands it to the task.
        CallbackDispatcher(arrayListOf(task), 0).onComplete(weights)
        println("model bias: " + task.model!!.tensors["bias"]!!.data.toList())

        val field = ContentEditText(RuntimeEnvironment.getApplication(), arrayOf("image/*"))
        val image = InputContentInfo(Uri.parse("content://images/1"), ClipDescription("photo", arrayOf("image/png")))
        println("image committed: " + field.onCreateInputConnection(EditorInfo())!!.commitContent(image, 1, null) + ", field holds " + field.contentUris)

        val control = CaptureControl(MoreExecutors.directExecutor())
        // A one-second 3A timeout.
        val still = StillCaptureTask(control, Executors.newSingleThreadScheduledExecutor(), 1_000_000_000, {})
        val wait = CallbackDispatcher(still, 0).apply(true)!!.delegate
        // Only AE is set here. The unset AF and AWB states count as settled, so this result
        // completes the wait.
        control.onCaptureCompleted(TotalCaptureResultBuilder.newBuilder().set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED).build())
        println("3A wait resolved with: " + wait.get())
    }
}
