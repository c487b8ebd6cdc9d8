/*
 * Tests the writing tab and WritingActivity forms. The tab shows hot templates in its header and
 * explore templates as rows below it, both checked against the backend catalogue; tapping either
 * opens a form with the template's fields as extras, or asks a logged-out user to log in. Forms
 * 20, 22, 23, 24 and 25 build a question by putting the entered or picked values into the
 * template's prefix. The question goes to ChatActivity as an extra, and a form with a missing
 * field gives a toast and starts nothing. pick works the popup picker with touch events, and
 * submit reads the question from the next started activity.
 */
package com.belnofen.ai

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnofen.ai.activity.ChatActivity
import com.belnofen.ai.ui.writing.WritingActivity
import com.belnofen.ai.ui.writing.WritingAdapter
import com.belnofen.ai.utils.PickerScrollView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zx.ai.document.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class WritingTest : AppTest() {

    /**
     * Selecting the tab creates its fragment, so the test waits until the list exists.
     */
    private fun MainActivity.writingList(): RecyclerView {
        findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_writing
        waitFor("the writing tab") { findViewById<RecyclerView>(R.id.writing_content) != null }
        return findViewById(R.id.writing_content)
    }

    /** The header's hot templates once both lists are shown; a late list may rebind the header in a new holder. */
    private fun RecyclerView.hotTemplates(): LinearLayout {
        // Looked up again on every poll, because a late list can rebind the header in a new
        // holder.
        fun header() = row(0).findViewById<LinearLayout>(R.id.writing_hot_layout)
        val (hot, explore) = catalogue("Hot") to catalogue("Explore")
        // Done once the adapter holds the header plus every explore entry and the header has one
        // child per hot template.
        waitFor("the templates") { adapter!!.itemCount == explore.size + 1 && header().childCount == hot.size }
        return header()
    }

    /**
     * Searches both catalogue lists by id; first throws if neither holds it.
     */
    private fun template(id: String) = (catalogue("Hot") + catalogue("Explore")).first { it.id == id }

    /** The form of a template, opened as a tap on a hot template opens it. */
    private fun form(id: String): WritingActivity = template(id).let {
        // The same extras a tap gives: content goes in as desc and description as style.
        start(Intent(RuntimeEnvironment.getApplication(), WritingActivity::class.java).putExtra("title", it.title)
            .putExtra("desc", it.content).putExtra("id", it.id).putExtra("style", it.description).putExtra("prefix", it.prefix))
    }

    /** Picks the option [rows] below the one in the middle of the form's popup, then 确定. */
    private fun WritingActivity.pick(field: Int, rows: Int) {
        findViewById<View>(field).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val popup = popup()
        val picker = popup.findViewById<PickerScrollView>(R.id.dialog_character_select)
        // The picker is taken as five rows high, with the middle row at half its height; for a
        // height of 500 and rows of 2, y is 250 plus 200, or 450.
        val y = picker.height / 2f + rows * picker.height / 5f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // A down and an up at the same point make a tap; the one-second idle lets the picker
            // settle before 确定.
            picker.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, picker.width / 2f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        popup.findViewById<View>(R.id.dialog_character_ok).performClick()
    }

    private fun WritingActivity.fill(vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    private fun WritingActivity.submit(): String? {
        findViewById<View>(R.id.translate_text_btn).performClick()
        // nextStartedActivity removes the intent it returns; null means the form started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.getStringExtra("question")
    }

    @Test
    fun tabShowsHotAndExploreTemplatesAndOpensTheirForms() {
        val list = login().writingList()
        val hot = catalogue("Hot")
        val explore = catalogue("Explore")
        val header = list.hotTemplates()
        // Each hot child holds its image at index 0 and its title at index 1.
        assertEquals(hot.map { it.title }, (0 until header.childCount).map { ((header.getChildAt(it) as LinearLayout).getChildAt(1) as TextView).text })
        waitFor("the images") { ((header.getChildAt(0) as LinearLayout).getChildAt(0) as ImageView).drawable != null }

        val first = list.row(1)
        assertEquals(explore[0].title, first.findViewById<TextView>(R.id.writing_content_title).text)
        assertEquals(explore[0].description, first.findViewById<TextView>(R.id.writing_content_desc).text)
        assertTrue(first.findViewById<View>(R.id.writing_content_search).isShown)
        // The last explore row hides its line, while the first row shows it.
        assertEquals(View.GONE, list.row(explore.size).findViewById<View>(R.id.writing_content_line).visibility)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.writing_content_line).visibility)

        header.getChildAt(0).performClick()
        val opened = nextIntent()
        assertEquals(listOf(hot[0].title, hot[0].content, hot[0].id, hot[0].description, hot[0].prefix),
            listOf("title", "desc", "id", "style", "prefix").map { opened.getStringExtra(it) })
        val row = list.row(2)
        (list.adapter as WritingAdapter).addExploreData(explore)
        // A row view taken before addExploreData starts nothing when clicked, while row 2 laid out
        // again afterwards opens explore[1]'s form.
        row.performClick()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        list.row(2).performClick()
        val explored = nextIntent()
        assertEquals(listOf(explore[1].description, explore[1].prefix), listOf("style", "prefix").map { explored.getStringExtra(it) })
    }

    @Test
    fun loggedOutTemplatesAskToLogInFirst() {
        val list = mainLoggedOut().writingList()
        val header = list.hotTemplates()
        assertAsksToLogIn(header.getChildAt(0))
        assertAsksToLogIn(list.row(1))
    }

    @Test
    fun personalityPickedInThePopupIsAskedInTheChat() {
        val list = login().writingList()
        val hot = catalogue("Hot")
        val header = list.hotTemplates()
        // Template 20 is found by id among the hot templates, since its position comes from the
        // catalogue.
        header.getChildAt(hot.indexOfFirst { it.id == "20" }).performClick()
        val form = next<WritingActivity>()
        assertTrue(form.findViewById<View>(R.id.writing_character).isShown)
        // One row below the middle of the personality picker gives ENFJ.
        form.pick(R.id.writing_character, 1)
        assertEquals("ENFJ", form.findViewById<TextView>(R.id.writing_character).text.toString())
        form.findViewById<View>(R.id.translate_text_btn).performClick()
        val chat = next<ChatActivity>()
        val question = template("20").prefix.replace("{}", "ENFJ")
        // The chat first shows a message with status 1; the test waits until none is left, then
        // expects the question first and an answer that contains it second.
        waitFor("the answer") { chat.mChatListAdapter!!.getList().none { it.status == 1 } }
        assertEquals(question, chat.mChatListAdapter!!.getList()[0].text)
        assertTrue(chat.mChatListAdapter!!.getList()[1].text.contains(question))
    }

    @Test
    fun eachFormBuildsItsQuestionFromItsFields() {
        login()
        val travel = form("23")
        travel.fill(R.id.writing_current_location to "北京", R.id.writing_destination to "杭州")
        // Two rows below the middle of the travel picker is the way expected in the question.
        travel.pick(R.id.writing_way, 2)
        travel.findViewById<RadioButton>(R.id.writing_num_two).isChecked = true
        travel.findViewById<RadioButton>(R.id.writing_money_mid).isChecked = true
        // Every placeholder of template 23's prefix is filled from a field, a picked way or a
        // checked radio button.
        assertEquals(template("23").prefix.replace("{from}", "北京").replace("{to}", "杭州").replace("{way}", "高铁")
            .replace("{num}", "2人").replace("{situation}", "舒适型"), travel.submit())

        val festival = form("24")
        festival.fill(R.id.writing_day to "春节", R.id.writing_relation to "妈妈")
        assertEquals(template("24").prefix.replace("{relationship}", "妈妈").replace("{festival}", "春节"), festival.submit())

        val name = form("25")
        name.fill(R.id.writing_date to "2024年1月1日", R.id.writing_first_name to "王")
        name.findViewById<RadioButton>(R.id.writing_sex_female).isChecked = true
        assertEquals(template("25").prefix.replace("{date}", "2024年1月1日").replace("{surname}", "王")
            .replace("{gender}", "女"), name.submit())

        val free = form("22")
        // Form 22 shows a free-text field, whose text replaces the prefix's single placeholder.
        assertTrue(free.findViewById<View>(R.id.writing_context_text).isShown)
        free.fill(R.id.writing_context_text to "咖啡")
        assertEquals(template("22").prefix.replace("{}", "咖啡"), free.submit())
    }

    @Test
    fun fieldsLeftAtTheirPlaceholdersGiveTheirToastsAndSendNothing() {
        login()
        val place = arrayOf(R.id.writing_destination to "杭州", R.id.writing_current_location to "北京")
        // Each case gives a template id, what to fill before submitting and the toast expected;
        // the cases per form follow the order in which its fields are checked, so each case fills
        // every field before the one that is missing.
        val cases = listOf<Triple<String, WritingActivity.() -> Unit, String>>(
            Triple("20", {}, "请选择性格"),
            Triple("23", {}, "请输入当前目的地"),
            Triple("23", { fill(place[0]) }, "请输入当前所在地"),
            Triple("23", { fill(*place) }, "请选择人数"),
            Triple("23", { fill(*place); findViewById<RadioButton>(R.id.writing_num_one).isChecked = true }, "请选择经济情况"),
            Triple("24", {}, "请输入节日名称"),
            Triple("24", { fill(R.id.writing_day to "春节") }, "请输入与对方的关系"),
            Triple("25", {}, "请输入出生年月日"),
            Triple("25", { fill(R.id.writing_date to "2024年1月1日") }, "请输入姓氏"),
            Triple("25", { fill(R.id.writing_date to "2024年1月1日", R.id.writing_first_name to "王") }, "请选择宝宝性别"))
        for ((id, setUp, toast) in cases) {
            // Submit must start no activity, and the latest toast must name the missing field.
            assertNull(form(id).apply(setUp).submit())
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }
}
