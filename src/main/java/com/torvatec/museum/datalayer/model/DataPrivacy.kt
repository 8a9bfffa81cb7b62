/*
 * Holds a data-privacy text together with an associated link string.
 */
package com.torvatec.museum.datalayer.model

data class DataPrivacy(val text: String, val link: String)
