/*
 * An open AppCompatActivity subclass with no members of its own.
 */
package com.dalnotor.h5game.ui

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
