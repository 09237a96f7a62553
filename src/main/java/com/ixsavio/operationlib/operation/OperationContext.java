package com.ixsavio.operationlib.operation;

/**
 * Where an operation stands: its state and the step it waits for.
 */
public class OperationContext {
    public String state;
    public Action next_action;
}
