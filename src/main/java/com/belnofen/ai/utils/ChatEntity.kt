/*
 * Holds one chat message's text, type and time; the three-argument constructor leaves status at 0.
 */
package com.belnofen.ai.utils

class ChatEntity {
    var text: String =""
    var type: String =""
    var time: Long =0
    var status: Int = 0

    constructor(text: String, type: String, time: Long) {
        this.text = text
        this.type = type
        this.time = time
    }

    constructor(text: String, type: String, time: Long, status: Int) {
        this.text = text
        this.type = type
        this.time = time
        this.status = status
    }
}
