/*
 * Runs the camera helpers through CallbackDispatcher on a control with a direct executor. It
 * covers the 3A wait and its timeout, the precapture, post-capture, still and request futures, the
 * 3A check, and ZslControlImpl's frame ring.
 */
package app.webview

import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.ImageReaderProxy
import camera2.AePreCaptureTask
import camera2.CaptureControl
import camera2.PostCaptureTask
import camera2.RequestCompleteListener
import camera2.StillCaptureTask
import camera2.ZslControlImpl
import com.google.common.util.concurrent.MoreExecutors
import java.lang.reflect.Proxy
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.TotalCaptureResultBuilder
import support.FutureFactory
import webviewflutter.ResultChecks

@RunWith(RobolectricTestRunner::class)
class CameraCallbacksTest {
    /**
     * A direct executor runs listeners on the calling thread, so each result takes effect before
     * the next assertion.
     */
    private val control = CaptureControl(MoreExecutors.directExecutor())
    /**
     * Runs the timeout timers on one background thread.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()

    /**
     * Builds a result with all three 3A states. Passing ae as null leaves all three unset, which
     * the check treats as settled.
     */
    private fun result(ae: Int? = CaptureResult.CONTROL_AE_STATE_CONVERGED, af: Int = CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED): TotalCaptureResult {
        val builder = TotalCaptureResultBuilder.newBuilder()
        if (ae != null) {
            builder.set(CaptureResult.CONTROL_AE_STATE, ae).set(CaptureResult.CONTROL_AF_STATE, af)
                .set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED)
        }
        return builder.build()
    }

    // CameraX's reader and image: every call answers with the given block.
    private inline fun <reified T> answering(crossinline answer: () -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> answer() } as T

    /**
     * Resolves a dispatcher of the given kind into a future and returns the underlying
     * ListenableFuture.
     */
    private fun resolve(delegate: Any, kind: Int) = FutureFactory.fromResolver(CallbackDispatcher(delegate, kind)).delegate

    @Test
    fun stillCaptureWaitsFor3AUntilTheTimeout() {
        // The timeout of 5_000_000_000 ns is five seconds, which leaves time for both results
        // below to arrive.
        val task = StillCaptureTask(control, scheduler, 5_000_000_000, {})
        // With true, apply returns a future that waits for 3A. The SEARCHING result fails the
        // check, so the wait stays open.
        val waiting = CallbackDispatcher(task, 0).apply(true)!!.delegate
        control.onCaptureCompleted(result(CaptureResult.CONTROL_AE_STATE_SEARCHING))
        assertFalse(waiting.isDone)
        val converged = result()
        // The converged result completes the wait, and its waiter is then removed from the
        // control.
        control.onCaptureCompleted(converged)
        assertSame(converged, waiting.get())
        assertTrue(control.resultListeners.isEmpty())

        // The timeout of 20_000_000 ns is 20 ms. No result arrives, so the wait ends with null.
        val timedOut = CallbackDispatcher(StillCaptureTask(control, scheduler, 20_000_000, {}), 0).apply(true)!!.delegate
        assertNull(timedOut.get(5, TimeUnit.SECONDS))
        // An empty job on the single-thread scheduler finishes only after earlier work on it, so
        // whatever the timeout ran there is done before the listeners are checked.
        scheduler.submit {}.get()
        assertTrue(control.resultListeners.isEmpty())
        // With false, no wait is started, and the future is already done with null.
        assertNull(CallbackDispatcher(task, 0).apply(false)!!.delegate.get())
    }

    @Test
    fun pipelineFuturesResolve() {
        // The first session config update on a fresh control completes with 1.
        assertEquals(1, resolve(control, 6).get())
        var postCaptureRan = false
        val task = StillCaptureTask(control, scheduler, 0, { postCaptureRan = true })
        // Resolving precapture marks the task as triggered and then waits for a converged result.
        val preCapture = resolve(AePreCaptureTask(control, task), 8)
        assertTrue(task.preCaptureTriggered)
        val converged = result()
        control.onCaptureCompleted(converged)
        assertSame(converged, preCapture.get())
        // Post-capture runs the task's handler and completes with null.
        assertNull(resolve(PostCaptureTask(task), 9).get())
        assertTrue(postCaptureRan)

        // The still capture adds a completing callback to the builder. Calling that callback by
        // hand plays the camera delivering the still.
        val builder = CaptureConfig.Builder()
        val still = FutureFactory.fromResolver(CallbackDispatcher(task, builder)).delegate
        val captured = CameraCaptureResult.EmptyCameraCaptureResult.create()
        builder.build().cameraCaptureCallbacks.single().onCaptureCompleted(0, captured)
        assertSame(captured, still.get())
        // A request listener completes its future with the result the camera reports.
        val listener = RequestCompleteListener()
        val request = resolve(listener, 0)
        listener.onRequestCompleted(converged)
        assertSame(converged, request.get())
    }

    @Test
    fun threeAChecks() {
        val check = ResultChecks(4)
        // FLASH_REQUIRED counts as settled AE. AE SEARCHING and an active AF scan don't. A result
        // with no states passes.
        assertTrue(check.test(result(CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED)))
        assertFalse(check.test(result(CaptureResult.CONTROL_AE_STATE_SEARCHING)))
        assertFalse(check.test(result(af = CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN)))
        assertTrue(check.test(result(null)))
    }

    @Test
    fun zslKeepsTheNewestFrames() {
        // Capacity 2: the third frame pushes out and closes the first.
        val zsl = ZslControlImpl(2)
        val closed = ArrayList<Int>()
        // Each image proxy records its index whenever any method, close included, is called on it.
        val frames = (1..3).map { answering<ImageProxy> { closed.add(it) } }
        val listener = CallbackDispatcher(zsl, 0)
        // Each reader proxy answers every call with its own frame.
        frames.forEach { frame -> listener.onImageAvailable(answering<ImageReaderProxy> { frame }) }
        assertEquals(listOf(1), closed)
        assertSame(frames[1], zsl.imageBuffer.frames.first)
        assertSame(frames[2], zsl.imageBuffer.frames.last)
        // A reader whose calls throw leaves the ring as it was. The failure is logged under
        // ZslControlImpl, with a message ending in the exception's class and text.
        listener.onImageAvailable(answering<ImageReaderProxy> { throw IllegalStateException("closed") })
        assertEquals(2, zsl.imageBuffer.frames.size)
        assertTrue(ShadowLog.getLogsForTag("ZslControlImpl").single().msg.endsWith("IllegalStateException = closed"))
    }
}
