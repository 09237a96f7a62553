/*
 * Reads the dividend and the divisor from the start form and marks any field that is not a number,
 * or a zero divisor. It copies the checkbox options into Params, then builds a scene, its view and
 * a division in the chosen mode, and lays the view over the form. Both buttons follow this path,
 * each with its own mode.
 */
package com.ixsavio.division;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixsavio.mathlib.DecNumber;
import com.ixsavio.operationlib.GenericOperationView;
import com.ixsavio.operationlib.Params;
import com.ixsavio.operationlib.SceneOperation;
import com.ixsavio.operationlib.Speaker;
import com.ixsavio.operationlib.operation.Operation;
import com.ixsavio.utils.Chrono;

/**
 * The start form: a division and the options, then the board over the form until the division
 * ends.
 */
public class DivisionActivity extends Activity {

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.main);
        // The speech engine starts here, ahead of any division, so sentences pushed early only
        // wait for it.
        Speaker.init(this);
        findViewById(R.id.automatic).setOnClickListener(v -> start(Operation.Mode.Automatic));
        findViewById(R.id.interactive).setOnClickListener(v -> start(Operation.Mode.Interactive));
    }

    /**
     * The number typed in field id, with a comma or a point, or null after marking the field.
     */
    DecNumber read(int id) {
        EditText field = findViewById(id);
        String text = field.getText().toString().trim().replace('.', ',');
        // With at most nine digits, the value always fits in an int. "12.5" becomes "12,5": the
        // comma at index 2 of 4 characters gives 1 decimal place, and the digits give 125.
        if (text.matches("\\d+(,\\d+)?") && text.replace(",", "").length() <= 9) {
            int coma = text.indexOf(',');
            return new DecNumber(Integer.parseInt(text.replace(",", "")), coma < 0 ? 0 : text.length() - coma - 1);
        }
        field.setError(getString(R.string.not_a_number));
        return null;
    }

    boolean checked(int id) {
        return ((CheckBox) findViewById(id)).isChecked();
    }

    void start(Operation.Mode mode) {
        // Both fields are read before the check, so both get their marks at once.
        DecNumber dividend = read(R.id.dividend);
        DecNumber divisor = read(R.id.divisor);
        if (dividend == null || divisor == null) {
            return;
        }
        // Any zero, such as 0,00, has brut_value 0.
        if (divisor.brut_value == 0) {
            ((EditText) findViewById(R.id.divisor)).setError(getString(R.string.zero_divisor));
            return;
        }
        Params.mode_long = checked(R.id.mode_long);
        Params.english_style = checked(R.id.english_style);
        Params.soustraction = checked(R.id.soustraction);
        Params.decimal = checked(R.id.decimal);
        Params.score = checked(R.id.score);
        SceneOperation scene = new SceneOperation();
        GenericOperationView view = new GenericOperationView(this, scene);
        Division division = new Division(scene);
        division.mode = mode;
        division.operands.add(divisor);
        division.operands.add(dividend);
        // The view is added last because attaching it starts the frame loop, and sizing it asks
        // the operation about its context, so the mode and operands must already be set.
        Chrono.get("division").reset();
        ((ViewGroup) findViewById(R.id.root)).addView(view);
    }
}
