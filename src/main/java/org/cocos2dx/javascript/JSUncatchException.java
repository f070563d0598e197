/*
 * Exception with a message whose stack trace is a single frame made from the given class and
 * method names, with no file and line -2.
 */
package org.cocos2dx.javascript;

public class JSUncatchException extends Exception {
    private StackTraceElement[] _stacks = new StackTraceElement[1];
    public JSUncatchException(String methodClass,String message,String methodName) {
        super(message);
        _stacks[0] = new StackTraceElement(methodClass, methodName, null, -2);
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        return _stacks;
    }
}
