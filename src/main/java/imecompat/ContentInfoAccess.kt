/*
 * Gives callers one view of keyboard-committed content that doesn't depend on the platform class.
 */
package imecompat

import android.content.ClipDescription
import android.net.Uri

interface ContentInfoAccess {
    fun requestPermission()

    // The platform object, a Parcelable.
    fun getContentInfo(): Any

    fun getDescription(): ClipDescription

    fun getContentUri(): Uri

    fun getLinkUri(): Uri?
}
