// Stand-in for the Pushwoosh callback that receives the outcome of a call.
package com.pushwoosh.function;

public interface Callback {
    void process(Result result);
}
