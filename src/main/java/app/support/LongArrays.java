package app.support;

public class LongArrays {

    //long[] of 1 element containing 0
    public static final long[] ZERO = new long[]{0l};
}
