package random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class RandomProvider extends RandomBase {
    private final ImplStorage implStorage = new ImplStorage();

    @Override
    public Random getRandom() {
        Object obj = this.implStorage.get();
        Intrinsics.checkNotNullExpressionValue(obj, "implStorage.get()");
        // The cast throws ClassCastException if the storage holds a non-Random object.
        return (Random) obj;
    }
}
