package app.candidate.detail;

import java.util.Iterator;

import kotlin.collections.Grouping;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Groups raw input declarations by their name, the part before the first colon.
 */
public final class InputNameGrouping implements Grouping {
    final Iterable inputs;

    public InputNameGrouping(Iterable iterable) {
        this.inputs = iterable;
    }

    /**
     * The grouping key is the name, the text before the first ":". For "a:uint:1" the key is "a".
     */
    @Override
    public Object keyOf(Object obj) {
        return StringsKt.split((String) obj, new String[]{":"}, false, 0).get(0);
    }

    @Override
    @NotNull
    public Iterator<String> sourceIterator() {
        return this.inputs.iterator();
    }
}
