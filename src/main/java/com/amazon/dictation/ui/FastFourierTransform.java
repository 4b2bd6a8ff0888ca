package com.amazon.dictation.ui;

import java.io.Serializable;

/**
 * A Fast Fourier Transform abstraction
 */

class FastFourierTransform implements Serializable
{
    /**
     * Each instance keeps its own root table, which is recomputed only when the transform size
     * changes.
     */
    private RootsOfUnity roots = new RootsOfUnity();

    public FastFourierTransform()
    {
    }

    /**
     * Check if the length of {@code a} is a power of 2, if not,
     * throw {@code NullPointerException("roots of unity have not been computed yet")}.
     *
     * @param a Object array to check
     * @throws NullPointerException when the length is not a power of two
     */
    public static void checkPowerOfTwoLength(Object[] a)
    {
        // A length that is not a power of two is reported as NullPointerException, not
        // IllegalArgumentException.
        if(!isPowerOfTwo(a.length))
        {
            throw new NullPointerException("roots of unity have not been computed yet");
        }
    }

    /**
     * Check if a number is a power of 2.
     *
     * @return true, if the number is a power of two.
     */
    public static boolean isPowerOfTwo(long n)
    {
        // Clearing the lowest set bit leaves 0 only for powers of two: 8 & 7 is 0 but 12 & 11 is
        // 8.
        return n > 0 && (n & (n - 1)) == 0;
    }

    public Complex[] transform(final Complex[] dataIn)
    {
        // Runs before the power-of-two check, so an empty array fails here; a length from an array
        // is never negative, so the table is always built for the forward direction.
        roots.computeRoots(dataIn.length);
        return transformInternal(dataIn);
    }

    /**
     * Performs the internal FFT algorithm.
     *
     * @param dataIn the input array
     * @return results array
     */
    protected Complex[] transformInternal(final Complex[] dataIn)
    {
        final int n = dataIn.length;
        final Complex[] dataOut = new Complex[n];

        checkPowerOfTwoLength(dataIn);

        // Sizes 1 and 2 are handled directly because the 4-point loop below needs a length that is
        // a multiple of 4.
        if(n == 1)
        {
            dataOut[0] = dataIn[0];
            return dataOut;
        }

        if(n == 2)
        {
            dataOut[0] = dataIn[0].add(dataIn[1]);
            dataOut[1] = dataIn[0].subtract(dataIn[1]);
            return dataOut;
        }

        // bit-reversal reordering
        int k = 0;
        // Copies input in bit-reversed index order; for n = 8, k runs 0, 4, 2, 6, 1, 5, 3, 7.
        for(int i = 0; i < n; i++)
        {
            dataOut[i] = dataIn[k];
            int j = n >> 1;
            while(k >= j && j > 0)
            {
                k -= j;
                j >>= 1;
            }
            k += j;
        }
        // tricky loop to perform the bulk of work faster.
        // computes the n/4 4-point Fourier transforms
        for(int i = 0; i < n; i += 4)
        {
            final Complex v0 = dataOut[i].add(dataOut[i + 1]);
            final Complex v1 = dataOut[i + 2].add(dataOut[i + 3]);
            final Complex v2 = dataOut[i].subtract(dataOut[i + 1]);
            final Complex v3 = dataOut[i + 2].subtract(dataOut[i + 3]);
            // y1 and y3 differ only in the sign of the rotated v3; the direction decides which of
            // them goes to i+1 and which to i+3.
            final Complex y1 = v2.add(v3.multiply(Complex.ONE));
            final Complex y3 = v2.subtract(v3.multiply(Complex.ONE));
            dataOut[i] = (v0.add(v1));
            dataOut[i + 2] = (v0.subtract(v1));
            dataOut[i + 1] = roots.isForward() ? y3 : y1;
            dataOut[i + 3] = roots.isForward() ? y1 : y3;
        }
        // combine the rest of them divide-and-conquer style
        for(int d = 4; d < n; d <<= 1)
        {
            // Each pass merges blocks of size d into blocks of size 2d, starting with the 4-point
            // blocks from the loop above.
            int dPrime = d << 1;
            // the index of the roots is the same across one data set
            int rootIncrement = n / dPrime;
            for(int r = 0; r < n; r += dPrime)
            {
                for(int i = 0; i < d; i++)
                {
                    int rootIndex = i * rootIncrement;
                    double realRoot = roots.getRealRoot(rootIndex);
                    double imaginaryRoot = roots.getImaginaryRoot(rootIndex);
                    // Multiplies the odd-half element by the root inline, without allocating a
                    // Complex for the root.
                    Complex t = new Complex(
                            dataOut[d + r + i].getReal() * realRoot - dataOut[d + r + i].getImaginary() * imaginaryRoot,
                            dataOut[d + r + i].getReal() * imaginaryRoot + dataOut[d + r + i].getImaginary() * realRoot
                    );
                    final Complex u = dataOut[r + i];
                    // Both outputs come from u and t read before either is overwritten, so the
                    // butterfly can work in place.
                    dataOut[d + r + i] = u.subtract(t);
                    dataOut[r + i] = u.add(t);
                }
            }
        }
        return dataOut;
    }

    /**
     * Contains a table of the roots of unity with a particular number of samples, N.
     * The table is cached and only recomputed when the size changes.
     */
    private static class RootsOfUnity implements Serializable
    {
        /**
         * The number of roots in the table below. Also serves as a cache invalidation flag.
         * If the value passed in to {@link #computeRoots(int)} does not match size, roots will be
         * recalculated, otherwise, they will simply be kept.
         */
        private int size = 0;
        /** The cosine values of the roots. */
        private double[] cosTable = null;
        /** The sine values of the roots. */
        private double[] sinTable = null;
        /** The sine values of the roots, negated for use in inverse transformations. */
        private double[] negSinTable = null;
        /** Whether the roots are for a forward or inverse transform */
        private boolean forward = true;

        public RootsOfUnity()
        {
        }

        /**
         * Computes the table of roots for a given transformation size.
         * If the roots have already been calculated, then it does nothing.
         * <p>This method synchronizes on this instance.
         *
         * @param n             The number of equally spaced data points.
         * @throws NullPointerException if n is zero
         */
        public synchronized void computeRoots(int n)
        {
            if(n == 0)
            {
                throw new NullPointerException("roots of unity have not been computed yet");
            }
            // A negative n selects the inverse table; transform never passes one.
            forward = n > 0;
            int absN = Math.abs(n);
            if(absN == size)
            { /*
                  * No need to recompute. We already have what we need, because the old size is equal to
                  * the new one.
                  */
                return;
            }
            // One step of 2π/N; for N = 4 the tables become cos 1, 0, -1, 0 and sin 0, -1, 0, 1
            // (up to rounding).
            double t = 2.0 * Math.PI / absN;
            double cosT = Math.cos(t);
            double sinT = Math.sin(t);
            cosTable = new double[absN];
            sinTable = new double[absN];
            negSinTable = new double[absN];

            cosTable[0] = 1.0;
            sinTable[0] = 0.0;
            negSinTable[0] = 0.0;

            for(int i = 1; i < absN; i++)
            { // painful, but done just once per size
                // Angle-difference recurrence, so sinTable holds -sin(i·t) and the table gives
                // e^(-2πik/N); rounding error builds up with i.
                cosTable[i] = cosTable[i - 1] * cosT + sinTable[i - 1] * sinT;
                sinTable[i] = sinTable[i - 1] * cosT - cosTable[i - 1] * sinT;
                negSinTable[i] = -sinTable[i];
            }
            // Set last, so a failed computation leaves the earlier size and tables.
            size = absN;
        }

        public synchronized boolean isForward()
        {
            if(size == 0)
            {
                throw new NullPointerException("roots of unity have not been computed yet");
            }
            return forward;
        }

        public synchronized double getRealRoot(int index)
        {
            if(size == 0)
            {
                throw new NullPointerException("roots of unity have not been computed yet");
            }
            // An index outside the table is also reported as NullPointerException with the same
            // message.
            if(index < 0 || index >= size)
            {
                throw new NullPointerException("roots of unity have not been computed yet");
            }
            return cosTable[index];
        }

        public synchronized double getImaginaryRoot(int index)
        {
            if(size == 0)
            {
                throw new NullPointerException("roots of unity have not been computed yet");
            }
            if(index < 0 || index >= size)
            {
                throw new NullPointerException("roots of unity have not been computed yet");
            }
            return forward ? sinTable[index] : negSinTable[index];
        }
    }
}
