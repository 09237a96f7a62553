/*
 * Builds the narrated, animated steps of a long division on a grid scene. Each DivisionAction
 * carries a type string, and launch() fills a fresh Sequence in curr_seq with speech, pauses,
 * highlights and sprite motions for that one step before calling Action.launch(). Every step reads
 * and writes the shared Division object, whose counters (divisor_idx, long_op_idx, long_op_carry,
 * X0, coma_posed and others) carry state from one action to the next. The order in which actions
 * run therefore matters: compute_long_product and compute_long_remainder each rely on the carry
 * left by the previous column. The highlight helpers turn Division fields into grid cells for the
 * divisor, the partial dividend, product and remainder rows, and the multiplication-table rows.
 */
package com.ixsavio.division;

import com.ixsavio.mathlib.MathLib;
import com.ixsavio.operationlib.Params;
import com.ixsavio.operationlib.SceneOperation;
import com.ixsavio.operationlib.Sprite;
import com.ixsavio.operationlib.operation.Action;
import com.ixsavio.operationlib.operation.Operation;
import com.ixsavio.operationlib.operation.OperationSideEffect;
import com.ixsavio.operationlib.operation.SquareType;
import com.ixsavio.operationlib.sequence.ClearHighlights;
import com.ixsavio.operationlib.sequence.Highlight;
import com.ixsavio.operationlib.sequence.Motion;
import com.ixsavio.operationlib.sequence.Sequence;
import com.ixsavio.operationlib.sequence.Speak;
import com.ixsavio.operationlib.sequence.TouchPause;

class DivisionAction extends Action {
    /**
     * Typed reference to the same Division handed to super, so its fields can be read and updated
     * directly.
     */
    Division division;
    /**
     * Starts as "void", which matches no branch in launch(), so launch() does nothing until a
     * caller assigns a step name.
     */
    String type;

    /**
     * Forwards the square type, value and position to Action; type must still be set before
     * launching.
     */
    DivisionAction(Division division, SquareType sq, int value, int x, int y, OperationSideEffect callback) {
        super(division, sq, value, x, y, callback);
        this.division = division;
        this.type = "void";
    }

    /**
     * Variant without a square or position; as with the other constructor, type must be assigned
     * before launch() does anything.
     */
    DivisionAction(Division division, OperationSideEffect callback) {
        super(division, callback);
        this.division = division;
        this.type = "void";
    }

    /**
     * Lights one row of the multiplication table (rep_mul_grid) for multiplier y. The x range
     * starts to the left of the row and stops two cells past the product's digits. With
     * original_divisor 12 and y 3, length(12) is 2 and length(36) is 2, so x runs from -5 to 3,
     * nine cells.
     */
    void highlight_in_rep_mul(Sequence seq, int y) {
        // Rows at or past rm_n are skipped, so callers may pass quotient_digit + 1 freely.
        if (y >= division.rm_n)
            return;
        for (int x=-3-MathLib.length(division.original_divisor); x< MathLib.length(y*division.original_divisor)+2; x++)
            mother.scene.highlight_in_seq(mother.scene.rep_mul_grid, seq, x, y);
    }

    /**
     * Lights the partial dividend on the working grid. X0 is its rightmost column and the loop
     * walks left one cell per digit, so 472 lights X0, X0-1 and X0-2. Each step of the layout
     * takes two rows under Params.soustraction and one otherwise, hence the factor on
     * corr_divisor_idx(). For every type except pre_compute_div and compute_div, the row is moved
     * up two.
     */
    void highlight_local_dividend(Sequence seq) {
        int X0 = division.X0 - division.dividend_rank + division.negative_shift;
        int Y0 = division.Y0 + (Params.soustraction?2*division.corr_divisor_idx():division.corr_divisor_idx()) + ((!type.equals("pre_compute_div") && !type.equals("compute_div"))?-2:0);
        for (int x=0; x<MathLib.length(division.local_dividend);x++)
            mother.scene.highlight_in_seq(mother.scene.the_grid, seq, X0 - x, Y0);
    }

    /**
     * Same columns as highlight_local_dividend, one row lower. Here only compute_div skips the
     * two-row upward shift, so pre_compute_div is shifted too. The width still follows the length
     * of local_dividend.
     */
    void highlight_local_product(Sequence seq) {
        int X0 = division.X0 - division.dividend_rank + division.negative_shift;
        int Y0 = division.Y0 + (Params.soustraction?2*division.corr_divisor_idx():division.corr_divisor_idx())+1 +
            (type.equals("compute_div")?0:-2);
        for (int x=0; x<MathLib.length(division.local_dividend);x++)
            mother.scene.highlight_in_seq(mother.scene.the_grid, seq, X0 - x, Y0);
    }

    /**
     * Two rows below the partial dividend, with the same width and the same compute_div rule as
     * highlight_local_product. It is used for the final remainder in compute_long_remainder.
     */
    void highlight_local_remainder(Sequence seq) {
        int X0 = division.X0 - division.dividend_rank + division.negative_shift;
        int Y0 = division.Y0 + (Params.soustraction?2*division.corr_divisor_idx():division.corr_divisor_idx())+2 +
                (type.equals("compute_div")?0:-2);
        for (int x=0; x<MathLib.length(division.local_dividend);x++)
            mother.scene.highlight_in_seq(mother.scene.the_grid, seq, X0 - x, Y0);
    }

    /**
     * Lights each divisor digit from x_divisor() rightwards on row y_divisor(); unlike the
     * dividend helpers, this loop walks left to right.
     */
    void highlight_divisor(Sequence seq) {
        for (int x=0; x<MathLib.length(division.divisor); x++)
            mother.scene.highlight_in_seq(mother.scene.the_grid, seq, division.x_divisor() + x, division.y_divisor());
    }

    /**
     * Dispatches on type. The branches are separate ifs, but each tests the one type string and
     * none changes it, so at most one runs. Most branches call super.launch() once curr_seq is
     * filled; rep_mul_comp, compute_long_product and compute_long_remainder add further steps
     * after that call. turn_over sets state itself and never calls it.
     */
    @Override
    protected void launch() {
        // Adds one row to the multiplication table. The newest row is rm_n - 1, so with rm_n 4 and
        // divisor 7 it says 3 times 7 equals 21. The opening announcement is spoken only while
        // rep_mul_annonce is set, and the flag is cleared at the end so later rows skip it.
        if (type.equals("rep_mul_comp")) {
            int product;
            curr_seq = new Sequence(mother.scene);
            if (division.rep_mul_annonce)
                curr_seq.add_single(new Speak(mother.getText(R.string.il_faut_completer_le_repertoire_multiplicatif)));
            product = (division.rm_n - 1)*division.divisor;
            curr_seq.add_single(new Speak(String.format(mother.getText(R.string.d_fois_d_egal_d), division.rm_n - 1, division.divisor, product)));
            super.launch();
            // The new row is compared with local_dividend. Above it means the bracket is found,
            // and equal means the exact multiple is found. With rm_n 10 the table ends at 9, so
            // the digit must be 9: with local_dividend 65 and divisor 7, the product 63 is still
            // below.
            if (product > division.local_dividend) {
                curr_seq.add_single(new Speak(String.format(mother.getText(R.string.on_a_trouve_l_encadrement_de_d), division.local_dividend)));
            } else if (product == division.local_dividend) {
                curr_seq.add_single(new Speak(mother.getText(R.string.on_a_trouve)));
            } else if (division.rm_n == 10) {
                curr_seq.add_single(new Speak(mother.getText(R.string.c_est_donc_9)));
            }
            division.rep_mul_annonce = false;
        }
        // Handles a quotient that starts at zero by writing 0 in the first result cell and a comma
        // half a cell to its right. The question is voiced only in Interactive mode, but the
        // zero-times answer is always spoken.
        if (type.equals("except_first_zero")) {
            curr_seq = new Sequence(mother.scene);
            if (division.mode == Operation.Mode.Interactive)
                curr_seq.add_single(new Speak(mother.scene.view.reverse_args_for_japan(mother.getText(R.string.Combien_de_fois_d_dans_d), division.divisor, division.local_dividend)));
            curr_seq.add_single(new Speak(mother.getText(R.string.zero_fois)));
            Motion mot_curr = new_appear("0", division.x_result(), division.y_result(), 0.5f);
            mot_curr.object.pad=true;
            curr_seq.add_single(mot_curr);
            curr_seq.add_single(new Speak(mother.getText(R.string.on_pose_la_virgule)));
            Motion coma = new_appear(",", division.x_result()+0.5f, division.y_result(), 0.5f);
            coma.object.pad=false;
            coma.object.movable = false;
            curr_seq.add_single(coma);
            // When dividend_rank is zero or below, a 0 sprite is appended to dividend_numbers at
            // (X0, Y0). In the default style the existing digits slide one cell left so the zero
            // can take X0. In english_style X0 moves one cell right instead, and except_X0_shift
            // records the opposite shift.
            if (division.dividend_rank <= 0) {
                if (!Params.english_style) {
                    for (Sprite s : division.dividend_numbers)
                        curr_seq.add(new_motion(s, -1f, 0, 0.5f));
                }
                curr_seq.next();
                if (Params.english_style) {
                    division.X0++;
                    division.except_X0_shift--;
                }
                mot_curr = new_appear("0", division.X0, division.Y0 , 0.5f);
                mot_curr.object.pad=true;
                division.dividend_numbers.add(mot_curr.object);
                curr_seq.add_single(mot_curr);
            }
            super.launch();
        }
        // Removes the divisor's comma by shifting it one place relative to the digits. The intro
        // line depends on first_look4coma, which this branch never clears. The sprite in the
        // divisor's first cell is read back from the board. A leading "0" there is made to
        // disappear; in the default style the other divisor digits then slide left, while
        // english_style moves the comma and counts the dropped cell in except_x_shift_divisor.
        if (type.equals("look4coma")) {
            Sprite number;
            curr_seq = new Sequence(mother.scene);
            if (division.first_look4coma)
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.On_elimine_d_abord_la_virgule_du_diviseur))));
            number = mother.scene.extract_number_on_board(mother.scene.the_grid, division.x_divisor(), division.y_divisor(),
                    SquareType.Normal);
            if (number != null && number.label.equals("0")) {
                curr_seq.add(disappear(number, 0.5f));
                if (Params.english_style) {
                    division.except_x_shift_divisor++;
                }
                if (!Params.english_style)
                    for (Sprite s : division.divisor_numbers) {
                        if (s != number)
                            curr_seq.add(new_motion(s, -1f, 0, 0.5f));
                    }
                else {
                    curr_seq.add_single(new_motion(division.divisor_coma, 1f, 0, 0.5f));
                }
            }
            else {
                curr_seq.next();
                curr_seq.add_single(new_motion(division.divisor_coma, 1f, 0, 0.5f));
            }
            // The dividend must shift by the same place. With a decimal part, its comma moves
            // right one cell at this point in the default style.
            if (division.dividend_dec_pos > 0) {
                if (!Params.english_style)
                    curr_seq.add(new_motion(division.dividend_coma, 1f, 0, 0.5f));
                // When the dividend has no more digits than decimal places, the cell at X0 -
                // dividend_dec_pos is looked up and any sprite there is removed. english_style
                // then slides the other digits left, moves X0 one cell left and counts the move in
                // except_X0_shift.
                if (MathLib.length(division.dividend) <= division.dividend_dec_pos) {
                    number = mother.scene.extract_number_on_board(mother.scene.the_grid, division.X0 - division.dividend_dec_pos, division.Y0,
                            SquareType.Normal);
                    if (number != null) {
                        curr_seq.add_single(disappear(number, 0.5f));
                        if (Params.english_style) {
                            for (Sprite s : division.dividend_numbers) {
                                if (s != number)
                                    curr_seq.add(new_motion(s, -1f, 0, 0.5f));
                            }
                            division.X0--;
                            division.except_X0_shift++;
                        }
                    }
                }
                else if (Params.english_style)  {
                    curr_seq.add(new_motion(division.dividend_coma, 1f, 0, 0.5f));
                }
            }
            else {
                if (!Params.english_style)
                    for (Sprite s : division.dividend_numbers)
                        curr_seq.add(new_motion(s, -1f, 0, 0.5f));
                curr_seq.next();
                if (Params.english_style) {
                    division.X0++;
                    division.except_X0_shift--;
                }
                Motion mot_curr = new_appear("0", division.X0, division.Y0 , 0.5f);
                mot_curr.object.pad=true;
                division.dividend_numbers.add(mot_curr.object);
                curr_seq.add_single(mot_curr);
            }
            // A comma with only one decimal place behind it is made to disappear after the shift,
            // and its field is set to null.
            if (division.divisor_dec_pos == 1) {
                curr_seq.add_single(disappear(division.divisor_coma, 0.5f));
                division.divisor_coma = null;
            }
            if (division.dividend_dec_pos == 1) {
                curr_seq.add_single(disappear(division.dividend_coma, 0.5f));
                division.dividend_coma = null;
            }
            super.launch();
        }
        // Asks how many times the divisor goes into local_dividend and lights both numbers.
        // reverse_args_for_japan receives the format and the two values in their usual order.
        if (type.equals("pre_compute_div")) {
            curr_seq = new Sequence(mother.scene);
            curr_seq.add_single(new ClearHighlights());
            curr_seq.add(new Speak(mother.scene.view.reverse_args_for_japan(division.getText(R.string.Combien_de_fois_d_dans_d), division.divisor, division.local_dividend)));
            highlight_divisor(curr_seq);
            highlight_local_dividend(curr_seq);
            curr_seq.add_pause(0.5f);
            curr_seq.next();
            super.launch();
        }
        if (type.equals("compute_div")) {
            curr_seq = new Sequence(mother.scene);
            // Integer quotient of the partial dividend: 47 / 6 gives 7.
            int quotient_digit = division.local_dividend/division.divisor;
            // Right after a table row was built, the answer is stated, followed by "but not q + 1
            // times" unless the digit is 9.
            if (division.just_rep_mul) {
                curr_seq.add(new Speak(String.format(division.getText(R.string.finalement__dans_d__il_y_a_d_fois_d), division.local_dividend, quotient_digit, division.divisor)));
                if (quotient_digit < 9) {
                    curr_seq.add(new Speak(String.format(division.getText(R.string.mais_pas_d_fois), quotient_digit+1)));
                    curr_seq.add_pause(0.5f);
                }
            }
            else if (quotient_digit == 0 || quotient_digit == 1) {
                curr_seq.add_pause(0.5f);
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.d_fois), quotient_digit)));
                if (quotient_digit != 0 || division.divisor_idx > 0) {
                    curr_seq.add_single(new ClearHighlights());
                    Motion motion = new_appear(String.format("%d", quotient_digit), division.x_result() + division.divisor_idx,
                            division.y_result(), 0.5f);
                    motion.object.pad = true;
                    motion.object.movable = false;
                    curr_seq.add(motion);
                    curr_seq.add_single(new Highlight(motion.object));
                }
            }
            else if (quotient_digit < division.rm_n) {
                curr_seq.add_pause(1f);
                curr_seq.add_single(new Speak(division.getText(R.string.On_observe_le_repertoire_multiplicatif)));
                // The rows compare against original_divisor. When local_dividend is above
                // quotient_digit times it, rows quotient_digit and quotient_digit + 1 are both lit
                // as the bracket.
                if (division.local_dividend > division.original_divisor*quotient_digit) {
                    curr_seq.add(new Speak(String.format(division.getText(R.string.on_a_l_encadrement_de_d), division.local_dividend)));
                } else {
                    curr_seq.add(new Speak(String.format(division.getText(R.string.on_a_exactement_d), division.local_dividend)));
                }
                highlight_in_rep_mul(curr_seq, quotient_digit);
                if (quotient_digit+1 < division.rm_n && division.local_dividend > division.original_divisor*quotient_digit)
                    highlight_in_rep_mul(curr_seq, quotient_digit + 1);
                curr_seq.add_pause(0.5f);
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.ca_fait_d_fois), quotient_digit)));
            } else {
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.ca_fait_d_fois), quotient_digit)));
            }
            // Opens the decimal part of the quotient. This runs when nothing is written yet
            // (divisor_idx 0), decimal mode is on, dividend_rank has reached dividend_dec_pos and
            // the digit is 0. divisor_idx is advanced past the new cell, coma_posed blocks a
            // second comma, and both "0" and "," are appended to result.
            if (!division.coma_posed && division.divisor_idx == 0 && Params.decimal && division.dividend_rank == division.dividend_dec_pos && quotient_digit == 0) {
                curr_seq.add_pause(1f);
                curr_seq.add(new Speak(division.getText(R.string.on_ajoute_la_virgule)));
                Motion mot_curr = new_appear("0", division.x_result(), division.y_result(), 0.5f);
                mot_curr.object.pad=true;
                curr_seq.add(mot_curr);
                Motion coma_motion = new_appear(",", division.x_result()+0.5f, division.y_result(), 0.5f);
                coma_motion.object.pad = true;
                curr_seq.add_single(coma_motion);
                division.divisor_idx++;
                division.zero_dot = true;
                division.coma_posed = true;
                division.result.add("0");
                division.result.add(",");
            }
            super.launch();
        }
        if (type.equals("compute_long_product")) {
            curr_seq = new Sequence(mother.scene);
            // Multiplies the quotient digit by one divisor digit per call, with long_op_idx
            // counting columns from the right. With divisor 347 and index 1, divisor_digit is 347
            // / 10 % 10 = 4.
            int quotient_digit = division.local_dividend/division.divisor;
            int divisor_digit = (division.divisor/MathLib.pow10(division.long_op_idx))%10;
            curr_seq.add_pause(1f);
            // Only the first column introduces the product. A one-digit divisor gets just "now". A
            // longer one has the quotient digit (the cell left of x_result() + divisor_idx) and
            // the divisor lit, and a zero product is announced as such.
            if (division.long_op_idx == 0) {
                if (division.divisor < 10) {
                    curr_seq.add_single(new Speak(String.format(division.getText(R.string.maintenant))));
                } else {
                    mother.scene.highlight_in_seq(mother.scene.the_grid, curr_seq, division.x_result() + division.divisor_idx - 1,
                            division.y_result());
                    highlight_divisor(curr_seq);
                    if (division.local_product != 0)
                        curr_seq.add_single(new Speak(String.format(division.getText(R.string.on_calcule_maintenant__d_fois_d), quotient_digit, division.divisor)));
                    else
                        curr_seq.add_single(new Speak(String.format(division.getText(R.string.__d_fois_d_font_zero), quotient_digit, division.divisor)));
                    curr_seq.add_pause(0.5f);
                }
            }
            // Columns are worked through only for a nonzero product. The lit divisor cell counts
            // long_op_idx leftwards from the divisor's rightmost digit.
            if (division.local_product > 0) {
                curr_seq.add_pause(1f);
                mother.scene.highlight_in_seq(mother.scene.the_grid, curr_seq, division.x_result() - 1 + division.divisor_idx,
                        division.y_result());
                mother.scene.highlight_in_seq(mother.scene.the_grid, curr_seq, division.x_divisor() - division.long_op_idx + MathLib.length(division.divisor) - 1,
                        division.y_divisor());
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.d_fois_d__egal_d), quotient_digit, divisor_digit, quotient_digit*divisor_digit)));
                if (division.long_op_carry > 0)
                    curr_seq.add_single(new Speak(String.format(division.getText(R.string.pluss_d_de_retenue__egal_d), division.long_op_carry, division.long_op_carry + quotient_digit*divisor_digit)));
                // Except in the last divisor column, a total of 10 or more is split into the digit
                // posed and the carry kept for the next call. Quotient digit 7, divisor digit 4
                // and carry 2 give 30, so 0 is posed and the carry becomes 3. Otherwise the carry
                // resets to 0, so the last column writes its full value.
                if (division.long_op_idx < MathLib.length(division.divisor) - 1 && quotient_digit*divisor_digit + division.long_op_carry >= 10) {
                    curr_seq.add_single(new Speak(String.format(division.getText(R.string.je_pose_d_et_je_retiens_d),
                            (quotient_digit*divisor_digit + division.long_op_carry)%10, (quotient_digit*divisor_digit + division.long_op_carry)/10)));
                    division.long_op_carry = (quotient_digit*divisor_digit + division.long_op_carry)/10;
                }
                else
                    division.long_op_carry = 0;
            }
            super.launch();
            // The TouchPause is added after super.launch() has been called.
            curr_seq.add(new TouchPause());
        }
        if (type.equals("compute_product")) {
            // Multiplies the whole divisor by the quotient digit in one step, opening with a
            // TouchPause.
            curr_seq = new Sequence(mother.scene);
            curr_seq.add_pause(1f);
            curr_seq.add(new TouchPause());
            mother.scene.highlight_in_seq(mother.scene.the_grid, curr_seq, division.x_result() + division.divisor_idx - 1,
                    division.y_result());
            highlight_divisor(curr_seq);
            // in_table holds when the multiplication table already reaches past local_dividend or
            // is full up to 9, so the product row can be shown instead of computed.
            boolean in_table = (division.rm_n - 1)*division.divisor >= division.local_dividend || division.rm_n == 10;
            if (in_table) {
                // highlight_in_rep_mul ignores a row index at or past rm_n, so a digit outside the
                // table lights nothing. A quotient of 1 gets its own phrasing.
                highlight_in_rep_mul(curr_seq, division.local_dividend/division.divisor);
                if (division.local_dividend/division.divisor == 1)
                    curr_seq.add_single(new Speak(String.format(division.getText(R.string.__d_fois_d__ca_fait_d), division.local_dividend/division.divisor, division.divisor, division.local_dividend/division.divisor*division.divisor)));
                else
                    curr_seq.add_single(new Speak(String.format(division.getText(R.string.on_connait_deja_d_fois_d__ca_fait_d), division.local_dividend/division.divisor, division.divisor, division.local_dividend/division.divisor*division.divisor)));
            }
            else {
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.d_fois_d__egal_d), division.local_dividend/division.divisor, division.divisor, division.local_dividend/division.divisor*division.divisor)));
            }
            curr_seq.add_pause(0.5f);
            super.launch();
        }
        if (type.equals("compute_remainder")) {
            // Subtracts the product from the partial dividend in one step. Under
            // Params.soustraction, the dividend and product rows are lit and the text names the
            // product value; otherwise it names the quotient digit times the divisor.
            curr_seq = new Sequence(mother.scene);
            curr_seq.add_single(new ClearHighlights());
            curr_seq.add_pause(0.5f);
            if (Params.soustraction) {
                highlight_local_dividend(curr_seq);
                highlight_local_product(curr_seq);
            }
            if (Params.soustraction)
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.on_calcule_maintenant__d_moins_d), division.local_dividend,
                        division.local_dividend/division.divisor*division.divisor)));
            else
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.on_calcule_maintenant__d_moins_d_fois_d), division.local_dividend,
                        division.local_dividend/division.divisor, division.divisor)));
            curr_seq.add_pause(0.5f);
            // ca_fait equals local_dividend mod divisor: 47 and 6 give 47 - 42 = 5. A zero
            // remainder skips the remark that it is below the divisor.
            int ca_fait = division.local_dividend - division.local_dividend/division.divisor*division.divisor;
            curr_seq.add_single(new Speak(String.format(division.getText(R.string.ca_fait_d), ca_fait)));
            curr_seq.add_pause(0.5f);
            if (ca_fait != 0)
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.C_est_bien_inferieur__a_d), division.divisor)));
            curr_seq.add_single(new TouchPause());
            super.launch();
        }
        // Subtracts local_product from local_dividend one column per call, right to left.
        // long_op_idx is the column and long_op_carry is the borrow passed between calls. For 472
        // minus 388, column 0 borrows (12 - 8 = 4, carry 1) and column 1 borrows against 8 + 1 (17
        // - 9 = 8, carry 1). Column 2 then gives 4 - 4 = 0, leaving a remainder of 84.
        if(type.equals("compute_long_remainder")) {
            int dividend_digit;
            int product_digit;
            int remainder_digit;
            boolean first_column = division.long_op_idx == 0;
            // The last column is judged by the length of local_dividend, not of the product.
            boolean last_column = division.long_op_idx == MathLib.length(division.local_dividend) - 1;
            curr_seq = new Sequence(mother.scene);
            curr_seq.add_pause(0.5f);
            curr_seq.add_single(new ClearHighlights());
            // The whole subtraction is introduced only on the first column.
            if (first_column) {
                highlight_local_dividend(curr_seq);
                if (Params.soustraction)
                    highlight_local_product(curr_seq);
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.on_calcule_d_moins_d), division.local_dividend, division.local_product)));
                curr_seq.add_pause(0.5f);
            }
            curr_seq.add_single(new ClearHighlights());
            int X0 = division.X0 - division.dividend_rank + division.negative_shift;
            // type is always compute_long_remainder here, so the two-row upward shift always
            // applies, matching the helpers.
            int Y0 = division.Y0 + (Params.soustraction?2*division.corr_divisor_idx():division.corr_divisor_idx()) + ((!type.equals("compute_div"))?-2:0);
            // The column's dividend and product cells are lit only when the partial dividend has
            // several digits.
            if (MathLib.length(division.local_dividend) > 1) {
                mother.scene.highlight_in_seq(mother.scene.the_grid, curr_seq, X0 - division.long_op_idx, Y0);
                mother.scene.highlight_in_seq(mother.scene.the_grid, curr_seq, X0 - division.long_op_idx, Y0+1);
            }
            // Column long_op_idx counted from the right; product_digit includes the pending carry.
            // With local_dividend 472 and index 1, dividend_digit is 7.
            dividend_digit = (division.local_dividend/MathLib.pow10(division.long_op_idx))%10;
            product_digit = (division.local_product/MathLib.pow10(division.long_op_idx))%10 + division.long_op_carry;
            // remainder_digit is read from division.remainder and spoken only when no borrow
            // occurs; the borrow case speaks the difference it computes itself.
            remainder_digit = (division.remainder/MathLib.pow10(division.long_op_idx))%10;
            // A pending carry is voiced as subtracting product_digit instead of the bare product
            // digit.
            if (division.long_op_carry > 0) {
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.on_a_une_retenue_de_d__on_retire_donc_d_au_lieu_de_d),
                        division.long_op_carry, product_digit, product_digit - division.long_op_carry)));
            }
            // The old carry was already folded into product_digit above, so it is cleared here
            // before this column's borrow is counted.
            division.long_op_carry = 0;
            if (dividend_digit < product_digit) {
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.d_est_plus_petit_que_d), dividend_digit, product_digit)));
                // Borrow loop: add 10 until the digit can take product_digit, counting each ten in
                // long_op_carry. With dividend_digit 3 and product_digit 8 it runs once, says 13
                // minus 8 is 5, and carries 1 into the next column.
                while (dividend_digit < product_digit) {
                    dividend_digit += 10;
                    division.long_op_carry++;
                }
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.on_calcule_donc_d_moins_d__d), dividend_digit, product_digit, dividend_digit - product_digit)));
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.et_on_retient_d), division.long_op_carry)));
            }
            else
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.d_moins_d_donne_d), dividend_digit, product_digit, remainder_digit)));
            curr_seq.add_pause(2f);
            super.launch();
            // Closing remarks are added after super.launch() and only on the last of several
            // columns. A single-column subtraction ends with the first-column line alone.
            if (!first_column && last_column) {
                curr_seq.add_pause(0.5f);
                curr_seq.add_single(new ClearHighlights());
                highlight_local_remainder(curr_seq);
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.ca_fait_donc_d), division.remainder)));
                curr_seq.add_pause(0.5f);
                curr_seq.add_single(new Speak(String.format(division.getText(R.string.C_est_bien_inferieur__a_d), division.divisor)));
            }
        }
        // Brings down the next dividend digit. tgt.get(0).value is animated from the dividend row
        // at column X0, one right of the partial dividend's rightmost column, down to the current
        // step's row with no two-row shift. The moved digit is then kept lit.
        if (type.equals("turn_over")) {
            state = State.Running;
            int X0 = division.X0 - division.dividend_rank + 1 + division.negative_shift;
            int Y0 = division.Y0 + (Params.soustraction?2*division.corr_divisor_idx():division.corr_divisor_idx());
            curr_seq = new Sequence(mother.scene);
            curr_seq.add_single(new ClearHighlights());
            curr_seq.add_single(new Speak(String.format(division.getText(R.string.On_abaisse_le_d), tgt.get(0).value)));
            Motion motion = new_motion(Integer.toString(tgt.get(0).value), X0, division.Y0, X0, Y0, 0.5f);
            curr_seq.add_single(motion);
            curr_seq.add_single(new Highlight(motion.object));
            // In decimal mode a comma is added once, half a cell left of the next quotient cell.
            // This happens when dividend_rank reaches dividend_dec_pos, or when the rank is 1 with
            // negative_shift 1. result gets the comma, and coma_posed stops it from repeating.
            if (Params.decimal && !division.coma_posed)
                if (division.dividend_rank == division.dividend_dec_pos || (division.dividend_rank == 1 && division.negative_shift == 1)) {
                    curr_seq.add(new Speak(division.getText(R.string.on_ajoute_la_virgule)));
                    Motion coma_motion = new_appear(",", division.x_result()+division.divisor_idx-0.5f, division.y_result(), 0.5f);
                    division.result.add(",");
                    coma_motion.object.pad = true;
                    curr_seq.add_single(coma_motion);
                    division.coma_posed = true;
                }
            curr_seq.add_pause(2f);
        }
    }
}
