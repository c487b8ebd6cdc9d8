/*
 * Holds one list item from a server reply, with every field a string that defaults to empty.
 */
package com.belnofen.ai.utils

class DataEntity {
    var createdAt: String =""
    var img: String =""
    var description: String =""
    var id: String =""
    var title: String =""
    var type : String =""
    var status : String =""
    var updatedAt : String =""
    var question : String =""
    var content : String =""
    var chat_id : String =""
    var prefix : String =""

    constructor()

    /**
     * JsonUtils.jsonListData fills this from each array entry, passing the chat_id key as chatId.
     * The constructor leaves createdAt, type, status and updatedAt empty.
     */
    constructor(
        img: String,
        description: String,
        id: String,
        title: String,
        question : String,
        content : String,
        chatId : String,
        prefix : String
    ) {
        this.img = img
        this.description = description
        this.id = id
        this.title = title
        this.question = question
        this.content = content
        this.chat_id = chatId
        this.prefix = prefix
    }
}
