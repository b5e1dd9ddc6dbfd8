package edu.drarinex.saed2024.assignment2;

import java.util.Objects;

/**
 * A pair of values, printed as "(a,b)".
 */
public class Coord<T>
{
    // Fields.
    private final T a;
    private final T b;

    /**
     * Makes a coordinate from its two values.
     */
    public Coord(T a, T b)
    {
        this.a = a;
        this.b = b;
    }

    /**
     * Returns the first value.
     */
    public T getA()
    {
        return a;
    }

    /**
     * Returns the second value.
     */
    public T getB()
    {
        return b;
    }

    /**
     * Tells whether another coordinate holds the same values.
     */
    @Override
    public boolean equals(Object other)
    {
        // The type argument is not checked, so only the held values decide equality, and
        // Objects.equals lets either value be null.
        return other instanceof Coord<?> coord &&
            Objects.equals(a, coord.a) && Objects.equals(b, coord.b);
    }

    /**
     * Hashes both values.
     */
    @Override
    public int hashCode()
    {
        // Kept in step with equals, so equal coordinates hash alike, as the hash sets of cells in
        // the tests need.
        return Objects.hash(a, b);
    }

    /**
     * Formats the coordinate as "(a,b)".
     */
    @Override
    public String toString()
    {
        return String.format("(%s,%s)", a, b);
    }
}
