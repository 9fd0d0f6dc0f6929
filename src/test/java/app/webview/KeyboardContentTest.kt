/*
 * Checks three things: keyboard commits reach ContentEditText only for its MIME types, a refused
 * content permission commits nothing, and the view matcher accepts the listed classes and their
 * subclasses.
 */
package app.webview

import android.content.ClipDescription
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputContentInfo
import android.widget.EditText
import android.widget.TextView
import ime.ImeContent
import imecompat.ContentInfoAccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import widgets.ContentEditText

@RunWith(RobolectricTestRunner::class)
class KeyboardContentTest {
    private val context = RuntimeEnvironment.getApplication()
    private val field = ContentEditText(context, arrayOf("image/*"))

    @Test
    fun keyboardCommitsContentOfTheTypesTheFieldTakes() {
        val connection = field.onCreateInputConnection(EditorInfo())!!
        val image = Uri.parse("content://images/1")
        val opts = Bundle()
        assertTrue(connection.commitContent(InputContentInfo(image, ClipDescription("cat", arrayOf("image/png"))), 1, opts))
        assertEquals(listOf(image), field.contentUris)
        // A taken commit leaves the opts bundle empty.
        assertTrue(opts.isEmpty)
        // PDF isn't covered, so the commit is refused and the URI list stays at one entry.
        assertFalse(connection.commitContent(InputContentInfo(Uri.parse("content://docs/1"), ClipDescription("doc", arrayOf("application/pdf"))), 1, null))
        assertEquals(1, field.contentUris.size)
    }

    @Test
    fun refusedPermissionCommitsNothing() {
        val refusing = object : ContentInfoAccess {
            // The permission request throws, and the other members throw if reached. Passing
            // therefore shows the commit stops at the refused permission.
            override fun requestPermission() = throw SecurityException("revoked")
            override fun getContentInfo(): Any = TODO()
            override fun getDescription(): ClipDescription = TODO()
            override fun getContentUri(): Uri = TODO()
            override fun getLinkUri(): Uri? = TODO()
        }
        assertFalse(CallbackDispatcher(field, 0).commitContent(ImeContent(refusing), 1, null))
        assertTrue(field.contentUris.isEmpty())
    }

    @Test
    fun viewsMatchListedClassesAndTheirSubclasses() {
        // A view matches when it is an instance of any class in the list.
        val matcher = CallbackDispatcher(arrayOf<Class<*>>(TextView::class.java), 0)
        assertTrue(matcher.matches(TextView(context)))
        // EditText extends TextView, so it matches, while a plain View doesn't.
        assertTrue(matcher.matches(EditText(context)))
        assertFalse(matcher.matches(View(context)))
        // An empty class list matches no view.
        assertFalse(CallbackDispatcher(arrayOf<Class<*>>(), 0).matches(field))
    }
}
