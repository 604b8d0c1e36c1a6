/*
 * Node and app records. The var fields change on the same instance, and data-class equality covers
 * every field, so a node whose delay changes no longer equals a copy made before.
 */
package com.bravilin.shadowsocksr.newapp.data

/** A server the tunnel can run through, with its latest ping. */
data class AppNode(val name: String, var server: String, val port: Int, var mm: String = "", var delay: Int = 0)

data class AppNodeList(val nodes: ArrayList<AppNode>)

data class NodeDelay(var mm: String, var delay: Int)

/** An app the server can speed up; packageName is that of the matching installed app. */
data class AppEntity(val title: String, var packageName: String = "")

data class AppPackageEntity(val packageName: String, val appName: String)
