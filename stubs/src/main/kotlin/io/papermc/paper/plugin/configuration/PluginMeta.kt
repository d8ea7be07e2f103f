// Stand-in for Paper's PluginMeta: what plugin.yml says of the plug-in.
package io.papermc.paper.plugin.configuration

class PluginMeta(val name: String, val version: String)
