package shop;

/** The live state that EvalExample reads. */
public class Shop {
    static int total = 20;
    public static Shop main = new Shop("Ann");
    static double[] prices = { 1.5, 2.25, 4.0 };
    String owner;
    int[] stock = { 3, 0, 7 };

    Shop(String owner) {
        this.owner = owner;
    }
}
