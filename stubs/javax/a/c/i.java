/* Adapter: the JSR-275 unit holder (javax.measure.unit) under the letter name the code uses; a_4 is the dimensionless
   javax.measure.unit.Unit.ONE. */
package javax.a.c;

public final class i {
    public static final Object a_4 = javax.measure.unit.Unit.ONE;

    private i() {}
}
