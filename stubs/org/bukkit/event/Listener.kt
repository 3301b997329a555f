// Stand-in for Paper's Listener and EventHandler.
package org.bukkit.event

interface Listener

/**
 * No priority or ignoreCancelled, unlike Bukkit's.
 */
annotation class EventHandler
