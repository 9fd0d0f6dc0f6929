/*
 * Sends channel messages and replies through CallbackDispatcher. It checks instance registration,
 * SSL error type queries and the logging of failed strong reference removals. Each send collects
 * the list that the dispatcher replies with.
 */
package app.webview

import android.net.http.SslCertificate
import android.net.http.SslError
import android.webkit.WebStorage
import channel.PendingReply
import instances.InstanceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import registrar.StrongReferenceRemoval
import webviewflutter.CallbackInstance
import webviewflutter.NamedCallbackInstance
import webviewflutter.ProxyApi
import webviewflutter.ProxyApiRegistrar
import webviewflutter.SslErrorType
import webviewflutter.WebStorageApi

@RunWith(RobolectricTestRunner::class)
class ChannelCallbacksTest {
    private val manager = InstanceManager()
    private val registrar = ProxyApiRegistrar(manager)

    private fun send(delegate: Any, kind: Int, vararg args: Any): List<*> {
        var answer: Any? = null
        // The arguments travel as one list, and the reply is captured before onMessage returns.
        CallbackDispatcher(delegate, kind).onMessage(listOf(*args), PendingReply { answer = it })
        return answer as List<*>
    }

    @Test
    fun replyLogsFailedAndUnansweredRemovals() {
        val dispatcher = CallbackDispatcher(StrongReferenceRemoval(7), 0)
        // Counts the failure lines for identifier 7 under the registrar's log tag.
        fun failures() = ShadowLog.getLogsForTag("PigeonProxyApiRegistrar")
            .count { it.msg == "Failed to remove Dart strong reference with identifier: 7" }
        // A one-element list is a success and logs nothing. A three-element error list and a null
        // reply each log one failure.
        dispatcher.reply(listOf(null))
        assertEquals(0, failures())
        dispatcher.reply(listOf("error", "message", null))
        assertEquals(1, failures())
        dispatcher.reply(null)
        assertEquals(2, failures())
    }

    @Test
    fun handlersRegisterInstancesAndRefuseAnIdentifierInUse() {
        val api = ProxyApi(registrar)
        // Registering under identifier 1 replies [null] and stores a CallbackInstance tied to the
        // same API.
        assertEquals(listOf(null), send(api, 2, 1L))
        assertSame(api, (manager.instances[1L] as CallbackInstance).api)
        assertEquals(listOf(null), send(api, 3, 2L, "onEvent"))
        assertEquals("onEvent", (manager.instances[2L] as NamedCallbackInstance).name)
        // Identifier 2 is already taken, so the reply is a three-element error list led by
        // IllegalArgumentException.
        val refused = send(api, 3, 2L, "other")
        assertEquals(listOf("IllegalArgumentException", 3), listOf(refused[0], refused.size))
        // WebStorageApi registers the platform WebStorage under identifier 3.
        assertEquals(listOf(null), send(WebStorageApi(registrar), 5, 3L))
        assertTrue(manager.instances[3L] is WebStorage)
    }

    @Test
    fun sslErrorTypesAnswerWhetherTheErrorHasThem() {
        // The SslError constructor is deprecated, but the test only needs an error flagged
        // EXPIRED.
        @Suppress("DEPRECATION")
        val error = SslError(SslError.SSL_EXPIRED, SslCertificate("to", "by", "2020", "2021"), "https://example.test")
        assertEquals(listOf(true), send(error, 4, error, SslErrorType.EXPIRED))
        assertEquals(listOf(false), send(error, 4, error, SslErrorType.UNTRUSTED))
        // UNKNOWN has no platform value, so the reply carries an error whose message says so.
        assertTrue((send(error, 4, error, SslErrorType.UNKNOWN)[1] as String).contains("UNKNOWN doesn't represent a native value."))
    }
}
