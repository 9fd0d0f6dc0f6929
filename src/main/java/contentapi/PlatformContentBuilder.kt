/*
 * Implements the content builder with the platform's ContentInfo.Builder. Setters pass straight
 * through, and build returns a real ContentInfo.
 */
package contentapi

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import contentcompat.ContentBuilder

// API 31 and later: builds Android's ContentInfo.
class PlatformContentBuilder(clip: ClipData, source: Int) : ContentBuilder {
    /**
     * The platform builder requires the clip and the source up front, while the link URI and the
     * extras stay optional.
     */
    private val builder = ContentInfo.Builder(clip, source)

    override fun setLinkUri(linkUri: Uri?) {
        builder.setLinkUri(linkUri)
    }

    override fun setExtras(extras: Bundle?) {
        builder.setExtras(extras)
    }

    override fun build(): Any = builder.build()
}
