/*
 * Appends lines such as "12,5 : 3 Automatic", or a score, to newline-joined strings kept under the
 * keys history and scores.
 */
package com.ixsavio.operationlib;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsavio.mathlib.DecNumber;
import com.ixsavio.operationlib.operation.Operation;

/**
 * Keeps the divisions started and the scores in the app's SharedPreferences, one line each.
 */
public class SceneRecord {
    SharedPreferences prefs;

    SceneRecord(Context context) {
        prefs = context.getSharedPreferences("scene_record", Context.MODE_PRIVATE);
    }

    void push(String key, String line) {
        String lines = prefs.getString(key, "");
        // The first line goes in without a separator: "" then "80" then "100" gives "80\n100".
        // apply() saves without waiting.
        prefs.edit().putString(key, lines.isEmpty() ? line : lines + "\n" + line).apply();
    }

    public void push_op_in_history(DecNumber dividend, DecNumber divisor, Operation.Mode mode) {
        push("history", dividend + " : " + divisor + " " + mode);
    }

    public void push_score(int score) {
        push("scores", Integer.toString(score));
    }
}
