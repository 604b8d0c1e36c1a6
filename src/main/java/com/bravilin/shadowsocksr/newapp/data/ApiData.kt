/*
 * Response shapes that Gson fills by field name, so each property must keep its JSON key's
 * spelling, e.g. user_notify1; NOTIFY's fields may all be null.
 */
package com.bravilin.shadowsocksr.newapp.data

data class ApiResValue(val code: Int, val message: String, val data: String)

data class NOTIFY(
    val user_notify1: String?,
    val detail_notify1: String?,
    val detail_notify2: String?,
    val poster1: String?,
    val poster2: String?,
    val posterlink1: String?,
    val posterlink2: String?,
)

data class NoteEntity(val content: String)

/** Bytes used and allowed. */
data class Traffic(val used: Long, val total: Long)

data class VersionEntity(val version: String)
