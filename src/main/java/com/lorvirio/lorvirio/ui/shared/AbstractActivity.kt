/*
 * An empty AppCompatActivity base that adds nothing of its own.
 */
package com.lorvirio.lorvirio.ui.shared

import androidx.appcompat.app.AppCompatActivity

abstract class AbstractActivity : AppCompatActivity()
