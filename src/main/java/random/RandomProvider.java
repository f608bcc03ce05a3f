/*
 * Backs the Kotlin random API with a java.util.Random held per thread, so each thread draws from
 * its own generator.
 */
package random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class RandomProvider extends AbstractPlatformRandom {
    private final ThreadLocal<Random> implStorage = new ThreadLocal<Random>() {
        @Override
        protected Random initialValue() {
            // Runs on a thread's first get, creating that thread's generator lazily.
            return new Random();
        }
    };

    @Override
    public Random getImpl() {
        Random random = this.implStorage.get();
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return random;
    }
}
