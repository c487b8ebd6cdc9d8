/*
 * Checks the chat tab of MainActivity. Row 1 of chat_content holds the robot button, row 2 lists
 * the catalogue questions and row 3 shows the usage counts. Logged in, tapping a question opens
 * ChatActivity with that question asked, and the counts refresh when MainActivity resumes. The
 * robot button opens ChatActivity with no question. Logged out, both taps ask the user to log in.
 */
package com.belnofen.ai

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnofen.ai.activity.ChatActivity
import com.zx.ai.document.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatTabTest : AppTest() {

    private fun MainActivity.row(position: Int) = findViewById<RecyclerView>(R.id.chat_content).row(position)

    private fun MainActivity.questions() = row(2).findViewById<LinearLayout>(R.id.chat_question_list)

    private fun MainActivity.usage() = listOf(R.id.chat_data_count, R.id.chat_data_num).map {
        row(3).findViewById<TextView>(it).text.toString()
    }

    @Test
    fun questionsAndRobotOpenTheChatAndUsageRefreshesOnReturn() {
        val main = login()
        val titles = catalogue("Homepage").map { it.title }
        waitFor("the questions and usage") {
            // A new phone starts with no chats and ten trial uses.
            main.questions().childCount == titles.size && main.usage() == listOf("你共计对话0次", "剩余试用10次")
        }
        val rows = main.questions()
        assertEquals(titles, (0 until rows.childCount).map { ((rows.getChildAt(it) as RelativeLayout).getChildAt(0) as TextView).text })

        rows.getChildAt(1).performClick()
        val chat = next<ChatActivity>()
        waitFor("the answer") { chat.mChatListAdapter!!.getList().none { it.status == 1 } }
        assertEquals(titles[1], chat.mChatListAdapter!!.getList()[0].text)
        assertTrue(chat.mChatListAdapter!!.getList()[1].text.contains(titles[1]))

        // getUserFree ignores a call within 1000 ms of the last one by the wall clock, which idleFor does not move.
        Thread.sleep(1100)
        // Pausing and resuming MainActivity is what makes it fetch the usage again.
        controllers[main]!!.pause().resume()
        // After one chat, the counts read one chat and nine uses left.
        waitFor("the new usage") { main.usage() == listOf("你共计对话1次", "剩余试用9次") }

        main.row(1).findViewById<View>(R.id.chat_robot_btn).performClick()
        val robot = nextIntent()
        assertEquals(ChatActivity::class.java.name, robot.component?.className)
        assertEquals(null, robot.getStringExtra("question"))
    }

    @Test
    fun loggedOutTheyAskToLogInFirst() {
        val main = mainLoggedOut()
        waitFor("the questions") { main.questions().childCount > 0 }
        assertAsksToLogIn(main.questions().getChildAt(0))
        assertAsksToLogIn(main.row(1).findViewById(R.id.chat_robot_btn))
    }
}
