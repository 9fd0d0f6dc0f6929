/*
 * Builds received content the same way on every API level.
 */
package contentcompat

import android.net.Uri
import android.os.Bundle

interface ContentBuilder {
    fun setLinkUri(linkUri: Uri?)

    fun setExtras(extras: Bundle?)

    fun build(): Any
}
