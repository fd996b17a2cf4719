/**
 * Does fixed-point arithmetic with 8 fraction bits: fromInt(i, f) adds f hundred-thousandths, so
 * fromInt(1, 50000) gives 384, meaning 1.5; multiply and divide widen to long before shifting.
 */
public class Calc {

    // fixed point: the low 8 bits hold the fraction
    public static int fromInt(int i) {
        return i << 8;
    }

    public static int fromInt(int i, int f) {
        return (i << 8) + f * 256 / 100000;
    }

    public static int multiply(int a, int b) {
        return (int) ((long) a * b >> 8);
    }

    public static int divide(int a, int b) {
        return (int) (((long) a << 8) / b);
    }

    public static int toInt(int a) {
        return a >> 8;
    }
}
