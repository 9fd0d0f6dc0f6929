/*
 * An EditText that takes content of its MIME types and records each clip item's URI in
 * contentUris. Keyboard commits go through a wrapped input connection to a dispatcher.
 * Platform-delivered content arrives in onReceiveContent and is checked by receive.
 */
package widgets

import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.widget.EditText
import app.webview.CallbackDispatcher
import ime.ImeContent
import imecompat.InputContentInfoAccess

// An EditText that takes keyboard content of the given MIME types and keeps the URIs it took.
class ContentEditText(context: Context, @JvmField val mimeTypes: Array<String>) : EditText(context) {
    @JvmField val contentUris = ArrayList<Uri>()

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // A null base connection is passed on, and in that case no MIME types are advertised.
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        // Tells the keyboard which content types it may commit.
        outAttrs.contentMimeTypes = mimeTypes
        val dispatcher = CallbackDispatcher(this, 0)
        // The wrapper isn't mutable, so its target can't be replaced later.
        return object : InputConnectionWrapper(connection, false) {
            override fun commitContent(info: InputContentInfo, flags: Int, opts: Bundle?): Boolean =
                dispatcher.commitContent(ImeContent(InputContentInfoAccess(info)), flags, opts)
        }
    }

    /**
     * Content the field takes is consumed whole, returning null. Anything else goes to the default
     * handling.
     */
    override fun onReceiveContent(payload: ContentInfo): ContentInfo? =
        if (receive(payload.clip)) null else super.onReceiveContent(payload)

    // Keeps the clip's URIs when the field takes its type.
    fun receive(clip: ClipData): Boolean {
        if (mimeTypes.none { clip.description.hasMimeType(it) }) {
            return false
        }
        for (i in 0 until clip.itemCount) {
            // Every item's URI is kept, in clip order.
            contentUris.add(clip.getItemAt(i).uri)
        }
        return true
    }
}
