/*
 * Ties a registered callback instance to its API.
 */
package webviewflutter

class CallbackInstance(@JvmField val api: ProxyApi)
