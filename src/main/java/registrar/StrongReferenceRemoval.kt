/*
 * Names the identifier whose strong reference is to be removed.
 */
package registrar

class StrongReferenceRemoval(@JvmField val identifier: Long)
