/*
 * Gives the APIs access to the shared instance manager.
 */
package webviewflutter

import instances.InstanceManager

class ProxyApiRegistrar(@JvmField val instanceManager: InstanceManager)
