package webviewflutter

class ProxyApiRegistrar(@JvmField val instanceManager: Any)
