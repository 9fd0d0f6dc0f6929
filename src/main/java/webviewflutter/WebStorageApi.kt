/*
 * The API that registers the platform WebStorage.
 */
package webviewflutter

class WebStorageApi(registrar: ProxyApiRegistrar) : ProxyApi(registrar)
