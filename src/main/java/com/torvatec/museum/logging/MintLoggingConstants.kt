/*
 * Fixed labels for logging lifecycle events, back-end changes and null museum objects.
 */
package com.torvatec.museum.logging

object MintLoggingConstants {

    const val LIFE_CYCLE_EVENT = "LifeCycle Event"
    const val BACK_END_DATA_CHANGED = "Back End Data Has Changed"
    const val NULL_MUSEUM_OBJECT = "Museum Object Null"
}
