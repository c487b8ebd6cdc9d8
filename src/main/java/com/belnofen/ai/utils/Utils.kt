/*
 * Holds app-wide helpers that use AppliContext instead of a caller's context: dp-to-pixel
 * conversion, timestamp formatting, opening the chat or login screen, and copying to the
 * clipboard. Activities are started from that context, so every launch adds
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.belnofen.ai.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.widget.Toast

import com.belnofen.ai.activity.ChatActivity
import com.belnofen.ai.activity.LoginActivity

import java.text.SimpleDateFormat
import java.util.Date

object Utils {

  fun dip2px(dpValue: Float): Int {
    val scale: Float = AppliContext.get().resources.displayMetrics.density
    // Adding 0.5 rounds to the nearest pixel. For example, 10dp at density 2.75 gives 27.5 + 0.5 =
    // 28.
    return (dpValue * scale + 0.5f).toInt()
  }

  fun stampToDate(s: String): String {
    val res: String
    val simpleDateFormat = SimpleDateFormat("MM-dd HH:mm")
    // s must be epoch milliseconds written in decimal, and a non-numeric string throws
    // NumberFormatException.
    val lt = s.toLong()
    val date = Date(lt)
    res = simpleDateFormat.format(date)
    return res
  }

  //跳转到聊天页
  fun jumpChatPage(entity: DataEntity?) {
    if (LoginCheckUtils.isLogin()) {
      val intent = Intent(AppliContext.get(), ChatActivity::class.java)
      intent.putExtra("chatId", entity?.chat_id)
      intent.putExtra("style", entity?.description)
      // When the entity has no question text, or the entity is null, its title is sent as the
      // question.
      if (TextUtils.isEmpty(entity?.question)) {
        intent.putExtra("question", entity?.title)
      } else {
        intent.putExtra("question", entity?.question)
      }
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      AppliContext.get()?.startActivity(intent)
    } else {
      val intent = Intent(AppliContext.get(), LoginActivity::class.java)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      AppliContext.get()?.startActivity(intent)
      Toast.makeText(AppliContext.get(), "请先进行登录", Toast.LENGTH_SHORT).show()
    }
  }

  //复制文本
  fun copyText(text: String) {
    val clipboard =
        AppliContext.get()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("", text)
    clipboard.setPrimaryClip(clip)
    // The toast appears only up to API 32, and newer versions get no toast from here.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
      Toast.makeText(AppliContext.get(), "复制成功", Toast.LENGTH_SHORT).show()
    }
  }
}
