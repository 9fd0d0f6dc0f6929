/*
 * The base API, which reaches the instance manager through its registrar.
 */
package webviewflutter

open class ProxyApi(@JvmField val registrar: ProxyApiRegistrar)
