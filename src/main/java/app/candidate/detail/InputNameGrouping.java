package app.candidate.detail;

import java.util.Iterator;

import kotlin.h0.k_2;
import kotlin.y.a0;

import org.jetbrains.annotations.NotNull;

/**
 * Groups raw input declarations by their name, the part before the first colon.
 */
public final class InputNameGrouping implements a0 {
    final Iterable inputs;

    public InputNameGrouping(Iterable iterable) {
        this.inputs = iterable;
    }

    /**
     * The grouping key is the name, the text before the first ":". For "a:uint:1" the key is "a".
     */
    @Override
    public Object a(Object obj) {
        return k_2.v0((String) obj, new String[]{":"}, false, 0, 6, null).get(0);
    }

    @Override
    @NotNull
    public Iterator<String> b() {
        return this.inputs.iterator();
    }
}
