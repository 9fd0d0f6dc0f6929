/*
 * Maps identifiers to instances, and each identifier can be added only once.
 */
package instances

class InstanceManager {
    @JvmField val instances = HashMap<Long, Any>()

    fun addInstance(identifier: Long, instance: Any) {
        // A repeated identifier throws IllegalArgumentException and keeps the first instance.
        require(!instances.containsKey(identifier)) { "Identifier has already been added: " + identifier }
        instances[identifier] = instance
    }
}
