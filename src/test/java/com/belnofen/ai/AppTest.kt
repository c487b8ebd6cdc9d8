package com.belnofen.ai

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnofen.ai.activity.LoginActivity
import com.belnofen.ai.utils.AppliContext
import com.belnofen.ai.utils.DataUtils
import com.belnofen.ai.utils.JsonUtils
import com.belnofen.ai.utils.NetworkUtil
import com.zx.ai.document.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.Socket
import kotlin.random.Random

/**
 * Runs the app as Android would: Appli first (Robolectric creates it from the manifest), then the
 * manifest's MAIN/LAUNCHER activity, against the backend stand-in in stubs/, which is started here
 * when it is not running.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startBackend() = Backend.ensureRunning()

    // Robolectric makes a new Appli for every test in one JVM; AppliContext.init takes one call.
    @After
    fun resetAppliContext() {
        AppliContext.mAppContext = null
    }

    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        return start(intent.setClassName(info.packageName, info.name))
    }

    /** The controllers of the activities started here, to move them through their lifecycle. */
    val controllers = HashMap<Activity, ActivityController<out Activity>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T {
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent)
        return controller.setup().get().also { controllers[it] = controller }
    }

    /** Starts the activity that the app asked for last, as Android would. */
    fun <T : Activity> next(): T = start(nextIntent())

    fun nextIntent(): Intent =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: error("no activity was started")

    /** Lets the app's network threads finish, running what they post to the main looper. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** MainActivity without a login: the guide skipped, then back out of LoginActivity. */
    fun mainLoggedOut(): MainActivity {
        launch().findViewById<View>(R.id.guide_skip).performClick()
        next<LoginActivity>().findViewById<View>(R.id.login_back).performClick()
        return next()
    }

    /** Without a login, the tap opens LoginActivity and asks the user to log in first. */
    fun assertAsksToLogIn(tap: View) {
        tap.performClick()
        assertEquals(LoginActivity::class.java.name, nextIntent().component?.className)
        assertEquals("请先进行登录", ShadowToast.getTextOfLatestToast())
    }

    /** A phone number that the backend has not seen (Robolectric's clock restarts with each test). */
    fun newPhone() = "1" + Random.nextLong(10_000_000_000).toString().padStart(10, '0')

    /** Logs in through LoginActivity from the app's first start, as a user would; gives MainActivity. */
    fun login(phone: String = newPhone()): MainActivity {
        launch().findViewById<View>(R.id.guide_skip).performClick()
        val login = next<LoginActivity>()
        login.findViewById<EditText>(R.id.login_phone).setText(phone)
        login.findViewById<View>(R.id.login_send_sms_btn).performClick()
        var code: String? = null
        waitFor("the code for $phone") { Backend.code(phone).also { code = it } != null }
        login.findViewById<EditText>(R.id.login_code_ed).setText(code)
        login.findViewById<View>(R.id.login_btn).performClick()
        waitFor("login") { login.isFinishing }
        return next()
    }

    /** Row [position] of a list, laid out now, without running what the main looper holds. */
    fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        with(rootView) {
            measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            layout(left, top, right, bottom)
        }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The popup that the app showed last. */
    fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /** One list of the backend's catalogue, read as the app reads it. */
    fun catalogue(type: String) = JsonUtils.jsonListData(RuntimeEnvironment.getApplication(),
        NetworkUtil.doGet(NetworkUtil.URL_TRANSLATE_LIST + "?type=" + type))!!

    /** Asks the backend directly, as the chat screen does, so that the user has chats. */
    fun ask(question: String, chatId: String) = NetworkUtil.doPost(NetworkUtil.URL_SEND_MSG, HashMap(),
        JSONObject().put("question", question).put("style", "").put("chatId", chatId).put("uid", DataUtils.uid).toString())

    companion object {
        /** The texts a person sees on the screen, in layout order. */
        fun shownTexts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}

/** The backend stand-in (stubs/backend), started in its own JVM when nothing listens on 443. */
object Backend {
    private val log = File("target/backend-stub.log")

    fun ensureRunning() {
        if (listening()) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        val stub = ProcessBuilder(java, "stubs/backend/BackendStub.java").redirectErrorStream(true)
            .redirectOutput(log).start()
        Runtime.getRuntime().addShutdownHook(Thread { stub.destroy() })
        val end = System.currentTimeMillis() + 60000
        while (!listening()) {
            check(stub.isAlive && System.currentTimeMillis() < end) { "backend stub did not start: " + log.readText() }
            Thread.sleep(100)
        }
    }

    private fun listening() = try {
        Socket("127.0.0.1", 443).close(); true
    } catch (e: java.io.IOException) {
        false
    }

    /** The last code the stand-in "texted" to this phone (it prints them). */
    fun code(phone: String): String? =
        Regex("SMS to ${Regex.escape(phone)}: code (\\d+)").findAll(log.readText()).lastOrNull()?.groupValues?.get(1)
}
