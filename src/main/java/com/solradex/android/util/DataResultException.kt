/*
 * Runtime exception whose message joins an API ret code and message.
 */
package com.solradex.android.util

class DataResultException(ret: Int, msg: String)
    : RuntimeException("Api ret=${ret} msg=${msg}")
