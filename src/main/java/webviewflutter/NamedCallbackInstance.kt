/*
 * Ties a registered callback instance to its name and API.
 */
package webviewflutter

class NamedCallbackInstance(@JvmField val name: String, @JvmField val api: ProxyApi)
