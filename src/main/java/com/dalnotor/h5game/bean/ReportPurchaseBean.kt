/*
 * Holds a single money amount, as a Float.
 */
package com.dalnotor.h5game.bean

data class ReportPurchaseBean(val money: Float)
