/*
 * Immutable complex value whose add, subtract and multiply each return a new instance. The FFT
 * combines values through these methods, and VoiceAnimation reads abs() of each output bin as its
 * magnitude. A NaN operand makes subtract and multiply return NAN. Any infinite part makes
 * multiply return INFINITE.
 */
package com.amazon.dictation.ui;

/**
 * A complex number abstraction
 */
class Complex
{
    public static final Complex NAN = new Complex(Double.NaN, Double.NaN);
    /**
     * Holds 0 + 1i, so multiply(ONE) turns a + bi into -b + ai, a quarter-turn rotation.
     */
    public static final Complex ONE = new Complex(0.0, 1.0);
    public static final Complex INFINITE = new Complex(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

    private final double real;
    private final double imaginary;

    public Complex(double real, double imaginary)
    {
        this.real = real;
        this.imaginary = imaginary;
    }

    /**
     * Builds every result of add, subtract and multiply, so a subclass can return its own type;
     * the constants NAN and INFINITE are returned without it.
     */
    protected Complex create(double real, double imaginary)
    {
        return new Complex(real, imaginary);
    }

    public Complex add(Complex other)
    {
        // No NaN check here, unlike subtract and multiply; a NaN part still yields NaN through
        // plain double addition.
        return create(real + other.getReal(), imaginary + other.getImaginary());
    }

    public boolean isNaN()
    {
        return Double.isNaN(real) || Double.isNaN(imaginary);
    }

    public double abs()
    {
        return Math.hypot(real, imaginary);
    }

    public Complex subtract(Complex other)
    {
        if(isNaN() || other.isNaN())
        {
            return NAN;
        }
        double newReal = real - other.getReal();
        double newImaginary = imaginary - other.getImaginary();
        return create(newReal, newImaginary);
    }

    public Complex multiply(Complex other)
    {
        if(isNaN() || other.isNaN())
        {
            return Complex.NAN;
        }
        // Infinite parts skip the product formula, where infinity times zero would give NaN.
        if(Double.isInfinite(real) || Double.isInfinite(imaginary) ||
                Double.isInfinite(other.real) || Double.isInfinite(other.imaginary))
        {
            return INFINITE;
        }
        // (a+bi)(c+di) = (ac-bd) + (ad+bc)i
        double newReal = real * other.real - imaginary * other.imaginary;
        double newImaginary = real * other.imaginary + imaginary * other.real;
        return create(newReal, newImaginary);
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == null)
        {
            return false;
        }
        if(getClass() != o.getClass())
        {
            return false;
        }
        Complex that = (Complex) o;
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, which matches the Double
        // hashes used by hashCode.
        return Double.compare(real, that.real) == 0 && Double.compare(imaginary, that.imaginary) == 0;
    }

    public double getImaginary()
    {
        return imaginary;
    }

    public double getReal()
    {
        return real;
    }

    @Override
    public int hashCode()
    {
        return java.util.Objects.hash(real, imaginary);
    }

    @Override
    public String toString()
    {
        // Example: 1 - 2i prints "1.0 - 2.0i", 0 + 2i prints "2.0i", and 3 + 0i prints "3.0".
        return
                imaginary == 0.0 ? "" + real :
                        real == 0.0 ? imaginary + "i" :
                                imaginary < 0.0 ? real + " - " + (-imaginary) + "i" :
                                        real + " + " + imaginary + "i";
    }
}
