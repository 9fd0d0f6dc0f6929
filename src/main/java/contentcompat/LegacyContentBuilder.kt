package contentcompat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle

// Before API 31 the builder is itself the content that it builds.
class LegacyContentBuilder : ContentBuilder {
    /**
     * Must be set before the content is received, since ContentReceivers asserts it non-null.
     */
    @JvmField var clip: ClipData? = null
    @JvmField var source = 0
    @JvmField var linkUri: Uri? = null
    @JvmField var extras: Bundle? = null

    override fun setLinkUri(linkUri: Uri?) {
        this.linkUri = linkUri
    }

    override fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    override fun build(): Any = this
}
