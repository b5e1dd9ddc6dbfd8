package edu.drarinex.saed2024.assignment2;

/**
 * The two bounds of a range of values.
 */
public class Range<T>
{
    // Fields.
    private final T min;
    private final T max;

    /**
     * Makes a range from its lower and upper bound.
     */
    public Range(T min, T max)
    {
        // No order between the bounds is checked, but Rand.randomInt needs min to be no greater
        // than max.
        this.min = min;
        this.max = max;
    }

    /**
     * Returns the lower bound.
     */
    public T getMin()
    {
        return min;
    }

    /**
     * Returns the upper bound.
     */
    public T getMax()
    {
        return max;
    }
}
