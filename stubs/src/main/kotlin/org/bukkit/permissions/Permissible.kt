// Stand-in for Paper's org.bukkit.permissions API.
package org.bukkit.permissions

interface Permissible {
    val isOp: Boolean
    fun hasPermission(name: String): Boolean
}
