package imecompat

import android.view.inputmethod.InputContentInfo

// API 25 and later: the keyboard hands in an InputContentInfo.
class InputContentInfoAccess(private val info: InputContentInfo) : ContentInfoAccess {
    /**
     * Asks for read access to contentUri before the content is read.
     */
    override fun requestPermission() = info.requestPermission()

    override fun getContentInfo(): Any = info

    override fun getDescription() = info.description

    override fun getContentUri() = info.contentUri

    override fun getLinkUri() = info.linkUri
}
