/*
 * Decides whether a view, possibly null, matches.
 */
package viewmatch

import android.view.View

fun interface ViewMatcher {
    fun matches(view: View?): Boolean
}
