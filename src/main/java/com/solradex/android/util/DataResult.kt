/*
 * Carries either a value or an Exception; Failure, typed Nothing, fits any DataResult.
 */
package com.solradex.android.util

sealed class DataResult<out T> {
    data class Success<out T>(val value: T) : DataResult<T>()
    data class Failure(val throwable: Exception) : DataResult<Nothing>()
}
