package edu.drarinex.saed2024.assignment2;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The generator's source of random values.
 */
public class Rand
{
    // Constants.
    public static final String LOWER_ALPHA =
        "abcdefghijklmnopqrstuvwxyz";
    public static final String UPPER_ALPHA =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String ALPHA_NUM =
        LOWER_ALPHA + UPPER_ALPHA + "0123456789";
    /**
     * Every character from space to tilde, both included: 95 characters.
     */
    public static final String PRINTABLE_ASCII =
        IntStream.rangeClosed(' ', '~').mapToObj(c -> String.valueOf((char)c))
            .collect(Collectors.joining());
    /**
     * nonRepeating gives up after this many draws in a row that were all handed out before.
     */
    private static final int NON_REPEATING_TRIES =
        100;

    // Fields.
    private final Random random;
    /**
     * Shared by every nonRepeating call, whatever its supplier or type, so a value taken once is
     * refused to all later calls.
     */
    private final Set<Object> handedOut =
        new HashSet<Object>();

    /**
     * Makes an unseeded source.
     */
    public Rand()
    {
        random = new Random();
    }

    /**
     * Makes a source that repeats its values for the same seed.
     */
    public Rand(long seed)
    {
        random = new Random(seed);
    }

    /**
     * Makes a range from its two bounds.
     */
    public static <T> Range<T> range(T min, T max)
    {
        return new Range<T>(min, max);
    }

    /**
     * Generates a random integer from 0 to n - 1.
     */
    public int randomInt(int n)
    {
        // n must be positive, or Random.nextInt throws IllegalArgumentException.
        return random.nextInt(n);
    }

    /**
     * Generates a random integer within a range, both bounds included.
     */
    public int randomInt(Range<Integer> range)
    {
        // For the range 1 to 3, randomInt(3) gives 0 to 2, plus 1 gives 1 to 3. A min above max
        // makes the count zero or less, which throws.
        return range.getMin() + randomInt(range.getMax() - range.getMin() + 1);
    }

    /**
     * Generates a random double from the lower bound of a range up to the upper.
     */
    public double randomDouble(Range<Double> range)
    {
        // nextDouble is at least 0 and below 1, so the result can be min but not max.
        return range.getMin() + random.nextDouble() * (range.getMax() - range.getMin());
    }

    /**
     * Generates a random coordinate, each value within its own range.
     */
    public Coord<Integer> randomIntCoord(Range<Integer> aRange, Range<Integer> bRange)
    {
        return new Coord<Integer>(randomInt(aRange), randomInt(bRange));
    }

    /**
     * Generates a random coordinate inside a map of the given size.
     */
    public Coord<Integer> randomIntCoord(Coord<Integer> size)
    {
        // Each value runs from 0 to its size minus one, so size (3,2) gives a within 0 to 2 and b
        // within 0 to 1.
        return new Coord<Integer>(randomInt(size.getA()), randomInt(size.getB()));
    }

    /**
     * Tells whether an event of probability p happens.
     */
    public boolean event(double p)
    {
        // A p of 0 or less is never true, and a p of 1 or more is always true.
        return random.nextDouble() < p;
    }

    /**
     * Picks a random element of an array.
     */
    public <T> T from(T[] array)
    {
        // An empty array throws, since randomInt(0) does.
        return array[randomInt(array.length)];
    }

    /**
     * Shuffles a list in place.
     */
    public void shuffle(List<?> list)
    {
        Collections.shuffle(list, random);
    }

    /**
     * Picks a random character of the given ones.
     */
    public char randomChar(String chars)
    {
        // An empty string throws, since randomInt(0) does.
        return chars.charAt(randomInt(chars.length()));
    }

    /**
     * Generates a string of random length, each character from a supplier.
     */
    public String string(Range<Integer> length, Supplier<Character> chars)
    {
        // The length is drawn once, then the supplier is called once per character.
        return IntStream.range(0, randomInt(length))
            .mapToObj(i -> String.valueOf(chars.get()))
            .collect(Collectors.joining());
    }

    /**
     * Generates a string of random length, from the characters of all the given sets.
     */
    public String string(Range<Integer> length, String... charSets)
    {
        // The sets are joined as they stand, so a character in two sets is twice as likely.
        String chars = String.join("", charSets);
        return string(length, () -> randomChar(chars));
    }

    /**
     * Takes a's value with probability p, else b's.
     */
    public <T> T choice(double p, Supplier<T> a, Supplier<T> b)
    {
        // Only the chosen supplier is called.
        return event(p) ? a.get() : b.get();
    }

    /**
     * Takes the value of one of the suppliers, each as likely.
     */
    @SafeVarargs
    public final <T> T choice(Supplier<T>... suppliers)
    {
        return from(suppliers).get();
    }

    /**
     * Takes a value from the supplier that this Rand has not handed out before,
     * or nothing if none is found in a bounded number of tries.
     */
    public <T> Optional<T> nonRepeating(Supplier<T> supplier)
    {
        for(int i = 0; i < NON_REPEATING_TRIES; i++)
        {
            T value = supplier.get();
            // add is false for a value equal to one handed out before, so only a new value
            // returns.
            if(handedOut.add(value))
                return Optional.of(value);
        }
        return Optional.empty();
    }
}
