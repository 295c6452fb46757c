/*
 * Declares a single callback that implementers run for an action.
 */
package com.lorvirio.lorvirio.ui

interface ActivityBListener {
    fun onActionFromB()
}
