package com.belnofen.ai.utils

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

class TextToSpeechUtils private constructor() {
    /**
     * Null until initTextToSpeech and again after close, so speak does nothing then.
     */
    private var mTextToSpeech: TextToSpeech? = null

    fun initTextToSpeech(context: Context) {
        // The application context keeps the engine from holding on to the activity.
        mTextToSpeech = TextToSpeech(context.applicationContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                mTextToSpeech?.setLanguage(Locale.CHINESE)
            }
        }
    }

    //朗读文本,打断正在朗读的内容
    fun speak(text: String, listener: UtteranceProgressListener) {
        mTextToSpeech?.setOnUtteranceProgressListener(listener)
        mTextToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID)
    }

    fun close() {
        mTextToSpeech?.stop()
        mTextToSpeech?.shutdown()
        mTextToSpeech = null
    }

    companion object {
        private const val UTTERANCE_ID = "chat_speak"
        private val instance = TextToSpeechUtils()

        @JvmStatic
        fun getInstance(): TextToSpeechUtils = instance
    }
}
