/*
 * Holds the used and free counts from the free-count reply as strings.
 */
package com.belnofen.ai.utils

class UserFree {
    var usenum: String = ""
    var freenum: String = ""
}
