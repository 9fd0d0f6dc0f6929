/*
 * Adapts one object to several unrelated callback interfaces: camera capture steps,
 * message-channel handlers and replies, model-file downloads, view matching, image-reader events
 * and input-method content commits. Each entry point casts `delegate` to the type its role needs.
 * Where one interface method serves several roles (`attachCompleter`, `onMessage`), `dispatchKind`
 * picks the branch. The two constructor fields are the only state, and they are fixed at
 * construction. A `delegate` of the wrong type for the method being called fails with a
 * `ClassCastException` at the cast.
 */
package app.webview

import android.content.ClipData
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputConnection
import android.webkit.WebStorage

import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.ImageReaderProxy

import camera2.AePreCaptureTask
import camera2.CaptureControl
import camera2.CaptureControlTask
import camera2.CompletingCaptureCallback
import camera2.PostCaptureTask
import camera2.RequestCompleteListener
import camera2.ResultWaiter
import camera2.SessionConfigUpdate
import camera2.StillCaptureTask
import camera2.ZslControlImpl

import channel.PendingReply

import common.CameraLog
import common.Failures

import concurrent.CompleterResolver
import concurrent.FutureCompleter

import contentapi.PlatformContentBuilder

import contentcompat.ContentBuilder
import contentcompat.ContentReceivers
import contentcompat.LegacyContentBuilder

import crashguard.CrashGuard

import download.DownloadCallback
import download.DownloadTask

import futures.AsyncTransform
import futures.ImmediateFuture
import futures.TimeoutResolver

import handlers.DownloadHandler

import ime.ImeContent

import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.concurrent.TimeUnit

import messaging.ChannelMessageHandler
import messaging.ChannelReply

import org.json.JSONObject

import pending.PendingResult

import registrar.StrongReferenceRemoval

import support.ErrorReplies
import support.FutureFactory

import viewmatch.ViewMatcher

import webviewflutter.ApiError
import webviewflutter.CallbackInstance
import webviewflutter.NamedCallbackInstance
import webviewflutter.ProxyApi
import webviewflutter.ResultChecks
import webviewflutter.SslErrorType
import webviewflutter.WebStorageApi

import widgets.ContentEditText

/**
 * `delegate` has no single type: each method casts it to what it expects, so the pairing of
 * `delegate` and `dispatchKind` set by whoever constructs the object decides which callbacks can
 * run without a `ClassCastException`.
 */
class CallbackDispatcher(
    @JvmField val delegate: Any?,
    // Selects which of the merged callback bodies runs
    @JvmField val dispatchKind: Int
) :
    DownloadCallback,
    ChannelReply,
    ChannelMessageHandler,
    CompleterResolver,
    AsyncTransform,
    ImageReaderProxy.OnImageAvailableListener,
    ViewMatcher
{

    // The task argument is dropped; only the builder is kept, with kind 10, so `attachCompleter`
    // takes its still-capture branch.
    constructor(task: StillCaptureTask?, builder: CaptureConfig.Builder?) : this(builder, 10)

    // A List with more than one element is read as an error triple of code, message and details,
    // and is logged. A list of zero or one element counts as success and logs nothing. Any
    // non-list, including null, is treated as a channel connection error. The `ApiError` built in
    // each failure case is neither thrown nor returned; only the log line records it.
    override fun reply(result: Any?) {
        val identifier = (this.delegate as StrongReferenceRemoval).identifier
        if (result is List<*>) {
            if (result.size > 1) {
                val code = result[0] as String
                val message = result[1] as String
                val details = result[2] as String?
                Failures.create(ApiError(code, message, details))
                Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + identifier)
            }
        } else {
            Failures.create(
                ApiError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                    ""
                )
            )
            Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: " + identifier)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun matches(view: View?): Boolean {
        val classes = this.delegate as Array<Class<*>>
        for (i in classes.indices) {
            if (classes[i].isInstance(view)) {
                return true
            }
        }
        return false
    }

    // A null or false input skips waiting and returns the ready null future; only an explicit true
    // starts a wait.
    override fun apply(input: Any?): PendingResult? {
        val enabled = input as Boolean?
        val task = this.delegate as StillCaptureTask
        val future: PendingResult?
        if (enabled == true) {
            val timeoutNanos = task.timeoutNanos
            val check = ResultChecks(4)
            // The task keeps its timeout in nanoseconds and the resolver takes milliseconds; for
            // example, 1_500_000_000 ns becomes 1500 ms, and any sub-millisecond remainder is
            // truncated.
            val timeoutMillis = TimeUnit.NANOSECONDS.toMillis(timeoutNanos)
            val waiter = ResultWaiter(check)
            val control = task.cameraControl
            // The waiter must be registered before the listener below is attached, so that it is
            // already receiving results when the removal task is queued against its future.
            control.addResultListener(waiter)
            val removal = CaptureControlTask(control, 1, waiter)
            val waitFuture = waiter.future
            // `removal` runs on the control's executor once the waiter's future completes,
            // including when the timeout resolver finishes first.
            waitFuture.delegate.addListener(removal, control.executor)
            future = FutureFactory.fromResolver(TimeoutResolver(1, timeoutMillis, waitFuture, task.executor))
        } else {
            future = ImmediateFuture.NULL_FUTURE
        }
        return future
    }

    // Each branch links the completer to the delegate's operation and returns a tag string naming
    // that operation. Any `dispatchKind` not listed falls through to the `RequestCompleteListener`
    // branch.
    override fun attachCompleter(completer: FutureCompleter): Any {
        when (this.dispatchKind) {
            6 -> {
                val control = this.delegate as CaptureControl
                val update = SessionConfigUpdate(control, 26, completer)
                control.executor.execute(update)
                return "updateSessionConfigAsync"
            }
            8 -> {
                val task = this.delegate as AePreCaptureTask
                task.control.focusMetering.triggerAePreCapture(completer)
                // The flag is set only after the trigger call returns, so an exception from
                // `triggerAePreCapture` leaves it false.
                task.state.preCaptureTriggered = true
                return "AePreCapture"
            }
            9 -> {
                (this.delegate as PostCaptureTask).owner.postCaptureHandler.run()
                completer.complete(null)
                return "invokePostCaptureFuture"
            }
            10 -> {
                // Nothing completes here; the callback added to the builder completes the
                // completer later, when the capture it is attached to finishes.
                val callback = CompletingCaptureCallback(0, completer)
                (this.delegate as CaptureConfig.Builder).addCameraCaptureCallback(callback)
                return "submitStillCapture"
            }
            12 -> {
                (this.delegate as ResultWaiter).completer = completer
                return "waitFor3AResult"
            }
            else -> {
                val listener = this.delegate as RequestCompleteListener
                listener.completer = completer
                return "RequestCompleteListener[" + listener + "]"
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(file: File) {
        val tasks = this.delegate as ArrayList<ModelTask>

        // Layout: 4-byte little-endian header length, a JSON table of tensor shapes,
        // then the float32 weights of each tensor in sorted name order.
        var weights: HashMap<String, Tensor>? = null
        // Parsing is skipped entirely while `CrashGuard` reports `ModelFiles` as crashing, which
        // leaves `weights` null so no model is built.
        if (!CrashGuard.isCrashing(ModelFiles::class.java)) {
            try {
                weights = run parse@{
                    val stream: InputStream = FileInputStream(file)
                    // The whole file is read into one buffer sized by `available()`, and every
                    // later bound is checked against that same count.
                    val available = stream.available()
                    val dataStream = DataInputStream(stream)
                    val bytes = ByteArray(available)
                    dataStream.readFully(bytes)
                    dataStream.close()
                    if (available < 4) {
                        return@parse null
                    }
                    val header = ByteBuffer.wrap(bytes, 0, 4)
                    header.order(ByteOrder.LITTLE_ENDIAN)
                    val jsonLength = header.getInt()
                    // The JSON length must fit in the bytes after the 4-byte header; for example,
                    // with 100 bytes available, a length of 20 places the tensor data at offset
                    // 24.
                    if (jsonLength < 0 || jsonLength > available - 4) {
                        return@parse null
                    }
                    var offset = jsonLength + 4
                    if (available < offset) {
                        return@parse null
                    }
                    val json = JSONObject(String(bytes, 4, jsonLength, Charsets.UTF_8))
                    val names = json.names()
                    val count = names.length()
                    val keys = arrayOfNulls<String>(count)
                    for (i in 0 until count) {
                        keys[i] = names.getString(i)
                    }
                    // Sorting the names fixes which byte range each tensor reads, since tensors
                    // take data back to back from `offset` in this order.
                    if (count > 1) {
                        Arrays.sort(keys)
                    }
                    val parsed = HashMap<String, Tensor>()
                    for (i in 0 until count) {
                        val key = keys[i]
                        if (key != null) {
                            val shapeArray = json.getJSONArray(key)
                            val rank = shapeArray.length()
                            val shape = IntArray(rank)
                            var size = 1
                            // `limit` is the number of whole floats left after the current offset,
                            // recomputed for each tensor so that it shrinks as earlier tensors
                            // consume data.
                            val limit = (available - offset) / 4
                            for (j in 0 until rank) {
                                val dim = shapeArray.getInt(j)
                                // The element count is checked before each multiply, so it can
                                // never exceed `limit` or overflow. With limit 19 and shape [4,5]:
                                // after 4, size is 4 and 4 > 19/5 = 3 rejects it, since 20 floats
                                // do not fit. Shape [3,6] passes with 18 floats, which is 72
                                // bytes. A zero dimension makes the size 0, so that tensor reads
                                // no bytes.
                                if (dim < 0 || (dim != 0 && size > limit / dim)) {
                                    return@parse null
                                }
                                shape[j] = dim
                                size *= dim
                            }
                            val byteCount = size * 4
                            val end = offset + byteCount
                            if (end > available) {
                                return@parse null
                            }
                            val data = ByteBuffer.wrap(bytes, offset, byteCount)
                            data.order(ByteOrder.LITTLE_ENDIAN)
                            val tensor = Tensor(shape)
                            data.asFloatBuffer().get(tensor.data, 0, size)
                            parsed[key] = tensor
                            offset = end
                        }
                    }
                    parsed
                }
            } catch (e: Exception) {
            } catch (e: Throwable) {
                CrashGuard.handleThrowable(e, ModelFiles::class.java)
            }
        }

        var renamed: HashMap<String, Tensor>? = null
        if (weights != null) {
            renamed = run rename@{
                val result = HashMap<String, Tensor>()
                val mapping: Map<String, *>?
                if (!CrashGuard.isCrashing(Model::class.java)) {
                    mapping = try {
                        Model.keyMapping
                    } catch (e: Throwable) {
                        CrashGuard.handleThrowable(e, Model::class.java)
                        null
                    }
                } else {
                    mapping = null
                }
                // Names found in the mapping are replaced by their mapped value, and all other
                // names are kept as they are. A name that maps to null aborts the whole rename, so
                // no model is built. When two names end up with the same key, the later one in
                // `HashMap` iteration order wins.
                for ((name, tensor) in weights) {
                    var key: String = name
                    if (mapping!!.containsKey(name)) {
                        key = mapping[name] as String? ?: return@rename null
                    }
                    result[key] = tensor
                }
                result
            }
        }

        val model: Model?
        if (renamed != null) {
            // A constructor exception is turned into a null model, which skips all rule handling
            // for the tasks.
            model = try {
                Model(renamed)
            } catch (e: Exception) {
                null
            }
        } else {
            model = null
        }

        if (model != null) {
            for (task in tasks) {
                // For example, a task named "a" with version 3 looks for the file "a_3_rule" in
                // the `ModelFiles` directory.
                val fileName = task.name.toString() + "_" + task.version + "_rule"
                val handler = DownloadHandler(task, 12, model)
                val ruleFile = File(ModelFiles.getDirectory(), fileName)
                val ruleUrl = task.ruleUrl
                // A download happens only when a rule URL exists and the file is missing.
                // Otherwise the handler gets the file at once, which can be a file that does not
                // exist, when the URL is null and nothing was downloaded.
                if (ruleUrl != null && !ruleFile.exists()) {
                    DownloadTask(ruleUrl, ruleFile, handler).execute()
                    continue
                }
                handler.onComplete(ruleFile)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onMessage(message: Any?, reply: PendingReply) {
        when (this.dispatchKind) {
            2 -> {
                val api = this.delegate as ProxyApi
                val identifier = (message as List<Any?>)[0] as Long
                val list: List<Any?> = try {
                    api.registrar.instanceManager.addInstance(identifier, CallbackInstance(api))
                    listOf(null)
                } catch (th: Throwable) {
                    ErrorReplies.wrapError(th)
                }
                reply.reply(list)
                return
            }
            3 -> {
                val api = this.delegate as ProxyApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val name = args[1] as String
                val list: List<Any?> = try {
                    api.registrar.instanceManager.addInstance(identifier, NamedCallbackInstance(name, api))
                    listOf(null)
                } catch (th: Throwable) {
                    ErrorReplies.wrapError(th)
                }
                reply.reply(list)
                return
            }
            4 -> {
                val args = message as List<Any?>
                val sslError = args[0] as SslError
                val type = args[1] as SslErrorType
                val list: List<Any?> = try {
                    // Each `SslErrorType` maps to the matching platform `SslError` constant.
                    // `UNKNOWN` has no native value, so it throws, and the throw is turned into an
                    // error reply.
                    val errorCode = when (type) {
                        SslErrorType.DATE_INVALID -> SslError.SSL_DATE_INVALID
                        SslErrorType.EXPIRED -> SslError.SSL_EXPIRED
                        SslErrorType.ID_MISMATCH -> SslError.SSL_IDMISMATCH
                        SslErrorType.INVALID -> SslError.SSL_INVALID
                        SslErrorType.NOT_YET_VALID -> SslError.SSL_NOTYETVALID
                        SslErrorType.UNTRUSTED -> SslError.SSL_UNTRUSTED
                        SslErrorType.UNKNOWN -> throw IllegalArgumentException(type.toString() + " doesn't represent a native value.")
                    }
                    listOf<Any?>(sslError.hasError(errorCode))
                } catch (th: Throwable) {
                    ErrorReplies.wrapError(th)
                }
                reply.reply(list)
                return
            }
            else -> {
                val api = this.delegate as WebStorageApi
                val identifier = (message as List<Any?>)[0] as Long
                val list: List<Any?> = try {
                    // Registers the process-wide `WebStorage` singleton under the given identifier
                    // rather than a new object.
                    api.registrar.instanceManager.addInstance(identifier, WebStorage.getInstance())
                    listOf(null)
                } catch (th: Throwable) {
                    ErrorReplies.wrapError(th)
                }
                reply.reply(list)
                return
            }
        }
    }

    override fun onImageAvailable(reader: ImageReaderProxy) {
        val zslControl = this.delegate as ZslControlImpl
        try {
            // `acquireLatestImage` may return null when no image is ready, in which case nothing
            // is queued.
            val image = reader.acquireLatestImage()
            if (image != null) {
                zslControl.imageBuffer.enqueue(image)
            }
        } catch (e: IllegalStateException) {
            CameraLog.error("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.message)
        }
    }

    fun commitContent(target: ImeContent, contentInfo: Int, opts: Bundle?): Boolean {
        var extras = opts
        val sdkInt = Build.VERSION.SDK_INT
        // Permission is requested only on API 25 or higher, and only when the grant-read flag is
        // set in `contentInfo`. If the request fails, the commit stops with false before any
        // content is built.
        if (sdkInt >= Build.VERSION_CODES.N_MR1 && (contentInfo and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                target.impl.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val parcelable = target.impl.getContentInfo() as Parcelable
            // The extras are copied before the content info is added, so the caller's Bundle is
            // left unmodified.
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val clipData = ClipData(
            target.impl.getDescription(),
            ClipData.Item(target.impl.getContentUri())
        )

        val builder: ContentBuilder
        // API 31 and higher use the platform builder; earlier versions fill the legacy builder's
        // clip and source fields directly, with the same input-method source.
        if (sdkInt >= Build.VERSION_CODES.S) {
            builder = PlatformContentBuilder(clipData, ContentInfo.SOURCE_INPUT_METHOD)
        } else {
            val legacyBuilder = LegacyContentBuilder()
            builder = legacyBuilder
            legacyBuilder.clip = clipData
            legacyBuilder.source = ContentInfo.SOURCE_INPUT_METHOD
        }

        builder.setLinkUri(target.impl.getLinkUri())
        builder.setExtras(extras)
        val content = builder.build()

        // Returns true only when `performReceive` returns null for the `ContentEditText` delegate;
        // any non-null return is reported as false.
        return ContentReceivers.performReceive(this.delegate as ContentEditText, content) == null
    }
}
