/*
 * Runs the main screen: a bottom navigation bar wired to a navigation controller with four
 * top-level destinations, plus two popup windows that drop down under header views. The history
 * popup is built once in onCreate and refilled on each open by a background GET request; the reply
 * is parsed on the UI thread and shown as at most five rows. The user popup shows its login row
 * only when no token is stored, and it opens the setting, login or VIP screens. Both popups dim
 * the window when shown, and their dismiss listeners restore it. Back must be pressed twice within
 * two seconds to exit.
 */
package com.belnofen.ai

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.belnofen.ai.activity.LoginActivity
import com.belnofen.ai.activity.SettingActivity
import com.belnofen.ai.activity.VipActivity
import com.belnofen.ai.utils.DataEntity
import com.belnofen.ai.utils.DataUtils
import com.belnofen.ai.utils.JsonUtils
import com.belnofen.ai.utils.LoginCheckUtils
import com.belnofen.ai.utils.NetworkUtil
import com.belnofen.ai.utils.Utils
import com.zx.ai.document.app.R

class MainActivity : AppCompatActivity() {

    /**
     * History popup, built by initHistoryDialog; mHistoryView holds one row per entry, and
     * mHistoryNoData is shown instead when there is nothing to list.
     */
    private var mHistoryDialog: PopupWindow? = null
    internal var mHistoryView: LinearLayout? = null
    internal var mHistoryNoData: ImageView? = null

    /**
     * User popup and the three login-row views that showUserDialog hides or shows as a group.
     */
    private var mUserDialog: PopupWindow? = null
    private var mUserDialogLoginRight: ImageView? = null
    private var mUserDialogLogin: TextView? = null
    private var mUserDialogLoginLine: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        supportActionBar?.hide();
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        //侧边栏聊天记录界面
        val mHistoryBtn: TextView = findViewById<TextView>(R.id.chat_history_btn)

        val mHomeLogo: ImageView = findViewById(R.id.home_logo)

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val navController = findNavController(R.id.nav_host_fragment)
        // Listing these four IDs makes each a top-level destination, so none shows an up arrow.
        val appBarConfiguration = AppBarConfiguration.Builder(
            R.id.navigation_chat, R.id.navigation_writing,
            R.id.navigation_translate, R.id.navigation_script
        )
            .setDrawerLayout(null)
            .setFallbackOnNavigateUpListener{
                // Returning false reports that an up action with no back stack was not handled.
                false
            }
            .build()

        setupActionBarWithNavController(navController, appBarConfiguration)
        // A null tint list keeps the menu icons in their own drawable colors.
        navView.itemIconTintList = null
        navView.setupWithNavController(navController)
        // For a logged-in user getHistory returns at once, so the popup can open with the previous
        // rows until the reply replaces them.
        mHistoryBtn.setOnClickListener {
            backgroundAlpha(0.5f)
            getHistory()
            mHistoryDialog?.showAsDropDown(mHistoryBtn)
        }
        // The logo is chosen once, at creation, from the login state.
        if (LoginCheckUtils.isLogin()) {
            mHomeLogo.setImageResource(R.drawable.logoed_icon)
        } else {
            mHomeLogo.setImageResource(R.drawable.translate_icon)
        }
        mHomeLogo.setOnClickListener {
           showUserDialog(mHomeLogo)
        }

        initHistoryDialog()
        initUserDialog()



    }

    private fun initHistoryDialog() {
        val childView = LayoutInflater.from(this).inflate(R.layout.dialog_chat_history, null, false)
        mHistoryDialog = PopupWindow(this)
        mHistoryDialog?.contentView = childView
        mHistoryDialog?.setBackgroundDrawable(null)
        mHistoryDialog?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mHistoryDialog?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mHistoryView = childView.findViewById<LinearLayout>(R.id.chat_history_layout)
        mHistoryNoData = childView.findViewById<ImageView>(R.id.chat_history_no_data)
        // Focusable plus outside-touchable lets a touch outside or Back dismiss the popup, which
        // runs the listener that restores the alpha.
        mHistoryDialog?.setFocusable(true)
        mHistoryDialog?.setOutsideTouchable(true)
        mHistoryDialog?.update()
        // 设置背景框颜色为透明
        mHistoryDialog?.setBackgroundDrawable(BitmapDrawable())
        // This listener is the only place the window alpha goes back to 1 after the dim on open.
        mHistoryDialog?.setOnDismissListener(PopupWindow.OnDismissListener {
            backgroundAlpha(1f) //弹窗消失时恢复透明度

        })
    }

    private fun initUserDialog() {
        val childView = LayoutInflater.from(this).inflate(R.layout.dialog_user, null, false)
        mUserDialog = PopupWindow(this)
        mUserDialog?.contentView = childView
        mUserDialog?.setBackgroundDrawable(null)
        mUserDialogLogin = childView.findViewById<TextView>(R.id.dialog_user_loginbtn)
        mUserDialogLoginRight = childView.findViewById<ImageView>(R.id.dialog_user_loginbtn_right)
        mUserDialogLoginLine = childView.findViewById<View>(R.id.dialog_user_loginbtn_line)
        mUserDialog?.setFocusable(true)
        mUserDialog?.setOutsideTouchable(true)
        mUserDialog?.update()
        // 设置背景框颜色为透明
        mUserDialog?.setBackgroundDrawable(BitmapDrawable())


        // Each action dismisses the popup first so the dimmed window is restored before the next
        // screen starts.
        childView.findViewById<TextView>(R.id.dialog_user_setting).setOnClickListener {
            mUserDialog?.dismiss()
            startActivity(Intent(this,SettingActivity::class.java))
        }
        mUserDialogLogin?.setOnClickListener {
            mUserDialog?.dismiss()
            startActivity(Intent(this,LoginActivity::class.java))
        }
        childView.findViewById<TextView>(R.id.dialog_user_vip).setOnClickListener {
            mUserDialog?.dismiss()
            startActivity(Intent(this,VipActivity::class.java))
        }

        mUserDialog?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mUserDialog?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mUserDialog?.setOnDismissListener(PopupWindow.OnDismissListener {
            backgroundAlpha(1f) //弹窗消失时恢复透明度
        })
    }

    private fun showUserDialog(view: View) {
        // TextUtils.isEmpty is true for a null or zero-length token, so the login row shows in
        // both cases.
        if (TextUtils.isEmpty(DataUtils.token)) {
            mUserDialogLogin?.visibility = View.VISIBLE
            mUserDialogLoginRight?.visibility = View.VISIBLE
            mUserDialogLoginLine?.visibility = View.VISIBLE
        } else {
            mUserDialogLogin?.visibility = View.GONE
            mUserDialogLoginRight?.visibility = View.GONE
            mUserDialogLoginLine?.visibility = View.GONE
        }
        backgroundAlpha(0.5f)
        mUserDialog?.showAsDropDown(view)
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; 58dp at density 2.75 gives
     * 159.5 + 0.5 = 160px.
     */
    private fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Time of the last Back press that showed the hint; starting at 0 makes the first press always
     * show it.
     */
    private var firstTime = 0L

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // A press 1500 ms after the hint exits; a press 2500 ms after shows the hint again
                // and resets the timer.
                if (System.currentTimeMillis() - firstTime > 2000) {
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show()
                    firstTime = System.currentTimeMillis()
                } else {

                    finish()
                    // After finish, System.exit ends the whole process rather than just this
                    // activity.
                    System.exit(0)
                }
                // Returning true consumes Back, so the default handling does not also close the
                // activity on the first press.
                return true
            }
            else -> {
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * 点击弹窗设置背景框变暗
     */
    fun backgroundAlpha(bgAlpha: Float) {
        // The alpha applies to this activity's whole window; FLAG_DIM_BEHIND is added on every
        // call, including the restore to 1f, and only the alpha changes back.
        val lp = getWindow().getAttributes()
        lp.alpha = bgAlpha //设置透明度
        getWindow().setAttributes(lp)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun getHistory() {
        if (LoginCheckUtils.isLogin()) {
            // The request runs on a worker thread because Android forbids network calls on the
            // main thread; view changes go through runOnUiThread.
            Thread {
                val response = NetworkUtil.doGet(
                    "https://feed.example/openai/v1/getHistoryList" +
                            "?uid=" + DataUtils.uid
                )
                runOnUiThread {
                    // Parsing happens inside the UI block because JsonUtils is given the activity
                    // as a context.
                    val jsonListData: List<DataEntity>? =
                        JsonUtils.jsonListData(this@MainActivity, response)
                    // A null or empty list clears the rows and shows the placeholder.
                    if (jsonListData != null && jsonListData.isNotEmpty()) {
                        // With more than five entries only the last five are shown; eight entries
                        // give indices 3 to 7.
                        if (jsonListData.size <= 5) {
                            updateHistory(jsonListData)
                        } else {
                            updateHistory(jsonListData.takeLast(5))
                        }
                    } else {
                        mHistoryView?.removeAllViews()
                        mHistoryNoData?.setVisibility(View.VISIBLE)
                    }
                }
                // This log runs on the worker thread and may print before or after the UI block.
                Log.d("glc", response)
            }.start()
        } else {
            // Logged-out users get the placeholder without any request.
            mHistoryView?.removeAllViews()
            mHistoryNoData?.setVisibility(View.VISIBLE)
        }


    }

    /**
     * Clears the container, then inflates one question row per entry, puts its question text in
     * the row's first child and makes a tap open the chat page for that entry.
     */
    internal fun updateHistory(result: List<DataEntity>) {
        mHistoryNoData?.setVisibility(View.GONE)
        val childCount: Int = mHistoryView?.childCount?:0
        val size: Int = result.size
        mHistoryView?.removeAllViews()
        if (childCount > size) {
            mHistoryView?.removeAllViews()
        }
        for (index in 0 until size) {
            var questionView: RelativeLayout?
            if (index < (mHistoryView?.childCount ?:0)) {
                questionView = mHistoryView?.getChildAt(index) as RelativeLayout
            } else {
                questionView = LayoutInflater.from(this).inflate(
                    R.layout.question,
                    mHistoryView,
                    false
                ) as RelativeLayout
                // Each new row gets a fixed height of 58dp, converted to pixels by dip2px.
                questionView.getLayoutParams().height = dip2px(this, 58f)
                mHistoryView?.addView(questionView)
            }

            // The question row layout must have a TextView as child 0 and a third child at index
            // 2.
            val question: TextView =
                questionView.getChildAt(0) as TextView
            question.text = result[index].question
            if (index == result.size - 1) {
                // Only the final row hides child 2; with five entries that is the row at index 4.
                questionView.getChildAt(2).setVisibility(View.GONE)
            }
            // Each row's listener captures its own entry, result[index].
            questionView.setOnClickListener { Utils.jumpChatPage(result[index]) }
        }
    }
}
