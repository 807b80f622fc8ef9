/*
 * Describes a root path, a file name and a list of entries.
 */
package app.core

interface PathInfo {
    val rootPath: String
    val fileName: String
    val entries: List<String>
}
