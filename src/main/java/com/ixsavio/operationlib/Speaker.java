/*
 * Queues French sentences on one TextToSpeech engine and counts those pushed but not yet done,
 * which speaking() reports. Words pushed before the engine's start callback wait in a list and are
 * spoken when it succeeds. If it fails, they are dropped, and later pushes are ignored until the
 * next init.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Speaks through the device's TextToSpeech, one sentence after the other. Sentences pushed while
 * the engine starts wait for it; none are spoken if it fails to start.
 */
public class Speaker {
    static TextToSpeech tts;
    static boolean ready, failed;
    static final ArrayList<String> waiting = new ArrayList<>();
    static final AtomicInteger pending = new AtomicInteger();

    public static void init(Context context) {
        // Each init replaces the previous engine and clears all state, so an earlier failure no
        // longer blocks speech.
        if (tts != null) {
            tts.shutdown();
        }
        ready = false;
        failed = false;
        waiting.clear();
        pending.set(0);
        tts = new TextToSpeech(context.getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(Locale.FRENCH);
                ready = true;
                for (String w : waiting) {
                    speak(w);
                }
            } else {
                failed = true;
                // Zeroing the count keeps speaking() from staying true for words that will never
                // be spoken.
                pending.set(0);
            }
            waiting.clear();
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
            }

            @Override
            public void onDone(String id) {
                // Done and error both end an utterance. The counter is atomic because these
                // callbacks may come on another thread than the pushes.
                pending.decrementAndGet();
            }

            @Override
            public void onError(String id) {
                pending.decrementAndGet();
            }
        });
    }

    public static void push_word(String word) {
        if (failed) {
            return;
        }
        // The word is counted before it is spoken, so speaking() is true at once.
        pending.incrementAndGet();
        if (ready) {
            speak(word);
        } else {
            waiting.add(word);
        }
    }

    static void speak(String word) {
        tts.speak(word, TextToSpeech.QUEUE_ADD, null, word);
    }

    /**
     * True while a pushed sentence is not yet spoken.
     */
    public static boolean speaking() {
        return pending.get() > 0;
    }
}
