package com.ixsavio.operationlib.operation;

/**
 * What a step changes once it is done.
 */
public interface OperationSideEffect {
    void apply(Operation operation);
}
