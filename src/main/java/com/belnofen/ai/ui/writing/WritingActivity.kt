/*
 * Shows one writing-request form chosen by the "id" intent extra, checks the user's input, fills
 * the "prefix" template with it and passes the result to the chat page. onCreate copies the intent
 * extras into the id, style and prefix fields, reveals the input section that matches id and wires
 * the submit button. The submit handler reads the current view contents afresh on every click.
 * showSelectorPopup opens a bottom picker whose items and target TextView also depend on id, so id
 * is set in onCreate before any picker click can arrive.
 */
package com.belnofen.ai.ui.writing

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.belnofen.ai.utils.CommonPopWindow
import com.belnofen.ai.utils.DataEntity
import com.belnofen.ai.utils.GetConfigReq
import com.belnofen.ai.utils.PickerScrollView
import com.belnofen.ai.utils.Utils
import com.zx.ai.document.app.R

class WritingActivity : AppCompatActivity() {

    /**
     * Picks both the visible input section and the way the question is built; "20", "23", "24" and
     * "25" each have their own branch, and any other value, including the empty default, uses the
     * free-text branch.
     */
    private var id = ""
    /**
     * Passed on unchanged as the entity's description on every successful submit.
     */
    private var style = ""
    /**
     * Question template whose placeholders ("{}", "{from}", "{festival}" and so on) are replaced
     * with user input. Kotlin's String.replace replaces every occurrence, and a placeholder
     * missing from the template is simply left out.
     */
    private var prefix = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_writing)

        supportActionBar?.hide()

        // The back icon closes this screen without sending anything.
        findViewById<ImageView>(R.id.writing_text_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        // A missing extra becomes an empty string here, so the TextViews never receive null.
        findViewById<TextView>(R.id.writing_text_title).text = intent.getStringExtra("title") ?: ""
        findViewById<TextView>(R.id.writing_text_desc).text = intent.getStringExtra("desc") ?: ""

        val writingCharacter = findViewById<TextView>(R.id.writing_character)
        val characterIcon = findViewById<ImageView>(R.id.writing_character_icon)
        val writingTravel = findViewById<LinearLayout>(R.id.writing_travel)

        // Read before the submit and picker listeners can fire, because both of them branch on id.
        id = intent.getStringExtra("id") ?: ""
        style = intent.getStringExtra("style") ?: ""
        prefix = intent.getStringExtra("prefix") ?: ""

        // The character field and the travel-way field share one popup; showSelectorPopup checks
        // id to decide which item list to show and which view gets the choice.
        writingCharacter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSelectorPopup(v)
            }

        })

        findViewById<TextView>(R.id.writing_way).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSelectorPopup(v)
            }

        })

        // Only one section is made visible here, and nothing in this code hides the others. Any id
        // outside the four listed values shows the plain text box.
        if (TextUtils.equals(id, "20")) {
            writingCharacter.visibility = View.VISIBLE
            characterIcon.visibility = View.VISIBLE
        } else if (TextUtils.equals(id, "23")) {
            writingTravel.visibility = View.VISIBLE
        } else if (TextUtils.equals(id, "24")) {
            findViewById<LinearLayout>(R.id.festival_layout).visibility = View.VISIBLE
        } else if (TextUtils.equals(id, "25")) {
            findViewById<LinearLayout>(R.id.writing_name_layout).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.writing_context_text).visibility = View.VISIBLE
        }
        Log.d("glc", "id:$id")

        // Builds a DataEntity from the visible section. Each failed check shows a toast and
        // returns from onClick, so Utils.jumpChatPage runs only after every check in the chosen
        // branch has passed.
        findViewById<TextView>(R.id.translate_text_btn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val dataEntity = DataEntity()
                // Declared without a value; each branch either assigns it once or returns, which
                // satisfies Kotlin's definite-assignment rule.
                val question: String
                if (TextUtils.equals(id, "20")) {
                    // Blocks submit only while the field still shows the exact literal text that
                    // is compared here, for example when no picker choice has yet replaced it.
                    if (TextUtils.equals(writingCharacter.text, "请选择性格")) {
                        Toast.makeText(this@WritingActivity, "请选择性格", Toast.LENGTH_LONG).show()
                        return
                    }
                    // For example, the prefix "Write as {}" with the choice "ENFP" gives "Write as
                    // ENFP".
                    question = prefix.replace("{}", writingCharacter.text.toString())
                    dataEntity.question = question
                } else if (TextUtils.equals(id, "23")) {
                    val writingDestination =
                        findViewById<EditText>(R.id.writing_destination).text.toString()
                    val writingCurrentLocation =
                        findViewById<EditText>(R.id.writing_current_location).text.toString()
                    // Destination is checked before current location, so only the first failing
                    // field's toast appears.
                    if (TextUtils.equals(writingDestination, "请输入当前目的地"
                        )
                    ) {
                        Toast.makeText(this@WritingActivity, "请输入当前目的地", Toast.LENGTH_LONG)
                            .show()
                        return
                    }
                    if (TextUtils.equals(
                            writingCurrentLocation,
                            "请输入当前所在地"
                        )
                    ) {
                        Toast.makeText(this@WritingActivity, "请输入当前所在地", Toast.LENGTH_LONG)
                            .show()
                        return
                    }
                    // The travel mode is used as displayed, whatever text the view currently
                    // holds, because it has no check of its own.
                    val way = findViewById<TextView>(R.id.writing_way).text.toString()
                    val writingNum = findViewById<RadioGroup>(R.id.writing_num)
                    // View.NO_ID is what RadioGroup reports when no button is checked. This check
                    // must come before findViewById(checkedRadioButtonId), since no view has that
                    // id and reading its text would fail.
                    if (writingNum.checkedRadioButtonId == View.NO_ID) {
                        Toast.makeText(this@WritingActivity, "请选择人数", Toast.LENGTH_LONG).show()
                        return
                    }
                    val writingMoney = findViewById<RadioGroup>(R.id.writing_money)
                    if (writingMoney.checkedRadioButtonId == View.NO_ID) {
                        Toast.makeText(this@WritingActivity, "请选择经济情况", Toast.LENGTH_LONG).show()
                        return
                    }
                    // Safe to look up only because both groups were checked against NO_ID above.
                    val num =
                        findViewById<RadioButton>(writingNum.checkedRadioButtonId).text.toString()
                    val situation =
                        findViewById<RadioButton>(writingMoney.checkedRadioButtonId).text.toString()
                    // Replacements run left to right on each result. For example, the template
                    // "{from}->{to} by {way}" with from "A", to "B" and way "train" gives "A->B by
                    // train".
                    question = prefix.replace("{from}", writingCurrentLocation)
                        .replace("{to}", writingDestination).replace("{way}", way)
                        .replace("{num}", num).replace("{situation}", situation)
                    dataEntity.question = question
                } else if (TextUtils.equals(id, "24")) {
                    val writingDay = findViewById<EditText>(R.id.writing_day).text.toString()
                    // Used as an expression: the toast branch returns from onClick, so question
                    // only ever receives the else branch's string.
                    question = when {
                        TextUtils.equals(writingDay, "如情人节、春节") -> {
                            Toast.makeText(this@WritingActivity, "请输入节日名称", Toast.LENGTH_LONG)
                                .show()
                            return
                        }
                        else -> {
                            val relationText =
                                findViewById<EditText>(R.id.writing_relation).text.toString()
                            // The relationship is checked only after the festival text passes, so
                            // at most one toast is shown per click.
                            if (TextUtils.equals(
                                    "如老婆、女朋友、妈妈",
                                    relationText
                                )
                            ) {
                                Toast.makeText(
                                    this@WritingActivity,
                                    "请输入与对方的关系",
                                    Toast.LENGTH_LONG
                                ).show()
                                return
                            }

                            // The relationship placeholder is filled before the festival
                            // placeholder. Order matters only if the inserted text itself contains
                            // "{festival}".
                            prefix.replace("{relationship}", relationText)
                                .replace("{festival}", writingDay)
                        }
                    }
                    dataEntity.question = question
                } else if (TextUtils.equals(id, "25")) {
                    val writingDate =
                        findViewById<EditText>(R.id.writing_date).text.toString()
                    // Checks run in this order: date, then surname, then gender. The first one
                    // that fails shows its toast and ends the click.
                    when {
                        TextUtils.equals(
                            writingDate,
                            "请输入出生年月日"
                        ) -> {
                            Toast.makeText(
                                this@WritingActivity,
                                "请输入出生年月日",
                                Toast.LENGTH_LONG
                            ).show()
                            return
                        }
                        else -> {
                            val surname =
                                findViewById<EditText>(R.id.writing_first_name).text.toString()
                            when {
                                TextUtils.equals(
                                    surname,
                                    "请输入姓氏"
                                ) -> {
                                    Toast.makeText(
                                        this@WritingActivity,
                                        "请输入姓氏",
                                        Toast.LENGTH_LONG
                                    ).show()
                                    return
                                }
                                else -> {
                                    val writingSex = findViewById<RadioGroup>(R.id.writing_sex)
                                    if (writingSex.checkedRadioButtonId == View.NO_ID) {
                                        Toast.makeText(
                                            this@WritingActivity,
                                            "请选择宝宝性别",
                                            Toast.LENGTH_LONG
                                        ).show()
                                        return
                                    }
                                    // The question is built from the checked button's visible
                                    // label, not from its id.
                                    val gender =
                                        findViewById<RadioButton>(writingSex.checkedRadioButtonId).text.toString()
                                    // For example, a template with "{date}", "{surname}" and
                                    // "{gender}" filled with "2020-1-1", "Li" and "girl" puts
                                    // those three strings in place.
                                    question = prefix.replace("{date}", writingDate)
                                        .replace("{surname}", surname).replace("{gender}", gender)
                                    dataEntity.question = question
                                }
                            }
                        }
                    }
                } else {
                    // An empty box is not rejected; "{}" is then replaced with an empty string.
                    val content =
                        findViewById<EditText>(R.id.writing_context_text).text.toString()
                    question = prefix.replace("{}", content)
                    dataEntity.question = question
                }
                // Set after all branches, so every submitted entity carries the same style value
                // whichever form was used.
                dataEntity.description = style
                Utils.jumpChatPage(dataEntity)
            }
        })
    }

    /**
     * Builds and shows a bottom PopupWindow from dialog_character, anchored to v. getChildView
     * fills the picker and wires the cancel and OK buttons of the inflated view. When the window
     * is dismissed, the picked value goes no further than the TextView it was written to.
     */
    private fun showSelectorPopup(v: View?) {
        CommonPopWindow.newBuilder().setView(R.layout.dialog_character)
            .setAnimationStyle(R.style.Animation_BottomDialog)
            .setBackgroundDrawable(BitmapDrawable()).setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).setViewOnClickListener(
                object : CommonPopWindow.ViewClickListener {

                    // The builder passes in the popup and its inflated view; the view can be null,
                    // so every lookup below uses safe calls.
                    override fun getChildView(window: PopupWindow, view: View?, layoutResId: Int) {
                        // Captured by both listeners below: onSelect updates it, and OK writes its
                        // current value. It stays empty until the picker reports a selection.
                        var value = ""
                        view?.findViewById<PickerScrollView>(R.id.dialog_character_select)
                            ?.setOnSelectListener(object : PickerScrollView.onSelectListener {
                                override fun onSelect(bean: GetConfigReq.DatasBean) {

                                    value = bean.categoryName
                                }
                            })

                        view?.findViewById<TextView>(R.id.dialog_character_cancel)
                            ?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    window.dismiss()
                                }
                            })

                        view?.findViewById<TextView>(R.id.dialog_character_ok)
                            ?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {

                                    // The target is chosen by id again when OK is pressed: id "20"
                                    // updates the character field, and any other id updates the
                                    // travel-way field.
                                    if (TextUtils.equals(id, "20")) {
                                        findViewById<TextView>(R.id.writing_character).setText(value)
                                    } else {
                                        findViewById<TextView>(R.id.writing_way).setText(value)
                                    }

                                    window.dismiss()
                                }
                            })

                        // A new list is built on every call, and the choice between the two fixed
                        // item sets uses the same id test as the OK handler.
                        val list = ArrayList<GetConfigReq.DatasBean>()

                        if (TextUtils.equals(id, "20")) {
                            list.add(GetConfigReq.DatasBean("ENFP"))
                            list.add(GetConfigReq.DatasBean("ENFJ"))
                            list.add(GetConfigReq.DatasBean("ENTJ"))
                        } else {
                            list.add(GetConfigReq.DatasBean("自驾"))
                            list.add(GetConfigReq.DatasBean("飞机"))
                            list.add(GetConfigReq.DatasBean("高铁"))
                        }
                        // Data is set before the picker is asked to select index 0, so that index
                        // refers to the first item of this list.
                        view?.findViewById<PickerScrollView>(
                            R.id.dialog_character_select
                        )?.setData(list)
                        view?.findViewById<PickerScrollView>(R.id.dialog_character_select)
                            ?.setSelected(0)
                    }
                }).setBackgroundDarkEnable(true).setBackgroundAlpha(0.7f)
            .setBackgroundDrawable(ColorDrawable(999999)).build(this).showAsBottom(v)
    }
}
