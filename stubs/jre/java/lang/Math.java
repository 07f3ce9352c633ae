// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

public final class Math {
    private Math() {
    }

    public static final double E = 2.718281828459045;
    public static final double PI = 3.141592653589793;

    public static int abs(int a) {
        return 0;
    }

    public static long abs(long a) {
        return 0;
    }

    public static float abs(float a) {
        return 0;
    }

    public static double abs(double a) {
        return 0;
    }

    public static int max(int a, int b) {
        return 0;
    }

    public static long max(long a, long b) {
        return 0;
    }

    public static float max(float a, float b) {
        return 0;
    }

    public static double max(double a, double b) {
        return 0;
    }

    public static int min(int a, int b) {
        return 0;
    }

    public static long min(long a, long b) {
        return 0;
    }

    public static float min(float a, float b) {
        return 0;
    }

    public static double min(double a, double b) {
        return 0;
    }

    public static double sqrt(double a) {
        return 0;
    }

    public static double pow(double a, double b) {
        return 0;
    }
}
