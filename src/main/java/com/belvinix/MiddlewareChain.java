/*
 * Runs one argument through the links recursively. The private proceed hands the argument to link
 * index with a callback that resumes at index + 1, so each link may pass on a different argument,
 * and after the last link the end action gets whatever arrived. The end action runs only if every
 * link calls next.
 */
package com.belvinix;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Passes an argument through the links in order, then to the end action. A link goes on by calling
 * next with the argument; a link that never calls next stops the chain there.
 */
public class MiddlewareChain<T> {

    public interface Link {
        Object proceed(Object arg, Function1 next);
    }

    private final T arg;
    private List<? extends Link> middlewares = new ArrayList<>();

    public MiddlewareChain(T arg) {
        this.arg = arg;
    }

    /**
     * The list is kept as given, not copied, so later changes the caller makes to it show up in
     * the next run.
     */
    public void setMiddlewares(List<? extends Link> middlewares) {
        this.middlewares = middlewares;
    }

    public void run(Function1<? super T, Unit> end) {
        proceed(0, arg, end);
    }

    private void proceed(int index, Object arg, Function1 end) {
        if (index < middlewares.size()) {
            // A link that calls next twice runs the rest of the chain and the end action twice;
            // each link adds a level of nesting to the call stack.
            middlewares.get(index).proceed(arg, (Function1<Object, Unit>) next -> {
                proceed(index + 1, next, end);
                return Unit.INSTANCE;
            });
        } else {
            end.invoke(arg);
        }
    }
}
