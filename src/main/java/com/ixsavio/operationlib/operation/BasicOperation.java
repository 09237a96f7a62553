package com.ixsavio.operationlib.operation;

/**
 * A step's statement: "/" a by b, "*" a times b, "-" a minus b, "T" bring down the digit a.
 * digit_index is the digit of the result that the step asks for, units first.
 */
public class BasicOperation {
    public String op;
    public int a, b, digit_index;

    public BasicOperation(String op, int a, int b, int digit_index) {
        this.op = op;
        this.a = a;
        this.b = b;
        this.digit_index = digit_index;
    }

    public BasicOperation(String op, int a, int b) {
        this(op, a, b, 0);
    }

    public BasicOperation(String op, int a) {
        this(op, a, 0, 0);
    }

    @Override
    public String toString() {
        switch (op) {
            case "T":
                return "↓ " + a;
            case "/":
                return a + " ÷ " + b;
            case "*":
                return a + " × " + b;
            default:
                return a + " − " + b;
        }
    }
}
