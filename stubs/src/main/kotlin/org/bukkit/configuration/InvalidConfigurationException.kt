// Stand-in for Paper's org.bukkit.configuration API.
package org.bukkit.configuration

class InvalidConfigurationException(message: String?, cause: Throwable?) : Exception(message, cause)
