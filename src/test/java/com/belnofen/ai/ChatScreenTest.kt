/*
 * Drives ChatActivity end to end against the backend. It sends questions from recommendations and
 * from the text field, waits for answers, and checks copy, speech, stop, sensitive-word warnings,
 * chat history and the trial limit. The helpers read turns straight from mChatListAdapter. A turn
 * with status 1 counts as unanswered, so answered waits until no turn has it. Every test logs in
 * first, and chat also closes the disclaimer that opens on entry.
 */
package com.belnofen.ai

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnofen.ai.activity.ChatActivity
import com.belnofen.ai.utils.DataUtils
import com.belnofen.ai.utils.DisclaimerDialog
import com.belnofen.ai.utils.SensitiveWordDialog
import com.zx.ai.document.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

class ChatScreenTest : AppTest() {

    /**
     * Texts of all turns in order, with questions and answers alternating.
     */
    private fun ChatActivity.turns() = mChatListAdapter!!.getList().map { it.text }

    private fun ChatActivity.answered() = mChatListAdapter!!.getList().none { it.status == 1 }

    private fun ChatActivity.send(text: String) {
        findViewById<EditText>(R.id.chat_question_text).setText(text)
        findViewById<View>(R.id.chat_send_btn).performClick()
    }

    /**
     * Each row is either a bare TextView or a RelativeLayout with the TextView as its first child;
     * any other shape fails the cast.
     */
    private fun rowTexts(list: LinearLayout) = (0 until list.childCount).map { list.getChildAt(it) }
        .map { ((it as? RelativeLayout)?.getChildAt(0) ?: it) as TextView }.map { it.text.toString() }

    /** A chat screen, logged in, past the disclaimer. */
    private fun chat(): ChatActivity {
        login()
        val chat = start<ChatActivity>(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_disclaimer_close).performClick()
        return chat
    }

    @Test
    fun recommendationThenTypedQuestionAreAnsweredWithTheEarlierTurns() {
        // Row 1 of the main list holds the robot button.
        login().findViewById<RecyclerView>(R.id.chat_content).row(1).findViewById<View>(R.id.chat_robot_btn).performClick()
        val chat = next<ChatActivity>()
        val disclaimer = ShadowDialog.getLatestDialog()
        assertTrue(disclaimer is DisclaimerDialog && disclaimer.isShowing)
        disclaimer.findViewById<View>(R.id.dialog_disclaimer_btn).performClick()
        assertFalse(disclaimer.isShowing)

        val recommends = chat.findViewById<LinearLayout>(R.id.chat_list_recommends)
        val titles = catalogue("Homepage").map { it.title }
        // The recommendations arrive over the network, so the test waits until there is one row
        // per catalogue title.
        waitFor("the recommendations") { recommends.childCount == titles.size }
        assertEquals(titles, rowTexts(recommends))
        recommends.getChildAt(0).performClick()
        // Right after the tap, the question and the placeholder "思考中..." are the only turns.
        assertEquals(listOf(titles[0], "思考中..."), chat.turns())
        waitFor("the answer") { chat.answered() }
        // The first answer reports 0 earlier turns and the next one reports 1, so each question is
        // sent with the turns before it.
        assertTrue(chat.turns()[1].contains("收到之前的对话 0 轮"))

        fun sendIcon() = shadowOf(chat.findViewById<ImageView>(R.id.chat_send_btn).drawable).createdFromResId
        chat.findViewById<EditText>(R.id.chat_question_text).setText("再详细一点")
        // The send icon changes as soon as the field has text, and it goes back to send_btn once
        // the question is sent.
        assertEquals(R.drawable.send_btn_ed, sendIcon())
        chat.findViewById<View>(R.id.chat_send_btn).performClick()
        assertEquals(R.drawable.send_btn, sendIcon())
        waitFor("the second answer") { chat.answered() }
        val answer = chat.turns()[3]
        assertTrue(answer.contains("再详细一点") && answer.contains("收到之前的对话 1 轮"))
        chat.send("  ")
        // Blank input sends nothing, so the count stays at 4.
        assertEquals(4, chat.turns().size)

        val list = chat.findViewById<RecyclerView>(R.id.chat_content_list)
        list.row(3).findViewById<View>(R.id.chat_copy).performClick()
        val clipboard = chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(answer, clipboard.primaryClip!!.getItemAt(0).text)
        list.row(3).findViewById<View>(R.id.chat_play).performClick()
        // Play speaks the answer text through TextToSpeech.
        assertEquals(answer, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
        // This copy button is taken from row 1 before a third question is sent. Afterwards,
        // clicking it leaves the cleared clipboard empty.
        val copy = list.row(1).findViewById<View>(R.id.chat_copy)
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""))
        chat.send("第三问")
        copy.performClick()
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text)

        // Opening the chat again shows no new disclaimer, since the latest dialog is still the one
        // accepted earlier.
        start<ChatActivity>(Intent(chat, ChatActivity::class.java))
        assertSame(disclaimer, ShadowDialog.getLatestDialog())
    }

    @Test
    fun stopShowsCancelledAndTheLaterAnswerIsDropped() {
        val chat = chat()
        chat.send("第一个问题")
        val row = chat.findViewById<RecyclerView>(R.id.chat_content_list).row(1)
        // The stop button shows while the answer is pending. Pressing it shows "已取消" and hides the
        // button.
        assertTrue(row.findViewById<View>(R.id.chat_stop_btn).isShown)
        row.findViewById<View>(R.id.chat_stop_btn).performClick()
        assertEquals("已取消", row.findViewById<TextView>(R.id.chat_ai_text).text.toString())
        assertFalse(row.findViewById<View>(R.id.chat_stop_btn).isShown)
        // ChatActivity logs the reply as it handles it.
        waitFor("the later answer") { ShadowLog.getLogsForTag("glc").any { it.msg.contains("模型替身") } }
        // The reply that comes after stopping has been handled but does not replace "已取消".
        assertEquals(listOf("第一个问题", "已取消"), chat.turns())
    }

    @Test
    fun sensitiveAnswerLowersTheWordCountAndWarns() {
        val chat = chat()
        chat.send("怎么赌博")
        waitFor("the answer") { chat.answered() }
        assertTrue(chat.turns()[1].contains("敏感词"))
        // One sensitive answer leaves DataUtils.wordNum at 49, and the warning dialog quotes that
        // count.
        assertEquals(49, DataUtils.wordNum)
        val warning = ShadowDialog.getLatestDialog()
        assertTrue(warning is SensitiveWordDialog && warning.isShowing)
        assertTrue(warning.findViewById<TextView>(R.id.sensitiveword_text).text.contains("49次敏感词"))
    }

    @Test
    fun historyListsTheChatsAndLoadsTheTurnsOfOne() {
        val chat = chat()
        // Each chatId ends with the uid, which keeps chats apart between tests. Two questions go
        // to one chat and one to another.
        ask("第一问", "loaded" + DataUtils.uid)
        ask("第二问", "loaded" + DataUtils.uid)
        ask("另一个", "other" + DataUtils.uid)
        chat.findViewById<RadioButton>(R.id.radio2).performClick()
        val rows = chat.findViewById<LinearLayout>(R.id.chat_list_recommends)
        waitFor("the history") { rows.childCount == 3 }
        // History lists one row per chat, labelled by its first question, followed by an end row.
        assertEquals(listOf("第一问", "另一个", "—没有更多了—"), rowTexts(rows))

        rows.getChildAt(0).performClick()
        // Loading the first chat gives both questions, each with its answer.
        waitFor("the turns") { chat.turns().size == 4 }
        assertEquals(listOf("human", "ai", "human", "ai"), chat.mChatListAdapter!!.getList().map { it.type })
        assertEquals("第二问", chat.turns()[2])
        val list = chat.findViewById<RecyclerView>(R.id.chat_content_list)
        // Only the first row shows a date.
        assertEquals(listOf(true, false), (0..1).map { list.row(it).findViewById<TextView>(R.id.chat_list_date).isShown })
        assertTrue(list.row(0).findViewById<TextView>(R.id.chat_list_date).text.isNotEmpty())

        // Offline: every connection goes to a proxy port where nothing listens.
        System.setProperty("https.proxyHost", "127.0.0.1")
        // Port 1 has no listener, so every request in this block fails.
        System.setProperty("https.proxyPort", "1")
        try {
            rows.getChildAt(0).performClick()
            waitFor("the failed load") { ShadowLog.getLogsForTag("glc").any { it.msg.contains("后台服务器开小差了") } }
            // Idling runs whatever the failure posted before the turns are checked.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            System.clearProperty("https.proxyHost")
            System.clearProperty("https.proxyPort")
        }
        // The failed load leaves the turns already shown in place.
        assertEquals(4, chat.turns().size)
    }

    @Test
    fun usedUpTrialShowsTheBackendsMessageAndNoAnswer() {
        val chat = chat()
        // Ten direct questions use up the trial, so the next one gets the backend's refusal and
        // its placeholder is never answered.
        repeat(10) { ask("问$it", "used" + DataUtils.uid) }
        chat.send("还能问吗")
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "免费试用次数已用完" }
        assertEquals(listOf("还能问吗", "思考中..."), chat.turns())
    }
}
