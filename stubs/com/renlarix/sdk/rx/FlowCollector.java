// Stand-in for the renlarix SDK's flow collector: receives each emitted value.
package com.renlarix.sdk.rx;

public interface FlowCollector {
    void emit(Object value);
}
