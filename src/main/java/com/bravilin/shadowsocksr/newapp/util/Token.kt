/*
 * Holds the AES key for AESUtils; the compiler inlines this const wherever it is read.
 */
package com.bravilin.shadowsocksr.newapp.util

object Token {
    /** The AES key shared with the server. */
    const val Token = "bravilin-ssr-key"
}
