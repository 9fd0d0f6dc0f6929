package contentcompat

import android.os.Build
import android.view.ContentInfo
import widgets.ContentEditText

object ContentReceivers {
    // Returns what the view left unconsumed, or null when it took everything.
    @JvmStatic
    fun performReceive(view: ContentEditText, content: Any): Any? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return view.performReceiveContent(content as ContentInfo)
        }
        // Older releases get the legacy builder; a refused clip comes back unchanged.
        return if (view.receive((content as LegacyContentBuilder).clip!!)) null else content
    }
}
