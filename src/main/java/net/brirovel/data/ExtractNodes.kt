/*
 * Unwraps the node list from a nodes-list result without any filtering.
 */
package net.brirovel.data

suspend fun extractNodes(result: ApiService.GetNodesListResult) = result.nodes
