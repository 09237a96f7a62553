/*
 * Runs a long division step by step on a grid board as a state machine. Each step yields an action
 * holding the digits the student writes or the program fills in. generate_next_action reads
 * ctxt.state and builds a DivisionAction with targets, a statement and hints, plus a side effect
 * that sets the next state when the action is applied. The states go through comma shifting,
 * prefix choice, quotient digit, product, remainder and digit lowering until the quotient ends. A
 * second context fills a multiplication table of the divisor on its own grid, and
 * switch_op_rep_mul swaps the contexts and the grid sizes. draw builds the operand sprites on its
 * first call with two operands, and define_operand_sprites then calls reset, so the step fields
 * match the operands only after that first draw.
 */
package com.ixsavio.division;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ixsavio.mathlib.DecNumber;
import com.ixsavio.mathlib.MathLib;
import com.ixsavio.operationlib.Params;
import com.ixsavio.operationlib.SceneOperation;
import com.ixsavio.operationlib.Speaker;
import com.ixsavio.operationlib.Sprite;
import com.ixsavio.operationlib.operation.BasicOperation;
import com.ixsavio.operationlib.operation.Line;
import com.ixsavio.operationlib.operation.LocalizedNumber;
import com.ixsavio.operationlib.operation.Operation;
import com.ixsavio.operationlib.operation.OperationContext;
import com.ixsavio.operationlib.operation.OperationSideEffect;
import com.ixsavio.operationlib.operation.SquareType;
import com.ixsavio.utils.Chrono;
import com.ixsavio.utils.Pair;

import java.util.ArrayList;

class Division extends Operation {

    /**
     * Working dividend: all its digits as one integer, with dividend_dec_pos of them after the
     * comma (7,5 is 75 and 1, as length_of_dividend and the zero padding read it); comma shifting
     * and each subtraction change it.
     */
    int dividend, dividend_dec_pos;
    /**
     * Only the comma count of the divisor ever changes, so divisor stays equal to
     * original_divisor.
     */
    int divisor, divisor_dec_pos;

    // mirror
    int original_dividend, original_divisor, original_dividend_dec_pos, original_divisor_dec_pos;

    /**
     * Digit sprites of the operands, followed by the sprites of the zeros padded on their left.
     */
    ArrayList<Sprite> dividend_numbers, divisor_numbers;
    /**
     * Comma sprites returned by write_on_board; they are null-checked before use.
     */
    Sprite dividend_coma, divisor_coma;

    /**
     * Set once the quotient comma has been placed, so it is placed at most once.
     */
    boolean coma_posed;
    boolean first_look4coma;
    /**
     * Number of dividend digits still to the right of the current prefix.
     */
    int dividend_rank;
    int long_op_carry, long_op_idx;
    /**
     * True after "0," has been put in front of the quotient, which shifts the row of every later
     * step by one.
     */
    boolean zero_dot;
    boolean long_op;
    /**
     * Count of zeros appended past the dividend's last digit; it moves later columns one to the
     * right each time.
     */
    int negative_shift;
    /**
     * Current prefix being divided, from which the quotient digit is found.
     */
    int local_dividend;
    int local_product;
    int remainder;
    /**
     * Number of quotient items written so far, including the leading "0"; it gives the column of
     * the next quotient digit.
     */
    int divisor_idx;
    /**
     * Quotient as strings, digits and ",", joined for the final message.
     */
    ArrayList<String> result;

    boolean rep_mul_annonce;
    boolean just_rep_mul;

    // repeated multiplications
    OperationContext rep_mul_context, op_context;
    /**
     * Area of the multiplication table; reset gives it width 1 so that draw sizes it on its first
     * call.
     */
    Rect rep_mul_frame;
    /**
     * Current table row, from 1 to 9; 10 means the table is complete.
     */
    int rm_n;
    /**
     * Digit of the current table row asked next in Interactive mode, units first.
     */
    int rep_mul_num_idx;

    // location on the grid
    int X0, Y0;
    /**
     * Set to 0 in define_operand_sprites and added to the english-style columns.
     */
    int except_x_shift_divisor, except_X0_shift;

    /**
     * reset runs here before any operand is known; define_operand_sprites runs it again once the
     * operands are read.
     */
    Division(SceneOperation _scene) {
        super(_scene);
        reset();
    }

    /**
     * Returns to the first state with the main context active, the main grid big and the table
     * grid small; grid sizes are only set when the_grid exists.
     */
    void reset() {
        ctxt.state = "look4coma";
        ctxt.next_action = null;
        divisor_idx = 0;
        dividend_rank = length_of_dividend();
        long_op = Params.mode_long;
        first_look4coma = true;
        zero_dot = false;
        negative_shift = 0;
        coma_posed = false;
        result = new ArrayList<>();
        rep_mul_frame = new Rect();
        rep_mul_frame.set(0, 0, 1, 1);
        op_context = ctxt;
        rep_mul_context = new OperationContext();
        rep_mul_context.state = "rep_mul_comp";
        rep_mul_num_idx = 0;
        rep_mul_context.next_action = null;
        rm_n = 1;
        if (scene.the_grid != null) {
            scene.the_grid.copy(scene.the_grid_big);
            scene.rep_mul_grid.copy(scene.rep_mul_grid_small);
            scene.current_grid = scene.the_grid;
        }
        rep_mul_annonce = true;
        force_launch_action = false;
    }

    /**
     * Work-row index of the current quotient digit: the leading "0" of "0," has no rows, so it is
     * not counted. In 3 ÷ 4 the digit 7 leaves divisor_idx at 2 but uses row 1, like a first digit
     * in 785 ÷ 25.
     */
    int corr_divisor_idx() {
        return divisor_idx + (zero_dot ? -1 : 0);
    }

    /**
     * True while the multiplication-table context is the active one.
     */
    @Override
    public boolean check_for_rep_mul_context() {
        return ctxt == rep_mul_context;
    }

    /**
     * Swaps the active context, the sizes of the two grids and the board all writes go to, and
     * toggles the table button; nothing changes once the division is finished. The pending
     * action's report is reset so the new context starts clean.
     */
    @Override
    public void switch_op_rep_mul() {
        if (ctxt.state == "finished") {
            return;
        }
        if (ctxt == op_context) {
            ctxt = rep_mul_context;  // op -> rep_mul
            scene.the_grid.copy(scene.the_grid_small);
            scene.rep_mul_grid.copy(scene.rep_mul_grid_big);
            scene.current_grid = scene.rep_mul_grid;
            scene.but_rep_mul.set_selection(true);
        } else {
            ctxt = op_context;  // rep_mul -> op
            scene.the_grid.copy(scene.the_grid_big);
            scene.rep_mul_grid.copy(scene.rep_mul_grid_small);
            scene.current_grid = scene.the_grid;
            scene.but_rep_mul.set_selection(false);
        }
        if (ctxt.next_action != null) {
            ctxt.next_action.report.reset();
        }
    }

    /**
     * Registers likely wrong answers for digit idx of first_operand × second_operand, with index 0
     * the units digit as the carry runs upward from it. They are the digit without the incoming
     * carry, flagged as a forgotten carry when it differs, and the digits got by adding or
     * subtracting instead. Example 25 × 3 at idx 1: the units give 15, carry 1; then 2 × 3 = 6 but
     * the digit is 7, so 6, 5 (2 + 3) and 9 (2 − 3 + 10) are registered.
     */
    void add_product_errors(LocalizedNumber number, int first_operand, int second_operand, int idx) {
        ArrayList<Integer> first_numbers;
        int x, y, carry;
        first_numbers = MathLib.numbers(first_operand);
        // do not report error if index above the number of digits
        if (idx >= first_numbers.size()) {
            return;
        }
        // do not report mult errors for more than one-by-X multiplication
        if (first_operand == 0 || second_operand > 9) {
            return;
        }
        // The carry runs from the units digit up to idx; the carry computed on the last pass is
        // not used.
        carry = 0;
        for (int i = 0; i <= idx; i++) {
            if (i == idx) {
                x = first_numbers.get(i) * second_operand;
                y = (first_numbers.get(i) * second_operand + carry) % 10;
                if (y != x % 10) {
                    number.add_error(x % 10, getText(R.string.Attention__tu_oublie_la_retenue));
                }
                number.add_error((first_numbers.get(i) + second_operand) % 10, getText(R.string.tu_dois_multiplier__pas_ajouter));
                number.add_error((first_numbers.get(i) - second_operand + 10) % 10, getText(R.string.tu_dois_multiplier__pas_soustraire));
            }
            x = first_numbers.get(i) * second_operand + carry;
            y = x % 10;
            carry = x / 10;
        }
    }

    /**
     * Registers likely wrong answers for digit idx of first_operand − second_operand. The digit
     * found by borrowing for this column but ignoring the borrow owed to the column on its right
     * is flagged as a forgotten carry when it differs, along with the digits from adding or
     * multiplying. Example 52 − 27 at idx 1: the units 2 − 7 borrow, giving 5 and borrow 1; then 5
     * − 2 is 3 without the borrow but 2 with it, so 3, 7 and 0 are registered.
     */
    void add_substraction_errors(LocalizedNumber number, int first_operand, int second_operand, int idx) {
        ArrayList<Integer> first_numbers, second_numbers;
        int x, y, r, carry;
        first_numbers = MathLib.numbers(first_operand);
        second_numbers = MathLib.numbers(second_operand);
        // do not report error if second operand is shorter than first operand
        if (first_numbers.size() < second_numbers.size()) {
            return;
        }
        // do not report error if index above the number of digits
        if (idx >= first_numbers.size()) {
            return;
        }
        carry = 0;
        for (int i = 0; i < first_numbers.size(); i++) {
            // Columns past the end of the shorter subtrahend count as 0.
            if (i < second_numbers.size()) {
                r = second_numbers.get(i);
            } else {
                r = 0;
            }
            // x borrows ten only when this column alone needs it, and never subtracts the incoming
            // borrow.
            x = first_numbers.get(i) - r + 10 * (first_numbers.get(i) < r ? 1 : 0);
            // y is the true digit, and carry is the borrow passed to the next column on the left.
            if (first_numbers.get(i) < r + carry) {
                y = first_numbers.get(i) + 10 - r - carry;
                carry = 1;
            } else {
                y = first_numbers.get(i) - r - carry;
                carry = 0;
            }
            if (i == idx) {
                if (y != x) {
                    number.add_error(x, getText(R.string.Attention__tu_oublie_la_retenue));
                }
                number.add_error((first_numbers.get(i) + r) % 10, getText(R.string.tu_dois_soustraire__pas_ajouter));
                number.add_error((first_numbers.get(i) * r) % 10, getText(R.string.tu_dois_soustraire__pas_multiplier));
            }
        }
    }

    /**
     * Column of the first quotient digit. In english style the quotient sits above the dividend,
     * starting over its leftmost written digit, zeros padded before values such as 0,05 included;
     * dividend 785 gives X0 − 2, since its units digit is at X0.
     */
    int x_result() {
        int number_width, lag;
        if (Params.english_style) {
            lag = Math.max(0, original_dividend_dec_pos - MathLib.length(original_dividend) + 1);
            number_width = MathLib.length(original_dividend) + lag;
            return X0 - number_width + 1 + except_X0_shift;
        } else {
            // Otherwise the quotient goes under the divisor, which also starts at X0 + 2.
            return X0 + 2;
        }
    }

    /**
     * The quotient row is above the dividend in english style and below the divisor row otherwise.
     */
    int y_result() {
        if (Params.english_style) {
            return Y0 - 1;
        } else {
            return Y0 + 1;
        }
    }

    /**
     * In english style the divisor sits left of the dividend, with one blank column between them
     * for the bracket draw paints. For 785 ÷ 25, X0 = 2 + 3 + 3 = 8: the divisor takes columns 3
     * and 4, column 5 stays free and the dividend takes 6 to 8.
     */
    int x_divisor() {
        int lag, len_divid;
        if (Params.english_style) {
            lag = Math.max(0, original_divisor_dec_pos - MathLib.length(original_divisor) + 1);
            len_divid = Math.max(0, original_dividend_dec_pos - MathLib.length(original_dividend) + 1);
            return X0 - MathLib.length(original_dividend) - MathLib.length(original_divisor) - len_divid - lag + except_x_shift_divisor + except_X0_shift;
        } else {
            // Otherwise the divisor starts two columns right of the dividend's units digit, after
            // the column of the vertical bar.
            return X0 + 2;
        }
    }

    int y_divisor() {
        return Y0;
    }

    /**
     * The state blocks are tested in a fixed order, so a block that sets ctxt.state directly, as
     * look4coma does when no comma remains, lets the next block run in the same call. Blocks that
     * only queue a side effect leave the state unchanged until the action is applied. Example 785
     * ÷ 25 in whole mode: prefix 7 is too small, 78 gives 3 with product 75 and remainder 3, the 5
     * is lowered, 35 gives 1 with remainder 10, and the quotient is 31.
     */
    @Override
    public void generate_next_action() {
        ArrayList<Sprite> written_symbols;
        int x, y;


        // Repeated multiplications
        if (ctxt.state.equals("rep_mul_comp")) {
            if (mode == Mode.Automatic) {
                // Automatic mode leaves the table once the row just passed, (rm_n − 1) × divisor,
                // reaches the current prefix, or once row 9 is written, since the quotient digit
                // can then be read from the rows.
                if ((rm_n - 1) * divisor < local_dividend && rm_n != 10) {
                    // check multiplications
                } else {
                    ctxt.next_action = null;
                    switch_op_rep_mul();
                    return;
                }
            }
            // After row 9 the action keeps the state and adds no target, so later steps here do
            // nothing until the contexts are switched back.
            if (rm_n == 10) {
                // leave repeated multiplications
                ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        ctxt.state = "rep_mul_comp";
                    }
                });
                ((DivisionAction) ctxt.next_action).type = "rep_mul_comp";
                return;
            }
            // The target for row digit i, units first, goes in column rank − i: 4 × 25 = 100 gives
            // rank 4 and columns 4, 3 and 2.
            int rank = MathLib.length(rm_n * original_divisor) + 1;
            written_symbols = scene.write_on_board(scene.rep_mul_grid, 0.0f, rm_n, rm_n * original_divisor, false);
            // The row's statement "n x divisor =" is written on every call in Automatic mode,
            // where each call fills a whole row, and in Interactive mode only before the row's
            // first digit.
            if (mode == Mode.Automatic || mode == Mode.Interactive && rep_mul_num_idx == 0) {
                // annonce
                scene.write_on_board(scene.rep_mul_grid, - 1 - MathLib.length(original_divisor) , rm_n, rm_n, true);
                scene.write_on_board(scene.rep_mul_grid, 0.0f, rm_n, original_divisor, true);
                Sprite mul_symb = new Sprite(scene, "x", - MathLib.length(original_divisor), rm_n, scene.rep_mul_grid, true);
                mul_symb.pad = false;
                mul_symb.movable = false;
                scene.sprites.add(mul_symb);
                Sprite eq_symb = new Sprite(scene, "=", 1.0f, rm_n, scene.rep_mul_grid, true);
                eq_symb.pad = false;
                eq_symb.movable = false;
                scene.sprites.add(eq_symb);
            }
            ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                @Override
                public void apply(Operation operation) {
                    ctxt.state = "rep_mul_comp";
                }
            });
            if (mode == Mode.Interactive) ctxt.next_action.enonce = new BasicOperation("*", rm_n, original_divisor, rep_mul_num_idx);
            else ctxt.next_action.enonce = new BasicOperation("*", rm_n, original_divisor);
            // Automatic mode fills a whole row in one action. Otherwise one digit is asked per
            // call, with dots in the columns still empty, and rm_n moves on after the row's last
            // digit.
            if (mode == Mode.Automatic) {
                for (int i = 0; i < written_symbols.size(); i++) {
                    ctxt.next_action.add_tgt(SquareType.Normal, Integer.parseInt(written_symbols.get(i).label), rank - i, rm_n);
                }
                rm_n++;
            } else {
                // let the student write
                add_product_errors(ctxt.next_action.add_tgt(SquareType.Normal, Integer.parseInt(written_symbols.get(rep_mul_num_idx).label), rank - rep_mul_num_idx, rm_n), original_divisor, rm_n, rep_mul_num_idx);
                if (mode != Mode.Automatic) {
                    // placeholders "." for the digits still to write
                    scene.delete_sprite_of_label(".");
                    for (int i = rep_mul_num_idx + 1; i < written_symbols.size(); i++) {
                        Sprite p1 = new Sprite(scene, ".", rank - i, rm_n, scene.rep_mul_grid, true);
                        p1.pad = false;
                        p1.movable = false;
                        scene.sprites.add(p1);
                    }
                }
                rep_mul_num_idx++;
                if (rep_mul_num_idx >= written_symbols.size()) {
                    rep_mul_num_idx = 0;
                    rm_n++;
                }
            }
        }

        // Look for next coma
        if (ctxt.state.equals("look4coma")) {
            // force_launch_action stays set while commas are being shifted; it is cleared by the
            // side effect and by the branch that finds no comma left.
            force_launch_action = true;
            // Each step moves both commas one place right until the divisor is whole; the dividend
            // loses a decimal or, if it has none, is multiplied by 10. 7,5 ÷ 0,25 (75 and 25, with
            // 1 and 2 decimals) becomes 75 with no decimal after one step, and 750 ÷ 25 after two.
            if (divisor_dec_pos > 0) {
                ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        ctxt.state = "look4coma";
                        first_look4coma = false;
                        divisor_dec_pos--;
                        if (dividend_dec_pos > 0) {
                            dividend_dec_pos--;
                        } else {
                            dividend *= 10;
                        }
                        // The rank is counted again because the dividend may have gained a digit.
                        dividend_rank = length_of_dividend();
                        force_launch_action = false;
                    }
                });
            } else {
                // Setting the state here lets the pre_compute_div block run in this same call.
                ctxt.state = "pre_compute_div";
                force_launch_action = false;
            }
        }

        // Pre-compute division
        if (ctxt.state.equals("pre_compute_div")) {
            // One more digit joins the prefix, which is the dividend's leading digits: 785 with
            // rank 3 gives rank 2 and prefix 785 / 100 = 7. After a subtraction the dividend holds
            // the remainder in front of the unused digits, so the same division yields remainder
            // and lowered digit together.
            dividend_rank--;
            local_dividend = dividend / MathLib.pow10(dividend_rank);
            just_rep_mul = false;
            ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                @Override
                public void apply(Operation operation) {
                    ctxt.state = "compute_div";
                }
            });
        }

        // Compute division
        if (ctxt.state.equals("compute_div")) {
            if (mode == Mode.Automatic) {
                // In Automatic mode, when the quotient digit is at least 2 and the table does not
                // yet reach the prefix, the table is filled first. The state stays compute_div, so
                // this block runs again after the switch back.
                if (local_dividend / divisor > 1 && ((rm_n - 1) * divisor < local_dividend && rm_n < 10)) {
                    ctxt.next_action = null;
                    rep_mul_annonce = true;
                    just_rep_mul = true;
                    switch_op_rep_mul();
                    return;
                }
            }
            // A decimal quotient whose first digit would be 0, once the prefix reaches the units
            // digit, gets "0," first. In 3 ÷ 4, rank 0 equals the 0 decimals and 3 / 4 = 0, so the
            // result gets "0,", the dividend becomes 30 with rank 1, and the next prefix 30 gives
            // 7.
            if (!coma_posed && Params.decimal && divisor_idx == 0 && dividend_rank == dividend_dec_pos && local_dividend / divisor == 0) {
                // add zero unit to have a first result digit
                ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        result.add("0");
                        result.add(",");
                        divisor_idx++;
                        zero_dot = true;
                        // With no dividend digit left, a zero is appended so that the next prefix
                        // has a digit to take.
                        if (dividend_rank <= 0) {
                            dividend *= 10;
                            dividend_rank++;
                        }
                        coma_posed = true;
                        force_launch_action = false;
                        ctxt.state = "pre_compute_div";
                    }
                });
                ((DivisionAction) ctxt.next_action).type = "except_first_zero";
                force_launch_action = true;
                return;
            }
            // Before the first quotient digit, a prefix smaller than the divisor takes another
            // digit instead of giving a leading 0; on the last digit, with rank 0, a 0 quotient
            // digit is still written. In 785 ÷ 25, 7 < 25, so the prefix grows to 78.
            if (divisor_idx == 0 && dividend_rank > 0 && local_dividend < divisor) {
                // problem dividend < divisor and we are not at the last turn, there is no way to divide
                ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        ctxt.state = "pre_compute_div";
                    }
                });
                ((DivisionAction) ctxt.next_action).type = "compute_div";
                return;
            }
            // local_product and remainder are kept for the product and remainder states that
            // follow.
            local_product = divisor * (local_dividend / divisor);
            remainder = local_dividend - local_product;
            result.add(String.format("%d", local_dividend / divisor));
            // With written subtraction the product row comes next; without it the remainder is
            // written at once. Both side effects remove product × 10^rank from the dividend,
            // leaving the remainder before the unused digits: 785 − 75 × 10 = 35.
            if (Params.soustraction) {
                ctxt.next_action = new DivisionAction(this, SquareType.Normal, local_dividend / divisor, x_result() + divisor_idx, y_result(), new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        divisor_idx++;
                        dividend -= local_product * MathLib.pow10(dividend_rank);
                        // The product is written in one step outside long mode, for quotient
                        // digits 0 or 1, or for a zero product. Otherwise it is written digit by
                        // digit.
                        boolean compute_product_next = !long_op || local_dividend / divisor < 2 || local_product == 0;
                        if (compute_product_next) ctxt.state = "compute_product";
                        else {
                            long_op_idx = 0;
                            long_op_carry = 0;
                            ctxt.state = "compute_long_product";
                        }
                    }
                });
            } else {
                ctxt.next_action = new DivisionAction(this, SquareType.Normal, local_dividend / divisor, x_result() + divisor_idx, y_result(), new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        divisor_idx++;
                        dividend -= local_product * MathLib.pow10(dividend_rank);
                        ctxt.state = "compute_remainder";
                        long_op_idx++;
                    }
                });
            }
            ctxt.next_action.enonce = new BasicOperation("/", local_dividend, divisor);
            ctxt.next_action.add_indication(scene.view.reverse_args_for_japan(getText(R.string.combien_de_fois_y_a_t_il_d_dans_d_), divisor, local_dividend));
            ctxt.next_action.add_indication(String.format(getText(R.string.tu_peux_te_servir_du_repertoire_multiplicatif)));
        }

        // Compute long product, if long operation mode
        if (ctxt.state.equals("compute_long_product")) {
            // Product digits are asked one per call, units first, up to the place of the divisor's
            // leftmost digit. That last call also asks for the extra digit a carry adds: for 25 ×
            // 7 = 175, call 0 asks for 5, and call 1 asks for 7 and the 1 beside it.
            if (local_product > 0 && long_op_idx < MathLib.length(divisor) - 1) {
                // continue with the next digit of the product
                ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        ctxt.state = "compute_long_product";
                        long_op_idx++;
                    }
                });
            } else if (long_op && local_product != 0) {
                // go to long remainder
                ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        ctxt.state = "compute_long_remainder";
                        long_op_carry = 0;
                        long_op_idx = 0;
                    }
                });
            } else {
                ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        ctxt.state = "compute_remainder";
                        long_op_idx++;
                    }
                });
            }
            // x is the column of the digit asked now: the prefix's units column X0 − rank, moved
            // right by appended zeros and left by the digit index. y is the row above this
            // quotient digit's remainder row, with two rows per digit.
            x = X0 - dividend_rank - long_op_idx + negative_shift;
            y = Y0 + corr_divisor_idx() * 2 - 1;
            written_symbols = scene.write_on_board(scene.the_grid, x, y, local_product, false);
            // The test uses the index before the side effect increments it, so the last digit
            // place of the divisor falls to the else branch.
            if (long_op_idx < MathLib.length(divisor) - 1) {
                int quotient_digit = local_dividend / divisor;
                LocalizedNumber tg = ctxt.next_action.add_tgt(SquareType.Normal, Integer.parseInt(written_symbols.get(long_op_idx).label), x, y);
                add_product_errors(tg, divisor, quotient_digit, long_op_idx);
                if (mode != Mode.Automatic) {
                    // placeholders "." for the digits still to write
                    scene.delete_sprite_of_label(".");
                    for (int i = long_op_idx + 1; i < written_symbols.size(); i++) {
                        Sprite p1 = new Sprite(scene, ".", x + long_op_idx - i, y, scene.the_grid, true);
                        p1.pad = false;
                        p1.movable = false;
                        scene.sprites.add(p1);
                    }
                }
            } else {
                // show top of the retenue
                scene.delete_sprite_of_label(".");
                int quotient_digit = local_dividend / divisor;
                LocalizedNumber tg = ctxt.next_action.add_tgt(SquareType.Normal, Integer.parseInt(written_symbols.get(long_op_idx).label), x, y);
                add_product_errors(tg, divisor, quotient_digit, long_op_idx);
                // A product longer than the divisor, such as 175 for 25 × 7, has its carry digit
                // asked one column further left in the same call.
                if (MathLib.length(local_product) > long_op_idx + 1) {
                    ctxt.next_action.add_tgt(SquareType.Normal, Integer.parseInt(written_symbols.get(long_op_idx + 1).label), x - 1, y);
                    add_product_errors(tg, divisor, quotient_digit, long_op_idx + 1);
                }
            }
            ctxt.next_action.enonce = new BasicOperation("*", local_dividend / divisor, divisor, long_op_idx);
            ctxt.next_action.add_indication(String.format(getText(R.string.il_faut_faire_une_multiplication)));
            ctxt.next_action.add_indication(String.format(getText(R.string.il_faut_multiplier_d_par_d), divisor, local_dividend / divisor));
            ctxt.next_action.add_indication(String.format(getText(R.string.tu_peux_te_servir_du_repertoire_multiplicatif)));
        }

        // Compute product
        if (ctxt.state.equals("compute_product")) {
            x = X0 - dividend_rank + negative_shift;
            y = Y0 + corr_divisor_idx() * 2 - 1;
            written_symbols = scene.write_on_board(scene.the_grid, x, y, local_product, false);
            // The one-step product leads to a digit-by-digit remainder only in long mode with a
            // nonzero product.
            if (long_op && local_product != 0) {
                ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        ctxt.state = "compute_long_remainder";
                        long_op_carry = 0;
                        long_op_idx = 0;
                    }
                });
            } else {
                ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        ctxt.state = "compute_remainder";
                    }
                });
            }
            for (int i = 0; i < written_symbols.size(); i++) {
                ctxt.next_action.add_tgt(SquareType.Normal, Integer.parseInt(written_symbols.get(i).label), x - i, y);
            }
            ctxt.next_action.enonce = new BasicOperation("*", local_dividend / divisor, divisor);
            ctxt.next_action.add_indication(String.format(getText(R.string.il_faut_faire_une_multiplication)));
            ctxt.next_action.add_indication(String.format(getText(R.string.il_faut_multiplier_d_par_d), divisor, local_dividend / divisor));
            ctxt.next_action.add_indication(String.format(getText(R.string.tu_peux_te_servir_du_repertoire_multiplicatif)));
        }

        // Compute long remainder, if long operation mode
        if (ctxt.state.equals("compute_long_remainder")) {
            // The remainder uses the prefix's columns, on the row under the product when
            // subtraction is written, or the row right after the quotient row otherwise.
            x = X0 - dividend_rank + negative_shift;
            if (Params.soustraction) y = Y0 + corr_divisor_idx() * 2;
            else y = Y0 + corr_divisor_idx();
            // The remainder is asked one digit per call across every column of the prefix, so 78 −
            // 75 asks 3 and then 0.
            boolean last = long_op_idx == MathLib.length(local_dividend) - 1;
            // The subtraction line and minus sign are drawn once, with the first digit.
            if (long_op_idx == 0 && Params.soustraction) {
                graphics.add(new Line(scene.the_grid, X0 - dividend_rank + negative_shift - MathLib.length(local_dividend), Y0 + corr_divisor_idx() * 2, X0 - dividend_rank + negative_shift, Y0 + corr_divisor_idx() * 2));
                Sprite p = new Sprite(scene, "-", X0 - dividend_rank + negative_shift - Math.max(MathLib.length(local_product), MathLib.length(local_dividend)), Y0 + corr_divisor_idx() * 2 - 1, scene.the_grid);
                scene.sprites.add(p);
            }
            if (last) {
                ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        ctxt.state = "turn_over";
                    }
                });
            } else {
                ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                    @Override
                    public void apply(Operation operation) {
                        ctxt.state = "compute_long_remainder";
                        long_op_idx++;
                    }
                });
            }
            written_symbols = scene.write_on_board(scene.the_grid, x, y, remainder, false);
            if (last) {
                scene.delete_sprite_of_label(".");
                // Columns past the remainder's own digits expect 0.
                for (int i = long_op_idx; i < MathLib.length(local_dividend); i++) {
                    int value;
                    if (i < written_symbols.size()) {
                        value = Integer.parseInt(written_symbols.get(i).label);
                    } else {
                        value = 0;
                    }
                    add_substraction_errors(ctxt.next_action.add_tgt(SquareType.Normal, value, x - i, y), local_dividend, local_product, i);
                }
            } else {
                int value;
                if (long_op_idx < written_symbols.size()) {
                    value = Integer.parseInt(written_symbols.get(long_op_idx).label);
                } else {
                    value = 0;
                }
                add_substraction_errors(ctxt.next_action.add_tgt(SquareType.Normal, value, x - long_op_idx, y), local_dividend, local_product, long_op_idx);
                if (mode != Mode.Automatic) {
                    // placeholders "." for the digits still to write
                    scene.delete_sprite_of_label(".");
                    // Dots cover the widest of the remainder, the product and the prefix.
                    int maxlen = Math.max(written_symbols.size(), Math.max(MathLib.length(local_product), MathLib.length(local_dividend)));
                    for (int i = long_op_idx + 1; i < maxlen; i++) {
                        Sprite p1 = new Sprite(scene, ".", x - i, y, scene.the_grid, true);
                        p1.pad = false;
                        p1.movable = false;
                        scene.sprites.add(p1);
                    }
                }
            }
            ctxt.next_action.enonce = new BasicOperation("-", local_dividend, local_product, long_op_idx);
            ctxt.next_action.add_indication(String.format(getText(R.string.il_faut_faire_une_soustraction)));
            ctxt.next_action.add_indication(scene.view.reverse_args_for_japan(getText(R.string.il_faut_soustraire_d_a_d), local_product, local_dividend));
        }

        // Compute remainder
        if (ctxt.state.equals("compute_remainder")) {
            // In one step the remainder's own digits are all asked together; the line under the
            // product spans the prefix width, and the minus sign sits left of the wider of product
            // and prefix, on the product row.
            if (Params.soustraction) y = Y0 + corr_divisor_idx() * 2;
            else y = Y0 + corr_divisor_idx();
            if (Params.soustraction) {
                graphics.add(new Line(scene.the_grid, X0 - dividend_rank + negative_shift - MathLib.length(local_dividend), y, X0 - dividend_rank + negative_shift, y));
                Sprite p = new Sprite(scene, "-", X0 - dividend_rank + negative_shift - Math.max(MathLib.length(local_product), MathLib.length(local_dividend)), Y0 + corr_divisor_idx() * 2 - 1, scene.the_grid);
                scene.sprites.add(p);
            }
            // Like the product, the remainder is right-aligned on the prefix's units column, moved
            // by any appended zeros.
            x = X0 - dividend_rank + negative_shift;
            written_symbols = scene.write_on_board(scene.the_grid, x, y, remainder, false);
            ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                @Override
                public void apply(Operation operation) {
                    ctxt.state = "turn_over";
                }
            });
            for (int i = 0; i < written_symbols.size(); i++) {
                add_substraction_errors(ctxt.next_action.add_tgt(SquareType.Normal, Integer.parseInt(written_symbols.get(i).label), x - i, y), local_dividend, local_product, i);
            }
            ctxt.next_action.enonce = new BasicOperation("-", local_dividend, local_product);
            ctxt.next_action.add_indication(String.format(getText(R.string.il_faut_faire_une_soustraction)));
            ctxt.next_action.add_indication(scene.view.reverse_args_for_japan(getText(R.string.il_faut_soustraire_d_a_d), local_product, local_dividend));
        }

        // Turn over
        if (ctxt.state.equals("turn_over")) {
            // Whole-number mode stops once every dividend digit is used. Decimal mode keeps
            // appending zeros until the remainder is also 0, or until the quotient holds ten
            // digits (and its comma), as many as the board's rows hold: 1 ÷ 3 stops at 0,333333333.
            boolean done = !Params.decimal && dividend_rank == 0;
            done = done || Params.decimal && dividend_rank <= 0 && (remainder == 0 || result.size() > 10);
            if (done) {
                ctxt.state = "finished";
                // Elapsed time is stored at the end; in Interactive mode with scoring the score is
                // also spoken, sent and recorded.
                scene.chrono = Chrono.get("division").elapsed();
                if (Params.score && mode == Mode.Interactive) {
                    int score = compute_score(true);
                    String msg = String.format(getText(R.string.l_operation_est_finie_Ton_score_est_de_d_pour_cent), score);
                    Speaker.push_word(msg);
                    scene.view.send_to_server(String.format("score=%d", score));
                    scene.view.scene_record.push_score(score);
                } else {
                    String msg = String.format(getText(R.string.l_operation_est_finie));
                    Speaker.push_word(msg);
                }
                // The quotient text joins the result items, "0" and "," included, so 3 ÷ 4 reads
                // 0,75.
                String quotient = "";
                for (String s : result) {
                    quotient += s;
                }
                String msg;
                // Japanese strings take the quotient and remainder as format arguments; other
                // languages join the pieces.
                if (!Params.japanese) {
                    msg = getText(R.string.le_quotient_est_de_)+" "+quotient+getText(R.string.__et_le_reste_vaut_)+String.format("%d",remainder);
                } else {
                    msg = String.format(getText(R.string.le_quotient_est_de_),quotient)+String.format(getText(R.string.__et_le_reste_vaut_),remainder);
                }
                Speaker.push_word(msg);
                scene.touch_and_quit();
                return;
            }
            int lowered_digit = 0;
            // With digits left, the next one is brought down. Otherwise a zero is appended and
            // later columns shift one to the right, with lowered_digit staying 0.
            if (dividend_rank > 0) {
                // The next digit is the one at place rank − 1 of the remaining dividend: 35 with
                // rank 1 gives 35 / 1 % 10 = 5.
                lowered_digit = (dividend/MathLib.pow10(dividend_rank-1)) % 10;
            } else {
                dividend *= 10;
                dividend_rank++;
                negative_shift++;
            }
            // In Interactive decimal mode the quotient comma is drawn once, when the digit lowered
            // now is the dividend's first decimal (rank equals its decimal count) or the first
            // appended zero (rank 1 after the first shift). It sits half a column left of the next
            // quotient digit.
            if (!coma_posed && mode == Mode.Interactive && Params.decimal) {
                // if decimal calculus: see if we have to post the result coma
                if (dividend_rank == dividend_dec_pos || (dividend_rank == 1 && negative_shift == 1)) {
                    Sprite coma_sprite = new Sprite(scene, ",", x_result() - 0.5f + divisor_idx, y_result(), scene.the_grid, true);
                    scene.sprites.add(coma_sprite);
                    result.add(",");
                    coma_posed = true;
                }
            }
            // Column of the lowered digit, dividend place rank − 1, moved right by appended zeros.
            x = X0 - dividend_rank + 1 + negative_shift;
            if (Params.soustraction) y = Y0 + corr_divisor_idx() * 2;
            else y = Y0 + corr_divisor_idx();
            written_symbols = scene.write_on_board(scene.the_grid, x, y, lowered_digit, false);
            ctxt.next_action = new DivisionAction(this, new OperationSideEffect() {
                @Override
                public void apply(Operation operation) {
                    ctxt.state = "pre_compute_div";
                }
            });
            for (int i = 0; i < written_symbols.size(); i++) {
                ctxt.next_action.add_tgt(SquareType.Normal, Integer.parseInt(written_symbols.get(i).label), x - i, y);
            }
            // The statement "T" carries the lowered digit for the lowering step.
            ctxt.next_action.enonce = new BasicOperation("T", lowered_digit);
            ctxt.next_action.add_indication(String.format(getText(R.string.maintenant__il_faut_abaisser_un_chiffre)));
            ctxt.next_action.add_indication(String.format(getText(R.string.il_faut_abaisser_le_d),lowered_digit));
        }

        ((DivisionAction) ctxt.next_action).type = ctxt.state;
    }

    /**
     * Digit count including zeros written before the comma, as for the dividend below.
     */
    int length_of_divisor() {
        return Math.max(divisor_dec_pos + 1, MathLib.length(divisor));
    }

    /**
     * Digit count including zeros written before the comma: 0,05, stored as 5 with 2 decimals,
     * counts 3.
     */
    int length_of_dividend() {
        return Math.max(dividend_dec_pos + 1, MathLib.length(dividend));
    }

    /**
     * Reads the two operands (index 1 is the dividend, index 0 the divisor), keeps copies of their
     * first values for layout, sets the origin X0, Y0 and writes both numbers on the board with
     * their padded zeros and commas. It returns at once unless there are exactly two operands.
     */
    void define_operand_sprites(Canvas canvas) {
        int lag;

        if (operands.size() != 2) {
            return;
        }

        // The original copies keep the layout fixed while comma shifting and subtraction change
        // the working values.
        dividend = operands.get(1).brut_value;
        dividend_dec_pos = operands.get(1).dec_position;
        divisor = operands.get(0).brut_value;
        divisor_dec_pos = operands.get(0).dec_position;
        original_dividend = dividend;
        original_divisor = divisor;
        original_dividend_dec_pos = dividend_dec_pos;
        original_divisor_dec_pos = divisor_dec_pos;

        except_x_shift_divisor = 0;
        except_X0_shift = 0;

        if (scene != null && scene.view != null && scene.view.scene_record != null) {
            scene.view.scene_record.push_op_in_history(operands.get(1), operands.get(0), mode);
        }

        // position of application is defined here
        if (!Params.english_style) {
            X0 = MathLib.length(original_dividend) + 2;
            // Y0 is the small table grid's origin measured in grid rows, minus three rows.
            Y0 = (int) (scene.rep_mul_grid_small.O.y / scene.the_grid.height - 3.0);
        } else {
            X0 = MathLib.length(original_divisor) + MathLib.length(original_dividend) + 3;
            Y0 = (int) (scene.rep_mul_grid_small.O.y / scene.the_grid.height - 3.0);
        }

        Pair<ArrayList<Sprite>,Sprite> p;

        // lag counts zeros written before a divisor whose decimals outnumber its digits, as in
        // 0,05. They go from x_divisor rightward, and the digits end at x_divisor − 1 + length +
        // lag.
        lag = Math.max(0, divisor_dec_pos - MathLib.length(divisor) + 1);
        p = scene.write_on_board(scene.the_grid, x_divisor() - 1 + MathLib.length(divisor) + lag, y_divisor(), new DecNumber(divisor, divisor_dec_pos), true);
        divisor_numbers = p.first;
        ArrayList<Sprite> divisor_zeros = new ArrayList<>();
        for (int i = 0; i < lag; i++) {
            divisor_zeros.addAll(scene.write_on_board(scene.the_grid, x_divisor() + i, y_divisor(), 0, true));
        }
        divisor_numbers.addAll(divisor_zeros);
        divisor_coma = p.second;

        p = scene.write_on_board(scene.the_grid, X0, Y0, new DecNumber(dividend, dividend_dec_pos), true);
        // add zeros
        ArrayList<Sprite> dividend_zeros = new ArrayList<>();
        // Zeros before a dividend such as 0,05 are written to the left of its digits, one per
        // missing place.
        for (int i = 0; i < dividend_dec_pos - MathLib.length(dividend) + 1; i++) {
            dividend_zeros.addAll(scene.write_on_board(scene.the_grid, X0 - MathLib.length(dividend) - i, Y0, 0, true));
        }
        dividend_numbers = p.first;
        dividend_numbers.addAll(dividend_zeros);

        dividend_coma = p.second;

        // pad is set on every operand digit, zero and comma sprite.
        for (Sprite s: dividend_numbers) {
            s.pad = true;
        }
        if (dividend_coma != null) {
            dividend_coma.pad = true;
        }
        for (Sprite s: divisor_numbers) {
            s.pad = true;
        }
        if (divisor_coma != null) {
            divisor_coma.pad = true;
        }
        // reset runs last so that dividend_rank and the start state use the operands just read.
        reset();
    }

    /**
     * Besides drawing, the first call with two operands in state init builds the operand sprites.
     * The table area is sized to the top-right third of the canvas on the first draw, since reset
     * leaves it 1 wide.
     */
    @Override
    public void draw(Canvas canvas) {
        Paint paint;
        int w;
        int x0, y, y0, y1;

        super.draw(canvas);

        if (rep_mul_frame.width() < 2) {
            rep_mul_frame.set(canvas.getWidth()*2/3, 0, canvas.getWidth(), canvas.getHeight()/3);
        }

        if (operands.size() != 2) {
            return;
        }

        if (global_state.equals("init")) {
            define_operand_sprites(canvas);
            global_state = "running";
        }

        paint = new Paint();
        // Strokes are a tenth of a grid square high.
        paint.setStrokeWidth((int)(scene.the_grid.height / 10));
        paint.setColor(Params.foreground);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The vertical bar runs down from the top of row Y0 to the bottom of row Y0 + 1, through
        // the middle of the square addressed as column X0 + 1, between the dividend's units digit
        // and the divisor. The line under the divisor is raised a tenth of a square and spans its
        // length plus one square.
        if (!Params.english_style) {
            // draw a vertical bar
            w = -scene.the_grid.square(0,0).height()/10;
            x0 = (scene.the_grid.square(0, -X0 - 1).left + scene.the_grid.square(0, -X0 - 1).right) / 2;
            y0 = scene.the_grid.square(Y0, 0).top;
            y1 = scene.the_grid.square(Y0 + 1, 0).bottom;
            canvas.drawLine(x0, y0, x0, y1, paint);
            y = scene.the_grid.square(Y0, 0).bottom + w;
            canvas.drawLine(x0, y, (int)(x0+(MathLib.length(divisor)+1)*scene.the_grid.width), y, paint);
        } else {
            // draw a horizontal bar
            int lag = Math.max(0, original_dividend_dec_pos - MathLib.length(original_dividend) + 1);
            int number_width = MathLib.length(original_dividend) + lag;
            int dx = scene.the_grid.square(0,0).width();
            w = -scene.the_grid.square(0,0).height()/10;
            y0 = scene.the_grid.square(Y0, 0).bottom;
            y1 = scene.the_grid.square(Y0, 0).top + w;
            // The bracket is the right half of an oval (from −90° through 180° clockwise, as
            // Android measures angles), set in the column just left of the dividend's written
            // width. The line over the dividend starts there and spans number_width + 1 squares.
            x0 = (scene.the_grid.square(0, -X0 - except_X0_shift + number_width).left + scene.the_grid.square(0, -X0 - except_X0_shift + number_width).right) / 2;
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(new RectF(x0 - dx / 4.0f, y1, x0 + dx / 4.0f, y0), -90.0f, 180.0f, false, paint);
            canvas.drawLine(x0, y1, (int)(x0+(number_width+1)*scene.the_grid.width), y1, paint);
        }
    }
}
